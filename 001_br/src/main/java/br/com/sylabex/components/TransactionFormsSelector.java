/*
 * Builds up to two check-box trees, one of forms with their pages and one copied from a Document
 * Manager tree model. A click toggles a node together with everything below it and recomputes its
 * ancestors. The getters then read the check state back out: pages per form, and the checked files
 * as clsOtherDocument records.
 */
package br.com.sylabex.components;

import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.javaformsapplication.zipform.clsOtherDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.norralix.docmanager.DMFile;
import com.norralix.docmanager.DMObject;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * Check-box tree of the transaction's forms and their pages (and, when the
 * Document Manager is in use, of its documents) from which the user picks
 * what to print, e-mail or send for signing.
 */
public class TransactionFormsSelector extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each tree and its scroll pane stays null when the constructor received no data for it, and
	 * every method below checks for that.
	 */
	private JTree _treeForms = null;
	private JTree _treeDocs = null;
	private JScrollPane _scrollForms = null;
	private JScrollPane _scrollDocs = null;

	/**
	 * One form of the selection with the pages (0-based) chosen from it.
	 */
	public static class FormSelection
	{
		/**
		 * The pages list starts empty and is filled by getSelectedForms in tree order.
		 */
		private ClsFormDetail _form;
		private ArrayList<Integer> _pages = new ArrayList<Integer>();

		public FormSelection(ClsFormDetail form)
		{
			_form = form;
		}

		public ClsFormDetail getForm()
		{
			return _form;
		}

		public ArrayList<Integer> getPages()
		{
			return _pages;
		}

		/** Required fields filled and validation rules met (the form's own check). */
		public boolean isValidForPrint()
		{
			// A form without a JLanForm counts as valid for printing.
			JLanForm lanForm = _form.getLanForm();
			if (lanForm == null)
				return true;
			lanForm.getPageCountWithoutOpen();
			// Pages are loaded before evaluateAll when they are not loaded yet, so the rules can
			// see every page.
			if (!lanForm.isPagesLoaded())
				lanForm.loadPages(true);
			return lanForm.evaluateAll();
		}
	}

	/** Tree node item: a label with a check state and what it stands for. */
	private static class CheckItem
	{
		String _strLabel;
		boolean _selected;
		/**
		 * Holds a ClsFormDetail for form nodes, an Integer page index for page nodes, and the
		 * source tree node for document files. It is null for the roots and for folders.
		 */
		Object _value;

		CheckItem(String label, Object value, boolean selected)
		{
			_strLabel = label;
			_value = value;
			_selected = selected;
		}

		public String toString()
		{
			return _strLabel;
		}
	}

	/**
	 * The forms given start checked with all their pages; documents start unchecked.
	 * @param collapsed show the forms without their pages until the user unfolds them
	 */
	public TransactionFormsSelector(String rootLabel, List<ClsFormDetail> transaction, boolean collapsed)
	{
		// Passes no document label or model, so only the forms tree is built.
		this(null, rootLabel, transaction, null, null, collapsed);
	}

	public TransactionFormsSelector(String txName, String rootLabel, List<ClsFormDetail> transaction,
			String rootLabelDoc, DefaultTreeModel docModel, boolean collapsed)
	{
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		if (rootLabel != null && transaction != null)
		{
			_treeForms = createTree(createFormsRoot(rootLabel, transaction), collapsed);
			_scrollForms = new JScrollPane(_treeForms);
			add(_scrollForms);
		}
		// The documents tree is built only when there is a label, a model and a root.
		if (rootLabelDoc != null && docModel != null && docModel.getRoot() != null)
		{
			// The transaction name is appended when it is non-empty, e.g. label "D" with name "T"
			// gives "D - T".
			DefaultMutableTreeNode docRoot = new DefaultMutableTreeNode(new CheckItem(
					txName != null && txName.length() > 0 ? rootLabelDoc + " - " + txName : rootLabelDoc, null, false));
			addDocs(docRoot, (DefaultMutableTreeNode) docModel.getRoot());
			_treeDocs = createTree(docRoot, collapsed);
			_scrollDocs = new JScrollPane(_treeDocs);
			add(_scrollDocs);
		}
	}

	private DefaultMutableTreeNode createFormsRoot(String rootLabel, List<ClsFormDetail> transaction)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new CheckItem(rootLabel, null, true));
		for (ClsFormDetail form : transaction)
		{
			DefaultMutableTreeNode formNode = new DefaultMutableTreeNode(new CheckItem(form.toString(), form, true));
			// Page nodes carry the 0-based index, but their label counts from 1, so index 0 reads
			// as the PAGE text followed by 1.
			int count = form.getPagesCount();
			for (int i = 0; i < count; i++)
			{
				formNode.add(new DefaultMutableTreeNode(new CheckItem(
						Resources.global.getString("PAGE") + " " + (i + 1), Integer.valueOf(i), true)));
			}
			root.add(formNode);
		}
		return root;
	}

	private static void addDocs(DefaultMutableTreeNode target, DefaultMutableTreeNode source)
	{
		for (int i = 0; i < source.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) source.getChildAt(i);
			Object obj = child.getUserObject();
			// Only file nodes and non-empty folders are copied, and any other user object is
			// skipped. A file item keeps its source node so that getSelectedDocs can reach the
			// DMFile and its folder path.
			if (obj instanceof DMFile)
			{
				target.add(new DefaultMutableTreeNode(new CheckItem(obj.toString(), child, false)));
			}
			else if (obj instanceof DMObject && ((DMObject) obj).isFolder() && isAnyDoc(child))
			{
				// A folder is copied only when isAnyDoc finds a file somewhere beneath it, so
				// empty folder branches are dropped.
				DefaultMutableTreeNode folder = new DefaultMutableTreeNode(new CheckItem(obj.toString(), null, false));
				addDocs(folder, child);
				target.add(folder);
			}
		}
	}

	private JTree createTree(DefaultMutableTreeNode root, final boolean collapsed)
	{
		final JTree tree = new JTree(new DefaultTreeModel(root));
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new CheckRenderer());
		// The whole row reacts to a click, not just the box, and the node's check state is
		// flipped.
		tree.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path == null)
					return;
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				setChecked(node, !((CheckItem) node.getUserObject())._selected);
				tree.repaint();
			}
		});
		// When collapsed, only the root's children are shown; otherwise every level is opened.
		if (collapsed)
			tree.expandRow(0);
		else
			expandAll(tree);
		return tree;
	}

	private static void expandAll(JTree tree)
	{
		// getRowCount is re-read on each pass, so the rows added by expanding a node are expanded
		// in turn, down to the leaves.
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
	}

	/**
	 * Checks or unchecks a node with all that is below it, then sets each
	 * parent checked when all of its children are.
	 */
	static void setChecked(DefaultMutableTreeNode node, boolean checked)
	{
		// The depth-first enumeration includes the node itself, so the clicked node changes along
		// with its subtree.
		Enumeration<?> e = node.depthFirstEnumeration();
		while (e.hasMoreElements())
			((CheckItem) ((DefaultMutableTreeNode) e.nextElement()).getUserObject())._selected = checked;

		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		while (parent != null)
		{
			// A parent is checked only when all of its children are. For example, unchecking one
			// page of a three-page form unchecks the form and the root, and checking it again
			// restores both if the other pages are still checked.
			boolean all = true;
			for (int i = 0; i < parent.getChildCount(); i++)
				all &= ((CheckItem) ((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject())._selected;
			((CheckItem) parent.getUserObject())._selected = all;
			parent = (DefaultMutableTreeNode) parent.getParent();
		}
	}

	/** The forms with at least one page checked, each with its checked pages (0-based). */
	public ArrayList<FormSelection> getSelectedForms()
	{
		ArrayList<FormSelection> result = new ArrayList<FormSelection>();
		if (_treeForms == null)
			return result;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) _treeForms.getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			DefaultMutableTreeNode formNode = (DefaultMutableTreeNode) root.getChildAt(i);
			// Only the page check states are read; the form node's own state is ignored.
			FormSelection selection = new FormSelection((ClsFormDetail) ((CheckItem) formNode.getUserObject())._value);
			for (int p = 0; p < formNode.getChildCount(); p++)
			{
				CheckItem page = (CheckItem) ((DefaultMutableTreeNode) formNode.getChildAt(p)).getUserObject();
				if (page._selected)
					selection.getPages().add((Integer) page._value);
			}
			// A form with no checked pages, including a form that has no pages at all, is left
			// out.
			if (selection.getPages().size() > 0)
				result.add(selection);
		}
		return result;
	}

	/** The checked Document Manager files. */
	public List<clsOtherDocument> getSelectedDocs()
	{
		List<clsOtherDocument> result = new ArrayList<clsOtherDocument>();
		if (_treeDocs == null)
			return result;
		Enumeration<?> e = ((DefaultMutableTreeNode) _treeDocs.getModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			CheckItem item = (CheckItem) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			// Only checked file items pass here; the roots and folders hold a null value.
			if (!item._selected || !(item._value instanceof DefaultMutableTreeNode))
				continue;
			DefaultMutableTreeNode docNode = (DefaultMutableTreeNode) item._value;
			DMFile file = (DMFile) docNode.getUserObject();
			clsOtherDocument doc = new clsOtherDocument();
			doc.Name = file.getFullName();
			doc.docID = file.getId();
			doc.parentID = file.getParentId();
			doc.size = file.getSize();
			doc.docVersion = file.getVersion();
			// The folder is the file's parent in the source model, not in the copied tree.
			// ParentPath joins the toString of every object from the root down to it, each
			// prefixed with "/", e.g. "/A/B".
			DefaultMutableTreeNode folder = (DefaultMutableTreeNode) docNode.getParent();
			if (folder != null)
			{
				doc.FolderName = folder.getUserObject().toString();
				StringBuilder path = new StringBuilder();
				for (Object o : folder.getUserObjectPath())
					path.append("/").append(o);
				doc.ParentPath = path.toString();
			}
			result.add(doc);
		}
		return result;
	}

	/** True when the Document Manager tree holds at least one file. */
	public static boolean isAnyDoc(TreeModel model)
	{
		// Returns false when the root is null or is not a DefaultMutableTreeNode.
		return model.getRoot() instanceof DefaultMutableTreeNode && isAnyDoc((DefaultMutableTreeNode) model.getRoot());
	}

	private static boolean isAnyDoc(DefaultMutableTreeNode node)
	{
		// The node itself is tested too, so a file node passed in directly counts.
		Enumeration<?> e = node.depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			if (((DefaultMutableTreeNode) e.nextElement()).getUserObject() instanceof DMFile)
				return true;
		}
		return false;
	}

	public void setTreeViewSize(Dimension size)
	{
		int trees = (_scrollForms != null ? 1 : 0) + (_scrollDocs != null ? 1 : 0);
		// With both trees present, each gets the full width and half the height, e.g. 400x300
		// becomes 400x150 each.
		Dimension each = new Dimension(size.width, trees > 1 ? size.height / 2 : size.height);
		for (JScrollPane scroll : new JScrollPane[] { _scrollForms, _scrollDocs })
		{
			if (scroll != null)
			{
				scroll.setPreferredSize(each);
				scroll.setMinimumSize(each);
			}
		}
		revalidate();
	}

	/**
	 * A single check box is reconfigured for every row, as Swing renderers are. It is not opaque,
	 * so the tree's background shows through, and row selection is not highlighted.
	 */
	private static class CheckRenderer extends JCheckBox implements TreeCellRenderer
	{
		private static final long serialVersionUID = 1L;

		CheckRenderer()
		{
			setOpaque(false);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			CheckItem item = (CheckItem) ((DefaultMutableTreeNode) value).getUserObject();
			setText(item._strLabel);
			setSelected(item._selected);
			setFont(tree.getFont());
			return this;
		}
	}
}
