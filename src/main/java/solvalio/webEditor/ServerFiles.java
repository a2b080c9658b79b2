package solvalio.webEditor;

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

/**
 * Implements a custom Open function to display list of PDFs retrieved from the
 * server and load the selected PDF file.
 * 
 */
public class ServerFiles implements IPDFOpener, IPDFSaver {
	/**
	 * Context used for resolving relative URLs to the XML document
	 */
	private URL m_URLContext;
	/**
	 * Default URL used to save when the document definition has no SaveURL.
	 */
	private URL m_DefaultSave;
	/**
	 * Retrieved list of documents
	 */
	private XMLElement m_DocList;

	/**
	 * Constructor for ServerFiles.
	 * 
	 * @param urlContext
	 *            Context used for resolving relative URLs to the XML document.
	 *            The pages used for the applet should be under this
	 *            directory.
	 * @param docListURL
	 *            The server side script located at this URL should return the
	 *            list of files in an xml file. The <b>SourceURL</b> and
	 *            optionally the <b>SaveURL</b> attributes need to be specified
	 *            under the corresponding elements.
	 * @param defaultSaveURL
	 *            Optional URL to use when <b>SaveURL</b> is missing from the
	 *            XML document.
	 */
	public ServerFiles(URL urlContext, URL docListURL, URL defaultSaveURL) throws IOException {
		// Retain the URL used to resolve relative URLs
		m_URLContext = urlContext;
		// Record the optional default save URL
		m_DefaultSave = defaultSaveURL;
		// Parse the XML document returned from the server.
		m_DocList = new XMLElement();
		// The list is fetched and parsed once, in the constructor; I/O failures propagate to the
		// caller.
		InputStream inStream = new BufferedInputStream(docListURL.openStream());
		try {
			m_DocList.parseFromReader(new InputStreamReader(inStream, "UTF-8"));
		} finally {
			inStream.close();
		}
	}

	/**
	 * Builds the file list from the loaded XML document so the user can
	 * select the file to load.
	 */
	public void openFile(PDFViewerBean viewerBean) throws PDFException {
		try {
			// Create the root of the tree
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
			// The root element's children form the top level; the root itself is not shown.
			addChildren(rootNode, m_DocList.getChildren());
			// After this message the chooser still opens, with an empty tree.
			if (rootNode.getChildCount() == 0) {
				viewerBean.showMessage("Server returned an empty list.");
			}
			Window parentWindow = SwingUtilities.windowForComponent(viewerBean);
			PDFNameAndURL chosenPDF = (PDFNameAndURL) PDFListDialog.choosePDF(parentWindow, rootNode);
			if (chosenPDF != null) {
				// Resolved against m_URLContext so save can find this document again with
				// findDocument.
				URL pdfURL = new URL(m_URLContext, chosenPDF.m_PDFURL);
				// Load the chosen document.
				viewerBean.loadPDF(pdfURL);
			}
		} catch (Throwable t) {
			// Exception caught while trying to load a PDF
			t.printStackTrace();
			viewerBean.showError("Error opening file: ", t);
		}
	}

	/**
	 * Parses the XML structure into a tree for rendering.
	 * 
	 * @param parentNode
	 *            The parent tree node to which we are adding children.
	 * @param children
	 *            Child XML nodes to parse.
	 */
	private void addChildren(DefaultMutableTreeNode parentNode, Vector children) {
		// Only PDF and Folder elements, matched case-insensitively, are used; any other element is
		// skipped with its subtree. Folders recurse, and empty folders are still added.
		for (int index = 0; index < children.size(); index++) {
			XMLElement child = (XMLElement) children.get(index);
			if ("PDF".equalsIgnoreCase(child.getName())) {
				PDFNameAndURL pdfInfo = new PDFNameAndURL(child.getStringAttribute("Name"), child
						.getStringAttribute("SourceURL"));
				parentNode.add(new DefaultMutableTreeNode(pdfInfo));
			} else if ("Folder".equalsIgnoreCase(child.getName())) {
				String folderName = child.getStringAttribute("Name");
				DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(folderName);
				addChildren(folderNode, child.getChildren());
				parentNode.add(folderNode);
			}
		}
	}

	/**
	 * Saves the updated PDF document to the server.
	 */
	public boolean save(PDFNotesBean bean, String docName, File pdfFile) {
		URL saveURL = m_DefaultSave;
		try {
			// Find the document in the server side loaded XML file
			URL docURL = new URL(bean.getDocument().getPDFSource().getPath());
			XMLElement doc = findDocument(docURL, m_DocList.getChildren());
			// Only documents listed in the server XML can be saved.
			if (doc == null) {
				// If we are not able to find the definition of this file in the
				// server side list, we are not going to allow them to save.
				bean.showMessage("Did not find document: " + docName);
				return false;
			}
			bean.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Check if a save URL was specified in the document definition.
			String saveURLAttr = doc.getStringAttribute("SaveURL");
			// A per-document SaveURL overrides m_DefaultSave and resolves against m_URLContext.
			if (saveURLAttr != null && saveURLAttr.trim().length() > 0)
				// If so, use it as the URL for saving this document in
				// particular
				saveURL = new URL(m_URLContext, saveURLAttr);
			// Post the physical file to the appropriate server-side script that
			// handles the saving.
			if (saveURL == null) {
				bean.showMessage("Missing save URL");
				return false;
			}
			com.solvalio.pdfNotes.upload.FileUploadPOST fileUpload = new com.solvalio.pdfNotes.upload.FileUploadPOST();
			boolean rc = fileUpload.upload(bean, docName, saveURL);
			if (rc) {
				// Let the user know the document has been saved on the server
				// side.
				bean.showMessage("The PDF document has been saved to the server.");
			}
			return rc;
		} catch (MalformedURLException badURL) {
			bean.showError("Invalid save URL: ", badURL);
			return false;
		} finally {
			bean.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Finds the document given its URL.
	 * 
	 * @param docURL
	 *            the document URL
	 * @param children
	 *            Child XML nodes to parse.
	 * 
	 * @return The document XML element found or null if not found.
	 */
	private XMLElement findDocument(URL docURL, Vector children) {
		// Prints on every call, including each recursive folder search.
		System.out.println("docURL: " + docURL);
		for (int index = 0; index < children.size(); index++) {
			XMLElement child = (XMLElement) children.get(index);
			if ("PDF".equalsIgnoreCase(child.getName())) {
				String sourceURLString = child.getStringAttribute("SourceURL");
				if (sourceURLString != null) {
					try {
						URL sourceURL = new URL(m_URLContext, sourceURLString);
						// A match requires the SourceURL, resolved against m_URLContext exactly as
						// in openFile, to equal the open document's URL; URL.equals may resolve
						// host names. The first match in depth-first order wins.
						if (sourceURL.equals(docURL)) {
							return child;
						}
					} catch (MalformedURLException docURLExcpt) {
						// Ignore
					}
				}
			} else if ("Folder".equalsIgnoreCase(child.getName())) {
				XMLElement found = findDocument(docURL, child.getChildren());
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
