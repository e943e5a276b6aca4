/*
 * Exercises ContactsManager's save and load round trip against an address book file in a temporary
 * user folder, which each test points to through the static MainPanel._strUserPath before building
 * any manager. The first test saves two contacts and loads them filtered by member ID. It then
 * updates one contact and deletes the other in a single save, and loads again filtered by ID. The
 * second test checks that saving into a file that fails to parse returns false and leaves its
 * bytes unchanged.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The address book behind the contacts dialogs, kept in the user's folder. */
class ContactsManagerTest {

	@TempDir
	Path userDir;

	/**
	 * Every contact built here shares member ID M1, so a load filtered on M1 matches all of them.
	 */
	private static clsContact contact(String first, String last, String email) {
		clsContact cont = new clsContact();
		cont._strFirstName = first;
		cont._strLastName = last;
		cont._strEmail = email;
		cont._strMemberID = "M1";
		return cont;
	}

	/**
	 * Each call builds a new manager with a null argument and passes true as the second load
	 * argument.
	 */
	private static ArrayList<Reportable> load(clsContact like) {
		return new ContactsManager(null).loadContacts(like, true);
	}

	@Test
	void contactsAreSavedReloadedChangedAndDeleted() {
		// The static user path is set in both tests, before any manager exists, because the file
		// location is resolved from it and test order is not fixed.
		MainPanel._strUserPath = userDir.toString();
		ArrayList<Reportable> list = new ArrayList<Reportable>();
		list.add(contact("Ann", "Lee", "ann@example.com"));
		list.add(contact("Bob", "Ray", "bob@example.com"));
		assertTrue(new ContactsManager(null).saveContact(list));

		clsContact like = new clsContact();
		like._strMemberID = "M1";
		ArrayList<Reportable> loaded = load(like);
		assertEquals(2, loaded.size());
		clsContact bob = (clsContact) loaded.get(1);
		assertEquals("Ray", bob._strLastName);
		assertEquals("bob@example.com", bob._strEmail);
		// Saved contacts get distinct IDs, which the later load filtered by ID depends on.
		assertNotEquals(((clsContact) loaded.get(0)).ID, bob.ID);

		// A filter that matches nothing gives null, not an empty list.
		like._strMemberID = "OTHER";
		assertNull(load(like), "none: null, as the dialogs expect");

		bob._strCity = "Austin";
		ArrayList<Reportable> change = new ArrayList<Reportable>();
		change.add(bob);
		clsContact ann = (clsContact) loaded.get(0);
		// One save both updates the changed contact and removes the one marked for delete.
		ann.markForDelete = true;
		change.add(ann);
		assertTrue(new ContactsManager(null).saveContact(change));

		like = new clsContact();
		like.ID = bob.ID;
		loaded = load(like);
		assertEquals(1, loaded.size());
		assertEquals("Austin", ((clsContact) loaded.get(0))._strCity);
		// An empty filter matches every contact, so a count of one shows the deletion took effect.
		assertEquals(1, load(new clsContact()).size());
	}

	@Test
	void anAddressBookThatCannotBeReadIsNotOverwritten() throws Exception {
		MainPanel._strUserPath = userDir.toString();
		Path file = userDir.resolve(ContactsManager.CONTACTS_FILE);
		// Unclosed elements make this document unreadable as XML.
		Files.writeString(file, "<Contacts><Contact><FirstName>Ann</FirstName>");
		ArrayList<Reportable> list = new ArrayList<Reportable>();
		list.add(contact("Bob", "Ray", "bob@example.com"));
		assertFalse(new ContactsManager(null).saveContact(list));
		assertEquals("<Contacts><Contact><FirstName>Ann</FirstName>", Files.readString(file));
	}
}
