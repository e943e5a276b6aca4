/*
 * Holds a brush's style, hatch method and colour. It is filled either from a binary load context
 * or from the attributes of an XML node, where the method value comes from the attribute named
 * hatch.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

public class Brush {
	public static final short BRUSH_HOLLOW = 0;
	public static final short BRUSH_SOLID = 1;
	public static final short BRUSH_HATCHED = 2;

	public short style;
	public short method;
	public int color;

	public void read(LoadContext context) {

		// The binary layout is read in fixed order, short style, short method and then int colour,
		// so reordering these reads would shift every later field in the stream.
		this.style = context.getShort();
		this.method = context.getShort();
		this.color = context.getInt();
	}

	public void read(XSource source, Node node) {
		this.style = XmlUtil.getAttribute(node, "style", (short) 0);
		this.method = XmlUtil.getAttribute(node, "hatch", (short) 0);
		this.color = XmlUtil.getAttribute(node, "color", 0);
	}

}
