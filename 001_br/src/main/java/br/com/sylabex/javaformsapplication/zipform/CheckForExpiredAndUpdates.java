package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsExipredlibraries;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

/**
 * Checks, in the background, the subscription (the profile's engine expiration date),
 * the expired or expiring libraries and, when asked, downloads the forms not yet in the cache.
 */
public class CheckForExpiredAndUpdates extends Thread {

	/** Days before an expiration date that the user is warned. */
	public static final int WARNING_DAYS = 30;

	private static final long DAY = 24L * 60 * 60 * 1000;

	private boolean _isStartup;

	public CheckForExpiredAndUpdates(boolean isStartup) {
		_isStartup = isStartup;
	}

	@Override
	public void run() {
		final MainPanel main = MainPanel.getInstance();
		final LocalUser user = main.currentUser;
		if (user == null)
			return;

		// the profile and libraries as the account service has them now
		ZipFormServices ws = MainPanel.get_webService();
		try {
			Node node = ws.getZFOUserProfile();
			if (node != null) {
				UserProfile profile = new UserProfile();
				profile.loadProfile(node);
				user.userProfile = profile;
			}
			ArrayList<ClsLibraryDetail> libs = ws.getUserLibrariesAndForms();
			if (libs != null)
				user.libraries = libs;
			if (MainPanel.userManager != null)
				MainPanel.userManager.save(MainPanel._FromApplet);
		} catch (RemoteCallFailure e) {
			System.out.println("Profile not refreshed: " + e.getMessage());
		}
		main.fillComboLibraries();

		// a newer build of the program: the Updater (in the application folder) installs it
		final String[] updater = _isStartup && !MainPanel._FromApplet
				? getUpdaterCommand(user.userProfile, ws, System.getProperty("user.dir") + File.separator) : null;
		final String subscription = getSubscriptionMessage(user.userProfile);
		final boolean disabled = isAppDisabled(user.userProfile);
		final ArrayList<Reportable> expiring = getExpiringLibraries(user.libraries, user.userProfile.getServerTime());
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					if (updater != null) {
						JOptionPane.showMessageDialog(main._FrameOwner, MessageFormat.format(
								Resources.global.getString("NEW_BUILD_AVAILABLE"), user.userProfile.minimumBuildNumber));
						try {
							if (!new File(updater[2]).isFile()) // no Updater in the application folder
								throw new IOException(updater[2]);
							if (main.closeTransaction()) {
								Runtime.getRuntime().exec(updater);
								System.exit(0);
							}
						} catch (IOException e) {
							JOptionPane.showMessageDialog(main._FrameOwner, Resources.global.getString("COULD_NOT_UPGRADE"));
						}
					}
					if (subscription != null)
						JOptionPane.showMessageDialog(main._FrameOwner, subscription);
					if (disabled && user.userProfile._attrForceExitOnAppDisabled)
						System.exit(0);
					if (!expiring.isEmpty()) {
						OldZFXsManager dlg = new OldZFXsManager(expiring);
						dlg.setModal(true);
						dlg.setLocationRelativeTo(main._FrameOwner);
						dlg.setVisible(true);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!_isStartup)
			new UpdateLibrary().checkForUpdatesThreadSafe();
	}

	/**
	 * @return the Updater's command line, java -jar &lt;appFolder&gt;&lt;UpdaterJarFile&gt; 1 &lt;urls&gt; &lt;appFolder&gt;,
	 *         when the profile asks for the Updater and names a newer build (MinimumBuildNumber) than the
	 *         program's; the URLs, tried in this order, are the account service's (GetDesktopUpdates) and the
	 *         profile's Primary and Secondary ones for this system. null when there is nothing to update.
	 */
	public static String[] getUpdaterCommand(UserProfile profile, ZipFormServices ws, String appFolder) {
		if (!profile.useUpdater || profile.minimumBuildNumber <= ws.getMetadata().getProductVersion()
				|| profile.updaterJarFile.length() == 0)
			return null;
		Set<String> urls = new LinkedHashSet<String>();
		for (String url : ws.getDesktopUpdates().split(","))
			urls.add(url.trim());
		String[] own = MainPanel.isMac() ? profile.macProductUpdateUrls : profile.pcProductUpdateUrls;
		if (own != null)
			urls.addAll(Arrays.asList(own));
		urls.remove(null);
		urls.remove("");
		if (urls.isEmpty())
			return null;
		return new String[] { System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-jar", appFolder + profile.updaterJarFile, "1", String.join(",", urls), appFolder };
	}

	/**
	 * @return days since the subscription (engine) expired at the server's time; 0 or less while it runs
	 */
	public static int getDaysExpired(UserProfile profile) {
		long now = profile.getServerTime().getTimeInMillis();
		long end = profile.engineExpirationDate.getTime() + DAY; // valid through its last day
		return (int) Math.ceil((now - end) / (double) DAY);
	}

	/**
	 * @return true once the grace period after the expiration is over (AppDisableGraceStart
	 *         days after it, for AppDisableGracePeriod days); -1 as start = never
	 */
	public static boolean isAppDisabled(UserProfile profile) {
		int days = getDaysExpired(profile);
		return days > 0 && profile._attrAppDisableGraceStart >= 0
				&& days > profile._attrAppDisableGraceStart + profile._attrAppDisableGracePeriod;
	}

	/**
	 * @return the message about an ended (unpaid) or ending subscription, null when it runs
	 */
	public static String getSubscriptionMessage(UserProfile profile) {
		int days = getDaysExpired(profile);
		String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(profile.engineExpirationDate);
		if (isAppDisabled(profile))
			return MessageFormat.format(Resources.global.getString("APP_DISABLED_SUBSCRIPTION"), date);
		if (days > 0)
			return MessageFormat.format(Resources.global.getString("SUBSCRIPTION_EXPIRED"), date);
		if (-days <= WARNING_DAYS)
			return MessageFormat.format(Resources.global.getString("SUBSCRIPTION_EXPIRES_SOON"), date, -days);
		return null;
	}

	/**
	 * @return one row per library that expired (DaysToExpired -1) or expires within WARNING_DAYS
	 */
	public static ArrayList<Reportable> getExpiringLibraries(List<ClsLibraryDetail> libraries, Calendar now) {
		ArrayList<Reportable> list = new ArrayList<Reportable>();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (ClsLibraryDetail lib : libraries) {
			int days = Integer.MAX_VALUE;
			try {
				Date end = df.parse(lib._strExpiredDate);
				days = (int) Math.floor((end.getTime() + DAY - now.getTimeInMillis()) / (double) DAY);
			} catch (Exception e) {
			}
			if ("Expired".equalsIgnoreCase(lib._strStatus) || days < 0)
				days = -1;
			if (days <= WARNING_DAYS) {
				clsExipredlibraries row = new clsExipredlibraries();
				row._library = lib;
				row.DaysToExpired = days;
				list.add(row);
			}
		}
		return list;
	}
}
