package solvalio.webEditor;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfEditor.PDFEditorBean;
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

import solvalio.webNotes.FileUploadPOST;

/**
 * Example of web editor with save functionality. To add a PDF file to edit, set
 * the OpenURL parameter to the URL of the PDF file. To add a server side file
 * uploader, set the saveurl parameter to the URL of your file uploader.
 * 
 * <pre>
 * &lt;applet code=&quot;solvalio.webEditor.SaveToWeb.class&quot; 
 *      WIDTH=&quot;800&quot; 
 *      HEIGHT=&quot;600&quot;&gt;
 *     &lt;param name=&quot;saveurl&quot; value=&quot;upload.php&quot;&gt;
 *     &lt;param name=&quot;OpenURL&quot; value=&quot;pdf/test.pdf&quot;&gt;
 * &lt;/applet&gt;
 * </pre>
 * 
 * Parameters for the applet.
 * <table border=1>
 * <tr>
 * <td>saveurl</td>
 * <td>URL that is contacted to receive the updated PDF file to process. This
 * must be specified for save to work.</td>
 * </tr>
 * <tr>
 * <td>OpenURL</td>
 * <td>Default PDF file to load and edit.</td>
 * </tr>
 * <tr>
 * <td>DocName</td>
 * <td>Document name sent with the uploaded file.</td>
 * </tr>
 * <tr>
 * <td>OpenVisible</td>
 * <td>Whether openbutton is displayed or not. Defaults to true.</td>
 * </tr>
 * <tr>
 * <td>PrintVisible</td>
 * <td>Whether print button is displayed or not. Defaults to true.</td>
 * </tr>
 * <tr>
 * <td>SaveVisible</td>
 * <td>Whether save button is displayed or not. Defaults to true.</td>
 * </tr>
 * <tr>
 * <td>ToolbarVisible</td>
 * <td>Whether toolbar is displayed or not. Defaults to true.</td>
 * </tr>
 * <tr>
 * <td>ShowSuccess</td>
 * <td>Whether a message should be shown on success. Defaults to true.</td>
 * </tr>
 * <tr>
 * <td>Scale</td>
 * <td>Scale factor in percent.</td>
 * </tr>
 * </table>
 */
public class SaveToWeb extends JApplet implements IPDFSaver {
	private static final long serialVersionUID = 1L;

	private JPanel jpContentPane;

	private PDFEditorBean m_EditorBean = null;

	private boolean mShowSuccess;

	// Parameter strings and numbers
	public static final String STRING_FALSE = "False";
	/**
	 * toBoolean compares these case-insensitively.
	 */
	public static final String NUMBER_FALSE = "0";
	public static final String STRING_TRUE = "True";
	public static final String NUMBER_TRUE = "1";

	/**
	 * This method is called by the web browser to initialize the applet. Here,
	 * we initialize the Swing display components.
	 */
	public void init() {
		// The look and feel is set before the content pane is built, so the editor's components
		// use it.
		setLookAndFeel();
		setContentPane(createContentPane());
	}

	/**
	 * Sets the Swing look and feel for this application to native look and
	 * feel.
	 */
	private void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable t) {
			// We will just go with the default installed if we cannot set the
			// native look and feel.
		}
	}

	/**
	 * Called by the web browser when it needs to start the applet. Here, we
	 * start off with determining the various display options for the applet.
	 * This methods expect the applet has already been initialized (the init()
	 * method was called).
	 */
	public void start() {

		// Determine the various parameters that have been set.
		getPDFEditorBean().getToolbar().getjbOpen().setVisible(toBoolean(getParameter("OpenVisible"), true, true));
		getPDFEditorBean().getToolbar().getjbPrint().setVisible(toBoolean(getParameter("PrintVisible"), true, true));
		getPDFEditorBean().getEditToolbar().getjbSave().setVisible(toBoolean(getParameter("SaveVisible"), true, true));
		getPDFEditorBean().getToolbar().setVisible(toBoolean(getParameter("ToolbarVisible"), true, true));
		// Read in start, so save sees false until start has run.
		mShowSuccess = toBoolean(getParameter("ShowSuccess"), true, true);

		// Set the scale if set
		int scale = toInteger(getParameter("Scale"));
		// toInteger returns 0 for a missing or non-numeric Scale, so only positive values apply:
		// "150" sets 150, while "abc" or "-5" keeps the default.
		if (scale > 0)
			getPDFEditorBean().setScale2D(scale);

		// Show the document if present
		String urlString = getParameter("OpenURL");
		// A missing or blank OpenURL leaves the editor empty.
		if (urlString != null && urlString.trim().length() > 0)
			loadPDF(urlString);
	}

	/**
	 * Called by the web browser before the applet is stopped. Clears the
	 * document currently loaded in the editor.
	 */
	public void stop() {
		// A later start reloads OpenURL, since the document is cleared here.
		getPDFEditorBean().clearDocument();
	}

	/**
	 * Creates the default content pane that renders the applet display
	 * components. The content pane has a thin etched border and holds the
	 * editor bean in its center.
	 * 
	 * @return (JPanel) The main content pane holding the editor bean.
	 */
	private JPanel createContentPane() {
		if (jpContentPane == null) {
			// Default container is a JPanel
			jpContentPane = new JPanel();
			// We will use the BorderLayout management layout. This is a
			// standard Java layout that separate the display in 5 regions,
			// north, south, east, west and center.
			jpContentPane.setLayout(new BorderLayout());
			// Put a thin, etched border around the display area.
			jpContentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

			// Put the viewer bean display in the center of the border layout.
			jpContentPane.add(getPDFEditorBean(), BorderLayout.CENTER);
		}
		return jpContentPane;
	}

	/**
	 * Get the PDFEditorBean instance used for this applet. The viewer bean is
	 * created the first time that this method gets called. The save processor
	 * is also set in this method as we know the viewer bean is the context of
	 * the editing.
	 * 
	 * @return (PDFEditorBean) The viewer bean instance associated with this
	 *         application.
	 */
	public PDFEditorBean getPDFEditorBean() {
		// The bean is created once; registering this applet as saver here routes every save
		// through save below.
		if (m_EditorBean == null) {
			// Create the bean.
			m_EditorBean = new PDFEditorBean();
			m_EditorBean.setName("PDFViewerBean");

			// Register this class as the PDF save processor. We will implement
			// the appropriate method in this class to handle the saving
			// operations.
			m_EditorBean.setPDFSaver(this);
		}
		return m_EditorBean;
	}

	/**
	 * Converts a parameter string to a boolean.
	 * <p>
	 * Returns emptyValue if the value is null or empty, true if it equals
	 * STRING_TRUE or NUMBER_TRUE, false if it equals STRING_FALSE or
	 * NUMBER_FALSE (ignoring case), and defaultValue otherwise.
	 * </p>
	 * 
	 * @param value
	 *            (String) The parameter value.
	 * @param emptyValue
	 *            (boolean) The value to return if the value is null or empty.
	 * @param defaultValue
	 *            (boolean) The value to return if the value is not recognized.
	 * @return (boolean) The converted value.
	 */
	private boolean toBoolean(String value, boolean emptyValue, boolean defaultValue) {
		// Whitespace-only counts as empty, but other values are compared untrimmed, so " true"
		// falls through to defaultValue.
		if (value == null || value.trim().length() == 0) {
			// Handle null and empty string input.
			return emptyValue;
		}

		// Compare the two strings (case insensitive).
		if (value.equalsIgnoreCase(STRING_TRUE) || value.equalsIgnoreCase(NUMBER_TRUE))
			// if equal, they are equals
			return true;

		// Compare the two strings (case insensitive).
		if (value.equalsIgnoreCase(STRING_FALSE) || value.equalsIgnoreCase(NUMBER_FALSE))
			// if equal, they are equals
			return false;

		return defaultValue;
	}

	/**
	 * Gets an integer from an applet parameter. Returns 0 if the parameter is
	 * not there.
	 * 
	 * @param value
	 *            The value to get.
	 * 
	 * @return The parameter value. 0 is returned if it it not a number.
	 */
	private int toInteger(String value) {
		try {
			// Attempt to convert the input string into a decimal integer.
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			// Integer.parseInt throws NumberFormatException for null too, so a missing parameter
			// also yields 0.
			return 0;
		}
	}

	/**
	 * Loads a PDF file into the viewer.
	 * 
	 * @param pdfURLString
	 *            (String) Path and file name of the PDF file to display. The
	 *            String can specify a HTTP URL on the code base's server.
	 * @return The page count of the loaded document, or 0 on failure.
	 */
	public int loadPDF(final String pdfURLString) {
		// Runs the load with this applet's permissions rather than those of the calling code, such
		// as page script.
		Object rc = AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return new Integer(privLoadPDF(pdfURLString));
			}
		});

		// privLoadPDF always yields an int, so rc is always an Integer here.
		if (rc != null && rc instanceof Integer)
			return ((Integer) rc).intValue();
		else
			return 0;
	}

	/**
	 * Relative strings resolve against the code base; errors are shown to the user and 0 is
	 * returned rather than thrown.
	 */
	private int privLoadPDF(String pdfURLString) {
		try {
			// Convert the string into a URL.
			final URL pdfURL = new URL(getCodeBase(), pdfURLString);
			// Only a URL on the code base's own scheme, host and port is loaded with the applet's
			// rights, whatever address the page names.
			if (!new URL(pdfURL, "/").toString().equals(new URL(getCodeBase(), "/").toString())) {
				displayError("Invalid PDF URL: " + pdfURL + " is not on the applet's server.");
				return 0;
			}

			// If we are in Swing Thread, go ahead and call the bean load
			if (SwingUtilities.isEventDispatchThread()) {
				getPDFEditorBean().loadPDF(pdfURL);
			} else {
				// Otherwise, we are in some random system thread. We need to
				// switch to event dispatch
				// thread before changing the state of Swing components.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						// Exceptions are reported here, so invokeAndWait returns normally and the
						// page count below reflects whatever the bean now holds.
						try {
							// We can just call loadPDF because we are in the
							// Swing event dispatch thread.
							getPDFEditorBean().loadPDF(pdfURL);
						} catch (PDFException pdfE) {
							displayError(pdfE.getMessage());
						} catch (Throwable t) {
							displayError("Error loading PDF: " + t.getMessage());
						}
					}
				});
			}
			return getPDFEditorBean().getPageCount();
		} catch (MalformedURLException mURL) {
			// Attempt to display the error details (invalid URL)
			displayError("Invalid PDF URL: " + mURL.getMessage());
		} catch (Throwable t) {
			// Unwraps a PDFException carried as a cause, such as inside an
			// InvocationTargetException, to show its own message.
			if (t.getCause() instanceof PDFException)
				// Attempt to display the error details.
				displayError(t.getCause().getMessage());
			else
				// Attempt to display the error details (unexpected exception)
				displayError("Error loading PDF: " + t.getMessage());
		}
		return 0;
	}

	/**
	 * Displays an error message in a message dialog.
	 * 
	 * @param errorMsg
	 *            (String) The message to display.
	 */
	private void displayError(String errorMsg) {
		// Output to the message dialog.
		JOptionPane.showMessageDialog(this, errorMsg);
	}

	/**
	 * Implementation of IPDFSaver interface. Uploads the document to the URL
	 * given in the saveurl parameter.
	 * <p>
	 * If an exception happens while saving the file, its message is displayed
	 * to the user as &quot;Error saving document: &quot; followed by the
	 * message.
	 */
	public boolean save(PDFNotesBean bean, String docName, File pdfFile) {
		// The wait cursor is set before anything can fail; the finally block restores it on every
		// exit, including the early error return.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Handle exceptions while saving (see exception handling below).
		String saveURLString = getParameter("saveurl");
		// A missing saveurl parameter makes startsWith throw; the Throwable handler reports it and
		// save returns false.
		try {
			// Allows the user to have a save button that points to an URL
			URL saveURL;
			// If its not an absolute URL make it relative
			if (!(saveURLString.startsWith("http://") || saveURLString.startsWith("https://")))
				saveURL = new URL(getDocumentBase(), saveURLString);
			else
				saveURL = new URL(saveURLString);
			// Write the document to a byte array output stream
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// The whole saved document is held in memory before upload.
			bean.saveDocument(byteStream);
			byte[] pdfContent = byteStream.toByteArray();
			// Get the doc name, from the param or use the default
			String docNameParam = getParameter("DocName");
			// A non-empty DocName parameter overrides the name supplied by the bean.
			if (docNameParam != null && docNameParam.length() > 0)
				docName = docNameParam;
			// Upload the result to the URL
			FileUploadPOST upload = new FileUploadPOST();
			int status = upload.upload(pdfContent, docName, saveURL, null, null);
			String response = upload.getResponse();
			// A non-blank server response takes precedence: it is shown as-is, as HTML if it
			// contains "<html", even when status is 300 or higher, and no error dialog appears;
			// the return value still follows status.
			if (response != null && response.trim().length() > 0) {
				// Display the response to the user.
				if (mShowSuccess) {
					MessageDialog.showMessage(this, response);
				}
			} else if (status >= 300) {
				JOptionPane.showMessageDialog(this, "Error saving the PDF document to the server: " + status);
				return false;
			} else {
				if (mShowSuccess)
					JOptionPane.showMessageDialog(this, "The PDF document has been saved to the server.");
			}
			// Success means a status below 300; for example 200 returns true, 302 returns false.
			return status < 300;
		} catch (Throwable t) {
			t.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error saving document: " + t.getMessage());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
		return false;
	}
}
