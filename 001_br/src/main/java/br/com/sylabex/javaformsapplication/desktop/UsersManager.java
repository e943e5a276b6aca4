/*
 * Keeps the local users of the computer in a list that is read from users.xml in the user folder
 * when the object is built, and written back whole by save. startUser runs at program start: it
 * makes sure a user exists, then repeats the sign-in dialog until the account service accepts the
 * credentials or the user gives up. openUserManager edits the current user's settings in a modal
 * dialog and reports what changed through three public flags. openEsignaturesProfile edits the
 * signing engine and DocuSign login. Account calls go through the shared
 * MainPanel.get_webService().
 */
package br.com.sylabex.javaformsapplication.desktop;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;

import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.DocusignOauth;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The users of this computer (users.xml in the user folder): sign-in at start,
 * the user profile dialog and the e-signatures profile.
 * Its dialogs are FormNewUser (a new local user) and FormLog (the account sign-in).
 */
public class UsersManager {

	public static final String USERS_FILE = "users.xml";
	/**
	 * The index order matches the language combo in openUserManager: 0 is English ("eng"), 1 is
	 * Spanish ("esp").
	 */
	private static final String[] LANGUAGES = { "eng", "esp" };

	/**
	 * Order matters: startUser takes index 0 when there is no current user, and setCurrentUser
	 * moves each chosen user to the front.
	 */
	public ArrayList<LocalUser> localUsers = new ArrayList<LocalUser>();
	public LocalUser currentUser = null;
	/**
	 * These three flags are cleared at the start of each openUserManager call and tell the caller
	 * what the dialog changed.
	 */
	public boolean isLanguageChanged = false;
	public boolean isUserChanged = false;
	public boolean isMemberChanged = false;

	private Frame _owner;
	private String _userFolder;

	public UsersManager(Frame owner, String userFolder) {
		_owner = owner;
		_userFolder = userFolder;
		// Loading here fills localUsers before startUser checks whether any user exists.
		load();
	}

	private File getUsersFile() {
		return new File(_userFolder + File.separator + USERS_FILE);
	}

	private void load() {
		localUsers.clear();
		File f = getUsersFile();
		// A missing file leaves the list empty, so startUser asks for a new local user.
		if (!f.exists())
			return;
		try {
			InputStream in = new FileInputStream(f);
			Document doc = XmlUtil.getDOMDocument(in);
			in.close();
			if (doc == null)
				return;
			// Only direct "user" element children are read, in file order; any other node is
			// skipped.
			for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "user".equals(n.getNodeName())) {
					LocalUser user = new LocalUser();
					user.loadXml((Element) n);
					localUsers.add(user);
				}
			}
		} catch (Exception e) {
			// Users read before the error stay in the list; the failure is only printed.
			System.out.println("Could not read the users file: " + e.getMessage());
		}
	}

	public void save() {
		File f = getUsersFile();
		// Creates the user folder if needed, so the first save in a fresh folder can open the
		// file.
		f.getParentFile().mkdirs();
		Document doc = XmlUtil.getDOMDocument();
		Element root = doc.createElement("users");
		doc.appendChild(root);
		for (LocalUser user : localUsers) {
			Element elem = doc.createElement("user");
			root.appendChild(elem);
			user.saveXml(elem);
		}
		// The file is rewritten from localUsers every time; a write failure is only printed, and
		// the in-memory list is kept.
		try {
			OutputStream out = new FileOutputStream(f);
			XmlUtil.writeFragment(root, out);
			out.close();
		} catch (Exception e) {
			System.out.println("Could not write the users file: " + e.getMessage());
		}
	}

	/**
	 * Called from the applet, nothing goes to disk and the changes live only in memory.
	 */
	public void save(boolean fromApplet) {
		if (!fromApplet)
			save();
	}

	public void setCurrentUser(LocalUser user) {
		currentUser = user;
		// the account service's calls go with the current user's account
		if (user != null && MainPanel.get_webService() != null)
			MainPanel.get_webService().ResetCredentials(user);
		// indexOf > 0 leaves a user that is already first (0), or not in the list (-1), where it
		// is. For example, [A,B,C] with C chosen becomes [C,A,B].
		if (user != null && localUsers.indexOf(user) > 0) {
			// the last user goes first, so that the next start picks him
			localUsers.remove(user);
			localUsers.add(0, user);
		}
	}

	/**
	 * Sign-in at start: a new local user when there is none, then the account
	 * user and password checked by the account service.
	 * @return false when the user gives up (the program quits)
	 */
	public boolean startUser() {
		// With no users, the new-user dialog must be confirmed or the start fails.
		if (localUsers.size() == 0 && !addNewUser())
			return false;
		if (currentUser == null)
			setCurrentUser(localUsers.get(0));

		// userId carries across tries, so after a failed sign-in the dialog shows the ID that was
		// last typed.
		String userId = currentUser._strUserID;
		while (true) {
			FormLog log = new FormLog(_owner, true);
			log.setTitle(Resources.global.getString("FORM_LOGIN_TITLE") + " - " + currentUser._strName);
			log.jTextUser.setText(userId);
			log.setLocationRelativeTo(_owner);
			log.setVisible(true);
			// Any response other than "ok", closing the dialog included, ends the start with
			// false.
			if (!"ok".equals(log._response))
				return false;

			userId = log.jTextUser.getText().trim();
			String password = new String(log.jPasswordField.getPassword());
			if (signIn(currentUser, userId, password)) {
				// Saving on success keeps the reordered list and the accepted credentials for the
				// next start.
				save();
				return true;
			}
			// %1 in the message is replaced by the ID that was rejected.
			String msg = Resources.global.getString("ZFO_ACCT_CHANGED_FAILED").replace("%1", userId);
			JOptionPane.showMessageDialog(_owner, msg);
		}
	}

	/**
	 * Signs the user in to the account service and reads his profile.
	 */
	public boolean signIn(LocalUser user, String userId, String password) {
		ZipFormServices service = MainPanel.get_webService();
		String memberGuid = service.authenticateZFOUser(userId, password, "");
		// A null or blank member GUID means the service rejected the credentials; the user object
		// is left unchanged.
		if (memberGuid == null || memberGuid.trim().length() == 0)
			return false;

		user._strUserID = userId;
		user._strPassword = password;
		user.zfoMemberGuid = memberGuid;
		// ResetCredentials comes before the userId override, so later service calls carry the
		// member GUID rather than the typed ID.
		service.ResetCredentials(user);
		service.getZfoCredentials().userId = memberGuid;
		// A failure reading the profile or libraries does not undo the sign-in: once
		// authenticated, the method returns true.
		try {
			Node profile = service.getZFOUserProfile();
			if (profile != null)
				user.userProfile.loadProfile(profile);
			ArrayList<ClsLibraryDetail> libs = service.getUserLibrariesAndForms();
			if (libs != null)
				user.libraries = libs;
		} catch (RemoteCallFailure e) {
			System.out.println("Could not read the user profile: " + e.getMessage());
		}
		return true;
	}

	private boolean addNewUser() {
		FormNewUser form = new FormNewUser(_owner);
		form.setLocationRelativeTo(_owner);
		form.setVisible(true);
		if (!form.isOk)
			return false;
		LocalUser user = new LocalUser(form.userName);
		// The first local user is always an administrator, whatever was ticked.
		user._isAdmin = form.admRights || localUsers.size() == 0;
		// The new user's language follows the program's locale: "esp" for Spanish, otherwise
		// "eng".
		user._strLanguage = Resources.global.getLocale().getLanguage().equals("es") ? "esp" : "eng";
		localUsers.add(user);
		return true;
	}

	/**
	 * The user profile dialog: local user, language, account, auto-save.
	 */
	public void openUserManager(boolean fromApplet) {
		isLanguageChanged = false;
		isUserChanged = false;
		isMemberChanged = false;
		if (currentUser == null)
			return;
		currentUser.keepPreviousCredentials();

		final JDialog dlg = new JDialog(_owner, Resources.global.getString("FORM_USER_PROFILE_TITLE"), true);
		// The combo is built from a snapshot of the list; users created in the dialog are added to
		// it by hand at 715.
		final JComboBox users = new JComboBox(localUsers.toArray());
		users.setSelectedItem(currentUser);
		users.setEnabled(!fromApplet);
		JButton newUser = new JButton(Resources.global.getString("USER_PROFILE_NEW_USER"));
		newUser.setEnabled(!fromApplet);
		final JComboBox language = new JComboBox(new String[] { Resources.global.getString("LANGUAGE_ENGLISH"),
				Resources.global.getString("LANGUAGE_SPANISH") });
		final JTextField userId = new JTextField(currentUser._strUserID);
		final JPasswordField password = new JPasswordField(currentUser._strPassword);
		final JSpinner autoSave = new JSpinner(new SpinnerNumberModel(currentUser._autoSaveMinutes, 0, 120, 1));
		final JCheckBox autoLogin = new JCheckBox(Resources.global.getString("USER_PROFILE_AUTO_LOGIN"), currentUser._autoLogin);
		final JTextArea info = new JTextArea(6, 30);
		info.setEditable(false);
		// A one-element array lets the OK listener report back out of the anonymous class.
		final boolean[] ok = { false };
		// The list size before the dialog opens, so that Cancel can drop the users created in it.
		int count = localUsers.size();

		// Copies the selected user's settings into the fields, on every selection change and once
		// at 711 for the first fill. Edits made before switching user are overwritten and not
		// kept.
		ActionListener fill = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LocalUser u = (LocalUser) users.getSelectedItem();
				language.setSelectedIndex("esp".equals(u._strLanguage) ? 1 : 0);
				userId.setText(u._strUserID);
				password.setText(u._strPassword);
				autoSave.setValue(u._autoSaveMinutes);
				autoLogin.setSelected(u._autoLogin);
				info.setText(getProfileText(u));
			}
		};
		users.addActionListener(fill);
		fill.actionPerformed(null);
		newUser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (addNewUser()) {
					// addNewUser appends, so the last list element is the user just created.
					users.addItem(localUsers.get(localUsers.size() - 1));
					users.setSelectedIndex(users.getItemCount() - 1);
				}
			}
		});

		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.add(new JLabel(Resources.global.getString("USER")));
		JPanel userPanel = new JPanel(new BorderLayout(4, 0));
		userPanel.add(users, BorderLayout.CENTER);
		userPanel.add(newUser, BorderLayout.EAST);
		fields.add(userPanel);
		fields.add(new JLabel(Resources.global.getString("USER_PROFILE_LANGUAGE")));
		fields.add(language);
		fields.add(new JLabel(Resources.global.getString("USER_PROFILE_ACCOUNT_USER")));
		fields.add(userId);
		fields.add(new JLabel(Resources.global.getString("PASSWORD")));
		fields.add(password);
		fields.add(new JLabel(Resources.global.getString("USER_PROFILE_AUTO_SAVE")));
		fields.add(autoSave);
		fields.add(new JLabel(""));
		fields.add(autoLogin);

		JButton ok1 = new JButton(Resources.global.getString("IDOK"));
		JButton cancel = new JButton(Resources.global.getString("IDCANCEL"));
		ok1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok[0] = true;
				dlg.setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok1);
		buttons.add(cancel);

		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(fields, BorderLayout.NORTH);
		content.add(new JScrollPane(info), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dlg.setContentPane(content);
		dlg.getRootPane().setDefaultButton(ok1);
		dlg.pack();
		dlg.setLocationRelativeTo(_owner);
		dlg.setVisible(true);
		// The dialog is modal: this line runs only after OK or Cancel has hidden it.
		if (!ok[0]) {
			localUsers.subList(count, localUsers.size()).clear(); // the new users go with Cancel
			return;
		}

		LocalUser selected = (LocalUser) users.getSelectedItem();
		// A new selection goes through setCurrentUser, which resets the service credentials and
		// moves that user to the front.
		if (selected != currentUser) {
			setCurrentUser(selected);
			isUserChanged = true;
		}
		String lang = LANGUAGES[language.getSelectedIndex()];
		String shown = Resources.global.getLocale().getLanguage().equals("es") ? "esp" : "eng";
		// Compares with the language the program now shows, not with the user's old setting. For
		// example, a Spanish locale shows "esp", so picking English gives "eng" and a change.
		isLanguageChanged = !lang.equals(shown);
		currentUser._strLanguage = lang;
		String newPassword = new String(password.getPassword());
		// A changed ID also sets isMemberChanged; a changed password alone sets only
		// isUserChanged.
		if (!userId.getText().trim().equals(currentUser._strUserID) || !newPassword.equals(currentUser._strPassword)) {
			isMemberChanged = !userId.getText().trim().equals(currentUser._strUserID);
			currentUser._strUserID = userId.getText().trim();
			currentUser._strPassword = newPassword;
			isUserChanged = true;
		}
		// The spinner model keeps the value between 0 and 120 minutes.
		currentUser._autoSaveMinutes = (Integer) autoSave.getValue();
		currentUser._autoLogin = autoLogin.isSelected();
		save(fromApplet);
	}

	private String getProfileText(LocalUser u) {
		StringBuilder sb = new StringBuilder();
		sb.append(Resources.global.getString("USER_PROFILE_NAME")).append(": ").append(u.getDisplayName()).append('\n');
		sb.append(Resources.global.getString("USER_PROFILE_EMAIL")).append(": ").append(u.userProfile._strEMail).append('\n');
		sb.append(Resources.global.getString("USER_PROFILE_MEMBER")).append(": ").append(u.userProfile._strMemberId).append('\n');
		sb.append(Resources.global.getString("FORM_USER_PROPERTIES_TAB_LIBRARIES")).append(":\n");
		for (ClsLibraryDetail lib : u.libraries)
			sb.append("  ").append(lib._strName).append(" (").append(lib._forms.size()).append(")\n");
		return sb.toString();
	}

	/**
	 * The e-signatures profile: which service signs, and the DocuSign account.
	 */
	public void openEsignaturesProfile() {
		if (currentUser == null)
			return;
		JComboBox engine = new JComboBox(LocalUser.SignEngine.values());
		engine.setSelectedItem(currentUser.getSelectedSignatureEngine());
		DocusignLogin login = currentUser.getDocusignLogin();
		JTextField email = new JTextField(login.getEmail());
		JPasswordField pwd = new JPasswordField(login.getPassword());
		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		panel.add(new JLabel(Resources.global.getString("ESIGNATURES_PROFILE_ENGINE")));
		panel.add(engine);
		panel.add(new JLabel(Resources.global.getString("USER_PROFILE_EMAIL")));
		panel.add(email);
		panel.add(new JLabel(Resources.global.getString("PASSWORD")));
		panel.add(pwd);
		// The OAuth sign-in button appears only when the user's profile allows it.
		if (currentUser.userProfile.showDocusignButton()) {
			JButton oauth = new JButton(Resources.global.getString("ESIGNATURES_PROFILE_DOCUSIGN_SIGNIN"));
			oauth.addActionListener(e -> signInDocusign(login));
			panel.add(new JLabel());
			panel.add(oauth);
		}
		int res = JOptionPane.showConfirmDialog(_owner, panel, Resources.global.getString("ESIGNATURES_PROFILE_TITLE"),
				JOptionPane.OK_CANCEL_OPTION);
		// The engine, email and password reach the user only on OK.
		if (res == JOptionPane.OK_OPTION) {
			currentUser._signEngine = (LocalUser.SignEngine) engine.getSelectedItem();
			login.setEmail(email.getText().trim());
			login.setPassword(new String(pwd.getPassword()));
			save(MainPanel._FromApplet);
		}
	}

	/**
	 * The DocuSign sign-in in the browser (OAuth); the tokens it brings are kept with the user.
	 */
	private void signInDocusign(final DocusignLogin login) {
		DocusignOauth.execute(tokens -> {
			// Null tokens, or tokens without OAuth, keep nothing and show no message.
			if (tokens == null || !tokens.hasOauth())
				return;
			login.setAccessToken(tokens.getAccessToken());
			login.setExpiration(tokens.getExpiration());
			login.setRefreshToken(tokens.getRefreshToken());
			// The tokens are saved at once, even if the profile dialog is later cancelled.
			save(MainPanel._FromApplet);
			// The confirmation is posted to the Swing event thread with invokeLater.
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(_owner,
					Resources.global.getString("ESIGNATURES_PROFILE_DOCUSIGN_SIGNED_IN")));
		});
	}
}
