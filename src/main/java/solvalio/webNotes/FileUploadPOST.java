package solvalio.webNotes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Uploads a file to a server-side upload script with a multipart/form-data POST request, as a
 * browser's file upload form would.
 */
public class FileUploadPOST {
	private static final String LINE_END = "\r\n";

	/**
	 * The body of the server's last reply.
	 */
	private String m_Response = null;

	/**
	 * Sends the content as the file part of one multipart/form-data POST request.
	 * @param content the file's bytes.
	 * @param fileName the file name sent with the content.
	 * @param url the upload script's URL.
	 * @param fieldName the form field of the file part; "file" when null.
	 * @param contentType the content type of the file part; "application/pdf" when null.
	 * @return the HTTP status code of the reply.
	 * @throws IOException if the request cannot be sent or the reply cannot be read.
	 */
	public int upload(byte[] content, String fileName, URL url, String fieldName, String contentType) throws IOException {
		// The boundary changes with each call: the clock's nanoseconds in hex after ten dashes.
		String boundary = "----------" + Long.toHexString(System.nanoTime());
		// The two line ends at the end give the blank line that separates the part's headers from
		// the file's bytes.
		String partHead = "--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + (fieldName == null ? "file" : fieldName) + "\"; filename=\"" + fileName + "\"" + LINE_END
				+ "Content-Type: " + (contentType == null ? "application/pdf" : contentType) + LINE_END + LINE_END;
		// The line end before the closing boundary belongs to the delimiter, not the content; the
		// trailing "--" marks the last part.
		String partEnd = LINE_END + "--" + boundary + "--" + LINE_END;

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// The header names the boundary without the "--" that the body puts before each use of it.
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(partHead.getBytes(StandardCharsets.UTF_8));
			out.write(content);
			out.write(partEnd.getBytes(StandardCharsets.UTF_8));
		}

		// A 4xx or 5xx reply gives its status here rather than an exception, so callers see for
		// example 404.
		int status = connection.getResponseCode();
		// An error reply's body comes from the error stream, which is null when there is none.
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(reply);
			in.close();
		}
		// The reply is decoded as UTF-8 whatever its charset; no body gives an empty string.
		m_Response = reply.toString(StandardCharsets.UTF_8);
		return status;
	}

	/**
	 * @return the body of the server's reply to the last upload, or null before any upload.
	 */
	public String getResponse() {
		return m_Response;
	}
}
