package solvalio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * What the tests share: PDFs to serve, and answering the modal dialogs that the code under test
 * opens.
 */
public class TestSupport {
	/**
	 * Writes a PDF with the given number of pages.
	 */
	public static File writePDF(File folder, String name, int pages) throws Exception {
		File file = new File(folder, name);
		try (PDDocument document = new PDDocument()) {
			for (int page = 0; page < pages; page++)
				document.addPage(new PDPage());
			document.save(file);
		}
		return file;
	}

	/**
	 * @return the number of pages of the PDF file.
	 */
	public static int pagesOf(File file) throws Exception {
		try (PDDocument document = Loader.loadPDF(file)) {
			return document.getNumberOfPages();
		}
	}

	/**
	 * Runs the action on this thread while another thread answers each modal dialog that it opens,
	 * on the event thread: the dialog's text is added to shown, then answer handles the dialog.
	 * @return what the action returned.
	 */
	public static <T> T answering(List<String> shown, Consumer<JDialog> answer, Callable<T> action) throws Exception {
		// The action blocks in each modal dialog's loop, so another thread must answer them.
		Thread watcher = new Thread(() -> {
			// A dialog is answered once it has been seen showing twice, so its modal loop has begun.
			Set<Window> seen = new HashSet<Window>();
			try {
				while (!Thread.interrupted()) {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing() && !seen.add(window)) {
							answer(shown, answer, (JDialog) window);
							// Removed so that a dialog shown again is again waited for over two
							// sightings.
							seen.remove(window);
						}
					}
					// Polling every 100 ms; an interrupt during the sleep ends the loop through
					// the exception.
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				// The action has ended.
			}
		});
		watcher.start();
		try {
			return action.call();
		} finally {
			watcher.interrupt();
			// Joining ensures no dialog is answered, and shown not changed, after this returns.
			watcher.join();
		}
	}

	/**
	 * Adds the dialog's text to shown and lets answer handle it on the event thread; the dialog is
	 * closed even when answer fails, so that the action goes on.
	 */
	private static void answer(List<String> shown, Consumer<JDialog> answer, JDialog dialog) throws InterruptedException {
		try {
			// The watcher waits for each answer, so dialogs are handled one at a time on the event
			// thread.
			SwingUtilities.invokeAndWait(() -> {
				try {
					shown.add(text(dialog));
					answer.accept(dialog);
				} finally {
					// Hiding the dialog ends its modal loop, which lets the action go on.
					dialog.setVisible(false);
				}
			});
		} catch (InvocationTargetException e) {
			// A failing answer is only printed; the test's own asserts then catch what went wrong.
			e.printStackTrace();
		}
	}

	/**
	 * Runs the action, closing each dialog it opens; their texts are added to shown, in order.
	 * @return what the action returned.
	 */
	public static <T> T closing(List<String> shown, Callable<T> action) throws Exception {
		return answering(shown, dialog -> dialog.setVisible(false), action);
	}

	/**
	 * Runs the action, closing each dialog it opens.
	 * @return the texts of the dialogs, in order.
	 */
	public static List<String> dialogsOf(Callable<?> action) throws Exception {
		List<String> shown = new ArrayList<String>();
		closing(shown, action);
		return shown;
	}

	/**
	 * Clicks a button on the event thread, as the user would.
	 */
	public static Void click(AbstractButton button) throws Exception {
		// invokeAndWait returns only when the button's listeners return, including any modal
		// dialog they show, so clicks that open dialogs must run under answering.
		SwingUtilities.invokeAndWait(() -> button.doClick());
		return null;
	}

	/**
	 * @return the components of the type inside the container, at any depth.
	 */
	public static <C extends Component> List<C> find(Container container, Class<C> type) {
		List<C> found = new ArrayList<C>();
		// Depth first: a component comes before the components inside it.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(find((Container) component, type));
		}
		return found;
	}

	/**
	 * @return an option pane's message, or a text pane's content type and text.
	 */
	private static String text(JDialog dialog) {
		// An option pane's message comes first, then a text pane's content type and text, then the
		// dialog's title.
		for (JOptionPane pane : find(dialog, JOptionPane.class))
			return String.valueOf(pane.getMessage());
		for (JTextPane pane : find(dialog, JTextPane.class))
			return pane.getContentType() + ":" + pane.getText();
		return dialog.getTitle();
	}
}
