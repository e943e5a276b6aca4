/*
 * Extends java.awt.Point with readers that fill x then y, either from two four-byte integers of a
 * record or from XML attributes defaulting to 0.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.awt.Point;

import org.w3c.dom.Node;

@SuppressWarnings("serial")
public class Point32 extends Point
{	
	public void read(LoadContext context)
	{	x=context.getInt();y=context.getInt();
	}
	
	public void read(XSource source,Node node)
	{	x=XmlUtil.getAttribute(node,"x",0);y=XmlUtil.getAttribute(node,"y",0);
	}
}
