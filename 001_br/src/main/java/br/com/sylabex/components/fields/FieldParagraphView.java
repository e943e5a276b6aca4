/*
 * Paragraph view that places rows at a fixed line pitch instead of their natural heights when its
 * paragraph carries a FloatLineSize attribute.
 */
package br.com.sylabex.components.fields;

import javax.swing.text.Element;
import javax.swing.text.ParagraphView;

public class FieldParagraphView extends ParagraphView
  {
  public FieldParagraphView(Element elem)
    {
    super(elem);
    }

  protected void baselineLayout(int targetSpan, int axis, int[] offsets,
      int[] spans)
    {
    super.baselineLayout(targetSpan, axis, offsets, spans);
    }
    
  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets,
      int[] spans)
    {
    super.layoutMajorAxis(targetSpan, axis, offsets, spans);
      float base = 0;
      
      Float lineSize = (Float)((ParagraphView)this).getAttributes().getAttribute("FloatLineSize");
      // Offsets are multiples of the line size truncated to int: with 14.4, rows start at 0, 14
      // and 28 (from 28.8). The spans are left as computed.
      if (lineSize != null)
        {
        float curr = base;
        int l;
        for (l = 0; l < offsets.length; l++)
          {
          offsets[l] = (int) curr;
          curr += lineSize;
          }
        }
    }

  public float getPreferredSpan(int axis)
    {
    if (axis == Y_AXIS)
      {
      super.getPreferredSpan(axis);
      int cnt = getViewCount();
      Float lineSize = (Float)((ParagraphView)this).getAttributes().getAttribute("FloatLineSize");
      // The preferred height is the row count times the line size, so three rows at 14.4 give
      // 43.2; without the attribute, the default is used.
      if (lineSize != null)
        {
        return cnt * lineSize;
        }
      else
        return super.getPreferredSpan(axis);
      }
    else
      return super.getPreferredSpan(axis);
    }
  }
