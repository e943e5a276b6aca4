/*
 * File chooser filter that accepts directories and any file whose name, in lower case, ends with
 * one of the given extensions.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter by file extension; extensions may be given with or without the dot,
 * in any case.
 */
public class ExtensionFilter extends FileFilter {

	private String description;
	private String[] extensions;

	public ExtensionFilter(String description, String extension) {
		this(description, new String[] { extension });
	}

	public ExtensionFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			String ext = extensions[i].toLowerCase();
			// "PDF" and ".pdf" both become ".pdf", so "Report.PDF" matches.
			this.extensions[i] = ext.startsWith(".") ? ext : "." + ext;
		}
	}

	@Override
	public boolean accept(File file) {
		// Directories always pass so the chooser can browse into them.
		if (file.isDirectory())
			return true;
		String name = file.getName().toLowerCase();
		for (String ext : extensions) {
			if (name.endsWith(ext))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
