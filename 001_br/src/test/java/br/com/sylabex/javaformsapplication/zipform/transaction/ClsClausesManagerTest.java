/*
 * Round-trips clauses through ClsClausesManager. A .cls XML file of three clauses is imported into
 * one user folder and read back grouped by status, category and title; then one clause is exported
 * and the export is imported into a second, empty user folder. The manager reads and writes under
 * MainPanel._strUserPath, so switching that static between imports gives each user a separate
 * clause store. The find helper walks the nested levels to locate one clause by its three keys.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Clauses imported from a .cls file, kept in the user's folder and exported again. */
class ClsClausesManagerTest {

	@TempDir
	Path dir;

	/**
	 * Builds one clause element with the text inserted as given, so an XML entity such as &amp; in
	 * the text is decoded on import.
	 */
	private static String clause(String status, String category, String title, String text) {
		return "<ZFOClause><LibraryName>Agent</LibraryName><StatusName>" + status + "</StatusName><Category>" + category
				+ "</Category><Title>" + title + "</Title><Text>" + text + "</Text></ZFOClause>";
	}

	/**
	 * Each level is cast to ClsLevel, and null comes back when no clause matches, so a missing
	 * clause fails in the caller with a NullPointerException.
	 */
	private static ClsTitle find(ArrayList<Reportable> levels, String status, String category, String title) {
		for (Reportable rep : levels) {
			ClsLevel level = (ClsLevel) rep;
			for (ClsCategories cat : level.Categories)
				for (ClsTitle t : cat.Titles)
					if (level._strStatusName.equals(status) && cat._strCategory.equals(category) && t._strTitle.equals(title))
						return t;
		}
		return null;
	}

	@Test
	void importedClausesAreKeptReloadedAndExported() throws Exception {
		File cls = dir.resolve("in.cls").toFile();
		Files.write(cls.toPath(), ("<ZFOClauses>" + clause("memberclause", "Financing", "Loan", "Buyer obtains a loan.")
				+ clause("memberclause", "Financing", "Cash", "Buyer pays cash &amp; closes.")
				+ clause("globalclause", "Repairs", "Roof", "Seller repairs the roof.") + "</ZFOClauses>")
				.getBytes(StandardCharsets.UTF_8));
		Path user1 = Files.createDirectory(dir.resolve("user1"));
		MainPanel._strUserPath = user1.toString();
		new ClsClausesManager(null).ImportClauses(new ArrayList<File>(Arrays.asList(cls)), false);

		ArrayList<Reportable> levels = new ClsClausesManager(null).getZFOClauses(false);
		// The three clauses carry two status names, so there are two levels; the two Financing
		// clauses share one level and one category.
		assertEquals(2, levels.size());
		// The entity written in the file comes back decoded as a plain ampersand.
		assertEquals("Buyer pays cash & closes.", find(levels, "memberclause", "Financing", "Cash")._strText);
		assertEquals("Seller repairs the roof.", find(levels, "globalclause", "Repairs", "Roof")._strText);

		// A fresh manager loads the stored clauses before ExportClauses runs. The selection
		// carries only the keys and no text, yet the second import below shows the exported file
		// still holds the text.
		ClsClausesManager manager = new ClsClausesManager(null);
		manager.getZFOClauses(false);
		ArrayList<ClsClausesDetail> selected = new ArrayList<ClsClausesDetail>();
		ClsClausesDetail roof = new ClsClausesDetail();
		roof._strStatusName = "globalclause";
		roof._strLibraryName = "Agent";
		roof._strCategory = "Repairs";
		roof._strTitle = "Roof";
		selected.add(roof);
		Path out = Files.createDirectory(dir.resolve("out"));
		assertTrue(manager.ExportClauses(selected, out.toString()));
		File[] exported = out.toFile().listFiles();
		// One selected clause gives one exported file in the output folder.
		assertEquals(1, exported.length);

		// The second user folder starts empty, so after importing the export it holds only the one
		// exported clause.
		MainPanel._strUserPath = Files.createDirectory(dir.resolve("user2")).toString();
		new ClsClausesManager(null).ImportClauses(new ArrayList<File>(Arrays.asList(exported)), false);
		levels = new ClsClausesManager(null).getZFOClauses(false);
		assertEquals(1, levels.size());
		assertEquals("Seller repairs the roof.", find(levels, "globalclause", "Repairs", "Roof")._strText);
	}
}
