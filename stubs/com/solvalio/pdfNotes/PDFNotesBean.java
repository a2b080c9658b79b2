/*
 * Stand-in for the PDF library's notes bean (the maker's library cannot be had): only the members
 * the applets call. Saving writes the document that Apache PDFBox read.
 */
package com.solvalio.pdfNotes;

import com.solvalio.pdfViewer.PDFViewerBean;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * A viewer bean with a Save button that hands the document to a saver.
 */
public class PDFNotesBean extends PDFViewerBean {
	private static final long serialVersionUID = 1L;

	private EditToolbar m_EditToolbar = null;
	private IPDFSaver m_Saver = null;

	public PDFNotesBean() {
		getjpToolbars().add(getEditToolbar());
		getEditToolbar().getjbSave().addActionListener(this);
	}

	/**
	 * @param saver called by the Save button.
	 */
	public void setPDFSaver(IPDFSaver saver) {
		m_Saver = saver;
	}

	/**
	 * Writes the whole loaded document.
	 * @param out where to write it.
	 * @throws IOException if no document is loaded or it cannot be written.
	 */
	public void saveDocument(OutputStream out) throws IOException {
		if (getDocument() == null)
			throw new IOException("No document is loaded.");
		getDocument().getPDDocument().save(out);
	}

	public EditToolbar getEditToolbar() {
		if (m_EditToolbar == null) {
			m_EditToolbar = new EditToolbar();
		}
		return m_EditToolbar;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getEditToolbar().getjbSave()) {
			if (m_Saver != null && getDocument() != null)
				m_Saver.save(this, getFileName(), null);
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * The editing toolbar.
	 */
	public static class EditToolbar extends JToolBar {
		private static final long serialVersionUID = 1L;

		private JButton jbSave = null;

		EditToolbar() {
			setFloatable(false);
			add(getjbSave());
		}

		public JButton getjbSave() {
			if (jbSave == null) {
				jbSave = new JButton("Save");
			}
			return jbSave;
		}
	}
}
