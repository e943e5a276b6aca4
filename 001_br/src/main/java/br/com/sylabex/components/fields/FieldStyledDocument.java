/*
 * Styled document for a field's text that takes its font, colours, spacing and indents from the
 * installed FieldObject. install binds the field; until then, inserts are dropped and
 * adjustParagraph and insertUpdate return early. adjustParagraph restyles the whole text and sets
 * the FloatLineSize attribute that FieldParagraphView uses for a fixed line pitch. insertUpdate
 * styles each insertion and re-sets the first-line indents.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.GFont;
import br.com.sylabex.components.i32.Spyglass;

import java.awt.Color;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class FieldStyledDocument extends DefaultStyledDocument
  {
  /**
   * Paragraph attribute holding the scaled indent at the end of the text area.
   */
  public static final Object LastLineIndent = "LastLineIndent";
  
  protected int maxLength=0;
  
  public ZipPlainDocument _zipPlainDocument;
  FieldObject _field;

  /**
   * Only this constructor marks the document with the i18n property; the field constructor leaves
   * it unset.
   */
  public FieldStyledDocument()
    {
    super();
    putProperty("i18n", true);
    }

  public FieldStyledDocument(FieldObject field)
    {
    install(field);
    }
  
  public void install(FieldObject field)
    {
    this._field = field;
    }
  
  public void adjustParagraph()
    {
    if(_field == null) 
      return;
    
    // The first pass applies the field font at the current zoom and the user's active text colour
    // to both paragraph and character attributes, replacing the existing ones.
    MutableAttributeSet sas = new SimpleAttributeSet();
    float scale = ZFEditorKit.ZOOM_FACTOR;
    GFont font = _field.getFont();
    font.setJStyle(sas, scale);
    StyleConstants.setForeground(sas, Spyglass.localUser.getActiveTextColor());
    setParagraphAttributes(0, getLength(), sas, true);
    setCharacterAttributes(0, getLength(), sas, true);
    
    // Leading is scaled by 72/1000 and added to the font size. For a 10-point font with leading
    // 200, lea is 14.4, line spacing is 1.44 and the line height is 24.4, which is stored as
    // FloatLineSize after zoom.
    float floatLineHeight = font.getPointSize();
    float lea = (float)_field.getTextBlock().getLeading() * 72.0f / 1000.0f;
    float space = lea / floatLineHeight;
    floatLineHeight += lea;
    
    //Clear all of them
    StyleConstants.setLeftIndent(sas, (float)0);
    StyleConstants.setRightIndent(sas, (float)0);
    StyleConstants.setSpaceAbove(sas, (float)0);
    StyleConstants.setSpaceBelow(sas, (float)0);
    StyleConstants.ParagraphConstants.setSpaceAbove(sas, (float)0);
    StyleConstants.ParagraphConstants.setSpaceBelow(sas, (float)0);
    StyleConstants.setLineSpacing(sas, space);
    
    sas.addAttribute("FloatLineSize", new Float(floatLineHeight * scale));
    sas.addAttribute(LastLineIndent, scale * (float)_field.getTextBlock().getAreaendOffset() * 72.0f / 1000.0f);
    
    // The paragraph foreground then switches to the text block colour, while the characters keep
    // the active text colour set above.
    Color color = _field.getTextBlock().getTextColour();
    StyleConstants.setForeground(sas, color);
    
    setParagraphAttributes(0, getLength(), sas, true);
    
    StyleContext newContext = new StyleContext();
    StyleContext.NamedStyle newStyle = newContext.new
        NamedStyle();
    newStyle.addAttributes(sas);
    
    
    // The target must be a JBaseField; the logical style built from the same attributes goes onto
    // its editor.
    JTextComponent jtext =  ((JBaseField)_field.getTarget()).getEditor();
    // only text area editors take the logical style
    if (jtext instanceof JFieldTextArea)
      {
        ((JFieldTextArea)jtext).setLogicalStyle(newStyle);
      }
    
     // Only the first paragraph then gets the area start offset, scaled the same way, as its
     // first-line indent.
     Element paragraph = getParagraphElement(0);
     if (paragraph != null) 
       {
        float firstLineIndent = scale * (float)_field.getTextBlock().getAreaStartOffset() * 72.0f / 1000.0f;
        StyleConstants.setFirstLineIndent(sas, firstLineIndent);
        setParagraphAttributes(0, 1, sas, true);
      }
  }
  
  protected Element createBranchElement(Element parent, AttributeSet a) {
    return super.createBranchElement(parent, a);
    }


  public void setMaxLength(int len)
  {
    maxLength = len;
  }
  
  /**
   * Without a field, nothing is inserted. Inserts are cut to maxLength minus the current length,
   * so with maxLength 5 and 3 characters present, 'abcd' stores 'ab'; maxLength 0 means no limit.
   */
  public void insertString (int offs, String str, AttributeSet a) 
    throws BadLocationException 
    {
    if(str == null || _field == null) 
      return;

    // determine how much of the string we can put into the maximum only.
    //
    int capacity = maxLength - getLength();
    if(capacity < str.length() && maxLength !=0)
      {
      if(capacity > 0)
        super.insertString(offs, str.substring(0, capacity), a);
      }
    else
      {
      super.insertString(offs, str, a);
      }
    }

  
  public void replace(int offset, int length, String text, AttributeSet attrs)
      throws BadLocationException
  {
    super.replace(offset, length, text, attrs);
  }
  
  
  /**
   * Insert attributes are copied before the field font and active colour are added, so the
   * caller's set is left unchanged.
   */
  protected void insertUpdate (AbstractDocument.DefaultDocumentEvent chng, AttributeSet attr)
    {
    if(_field == null) 
      return;
    
    float scale = ZFEditorKit.ZOOM_FACTOR;
    GFont font = _field.getFont();
    MutableAttributeSet sas = null;
    if (attr == null)
      {
      sas = new SimpleAttributeSet();
      }
    else
      {
      sas = new SimpleAttributeSet(attr);
      }

    font.setJStyle(sas, scale);
    StyleConstants.setForeground(sas, Spyglass.localUser.getActiveTextColor());
    
    super.insertUpdate(chng, sas);
    
    Element[] rootElems = getRootElements();
    int count = rootElems[0].getElementCount();
    
    AbstractDocument.BranchElement element = null;
      
    // First Element
    element = (AbstractDocument.BranchElement)rootElems[0].getElement(0);
    
    // insertUpdate runs under the document's write lock, which lets the paragraph elements be
    // changed in place. The first paragraph takes the area start indent, and every later one is
    // reset to 0.
    float firstLineIndent = scale * (float)_field.getTextBlock().getAreaStartOffset() * 72.0f / 1000.0f;
    element.addAttribute(StyleConstants.FirstLineIndent, firstLineIndent);

    // the remaining paragraphs get no first line indent
    for(int i=1; i < count; i++) {
      element = (AbstractDocument.BranchElement)rootElems[0].getElement(i);
      element.addAttribute(StyleConstants.FirstLineIndent, 0.0f);
    }
    }
  }
