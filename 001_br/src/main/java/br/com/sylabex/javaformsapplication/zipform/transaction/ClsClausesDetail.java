/*
 * Holds one clause record as strings, all starting empty, and serves it to Reportable callers
 * through getFieldValue, which maps a field name to one of the fields. open shows a
 * FormClauseEditor for a given clause and, if the editor reports OK, copies the clause text it
 * returns to the system clipboard.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.FormClauseEditor;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class ClsClausesDetail implements Reportable
{
	public String _strStatusName;
	public String _strLibraryName;
	public String _strVersion;
	public String _strTitle;
	public String _strCategory;
	public String _strStatusId;
	public String _strStatusClass;
	public String _strParentNode;
	public String _strLibraryId;
	public String _strLocationId;
	public String _strMemberId;
	public String _strSupportId;
	public String _strDescription; 

	public ClsClausesDetail()
	{
		_strStatusName="";
		_strLibraryName="";
		_strVersion="";
		_strTitle="";
		_strCategory="";
		_strStatusId="";
		_strStatusClass="";
		_strParentNode="";
		_strLibraryId="";
		_strLocationId="";
		_strMemberId="";
		_strSupportId="";
		_strDescription="";
	}

	public String getFieldValue(String fieldName)
	{
		// Level, Category and Title accept either a fixed English name or the localized header;
		// the other names match only their fixed English text, with case ignored, and unknown
		// names give null.
		if (fieldName.equalsIgnoreCase("Level")
				|| fieldName.equalsIgnoreCase(Resources.global.getString("MANAGE_CLAUSES_HEADER_LEVEL_NAME")))
		{
			// Level comes from the status name: member, global and location clauses map to the
			// localized agent, broker and office labels, while library clauses and any other
			// status fall back to the library name. For example, " GlobalClause " is trimmed and
			// matched case-insensitively, giving the BROKER_CLAUSE text.
			String strLevelName = _strLibraryName;
			if (_strStatusName.trim().equalsIgnoreCase("memberclause"))
			{
				strLevelName = Resources.global.getString("AGENT_CLAUSE");
			}
			else if (_strStatusName.trim().equalsIgnoreCase("globalclause"))
			{
				strLevelName = Resources.global.getString("BROKER_CLAUSE");
			}
			else if (_strStatusName.trim().equalsIgnoreCase("locationclause"))
			{
				strLevelName = Resources.global.getString("OFFICE_CLAUSE");
			}
			else if (_strStatusName.trim().equalsIgnoreCase("libraryclause"))
			{
				strLevelName = _strLibraryName;
			}

			return strLevelName;
		}
		else if (fieldName.equalsIgnoreCase("Category")
				|| fieldName.equalsIgnoreCase(Resources.global.getString("MANAGE_CLAUSES_HEADER_CATEGORY")))
		{
			return _strCategory;
		}
		else if (fieldName.equalsIgnoreCase("Title")
				|| fieldName.equalsIgnoreCase(Resources.global.getString("MANAGE_CLAUSES_HEADER_TITLE")))
		{
			return _strTitle;
		}
		else if (fieldName.equalsIgnoreCase("Version"))
		{
			return _strVersion;
		}
		else if (fieldName.equalsIgnoreCase("Library Name"))
		{
			return _strLibraryName;
		}
		else if (fieldName.equalsIgnoreCase("StatusId"))
		{
			return _strStatusId;
		}
		else if (fieldName.equalsIgnoreCase("SupportId"))
		{
			return _strSupportId;
		}
		else if (fieldName.equalsIgnoreCase("StatusClass"))
		{
			return _strStatusClass;
		}
		else if (fieldName.equalsIgnoreCase("ParentNode"))
		{
			return _strParentNode;
		}
		else if (fieldName.equalsIgnoreCase("LibraryId"))
		{
			return _strLibraryId;
		}
		else if (fieldName.equalsIgnoreCase("LocationId"))
		{
			return _strLocationId;
		}
		else if (fieldName.equalsIgnoreCase("MemberId"))
		{
			return _strMemberId;
		}
		else if (fieldName.equalsIgnoreCase("Description"))
		{
			return _strDescription;
		}

		return null;
	}

	/**
	 * Empty, so writes through the Reportable interface are not stored.
	 */
	public void setValueAt(Object value, int row, int col)
	{
	}

	public String toString()
	{
		// Shows the status name, not the title.
		return _strStatusName;
	}

	/**
	 * Returns 1 whatever the user does; the editor shows the clause passed in, not this object.
	 */
	public int open(ClsClausesDetail tmpClause)
	{
		int openMode = 1;
		// The shared MainPanel instance and its frame owner are the parent; _isOK is read right
		// after setVisible(true), so it holds the user's choice only if that call blocks.
		FormClauseEditor formClause = new FormClauseEditor(MainPanel.getInstance()._FrameOwner, MainPanel.getInstance(), tmpClause);
		formClause.setLocationRelativeTo(null);
		formClause.setVisible(true);
		if (formClause._isOK)
		{
			// The clipboard owner is null, so nothing is notified when another program replaces
			// the contents.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(formClause.getClause()), null);
		}
		
		return openMode;
	}
}
