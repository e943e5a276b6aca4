/*
 * Imports text as newline-separated form names. For each name it looks up the forms through the
 * MainPanel singleton and adds every match with addTransactionForm(form, false). It exports
 * nothing (null) and needs no cleanup.
 */
package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.util.ArrayList;

import javax.swing.JComponent;

public class JTreeTransferHandler extends FormTransferHandler 
{

	public JTreeTransferHandler() 
	{
		super();
	}

	protected void cleanup(JComponent c, boolean remove) 
	{
		//nothing to clean up
	}

	@Override
	protected String exportString(JComponent component) 
	{
		return null;
	}


	@Override
	protected void importString(JComponent component, String str) 
	{
		String[] values = str.split("\n");
		for(String strForm : values)
		{
			ArrayList<ClsFormDetail> formsList = MainPanel.getInstance().getFormsByName(strForm);
			if (formsList != null && formsList.size() > 0)
			{
				for(ClsFormDetail form : formsList)
					MainPanel.getInstance().addTransactionForm(form, false);
			}
		}
	}
}
