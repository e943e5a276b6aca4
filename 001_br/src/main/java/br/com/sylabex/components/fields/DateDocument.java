/*
 * Swing document model for a date field's text that caps insertions only while the field's data
 * accepts free text and is in free-text mode.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.FieldObject;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

  public class DateDocument extends PlainDocument 
    {
    public ZipPlainDocument _zipPlainDocument;
    String  _strCurrentValue = "";
    FieldObject _field;
    boolean isEditting = false;
    protected int maxLength=0;

    /**
     * Set up the document model...
     */
    public DateDocument (ZipPlainDocument datumDoc, FieldObject field)
      {
      _zipPlainDocument = datumDoc;
      try
        {
        // Snapshot of the backing document's text at construction; it stays empty if the read
        // fails.
        _strCurrentValue = datumDoc.getText(0, datumDoc.getLength());
        }
      catch (BadLocationException e){}
      _field = field;
      }

    /**
     * Update the document model.
     */
    public void insertString (int offs, String str, AttributeSet a) 
      throws BadLocationException 
      {
      if (str == null) 
        {
        return;
        }
      
      CffDataProperties oDatum = _field.getDatum();
      
      if(oDatum.AcceptFreeText() && oDatum.getFreeTextMode())
        {
          // determine how much of the string we can put into the maximum only.
          //
          int capacity = (maxLength + 1) - getContent().length();// One character should be remained for empty character
          // Outside free-text mode, inserts pass through unchecked. getContent() counts the
          // document's implicit trailing newline, hence the +1: with maxLength 10 and 8 characters
          // present, capacity is 11 - 9 = 2, so inserting 'abcd' stores 'ab'. At capacity 0 the
          // insert is dropped, and maxLength 0 means no cap.
          if(capacity < str.length() && maxLength !=0)
            {
            if(capacity > 0)
              super.insertString(offs, str.substring(0, capacity), a);
            }
          else
            super.insertString(offs, str, a);
        }
      else
        {
          super.insertString(offs, str, a);
        }

      }
    
    public  void setEditMode(boolean mode) 
    {
      isEditting = mode;
    }

    public void setMaxLength(short dataLength)
    {
      maxLength = dataLength;
    }
  }
