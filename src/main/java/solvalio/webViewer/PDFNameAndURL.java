package solvalio.webViewer;

/**
 * A PDF document in a server's document list: its name, shown in the list's tree, and its URL.
 */
public class PDFNameAndURL {
	/**
	 * The document's name.
	 */
	public String m_PDFName;
	/**
	 * The document's URL as the list gives it, possibly relative.
	 */
	public String m_PDFURL;

	public PDFNameAndURL(String name, String url) {
		m_PDFName = name;
		m_PDFURL = url;
	}

	/**
	 * @return the name, which the tree shows.
	 */
	public String toString() {
		// The tree draws each node by its user object's toString, so it shows names, not URLs.
		return m_PDFName;
	}
}
