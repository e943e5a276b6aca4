/*
 * Stand-in for: the mail servers behind the vendor's services. Nothing is sent: each message is
 * written into a folder of its own under the outbox folder (message.txt with its headers and
 * body, and each attachment as a file by its name).
 */
package br.com.sylabex.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class Outbox {

	private File _folder;

	public Outbox(File folder) {
		_folder = folder;
	}

	public synchronized void write(String to, String cc, String bcc, String from, String subject, String body,
			boolean fax, Map<String, byte[]> attachments) throws IOException {
		File message;
		int n = 1;
		do
			message = new File(_folder, String.format("%tY%<tm%<td-%<tH%<tM%<tS-%d", System.currentTimeMillis(), n++));
		while (message.exists());
		message.mkdirs();
		String text = "To: " + to + "\nCc: " + cc + "\nBcc: " + bcc + "\nFrom: " + from + "\nSubject: " + subject
				+ "\nFax: " + fax + "\nAttachments: " + String.join(", ", attachments.keySet()) + "\n\n" + body + "\n";
		Files.write(new File(message, "message.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		for (Map.Entry<String, byte[]> a : attachments.entrySet())
			Files.write(new File(message, new File(a.getKey()).getName()).toPath(), a.getValue());
	}
}
