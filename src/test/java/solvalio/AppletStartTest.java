/*
 * Checks each of the two applet classes, run once per class by the Parameterized runner, as
 * AppletHost starts them on a page served by a local HttpServer from a temporary folder. The class
 * setup writes a three-page PDF and a text file that is not a PDF, serves the folder and fixes the
 * page URL that relative parameter URLs resolve against. Each test starts a fresh applet with
 * name=value parameters, reaches its bean as the content pane's first component, and reads the
 * dialogs it shows through TestSupport. closePage closes the host after every test.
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
import java.util.Arrays;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import standin.AppletHost;
import standin.WebServer;

/**
 * Each applet started by the host as a page starts it: its parameters, loadPDF and stop.
 */
@RunWith(Parameterized.class)
public class AppletStartTest {
	@ClassRule
	public static TemporaryFolder s_Folder = new TemporaryFolder();
	private static HttpServer s_Server;
	private static URL s_PageURL;

	/**
	 * "{0}" labels each run with the applet's class name.
	 */
	@Parameters(name = "{0}")
	public static List<String> applets() {
		return Arrays.asList("solvalio.webNotes.SaveToWeb", "solvalio.webEditor.SaveToWeb");
	}

	@Parameter
	public String m_AppletClass;
	private JApplet m_Applet;
	private AppletHost m_Host;

	@BeforeClass
	public static void serve() throws Exception {
		// three.pdf serves the success cases; notes.txt is a readable file that loadPDF must
		// refuse.
		TestSupport.writePDF(s_Folder.getRoot(), "three.pdf", 3);
		Files.writeString(new File(s_Folder.getRoot(), "notes.txt").toPath(), "not a PDF");
		// Port 0 lets the system pick a free port, which is then read back from the server's
		// address.
		s_Server = WebServer.start(s_Folder.getRoot(), 0);
		// page.html need not exist: it only gives the base folder, so "three.pdf" resolves to the
		// served file at the root.
		s_PageURL = new URL("http://127.0.0.1:" + s_Server.getAddress().getPort() + "/page.html");
	}

	@AfterClass
	public static void stopServing() {
		s_Server.stop(0);
	}

	@After
	public void closePage() {
		m_Host.close();
	}

	/**
	 * Starts the applet through the host, closing the dialogs that it shows.
	 * @return the texts of the dialogs.
	 */
	private List<String> open(String... parameters) throws Exception {
		// A new instance per call, made by reflection from the parameter's class name.
		m_Applet = (JApplet) Class.forName(m_AppletClass).getDeclaredConstructor().newInstance();
		// The host is assigned inside the action so that closePage can close it; dialogsOf closes
		// each dialog the start shows and returns their texts.
		return TestSupport.dialogsOf(() -> m_Host = AppletHost.open(m_Applet, s_PageURL, parameters));
	}

	private PDFNotesBean bean() {
		return (PDFNotesBean) m_Applet.getContentPane().getComponent(0);
	}

	private String shown() {
		// The first JLabel at any depth in the bean holds the status text checked here.
		return TestSupport.find(bean(), JLabel.class).get(0).getText();
	}

	@Test
	public void startHidesWhatFalseOrZeroSaysAndOpensOpenURL() throws Exception {
		// Values are read without regard to case: "fALSe" and "0" hide, while an empty or unknown
		// value leaves the control visible. The empty list shows that a start with a loadable
		// OpenURL opens no dialog.
		assertEquals(List.of(), open("OpenVisible=fALSe", "PrintVisible=0", "SaveVisible=", "ToolbarVisible=maybe", "Scale=150", "OpenURL=three.pdf"));
		assertFalse(bean().getToolbar().getjbOpen().isVisible());
		assertFalse(bean().getToolbar().getjbPrint().isVisible());
		assertTrue("empty", bean().getEditToolbar().getjbSave().isVisible());
		assertTrue("unknown", bean().getToolbar().isVisible());
		assertEquals(3, bean().getPageCount());
		assertEquals("three.pdf: 3 pages, scale 150%", shown());
	}

	@Test
	public void startShowsWhatTrueOrOneSaysAndAppliesOnlyAPositiveScale() throws Exception {
		// -5 is not positive, so the scale stays at 100%; with no OpenURL nothing is loaded.
		open("OpenVisible=TRUE", "PrintVisible=1", "SaveVisible=False", "ToolbarVisible=0", "Scale=-5");
		assertTrue(bean().getToolbar().getjbOpen().isVisible());
		assertTrue(bean().getToolbar().getjbPrint().isVisible());
		assertFalse(bean().getEditToolbar().getjbSave().isVisible());
		assertFalse(bean().getToolbar().isVisible());
		assertEquals("No document, scale 100%", shown());
	}

	/**
	 * Calls the applet's loadPDF as page script does.
	 */
	private int loadPDF(String pdfURLString) throws Exception {
		// Found by reflection with one String parameter; the Integer result is unboxed by the
		// caller.
		return (Integer) m_Applet.getClass().getMethod("loadPDF", String.class).invoke(m_Applet, pdfURLString);
	}

	@Test
	public void loadPDFGivesThePageCountOrZeroWithAnError() throws Exception {
		// An OpenURL that the server lacks gives one dialog naming the file.
		List<String> shown = open("OpenURL=missing.pdf");
		assertEquals(1, shown.size());
		assertTrue(shown.get(0), shown.get(0).contains("missing.pdf"));

		shown = new ArrayList<String>();
		// All four calls add to the same list, so its order follows the calls: three.pdf shows
		// nothing, notes.txt adds entry 0, the unknown protocol entry 1 and the file: URL entry 2.
		assertEquals(3, (int) TestSupport.closing(shown, () -> loadPDF("three.pdf")));
		assertEquals(0, (int) TestSupport.closing(shown, () -> loadPDF("notes.txt")));
		assertEquals(0, (int) TestSupport.closing(shown, () -> loadPDF("nope://three.pdf")));
		// The same three.pdf as a file: URL gives 0 and an "Invalid PDF URL" dialog, so the
		// refusal turns on the URL and not on the content.
		assertEquals(0, (int) TestSupport.closing(shown, () -> loadPDF(new File(s_Folder.getRoot(), "three.pdf").toURI().toString())));
		assertEquals(shown.toString(), 3, shown.size());
		assertEquals("Invalid PDF URL: unknown protocol: nope", shown.get(1));
		assertTrue(shown.get(2), shown.get(2).startsWith("Invalid PDF URL: file:"));
	}

	@Test
	public void stopClearsTheDocumentAndStartOpensItAgain() throws Exception {
		open("OpenURL=three.pdf");
		// stop leaves the bean with zero pages; start reads OpenURL again and gives three.
		m_Applet.stop();
		assertEquals(0, bean().getPageCount());
		m_Applet.start();
		assertEquals(3, bean().getPageCount());
	}
}
