/*
 * Checks that clsIDXFileManager.loadFile keeps reading a tab-separated index past a blank line,
 * and keeps a final record whose last fields are empty.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.javaformsapplication.zipform.clsIDXFileStruct;

/** The earlier version's Transactions.idx: one transaction a line, seven tab-separated fields. */
class clsIDXFileManagerTest {

	@TempDir
	Path dir;

	@Test
	void blankLinesAndEmptyLastFieldsDoNotStopTheIndex() throws Exception {
		Path idx = dir.resolve("Transactions.idx");
		// String.split without a limit drops trailing empty strings, so the second record would
		// split into five fields rather than seven.
		Files.writeString(idx, "C:\\Old\\Oak.zfx\t1\t0\t12 Oak Lane\tSeller\tBuyer\t03/04/09\n\n"
				+ "C:\\Old\\Elm.zfx\t0\t0\t3 Elm Street\tSeller\t\t\n");
		clsIDXFileManager manager = new clsIDXFileManager();
		manager.loadFile(idx.toString(), "");
		// Two records, not three: the blank line is skipped instead of being read as a record.
		assertEquals(2, manager.IDXFile.size());
		assertEquals("3 Elm Street", ((clsIDXFileStruct) manager.IDXFile.get(1))._strAddress);
	}
}
