/*
 * Loads the index of saved form files, a tab-separated text file with one entry per line, into
 * IDXFile as clsIDXFileStruct entries. loadFile reads the given index, and when a virtual-store
 * root is given it also reads the index of the same file name under that root, then merges the two
 * lists through JoinIDXFilesCollection. The merge relies on each entry's name and parsed
 * modification date, both filled in by GetFilesCollectionFromIDX.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.clsIDXFileStruct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class clsIDXFileManager {
	/**
	 * Replaced wholesale by loadFile; it becomes null when the index file is missing or has no
	 * line with seven or more columns.
	 */
	public ArrayList<Reportable> IDXFile = null;

	private MainPanel _mainPanel;

	public Document _xmlDocument = null;
	public DocumentBuilder _builder = null;
	protected DocumentBuilderFactory _factory = null;

	private boolean isOnline = false;

	public boolean isOnlineMode() {
		return isOnline;
	}

	private String PathToClauses = "";

	private String localFile = "";
	/**
	 * Shared by every instance; parses the month-day-year string built in
	 * GetFilesCollectionFromIDX.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

	public clsIDXFileManager() {
		IDXFile = new ArrayList<Reportable>();
	}

	public void loadFile(String strZipForm, String pathToVirtualStore) throws NumberFormatException, IOException, ParseException {
		ArrayList<Reportable> IDXFileColVirtual = null;
		ArrayList<Reportable> IDXFileCol = GetFilesCollectionFromIDX(strZipForm);
		System.out.println("strZipForm - " + strZipForm);
		File file2 = new File(strZipForm);
		String strName = file2.getName();

		file2 = null;
		String pathToVirtualIDXFile = null;

		// A blank store root skips the merge and keeps only the main index.
		if (pathToVirtualStore.trim().length() > 0) {
			if (IDXFileCol != null) {
				for (int i = 0; i < IDXFileCol.size(); i++) {
					// Only the first non-null entry's path decides the relative folder in which
					// the virtual index is then looked up under the store root.
					clsIDXFileStruct tmpFile = (clsIDXFileStruct) IDXFileCol.get(i);
					if (tmpFile != null) {
						pathToVirtualIDXFile = GetPathToVirtualIDX(tmpFile._strFullName);
						break;
					}
				}
			} else {
				// With no main entries a fixed relative folder is used instead.
				pathToVirtualIDXFile = "Windows" + File.separator + "Application Data" + File.separator + "RE FormsNet" + File.separator + "Depot" + File.separator + "Local"
						+ File.separator + "Master" + File.separator;
			}
			if (pathToVirtualIDXFile != null && pathToVirtualIDXFile.trim().length() > 0) {
				// Root, relative folder and index name are joined with no separator added, so the
				// root and the folder must each end in one.
				strName = pathToVirtualStore + pathToVirtualIDXFile + strName;
				IDXFileColVirtual = GetFilesCollectionFromIDX(strName);
				if (IDXFileColVirtual != null && IDXFileColVirtual.size() > 0)
					IDXFileCol = JoinIDXFilesCollection(IDXFileCol, IDXFileColVirtual, pathToVirtualStore + pathToVirtualIDXFile);
			}
		}

		IDXFile = IDXFileCol;
	}

	private ArrayList<Reportable> JoinIDXFilesCollection(ArrayList<Reportable> IDXFileCol, ArrayList<Reportable> IDXFileColVirtual, String PathToVirtualStore) {
		// With no main list the virtual entries are returned as read, keeping their own full
		// paths.
		if (IDXFileCol == null) {
			return IDXFileColVirtual;
		}

		clsIDXFileStruct tmpFile = null;
		clsIDXFileStruct tmpFile1 = null;

		for (int i = 0; i < IDXFileCol.size(); i++) {
			tmpFile = (clsIDXFileStruct) IDXFileCol.get(i);
			if (tmpFile != null) {
				for (int j = 0; j < IDXFileColVirtual.size(); j++) {
					tmpFile1 = (clsIDXFileStruct) IDXFileColVirtual.get(j);
					if (tmpFile1 == null)
						continue;
					// Names match ignoring case; the virtual entry replaces the main one only when
					// its date is strictly later, its path is then set under the store folder, and
					// only the first match is checked.
					if (tmpFile._strName.equalsIgnoreCase(tmpFile1._strName)) {
						if (tmpFile.DateModified.before(tmpFile1.DateModified)) {
							tmpFile = tmpFile1;
							tmpFile._strFullName = PathToVirtualStore + tmpFile._strName;
							IDXFileCol.set(i, tmpFile);
						}
						break;
					}
				}
			}

		}

		boolean isFound = false;
		File ff = null;
		File ff1 = null;
		for (int i = 0; i < IDXFileColVirtual.size(); i++) {
			tmpFile = (clsIDXFileStruct) IDXFileColVirtual.get(i);
			if (tmpFile != null) {
				isFound = false;
				// A virtual entry counts as present only when a same-name entry exists and both
				// that entry's file and the store copy exist on disk; otherwise it is appended
				// with its path set under the store, so a name can appear twice when a file is
				// missing.
				for (int j = 0; j < IDXFileCol.size(); j++) {
					tmpFile1 = (clsIDXFileStruct) IDXFileCol.get(j);
					if (tmpFile1 == null)
						continue;
					if (tmpFile._strName.equalsIgnoreCase(tmpFile1._strName)) {
						ff = new File(tmpFile1._strFullName);
						ff1 = new File(PathToVirtualStore + tmpFile._strName);
						if (ff.exists() && ff1.exists())
							isFound = true;
						break;
					}
				}
				if (!isFound) {
					tmpFile._strFullName = PathToVirtualStore + tmpFile._strName;
					IDXFileCol.add(tmpFile);
				}
			}
		}

		return IDXFileCol;

	}

	private String GetPathToVirtualIDX(String FileName) {
		String sReturn = "";
		File ff = new File(FileName);
		// Example on Windows: C:\Forms\Master\a.zfx becomes C:\Forms\Master\ and then
		// Forms\Master\, keeping the trailing separator; a path without a colon and separator
		// gives "".
		FileName = ff.getAbsolutePath();
		String ss = ff.getName();
		if (ss.trim().length() > 0) {
			if (FileName.indexOf(File.separator + ss) > -1)
				FileName = FileName.substring(0, FileName.indexOf(File.separator + ss) + 1);
			if (FileName.indexOf(":" + File.separator) > -1)
				sReturn = FileName.substring(FileName.indexOf(":" + File.separator) + 2);
		}

		return sReturn;
	}

	private ArrayList<Reportable> GetFilesCollectionFromIDX(String strZipForm) throws NumberFormatException, IOException, ParseException {
		ArrayList<Reportable> IDXFileCol = null;

		File file = new File(strZipForm);
		// Also records the absolute path in localFile; a missing file returns null, not an empty
		// list.
		localFile = file.getAbsolutePath();

		if (file.exists()) {
			BufferedReader fh = new BufferedReader(new FileReader(localFile));
			String s = "";
			String ss = "";
			while ((s = fh.readLine()) != null) {
				// The -1 limit keeps trailing empty columns, so a line with an empty date still
				// has seven fields; lines with fewer are skipped.
				String f[] = s.split("\t", -1);
				if (f != null && f.length >= 7) {
					clsIDXFileStruct idxStruct = new clsIDXFileStruct();
					idxStruct._strFullName = f[0];

					File file2 = new File(f[0]);
					idxStruct._strName = file2.getName();
					file2 = null;

					idxStruct._strTransactionType = f[1];
					idxStruct._strPropertyType = f[2];
					idxStruct._strAddress = f[3];
					idxStruct._strSeller1 = f[4];
					idxStruct._strBuyer1 = f[5];
					idxStruct._strDateModified = f[6];
					// date is stored as MM?DD?YY with a two-digit year
					if (idxStruct._strDateModified.trim().length() > 0) {
						// Characters 0-1 give the month, 3-4 the day and 6-7 the year; a year
						// below 90 gets 2000 added, otherwise 1900, so 23 becomes 2023 and 95
						// becomes 1995. A shorter value or non-digits there throw, and an empty
						// date leaves DateModified unset.
						String tmpMstr = idxStruct._strDateModified.substring(3, 5);
						int day = Integer.parseInt(tmpMstr);
						tmpMstr = idxStruct._strDateModified.substring(0, 2);
						int month = Integer.parseInt(tmpMstr);
						tmpMstr = idxStruct._strDateModified.substring(6, 8);
						String strYear = tmpMstr;
						int Year = Integer.parseInt(strYear);
						if (Year < 90)
							Year = 2000 + Year;
						else
							Year = 1900 + Year;
						String newDate = month + "-" + day + "-" + Year;
						idxStruct.DateModified = formatter.parse(newDate);
					}
					if (IDXFileCol == null)
						IDXFileCol = new ArrayList<Reportable>();

					IDXFileCol.add(idxStruct);

				}
			}
			fh.close();
		}

		return IDXFileCol;
	}
}
