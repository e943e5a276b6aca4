/*
 * Swing text model that caps inserted text. A nonzero maxLength truncates an insert to the
 * remaining room. Otherwise, an attached FieldObject that is not a big edit reports how many
 * characters overflow, and those are cut from the end.
 */
package br.com.sylabex.components;

import br.com.sylabex.components.i32.FieldObject;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*
 * Document for restricting the input to a fixed size
 */
public class ZipPlainDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;
    protected int  maxLength = 0;

	private FieldObject field;

    public void setMaxLength( int len )
    {
        maxLength = len;
    }

    public int getMaxLength( )
    {
        return maxLength;
    }
    

    @Override
    public void insertString(int offset, String text,
                      AttributeSet attributes) throws BadLocationException {
        if( text == null )
            return;

        //A maxLength of 0 means no length limit

        int capacity = maxLength - getLength();

        // Example: maxLength 10, current length 8, inserting abcd gives capacity 2, so only ab is
        // inserted. With capacity 0 or less nothing is inserted, and testFit is not consulted on
        // this path.
        if( capacity < text.length() && maxLength != 0 )
        {
            if( capacity > 0 )
                super.insertString( offset, text.substring( 0, capacity ), attributes );
        }
        else
        {
        	int overflow = 0;
        	if(field != null && !field.isBigEdit())
        	{
        		overflow = field.testFit(text);
        	}
        	
        	if (overflow < 1)
        		super.insertString(offset, text, attributes);
        	else { 
        		// Example: a five-character insert with overflow 2 keeps the first three
        		// characters; if overflow covers the whole text, nothing is inserted.
        		int len = text.length() - overflow;
        		if (len > 0)
        			super.insertString( offset, text.substring( 0, len ), attributes );
        	}
        		
        }
    }
    

	public void setField(FieldObject dataField) {
		field = dataField;
		
	}
   
    
}
