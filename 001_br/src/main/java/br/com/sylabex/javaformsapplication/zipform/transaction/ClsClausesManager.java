package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Clauses of the user: levels (agent, office, broker and library clauses)
 * holding categories holding titles with the clause text. They come from the
 * ZipForm server (GetZFOClauses) and are kept in <user folder>/Clauses.xml
 * so that they can be used offline. Export/import go through .cls files of
 * the same format: <ZFOClauses> holding one <ZFOClause> per title, as
 * written by ClsLevel.save (ClsLevel.saveforDeleted for a level without
 * clauses).
 */
public class ClsClausesManager
{
	public static final String CLAUSES_FILE = "Clauses.xml";
	public static final String CLAUSES_EXTENSION = ".cls";
	private static final String ROOT = "ZFOClauses";

	private MainPanel _mainPanel;
	/**
	 * The current tree, whose entries are always ClsLevel and are cast on use. getZFOClauses
	 * replaces it whole; ImportClauses changes it in place.
	 */
	private ArrayList<Reportable> _levels = new ArrayList<Reportable>();
	/**
	 * Flat view built by loadClauses. It stays empty until then and ImportClauses does not rebuild
	 * it.
	 */
	private ArrayList<Reportable> _clausesList = new ArrayList<Reportable>();

	public ClsClausesManager(MainPanel mainPanel)
	{
		_mainPanel = mainPanel;
	}

	/**
	 * @param online true: ask the server, and use the local copy when it can
	 * not be reached; false: the local copy only
	 * @return the clause levels (ClsLevel)
	 */
	public ArrayList<Reportable> getZFOClauses(boolean online)
	{
		ArrayList<Reportable> levels = null;
		if (online && MainPanel.get_webService() != null)
		{
			try
			{
				Node result = MainPanel.get_webService().getZFOClauses();
				// A null reply or a RemoteCallFailure leaves levels null, so the local copy is
				// used instead. A reply with no clauses yields an empty list, which is kept and
				// the local copy is not read.
				if (result != null)
					levels = parseClauses(result);
			}
			catch (RemoteCallFailure e)
			{
				System.out.println("Clauses: " + e.getMessage());
			}
		}
		if (levels == null)
			levels = loadLocalClauses();
		_levels = levels;
		return _levels;
	}

	/**
	 * Writes the clauses last loaded to the local copy.
	 */
	public void save()
	{
		writeClauses(_levels, getClausesFile());
	}

	/**
	 * Loads the clauses (server first, see getZFOClauses), keeps a local copy
	 * and builds the list of getClausesList().
	 */
	public void loadClauses()
	{
		getZFOClauses(true);
		// Saving is skipped for an empty tree so the local file is not overwritten with nothing.
		if (_levels.size() > 0)
			save();
		// A fresh list on each call keeps repeated loads from duplicating entries.
		_clausesList = new ArrayList<Reportable>();
		for (Reportable rep : _levels)
		{
			ClsLevel level = (ClsLevel) rep;
			for (ClsCategories category : level.Categories)
			{
				for (ClsTitle title : category.Titles)
					_clausesList.add(toDetail(level, category, title));
			}
		}
	}

	/**
	 * @return one ClsClausesDetail per clause title, after loadClauses()
	 */
	public ArrayList<Reportable> getClausesList()
	{
		return _clausesList;
	}

	/**
	 * Writes the given clauses, with their text, to a .cls file in the folder
	 * path.
	 */
	public boolean ExportClauses(ArrayList<ClsClausesDetail> clauses, String path)
	{
		// Only the local copy is read here, never the server, and only when nothing has been
		// loaded yet.
		if (_levels.size() == 0)
			getZFOClauses(false);
		ArrayList<Reportable> selected = new ArrayList<Reportable>();
		for (ClsClausesDetail detail : clauses)
		{
			ClsLevel level = findLevel(_levels, detail._strStatusName, detail._strLibraryName);
			ClsCategories category = (level == null) ? null : findCategory(level, detail._strCategory);
			ClsTitle title = (category == null) ? null : findTitle(category, detail._strTitle);
			// A detail whose level, category or title is not in the tree is skipped.
			if (title == null)
				continue;
			// Output levels are copies without categories, so only the chosen titles are written;
			// the title objects themselves are shared with _levels. For example, two details from
			// the same level and category give one level, one category and two titles.
			ClsLevel outLevel = findLevel(selected, level._strStatusName, level._strLibraryName);
			if (outLevel == null)
			{
				outLevel = copyLevel(level);
				selected.add(outLevel);
			}
			ClsCategories outCategory = findCategory(outLevel, category._strCategory);
			if (outCategory == null)
			{
				outCategory = new ClsCategories();
				outCategory._strCategory = category._strCategory;
				outCategory._strLevel = category._strLevel;
				outCategory._strLocationId = category._strLocationId;
				outLevel.Categories.add(outCategory);
			}
			outCategory.Titles.add(title);
		}
		if (selected.size() == 0)
			return false;
		// The name carries the current time to the second, using the pattern yyyyMMdd_HHmmss.
		String name = "Clauses_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + CLAUSES_EXTENSION;
		// False when no detail matched or when writing failed.
		return writeClauses(selected, new File(path, name));
	}

	/**
	 * Adds the clauses of the given .cls files to the user's clauses (a clause
	 * with the same level, category and title is replaced) and saves them
	 * locally and, when online, on the server.
	 */
	public void ImportClauses(ArrayList<File> files, boolean online)
	{
		if (_levels.size() == 0)
			getZFOClauses(online);
		ArrayList<Reportable> imported = new ArrayList<Reportable>();
		for (File file : files)
		{
			Document doc = readDocument(file);
			// Files that cannot be read or parsed are skipped, because readDocument returns null
			// for them.
			if (doc != null)
				imported.addAll(parseClauses(doc.getDocumentElement()));
		}
		// Nothing is saved when no file gave a clause.
		if (imported.size() == 0)
			return;
		for (Reportable rep : imported)
		{
			ClsLevel source = (ClsLevel) rep;
			ClsLevel level = findLevel(_levels, source._strStatusName, source._strLibraryName);
			if (level == null)
			{
				level = copyLevel(source);
				_levels.add(level);
			}
			for (ClsCategories sourceCategory : source.Categories)
			{
				ClsCategories category = findCategory(level, sourceCategory._strCategory);
				if (category == null)
				{
					// A category that is new to the level is taken whole from the imported file,
					// titles included.
					category = sourceCategory;
					level.Categories.add(category);
					continue;
				}
				for (ClsTitle title : sourceCategory.Titles)
				{
					// A title with the same name is removed and the imported one is added, so it
					// moves to the end of the list.
					ClsTitle old = findTitle(category, title._strTitle);
					if (old != null)
						category.Titles.remove(old);
					category.Titles.add(title);
				}
			}
		}
		// The merged tree is saved locally every time, and to the server as well when online.
		saveClauses(online);
	}

	/**
	 * Keeps the clauses last loaded, after a change, locally and, when
	 * online, on the server, which replaces the clauses of each level sent.
	 * @return false when the server could not be reached
	 */
	public boolean saveClauses(boolean online)
	{
		// The local copy is written first, so it is kept even when the server call fails.
		save();
		if (!online || MainPanel.get_webService() == null)
			return true;
		try
		{
			// The whole tree is sent, not only the levels that changed.
			return MainPanel.get_webService().saveZFOClauses(toDocument(_levels));
		}
		catch (RemoteCallFailure e)
		{
			System.out.println("Clauses: " + e.getMessage());
			return false;
		}
	}

	// ------------------------------------------------------------------

	private File getClausesFile()
	{
		return new File(MainPanel._strUserPath, CLAUSES_FILE);
	}

	private ArrayList<Reportable> loadLocalClauses()
	{
		File file = getClausesFile();
		// A missing or unreadable file gives an empty list rather than null.
		Document doc = file.exists() ? readDocument(file) : null;
		if (doc == null)
			return new ArrayList<Reportable>();
		return parseClauses(doc.getDocumentElement());
	}

	private Document readDocument(File file)
	{
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			return XmlUtil.getDOMDocument(in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Errors while closing are ignored so they cannot replace the result or the earlier
			// exception.
			try { if (in != null) in.close(); } catch (Exception e) { }
		}
	}

	private Document toDocument(ArrayList<Reportable> levels)
	{
		Document doc = XmlUtil.getDOMDocument();
		Element root = doc.createElement(ROOT);
		doc.appendChild(root);
		for (Reportable rep : levels)
		{
			ClsLevel level = (ClsLevel) rep;
			// True when at least one category of the level has a title.
			boolean hasTitles = false;
			for (ClsCategories category : level.Categories)
				hasTitles |= category.Titles.size() > 0;
			// a level whose clauses were all deleted is kept, empty
			if (hasTitles)
				level.save(root, doc);
			else
				level.saveforDeleted(root, doc);
		}
		return doc;
	}

	private boolean writeClauses(ArrayList<Reportable> levels, File file)
	{
		OutputStream out = null;
		try
		{
			// Parent folders are created so that writing to a new user folder or export folder
			// works.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			XmlUtil.writeFragment(toDocument(levels), out);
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
	 * Groups the <ZFOClause> elements under node into levels, categories and
	 * titles.
	 */
	private ArrayList<Reportable> parseClauses(Node node)
	{
		ArrayList<Reportable> levels = new ArrayList<Reportable>();
		// Clauses are looked for directly under node first, then under a ZFOClauses child, so both
		// a file's root element and a node that wraps it can be read.
		List<Node> clauses = XmlUtil.getNodes(node, "ZFOClause");
		if (clauses.size() == 0)
			clauses = XmlUtil.getNodes(XmlUtil.getSingleNode(node, ROOT), "ZFOClause");
		for (Node clause : clauses)
		{
			String statusName = XmlUtil.getSingleNodeContent(clause, "StatusName");
			String libraryName = XmlUtil.getSingleNodeContent(clause, "LibraryName");
			// The first clause of a status and library pair sets the level's attributes; later
			// clauses of the same pair only add titles.
			ClsLevel level = findLevel(levels, statusName, libraryName);
			if (level == null)
			{
				level = new ClsLevel();
				level._strStatusName = statusName;
				level._strLibraryName = libraryName;
				level._strSupportId = XmlUtil.getSingleNodeContent(clause, "SupportId");
				level._strVersion = XmlUtil.getSingleNodeContent(clause, "Version");
				level._strType = XmlUtil.getSingleNodeContent(clause, "Type");
				level._strStatusId = XmlUtil.getSingleNodeContent(clause, "StatusId");
				level._strStatusClass = XmlUtil.getSingleNodeContent(clause, "StatusClass");
				level._strParentNode = XmlUtil.getSingleNodeContent(clause, "ParentNode");
				level._strLibraryId = XmlUtil.getSingleNodeContent(clause, "LibraryId");
				level._strLocationId = XmlUtil.getSingleNodeContent(clause, "LocationId");
				level._strMemberId = XmlUtil.getSingleNodeContent(clause, "MemberId");
				level._strDescription = XmlUtil.getSingleNodeContent(clause, "Description");
				levels.add(level);
			}
			String titleText = XmlUtil.xmlDecode(XmlUtil.getSingleNodeContent(clause, "Title"));
			// A clause with an empty title still creates its level but adds no category or title,
			// so such a level is read back with no categories.
			if (titleText.length() == 0)
				continue;
			String categoryName = XmlUtil.getSingleNodeContent(clause, "Category");
			ClsCategories category = findCategory(level, categoryName);
			if (category == null)
			{
				category = new ClsCategories();
				category._strCategory = categoryName;
				category._strLevel = statusName;
				category._strLocationId = level._strLocationId;
				level.Categories.add(category);
			}
			ClsTitle title = new ClsTitle();
			title._strTitle = titleText;
			// Title and Text are decoded with xmlDecode; the other fields are stored as read.
			title._strText = XmlUtil.xmlDecode(XmlUtil.getSingleNodeContent(clause, "Text"));
			title._strLevel = statusName;
			title._strCategory = categoryName;
			category.Titles.add(title);
		}
		return levels;
	}

	private static ClsLevel findLevel(ArrayList<Reportable> levels, String statusName, String libraryName)
	{
		for (Reportable rep : levels)
		{
			ClsLevel level = (ClsLevel) rep;
			// The stored names are the receivers here, so a level with a null status or library
			// name would throw rather than be skipped.
			if (level._strStatusName.equalsIgnoreCase(statusName) && level._strLibraryName.equalsIgnoreCase(libraryName))
				return level;
		}
		return null;
	}

	private static ClsCategories findCategory(ClsLevel level, String name)
	{
		for (ClsCategories category : level.Categories)
		{
			if (category._strCategory.equalsIgnoreCase(name))
				return category;
		}
		return null;
	}

	private static ClsTitle findTitle(ClsCategories category, String name)
	{
		for (ClsTitle title : category.Titles)
		{
			if (title._strTitle.equalsIgnoreCase(name))
				return title;
		}
		return null;
	}

	private static ClsLevel copyLevel(ClsLevel level)
	{
		// Copies the level's attributes but none of its categories, which callers then add one by
		// one. _strLocationName is copied as well, though parseClauses never sets it.
		ClsLevel copy = new ClsLevel();
		copy._strLibraryName = level._strLibraryName;
		copy._strSupportId = level._strSupportId;
		copy._strVersion = level._strVersion;
		copy._strType = level._strType;
		copy._strStatusId = level._strStatusId;
		copy._strStatusClass = level._strStatusClass;
		copy._strStatusName = level._strStatusName;
		copy._strParentNode = level._strParentNode;
		copy._strLibraryId = level._strLibraryId;
		copy._strLocationId = level._strLocationId;
		copy._strMemberId = level._strMemberId;
		copy._strDescription = level._strDescription;
		copy._strLocationName = level._strLocationName;
		return copy;
	}

	private static ClsClausesDetail toDetail(ClsLevel level, ClsCategories category, ClsTitle title)
	{
		// Flattens one title into a detail row that carries its level's attributes and category
		// name but not the clause text.
		ClsClausesDetail detail = new ClsClausesDetail();
		detail._strStatusName = level._strStatusName;
		detail._strLibraryName = level._strLibraryName;
		detail._strVersion = level._strVersion;
		detail._strTitle = title._strTitle;
		detail._strCategory = category._strCategory;
		detail._strStatusId = level._strStatusId;
		detail._strStatusClass = level._strStatusClass;
		detail._strParentNode = level._strParentNode;
		detail._strLibraryId = level._strLibraryId;
		detail._strLocationId = level._strLocationId;
		detail._strMemberId = level._strMemberId;
		detail._strSupportId = level._strSupportId;
		detail._strDescription = level._strDescription;
		return detail;
	}
}
