/*
 * Holds one layer of an image as a list of object groups, one per object type, kept sorted by
 * ascending type priority. Load reads objects from a binary record stream or from XML nodes,
 * creating each one through its type. Each object is added with AddObject, which also registers
 * the object's fields with the owning image. draw and getMaxY walk the groups in priority order
 * and skip groups of priority 0. Signatures can be added and removed at run time in the signature
 * group.
 */
package br.com.sylabex.components.i32;

import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RainierImageLayer 
{
    private RainierImage _image;
    public RainierImageLayer(RainierImage image)
    {
        _image = image;
    }
    /**
     * Sorted by ascending type priority. QueryGroup is the only place a group is added.
     */
    private ArrayList<ObjectGroup>  GroupList = new ArrayList<ObjectGroup>();
    /**
     * These initializers run before the constructor body, so _image is still null while
     * RainierFontSet and RainierFuidman are constructed.
     */
    private RainierFontSet  	    Fontset   = new RainierFontSet(this);
    private	RainierFuidman		    	    Fuidman   = new RainierFuidman(this);
    /**
     * @return
     * RainierFontSet
     */
    public RainierFontSet	getFontSet()
    {
        return Fontset;
    }
    public RainierFuidman	GetFuidman()
    {
        return Fuidman;
    }
    /**
     * @param  objectid
     * The object type ID
     * @return
     * The objects list
     */
    public ArrayList<RainierObject> GetObjects(short objectid)
    {
        // For a known type, QueryGroup creates an empty group if none exists, and the group's own
        // list is returned, not a copy; an unknown id gives null.
        I32.ObjectType type = I32.queryObjectType(objectid);
        if (type == null)
            return null;
        ObjectGroup group = QueryGroup(type);
        if (group != null)
            return group.Group;
        else
            return null;
    }
    public void Load(JSource source, int sourceUnits, int targetUnits)
    {
        LoadContext	context	= new LoadContext (source, this, sourceUnits, targetUnits);
        RecordHeader    head    = new RecordHeader ();

        // Records are read until one has id 0; that final record is still handled like any other
        // if its count is non-zero.
        do
            {
                context.ReadRecord (head);

                if	(head.count != 0)
                {
                    I32.ObjectType currentType = I32.queryObjectType(head.id);
                    if	(currentType!= null)
                    {
                        ObjectGroup currentgroup = QueryGroup (currentType);
                        // Each object is built by its type and kept only if read returns non-zero;
                        // a dropped object still uses up one of the record's count.
                        while (head.count-- > 0)
                        {
                            RainierObject current = currentType.construct();
                            if	(current.read (context, head.id)!= 0
                            )
                            AddObject (currentgroup, current);
                        }
                    }
                    else
                        // unknown record type: skip its objects
                        source.position(source.position() + head.size * head.count );
                }
            }
        while	(head.id != 0);
        Fuidman.DestructFuidtable ();
    }

    public void Load(XSource source, int units, int logicalUnits) {
        // Set first so that every node read below uses this layer and these units.
        source.setLoadInfo(this, units, logicalUnits);
        List<Node> fonts = source.getFonts();
        // Create font records
        I32.ObjectType currentType = I32.queryObjectType(I32.gFont);
        ObjectGroup currentgroup = QueryGroup (currentType);
        // Before it is read, each font node gets an id attribute equal to its index in the list,
        // so ids run 0, 1, 2 in document order.
        for (int i=0; i<fonts.size(); i++)
        {
            Node node = fonts.get(i);
            ((Element)node).setAttribute("id", ""+i);
            RainierObject current = currentType.construct();
            if (current.read(source, node))
                AddObject(currentgroup, current);
        }
        // The order of these calls does not decide drawing order; QueryGroup places each group by
        // its type's priority.
        LoadGroup(source, "rectangles",      "rectangle",      I32.gRect);
        LoadGroup(source, "roundrectangles", "roundrectangle", I32.gRoundRect);
        LoadGroup(source, "lines",           "line",           I32.gLine);
        LoadGroup(source, "bitmaps",         "bitmap",         I32.gBitmap);
        LoadGroup(source, "bitmapfields",    "bitmapfield",    I32.gImageData);
        LoadGroup(source, "texts",           "text",           I32.gText);
        LoadGroup(source, "fields",          "field",          I32.gData);
        LoadGroup(source, "inlinetexts",     "inlinetext",     I32.gInline);
        LoadGroup(source, "signatures",      "signature",      I32.gSignature);
    }
    /**
     * Nodes whose read returns false are dropped.
     */
    private void LoadGroup(XSource source, String group, String name, short id) {
        List<Node> nodeList = source.getNodes(group, name);
        I32.ObjectType currentType = I32.queryObjectType(id);
        ObjectGroup currentgroup = QueryGroup (currentType);
        for (Node node: nodeList) {
            RainierObject current = currentType.construct();
            if (current.read(source, node))
                AddObject(currentgroup, current);
        }
    }
    /**
     * Returns null if the signature type is unknown. Otherwise the new signature goes through
     * AddObject, so any fields it exposes are registered with the image.
     */
    public GSignature addSignature(Rectangle2D area, String params)
    {
        I32.ObjectType currentType = I32.queryObjectType(I32.gSignature);
        if (currentType != null)
        {
            ObjectGroup currentgroup = QueryGroup(currentType);
            GSignature current = (GSignature)currentType.construct();
            current.setup(area, params);
            AddObject(currentgroup, current);
            return current;
        }
        else return null;
    }
    /**
     * Matches on the identity of the sign field and removes only the first match.
     */
    public void removeSignature(SignField field)
    {
        I32.ObjectType currentType = I32.queryObjectType(I32.gSignature);
        if (currentType != null)
        {
            ObjectGroup currentgroup = QueryGroup(currentType);
            Iterator<RainierObject> iterator = currentgroup.Group.iterator();
            while (iterator.hasNext())
            {
                RainierObject object = iterator.next();
                GSignature sig = (GSignature)object;
                if (sig.getSignField() == field)
                {
                    // The loop must stop here, because the list was changed outside the iterator
                    // and calling next again would throw ConcurrentModificationException.
                    currentgroup.Group.remove(object);
                    break;
                }
            }
        }
    }
    public void removeAddedSignatures()
    {
        I32.ObjectType currentType = I32.queryObjectType(I32.gSignature);
        if (currentType != null)
        {
            ObjectGroup currentgroup = QueryGroup(currentType);
            // Walks from the end so that a removal never shifts an element not yet visited; with 3
            // signatures, indices 2, 1 and 0 are checked.
            for (int i=currentgroup.Group.size(); i>0; i--)
            {
                GSignature sig = (GSignature)currentgroup.Group.get(i-1);
                if (sig.isAdded())
                {
                    currentgroup.Group.remove(sig);
                }
            }
        }
    }

    /**
     * Adds an object to the group of its type
     * @param objectid
     * Object ID
     * @param object
     * The object itself
     * @return
     * 1 if the object type is known, otherwise 0
     */
    public short AddObject(short objectid, RainierObject object)
    {
        I32.ObjectType currentType= I32.queryObjectType (objectid);

        if	(currentType!= null)
        {
            AddObject (QueryGroup (currentType), object);
            return (short)1;
        }
        else
                return (short)0;
    }
    /**
     * The object's fields are registered with the image before the object joins its group. Each
     * field gets setImage and then fieldNotify, and null entries are skipped.
     */
    private void AddObject (ObjectGroup currentgroup, RainierObject current)
    {
        FieldBase fieldbase = current.queryFieldBase ();

        if	(fieldbase	!= null)
        {
            for	(short	currentField = 0;
                         currentField < fieldbase.getFieldCount ();
                         currentField++
            )
            {
                FieldObject	field = fieldbase. getFieldByIndex (currentField);

                if	(field!= null)
                {
                    field.setImage (_image);
                    _image.fieldNotify (field);
                }
            }
        }
        currentgroup.Group.add(current);
    }
    /**
     * Draws the objects of all groups with a non-zero priority
     * @param context
     * Drawing context
     * @param rect
     * Clip area
     */
    public void draw(DrawContext context, Rect rect) {
        // Groups are visited in ascending priority, so higher-priority types paint over lower
        // ones. Groups of priority 0 are not drawn, and each object draws only if it intersects
        // the clip.
        Iterator<ObjectGroup> itrObjectGroups = GroupList.iterator();
        while (itrObjectGroups.hasNext())
        {
            ObjectGroup group = itrObjectGroups.next();
            if (group.Type.priority() !=0) {
            Iterator<RainierObject> itrGroups = group.Group.iterator();
            while(itrGroups.hasNext())
            {
                RainierObject obj = itrGroups.next();
                if (obj.intersect(rect)) {
                    obj.draw(context, rect);
                }
            }
            }
        }
    }
    public int getMaxY()
    {
        // Uses the same groups that draw paints, so objects in priority-0 groups never raise the
        // result; an empty layer gives 0.
        int maxY = 0;
        Iterator<ObjectGroup> itrObjectGroups = GroupList.iterator();
        while (itrObjectGroups.hasNext())
        {
            ObjectGroup group = itrObjectGroups.next();
            if (group.Type.priority() !=0) {
                Iterator<RainierObject> itrGroups = group.Group.iterator();
                while(itrGroups.hasNext())
                {
                    RainierObject obj = itrGroups.next();
                    maxY = Math.max(obj.getBottom(), maxY);
                }
            }
        }
        return maxY;
    }
    /**
     * Finds the group of the given type, creating it at its priority position if missing
     * @param type
     * Object type
     * @return
     * Object group
     */
    public ObjectGroup	QueryGroup (I32.ObjectType type)
    {
        int index;
        // Stops at the first group whose priority is higher than the type's. For example, with
        // priorities 1 and 3, a new priority-2 group is inserted at index 1. A type of equal
        // priority goes after the existing groups of that priority.
        for (index=0; index<GroupList.size(); index++) {

            ObjectGroup objGroup = GroupList.get(index);
            if (objGroup.Type == type)
                return objGroup;
            else if (objGroup.Type.priority() > type.priority()) {
                break;
            }
        }

        ObjectGroup newgroup = new ObjectGroup(type);
        GroupList.add(index, newgroup);
        return newgroup;
    }

}
