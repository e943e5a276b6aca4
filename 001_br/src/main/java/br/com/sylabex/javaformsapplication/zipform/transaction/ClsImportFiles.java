/*
 * Holds strings about an imported file: address, buyer, seller, file names, path, transaction and
 * property type, and title. getFieldValue always returns null and setValueAt does nothing.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

public class ClsImportFiles implements Reportable {

	public ClsImportFiles() {

	}

	public String _strPropertyAddress = "", _strBuyerName = "",	_strSellerName = "", _strFileName = "", _strFileNameNew = "",_strFilePath = "";
	public String _TransactionType = "", _PropertyType = "";
	public String strTitle = "";


	@Override
	public String getFieldValue(String fieldName) {

		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
	}
}
