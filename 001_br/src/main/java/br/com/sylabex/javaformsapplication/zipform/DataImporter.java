/*
 * Writes imported values into the document held by the MainPanel singleton, keyed by integer datum
 * id, and can first strip display formatting through processData. A field that already holds a
 * non-empty value is kept unless replacement is requested. With no open document, nothing happens.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsTXData;

import java.util.Map;

public class DataImporter
{
	public static void importIntoTransaction(Map<Integer, clsTXData> data, boolean replaceExistingData, boolean format, boolean saveToXZFX)
	{
		ClsXmlDocument currentTxn = MainPanel.getInstance()._Document;

		if ( currentTxn != null )
		{
			for (Map.Entry<Integer, clsTXData> o : data.entrySet()) 
			{
				ClsData oDatum = currentTxn.getData(o.getKey());
				boolean isOvwerwrite = o.getValue().inOverwrite;
				
				// Free-text mode is switched only when the datum has properties and its override
				// state differs from the incoming overwrite flag.
				if (oDatum.getDatum() != null && oDatum.isOverride() != isOvwerwrite)
				{
					oDatum.getDatum().setFreeTextMode(isOvwerwrite);
				}
				
				oDatum.isImported = saveToXZFX;
				CffDataProperties dataProps = oDatum.getDatum();
				String value2 = o.getValue().value;
				
				if (format)
					value2 = processData(value2, dataProps);
				
				String existingValue = oDatum.getValue();
				
				// A null or empty field is always filled. A filled field is overwritten only when
				// replaceExistingData is true.
				if (existingValue == null || "".equals(existingValue))
				{
					oDatum.setValue(value2);
				}
				else
				{
					if (replaceExistingData)
						oDatum.setValue(value2);
				}
			}
		}
	}
	
	/**
	 * Same flow as importIntoTransaction, but it takes plain string values and leaves free-text
	 * mode untouched.
	 */
	public static void importIntoOpenTransaction(Map<Integer, String> data, boolean replaceExistingData, boolean format, boolean saveToXZFX)
	{
		ClsXmlDocument currentTxn = MainPanel.getInstance()._Document;

		if ( currentTxn != null )
		{
			for (Map.Entry<Integer, String> o : data.entrySet()) 
			{
				ClsData oDatum = currentTxn.getData(o.getKey());
				
				oDatum.isImported = saveToXZFX;
				CffDataProperties dataProps = oDatum.getDatum();
				String value = o.getValue();
				
				if (format)
					value = processData(value, dataProps);
				
				String existingValue = oDatum.getValue();
				
				if (existingValue == null || "".equals(existingValue))
				{
					oDatum.setValue(value);
				}
				else
				{
					if (replaceExistingData)
						oDatum.setValue(value);
				}
			}
		}
	}
	
	/**
	 * Returns value unchanged when dataProps is null or the field is neither date nor numeric. The
	 * date check is tested first, so it wins over numeric.
	 */
	public static String processData(String value, CffDataProperties dataProps)
	{
		String result = value;
		
		if (dataProps != null)
		{
			if (dataProps.IsDate())
			{
				// Dates lose every hyphen, so "12-34-56" becomes "123456".
				result = result.replaceAll("-", "");
			}
			else if (dataProps.IsNumeric()) 
			{
				// Accounting style becomes a plain signed number. In "($1,234.50)" the commas, the
				// closing parenthesis and the dollar sign are dropped and the opening parenthesis
				// turns into a minus, giving "-1234.50".
				result = result.replaceAll(",", "");
				result = result.replace(")", "");
				result = result.replace("(", "-");
				result = result.replace("$", "");
			}
		}
		
		return result;
	}
}
