/*
 * Specializes PanelModel for creating a new transaction: it supplies the header and type labels
 * from the global resources and refuses an empty transaction name.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import javax.swing.JOptionPane;

public class NewPanelModel extends PanelModel {

	public NewPanelModel(MainPanel _mainPanel) {
		super(_mainPanel);
	}

	public NewPanelModel(MainPanel _mainPanel, ClsXmlDocument type) {
		super(_mainPanel, type);
	}

	@Override
	protected boolean isFilled(String str) {
		// An empty name shows the TNX_WITH_EMPTY_NAME message over this panel and returns false.
		// Any non-empty text passes, even spaces.
		if (str.length() > 0) {
			return true;
		} else {
			JOptionPane.showMessageDialog(this, (Resources.global.getString("TNX_WITH_EMPTY_NAME")));
			return false;
		}
	}

	@Override
	protected String getLabelText() {
		return Resources.global.getString("TRANSACTION_HEADER_TXN_NAME");
	}

	@Override
	protected String getLabelText1() {
		return Resources.global.getString("CREATE_TRANSACTION_HEADER_TXN_NAME");
	}

	@Override
	protected String getTypeTitle() {
		return Resources.global.getString("TRANSACTION_TYPE");
	}

}
