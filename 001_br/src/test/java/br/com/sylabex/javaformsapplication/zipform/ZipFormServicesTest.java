/*
 * Signs in against a local HTTP server run by StandIns and checks what ZipFormServices returns. A
 * good sign-in yields a session id and a filled profile, while a wrong password or an unreachable
 * server yields empty results and a RemoteCallFailure of the matching kind. The tests also check
 * the library list, a form download into the cache, and a profile whose document-manager flag
 * survives save and reload. Each test builds its own service through service(), so no session
 * carries over between tests; the server is shared by the class and stopped after all tests.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import br.com.sylabex.components.XmlUtil;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.stubs.StandIns;

/** Sign-in against the account stand-in, as DesktopPanel and the start-up drive ZipFormServices. */
class ZipFormServicesTest {

	@TempDir
	static File folder;

	private static StandIns standIns;

	@BeforeAll
	static void start() throws Exception {
		standIns = new StandIns(0, 0, folder);
	}

	@AfterAll
	static void stop() {
		standIns.stop();
	}

	private ZipFormServices service() {
		ZipFormServices ws = new ZipFormServices(null);
		ws.setServerUrl(standIns.getHttpUrl());
		return ws;
	}

	@Test
	void signInFillsTheUserProfile() throws Exception {
		ZipFormServices ws = service();
		// A successful sign-in returns a braced GUID, which also becomes the credentials' user id
		// and the profile's member id.
		String guid = ws.authenticateZFOUser("agent", "agent123", "");
		assertTrue(guid.startsWith("{"), guid);
		assertEquals(guid, ws.getZfoCredentials().userId);

		UserProfile profile = new UserProfile();
		profile.loadProfile(ws.getZFOUserProfile());
		assertEquals(guid, profile._strMemberId);
		assertEquals("Alice", profile._strFirstName);
		assertEquals("1.0", profile.LibVersions.get("SAMPLE"));
		assertTrue(profile._IsAgent);
		assertEquals(0, profile._attrDemo);
	}

	@Test
	void wrongPasswordIsRefused() {
		ZipFormServices ws = service();
		// A refused password returns an empty string instead of throwing and leaves the user id
		// empty; a later profile fetch fails as a server error.
		assertEquals("", ws.authenticateZFOUser("agent", "wrong", ""));
		assertEquals("", ws.getZfoCredentials().userId);
		RemoteCallFailure e = assertThrows(RemoteCallFailure.class, () -> ws.getZFOUserProfile());
		assertTrue(e.isServerError());
	}

	@Test
	void unreachableServerIsAConnectionError() {
		ZipFormServices ws = new ZipFormServices(null);
		// Nothing listens on port 1 of the loopback address, so the calls fail to connect and the
		// failure is reported as a connection error, unlike the server error above.
		ws.setServerUrl("http://127.0.0.1:1");
		assertEquals("", ws.authenticateZFOUser("agent", "agent123", ""));
		assertFalse(ws.pingServer());
		RemoteCallFailure e = assertThrows(RemoteCallFailure.class, () -> ws.getZFOUserProfile());
		assertTrue(e.isConnectionError());
	}

	@Test
	void librariesListTheSampleFormsAndAFormDownloadsIntoTheCache() throws Exception {
		// MainPanel._strZipForm decides where the form cache lives, so it is pointed at the
		// temporary folder and restored in finally.
		String zipForm = MainPanel._strZipForm;
		MainPanel._strZipForm = folder.getPath();
		try {
			ZipFormServices ws = service();
			ws.authenticateZFOUser("agent", "agent123", "");
			ArrayList<ClsLibraryDetail> libs = ws.getUserLibrariesAndForms();
			assertEquals(1, libs.size());
			ClsLibraryDetail lib = libs.get(0);
			assertEquals("SAMPLE", lib._strName);
			assertEquals(4, lib._forms.size());
			ClsFormDetail form = lib._forms.get(0);
			assertEquals(lib._strGuId, form._strLibraryId);
			// The cache file is absent before GetFormZFX, which downloads it and loads the form.
			assertFalse(form.getCacheFile().exists());
			assertTrue(ws.GetFormZFX(form));
			assertTrue(form.getCacheFile().isFile());
			assertTrue(form.isLoadedForm());
		} finally {
			MainPanel._strZipForm = zipForm;
		}
	}

	@Test
	void theSavedProfileKeepsTheVault() throws Exception {
		ZipFormServices ws = service();
		ws.authenticateZFOUser("broker", "broker123", "");
		UserProfile profile = new UserProfile();
		profile.loadProfile(ws.getZFOUserProfile());
		assertTrue(profile._DocManagerAllowed);

		// as LocalUser saves it, and loads it on a start without the account service
		Element saved = XmlUtil.getDOMDocument().createElement("UserProfile");
		profile.saveProfile(saved);
		UserProfile reloaded = new UserProfile();
		reloaded.loadProfile(saved);
		assertTrue(reloaded._DocManagerAllowed);
	}
}
