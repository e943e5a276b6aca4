/*
 * Writes a string as-is to a chosen file, replacing its contents. A null file does nothing, and an
 * IOException is printed rather than thrown, so callers get no failure signal.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class GeneratorFileCsv {

	public void executeExport(File location, String allData) {
		try {
			if (location != null) {
				FileWriter fw = new FileWriter(location);
				BufferedWriter bf = new BufferedWriter(fw);
				PrintWriter print = new PrintWriter(bf);
				print.write(allData);
				print.flush();
				print.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

}
