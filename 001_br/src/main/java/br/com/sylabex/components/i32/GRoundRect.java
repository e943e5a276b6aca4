/*
 * Describes a rounded rectangle with an outline pen, a fill brush and corner rounding sizes,
 * loaded from a binary stream or an XML node and drawn into a DrawContext. After reading, both
 * readers pass the area, the pen width and the rounding sizes through the source's TransformUnits,
 * so intersect and draw work in transformed units.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

public class GRoundRect extends RainierObject {
  public Rect area = new Rect();
  public Pen pen = new Pen();
  public Brush brush = new Brush();
  public Size rounding = new Size();

  public static short size() {
    return 42;
  }

  @Override
  short getID() {
    return 15;
  }

  @Override
  boolean intersect(Rect r) {
    // Widening a new Rect leaves the stored area at its real size for getBottom and draw.
    Rect bounds = new Rect(area);
    // Example: left 100 and right 200 with pen width 5 give bounds 95 to 205, so the outline's
    // thickness counts as part of the shape.
    bounds.left -= pen.width;
    bounds.top -= pen.width;
    bounds.right += pen.width;
    bounds.bottom += pen.width;
    return bounds.intersects(r);
  }

  @Override
  int getBottom() {
    return area.bottom;
  }

  @Override
  public short read(LoadContext lc, short plen) {
    area.read(lc);
    pen.readPen(lc);
    brush.read(lc);
    rounding.read(lc);

    // Conversion waits until all four parts are read in stream order; the brush holds no sizes and
    // is left as read.
    pen.width = lc.TransformUnits(pen.width);
    area.bottom = lc.TransformUnits(area.bottom);
    area.left = lc.TransformUnits(area.left);
    area.right = lc.TransformUnits(area.right);
    area.top = lc.TransformUnits(area.top);
    rounding.height = lc.TransformUnits(rounding.height);
    rounding.width = lc.TransformUnits(rounding.width);
    return 1;
  }

  @Override
  public boolean read(XSource source, Node node) {
    area.read(source, XmlUtil.getSingleNode(node, "area"));
    pen.readPen(source, XmlUtil.getSingleNode(node, "pen"));
    brush.read(source, XmlUtil.getSingleNode(node, "brush"));
    rounding.read(source, XmlUtil.getSingleNode(node, "rounding"));
    pen.width = source.TransformUnits(pen.width);
    area.left = source.TransformUnits(area.left);
    area.top = source.TransformUnits(area.top);
    area.bottom = source.TransformUnits(area.bottom);
    area.right = source.TransformUnits(area.right);
    rounding.height = source.TransformUnits(rounding.height);
    rounding.width = source.TransformUnits(rounding.width);
    return true;
  }

  @Override
  public void draw(DrawContext dc, Rect clip) {
    // A brush style of 0 means no fill.
    if (brush.style != 0) {
      dc.RealizeBrush(brush);
      dc.FillRoundRect(
          area.left,
          area.top,
          area.right,
          area.bottom,
          rounding.width,
          rounding.height);
    }
    
    // Drawn after any fill so the outline paints over it, and drawn even when the brush style is
    // 0.
    dc.RealizePen(pen);
    dc.RoundRect(
        area.left,
        area.top,
        area.right,
        area.bottom,
        rounding.width,
        rounding.height);
  }
}
