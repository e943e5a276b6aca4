package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.nio.ByteBuffer;

import org.w3c.dom.Node;

public class FontRecord {

	public short fontID;
	public short fontPosition;
	public short fontEnd;
	
	/**
	 * read a FontRecord from a binary buffer
 	 */
	void read (ByteBuffer source) {
		// The binary form holds only the id and start, 2+2 = 4 bytes; fontEnd is set only by the
		// XML form.
		fontID = source.getShort();
		fontPosition = source.getShort();
	}

	public static int size() {
		return 4;
	}

	
	/**
	 * read a FontRecord from an Xml DomDocument
	 */
	public void read(Node fontNode) {
		this.fontID       = (short)XmlUtil.getAttribute(fontNode, "ind", (short)0);
		this.fontPosition = (short)XmlUtil.getAttribute(fontNode, "start", (short)0);
		this.fontEnd      = (short)XmlUtil.getAttribute(fontNode, "end", (short)0);
	}
	
}
