/*
 * Checks the save path of both applets against a local HttpServer serving a temporary folder,
 * whose "upload" path, as the assertions show, stores the posted file in that folder and replies
 * with a text naming it. Each test starts an applet on a page in the folder "pages" with three.pdf
 * opened from one level up, saves through the Save button or by calling the applet as an
 * IPDFSaver, then compares the dialogs shown and the page count of the stored file.
 */
package solvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.solvalio.pdfNotes.IPDFSaver;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.AppletHost;
import standin.WebServer;

/**
 * Each applet's save to the web server, as the bean's Save button calls it.
 */
public class SaveToWebTest {
	@ClassRule
	public static TemporaryFolder s_Folder = new TemporaryFolder();
	private static HttpServer s_Server;
	private static String s_Site;

	/**
	 * A list because one test starts several applets; closePages closes every host.
	 */
	private List<AppletHost> m_Hosts = new ArrayList<AppletHost>();

	@BeforeClass
	public static void serve() throws Exception {
		TestSupport.writePDF(s_Folder.getRoot(), "three.pdf", 3);
		s_Server = WebServer.start(s_Folder.getRoot(), 0);
		s_Site = "http://127.0.0.1:" + s_Server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServing() {
		s_Server.stop(0);
	}

	@After
	public void closePages() {
		for (AppletHost host : m_Hosts)
			host.close();
	}

	/**
	 * Starts the applet on a page in the site's folder "pages", with three.pdf open.
	 */
	private JApplet open(JApplet applet, String... parameters) throws Exception {
		List<String> all = new ArrayList<String>(List.of(parameters));
		// Resolved against pages/page.html, "../three.pdf" is the root's three.pdf, as "../upload"
		// is the root's upload path.
		all.add("OpenURL=../three.pdf");
		m_Hosts.add(AppletHost.open(applet, new URL(s_Site + "pages/page.html"), all.toArray(new String[0])));
		return applet;
	}

	private static PDFNotesBean bean(JApplet applet) {
		return (PDFNotesBean) applet.getContentPane().getComponent(0);
	}

	@Test
	public void notesSaveButtonUploadsUnderDocNameAndShowsTheReply() throws Exception {
		// The file is stored under DocName, not under the loaded name three.pdf.
		JApplet applet = open(new solvalio.webNotes.SaveToWeb(), "saveurl=../upload", "DocName=notes-copy.pdf");
		File saved = new File(s_Folder.getRoot(), "notes-copy.pdf");
		List<String> shown = TestSupport.dialogsOf(() -> TestSupport.click(bean(applet).getEditToolbar().getjbSave()));
		// The reply shows in a text pane as plain text, so it reads "text/plain:" plus the body;
		// saved.length() is read after the save has written the file.
		assertEquals(List.of("text/plain:Received notes-copy.pdf: " + saved.length() + " bytes"), shown);
		assertEquals(3, TestSupport.pagesOf(saved));
	}

	@Test
	public void editorSaveToAnAbsoluteURLGivesTrueAndShowSuccessFalseHidesTheReply() throws Exception {
		JApplet applet = open(new solvalio.webEditor.SaveToWeb(), "saveurl=" + s_Site + "upload", "ShowSuccess=False");
		File saved = new File(s_Folder.getRoot(), "three.pdf");
		// The applet loaded three.pdf at start, so deleting it makes the later page count come
		// only from the upload.
		assertTrue(saved.delete());
		List<String> shown = new ArrayList<String>();
		// Called with a null file as the bean's Save does; with ShowSuccess=False a successful
		// save shows no dialog.
		assertTrue(TestSupport.closing(shown, () -> ((IPDFSaver) applet).save(bean(applet), "three.pdf", null)));
		assertEquals(List.of(), shown);
		assertEquals(3, TestSupport.pagesOf(saved));
	}

	@Test
	public void anErrorStatusOrNoSaveURLShowsTheErrorAndGivesFalse() throws Exception {
		for (JApplet applet : List.of(new solvalio.webNotes.SaveToWeb(), new solvalio.webEditor.SaveToWeb())) {
			List<String> shown = new ArrayList<String>();
			// "nowhere" resolves to pages/nowhere, which the server answers with 404, the status
			// the dialog shows.
			IPDFSaver saver = (IPDFSaver) open(applet, "saveurl=nowhere");
			assertFalse(TestSupport.closing(shown, () -> saver.save(bean(applet), "three.pdf", null)));
			assertEquals(List.of("Error saving the PDF document to the server: 404"), shown);

			// A new instance of the same class started without saveurl; only the start of its
			// error text is fixed.
			IPDFSaver noSaveURL = (IPDFSaver) open(applet.getClass().getDeclaredConstructor().newInstance());
			shown.clear();
			assertFalse(TestSupport.closing(shown, () -> noSaveURL.save(bean((JApplet) noSaveURL), "three.pdf", null)));
			assertEquals(1, shown.size());
			assertTrue(shown.get(0), shown.get(0).startsWith("Error saving document: "));
		}
	}

	@Test
	public void aReplyWithHtmlShowsAsHtml() throws Exception {
		JApplet applet = open(new solvalio.webNotes.SaveToWeb());
		// A message starting with "<html>" is shown with content type text/html; split keeps the
		// part before the first colon, and the lambda returns null because dialogsOf takes a
		// Callable.
		assertEquals("text/html", TestSupport.dialogsOf(() -> {
			solvalio.webNotes.MessageDialog.showMessage(applet, "<html><b>Saved</b></html>");
			return null;
		}).get(0).split(":")[0]);
		assertEquals("text/html", TestSupport.dialogsOf(() -> {
			solvalio.webEditor.MessageDialog.showMessage(applet, "<html><b>Saved</b></html>");
			return null;
		}).get(0).split(":")[0]);
	}
}
