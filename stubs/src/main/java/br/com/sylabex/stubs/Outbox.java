/*
 * Stand-in for: the mail and fax sending of the vendor's servers (the account service's
 * SendZFOEmail, the document service's SendDocumentsEmail). Nothing leaves this machine: each
 * message is written into the outbox folder (default stubs/outbox), one folder per message
 * (<yyyyMMdd-HHmmss>-<number>) holding message.txt (headers, a blank line, the body) and each
 * attachment decoded beside it under its own name. A fax is marked "Fax: yes" and its number
 * stands as the recipient.
 */
package br.com.sylabex.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Outbox {

	public static final String DEFAULT_FOLDER = "stubs" + File.separator + "outbox";

	private static final Pattern ADDRESS = Pattern.compile("[^@\\s,;<>\"]+@[^@\\s,;<>\"]+\\.[A-Za-z]+");
	private static final Pattern FAX_NUMBER = Pattern.compile("\\+?[0-9]{7,15}");

	private final File _folder;

	public Outbox(File folder) {
		_folder = folder;
	}

	public File getFolder() {
		return _folder;
	}

	/**
	 * Writes one message. Recipients are comma (or semicolon) separated; a fax has one number as
	 * recipient. Attachments: file name to content.
	 *
	 * @return the message's folder
	 * @throws IllegalArgumentException when there is no recipient or one is malformed
	 */
	public synchronized File write(String to, String cc, String bcc, String from, String subject, String body,
			boolean fax, Map<String, byte[]> attachments) throws IOException {
		if (to == null || to.trim().length() == 0)
			throw new IllegalArgumentException("The message has no recipient");
		check(to, fax ? FAX_NUMBER : ADDRESS);
		check(cc, ADDRESS);
		check(bcc, ADDRESS);
		_folder.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		int n = 1;
		File dir = new File(_folder, stamp + "-" + n);
		while (dir.exists())
			dir = new File(_folder, stamp + "-" + ++n);
		if (!dir.mkdir())
			throw new IOException("Cannot create " + dir);
		StringBuilder text = new StringBuilder();
		text.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append('\n');
		text.append("From: ").append(value(from)).append('\n');
		text.append("To: ").append(to.trim()).append('\n');
		text.append("Cc: ").append(value(cc)).append('\n');
		text.append("Bcc: ").append(value(bcc)).append('\n');
		text.append("Subject: ").append(value(subject)).append('\n');
		text.append("Fax: ").append(fax ? "yes" : "no").append('\n');
		text.append("Attachments: ").append(String.join(", ", attachments.keySet())).append("\n\n");
		text.append(value(body)).append('\n');
		Files.write(new File(dir, "message.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		for (Map.Entry<String, byte[]> att : attachments.entrySet())
			Files.write(new File(dir, new File(att.getKey()).getName()).toPath(), att.getValue());
		return dir;
	}

	private static void check(String list, Pattern pattern) {
		if (list == null)
			return;
		for (String one : list.split("[,;]"))
			if (one.trim().length() > 0 && !pattern.matcher(one.trim()).matches())
				throw new IllegalArgumentException("Malformed recipient: " + one.trim());
	}

	private static String value(String text) {
		return text == null ? "" : text;
	}
}
