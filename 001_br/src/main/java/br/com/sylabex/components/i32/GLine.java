/*
 * Draws a straight line between two points with a pen, loaded from a binary record or from an XML
 * node. After either read, the pen width and all coordinates are converted with TransformUnits.
 * Hit testing uses the line's bounding box widened by the pen width. Drawing uses a two-point
 * polyline for a plain pen and PlusLine when the pen has dot spacing or a line cap.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

/**  Line class.  */
public class GLine extends RainierObject {
	/** start of line */
	public Point32 startPoint = new Point32();
	/** end of line */
	public Point32 endPoint = new Point32();
	/** line drawing attributes */
	public Pen pen = new Pen();

	@Override
	boolean intersect(Rect rect) {
        // Example: start (10,20), end (4,30) and pen width 2 give the box (2,18) to (12,32).
        int x1 = Math.min(startPoint.x, endPoint.x) - pen.width;
        int y1 = Math.min(startPoint.y, endPoint.y) - pen.width;
        int x2 = Math.max(startPoint.x, endPoint.x) + pen.width;
        int y2 = Math.max(startPoint.y, endPoint.y) + pen.width;
		Rect area = new Rect(x1, y1, x2, y2);
        return area.intersects(rect);
	}

	@Override
	int getBottom() {
		return Math.max(startPoint.y, endPoint.y);
	}
	
	/**  @exclude  */
	final static class GLine1 {
		public static short size() {
			return 26;
		}

        @SuppressWarnings("unused")
		private static void load (GLine me, LoadContext context) {
            me.startPoint.read(context);
            me.endPoint.read(context);
            me.pen.readPen(context);
        }
	}

	/**  @exclude  */
	final static class GLine2 {
		/**
		 * Layout 2 adds the extended pen data after the basic pen, making the record 6 bytes
		 * longer than layout 1.
		 */
		public static short size() {
			return 32;
		}

        @SuppressWarnings("unused")
		private static void load (GLine me, LoadContext context) {
            me.startPoint.read(context);
            me.endPoint.read(context);
            me.pen.readPen(context);
            me.pen.readPenEx(context);
        }
	}

	/** all re. of I32 */
	@Override
	public short read(LoadContext context, short id) {
		//read the record
		switch (id) {
		// Id 1 reads the basic layout and id 36 reads the extended one; any other id reads nothing
		// but still converts the current values.
		case 1:
			GLine1.load(this, context);
			break;

		case 36:
			GLine2.load(this, context);
			break;

		default:
			break;
		}
		pen.width = context.TransformUnits(pen.width);
		startPoint.x = context.TransformUnits(startPoint.x);
		startPoint.y = context.TransformUnits(startPoint.y);
		endPoint.x = context.TransformUnits(endPoint.x);
		endPoint.y = context.TransformUnits(endPoint.y);

		return 1;
	} //end of templateRead

	/** br file read */
	@Override
	public boolean read(XSource source, Node node) {
		startPoint.read(source, XmlUtil.getSingleNode(node, "start"));
		endPoint.read(source, XmlUtil.getSingleNode(node, "end"));
		pen.readPen(source, XmlUtil.getSingleNode(node, "pen"));

		pen.width = source.TransformUnits(pen.width);
		startPoint.x = source.TransformUnits(startPoint.x);
		startPoint.y = source.TransformUnits(startPoint.y);
		endPoint.x = source.TransformUnits(endPoint.x);
		endPoint.y = source.TransformUnits(endPoint.y);

		return true;
	}

	/** component type ID */
	@Override
	short getID() {
		return 36;
	}

	/** draw line */
	@Override
	public void draw(DrawContext context, Rect clipArea) {
		if (context.RealizePen(pen)) {
			// Only a solid line with no cap style goes to Polyline; a dotted or capped pen is
			// drawn by PlusLine.
			if (pen.DotSpace == 0 && pen.LineCap == 0) { //normal line
				// need array to satisfy Polyline()
				Point32[] LineSegments = new Point32[2];
				LineSegments[0] = startPoint;
				LineSegments[1] = endPoint;
				context.Polyline(LineSegments, 2);
			} else { //special line
				context.PlusLine(startPoint, endPoint);
			}
		}
	}
	
} // end of GLine class
