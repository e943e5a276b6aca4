/*
 * Keeps the user's address book and a cached list of service providers as XML files in the user
 * folder, and exports contacts as vCard text. Lookups read a file with readContacts, XML-decoding
 * each field, and pass the list through filter, which gives null instead of an empty list.
 * saveContact reads the address book without decoding, merges a batch of adds, replaces and
 * deletes by ID and rewrites the whole file. loadServiceProvidersContacts first refreshes the
 * cached file from the account service when one is set and keeps the old file when the call fails.
 * No state is held besides the main panel; all paths come from MainPanel._strUserPath.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.ExtensionFilter;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Address book of the user, kept in <user folder>/Contacts.xml
 * (<Contacts> holding one <Contact> per contact, as clsContact.save writes
 * it, plus ID, MemberID, Category and Country). The service providers list
 * comes from the account service (GetUserContacts, <Contact> elements of the
 * same format) and is kept in <user folder>/ServiceProviders.xml for when the
 * service can't be reached. Values are stored as the callers give them
 * (XML-encoded by FormEditContact, plain by the import) and are read back plain.
 */
public class ContactsManager
{
	public static final String CONTACTS_FILE = "Contacts.xml";
	public static final String SERVICE_PROVIDERS_FILE = "ServiceProviders.xml";
	private static final String ROOT = "Contacts";

	private MainPanel _mainPanel;

	public ContactsManager(MainPanel mainPanel)
	{
		_mainPanel = mainPanel;
	}

	/**
	 * @param like filter: its member id (when not empty) and its ID (when not -1)
	 * @param full unused: a contact is always read with all its fields
	 * @return the matching contacts (clsContact); null when none matches, as
	 *         the dialogs' "!= null" checks expect
	 */
	public ArrayList<Reportable> loadContacts(clsContact like, boolean full)
	{
		// Address book first; the service providers file is searched only when nothing matched and
		// a specific ID is asked for.
		ArrayList<Reportable> found = filter(readContacts(new File(MainPanel._strUserPath, CONTACTS_FILE), true), like);
		// a service provider (the contacts picker's second tab) is read by its ID too
		if (found == null && like != null && like.ID != -1)
			found = filter(readContacts(new File(MainPanel._strUserPath, SERVICE_PROVIDERS_FILE), true), like);
		return found;
	}

	public ArrayList<Reportable> loadServiceProvidersContacts(clsContact like, boolean full)
	{
		File file = new File(MainPanel._strUserPath, SERVICE_PROVIDERS_FILE);
		if (MainPanel.get_webService() != null)
		{
			try
			{
				ArrayList<clsContact> online = new ArrayList<clsContact>();
				for (Node node : XmlUtil.getNodes(MainPanel.get_webService().getUserContacts(), "Contact"))
					online.add(readContact(node, false));
				// Only a successful service call replaces the cache; on RemoteCallFailure the
				// previous file is read below.
				writeContacts(online, file);
			}
			catch (RemoteCallFailure e)
			{
				System.out.println("Service providers: " + e.getMessage());
			}
		}
		return filter(readContacts(file, true), like);
	}

	/**
	 * Adds the contacts whose ID is -1 (giving them a new ID), replaces those
	 * with a known ID and deletes those marked for delete.
	 * @return true when the address book was written
	 */
	public synchronized boolean saveContact(ArrayList<Reportable> contacts)
	{
		File file = new File(MainPanel._strUserPath, CONTACTS_FILE);
		ArrayList<clsContact> all = readContacts(file, false);
		// An unreadable address book gives null, and returning here keeps it from being
		// overwritten by a list built from nothing.
		if (all == null)
			return false;
		int nextId = 0;
		for (clsContact cont : all)
			nextId = Math.max(nextId, cont.ID);
		for (Reportable rep : contacts)
		{
			clsContact cont = (clsContact) rep;
			int idx = indexOf(all, cont.ID);
			if (cont.markForDelete)
			{
				if (idx >= 0)
					all.remove(idx);
			}
			else if (idx >= 0)
			{
				all.set(idx, cont);
			}
			else
			{
				// A contact that has an ID but isn't on file is added under that ID; only -1 gets
				// a new one.
				if (cont.ID == -1)
					cont.ID = ++nextId;
				all.add(cont);
			}
		}
		return writeContacts(all, file);
	}

	/**
	 * Asks for a vCard file and writes the contacts to it.
	 */
	public void writeCardFile(ArrayList<clsContact> contacts)
	{
		JFileChooser chooser = new JFileChooser(MainPanel._strUserPath);
		chooser.setFileFilter(new ExtensionFilter(Resources.global.getString("VCF_FILES"), new String[] { ".vcf" }));
		// A single contact suggests its own name as the file name, e.g. "Smith" gives "Smith.vcf";
		// several suggest "contacts.vcf".
		String name = contacts.size() == 1 ? contacts.get(0).toString().trim() : "";
		chooser.setSelectedFile(new File(name.length() > 0 ? name + ".vcf" : "contacts.vcf"));
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		// ".vcf" is appended unless the chosen name already ends in .vcf or .vcard, ignoring case.
		if (!file.getName().toLowerCase().endsWith(".vcf") && !file.getName().toLowerCase().endsWith(".vcard"))
			file = new File(file.getPath() + ".vcf");
		Writer out = null;
		try
		{
			out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			for (clsContact cont : contacts)
				out.write(toVCard(cont));
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, Resources.global.getString("EXPORT_FAILED"));
		}
		finally
		{
			try { if (out != null) out.close(); } catch (Exception e) { }
		}
	}

	// ------------------------------------------------------------------

	private static ArrayList<Reportable> filter(ArrayList<clsContact> all, clsContact like)
	{
		if (all == null)
			return null;
		ArrayList<Reportable> result = new ArrayList<Reportable>();
		for (clsContact cont : all)
		{
			// The member id only filters when both sides have one: a filter "A1" still matches a
			// contact without a member id.
			if (like != null && like._strMemberID.length() > 0 && cont._strMemberID.length() > 0
					&& !like._strMemberID.equals(cont._strMemberID))
				continue;
			if (like != null && like.ID != -1 && like.ID != cont.ID)
				continue;
			result.add(cont);
		}
		return result.isEmpty() ? null : result;
	}

	private static int indexOf(ArrayList<clsContact> all, int id)
	{
		if (id == -1)
			return -1;
		for (int i = 0; i < all.size(); i++)
		{
			if (all.get(i).ID == id)
				return i;
		}
		return -1;
	}

	private static ArrayList<clsContact> readContacts(File file, boolean decode)
	{
		ArrayList<clsContact> result = new ArrayList<clsContact>();
		// A missing file counts as an empty list, while a parse or read error gives null; callers
		// tell the two apart.
		if (!file.exists())
			return result;
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			Document doc = XmlUtil.getDOMDocument(in);
			if (doc == null)
				return null;
			for (Node node : XmlUtil.getNodes(doc.getDocumentElement(), "Contact"))
				result.add(readContact(node, decode));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try { if (in != null) in.close(); } catch (Exception e) { }
		}
		return result;
	}

	private static clsContact readContact(Node node, boolean decode)
	{
		clsContact cont = new clsContact();
		try
		{
			cont.ID = Integer.parseInt(XmlUtil.getSingleNodeContent(node, "ID").trim());
		}
		catch (NumberFormatException e)
		{
			// A missing or non-numeric ID reads as -1, the value saveContact treats as new.
			cont.ID = -1;
		}
		cont._strMemberID = value(node, "MemberID", decode);
		cont._strCategory = value(node, "Category", decode);
		cont._strCountry = value(node, "Country", decode);
		cont._strFirstName = value(node, "FirstName", decode);
		cont._strLastName = value(node, "LastName", decode);
		cont._strCompanyName = value(node, "CompanyName", decode);
		cont._strEmail = value(node, "Email", decode);
		cont._strBusinessPhone = value(node, "BusinessPhone", decode);
		cont._strBusinessFax = value(node, "BusinessFax", decode);
		cont._strHomePhone = value(node, "HomePhone", decode);
		cont._strHomeFax = value(node, "HomeFax", decode);
		cont._strWebPage = value(node, "WebPage", decode);
		cont._strMobilePhone = value(node, "MobilePhone", decode);
		cont._strAddress1 = value(node, "Address1", decode);
		cont._strAddress2 = value(node, "Address2", decode);
		cont._strCity = value(node, "City", decode);
		cont._strState = value(node, "State", decode);
		cont._strZipCode = value(node, "ZipCode", decode);
		cont._strNotes = value(node, "Notes", decode);
		cont._strMiddleName = value(node, "MiddleName", decode);
		cont._strSuffix = value(node, "Suffix", decode);
		cont._strPrefix = value(node, "Prefix", decode);
		return cont;
	}

	private static String value(Node node, String name, boolean decode)
	{
		String value = XmlUtil.getSingleNodeContent(node, name);
		return decode ? XmlUtil.xmlDecode(value) : value;
	}

	private static boolean writeContacts(ArrayList<clsContact> contacts, File file)
	{
		Document doc = XmlUtil.getDOMDocument();
		Element root = doc.createElement(ROOT);
		doc.appendChild(root);
		for (clsContact cont : contacts)
		{
			// Relies on clsContact.save appending the contact element as root's last child, to
			// which the extra fields are added.
			cont.save(root, doc);
			Element elem = (Element) root.getLastChild();
			XmlUtil.appendChild(elem, "ID", String.valueOf(cont.ID));
			XmlUtil.appendChild(elem, "MemberID", cont._strMemberID);
			XmlUtil.appendChild(elem, "Category", cont._strCategory);
			XmlUtil.appendChild(elem, "Country", cont._strCountry);
		}
		OutputStream out = null;
		try
		{
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			XmlUtil.writeFragment(doc, out);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try { if (out != null) out.close(); } catch (Exception e) { }
		}
	}

	/**
	 * vCard 2.1 text of a contact (plain as loadContacts reads it, or XML-encoded
	 * as FormEditContact's export gives it).
	 */
	private static String toVCard(clsContact cont)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:VCARD\r\nVERSION:2.1\r\n");
		sb.append("N:").append(v(cont._strLastName)).append(';').append(v(cont._strFirstName)).append(';')
				.append(v(cont._strMiddleName)).append(';').append(v(cont._strPrefix)).append(';')
				.append(v(cont._strSuffix)).append("\r\n");
		sb.append("FN:").append(v(cont.toString().replaceAll("\\s+", " "))).append("\r\n");
		line(sb, "ORG", cont._strCompanyName);
		line(sb, "TEL;WORK;VOICE", cont._strBusinessPhone);
		line(sb, "TEL;WORK;FAX", cont._strBusinessFax);
		line(sb, "TEL;HOME;VOICE", cont._strHomePhone);
		line(sb, "TEL;HOME;FAX", cont._strHomeFax);
		line(sb, "TEL;CELL;VOICE", cont._strMobilePhone);
		if ((cont._strAddress1 + cont._strAddress2 + cont._strCity + cont._strState + cont._strZipCode).trim().length() > 0)
			sb.append("ADR;WORK:;").append(v(cont._strAddress2)).append(';').append(v(cont._strAddress1)).append(';')
					.append(v(cont._strCity)).append(';').append(v(cont._strState)).append(';')
					.append(v(cont._strZipCode)).append(';').append(v(cont._strCountry)).append("\r\n");
		line(sb, "URL", cont._strWebPage);
		line(sb, "EMAIL;PREF;INTERNET", cont._strEmail);
		line(sb, "NOTE", cont._strNotes);
		sb.append("END:VCARD\r\n");
		return sb.toString();
	}

	private static void line(StringBuilder sb, String name, String value)
	{
		if (value != null && value.trim().length() > 0)
			sb.append(name).append(':').append(v(value)).append("\r\n");
	}

	private static String v(String value)
	{
		if (value == null)
			return "";
		// "\r\n" is replaced before "\n" so a Windows line break becomes one escaped newline, not
		// an escape plus a stray carriage return; "a;b" becomes "a\;b".
		return XmlUtil.xmlDecode(value).replace("\r\n", "\\n").replace("\n", "\\n").replace(";", "\\;");
	}
}
