/*
 * Filters text inserted into a Swing text component. A single typed character must be a digit, or
 * a lone minus when negatives are allowed, and must fit within MaxLength.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class OnlyIntegerDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;
	
	protected int decimalPrecision = 0;
	protected boolean allowNegative = false;
	protected int MaxLength = 0;
	
	public OnlyIntegerDocument(int decimalPrecision, boolean allowNegative, int MaxLength)
	{
		super();
		this.decimalPrecision = decimalPrecision;
		this.allowNegative = allowNegative;
		this.MaxLength = MaxLength;
	}

	
	/**
	 * Accepts a bare "-" only when allowNegative is set. Otherwise the string must parse as an
	 * int, so "5" and "-5" pass and "a" fails.
	 */
	public boolean isValid(String strCheck) {
		try {
			if (strCheck.equals("-") && this.allowNegative)
				return true;
			
			Integer.parseInt(strCheck);
		} 
		catch (NumberFormatException e) 
		{
			return false;
		}
		
		return true;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr)
			throws BadLocationException {
	
		if ( str != null ) {
			
			boolean isNumeric = isValid(str);
			
			// Only strings one character long after trimming are checked; longer ones go straight
			// to the superclass.
			if(str.trim().length() == 1 )
			{
				int nLen = this.getLength();
				String tmpStr = getText(0, nLen);
				
				nLen = tmpStr.length();
				// With MaxLength 5 and text "1234", a fifth digit is accepted and a sixth is
				// dropped silently, with no beep.
				if( str.length()+nLen > this.MaxLength )
					return;
				
				if(!isNumeric ){
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			
			super.insertString(offset, str, attr);
		}
	}
}
