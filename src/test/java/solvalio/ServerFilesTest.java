/*
 * Checks both ServerFiles classes through beans built by ServerFilesExample.createBean against a
 * local HttpServer. Setup writes five PDFs with distinct page counts, except one and stray, so a
 * page count tells which file was loaded or stored, plus a document list and an empty one. Open
 * tests answer the list dialog and check the tree and the loaded document; save tests load a PDF,
 * delete its file, press Save and check the dialog text and whether the upload wrote the file
 * again.
 */
package solvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solvalio.example.ServerFilesExample;
import standin.WebServer;

/**
 * ServerFiles of both packages as the example sets them on a bean: Open from and Save to the
 * server's document list.
 */
public class ServerFilesTest {
	@ClassRule
	public static TemporaryFolder s_Folder = new TemporaryFolder();
	private static HttpServer s_Server;
	private static String s_Site;

	@BeforeClass
	public static void serve() throws Exception {
		File root = s_Folder.getRoot();
		TestSupport.writePDF(root, "one.pdf", 1);
		TestSupport.writePDF(root, "two.pdf", 2);
		TestSupport.writePDF(root, "three.pdf", 3);
		TestSupport.writePDF(root, "four.pdf", 4);
		TestSupport.writePDF(root, "stray.pdf", 1);
		// Element names vary in case (Folder, FOLDER; pdf, Pdf, PDF) yet all reach the tree, while
		// the Note element and its PDF are left out. Only Three has a SaveURL, relative to the
		// list's folder; stray.pdf is not listed at all.
		Files.writeString(new File(root, "list.xml").toPath(), "<DocList>"
				+ "<Folder Name='Reports'><pdf Name='Three' SourceURL='three.pdf' SaveURL='upload'/>"
				+ "<FOLDER Name='Old'><Pdf Name='Two' SourceURL='two.pdf'/></FOLDER></Folder>"
				+ "<Note Name='Skipped'><PDF Name='Hidden' SourceURL='one.pdf'/></Note>"
				+ "<PDF Name='One' SourceURL='one.pdf'/><PDF Name='Four' SourceURL='four.pdf'/></DocList>");
		Files.writeString(new File(root, "empty.xml").toPath(), "<DocList/>");
		s_Server = WebServer.start(root, 0);
		s_Site = "http://127.0.0.1:" + s_Server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServing() {
		s_Server.stop(0);
	}

	private static PDFNotesBean bean(String kind, String docList, String defaultSave) throws Exception {
		// A null defaultSave gives a bean with no default save URL.
		return ServerFilesExample.createBean(kind, new URL(s_Site + docList), defaultSave == null ? null : new URL(s_Site + defaultSave));
	}

	/**
	 * @return the tree's nodes below the node, as "name[children]".
	 */
	private static String outline(TreeNode node) {
		List<String> children = new ArrayList<String>();
		for (TreeNode child : Collections.list(node.children()))
			children.add(outline(child));
		// A node's text is its user object, so Reports with Three and folder Old holding Two gives
		// "Reports[Three, Old[Two]]", and a leaf just its name.
		return node + (children.isEmpty() ? "" : children.toString());
	}

	/**
	 * Loads the PDF into the bean, then presses Save with the PDF gone from the server's folder.
	 * @return the dialogs that Save shows.
	 */
	private static List<String> save(PDFNotesBean bean, String name) throws Exception {
		// The loaded URL is the list's SourceURL resolved against the site, which is how Save
		// finds the document in the list.
		bean.loadPDF(new URL(s_Site + name));
		// With the file gone, its later existence and page count depend only on the upload.
		assertTrue(new File(s_Folder.getRoot(), name).delete());
		return TestSupport.dialogsOf(() -> TestSupport.click(bean.getEditToolbar().getjbSave()));
	}

	@Test
	public void openShowsTheListAsATreeAndLoadsTheChosenPDF() throws Exception {
		PDFNotesBean bean = bean("notes", "list.xml", null);
		List<String> shown = new ArrayList<String>();
		// text() adds the dialog's own text first, so the outline becomes entry 1 of shown.
		TestSupport.answering(shown, (JDialog dialog) -> {
			JTree tree = TestSupport.find(dialog, JTree.class).get(0);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			shown.add(outline(root));
			// Root child 0 is Reports, its child 1 is Old, and Old's child 0 is Two.
			tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0).getChildAt(1).getChildAt(0)).getPath()));
			for (JButton button : TestSupport.find(dialog, JButton.class))
				if ("OK".equals(button.getText()))
					button.doClick();
		}, () -> TestSupport.click(bean.getToolbar().getjbOpen()));
		// The hidden root adds its own text before the brackets; the nested folder and the list's
		// order are kept.
		assertEquals("[Reports[Three, Old[Two]], One, Four]", shown.get(1));
		assertEquals(2, bean.getPageCount());
		// The source path is the SourceURL resolved against the list's folder, the site root here.
		assertEquals(s_Site + "two.pdf", bean.getDocument().getPDFSource().getPath());
	}

	@Test
	public void openOfAnEmptyListSaysSo() throws Exception {
		PDFNotesBean bean = bean("editor", "empty.xml", null);
		List<String> shown = TestSupport.dialogsOf(() -> TestSupport.click(bean.getToolbar().getjbOpen()));
		// Two dialogs appear, this message first, and the bean stays without a document.
		assertEquals("Server returned an empty list.", shown.get(0));
		assertEquals(2, shown.size());
		assertEquals(0, bean.getPageCount());
	}

	@Test
	public void saveGoesToTheDocumentsSaveURLElseToTheDefault() throws Exception {
		List<String> success = List.of("The PDF document has been saved to the server.");
		// Three has SaveURL 'upload', so the default "nowhere", which would give 404, is not used.
		assertEquals(success, save(bean("editor", "list.xml", "nowhere"), "three.pdf"));
		assertEquals(3, TestSupport.pagesOf(new File(s_Folder.getRoot(), "three.pdf")));
		// One has no SaveURL, so it goes to the default "upload".
		assertEquals(success, save(bean("notes", "list.xml", "upload"), "one.pdf"));
		assertEquals(1, TestSupport.pagesOf(new File(s_Folder.getRoot(), "one.pdf")));
	}

	@Test
	public void saveRefusesADocumentNotListedOrWithoutSaveURL() throws Exception {
		// stray.pdf is served but not in the list, so Save refuses it by name.
		assertEquals(List.of("Did not find document: stray.pdf"), save(bean("notes", "list.xml", "upload"), "stray.pdf"));
		// Four is listed but has neither SaveURL nor default; four.pdf stays deleted, so nothing
		// was uploaded.
		assertEquals(List.of("Missing save URL"), save(bean("editor", "list.xml", null), "four.pdf"));
		assertFalse(new File(s_Folder.getRoot(), "four.pdf").exists());
	}
}
