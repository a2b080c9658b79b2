package solvalio.webNotes;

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
 * This class provides a modal message dialog that can display plain text or HTML-formatted messages.
 *
 */
public class MessageDialog extends JDialog implements ActionListener {
	private JPanel jpContentPane = null;
	private JScrollPane jspMessage = null;
	private JTextPane jtaMessage = null;
	private JButton jbClose = null;

	/**
	 * Displays a modal message dialog with the specified message. If the message is not HTML
	 * formatted, it will be displayed as plain text.
	 * @param applet an applet that allows us to access its parent frame for creating the dialog.
	 * @param message the message to display.
	 */
	public static void showMessage(Component applet, String message) {
		Window parent = SwingUtilities.windowForComponent(applet);
		// Only a Frame owner is passed on; any other window, or no window, gives an ownerless
		// dialog.
		if (parent instanceof Frame) {
			MessageDialog md = new MessageDialog((Frame) parent);
			// The content type must be set before the text, because switching it replaces the
			// pane's document and would drop text that was already set.
			MessageDialog.checkHTML(message, md.getjtaMessage());
			md.getjtaMessage().setText(message);
			md.setLocationRelativeTo(applet);
			// Modal, so this call blocks until Close disposes the dialog.
			md.setVisible(true);
		} else {
			MessageDialog md = new MessageDialog(null);
			MessageDialog.checkHTML(message, md.getjtaMessage());
			md.getjtaMessage().setText(message);
			md.setLocationRelativeTo(applet);
			md.setVisible(true);
		}
	}

	/**
	 * Create a message dialog
	 * 
	 */
	private MessageDialog(Frame parent) {
		super(parent);
		initialize();
		getjbClose().addActionListener(this);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Close disposes the dialog, as showMessage makes a new one for each message.
		if (e.getSource() == getjbClose())
			dispose();
	}

	/**
	 * This method initializes this dialog
	 * 
	 */
	private void initialize() {
		this.setModal(true);
		this.setTitle("Message");
		this.setSize(300, 300);
		this.setContentPane(getjpContentPane());
	}

	/**
	 * This method initializes jpContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getjpContentPane() {
		if (jpContentPane == null) {
			jpContentPane = new JPanel();
			jpContentPane.setLayout(new BorderLayout());
			jpContentPane.add(getjspMessage(), BorderLayout.CENTER);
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
		// HTML is the default; checkHTML switches to plain text when needed.
		if (jtaMessage == null) {
			jtaMessage = new JTextPane();
			jtaMessage.setEditable(false);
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

	/**
	 * Checks whether the message is HTML formated and sets the text pane's content type accordingly.
	 * @param message the message to display in the text pane.
	 * @param tpMessage the text pane to begin displaying the message in.
	 */
	private static void checkHTML(String message, JTextPane tpMessage) {
		// A null message keeps HTML. The check is case-sensitive, so a message starting "<HTML>"
		// is shown as plain text.
		if (message != null && message.indexOf("<html") == -1)
			tpMessage.setContentType("text/plain");
	}
}
