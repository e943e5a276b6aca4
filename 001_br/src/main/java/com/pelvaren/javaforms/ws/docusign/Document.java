/*
 * Holds one document's id, display name, file path and password, and gives the file's contents
 * either as a byte array or by streaming them into an output stream.
 */
package com.pelvaren.javaforms.ws.docusign;

import com.pelvaren.javaforms.esignatures.ESignaturesUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class Document {
	protected int id;
	protected String name;
	protected String fileName;
	protected String password;
	
	public int getID() {
		return id;
	}
	public void setID(int value) {
		id = value;
	}
	public String getName() {
		// Every double quote is removed before the result is capped at 100 characters, so a
		// 120-character name returns its first 100; the stored name is unchanged.
		String nameFix = name.replace("\"", "");
		if(nameFix.length() > 100) {
			return nameFix.substring(0, 100);
		}
		return nameFix;
	}
	public void setName(String value) {
		name = value;
	}
	public byte[] getPDFBytes() {
		return ESignaturesUtil.getFileBytes(fileName);
	}
	/**
	 * Copies the file in 16 KB chunks; a missing file or read error is only printed, so the caller
	 * gets no exception and the stream may hold a partial copy.
	 */
	public void writeBytes(OutputStream os) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(fileName);

			byte[] buffer = new byte[16384];
			int bytesRead = 0;
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setFileName(String fname){
		fileName = fname;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String value) {
		password = value;
	}

}
