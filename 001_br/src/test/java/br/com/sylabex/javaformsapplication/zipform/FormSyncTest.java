/*
 * Drives Manage Files against StandIns with a signed-in DesktopPanel. Local transactions are
 * saved, listed alongside online ones, sent online, fetched back and removed, and the online list
 * is filtered and paged. FormSync's 14-months rule is applied, clause levels are saved and read
 * back, and the delete prompt's answers are checked. @BeforeAll sets up the panel, its folders,
 * web service and user once, so the tests share online and local state and tell their items apart
 * by name or GUID.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.desktop.DesktopPanel;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsCategories;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLevel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTitle;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionBase;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.ZfoTransactionList;
import br.com.sylabex.stubs.StandIns;

/**
 * Manage Files against the account stand-in, through the calls FormSync makes (transaction list,
 * ClsSyncTransaction.Sync), its 14-months rule, and the clauses kept online.
 */
class FormSyncTest {

	@TempDir
	static File home;

	private static StandIns standIns;
	private static MainPanel main;
	private static String userHome;

	@BeforeAll
	static void start() throws Exception {
		standIns = new StandIns(0, 0, home);
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		// user.home is redirected first, so the working and user folders set up next fall under
		// the temporary folder.
		main = DesktopPanel.getDesktopPanelInstance();
		main._FrameOwner = new JFrame();
		main.initWorkingDirectory("");
		main.initUserFolders("Users");
		ZipFormServices ws = new ZipFormServices(null);
		ws.setServerUrl(standIns.getHttpUrl());
		main.set_webService(ws);
		// Built on _strUserPath, which initUserFolders has just set.
		MainPanel.userManager = new UsersManager(null, MainPanel._strUserPath);
		LocalUser user = new LocalUser("Maria");
		MainPanel.userManager.setCurrentUser(user);
		// Signs in the current user against StandIns; a false result stops the whole class here.
		assertTrue(MainPanel.userManager.signIn(user, "agent", "agent123"));
		main.currentUser = user;
		// Puts ClsSyncTransaction into work mode before any sync runs.
		ClsSyncTransaction.workMode(true);
	}

	@AfterAll
	static void stop() {
		standIns.stop();
		System.setProperty("user.home", userHome);
	}

	/**
	 * Saves into _strLocalPath a new document with the given name and modified date, a buyer first
	 * name and a value in datum 101, and returns it so its GUID can be read.
	 */
	private static ClsXmlDocument saveLocal(String name, Date modified) {
		ClsXmlDocument doc = new ClsXmlDocument(null);
		doc.StartDocument();
		doc.oTransDetail._strName = name;
		doc.oTransDetail.DateModified = modified;
		doc.oHeader.Buyer1._strFirstName = "Ann";
		doc.getData(101).setValue("Ann Buyer");
		assertTrue(doc.saveTransactionPath(MainPanel._strLocalPath, "", false));
		return doc;
	}

	/** the row of Manage Files with that GUID, online files shown */
	private static ClsSyncTransaction row(String guid) throws Exception {
		// Rebuilds the whole list on each call, so a row read after Sync shows the new status; a
		// row's GUID comes from its local side when present, else from the server side.
		for (Reportable rep : new ClsTransactionManager(main).includeOnlineTransactions(true)) {
			ClsSyncTransaction t = (ClsSyncTransaction) rep;
			ClsTransactionBase b = t.localTransaction != null ? t.localTransaction : t.serverTransaction;
			if (b._strGuId.equals(guid))
				return t;
		}
		// null when no row carries that GUID.
		return null;
	}

	@Test
	void sendOnlineListFetchBackAndRemove() throws Exception {
		String guid = saveLocal("Sync Me", new Date()).oTransDetail._strGuId;
		ClsSyncTransaction t = row(guid);
		// Saved locally only so far; the second row exists only online, which is why its name
		// comes from serverTransaction.
		assertEquals(ClsSyncTransaction.SYNC_STATUS_ONLY_LOCAL, t.getSyncStatus());
		assertEquals("Oak Lane Purchase", row("{7C1E2D3F-4A5B-4C6D-8E9F-0A1B2C3D4E01}").serverTransaction._strName);

		t.setSendOnline();
		t.Sync();
		t = row(guid);
		assertEquals(ClsSyncTransaction.SYNC_STATUS_IN_SYNC, t.getSyncStatus());
		// The online row carries the buyer first name from the uploaded header.
		assertEquals("Ann", t.serverTransaction._strBuyer);
		ClsXmlDocument back = new ClsXmlDocument(null);
		// Downloads the online copy and loads it to check that the name and field data were
		// uploaded whole.
		assertTrue(back.loadXmlDocument(MainPanel.get_webService().getZFOXzfx(guid), true));
		assertEquals("Sync Me", back.oTransDetail._strName);
		assertEquals("Ann Buyer", back.getDatumValue(101));

		t.setDelete(ClsSyncTransaction.DELETE_SERVER);
		t.Sync();
		t = row(guid);
		// Deleting on the server only leaves the row with no server side, while the local file
		// stays.
		assertNull(t.serverTransaction);
		assertTrue(t.localTransaction.getStoredFile().exists());
	}

	@Test
	void onlineListIsFilteredOrderedAndPaged() throws Exception {
		ZipFormServices ws = MainPanel.get_webService();
		ZipFormServices.TransactionFilter filter = ws.getFilter();
		// The Agent status lists one template only.
		filter.addStatusList("Agent");
		ZfoTransactionList templates = ws.getZFOTransactionList(filter);
		assertEquals("Listing Template", templates.getTransactions().get(0)._strName);
		assertEquals(1, templates.getTotalCount());

		ArrayList<String> guids = new ArrayList<String>();
		for (String name : new String[] { "Page B", "Page A" }) {
			ClsXmlDocument doc = new ClsXmlDocument(null);
			doc.StartDocument();
			doc.oTransDetail._strName = name;
			// Saved online in the order B then A, so the ordering checked below cannot come from
			// insertion.
			assertTrue(doc.saveTransactionOnline());
			guids.add(doc.oTransDetail._strGuId);
		}
		filter = ws.getFilter();
		filter.addStatusList("Active");
		filter.orderBy = "Name";
		filter.isReverseOrder = false;
		int total = ws.getZFOTransactionList(filter).getTotalCount();
		// With one item per page, page 2 holds the second name in ascending order, and the total
		// still counts every matching row rather than the page.
		filter.itemsPerPage = "1";
		filter.pageNumber = "2";
		ZfoTransactionList page = ws.getZFOTransactionList(filter);
		assertEquals("Page A", page.getTransactions().get(0)._strName);
		assertEquals(1, page.getTransactions().size());
		assertEquals(total, page.getTotalCount());
		// No transaction is modified after this date, so the count drops to 0.
		filter.sinceDate = "2999-01-01";
		assertEquals(0, ws.getZFOTransactionList(filter).getTotalCount());
		// Removes both uploads so later tests see only the original online rows.
		for (String guid : guids)
			assertTrue(ws.removeTransaction(guid));
	}

	@Test
	void transactionsOlderThan14MonthsAreSkippedUnlessRedated() throws Exception {
		String recent = saveLocal("Recent", new Date()).oTransDetail._strGuId;
		// 500 days is about 16 months, past the 14-month limit; the recent one is dated now.
		String old = saveLocal("Old", new Date(System.currentTimeMillis() - 500L * 24 * 3600 * 1000)).oTransDetail._strGuId;
		ArrayList<ClsSyncTransaction> rows = new ArrayList<ClsSyncTransaction>(Arrays.asList(row(recent), row(old)));
		ArrayList<ArrayList<ClsSyncTransaction>> kept = new ArrayList<ArrayList<ClsSyncTransaction>>();
		// correctArray runs while FormSync is shown: without redating only the recent row is kept,
		// and with redating both are kept and the old one moves to today.
		MainPanelTest.answer(w -> w instanceof FormSync, w -> {
			kept.add(((FormSync) w).correctArray(rows, false));
			kept.add(((FormSync) w).correctArray(rows, true));
			w.setVisible(false);
		});
		// The reaction hides FormSync, after which it is disposed.
		new FormSync(main._FrameOwner, main).dispose();
		assertEquals(Arrays.asList(rows.get(0)), kept.get(0));
		assertEquals(rows, kept.get(1));
		// Reread from the list, the old transaction's modified date now falls within the last 24
		// hours.
		assertTrue(new Date().getTime() - row(old).localTransaction.DateModified.getTime() < 24L * 3600 * 1000,
				"redated to today");
	}

	@Test
	void clausesCreatedEditedAndDeletedComeBackFromTheService() {
		ClsClausesManager cm = new ClsClausesManager(main);
		// The office level is changed in place and the whole manager saved.
		ClsLevel office = level(cm.getZFOClauses(true), "locationclause");
		ClsCategories category = new ClsCategories();
		category._strCategory = "Closing";
		ClsTitle title = new ClsTitle();
		title._strTitle = "Walk-through";
		// The angle brackets and ampersand check that markup characters come back unchanged.
		title._strText = "Buyer walks through <24 h> before closing & signs.";
		category.Titles.add(title);
		office.Categories.add(category);
		assertTrue(cm.saveClauses(true));
		ClsLevel back = level(new ClsClausesManager(main).getZFOClauses(true), "locationclause");
		// The level already held one category, so the new one is second.
		assertEquals(2, back.Categories.size());
		assertEquals(title._strText, back.Categories.get(1).Titles.get(0)._strText);

		title._strText = "Changed";
		assertTrue(cm.saveClauses(true));
		back = level(new ClsClausesManager(main).getZFOClauses(true), "locationclause");
		assertEquals("Changed", back.Categories.get(1).Titles.get(0)._strText);

		// With every title of the level removed, the next read returns the level with no
		// categories at all.
		for (ClsCategories c : office.Categories)
			c.Titles.clear();
		assertTrue(cm.saveClauses(true));
		ArrayList<Reportable> levels = new ClsClausesManager(main).getZFOClauses(true);
		assertTrue(level(levels, "locationclause").Categories.isEmpty(), "the emptied level stays, without clauses");
		// The member level, not edited, still has two titles in its first category.
		assertEquals(2, level(levels, "memberclause").Categories.get(0).Titles.size(), "other levels are untouched");
	}

	@Test
	void closingTheDeletePromptDeletesNothing() {
		FormDeletePrompt prompt = new FormDeletePrompt();
		// Closed through the window's close event rather than a button.
		MainPanelTest.answer(w -> w == prompt, w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		// setVisible returns after the reaction has closed the prompt.
		prompt.setVisible(true);
		assertEquals(-1, prompt.selectedOption, "closed as by Cancel");
		// The default button is OK, and its preset choice is BOTH.
		MainPanelTest.answer(w -> w == prompt, w -> prompt.getRootPane().getDefaultButton().doClick());
		prompt.setVisible(true);
		assertEquals(FormDeletePrompt.BOTH, prompt.selectedOption, "OK on the preset choice");
		prompt.dispose();
	}

	/**
	 * Linear search by status name; returns null when no level has it.
	 */
	private static ClsLevel level(ArrayList<Reportable> levels, String status) {
		for (Reportable rep : levels)
			if (((ClsLevel) rep)._strStatusName.equals(status))
				return (ClsLevel) rep;
		return null;
	}
}
