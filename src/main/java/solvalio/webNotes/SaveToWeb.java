package solvalio.webNotes;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfNotes.IPDFSaver;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * This class represents in the PDF Notes Bean as an applet. To save the document to the web, the
 * applet will upload the document using a POST request to the specified URL.
 *
 */
public class SaveToWeb extends JApplet implements IPDFSaver {
	private JPanel jpContentPane;
	private PDFNotesBean m_NotesBean = null;
	
	/**
	 * Holds the value of the ShowSuccess applet parameter.
	 */
	private boolean mShowSuccess;

	/* (non-Javadoc)
	 * @see javax.swing.JApplet#init()
	 */
	public void init() {
		setLookAndFeel();
		
		this.setContentPane(createContentPane());
		
	}
	
	/**
	 * Attempts to set the applets L&F to the system L&F.
	 */
	private void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
			
		}
	}

	/**
	 * Called when this applet is started. During this method call we can read any parameters and set
	 * up the UI components as necessary.
	 */
	public void start() {
		// Each visibility parameter stays true when it is missing, empty or unrecognized, so "no"
		// still shows the button.
		getPDFNotesBean().getToolbar().getjbOpen().setVisible(toBoolean(getParameter("OpenVisible"), true, true));
		getPDFNotesBean().getToolbar().getjbPrint().setVisible(toBoolean(getParameter("PrintVisible"), true, true));
		getPDFNotesBean().getEditToolbar().getjbSave().setVisible(toBoolean(getParameter("SaveVisible"), true, true));
		getPDFNotesBean().getToolbar().setVisible(toBoolean(getParameter("ToolbarVisible"), true, true));
		
		mShowSuccess = toBoolean(getParameter("ShowSuccess"), true, true);
		
		// toInteger gives 0 for a missing or non-numeric value, so only a positive Scale is
		// applied.
		int scale = toInteger(getParameter("Scale"));
		if (scale > 0)
			getPDFNotesBean().setScale2D(scale);
		
		String urlString = getParameter("OpenURL");
		if (urlString != null && urlString.trim().length() > 0)
			loadPDF(urlString);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JApplet#stop()
	 */
	public void stop() {
		// The document is cleared here, and start() loads OpenURL again when the applet restarts.
		getPDFNotesBean().clearDocument();
	}
	
	/**
	 * This method initializes jpContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel createContentPane() {
		if (jpContentPane == null) {
			jpContentPane = new JPanel();
			jpContentPane.setLayout(new BorderLayout());
			jpContentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jpContentPane.add(getPDFNotesBean(), BorderLayout.CENTER);
		}
		return jpContentPane;
	}
	
	/**
	 * Return the notes bean.
	 * @return the notes bean, created on first use.
	 */
	public PDFNotesBean getPDFNotesBean() {
		if (m_NotesBean == null) {
			m_NotesBean = new PDFNotesBean();
			m_NotesBean.setName("PDFViewerBean");
			m_NotesBean.setPDFSaver(this);
		}
		return m_NotesBean;
	}
	
	public final static String STRING_FALSE = "False";
	public final static String NUMBER_FALSE = "0";
	public final static String STRING_TRUE = "True";
	public final static String NUMBER_TRUE = "1";
	
	/**
	 * Converts a string to a boolean value. If the string is null or empty, this method will return emptyValue.
	 * @param value the value to convert to a boolean.
	 * @return true or false based on the text that was in value. If the value is null or empty, then this method
	 * returns emptyValue; if it is not recognized, it returns defaultValue.
	 */
	private boolean toBoolean(String value, boolean emptyValue, boolean defaultValue) {
		// Only the emptiness test trims. The comparisons use the raw value, so " 1" is not
		// recognized and yields defaultValue.
		if (value == null || value.trim().length() == 0) {
			return emptyValue;
		} else if (value.equalsIgnoreCase(STRING_TRUE) || value.equalsIgnoreCase(NUMBER_TRUE)) {
			return true;
		} else if (value.equalsIgnoreCase(STRING_FALSE) || value.equalsIgnoreCase(NUMBER_FALSE)) {
			return false;
		} else {
			return defaultValue;
		}
	}

	/**
	 * Converts a string to an integer
	 * @param value the string to convert to an integer
	 * @return a 0 if the string cannot be converted to an integer. Otherwise, returns the integer value of the
	 * string.
	 */
	private int toInteger(String value) {
		try { 
			// A missing parameter is null, and parseInt throws NumberFormatException for it, so
			// null also maps to 0.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Loads the specified file. The return value is the number of pages in the loaded file. If an error
	 * occurs, the file is not on the code base's server, or the specified file is an invalid PDF, the
	 * return value will be 0.
	 * @param pdfURLString the URL of the PDF document to open, relative to the applet's code base.
	 * @return the number of pages in the opened PDF file. May return 0 if an error occurs.
	 */
	public int loadPDF(final String pdfURLString) {
		// Runs the load with the applet's own permissions, whatever code is further up the call
		// stack.
		Object result = AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				int pageCount = privLoadPDF(pdfURLString);
				return new Integer(pageCount);
			}
		});
		
		if (result == null || !(result instanceof Integer))
			return 0;
		else
			return ((Integer) result).intValue();
	}
	
	/**
	 * Helps in loading the PDF using AccessController.doPrivileged(...) with a return value.
	 * @param pdfURLString the URL of the PDF document to open, relative to the applet's code base.
	 * @return the number of pages in the opened PDF file. May return 0 if an error occurs.
	 */
	private int privLoadPDF(String pdfURLString) {
		try {
			// A relative string resolves against the code base; an absolute URL string replaces
			// it.
			final URL pdfURL = new URL(this.getCodeBase(), pdfURLString);
			// Only a URL on the code base's own scheme, host and port is loaded with the applet's
			// rights, whatever address the page names.
			if (!new URL(pdfURL, "/").toString().equals(new URL(this.getCodeBase(), "/").toString())) {
				displayError("Invalid PDF URL: " + pdfURL + " is not on the applet's server.");
				return 0;
			}

			// invokeAndWait throws if called on the event thread, hence the branch. Off the event
			// thread it blocks until the load finishes, so the page count below is read
			// afterwards.
			if (SwingUtilities.isEventDispatchThread()) {
				getPDFNotesBean().loadPDF(pdfURL);
			} else {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						try {
							getPDFNotesBean().loadPDF(pdfURL);
						} catch (PDFException pdfE) {
							displayError(pdfE.getMessage());
						} catch (Throwable t) {
							displayError("Error loading PDF: " + t.getMessage());
						}
					}
				});
			}

			// Errors raised inside the runnable are shown there and not rethrown, so this line
			// still runs after them.
			return getPDFNotesBean().getPageCount();
		} catch (MalformedURLException malformedURL) {
			displayError("Invalid PDF URL: " + malformedURL.getMessage());
		} catch (Throwable t) {
			// invokeAndWait wraps failures in an InvocationTargetException, so the PDFException is
			// taken from the cause.
			if (t.getCause() instanceof PDFException) {
				displayError(t.getCause().getMessage());
			} else {
				displayError("Error loading PDF: " + t.getMessage());
			}
		}

		return 0;
	}
	
	/**
	 * Displays a modal error to the user with the specified error message.
	 * @param errorMsg the message to display in the dialog.
	 */
	private void displayError(String errorMsg) {
		JOptionPane.showMessageDialog(SaveToWeb.this, errorMsg);
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdfNotes.IPDFSaver#save(com.solvalio.pdfNotes.PDFNotesBean, java.lang.String, java.io.File)
	 * Saves the PDF document by uploading it with a POST request to the URL given in the
	 * saveurl applet parameter.
	 */
	public boolean save(PDFNotesBean notesBean, String docName, File pdfFile) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		String saveURLString = getParameter("saveurl");
		
		try {
			URL saveURL;
			// Only http/https strings are used as they are. Anything else resolves against the
			// document base (the page), unlike OpenURL, which uses the code base.
			if (saveURLString.startsWith("http://") || saveURLString.startsWith("https://")) {
				saveURL = new URL(saveURLString);
			} else {
				saveURL = new URL(getDocumentBase(), saveURLString);
			}
			
			/* Get the entire PDF document into memory */
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			notesBean.saveDocument(byteStream);
			byte[] pdfContent = byteStream.toByteArray();
			
			// A non-empty DocName parameter replaces the name supplied by the bean.
			String docNameParam = getParameter("DocName");
			if (docNameParam != null && docNameParam.length() > 0)
				docName = docNameParam;
			
			FileUploadPOST upload = new FileUploadPOST();
			int status = upload.upload(pdfContent, docName, saveURL, null, null);
			
			String response = upload.getResponse();
			// A non-blank server response takes priority over the status messages. It is shown
			// only when ShowSuccess is set, even for an error status, and as HTML if it contains
			// "<html".
			if (response != null && response.trim().length() > 0) {
				if (mShowSuccess)
					MessageDialog.showMessage(this, response);
			} else if (status >= 300) {
				JOptionPane.showMessageDialog(this, "Error saving the PDF document to the server: " + status);
			} else if (mShowSuccess) {
				JOptionPane.showMessageDialog(this, "The PDF document has been saved to the server.");
			}

			// Any status below 300 counts as saved, e.g. 200 or 204 gives true and 404 gives
			// false.
			return status < 300;
		} catch (Throwable t) {
			t.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error saving document: " + t.getMessage());
			return false;
		} finally {
			// The cursor is restored on every exit, including after an exception.
			setCursor(Cursor.getDefaultCursor());
		}
	}
}
