package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.Scanner;

/**
 *  Manage the recent files in the zipform. 
 */

public class RecentFiles {

	private LinkedList<File> _recentPathFiles;
	public static int MAX_RECENT_FILE = 6;

	private MainPanel _mainPanel;
	
	public RecentFiles(MainPanel mainPanel) {
		_recentPathFiles = new LinkedList<File>();
		_mainPanel = mainPanel;
	}

	/*
	 * Add new location and file
	 */
	public void addPath(File path) {
		// File.equals compares paths as given, so the same file written two ways is kept twice. A
		// path already present keeps its place and is not moved to the front.
		if (!_recentPathFiles.contains(path)) {
			// Add at the front of the list
			_recentPathFiles.addFirst(path);
			if (_recentPathFiles.size() > MAX_RECENT_FILE) {
				// remove the last file
				_recentPathFiles.removeLast();
				
			}
		}
	}

	/*
	 * Save the recent file list
	 */
	public void save() {
		// Writes one absolute path per line, newest first, which is the order load reads back.
		File file = new File(MainPanel._strZipForm + File.separator + "ZipForm" + "RecentFiles.txt");
		try {
			PrintStream printStream = new PrintStream(file);
			for (File path : _recentPathFiles) {
				printStream.println(path.getAbsolutePath());
			}
			printStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Load the recent file list
	 */
	public void load() {
		File file = new File(MainPanel._strZipForm + File.separator + "ZipForm" + "RecentFiles.txt");
		if (file.exists()) {
			try {
				Scanner scan = new Scanner(file);
				while (scan.hasNextLine()) {
					String path = scan.nextLine();
					// Lines are appended as read, without the duplicate check or size limit of
					// addPath.
					_recentPathFiles.add(new File(path));
				}
				scan.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		file = null;
	}

	/*
	 * Recent File
	 */
	public Object[] getRecentFiles() {
		return _recentPathFiles.toArray();
	}

	/*
	 * File at the given position, or null
	 */
	public File getAt(int index) {
		if (index >= 0 && index < _recentPathFiles.size()) {
			return _recentPathFiles.get(index);
		}
		return null;
	}

}
