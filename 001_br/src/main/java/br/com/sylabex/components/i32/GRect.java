/*
 * Draws a rectangle with an optional fill and an outline, loaded from a 34-byte binary record or
 * from an XML node. After either read, the coordinates and pen width are converted with
 * TransformUnits. Hit testing widens the rectangle by the pen width on every side.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

/**  Rectangle class.  */
public class GRect extends RainierObject {
	/** bounding rectangle */
	public Rect area = new Rect();
	/** line drawing attributes */
	public Pen pen = new Pen();
	/** area fill attributes */
	public Brush brush = new Brush();

	/** read record size */
	public static short size() {
		return 34;
	}

	/** read the record */
	@Override
	public short read(LoadContext context, short id) {
		area.read(context);
		pen.readPen(context);
		brush.read(context);
		pen.width = context.TransformUnits(pen.width);
		area.left = context.TransformUnits(area.left);
		area.top = context.TransformUnits(area.top);
		area.bottom = context.TransformUnits(area.bottom);
		area.right = context.TransformUnits(area.right);
		return 1;
	}

	/** read for br file */
	@Override
	public boolean read(XSource source, Node node) {
		area.read(source, XmlUtil.getSingleNode(node, "area"));
		pen.readPen(source, XmlUtil.getSingleNode(node, "pen"));
		brush.read(source, XmlUtil.getSingleNode(node, "brush"));
		pen.width = source.TransformUnits(pen.width);
		area.left = source.TransformUnits(area.left);
		area.top = source.TransformUnits(area.top);
		area.bottom = source.TransformUnits(area.bottom);
		area.right = source.TransformUnits(area.right);
		return true;
	}

	/**  compenent type ID. */
	@Override
	short getID() {
		return 2;
	}

	@Override
	boolean intersect(Rect rect) {
		Rect update = new Rect(area);
        // Widening by the pen width keeps the outline's stroke inside the hit box.
        update.left -= pen.width;
        update.top -= pen.width;
        update.right += pen.width;
        update.bottom += pen.width;
        return update.intersects(rect);
	}
	
	@Override
	int getBottom() {
		return area.bottom;
	}

	/** draw the rectangle */
	@Override
	public void draw(DrawContext context, Rect clipArea) {
		// The fill is skipped when the brush style is 0 or the brush color is 0xFFFFFF.
		if (brush.style != 0 && brush.color != 0xFFFFFF) {
			context.RealizeBrush(brush);
			context.PatBlt(area.left, area.top, area.right - area.left, area.bottom - area.top, brush.style);
		}
		if (context.RealizePen(pen)) {
			Point32 pointarray[] = new Point32[5];
			for (int i=0;i<5;i++) {
				pointarray[i] = new Point32();
			}
			pointarray[0].x = area.left;
			pointarray[0].y = area.top;
			pointarray[1].x = area.right;
			pointarray[1].y = area.top;
			pointarray[2].x = area.right;
			pointarray[2].y = area.bottom;
			pointarray[3].x = area.left;
			pointarray[3].y = area.bottom;
			// The fifth point repeats the first, so the polyline closes the outline.
			pointarray[4].x = area.left;
			pointarray[4].y = area.top;
			context.Polyline(pointarray,5);
		}
	}

} //end of GRect class
