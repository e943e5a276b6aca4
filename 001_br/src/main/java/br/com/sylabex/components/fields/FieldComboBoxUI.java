/*
 * Metal combo box UI that edits through a given text field and keeps its arrow button hidden until
 * showButton is called. The constructor stores the component as that field, and createEditor
 * returns it as the combo's editor. showButton and hideButton toggle the arrow and relayout the
 * combo; while the arrow is hidden, the value area widens to cover its space.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZFEditorKit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class FieldComboBoxUI extends MetalComboBoxUI 
  {
  /**
   * The component passed in must be a JPlainTextField, because the constructor casts it.
   */
  public static ComboBoxUI createUI(JComponent c) 
    {
    return new FieldComboBoxUI(c);
    }
  
  JButton tempBtn;
  boolean isButtonDisabled=false;

  JPlainTextField field;
  
  public FieldComboBoxUI(JComponent c) 
    {
    field = (JPlainTextField) c;
    }

  protected JButton createArrowButton() 
    {
    JButton button = super.createArrowButton();
    button.setVisible(false);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setFocusable(false);
    button.setName("ComboBox.arrowButton");
    button.setOpaque(true);
    button.setBackground(Color.lightGray);

    return button;
    }
  protected ComboBoxEditor createEditor() 
    {
   
   return field;
    }

  public void addEditor() 
    {
    super.addEditor();
    } 

  public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) 
    {
    super.paintCurrentValueBackground(g, bounds, hasFocus);
    } 

  public void removeEditor() 
    {
    super.removeEditor();
    }

  public void showButton ()
    {
    // isButtonDisabled blocks showing the arrow; when the arrow is shown, the combo and its list
    // take the field's background.
    if (! this.isButtonDisabled)
      {
      this.arrowButton.setVisible(true);
      comboBox.setBackground(field.getBackground());
      listBox.setBackground(field.getBackground());
      comboBox.doLayout();
      }
    }

  public void hideButton ()
    {
    arrowButton.setVisible(false);
    comboBox.doLayout();
    }

  
  
  public void layoutComboBox(Container parent,
      MetalComboBoxLayoutManager manager)
      {
      super.layoutComboBox(parent, manager);
      // For a text area editor, the arrow is cut to one line's height. Leading is scaled by
      // 72/1000 in integer arithmetic, so a 10-point font with leading 200 gives lead 14 and a
      // height of (10 + 14) times ZOOM_FACTOR. The editor's document must be a
      // FieldStyledDocument.
      if(editor != null && editor instanceof JFieldTextArea) {
        Rectangle rect = new Rectangle();
        arrowButton.getBounds(rect);
        FieldStyledDocument sdoc = (FieldStyledDocument)((JFieldTextArea)editor).getDocument();
        int lead = sdoc._field.getTextBlock().getLeading() * 72 / 1000;
        int lineHeight = (int) ((sdoc._field.getFont().getPointSize() + lead) * ZFEditorKit.ZOOM_FACTOR);
        rect.height = lineHeight;
        
        arrowButton.setBounds( rect );
      }
      }
  
  protected Rectangle rectangleForCurrentValue() 
    {
      Rectangle rect = super.rectangleForCurrentValue();
      if(! arrowButton.isVisible()) {
        rect.width += arrowButton.getWidth();
      }
      return rect;
    }
  
  }
