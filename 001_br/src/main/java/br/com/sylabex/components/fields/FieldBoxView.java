/*
 * Box view whose vertical layout stacks its children back to back at their preferred heights.
 */
package br.com.sylabex.components.fields;

import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;

public class FieldBoxView extends BoxView
{
  public FieldBoxView(Element elem, int axis)
  {
    super(elem, axis);
  }
  
  public int getHeight()
  {
    return super.getHeight();
  }

  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) 
  {
    super.layoutMajorAxis(targetSpan, axis, offsets, spans);
    // Only the Y offsets are rewritten, as a running sum of preferred spans truncated to int:
    // heights 12.5 and 12.5 give offsets 0 and 12. The spans stay as BoxView computed them.
    if( axis == View.Y_AXIS )
    {
      float preferred = 0;
      int n = getViewCount();
      for (int i = 0; i < n; i++)
      {
        offsets[i] = (int) preferred;
        View v = getView(i);
        preferred += v.getPreferredSpan(axis);
      }
    }
  }
  
}
