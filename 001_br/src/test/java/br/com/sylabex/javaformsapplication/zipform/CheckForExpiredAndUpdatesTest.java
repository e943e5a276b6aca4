/*
 * Checks the subscription message, the app-disabled rule and the expiring-library rows of
 * CheckForExpiredAndUpdates. The first test uses profiles read from one StandIns server shared by
 * the class, before and after the account is marked paid. The second uses a profile built by hand.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsExipredlibraries;
import br.com.sylabex.stubs.StandIns;

/** The start-up subscription and library expiry check, on the profile the account service answers. */
class CheckForExpiredAndUpdatesTest {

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

	@Test
	void unpaidSubscriptionIsReported() throws Exception {
		ZipFormServices ws = new ZipFormServices(null);
		ws.setServerUrl(standIns.getHttpUrl());
		// Signs in as the unpaid account so the profile read next carries an expired engine date.
		ws.authenticateZFOUser("agent", "agent123", "");
		try {
			UserProfile profile = new UserProfile();
			profile.loadProfile(ws.getZFOUserProfile());
			String msg = CheckForExpiredAndUpdates.getSubscriptionMessage(profile);
			assertNotNull(msg);
			// The message names the engine expiration date in month/day/year form.
			assertTrue(msg.contains(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(profile.engineExpirationDate)), msg);
			assertFalse(CheckForExpiredAndUpdates.isAppDisabled(profile), "no grace start given: warned, not disabled");
			ArrayList<Reportable> rows = CheckForExpiredAndUpdates.getExpiringLibraries(ws.getUserLibrariesAndForms(),
					profile.getServerTime());
			assertEquals(1, rows.size());
			// The one library row reports -1 days to expiry, that is, already expired.
			assertEquals(-1, ((clsExipredlibraries) rows.get(0)).DaysToExpired);

			standIns.getAccountService().setSubscriptionPaid("agent", true);
			// A fresh profile is read, since the earlier one still holds the unpaid dates.
			profile = new UserProfile();
			profile.loadProfile(ws.getZFOUserProfile());
			assertNull(CheckForExpiredAndUpdates.getSubscriptionMessage(profile));
			assertTrue(CheckForExpiredAndUpdates.getExpiringLibraries(ws.getUserLibrariesAndForms(), profile.getServerTime()).isEmpty());
		} finally {
			// Put back as unpaid so any other test on the shared StandIns sees the starting state.
			standIns.getAccountService().setSubscriptionPaid("agent", false);
		}
	}

	@Test
	void appIsDisabledOnlyAfterTheGracePeriod() {
		UserProfile profile = new UserProfile();
		// The engine expired 10 days ago, counted in milliseconds.
		profile.engineExpirationDate = new Date(System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000);
		profile._attrAppDisableGraceStart = 0;
		profile._attrAppDisableGracePeriod = 30;
		// 10 days past expiry is within a 30-day grace period, so the app stays enabled.
		assertFalse(CheckForExpiredAndUpdates.isAppDisabled(profile));
		profile._attrAppDisableGracePeriod = 5;
		// 10 days is past a 5-day grace period, so the app is disabled, and a message is still
		// given.
		assertTrue(CheckForExpiredAndUpdates.isAppDisabled(profile));
		assertNotNull(CheckForExpiredAndUpdates.getSubscriptionMessage(profile));
	}
}
