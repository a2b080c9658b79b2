/*
 * Stand-in for the PDF library's saver interface (the maker's library cannot be had).
 */
package com.solvalio.pdfNotes;

import java.io.File;

/**
 * Called by the notes bean's Save button to save the loaded document.
 */
public interface IPDFSaver {
	/**
	 * @param notesBean the bean holding the document.
	 * @param docName the name of the loaded file.
	 * @param pdfFile a local file to save to; the bean passes null.
	 * @return true when the document was saved.
	 */
	boolean save(PDFNotesBean notesBean, String docName, File pdfFile);
}
