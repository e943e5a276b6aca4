/*
 * Stand-in for: the web page (and its browser's Java plug-in) that hosts FormsApplet. No browser here
 * runs applets, so this puts the applet in a frame, gives it the page's parameters through an
 * AppletStub (User, UserId = the member GUID, Lang, GuidTransaction, UpdateProfile) and prints the
 * javascript: calls it makes on the page (closeUs(), switchToShare(...)) through AppletContext.showDocument.
 *
 * Start: java [--add-exports as in the README] -cp forms-desktop-1.0-all.jar br.com.sylabex.javaformsapplication.online.AppletHost
 *        User=agent UserId={member GUID} [GuidTransaction={GUID}] [Lang=eng] [UpdateProfile=true]
 */
package br.com.sylabex.javaformsapplication.online;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("deprecation")
public class AppletHost implements AppletStub, AppletContext {

	private final Map<String, String> _params = new HashMap<String, String>();
	private final Applet _applet;

	public AppletHost(Applet applet, Map<String, String> params) {
		_applet = applet;
		_params.putAll(params);
		applet.setStub(this);
	}

	public static void main(String[] args) {
		// the browser runs javascript: URLs on the page; here they are only printed
		URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL u) throws IOException {
				throw new IOException("javascript: is run by the page");
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		for (String arg : args)
			params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		FormsApplet applet = new FormsApplet();
		new AppletHost(applet, params);
		JFrame frame = new JFrame("FormsApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		frame.setSize(1200, 800);
		frame.setVisible(true);
		applet.init();
		frame.validate(); // the page lays out what init added
		applet.start();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new URL("http://127.0.0.1/");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public String getParameter(String name) {
		return _params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	public void showDocument(URL url) {
		System.out.println("page: " + url);
	}

	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	public void showStatus(String status) {
	}

	public Applet getApplet(String name) {
		return _applet;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(_applet));
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
