package com.pelvaren.javaforms.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web page in the system's browser: java.awt.Desktop where it is supported,
 * otherwise xdg-open.
 */
public class DesktopBrowserLauncher {

	public static void openUrl(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				new ProcessBuilder("xdg-open", url).start();
			}
		} catch (Exception e) {
			System.out.println("Could not open " + url + ": " + e.getMessage());
		}
	}
}
