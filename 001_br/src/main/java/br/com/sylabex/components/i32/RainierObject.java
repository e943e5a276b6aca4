/*
 * Base for drawable image objects: each one reads itself from a binary LoadContext or an XML node,
 * draws, tests a clip rectangle and reports its bottom. The defaults expose no fields and no text
 * index, and they ignore the parent page.
 */
package br.com.sylabex.components.i32;

import org.w3c.dom.Node;

public abstract class RainierObject 
{
    abstract short getID();
    /**
     * The layer keeps the object only when this returns non-zero.
     */
    public abstract short read(LoadContext context, short id);
    public abstract boolean read(XSource source, Node node);
    abstract public void draw(DrawContext context, Rect rect);
    abstract boolean	intersect(Rect rect);
    
    abstract int getBottom();
    public FieldBase    queryFieldBase()
    {
        return null;
    }
    public int getTextIndex() { return -1; }
    public void setParentPage(int page)
    {
    }

    /**
     * Reads the element ids stored in the heap at the given offset.
     * @param context
     * @param ident
     * @param elementidsoffset
     */
    void loadelementids(LoadContext context, Cfieldidents ident, int elementidsoffset)
    {
        // An offset of 0 means there are no element ids. Otherwise a 2-byte depth is read,
        // followed by depth*2 bytes of ids.
        if (elementidsoffset == 0) return;
        short elementdepth = context.readHeap(elementidsoffset, 2).getShort();
        elementidsoffset += 2;

 	ident.setelementdepth (elementdepth);

	for (int i = 0; i < elementdepth; i++)
	{
            ident.setelementidents(context.readHeap(elementidsoffset, elementdepth*2));
        }
    }
}
