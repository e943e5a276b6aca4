package Updater;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import br.com.sylabex.components.HiPerfInfiniteProgressPanel;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;

/**
 * Single panel holding the update logic. _strZipForm and _webService are static and shared by
 * every caller.
 */
public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner {

	protected static MainPanel instance = null;

	protected boolean isDialogMode;

	private JRootPane _root = null;

	public static String _strZipForm = "";

	private static ZipFormServices _webService;

	public boolean _isEmpty;

	public JPanel _progressPanel; // the panel style progressbar

	public Frame _FrameOwner;

	protected MainPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}

	/**
	 * Creates the single instance on first call. getInstance returns null until then, and
	 * ShowBusyBar depends on it.
	 */
	public static synchronized MainPanel getDesktopPanelInstance() {

		if (instance == null) {
			instance = new MainPanel(new BorderLayout());
		}
		return instance;
	}

	public static synchronized MainPanel getInstance() {
		return instance;
	}

	/**
	 * Looks for the application root folder under the user home, falling back
	 * to the USERPROFILE folder when not on a Mac.
	 */
	private boolean findZipFormFolder() {
		String userHome = System.getProperty("user.home");
		String userHomePath = userHome + File.separator + Resources.global.getString("ROOT_DIR");
		File zfHome = new File(userHomePath);
		boolean zfHomeExists = false;
		// If neither folder exists, _strZipForm keeps its previous value. startApplication ignores
		// the return value.
		if (zfHome.isDirectory()) {
			_strZipForm = userHomePath;
			zfHomeExists = true;
		} else if (!isMac()) {
			// fall back to the USERPROFILE environment variable
			String envUserProfile = System.getenv("USERPROFILE");
			if (envUserProfile != null) {
				String userProfilePath = envUserProfile + File.separator + Resources.global.getString("ROOT_DIR");
				zfHome = new File(userProfilePath);
				if (zfHome.isDirectory()) {
					_strZipForm = userProfilePath;
					zfHomeExists = true;
				}
			}
		}
		return zfHomeExists;
	}

	public void Initialize() {

		// Progress panel

		_progressPanel = new JPanel();
		_progressPanel.setBorder(null);
		_progressPanel.setLayout(new BorderLayout());
		_progressPanel.setOpaque(true);

	}

	// Main logic for application

	public boolean startApplication(Frame owner, String guId, String userName, String memberId, JRootPane rootPane,
			final int updateApplication, final String urlsDesktop, final String applicationFolder) {

		if (owner != null) {
			_FrameOwner = owner;
		}

		// Initialize data

		_root = rootPane;
		// Both must be set before the thread starts, because appDownloadAndRestart reads
		// _strZipForm and calls get_webService().
		findZipFormFolder();
		set_webService(new ZipFormServices(_FrameOwner));

		// Download and relaunch run off the event thread so the window can keep repainting.
		// Results reach the user only through the message list and the final dialog.
		Thread thread = new Thread() {
			public void run() {
				appDownloadAndRestart(updateApplication, urlsDesktop, applicationFolder);

			}
		};

		thread.start();
		return true;
	}

	public void finalize() throws Throwable {

		super.finalize();

		System.out.println("MainPanel.finalize(): called");
	}

	public static boolean isMac() {
		
		boolean _ismac = false;
		String osName = System.getProperty("os.name");
		
		// Substring match on os.name, for example "Mac OS X".
		if (osName.indexOf("Mac")>=0) {
			_ismac=true;
		}
		return _ismac;
	}

	public static int LatestBuildNumber = -1;

	public static boolean _FromApplet = false;

	public void keyPressed(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}

	public static boolean CheckOS() { // return true if we are in Windows

		boolean _ISWindows = false;

		String osName = System.getProperty("os.name");
		try {
			// Only an os.name starting with "Windows" returns true.
			if (osName.startsWith("Mac OS")) {
				_ISWindows = false;
			} else if (osName.startsWith("Windows")) {
				_ISWindows = true;
			} else { // assume Unix or Linux
				_ISWindows = false;
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Error:\n" + ex.getLocalizedMessage());
		}
		return _ISWindows;
	}

	public void actionPerformed(ActionEvent e) {

	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {

	}

	/**
	 * One busy overlay per panel, installed as the glass pane of the stored root pane.
	 */
	private HiPerfInfiniteProgressPanel fwait = new HiPerfInfiniteProgressPanel(false);

	/**
	 * Needs getDesktopPanelInstance and set_webService to have run first. This clears the
	 * service's wait dialog on both show and hide, while showBusyBar clears it only on show.
	 */
	public static void ShowBusyBar(boolean show) {

		get_webService().setShowWaitDialog(null);
		HiPerfInfiniteProgressPanel fwait = getInstance().fwait;
		JRootPane root = getInstance()._root;
		if (root != null) {
			root.setGlassPane(fwait);
		}
		fwait.setVisible(show);

	}

	/**
	 * 
	 * display a busy bar for long operations (e.g. remote calls), or don't...
	 * 
	 * @param rootPane
	 *            the panel for the current application context
	 * @param show
	 *            true show busy bar, false don't
	 */
	public static void showBusyBar(JRootPane rootPane, boolean show) {

		if (show)
			get_webService().setShowWaitDialog(null);
		HiPerfInfiniteProgressPanel fwait = getInstance().fwait;
		rootPane.setGlassPane(fwait);
		fwait.setVisible(show);

	}

	/**
	 * 
	 * set the webservice implementation
	 * 
	 * @param _webService
	 *            an instance of the implementation
	 */
	public void set_webService(ZipFormServices _webService) {
		MainPanel._webService = _webService;
	}

	/**
	 * 
	 * get the default webservice implementation
	 * 
	 * @return an instance of the default service implementation
	 */
	public static ZipFormServices get_webService() {
		return _webService;
	}

	/**
	 * 
	 * handle a remote call failure
	 * 
	 */
	public static void handleRemoteCallFailure() {
		JOptionPane.showMessageDialog(null, Resources.global.getString("GENERIC_REMOTE_CALL_FAILURE"));
	}

	/**
	 * try to detect if we're running windows Vista/7 or later
	 * 
	 * @return true if running on windows vista or later - else false
	 */
	private boolean isVista() {
		try {
			String osName = System.getProperty("os.name");
			// "6.1" parses to 6.1 and gives true, "10.0" gives true, and "5.1" gives false. A
			// value that does not parse as a float, such as "6.1.7601", throws and gives false.
			float osVersion = Float.parseFloat(System.getProperty("os.version"));
			if (osName.indexOf("Windows") != -1 && osVersion >= 6.0)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * save the given content on a text file with the given name on the user
	 * path
	 * 
	 * @param content
	 *            the text content to write
	 * @param filename
	 *            the file name
	 */
	private void saveTextFile(String content, String filename) {
		File f = new File(_strZipForm + File.separator + filename);
		// Any old file is removed first. A failed write is only logged to stdout.
		f.delete();
		PrintStream ps = null;
		try {
			ps = new PrintStream(f);
			ps.println(content);
			ps.close();
		} catch (Exception ex) {
			System.out.println("Could not write to user folder: " + filename);
		}
		ps = null;
	}

	private boolean isFileExists(String FileName) {
		File file = new File(FileName);
		return file.exists();
	}

	/**
	 * try to restart application from the given folder using the given jar.
	 * 
	 * @param appFolder
	 *            the app installation folder
	 * @param jarPath
	 *            the jar path
	 * @param tryRunAsAdmin flag
	 *            if true will try to run as admin
	 * @return true to signal an error - otherwise false
	 */
	private boolean tryToRestartApplication(String appFolder, String jarPath, boolean tryRunAsAdmin) {
		String _appFileName = "";
		boolean someError = false;
		MainDesktop._app.AddMessageToList("Trying to reload application...");
		try {
			// Admin path: writes update.bat into _strZipForm, which copies the downloaded jar into
			// appFolder and then starts the Windows exe. It then opens the UPDATE_VISTA_LNK file
			// in appFolder through cmd.exe. A missing link file counts as an error.
			if (tryRunAsAdmin) {
				// write a batch file that copies the jar and relaunches the application
				String cmd = "@echo off\r\ncopy /y \"" + jarPath + "\" \"" + appFolder + "\"\r\n\""
						+ appFolder + Resources.urls.getString("EXE_FILE_WIN") + "\"";
				saveTextFile(cmd, "update.bat");
				_appFileName = appFolder + Resources.urls.getString("UPDATE_VISTA_LNK");
				if (isFileExists(_appFileName)) {
					Runtime.getRuntime().exec("cmd.exe /c \"" + appFolder + Resources.urls.getString("UPDATE_VISTA_LNK")
							+ "\"");
				} else {
					someError = true;
				}
			}

			else {

				if (!isMac()) {

					// Windows runs the program's exe; elsewhere the program jar runs on this Java
					_appFileName = appFolder + Resources.urls.getString(CheckOS() ? "EXE_FILE_WIN" : "DESKTOP_JAR_NAME");
					if (isFileExists(_appFileName)) {
						// The array form keeps paths with spaces as one argument. Outside Windows,
						// the jar runs on the same Java installation as this updater. exec only
						// starts the process; what the child does later is not checked.
						Runtime.getRuntime().exec(CheckOS() ? new String[] { _appFileName } : new String[] {
								System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-jar", _appFileName });
					} else {
						someError = true;
					}

				} else {
					_appFileName = appFolder + Resources.urls.getString("EXE_FILE_MAC");
					if (isFileExists(_appFileName)) {
						Runtime.getRuntime().exec(new String[] { "/usr/bin/open", _appFileName });
					} else {
							someError = true;
					}

				}
			}
		} catch (Exception ex) {
			System.out.println("Could not reload application: " + ex.getMessage());
			ex.printStackTrace();
			MainDesktop._app.AddMessageToList("Could not reload application: " + ex.getMessage());
			someError = true;
		}

		if (someError) {
			MainDesktop._app.AddMessageToList("Error execute " + _appFileName);
		}

		return someError;
	}

	/**
	 * Joins destFolder and the entry path with the platform separator, creating missing folders
	 * one level at a time, parents first. The last segment is created as a folder only for names
	 * ending in "/". For example, "lib/a.jar" into /opt/app creates /opt/app/lib and returns
	 * /opt/app/lib/a.jar. Empty segments from doubled slashes are skipped.
	 */
	private String checkEntryName(String entryName, String destFolder) {
		String nRet = entryName;
		boolean isFolder = nRet.endsWith("/");

		String[] ssRet = nRet.split("/");
		String tmpPath = destFolder;
		for (int j = 0; j < ssRet.length; j++) {

			if (ssRet[j].trim().length() > 0) {
				if (tmpPath.endsWith(File.separator) == false)
					tmpPath = tmpPath + File.separator;

				tmpPath = tmpPath + ssRet[j];
				if (new File(tmpPath).exists() == false) {
					if (isFolder || j < (ssRet.length - 1))
						new File(tmpPath).mkdir();
				}
			}
		}

		return tmpPath;
	}

	static final int BUFFER = 2048;

	private boolean unzipVMPackage(String vmPackageName, String outFolder) {
		boolean nRet = true;

		// A non-empty outFolder is resolved under user.dir and extracts every entry. An empty one
		// extracts only entries named vm.zip (any case).
		String strOut = outFolder;
		if (strOut.trim().length() > 0 && strOut.endsWith(File.separator) == false)
			strOut = strOut + File.separator;

		if (strOut.trim().length() > 0) {
			String appFolder = System.getProperty("user.dir") + File.separator;
			strOut = appFolder + strOut;
			if (new File(strOut).exists() == false) {
				new File(strOut).mkdir();
			}
		}

		String strOutEntryNAme = "";

		try {
			BufferedOutputStream dest = null;
			BufferedInputStream is = null;

			ZipFile zipfile = new ZipFile(vmPackageName);
			Enumeration<?> e = zipfile.entries();

			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (entry.getName().equalsIgnoreCase("vm.zip") || strOut.trim().length() > 0) {
					is = new BufferedInputStream(zipfile.getInputStream(entry));
					int count;
					byte data[] = new byte[BUFFER];

					strOutEntryNAme = checkEntryName(entry.getName(), strOut);
					strOutEntryNAme = strOutEntryNAme.trim();
					if (entry.getName().endsWith("/") == false) {
						// Write the file to the disk

						FileOutputStream fos = new FileOutputStream(strOutEntryNAme);
						dest = new BufferedOutputStream(fos, BUFFER);

						while ((count = is.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
						dest.close();
						is.close();

						// The inner call gets "jre" as outFolder, so the recursion goes exactly
						// one level deep.
						if (strOut.trim().length() == 0) {
							unzipVMPackage(strOutEntryNAme, "jre");
						}

						File f = new File(strOutEntryNAme);
						// Each extracted file, though not the created folders, is removed when the
						// JVM exits normally.
						f.deleteOnExit();

					}
				}

			}
			zipfile.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return (nRet);
	}

	/**
	 * update the local app folder from the remote repo (if applicable) and
	 * restart the application.
	 * 
	 * @param updateApplication - force update if 1
	 * @param urlsDesktop - application update urls
	 * @param applicationFolder - local application folder
	 */

	public void appDownloadAndRestart(final int updateApplication, final String urlsDesktop,
			final String applicationFolder) {
		// On Windows 6.0 or later, the jar is downloaded into _strZipForm and copied by
		// update.bat. Otherwise it goes straight into appFolder.
		boolean tryRunAsAdmin = isVista();

		ShowBusyBar(true);

		boolean someError = false;

		ShowBusyBar(true);

		// Let's try reloading application

		String appFolder = applicationFolder;

		try {
			// With appFolder C:\App\, the jar path is C:\App\ followed by DESKTOP_JAR_NAME.
			// MainDesktop already added the trailing separator, while _strZipForm needs an
			// explicit one.
			String jarPath = (tryRunAsAdmin) ? (_strZipForm + File.separator + Resources.urls.getString("DESKTOP_JAR_NAME"))
							: appFolder + Resources.urls.getString("DESKTOP_JAR_NAME");

			if (updateApplication == 1) {
				// download application...
				MainDesktop._app.AddMessageToList("Starting download application....");

				if (get_webService().getDesktopUpdates(jarPath, urlsDesktop)) {

					MainDesktop._app.AddMessageToList("Download ok. App folder is " + appFolder);

					someError = tryToRestartApplication(appFolder, jarPath, tryRunAsAdmin);

				} else {
					MainDesktop._app.AddMessageToList("Desktop update download failed.");
					someError = true;
				}
			}

			else {
				someError = tryToRestartApplication(appFolder, jarPath, tryRunAsAdmin);

			}
		} catch (Exception e1) {
			System.out.println("Desktop update required but it failed: " + e1.getMessage());
			e1.printStackTrace();
			someError = true;
		}

		ShowBusyBar(false);

		// Failure keeps the window open and enables Close. Success exits with status 1.
		if (someError) {

			JOptionPane.showMessageDialog(getInstance(), Resources.global.getString("COULD_NOT_UPGRADE"));
			MainDesktop._app.EnableCloseButton(true);

		} else {
			System.exit(1);
		}

	}

}
