/*
 * Stand-in for: the download site of the desktop program's jar (the URLs the Updater is given).
 * Serves the files of one folder under /files/<name>; anything else answers 404.
 */
package br.com.sylabex.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class FileServer implements HttpHandler {

	private File _folder;

	public FileServer(File folder) {
		_folder = folder;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(StandIns.FILES_PATH.length());
		File file = new File(_folder, name);
		boolean inFolder = name.length() > 0 && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
		if (!inFolder || !file.isFile()) {
			byte[] body = ("Not found: " + name).getBytes("UTF-8");
			exchange.sendResponseHeaders(404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		Files.copy(file.toPath(), out);
		exchange.close();
	}
}
