/*
 * Label view used for field text; its preferred span on both axes is the one LabelView computes.
 */
package br.com.sylabex.components.fields;

import java.awt.Font;

import javax.swing.text.Element;
import javax.swing.text.LabelView;

public class FieldLabelView extends LabelView
  {
  public FieldLabelView(Element elem)
    {
    super(elem);
    }
    
  public float getPreferredSpan(int axis)
    {
    if (axis == Y_AXIS)
      {
      float original = super.getPreferredSpan(axis);
      Font font = getFont();
      font.getSize2D();
      return original;
      }
    else
      return super.getPreferredSpan(axis);
    }
  }
