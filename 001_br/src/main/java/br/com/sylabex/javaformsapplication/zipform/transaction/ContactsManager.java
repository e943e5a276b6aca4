package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.ExtensionFilter;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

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
 * is read from <user folder>/ServiceProviders.xml, same format, when present.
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
	 * @return the matching contacts (clsContact)
	 */
	public ArrayList<Reportable> loadContacts(clsContact like, boolean full)
	{
		return filter(readContacts(new File(MainPanel._strUserPath, CONTACTS_FILE)), like);
	}

	public ArrayList<Reportable> loadServiceProvidersContacts(clsContact like, boolean full)
	{
		return filter(readContacts(new File(MainPanel._strUserPath, SERVICE_PROVIDERS_FILE)), like);
	}

	/**
	 * Adds the contacts whose ID is -1 (giving them a new ID), replaces those
	 * with a known ID and deletes those marked for delete.
	 * @return true when the address book was written
	 */
	public synchronized boolean saveContact(ArrayList<Reportable> contacts)
	{
		File file = new File(MainPanel._strUserPath, CONTACTS_FILE);
		ArrayList<clsContact> all = readContacts(file);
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
		String name = contacts.size() == 1 ? contacts.get(0).toString().trim() : "";
		chooser.setSelectedFile(new File(name.length() > 0 ? name + ".vcf" : "contacts.vcf"));
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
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
		ArrayList<Reportable> result = new ArrayList<Reportable>();
		for (clsContact cont : all)
		{
			if (like != null && like._strMemberID.length() > 0 && cont._strMemberID.length() > 0
					&& !like._strMemberID.equals(cont._strMemberID))
				continue;
			if (like != null && like.ID != -1 && like.ID != cont.ID)
				continue;
			result.add(cont);
		}
		return result;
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

	private static ArrayList<clsContact> readContacts(File file)
	{
		ArrayList<clsContact> result = new ArrayList<clsContact>();
		if (!file.exists())
			return result;
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			Document doc = XmlUtil.getDOMDocument(in);
			if (doc == null)
				return result;
			for (Node node : XmlUtil.getNodes(doc.getDocumentElement(), "Contact"))
				result.add(readContact(node));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if (in != null) in.close(); } catch (Exception e) { }
		}
		return result;
	}

	private static clsContact readContact(Node node)
	{
		clsContact cont = new clsContact();
		try
		{
			cont.ID = Integer.parseInt(XmlUtil.getSingleNodeContent(node, "ID").trim());
		}
		catch (NumberFormatException e)
		{
			cont.ID = -1;
		}
		cont._strMemberID = XmlUtil.getSingleNodeContent(node, "MemberID");
		cont._strCategory = XmlUtil.getSingleNodeContent(node, "Category");
		cont._strCountry = XmlUtil.getSingleNodeContent(node, "Country");
		cont._strFirstName = XmlUtil.getSingleNodeContent(node, "FirstName");
		cont._strLastName = XmlUtil.getSingleNodeContent(node, "LastName");
		cont._strCompanyName = XmlUtil.getSingleNodeContent(node, "CompanyName");
		cont._strEmail = XmlUtil.getSingleNodeContent(node, "Email");
		cont._strBusinessPhone = XmlUtil.getSingleNodeContent(node, "BusinessPhone");
		cont._strBusinessFax = XmlUtil.getSingleNodeContent(node, "BusinessFax");
		cont._strHomePhone = XmlUtil.getSingleNodeContent(node, "HomePhone");
		cont._strHomeFax = XmlUtil.getSingleNodeContent(node, "HomeFax");
		cont._strWebPage = XmlUtil.getSingleNodeContent(node, "WebPage");
		cont._strMobilePhone = XmlUtil.getSingleNodeContent(node, "MobilePhone");
		cont._strAddress1 = XmlUtil.getSingleNodeContent(node, "Address1");
		cont._strAddress2 = XmlUtil.getSingleNodeContent(node, "Address2");
		cont._strCity = XmlUtil.getSingleNodeContent(node, "City");
		cont._strState = XmlUtil.getSingleNodeContent(node, "State");
		cont._strZipCode = XmlUtil.getSingleNodeContent(node, "ZipCode");
		cont._strNotes = XmlUtil.getSingleNodeContent(node, "Notes");
		cont._strMiddleName = XmlUtil.getSingleNodeContent(node, "MiddleName");
		cont._strSuffix = XmlUtil.getSingleNodeContent(node, "Suffix");
		cont._strPrefix = XmlUtil.getSingleNodeContent(node, "Prefix");
		return cont;
	}

	private static boolean writeContacts(ArrayList<clsContact> contacts, File file)
	{
		Document doc = XmlUtil.getDOMDocument();
		Element root = doc.createElement(ROOT);
		doc.appendChild(root);
		for (clsContact cont : contacts)
		{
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
	 * vCard 2.1 text of a contact (values are kept XML-encoded in the
	 * address book, as the import stores them).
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
		return XmlUtil.xmlDecode(value).replace("\r\n", "\\n").replace("\n", "\\n").replace(";", "\\;");
	}
}
