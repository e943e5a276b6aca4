/*
 * Adds New, Edit and Delete to the FormClauses picker and can preselect a given clause once
 * loading ends. A click takes the chosen level, category and title and runs FormNewClause or a
 * delete confirmation. It then edits the shared _levels tree in place, saves it through cm,
 * rebuilds the level combo and selects the result again by name.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.ComboFormRendererItem;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsCategories;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLevel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTitle;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsClauseStatus;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Clause editor (FormClauses): the user picks a clause by level, category
 * and title; _isOK and getClause() give the result. New, Edit and Delete
 * change the clauses in FormNewClause and keep them through the
 * ClsClausesManager, online too. Opened with a clause of the clauses list,
 * it shows that clause once the clauses are loaded.
 */
public class FormClauseEditor extends FormClauses
{
	private static final long serialVersionUID = 1L;

	private ClsClausesDetail _clause = null;
	private boolean _loaded = false;
	private JButton jButtonNew, jButtonEdit, jButtonDelete;

	public FormClauseEditor(Frame owner, MainPanel mainPanel)
	{
		super(owner, mainPanel);
		jButtonNew = addButton("IDNEW", 192);
		jButtonEdit = addButton("IDEDIT", 288);
		jButtonDelete = addButton("IDDELETE", 384);
	}

	public FormClauseEditor(Frame owner, MainPanel mainPanel, ClsClausesDetail clause)
	{
		this(owner, mainPanel);
		// Whichever runs second, this block or clausesLoaded, sees both values and selects. If
		// loading ended first, _loaded is already true here; otherwise clausesLoaded finds _clause
		// set. So the clause is selected exactly once.
		synchronized (this)
		{
			_clause = clause;
			if (_loaded)
				selectClause();
		}
	}

	private JButton addButton(String key, int x)
	{
		JButton button = new JButton(Resources.global.getString(key));
		button.setBounds(new Rectangle(x, 194, 96, 24));
		button.addActionListener(this);
		getContentPane().add(button);
		return button;
	}

	@Override
	protected synchronized void clausesLoaded()
	{
		_loaded = true;
		if (_clause != null)
			selectClause();
	}

	private void selectClause()
	{
		// The combos are changed later on the Swing event thread, whatever thread asked.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				select(_clause._strStatusName, _clause._strLibraryName, _clause._strCategory, _clause._strTitle);
			}
		});
	}

	private void select(String status, String library, String category, String title)
	{
		// Takes the first level whose status and library names both match, ignoring case, then the
		// category and title by text, in that order. With no level match nothing changes, and an
		// unmatched category or title leaves that combo as it is.
		for (int i = 0; i < jComboBoxLevel.getItemCount(); i++)
		{
			ClsLevel level = (ClsLevel) jComboBoxLevel.getItemAt(i);
			if (level._strStatusName.equalsIgnoreCase(status) && level._strLibraryName.equalsIgnoreCase(library))
			{
				jComboBoxLevel.setSelectedIndex(i);
				selectByName(jComboBoxCategory, category);
				selectByName(jComboBoxTitle, title);
				return;
			}
		}
	}

	private static void selectByName(JComboBox combo, String name)
	{
		for (int i = 0; i < combo.getItemCount(); i++)
		{
			// Items compare by toString text, so the empty title passed after a delete matches
			// only an item with empty text.
			if (String.valueOf(combo.getItemAt(i)).equalsIgnoreCase(name))
			{
				combo.setSelectedIndex(i);
				return;
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object level = jComboBoxLevel.getSelectedItem();
		// A level with no categories gets empty combos here instead of going to FormClauses;
		// change can leave a level in that state.
		if (e.getSource() == jComboBoxLevel && level instanceof ClsLevel && ((ClsLevel) level).Categories.isEmpty())
		{
			// a level whose clauses were all deleted
			jComboBoxCategory.setModel(new DefaultComboBoxModel());
			jComboBoxTitle.setModel(new DefaultComboBoxModel());
			jTextAreaDescription.setText("");
		}
		else if (e.getSource() == jButtonNew || e.getSource() == jButtonEdit || e.getSource() == jButtonDelete)
		{
			// The buttons do nothing while cm is null.
			if (cm != null)
				change(e.getSource(), (ClsLevel) level, (ClsCategories) jComboBoxCategory.getSelectedItem(),
						(ClsTitle) jComboBoxTitle.getSelectedItem());
		}
		else
			super.actionPerformed(e);
	}

	private void change(Object button, ClsLevel level, ClsCategories category, ClsTitle title)
	{
		MainPanel main = MainPanel.getInstance();
		// Edit and Delete need a selected title; New works without one.
		if (button != jButtonNew && title == null)
		{
			JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_CLAUSE"));
			return;
		}
		FormNewClause frm = null;
		if (button == jButtonNew)
			frm = new FormNewClause(main._FrameOwner, true, statusList(), _levels, main.currentUser.userProfile.Locations);
		else if (button == jButtonEdit)
			frm = new FormNewClause(main._FrameOwner, level._strStatusName, category._strCategory, title._strTitle,
					title._strText, true, true, statusList(), _levels);
		else if (JOptionPane.showConfirmDialog(this, MessageFormat.format(Resources.global.getString("DELETE_CLAUSE_CONFIRM"),
				title._strTitle), Resources.global.getString("IDDELETE"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		if (frm != null)
		{
			frm.setLocationRelativeTo(this);
			frm.setVisible(true);
			// Read right after setVisible returns. A cancelled dialog, a missing category or a
			// blank title changes nothing.
			if (!frm._isOK || frm.category == null || frm.oTitle._strTitle.trim().length() == 0)
				return;
		}
		// For Edit and Delete the old title is removed, and an emptied category is dropped, but
		// the level stays in _levels. An edit is a removal followed by keep.
		if (button != jButtonNew)
		{
			category.Titles.remove(title);
			if (category.Titles.isEmpty())
				level.Categories.remove(category);
		}
		if (frm != null)
			level = keep(frm.level, frm.category, frm.oTitle);
		// On a failed save the change is still kept in memory and shown.
		if (!cm.saveClauses(true))
			JOptionPane.showMessageDialog(this, Resources.global.getString("ERROR_ZFO_SERVICES_COMMUNICATION"));
		jComboBoxLevel.setModel(new DefaultComboBoxModel(_levels.toArray()));
		if (frm != null)
			select(level._strStatusName, level._strLibraryName, frm.category._strCategory, frm.oTitle._strTitle);
		else
			select(level._strStatusName, level._strLibraryName, category._strCategory, "");
	}

	/**
	 * Adds the title FormNewClause made to its level and category among the
	 * loaded clauses (by name), or the new level itself.
	 */
	private ClsLevel keep(ClsLevel level, ClsCategories category, ClsTitle title)
	{
		// Merges by name: the first level with the same status name, ignoring case, receives the
		// title, and FormNewClause's level is added only when none matches. Categories inside that
		// level are matched the same way, so a new category under an existing status joins the
		// existing level.
		ClsLevel into = null;
		for (Reportable rep : _levels)
			if (into == null && ((ClsLevel) rep)._strStatusName.equalsIgnoreCase(level._strStatusName))
				into = (ClsLevel) rep;
		if (into == null)
			_levels.add(into = level);
		ClsCategories cat = null;
		for (ClsCategories c : into.Categories)
			if (cat == null && c._strCategory.equalsIgnoreCase(category._strCategory))
				cat = c;
		if (cat == null)
			into.Categories.add(cat = category);
		if (!cat.Titles.contains(title))
			cat.Titles.add(title);
		return into;
	}

	/**
	 * The clause levels the user has (clsClauseStatus), which FormNewClause
	 * offers.
	 */
	private ArrayList<Reportable> statusList()
	{
		// Builds a fresh list each call, one status per level in _levels order.
		ArrayList<Reportable> list = new ArrayList<Reportable>();
		for (Reportable rep : _levels)
		{
			ClsLevel level = (ClsLevel) rep;
			clsClauseStatus status = new clsClauseStatus();
			status._strStatusId = level._strStatusId;
			status._strClass = level._strStatusClass;
			status._strName = level._strStatusName;
			status._strDescription = level._strDescription;
			list.add(status);
		}
		return list;
	}

	/**
	 * Renderer of the clause levels and categories (icons of the levels), and
	 * of the clause statuses of FormNewClause.
	 */
	public static class myComboFormRendererItem extends ComboFormRendererItem
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Only clause statuses get this text and icon. globalclause and locationclause,
			// ignoring case, have their own images and every other name gets the agent one; all
			// other values keep the base renderer's look.
			if (value instanceof clsClauseStatus)
			{
				String name = ((clsClauseStatus) value)._strName;
				setText(value.toString());
				setIcon(Resources.getImageResource(this, name.equalsIgnoreCase("globalclause") ? "images/broker_cl.png"
						: name.equalsIgnoreCase("locationclause") ? "images/office_cl.png" : "images/agent_cl.png"));
			}
			return this;
		}
	}
}
