/*
 * Stand-in for the PDF library's exception (the maker's library cannot be had): only what the
 * applets call.
 */
package com.solvalio.pdf;

/**
 * Thrown when a PDF document cannot be read.
 */
public class PDFException extends Exception {
	private static final long serialVersionUID = 1L;

	public PDFException(String message) {
		super(message);
	}
}
