/*
 * Tests whether a directory accepts new files by opening a fixed-name file for writing, then
 * closing and deleting it.
 */
package com.pelvaren.javaforms.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper FS access verification methods
 * 
 */
public class FsAccessVerifier {

	private final static String TEST_FILE = "zipformfstest0001.tst";
	
	/**
	 * Check if path has write access
	 * 
	 * @param directoryPath
	 * @return
	 */
	public static boolean checkWriteAccess(String directoryPath) {
		boolean canWrite = false;
		FileOutputStream fop = null;
		// A file that already has this name is truncated by the open and then deleted.
		File testFile = new File(directoryPath + File.separator + TEST_FILE);
		try {
			fop = new FileOutputStream(testFile);
			// Only opening the stream is tested; no bytes are written.
			canWrite = true;
		} catch (FileNotFoundException e) {
			System.out.println("FsAccessVerifier.checkWriteAccess(): cannot write to "
					+ directoryPath + " - " + e.getMessage());
		} finally {
			if (fop != null) {
				try {
					fop.close();
				} catch (IOException e) {
					System.out.println("Exception closing test stream.");
					e.printStackTrace();
				}
			}
			// delete test file
			if (testFile.exists()) testFile.delete();
		}
		// Returns false when the directory is missing or the open is refused.
		return canWrite;
	}
}
