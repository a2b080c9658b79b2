package solvalio.webEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Provides a simple dialog to output message text.
 * 
 * Example:
 * 
 * <verb>
 * 
 * MessageDialog.showMessage(this, "Your message here.");
 * </verb>
 */
public class MessageDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JPanel jpContentPane = null;
	private JScrollPane jspMessage = null;
	private JTextPane jtaMessage = null;
	private JButton jbClose = null;

	/**
	 * Static API to create, configure and display the message dialog.
	 * 
	 * @param applet
	 *            The Component that will be used to get a reference to the main
	 *            application frame.
	 * @param message
	 *            (String) The text message to display.
	 */
	public static void showMessage(Component applet, String message) {
		// First, we need to get the main frame.
		Window parent = SwingUtilities.windowForComponent(applet);

		MessageDialog md;
		// A null window or a non-Frame owner such as a Dialog takes the unowned branch; both
		// branches configure the dialog identically.
		if (parent instanceof Frame) {
			md = new MessageDialog((Frame) parent);
			// checkHTML must run before setText, because changing the content type installs a new
			// editor kit and empty document, which would discard text already set.
			checkHTML(message, md.getjtaMessage());
			md.getjtaMessage().setText(message);
			md.setLocationRelativeTo(applet);
			// The dialog is modal, so this call blocks until Close disposes it; showMessage returns
			// only after the user dismisses the message.
			md.setVisible(true);
		} else {
			// We could not get the frame, so we will let Swing use the default
			// one.
			md = new MessageDialog(null);
			checkHTML(message, md.getjtaMessage());
			md.getjtaMessage().setText(message);
			md.setLocationRelativeTo(applet);
			md.setVisible(true);
		}
	}

	/**
	 * Private so every instance is built and shown through showMessage.
	 */
	private MessageDialog(Frame parent) {
		super(parent);
		// Initialize the dialog
		initialize();
		getjbClose().addActionListener(this);
	}

	/**
	 * Callback called when one of the UI components managed by the message
	 * dialog is clicked. The message dialog has only one component it handles,
	 * the close button.
	 * 
	 * @param e
	 *            (ActionEvent) The action event that triggered this call.
	 */
	public void actionPerformed(ActionEvent e) {
		// Detects which button was clicked on by comparing references.
		if (e.getSource() == getjbClose()) {
			// Dispose of the dialog, as showMessage makes a new one for each message.
			this.dispose();
		}
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Makes this dialog modal.
		this.setModal(true);
		// Set the dialog title to "Message"
		this.setTitle("Message");
		// Set the dialog size
		this.setSize(300, 300);
		// Set the panel that renders the dialog content.
		this.setContentPane(getjpContentPane());
	}

	/**
	 * This method initializes jpContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getjpContentPane() {
		// Each lazy getter builds its component once, so initialize and the close listener share
		// the same instances.
		if (jpContentPane == null) {
			jpContentPane = new JPanel();
			jpContentPane.setLayout(new BorderLayout());
			// Put the text pane in a scroll pane then into the dialog center
			jpContentPane.add(getjspMessage(), BorderLayout.CENTER);
			// Put the close button at the bottom
			jpContentPane.add(getjbClose(), BorderLayout.SOUTH);
		}
		return jpContentPane;
	}

	/**
	 * This method initializes jspMessage
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getjspMessage() {
		if (jspMessage == null) {
			jspMessage = new JScrollPane(getjtaMessage());
		}
		return jspMessage;
	}

	/**
	 * This method initializes jtaMessage
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getjtaMessage() {
		if (jtaMessage == null) {
			jtaMessage = new JTextPane();
			// Read-only, so the message cannot be edited.
			jtaMessage.setEditable(false);
			// Set the content type to "text/html" to allow for html formatting
			// to be interpreted.
			jtaMessage.setContentType("text/html");
		}
		return jtaMessage;
	}

	/**
	 * This method initializes jbClose
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getjbClose() {
		if (jbClose == null) {
			jbClose = new JButton("Close");
		}
		return jbClose;
	}

	// Sets the fmt of the jtaMessage depending on whether
	// the message is html or not
	private static void checkHTML(String message, JTextPane tpMessage) {
		// The pane starts as "text/html" and switches to plain text only for a non-null message
		// without "<html"; the check is case-sensitive, so a message starting "<HTML>" shows its
		// tags as text.
		if (message != null && message.indexOf("<html") == -1) {
			tpMessage.setContentType("text/plain");
		}
	}

}
