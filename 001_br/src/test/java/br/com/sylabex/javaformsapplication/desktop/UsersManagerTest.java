/*
 * Saves two local users through UsersManager and reads the folder back with a fresh UsersManager,
 * comparing field by field. One user carries a language, ids, autosave minutes, a profile, and a
 * library with one form; the other has only a name.
 */
package br.com.sylabex.javaformsapplication.desktop;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;

/** The users file: what FormsDesktop and DesktopPanel read back at the next start. */
class UsersManagerTest {

	@TempDir
	File folder;

	@Test
	void localUsersAreSavedAndReloaded() {
		UsersManager manager = new UsersManager(null, folder.getPath());
		// A fresh folder holds no users file, so the manager starts empty.
		assertTrue(manager.localUsers.isEmpty());

		LocalUser maria = new LocalUser("Maria");
		maria._strLanguage = "esp";
		maria._strUserID = "agent";
		maria.zfoMemberGuid = "{MEMBER}";
		maria._autoSaveMinutes = 5;
		maria.userProfile._strMemberId = "{MEMBER}";
		maria.userProfile._strDisplayName = "Maria Agent";
		ClsLibraryDetail lib = new ClsLibraryDetail();
		lib._strGuId = "{LIB}";
		lib._strName = "SAMPLE";
		ClsFormDetail form = new ClsFormDetail(null);
		form._strGuId = "{FORM}";
		form._strNumber = "SMP-101";
		form._strName = "Sample Purchase Agreement";
		lib._forms.add(form);
		maria.libraries.add(lib);
		LocalUser joao = new LocalUser("Joao");
		manager.localUsers.add(maria);
		manager.localUsers.add(joao);
		// Made current after both are added; the reload below lists this user first although it
		// was added second.
		manager.setCurrentUser(joao);
		manager.save();

		UsersManager again = new UsersManager(null, folder.getPath());
		assertEquals(2, again.localUsers.size());
		assertEquals("Joao", again.localUsers.get(0)._strName, "the last current user is read first");
		LocalUser m = again.localUsers.get(1);
		assertEquals("Maria", m._strName);
		assertEquals("esp", m._strLanguage);
		assertEquals("agent", m._strUserID);
		assertEquals("{MEMBER}", m.zfoMemberGuid);
		assertEquals(5, m._autoSaveMinutes);
		assertEquals("{MEMBER}", m.userProfile._strMemberId);
		// getDisplayName returns the profile display name set above.
		assertEquals("Maria Agent", m.getDisplayName());
		assertEquals(1, m.libraries.size());
		// The form reads back as its number, a dash and its name, showing that library and form
		// nesting survive the save.
		assertEquals("SMP-101 - Sample Purchase Agreement", m.libraries.get(0)._forms.get(0).toString());
	}
}
