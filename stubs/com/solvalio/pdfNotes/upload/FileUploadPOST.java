/*
 * Stand-in for the PDF library's uploader (the maker's library cannot be had): it writes the bean's
 * document and hands it to the project's own solvalio.webNotes.FileUploadPOST.
 */
package com.solvalio.pdfNotes.upload;

import com.solvalio.pdfNotes.PDFNotesBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Uploads a bean's document as a multipart/form-data POST.
 */
public class FileUploadPOST {
	/**
	 * @param notesBean the bean holding the document.
	 * @param docName the file name sent with the document.
	 * @param url where to POST it.
	 * @return true when the server answered with a status below 300.
	 */
	public boolean upload(PDFNotesBean notesBean, String docName, URL url) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			notesBean.saveDocument(byteStream);
			return new solvalio.webNotes.FileUploadPOST().upload(byteStream.toByteArray(), docName, url, null, null) < 300;
		} catch (IOException e) {
			notesBean.showError("Error uploading the document: ", e);
			return false;
		}
	}
}
