/*
 * Holds a line style, width and colour, read either from binary records through LoadContext or
 * from XML attributes. It maps the end-cap and join bits of LineCap to java.awt.BasicStroke
 * constants. The flag constants pack style, end cap and join into separate nibbles of one int,
 * each with its own mask.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

public class Pen
{	public static final int PS_SOLID				=0x00000000;
	public static final int PS_DASH					=0x00000001;
	public static final int PS_DOT					=0x00000002;
	public static final int PS_DASHDOT				=0x00000003;
	public static final int PS_DASHDOTDOT			=0x00000004;
	public static final int PS_NULL					=0x00000005;
	public static final int PS_INSIDEFRAME			=0x00000006;
	public static final int PS_USERSTYLE			=0x00000007;
	public static final int PS_ALTERNATE			=0x00000008;
	public static final int PS_STYLE_MASK			=0x0000000f;

	public static final int PS_ENDCAP_ROUND			=0x00000000;
	public static final int PS_ENDCAP_SQUARE		=0x00000100;
	public static final int PS_ENDCAP_FLAT			=0x00000200;
	public static final int PS_ENDCAP_MASK			=0x00000f00;

	public static final int PS_JOIN_ROUND			=0x00000000;
	public static final int PS_JOIN_BEVEL			=0x00001000;
	public static final int PS_JOIN_MITER			=0x00002000;
	public static final int PS_JOIN_MASK			=0x0000f000;

	public short style;
	public int width;
	public int color;
	short LineCap;
	int DotSpace;
	
	/**
	 * The record holds a two-byte style, then four-byte width and colour.
	 */
	public void readPen(LoadContext context)
	{	style=context.getShort();
		width=context.getInt();
		color=context.getInt();
	}
	public void readPenEx(LoadContext context)
	{	LineCap=context.getShort();
		DotSpace=context.getInt();
	}

	/**
	 * After masking with 0xfff only an exact match counts, so style bits in the low nibble send
	 * any end cap to the default; round stays round and the other known values give square.
	 */
	int getEndCap()
	{	switch(LineCap&0xfff)
		{	case PS_ENDCAP_ROUND:
				return java.awt.BasicStroke.CAP_ROUND;
			case PS_ENDCAP_SQUARE:
				return java.awt.BasicStroke.CAP_SQUARE;
			case PS_ENDCAP_FLAT:
				return java.awt.BasicStroke.CAP_SQUARE;
			case PS_ENDCAP_MASK:
				return java.awt.BasicStroke.CAP_SQUARE;
			default:
				return java.awt.BasicStroke.CAP_ROUND;
		}
	}

	/**
	 * The full mask value maps to bevel, and other unlisted join bits give round.
	 */
	int getJoinCap()
	{	switch(LineCap&PS_JOIN_MASK)
		{	case PS_JOIN_ROUND:
				return java.awt.BasicStroke.JOIN_ROUND;
			case PS_JOIN_BEVEL:
				return java.awt.BasicStroke.JOIN_BEVEL;
			case PS_JOIN_MITER:
				return java.awt.BasicStroke.JOIN_MITER;
			case PS_JOIN_MASK:
				return java.awt.BasicStroke.JOIN_BEVEL;
			default:
				return java.awt.BasicStroke.JOIN_ROUND;
		}
	}

	public void readPen(XSource source,Node node)
	{	style=XmlUtil.getAttribute(node,"style",(short)0);
		width=XmlUtil.getAttribute(node,"width",1);
		color=XmlUtil.getAttribute(node,"colour",0);
  // A colour of 0 falls back to the "color" attribute, so a zero "colour" is replaced whenever
  // "color" is present.
  if(color==0)
    color=XmlUtil.getAttribute(node,"color",0);
	}
}
