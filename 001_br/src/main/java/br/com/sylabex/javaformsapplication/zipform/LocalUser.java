/*
 * Holds one local user's account, preferences, profile, libraries and sub-form data, and converts
 * them to and from a DOM element. saveXml writes the plain fields as attributes, then appends
 * UserProfile, libraries and SubForm children, and lets a DocusignLogin write itself only when one
 * exists. loadXml reads the same names back, building fresh profile, library and sub-form objects
 * so nothing from an earlier load remains. keepPreviousCredentials and restorePreviousCredentials
 * work as a pair: the first snapshots the four account fields so the second can put them back.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import com.pelvaren.javaforms.esignatures.DocusignLogin;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One user of this computer: the account he signs in with, his language,
 * preferences, the profile and the libraries the account service gave him.
 * Kept by UsersManager in the users file.
 */
public class LocalUser {

	/**
	 * Stored by constant name in the signEngine attribute, so a renamed constant makes older saved
	 * values load as DOCUSIGN.
	 */
	public enum SignEngine { DOCUSIGN, SIGNIX }

	public String _strName = "";
	public boolean _isAdmin = false;
	public String _strLanguage = "eng";
	public String _strUserID = "";
	public String _strPassword = "";
	public String zfoMemberGuid = "";
	public boolean _strFromAssociation = false;
	public boolean _autoLogin = false;
	/**
	 * MainPanel treats 0 or less as auto-save off and turns a positive value into that many
	 * minutes between saves.
	 */
	public int _autoSaveMinutes = 10;
	public String _strDefaultInterestRate = "";
	public String _strLastTransaction = "";
	/**
	 * A packed RGB int, so it round-trips through the textColor attribute as a plain number;
	 * getActiveTextColor builds a Color from it.
	 */
	public int _activeTextColor = Color.BLUE.getRGB();
	public boolean _ignorePrintRez = false;
	public boolean _doNotShowSmartScriptHelp = false;
	public SignEngine _signEngine = SignEngine.DOCUSIGN;

	public UserProfile userProfile = new UserProfile();
	public ArrayList<ClsLibraryDetail> libraries = new ArrayList<ClsLibraryDetail>();
	public SubFormsMetaData subformMetaData = new SubFormsMetaData();

	/**
	 * Created on first call to getDocusignLogin or set from outside; while it is null, saveXml
	 * writes nothing for it.
	 */
	private DocusignLogin docusignLogin = null;

	/**
	 * Snapshot filled by keepPreviousCredentials; until that runs, all four are empty or false, so
	 * restoring first blanks the credentials.
	 */
	private String _prevUserID = "";
	private String _prevPassword = "";
	private String _prevMemberGuid = "";
	private boolean _prevFromAssociation = false;

	public LocalUser() {
	}

	public LocalUser(String name) {
		_strName = name;
	}

	/**
	 * Returns the first non-blank choice: the profile's display name, then first and last name
	 * joined and trimmed (first "Ana" with an empty last name gives "Ana", with no stray space),
	 * then the user name.
	 */
	public String getDisplayName() {
		if (userProfile != null) {
			if (userProfile._strDisplayName.trim().length() > 0)
				return userProfile._strDisplayName;
			String full = (userProfile._strFirstName + " " + userProfile._strLastName).trim();
			if (full.length() > 0)
				return full;
		}
		return _strName;
	}

	public boolean isAutoLogin() {
		return _autoLogin;
	}

	public void setFilenameLastTransaction(File file) {
		// A null file stores an empty string, which is what loadXml reads back from a blank
		// lastTransaction attribute.
		_strLastTransaction = (file == null) ? "" : file.getAbsolutePath();
	}

	public Color getActiveTextColor() {
		return new Color(_activeTextColor);
	}

	public boolean ignorePrintRez() {
		return _ignorePrintRez;
	}

	public void setIgnorePrintRez(boolean ignore) {
		_ignorePrintRez = ignore;
	}

	public boolean doNotShowSmartScriptHelp() {
		return _doNotShowSmartScriptHelp;
	}

	public void setDoNotShowSmartScriptHelp(boolean value) {
		_doNotShowSmartScriptHelp = value;
	}

	public SignEngine getSelectedSignatureEngine() {
		return _signEngine;
	}

	public DocusignLogin getDocusignLogin() {
		if (docusignLogin == null)
			docusignLogin = new DocusignLogin();
		return docusignLogin;
	}

	public void setDocusignLogin(DocusignLogin login) {
		docusignLogin = login;
	}

	/** Keeps the account credentials, so that a failed change can be undone. */
	public void keepPreviousCredentials() {
		_prevUserID = _strUserID;
		_prevPassword = _strPassword;
		_prevMemberGuid = zfoMemberGuid;
		_prevFromAssociation = _strFromAssociation;
	}

	public void restorePreviousCredentials() {
		_strUserID = _prevUserID;
		_strPassword = _prevPassword;
		zfoMemberGuid = _prevMemberGuid;
		_strFromAssociation = _prevFromAssociation;
	}

	public void saveXml(Element user) {
		// Child elements are created from the user element's own document, so they can be appended
		// to it.
		Document doc = user.getOwnerDocument();
		user.setAttribute("name", _strName);
		user.setAttribute("admin", "" + _isAdmin);
		user.setAttribute("language", _strLanguage);
		user.setAttribute("userId", _strUserID);
		user.setAttribute("password", _strPassword);
		user.setAttribute("memberGuid", zfoMemberGuid);
		user.setAttribute("fromAssociation", "" + _strFromAssociation);
		user.setAttribute("autoLogin", "" + _autoLogin);
		user.setAttribute("autoSave", "" + _autoSaveMinutes);
		user.setAttribute("interestRate", _strDefaultInterestRate);
		user.setAttribute("lastTransaction", _strLastTransaction);
		user.setAttribute("textColor", "" + _activeTextColor);
		user.setAttribute("ignorePrintRez", "" + _ignorePrintRez);
		user.setAttribute("noSmartScriptHelp", "" + _doNotShowSmartScriptHelp);
		user.setAttribute("signEngine", _signEngine.name());

		Element profile = doc.createElement("UserProfile");
		user.appendChild(profile);
		userProfile.saveProfile(profile);

		Element libs = doc.createElement("libraries");
		user.appendChild(libs);
		for (ClsLibraryDetail lib : libraries)
			lib.saveLibAndForms(libs);

		Element subForm = doc.createElement("SubForm");
		user.appendChild(subForm);
		subformMetaData.saveSubformMetaData(subForm);

		// A login is written only if it was loaded from XML, set, or requested through
		// getDocusignLogin.
		if (docusignLogin != null)
			docusignLogin.saveXml(user);
	}

	public void loadXml(Element user) {
		_strName = user.getAttribute("name");
		_isAdmin = Boolean.parseBoolean(user.getAttribute("admin"));
		// The language falls back to "eng" when the attribute is empty, the same value the field
		// starts with.
		_strLanguage = XmlUtil.getAttribute(user, "language");
		if (_strLanguage.length() == 0)
			_strLanguage = "eng";
		_strUserID = user.getAttribute("userId");
		_strPassword = user.getAttribute("password");
		zfoMemberGuid = user.getAttribute("memberGuid");
		// parseBoolean gives false for a missing attribute (an empty string) or for anything but
		// "true" in any letter case, so absent flags load as false.
		_strFromAssociation = Boolean.parseBoolean(user.getAttribute("fromAssociation"));
		_autoLogin = Boolean.parseBoolean(user.getAttribute("autoLogin"));
		_autoSaveMinutes = XmlUtil.getAttribute(user, "autoSave", 10);
		_strDefaultInterestRate = user.getAttribute("interestRate");
		_strLastTransaction = user.getAttribute("lastTransaction");
		_activeTextColor = XmlUtil.getAttribute(user, "textColor", Color.BLUE.getRGB());
		_ignorePrintRez = Boolean.parseBoolean(user.getAttribute("ignorePrintRez"));
		_doNotShowSmartScriptHelp = Boolean.parseBoolean(user.getAttribute("noSmartScriptHelp"));
		// valueOf throws for an empty or unknown name, so a missing or unrecognised signEngine
		// attribute loads as DOCUSIGN.
		try {
			_signEngine = SignEngine.valueOf(user.getAttribute("signEngine"));
		} catch (Exception e) {
			_signEngine = SignEngine.DOCUSIGN;
		}

		Node profile = ClsXmlDocument.getFirstNamedChild(user, "UserProfile");
		// A new profile replaces the old one even when the UserProfile child is absent, so a
		// reload never keeps the previous profile.
		userProfile = new UserProfile();
		if (profile != null)
			userProfile.loadProfile(profile);

		libraries = new ArrayList<ClsLibraryDetail>();
		Node libs = ClsXmlDocument.getFirstNamedChild(user, "libraries");
		if (libs != null) {
			// Only element children become libraries; whitespace text nodes between the tags are
			// skipped.
			for (Node n = libs.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					ClsLibraryDetail lib = new ClsLibraryDetail();
					lib.loadLibAndForms((Element) n);
					libraries.add(lib);
				}
			}
		}

		Node subForm = ClsXmlDocument.getFirstNamedChild(user, "SubForm");
		subformMetaData = new SubFormsMetaData();
		if (subForm != null)
			subformMetaData.loadSubformMetaData(subForm);

		Node ds = ClsXmlDocument.getFirstNamedChild(user, "DocusignLogin");
		// With no DocusignLogin child, the login already held is left as it was.
		if (ds != null) {
			docusignLogin = new DocusignLogin();
			docusignLogin.loadXml((Element) ds);
		}
	}

	@Override
	public String toString() {
		return _strName;
	}
}
