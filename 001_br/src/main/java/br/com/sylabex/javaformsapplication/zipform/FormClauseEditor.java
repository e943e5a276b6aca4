package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.ComboFormRendererItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLevel;

import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Clause picker (FormClauses): the user picks a clause by level, category
 * and title; _isOK and getClause() give the result. Opened with a clause of
 * the clauses list, it shows that clause once the clauses are loaded.
 */
public class FormClauseEditor extends FormClauses
{
	private static final long serialVersionUID = 1L;

	private ClsClausesDetail _clause = null;
	private boolean _loaded = false;

	public FormClauseEditor(Frame owner, MainPanel mainPanel)
	{
		super(owner, mainPanel);
	}

	public FormClauseEditor(Frame owner, MainPanel mainPanel, ClsClausesDetail clause)
	{
		super(owner, mainPanel);
		synchronized (this)
		{
			_clause = clause;
			if (_loaded)
				selectClause();
		}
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
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				selectLoadedClause();
			}
		});
	}

	private void selectLoadedClause()
	{
		for (int i = 0; i < jComboBoxLevel.getItemCount(); i++)
		{
			ClsLevel level = (ClsLevel) jComboBoxLevel.getItemAt(i);
			if (level._strStatusName.equalsIgnoreCase(_clause._strStatusName)
					&& level._strLibraryName.equalsIgnoreCase(_clause._strLibraryName))
			{
				jComboBoxLevel.setSelectedIndex(i);
				selectByName(jComboBoxCategory, _clause._strCategory);
				selectByName(jComboBoxTitle, _clause._strTitle);
				return;
			}
		}
	}

	private static void selectByName(JComboBox combo, String name)
	{
		for (int i = 0; i < combo.getItemCount(); i++)
		{
			if (String.valueOf(combo.getItemAt(i)).equalsIgnoreCase(name))
			{
				combo.setSelectedIndex(i);
				return;
			}
		}
	}

	/**
	 * Renderer of the clause levels and categories (icons of the levels).
	 */
	public static class myComboFormRendererItem extends ComboFormRendererItem
	{
		private static final long serialVersionUID = 1L;
	}
}
