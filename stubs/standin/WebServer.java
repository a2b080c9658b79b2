/*
 * Stand-in for the web server and its upload script: it serves the files of one folder over HTTP
 * on this machine, and its upload script at /upload takes a multipart/form-data POST, writes the
 * file part into the folder under its file name and answers with what it received.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.ParameterParser;

/**
 * A web server for one folder.
 */
public class WebServer {
	/**
	 * Starts serving the folder.
	 * @param folder the folder to serve and to upload into.
	 * @param port the port on this machine; 0 for a free one.
	 * @return the running server.
	 */
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> serveFile(folder, exchange));
		server.createContext("/upload", exchange -> upload(folder, exchange));
		server.start();
		return server;
	}

	/**
	 * Answers a GET with the file at the request's path, else 404.
	 */
	private static void serveFile(File folder, HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath());
		if ("GET".equals(exchange.getRequestMethod()) && file.isFile())
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		else
			reply(exchange, 404, new byte[0]);
	}

	/**
	 * Writes the file part of a multipart/form-data POST into the folder and answers with its name
	 * and size; without a file part, answers 400 with an empty body.
	 */
	private static void upload(File folder, HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = contentType == null ? null : new ParameterParser().parse(contentType, new char[] { ';', ',' }).get("boundary");
		if (boundary != null) {
			MultipartStream multipart = new MultipartStream(exchange.getRequestBody(), boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
			for (boolean more = multipart.skipPreamble(); more; more = multipart.readBoundary()) {
				String fileName = null;
				for (String header : multipart.readHeaders().split("\r\n"))
					if (header.toLowerCase().startsWith("content-disposition:"))
						fileName = new ParameterParser().parse(header, ';').get("filename");
				if (fileName == null || fileName.isEmpty()) {
					multipart.discardBodyData();
					continue;
				}
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				multipart.readBodyData(content);
				// Only the last part of the name counts, so an upload stays in the folder.
				fileName = new File(fileName).getName();
				try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
					content.writeTo(out);
				}
				reply(exchange, 200, ("Received " + fileName + ": " + content.size() + " bytes").getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		reply(exchange, 400, new byte[0]);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Usage: WebServer folder port
	 */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/ (uploads: /upload)");
	}
}
