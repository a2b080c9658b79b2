/*
 * Stand-in for the PDF library's opener interface (the maker's library cannot be had).
 */
package com.solvalio.pdfViewer;

import com.solvalio.pdf.PDFException;

/**
 * Called by the viewer bean's Open button to choose and load a document.
 */
public interface IPDFOpener {
	void openFile(PDFViewerBean viewerBean) throws PDFException;
}
