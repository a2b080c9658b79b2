package solvalio.webViewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * A modal dialog that shows a server's document list as a tree and lets the user choose one PDF.
 */
public class PDFListDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JPanel jpContentPane = null;
	private JTree jtDocuments = null;
	private JButton jbOK = null;
	private JButton jbCancel = null;
	private DefaultMutableTreeNode m_RootNode;
	/**
	 * The chosen document, set by OK.
	 */
	private Object m_Chosen = null;

	/**
	 * Shows the tree and waits for the user's choice.
	 * @param parent the owner of the dialog, may be null.
	 * @param rootNode the tree's root, which is not shown; PDF nodes hold a PDFNameAndURL.
	 * @return the chosen PDF's PDFNameAndURL, or null for Cancel or when no PDF is selected.
	 */
	public static Object choosePDF(Window parent, DefaultMutableTreeNode rootNode) {
		PDFListDialog dialog = new PDFListDialog(parent, rootNode);
		dialog.setLocationRelativeTo(parent);
		// Modal, so this call blocks until OK or Cancel hides the dialog.
		dialog.setVisible(true);
		// The chosen document is still readable after dispose.
		dialog.dispose();
		return dialog.m_Chosen;
	}

	private PDFListDialog(Window parent, DefaultMutableTreeNode rootNode) {
		super(parent);
		// This must be set before setContentPane, which builds the tree from it.
		m_RootNode = rootNode;
		setModal(true);
		setTitle("Open from server");
		setSize(350, 400);
		setContentPane(getjpContentPane());
		getjbOK().addActionListener(this);
		getjbCancel().addActionListener(this);
		// Folders start expanded; expandRow adds the rows below, so the count grows as it goes.
		for (int row = 0; row < getjtDocuments().getRowCount(); row++)
			getjtDocuments().expandRow(row);
	}

	/**
	 * OK and Cancel both hide the dialog, which ends the modal wait in choosePDF.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getjbOK()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getjtDocuments().getLastSelectedPathComponent();
			// Folder nodes hold no PDFNameAndURL, so OK on a folder or with nothing selected gives
			// null, as Cancel does.
			if (node != null && node.getUserObject() instanceof PDFNameAndURL)
				m_Chosen = node.getUserObject();
		}
		setVisible(false);
	}

	private JPanel getjpContentPane() {
		if (jpContentPane == null) {
			jpContentPane = new JPanel(new BorderLayout());
			jpContentPane.add(new JScrollPane(getjtDocuments()), BorderLayout.CENTER);
			JPanel jpButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			jpButtons.add(getjbOK());
			jpButtons.add(getjbCancel());
			jpContentPane.add(jpButtons, BorderLayout.SOUTH);
		}
		return jpContentPane;
	}

	private JTree getjtDocuments() {
		if (jtDocuments == null) {
			jtDocuments = new JTree(m_RootNode);
			// With the root hidden, the top-level folders and PDFs are the first rows, and the
			// root handles still let those folders open and close.
			jtDocuments.setRootVisible(false);
			jtDocuments.setShowsRootHandles(true);
			// Single selection makes the last selected path component the one choice.
			jtDocuments.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		}
		return jtDocuments;
	}

	private JButton getjbOK() {
		if (jbOK == null) {
			jbOK = new JButton("OK");
		}
		return jbOK;
	}

	private JButton getjbCancel() {
		if (jbCancel == null) {
			jbCancel = new JButton("Cancel");
		}
		return jbCancel;
	}
}
