/*
 * Holds a width and height, zero by default, read either from two ints in that order or from x and
 * y attributes that default to 0.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

public class Size 
{
    public int width;
    public int height;

    public Size()
    {
        width = height = 0;
    }
    public void read(LoadContext context)
    {
        width = context.getInt();
        height = context.getInt();
    }
    public void read(XSource source, Node node)
    {
        width  = XmlUtil.getAttribute(node, "x", 0);
        height = XmlUtil.getAttribute(node, "y", 0);
    }
}
