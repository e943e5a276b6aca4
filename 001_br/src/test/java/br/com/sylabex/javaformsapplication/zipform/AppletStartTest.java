package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.javaformsapplication.online.AppletHost;
import br.com.sylabex.javaformsapplication.online.FormsApplet;
import br.com.sylabex.stubs.StandIns;

/** The web start: FormsApplet started by its host page signs in by member GUID and opens the page's transaction. */
class AppletStartTest {

	@TempDir
	static File home;

	@Test
	void appletOpensThePagesTransaction() throws Exception {
		StandIns standIns = new StandIns(0, 0, home, new File(home, "outbox"));
		standIns.getAccountService().setSubscriptionPaid("agent", true);
		Field config = ZipFormServices.class.getDeclaredField("config");
		config.setAccessible(true);
		ResourceBundle shipped = (ResourceBundle) config.get(null);
		String userHome = System.getProperty("user.home");
		MainPanel before = MainPanel.instance;
		ZipFormServices beforeWs = MainPanel.get_webService();
		MainPanel panel = null;
		try {
			StringBuilder props = new StringBuilder();
			for (String key : shipped.keySet())
				props.append(key).append('=').append(key.endsWith("SERVER_URL") ? standIns.getHttpUrl() : shipped.getString(key)).append('\n');
			config.set(null, new PropertyResourceBundle(new StringReader(props.toString())));
			System.setProperty("user.home", home.getPath());
			MainPanel.instance = null;

			FormsApplet applet = new FormsApplet();
			new AppletHost(applet, Map.of("User", "agent", "UserId", "{5B0E7A52-3C1D-4E8F-9A61-2D7C4F0B1A01}",
					"GuidTransaction", "{7C1E2D3F-4A5B-4C6D-8E9F-0A1B2C3D4E01}", "Lang", "eng"));
			JFrame frame = new JFrame();
			frame.getContentPane().add(applet);
			applet.init();
			applet.start();
			panel = MainPanel.getInstance();
			for (int i = 0; i < 200 && panel._Document == null; i++)
				Thread.sleep(50);
			assertEquals("Alice Agent", panel.currentUser.userProfile._strDisplayName);
			assertEquals("Oak Lane Purchase", panel._Document.oTransDetail._strName);
			assertEquals("12 Oak Lane", panel._Document.oHeader.Address._strAddress);
			frame.dispose();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof CheckForExpiredAndUpdates)
					t.join(10000); // the start's subscription check, on the page's member
		} finally {
			if (panel != null)
				panel.set_webService(beforeWs);
			config.set(null, shipped);
			System.setProperty("user.home", userHome);
			MainPanel.instance = before;
			MainPanel._FromApplet = false;
			standIns.stop();
		}
	}
}
