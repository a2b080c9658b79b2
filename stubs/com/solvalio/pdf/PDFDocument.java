/*
 * Stand-in for the PDF library's document (the maker's library cannot be had): a document read by
 * Apache PDFBox, and the URL it was read from.
 */
package com.solvalio.pdf;

import java.net.URL;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A loaded PDF document.
 */
public class PDFDocument {
	private PDDocument m_Document;
	private PDFSource m_Source;

	public PDFDocument(PDDocument document, URL sourceURL) {
		m_Document = document;
		m_Source = new PDFSource(sourceURL);
	}

	/**
	 * @return the PDFBox document.
	 */
	public PDDocument getPDDocument() {
		return m_Document;
	}

	/**
	 * @return where the document was read from.
	 */
	public PDFSource getPDFSource() {
		return m_Source;
	}

	/**
	 * Where a document was read from.
	 */
	public static class PDFSource {
		private URL m_URL;

		PDFSource(URL url) {
			m_URL = url;
		}

		/**
		 * @return the URL the document was read from, as a string.
		 */
		public String getPath() {
			return m_URL.toString();
		}
	}
}
