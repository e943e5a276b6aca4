/*
 * Holds a rectangle as four edge coordinates. It is filled either from the binary form stream
 * through LoadContext, as four ints in left, top, right, bottom order, or from XML attributes
 * scaled by XSource.TransformUnits. contains and intersects treat the right and bottom edges as
 * exclusive.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.awt.Rectangle;

import org.w3c.dom.Node;

/** A rectangle in form units: left, top, right, bottom (4 x i32 in the form file). */
public class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect() {
	}

	public Rect(Rect r) {
		this(r.left, r.top, r.right, r.bottom);
	}

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * right below left gives a negative width; nothing here reorders the edges.
	 */
	public int getWidth() {
		return right - left;
	}

	public int getHeight() {
		return bottom - top;
	}

	/**
	 * Half-open: with left 0 and right 10, x = 10 is outside, so two rectangles sharing an edge
	 * never both contain the same point.
	 */
	public boolean contains(int x, int y) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	/**
	 * Strict comparisons: Rect(0,0,10,10) and Rect(10,0,20,10) share only an edge and do not
	 * intersect.
	 */
	public boolean intersects(Rect r) {
		return left < r.right && r.left < right && top < r.bottom && r.top < bottom;
	}

	public boolean intersects(Rectangle r) {
		return left < r.x + r.width && r.x < right && top < r.y + r.height && r.y < bottom;
	}

	public void read(LoadContext context) {
		left = context.getInt();
		top = context.getInt();
		right = context.getInt();
		bottom = context.getInt();
	}

	/** XML form: attributes left, top, right, bottom, scaled to the page units. */
	public void read(XSource source, Node node) {
		left = source.TransformUnits(XmlUtil.getAttribute(node, "left", 0));
		top = source.TransformUnits(XmlUtil.getAttribute(node, "top", 0));
		right = source.TransformUnits(XmlUtil.getAttribute(node, "right", 0));
		bottom = source.TransformUnits(XmlUtil.getAttribute(node, "bottom", 0));
	}
}
