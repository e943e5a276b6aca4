package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsImportFiles;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsIDXFileManager;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * The files of an earlier version's installation, offered once for import after sign-in.
 * The earlier version kept them in OLD_INSTALL_DIR (the unlocalized bundle) under the user's home:
 * its transactions (.zfx) listed in the index OLD_INSTALL_IDX (one tab-separated line a transaction,
 * read by clsIDXFileManager), and beside them Templates/*.zfx, Clauses.xml, Logos/ and LookUp/.
 */
public class OldFilesImport {

	private static final ResourceBundle unlocalized = ResourceBundle.getBundle("resources/unlocalized");

	/** written in the program's folder once the import was offered, whatever the answer */
	public static final String OFFERED_FILE = "OldFilesOffered.txt";

	public static File getOldFolder() {
		return new File(System.getProperty("user.home"), unlocalized.getString("OLD_INSTALL_DIR"));
	}

	/**
	 * Offers the earlier version's files for import (FormActionOldFiles), once: all of them, the kinds the
	 * user ticks (transactions then chosen in OpenOldZFXsPanel), or none.
	 */
	public static void offer(Frame owner) {
		File idx = new File(getOldFolder(), unlocalized.getString("OLD_INSTALL_IDX"));
		File offered = new File(MainPanel._strZipForm, OFFERED_FILE);
		if (!idx.isFile() || offered.exists())
			return;
		FormActionOldFiles form = new FormActionOldFiles(owner);
		try {
			// The marker is written before the answer is looked at, so a refusal, a cancel or a
			// failing import all count as offered and the import is never offered again.
			offered.createNewFile();
			if (form.RetValue < 0)
				return;
			int[] select = form.getArrayManualSelect();
			ArrayList<Reportable> transactions = readIndex(idx);
			// Transactions are picked by hand only when the user chose the manual option and
			// ticked transactions. If the dialog is cancelled or nothing is picked, no transaction
			// is imported, but the other ticked kinds still are.
			if (form.RetValue == 2 && select[0] == 1) {
				OpenOldZFXsPanel panel = new OpenOldZFXsPanel(transactions);
				panel.setTransactionList(transactions, false);
				if (JOptionPane.showConfirmDialog(owner, panel, Resources.global.getString("SELECT_MANUAL_TRANSACTIONS"),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION
						|| panel.getSelectedItems() == null)
					transactions.clear();
				else
					transactions = new ArrayList<Reportable>(panel.getSelectedItems());
			}
			// A run that imports nothing, for example because every file is already present, is
			// reported as a failure.
			boolean ok = importFiles(getOldFolder(), select, transactions).size() > 0;
			JOptionPane.showMessageDialog(owner, Resources.global.getString(ok ? "IMPORT_SUCCESSFUL" : "IMPORT_FAILED"));
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(owner, Resources.global.getString("IMPORT_FAILED"));
		}
	}

	/** @return the transactions the earlier version's index lists (clsIDXFileStruct rows) */
	public static ArrayList<Reportable> readIndex(File idx) throws Exception {
		clsIDXFileManager manager = new clsIDXFileManager();
		manager.loadFile(idx.getPath(), "");
		return manager.IDXFile == null ? new ArrayList<Reportable>() : manager.IDXFile;
	}

	/**
	 * Imports into the program's folders the kinds selected (1 at: transactions, templates, clauses, logos,
	 * look-up data, FormActionOldFiles' order); files the program already has are kept.
	 * @return the files imported
	 */
	public static ArrayList<ClsImportFiles> importFiles(File folder, int[] select, List<Reportable> transactions)
			throws Exception {
		ArrayList<ClsImportFiles> done = new ArrayList<ClsImportFiles>();
		// Unticking transactions skips this loop entirely. Each element must be a
		// clsIDXFileStruct, or the cast throws.
		for (int i = 0; select[0] == 1 && i < transactions.size(); i++) {
			clsIDXFileStruct old = (clsIDXFileStruct) transactions.get(i);
			ClsXmlDocument doc = new ClsXmlDocument(null);
			if (!doc.openZFX(new File(old._strFullName)))
				continue;
			// The header takes the index row's values over those stored in the file itself.
			doc.oHeader.setTransactionType(old._strTransactionType);
			doc.oHeader.setPropertyType(old._strPropertyType);
			doc.oHeader.Address._strAddress = old._strAddress;
			doc.oHeader.Seller1._strLastName = old._strSeller1;
			doc.oHeader.Buyer1._strLastName = old._strBuyer1;
			if (old.DateModified != null)
				doc.oTransDetail.DateModified = old.DateModified;
			done.add(save(doc, new File(old._strFullName), MainPanel._strLocalPath));
		}
		File[] templates = new File(folder, "Templates").listFiles();
		// A missing Templates folder gives null from listFiles, and then no templates are
		// imported.
		for (int i = 0; select[1] == 1 && templates != null && i < templates.length; i++) {
			ClsXmlDocument doc = new ClsXmlDocument(null);
			if (templates[i].getName().toLowerCase().endsWith(".zfx") && doc.openZFX(templates[i])) {
				doc.oTransDetail._strStatus = "Agent";
				done.add(save(doc, templates[i], MainPanel._strTemplatePath));
			}
		}
		if (select[2] == 1)
			copy(new File(folder, ClsClausesManager.CLAUSES_FILE), new File(MainPanel._strUserPath), done);
		if (select[3] == 1)
			copy(new File(folder, "Logos"), new File(MainPanel._strLogoPath), done);
		if (select[4] == 1)
			copy(new File(folder, "LookUp"), new File(MainPanel._strDatPath), done);
		// save returns null when saving failed. remove(null) drops one null per call, so this loop
		// repeats until none are left.
		while (done.remove(null))
			;
		return done;
	}

	private static ClsImportFiles save(ClsXmlDocument doc, File old, String dir) {
		ClsImportFiles file = new ClsImportFiles();
		file._strFilePath = old.getPath();
		file._strFileName = old.getName();
		// The last four characters, the ".zfx" extension, are dropped: "Smith.zfx" is saved under
		// "Smith".
		if (!doc.saveTransactionPath(dir, file._strFileName.substring(0, file._strFileName.length() - 4), false))
			return null;
		file._strFileNameNew = doc._strFileToSavePath;
		return file;
	}

	/** copies a file, or each file of a folder, into dir unless dir has it already */
	private static void copy(File from, File dir, List<ClsImportFiles> done) throws Exception {
		// A source that does not exist gives an empty list, so nothing is copied and nothing is
		// reported.
		File[] files = from.isDirectory() ? from.listFiles() : from.isFile() ? new File[] { from } : new File[0];
		for (File f : files) {
			File to = new File(dir, f.getName());
			// Files the program already has are kept, and subfolders are not copied.
			if (f.isFile() && !to.exists()) {
				// The target folder is created only when there is at least one file to copy.
				dir.mkdirs();
				Files.copy(f.toPath(), to.toPath());
				ClsImportFiles file = new ClsImportFiles();
				file._strFilePath = f.getPath();
				file._strFileName = f.getName();
				file._strFileNameNew = to.getPath();
				done.add(file);
			}
		}
	}
}
