package solvalio.example;

import com.solvalio.pdfEditor.PDFEditorBean;
import com.solvalio.pdfNotes.PDFNotesBean;

import java.io.IOException;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Shows a notes or editor bean whose Open and Save buttons use the server's document list through
 * ServerFiles, as a page author's own code would set it up.
 * <p>
 * Usage: ServerFilesExample notes|editor docListURL [defaultSaveURL]
 */
public class ServerFilesExample {
	/**
	 * Builds the bean of the package and a ServerFiles of the same package as its opener and saver.
	 * @param kind "notes" or "editor".
	 * @param docListURL the document list; its folder is the context for the list's URLs.
	 * @param defaultSaveURL where a document without SaveURL is saved; may be null.
	 * @return the bean.
	 */
	public static PDFNotesBean createBean(String kind, URL docListURL, URL defaultSaveURL) throws IOException {
		URL context = new URL(docListURL, ".");
		boolean editor = "editor".equals(kind);
		// Any kind but "editor", including null, gives a notes bean.
		PDFNotesBean bean = editor ? new PDFEditorBean() : new PDFNotesBean();
		// Either ServerFiles is both an IPDFOpener and an IPDFSaver.
		var serverFiles = editor ? new solvalio.webEditor.ServerFiles(context, docListURL, defaultSaveURL)
				: new solvalio.webNotes.ServerFiles(context, docListURL, defaultSaveURL);
		bean.setPDFOpener(serverFiles);
		bean.setPDFSaver(serverFiles);
		return bean;
	}

	public static void main(String[] args) throws IOException {
		JFrame frame = new JFrame("Server files - " + args[0]);
		// The third argument is optional; fewer than two arguments throw before any window is
		// made.
		frame.getContentPane().add(createBean(args[0], new URL(args[1]), args.length > 2 ? new URL(args[2]) : null));
		frame.setSize(800, 600);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
