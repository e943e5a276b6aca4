/*
 * Swing window for the updater: it shows a running list of progress messages and a Close button,
 * and hands the update work to the shared MainPanel. main reads three command-line arguments into
 * fields on the static _app instance, then calls Initialize. Initialize sets up the panel
 * singleton and shows the centered frame. It then cleans up the folder path and starts
 * MainPanel.startApplication, which downloads and restarts on a background thread. MainPanel
 * reports back through AddMessageToList and, on failure, through EnableCloseButton.
 */
package Updater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import br.com.sylabex.components.Resources;

public class MainDesktop extends JFrame implements ActionListener {

	static MainPanel _DesktopPanel;

	/**
	 * Set once in main. MainPanel reaches the window through this static field to post messages
	 * and enable Close, so it must be assigned before Initialize runs.
	 */
	public static MainDesktop _app = null;

	private JList lstExecute = null;

	private JPanel Panel1 = null;
	private JPanel jPanelTop = null;

	private JButton jButtonClose = null;

	/**
	 * Read by appDownloadAndRestart: 1 downloads the jar before restarting, and any other value
	 * only restarts.
	 */
	public int _updateApplication = 0;
	public String _urlsForUpdateDesktop = "";
	public String applicationFolder = "";

	/**
	 * @param title
	 * @throws HeadlessException
	 */
	public MainDesktop(String title) throws HeadlessException {
		super(title);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {

		this.setSize(new Dimension(528, 391));
		this.add(getJPanel1());
	}

	/**
	 * Must be called after main has filled the three argument fields, because it reads
	 * applicationFolder and passes _app.rootPane on to the panel.
	 */
	public void Initialize() throws NumberFormatException, ParseException {

		this.setVisible(false);

		_DesktopPanel = MainPanel.getDesktopPanelInstance();
		_DesktopPanel._FrameOwner = this;
		_DesktopPanel.Initialize();

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {

				System.exit(0);
			}
		});
		this.setVisible(false);
		this.setSize(530, 390);
		centerFrame(this);
		this.setVisible(true);
		_DesktopPanel.setVisible(true);

		// Strips one trailing quote, then ensures a trailing separator. On Windows, C:\App\"
		// becomes C:\App\ and stays that way, while C:\App becomes C:\App\. An empty folder
		// becomes just the separator.
		if (applicationFolder.endsWith("\""))
			applicationFolder = applicationFolder.substring(0, applicationFolder.length() - 1);

		if (applicationFolder.endsWith(File.separator) == false)
			applicationFolder = applicationFolder + File.separator;

		_DesktopPanel.startApplication(this, "", "",
				"",
				_app.rootPane, _updateApplication, _urlsForUpdateDesktop, applicationFolder);

	}

	/**
	 * Sizes the frame to at least half and at most all of the usable screen, centered on the
	 * screen's center point. For a 530x390 frame on 1920x1040 bounds: w = max(960, min(530,1920))
	 * = 960 and h = max(520, min(390,1040)) = 520. The frame is maximized only when both sizes
	 * equal the bounds.
	 */
	public static void centerFrame(JFrame frame) {
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		Point center = ge.getCenterPoint();
		Rectangle bounds = ge.getMaximumWindowBounds();
		int w = Math.max(bounds.width / 2, Math.min(frame.getWidth(),
				bounds.width));
		int h = Math.max(bounds.height / 2, Math.min(frame.getHeight(),
				bounds.height));
		int x = center.x - w / 2, y = center.y - h / 2;
		frame.setBounds(x, y, w, h);
		if (w == bounds.width && h == bounds.height)
			frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		frame.validate();
	}

	/**
	 * This method initializes jPanelTop
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			jPanelTop = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			jPanelTop.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			jPanelTop.add(getJButtonClose(), null);
		}
		return jPanelTop;
	}

	private JButton getJButtonClose() {
		if (jButtonClose == null) {
			jButtonClose = new JButton();
			jButtonClose.setText(Resources.global.getString("IDCLOSE"));
			jButtonClose.setBounds(new Rectangle(10, 10, 96, 29));
			jButtonClose.setIcon(new ImageIcon(getClass().getResource(
					"/images/exit.png")));
			jButtonClose.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonClose.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonClose.setLayout(new FlowLayout(FlowLayout.RIGHT));
			jButtonClose.setBackground(new Color(210, 228, 238));
			jButtonClose.setFont(new Font("Arial", Font.BOLD, 12));
			// Starts disabled; MainPanel enables it through EnableCloseButton only when the update
			// or restart fails.
			jButtonClose.setEnabled(false);
			jButtonClose.addActionListener(this);
		}
		return jButtonClose;
	}

	/**
	 * This method initializes Panel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (Panel1 == null) {
			Panel1 = new JPanel();
			Panel1.setLayout(new BorderLayout());
			Panel1.add(getJPanelTop(), BorderLayout.NORTH);
			Panel1.add(getLstExecute(), BorderLayout.CENTER);
		}
		return Panel1;
	}

	public void EnableCloseButton(boolean Value) {
		jButtonClose.setEnabled(Value);
	}

	/**
	 * Appends at the end by inserting at the current size. The cast relies on getLstExecute having
	 * created the list with a DefaultListModel.
	 */
	public void AddMessageToList(String strMessage) {
		DefaultListModel model = (DefaultListModel) lstExecute.getModel();
		final int pos = model.getSize();
		model.add(pos, strMessage);
	}

	/**
	 * This method initializes lstExecute
	 * 
	 * @return javax.swing.JList
	 */
	public JList getLstExecute() {
		// A new model is built on every call, but only the first call uses it; later calls return
		// the existing list with its original model.
		DefaultListModel model = new DefaultListModel();
		if (lstExecute == null) {
			lstExecute = new JList(model);
		}
		return lstExecute;
	}

	/**
	 * the Updater application entry point
	 * 
	 * @param args
	 *            [0] the first argument should always be the updateApplication
	 *            flag, 1 if extra updates from urlsDesktop should be performed
	 *            [1] the second argument should be the update urls
	 *            [2] the third argument should be the folder
	 *            where the application itself is installed
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				_app = new MainDesktop(
						Resources.global.getString("UPDATER_DESKTOP_TITLE"));
				// With no arguments a dialog is shown and the process exits with status 0 before
				// any field is set.
				if ((args == null) || (args.length == 0)) {
					JOptionPane.showMessageDialog(null,
							Resources.global.getString("INVALID_PARAMETERS"));
					System.exit(0);
				}

				// A blank first argument leaves _updateApplication at 0, so no download happens.
				// Non-numeric text throws NumberFormatException.
				if ((args != null) && (args[0].trim().length() > 0))
					_app._updateApplication = Integer.parseInt(args[0]);

				if ((args != null) && (args[1].trim().length() > 0))
					_app._urlsForUpdateDesktop = args[1];

				if ((args != null) && (args[2].trim().length() > 0))
					_app.applicationFolder = args[2];

				try {
					_app.Initialize();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Exits with status 1, the same status MainPanel uses after a successful restart.
		if (e.getSource() == jButtonClose)
			System.exit(1);
	}

}
