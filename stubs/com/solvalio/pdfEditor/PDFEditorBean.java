/*
 * Stand-in for the PDF library's editing bean (the maker's library cannot be had): it adds nothing
 * that the applets call to the notes bean stand-in.
 */
package com.solvalio.pdfEditor;

import com.solvalio.pdfNotes.PDFNotesBean;

/**
 * The editing bean.
 */
public class PDFEditorBean extends PDFNotesBean {
	private static final long serialVersionUID = 1L;
}
