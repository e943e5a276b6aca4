/*
 * Keeps per-MLS user names and Base64-encoded passwords in a Properties map backed by a file in
 * the program folder. load fills the map when the file exists, and getCredentials and
 * updateCredentials touch only the map. save rewrites the whole file, so an update is lost unless
 * save follows it.
 */
package com.pelvaren.javaforms.mlsconnect;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Properties;

/**
 * Remembers the user id and password last used for each MLS, in the file
 * mls-credentials.properties of the program's working folder.
 */
public class MlsCredentialsCache {
	private static final String FILE_NAME = "mls-credentials.properties";
	private Properties creds = new Properties();

	private File getFile() {
		return new File(MainPanel._strZipForm + File.separator + FILE_NAME);
	}

	public void load() {
		File file = getFile();
		if (!file.exists())
			return;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			creds.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}

	public String[] getCredentials(String mlsName) {
		// Keys are the MLS name plus ".user" or ".pwd". If either is missing the result is null;
		// otherwise it is the user and the decoded password.
		String user = creds.getProperty(mlsName + ".user");
		String pwd = creds.getProperty(mlsName + ".pwd");
		if (user == null || pwd == null)
			return null;
		return new String[] { user, new String(Base64.getDecoder().decode(pwd)) };
	}

	public void updateCredentials(String mlsName, String user, String pwd) {
		creds.setProperty(mlsName + ".user", user);
		creds.setProperty(mlsName + ".pwd", Base64.getEncoder().encodeToString(pwd.getBytes()));
	}

	public void save() {
		OutputStream os = null;
		try {
			os = new FileOutputStream(getFile());
			creds.store(os, "MLS credentials");
		} catch (IOException e) {
			// Write errors are only printed; the entries stay in memory, so a later save can try
			// again.
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
	}
}
