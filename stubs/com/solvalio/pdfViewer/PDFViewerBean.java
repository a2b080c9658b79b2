/*
 * Stand-in for the PDF library's viewer bean (the maker's library cannot be had): only the members
 * the applets call. Apache PDFBox reads the document and counts its pages; the bean shows the file
 * name, the page count and the scale, and renders no pages. Print stands for a printer: it does
 * nothing.
 */
package com.solvalio.pdfViewer;

import com.solvalio.pdf.PDFDocument;
import com.solvalio.pdf.PDFException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.apache.pdfbox.Loader;

/**
 * A Swing component that holds one PDF document.
 */
public class PDFViewerBean extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JPanel jpToolbars = null;
	private Toolbar m_Toolbar = null;
	private JLabel jlDocument = null;
	private PDFDocument m_Document = null;
	private IPDFOpener m_Opener = null;
	private int m_Scale = 100;

	public PDFViewerBean() {
		setLayout(new BorderLayout());
		add(getjpToolbars(), BorderLayout.NORTH);
		add(getjlDocument(), BorderLayout.CENTER);
		getjpToolbars().add(getToolbar());
		getToolbar().getjbOpen().addActionListener(this);
		showDocument();
	}

	/**
	 * Reads the PDF document at the URL in place of the current one.
	 * @param pdfURL the document's URL.
	 * @throws PDFException if it cannot be read or is not a PDF document; no document is loaded then.
	 */
	public void loadPDF(URL pdfURL) throws PDFException {
		clearDocument();
		try (InputStream in = pdfURL.openStream()) {
			m_Document = new PDFDocument(Loader.loadPDF(in.readAllBytes()), pdfURL);
		} catch (IOException e) {
			throw new PDFException(e.getMessage());
		}
		showDocument();
	}

	/**
	 * @return the number of pages of the loaded document, 0 when none is loaded.
	 */
	public int getPageCount() {
		return m_Document == null ? 0 : m_Document.getPDDocument().getNumberOfPages();
	}

	/**
	 * @return the loaded document, or null.
	 */
	public PDFDocument getDocument() {
		return m_Document;
	}

	/**
	 * Drops the loaded document.
	 */
	public void clearDocument() {
		if (m_Document != null) {
			try {
				m_Document.getPDDocument().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_Document = null;
		}
		showDocument();
	}

	/**
	 * @param scale the display scale in percent.
	 */
	public void setScale2D(int scale) {
		m_Scale = scale;
		showDocument();
	}

	/**
	 * @param opener called by the Open button.
	 */
	public void setPDFOpener(IPDFOpener opener) {
		m_Opener = opener;
	}

	public void showMessage(String message) {
		JOptionPane.showMessageDialog(this, message);
	}

	public void showError(String message, Throwable t) {
		JOptionPane.showMessageDialog(this, message + t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}

	public Toolbar getToolbar() {
		if (m_Toolbar == null) {
			m_Toolbar = new Toolbar();
		}
		return m_Toolbar;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getToolbar().getjbOpen() && m_Opener != null) {
			try {
				m_Opener.openFile(this);
			} catch (PDFException pdfE) {
				showError("Error opening file: ", pdfE);
			}
		}
	}

	/**
	 * @return the panel at the top that holds the toolbars.
	 */
	protected JPanel getjpToolbars() {
		if (jpToolbars == null) {
			jpToolbars = new JPanel(new FlowLayout(FlowLayout.LEFT));
		}
		return jpToolbars;
	}

	private JLabel getjlDocument() {
		if (jlDocument == null) {
			jlDocument = new JLabel("", SwingConstants.CENTER);
		}
		return jlDocument;
	}

	/**
	 * Shows the loaded document's name, page count and scale.
	 */
	private void showDocument() {
		if (m_Document == null) {
			getjlDocument().setText("No document, scale " + m_Scale + "%");
		} else {
			getjlDocument().setText(getFileName() + ": " + getPageCount() + " pages, scale " + m_Scale + "%");
		}
	}

	/**
	 * @return the name of the loaded file, the last part of its URL; null when none is loaded.
	 */
	protected String getFileName() {
		if (m_Document == null)
			return null;
		String path = m_Document.getPDFSource().getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The viewer's toolbar.
	 */
	public static class Toolbar extends JToolBar {
		private static final long serialVersionUID = 1L;

		private JButton jbOpen = null;
		private JButton jbPrint = null;

		Toolbar() {
			setFloatable(false);
			add(getjbOpen());
			add(getjbPrint());
		}

		public JButton getjbOpen() {
			if (jbOpen == null) {
				jbOpen = new JButton("Open");
			}
			return jbOpen;
		}

		public JButton getjbPrint() {
			if (jbPrint == null) {
				jbPrint = new JButton("Print");
			}
			return jbPrint;
		}
	}
}
