/*
 * Opens and saves PDFs for the viewer and notes beans from an XML document list kept on a server.
 * The constructor reads and parses the list once, and both openFile and save then walk its PDF and
 * Folder elements. Relative SourceURL and SaveURL attributes are resolved against the same context
 * URL. On save, a document is matched only when its resolved SourceURL equals the loaded
 * document's source path.
 */
package solvalio.webNotes;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfNotes.IPDFSaver;
import com.solvalio.pdfNotes.PDFNotesBean;
import com.solvalio.pdfViewer.IPDFOpener;
import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.Cursor;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import nanoxml.XMLElement;

import solvalio.webViewer.PDFListDialog;
import solvalio.webViewer.PDFNameAndURL;

public class ServerFiles implements IPDFOpener, IPDFSaver {
	private URL m_URLContext;
	private URL m_DefaultSave;
	private XMLElement m_DocList;
	
	public ServerFiles(URL urlContext, URL docListURL, URL defaultSaveURL) throws IOException {
		m_URLContext = urlContext;
		m_DefaultSave = defaultSaveURL;
		
		// The list is decoded as UTF-8, and the stream is closed in finally even when parsing
		// fails; an IOException from opening the URL reaches the caller, so no instance is built
		// without a list.
		m_DocList = new XMLElement();
		InputStream inStream = new BufferedInputStream(docListURL.openStream());
		try {
			m_DocList.parseFromReader(new InputStreamReader(inStream, "UTF-8"));
		} finally {
			inStream.close();
		}
	}
	
	public void openFile(PDFViewerBean viewerBean) throws PDFException {
		try {
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
			addChildren(rootNode, m_DocList.getChildren());
			// An empty list only shows a message; the chooser still opens, with an empty tree.
			if (rootNode.getChildCount() == 0)
				viewerBean.showMessage("Server returned an empty list.");
			
			Window parentWindow = SwingUtilities.windowForComponent(viewerBean);
			
			PDFNameAndURL chosenPDF = (PDFNameAndURL) PDFListDialog.choosePDF(parentWindow, rootNode);
			if (chosenPDF != null) {
				// The chosen entry's SourceURL may be relative, so it is resolved against the
				// context URL, the same base that findDocument uses.
				URL pdfURL = new URL(m_URLContext, chosenPDF.m_PDFURL);
				viewerBean.loadPDF(pdfURL);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			viewerBean.showError("Error opening file: ", t);
		}
	}
	
	/**
	 * Recursively mirrors the XML as a tree. PDF elements become leaf nodes holding their name and
	 * source URL, and Folder elements become nodes labelled by their Name and filled with their
	 * own children. Elements with other names are skipped, along with everything nested in them.
	 */
	private void addChildren(DefaultMutableTreeNode parentNode, Vector children) {
		for (int index = 0; index < children.size(); index++) {
			XMLElement child = (XMLElement)children.get(index);
			
			if ("PDF".equalsIgnoreCase(child.getName())) {
				PDFNameAndURL pdfInfo = new PDFNameAndURL(child.getStringAttribute("Name"), child.getStringAttribute("SourceURL"));
				parentNode.add(new DefaultMutableTreeNode(pdfInfo));
			} else if ("Folder".equalsIgnoreCase(child.getName())) {
				String folderName = child.getStringAttribute("Name");
				DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(folderName);
				addChildren(folderNode, child.getChildren());

				parentNode.add(folderNode);
			}
		}
	}
	
	public boolean save(PDFNotesBean notesBean, String docName, File pdfFile) {
		URL saveURL = m_DefaultSave;
		try {
			URL docURL = new URL(notesBean.getDocument().getPDFSource().getPath());
			XMLElement doc = findDocument(docURL, m_DocList.getChildren());
			if (doc == null) {
				notesBean.showMessage("Did not find document: " + docName);
				return false;
			}
			
			// The wait cursor is set only after the lookup, but finally resets the cursor on every
			// exit, including the early returns.
			notesBean.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String saveURLAttr = doc.getStringAttribute("SaveURL");
			if (saveURLAttr != null && saveURLAttr.trim().length() > 0)
				saveURL = new URL(m_URLContext, saveURLAttr);
			
			if (saveURL == null) {
				notesBean.showMessage("Missing save URL");
				return false;
			}
			com.solvalio.pdfNotes.upload.FileUploadPOST fileUpload = new com.solvalio.pdfNotes.upload.FileUploadPOST();
			boolean rc = fileUpload.upload(notesBean, docName, saveURL);
			
			if (rc)
				notesBean.showMessage("The PDF document has been saved to the server.");
			
			return rc;
		} catch (MalformedURLException badURL) {
			notesBean.showError("Invalid save URL: ", badURL);

			return false;
		} finally {
			notesBean.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Searches depth-first and returns the first PDF element whose resolved SourceURL equals
	 * docURL, or null. Elements whose SourceURL is missing or malformed are passed over.
	 */
	private XMLElement findDocument(URL docURL, Vector children) {
		System.out.println("docURL: " + docURL);		
		
		for (int index = 0; index < children.size(); index++) {
			XMLElement child = (XMLElement)children.get(index);
			
			if ("PDF".equalsIgnoreCase(child.getName())) {
				String sourceURLString = child.getStringAttribute("SourceURL");
				
				if (sourceURLString != null) {
					try {
						URL sourceURL = new URL(m_URLContext, sourceURLString);
						if (sourceURL.equals(docURL))
							return child;
					} catch (MalformedURLException malformedSource) {
						
					}
				}
			} else if ("Folder".equalsIgnoreCase(child.getName())) {
				XMLElement found = findDocument(docURL, child.getChildren());
				if (found != null)
					return found;
			}
		}
		
		return null;
	}	
}
