/*
 * Holds a form image made of layers, plus one flat list of the field objects those layers register
 * while they load. Each loader reads a header and lets the first layer set the image's logical
 * units and size. It then builds a RainierImageLayer, which reads the objects and reports each
 * field back through fieldNotify. draw and getMaxY walk the layers in load order, and the mutex
 * helpers scan the shared field list to clear or count other fields in a group. Subclasses supply
 * data renewal, the script engine, recalculation and data-change handling.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.script.ScriptEngine;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class RainierImage
{

	/**
	 * Hands out the list itself, not a copy, so it is the same list that fieldNotify appends to
	 * and the mutex helpers scan.
	 */
	public ArrayList<FieldObject> getFieldObjects() {
		return fields;
	}

	public abstract void renewDatumValue(FieldObject field);

	/**
	 * RainierImageLayer.AddObject calls this for each non-null field of every object a layer adds,
	 * so the list grows in load order across all layers; a field reported twice appears twice.
	 */
	public void fieldNotify(FieldObject field) {
		fields.add(field);
	}

	public static final int DeviceUnits = 1000;

	public static final int DefaultUnits = 1000;

	/**
	 * These are 8500 by 11000 in DeviceUnits of 1000. LoadImageFile passes them through
	 * I32.MulDiv32 together with the sub-image header's units to derive a width and height,
	 * because that header carries none.
	 */
	public static final int DefaultWidth = 85*100;

	public static final int DefaultHeight = 11*1000;



        public static final int JAVA_RESOLUTION = 72;

    /**
     * Created at JAVA_RESOLUTION in the constructor; the first loaded layer replaces its
     * LogicalUnits with the file header's units.
     */
    protected UnitTransform	imageUnits ;

    protected short		imageCheckSum;

    protected Size imageSize = new Size ();

    protected ArrayList<RainierImageLayer> imageLayers = new ArrayList<RainierImageLayer>();

    protected ArrayList<RainierObject> colorObjects = new ArrayList<RainierObject>();

    protected ArrayList<FieldObject> fields = new ArrayList<FieldObject>();

    /**
     * Stays null until getTexts builds it.
     */
    protected ArrayList<RainierObject> texts = null;


    public RainierImage()
    {
        this.imageUnits	= new UnitTransform(JAVA_RESOLUTION);
    }

    public void LoadUff(JSource source)
    throws Exception
    {
	// source.OpenEx returns the index of the header it matched, so the order of this array defines
	// the index LoadImageFile reads back.
	FileHeader[] headers =
        { new FileHeader (I32.UFFSIG, (short)7, (short)0)
        , new FileHeader ((short)17764, (short)7, (short)0)
        };
	LoadImageFile (source, headers);
    }
    public void LoadCdd(JSource source)
    throws Exception
    {
	FileHeader[] headers =
	{ new FileHeader (I32.CDDSIG, (short)7, (short)0)
	};
	LoadImageFile (source, headers);
    }
    public void LoadXml(XSource source)
    throws Exception
    {
        ImageHeader	imageheader = new ImageHeader ();

	imageheader.read (source);

        // Only the first layer sets the image's logical units and size. Layers loaded later are
        // read with their own header units as source and the image's units as target, and they
        // leave both unchanged.
        if	(imageLayers.size () == 0)
	{
            imageUnits.LogicalUnits= imageheader.units;
            imageSize.width		= imageheader.width;	// record width and height
            imageSize.height	= imageheader.height;	// in case resource imported
	}

	RainierImageLayer Current = new RainierImageLayer(this);

        Current.Load (source, imageheader.units, imageUnits.getLogicalUnits());
        imageLayers.add (Current);
    }
    void LoadImageFile (JSource source, FileHeader[] headers)
    throws Exception
    {

        short	headerused = source.OpenEx (headers);
	assert headers [headerused].version == 7;
	// Only a matched header whose fileId is 25679 takes the sub-image path below; any other match
	// reads a full ImageHeader.
	boolean	ImageCDD   = headers [headerused].fileId == 25679;
        ImageHeader	imageheader = new ImageHeader ();

	if	(!ImageCDD)
	{
	    imageheader.read (source);
	}
	else
	{
            // The sub-image header has control, units and font set but no page size, so width and
            // height come from the defaults.
            SubImageHeader subimageheader = new SubImageHeader();
            subimageheader.read (source);

            imageheader.control	= subimageheader.Control;
            imageheader.units	= subimageheader.Units;
	    imageheader.fontSet = subimageheader.FontSet;
            imageheader.width	= I32.MulDiv32
			(imageheader.units, DefaultWidth, DeviceUnits);
            imageheader.height	= I32.MulDiv32
			(imageheader.units, DefaultHeight, DeviceUnits);
	}
        if	(imageLayers.size () == 0)
	{
            imageUnits.LogicalUnits= imageheader.units;
            imageSize.width		= imageheader.width;	// record width and height
            imageSize.height	= imageheader.height;	// in case resource imported
	}

        // The layer is given this image so that each field it loads is reported back through
        // fieldNotify; it reads with the header's units as source and the image's logical units as
        // target.
        RainierImageLayer Current = new RainierImageLayer(this);
        Current.Load (source, imageheader.units, imageUnits.getLogicalUnits());
        SetChecksum (Current, source, source.position ());
        imageLayers.add (Current);
	UpdateImagePalette ();
    }
    private void UpdateImagePalette()
    {
//TODO:ColorObjects from load objects
    }
    private void SetChecksum(RainierImageLayer current, JSource source, int position)
    {
//TODO:calc checksum
    }

    /**
     * Draws the fields whose targets intersect the clip area.
     *
     * @param	context
     * Drawing context
     * @param	rect
     * Clip area
     */

    public void drawDialogFields(DrawContext context, Rect rect)
    {
        // Fields with no target are skipped; only fields whose target bounds meet the clip
        // rectangle are painted with drawFastFill.
        Iterator<FieldObject> itr = fields.iterator();
        while (itr.hasNext())
        {
            FieldObject field = itr.next();
            if	(
                (field.getTarget() != null)
                &&
                    (rect.intersects (field.getTarget ().getBounds ()))
                )
            {
                field. drawFastFill (context, rect
    				     	);
	    }
	}
    }

    /**
     * Draws all image layers.
     *
     * @param	context
     * Drawing context
     * @param	rect
     * Clip area
     */

    public void draw(DrawContext context, Rect rect)
    {
        // Layers paint in load order, so a later layer draws over an earlier one where they
        // overlap.
        Iterator<RainierImageLayer> itr = imageLayers.iterator();
        while (itr.hasNext())
        {
            RainierImageLayer layer = (RainierImageLayer )itr.next();
            layer.draw(context, rect);
        }
    }

    public Size getImageSize()
    {
	return imageSize;
    }

    /**
     * @return
     * The largest bottom coordinate over all layers
     */

    public int getMaxY()
    {
        // Starts at 0, so with no layers, or with only negative bottoms, the result is 0.
        int maxY = 0;
        Iterator<RainierImageLayer> itr = imageLayers.iterator();
	while (itr.hasNext())
	{
            RainierImageLayer layer = (RainierImageLayer )itr.next();
	    maxY = Math.max (layer.getMaxY (), maxY);
	}
	return maxY;
    }

    public UnitTransform getTransform()
    {
	return imageUnits;
    }

    public ArrayList<RainierObject> getObjects(short objectId)
    {
        // Only the first layer is searched. With no layers the result is null, and the layer
        // itself returns null for an unknown type id.
        if (imageLayers.size() > 0) return imageLayers.get(0).GetObjects(objectId);
        else return null;
    }
    public ArrayList<RainierObject> getPics()
    {
        if (imageLayers.size() > 0) return imageLayers.get(0).GetObjects(I32.gBitmap);
        else return null;
    }
    public ArrayList<RainierObject> getTexts()
    {
        // The list is built on the first call from the layers present then, taking text objects
        // and then inline objects for each layer in order; later calls return that same list.
        if (texts == null)
        {
            texts = new ArrayList<RainierObject>();
            Iterator<RainierImageLayer> itr = imageLayers.iterator();
            while (itr.hasNext())
            {
                RainierImageLayer layer = (RainierImageLayer )itr.next();
                texts.addAll(layer.GetObjects(I32.gText));
                texts.addAll(layer.GetObjects(I32.gInline));
            }
        }
        return texts;
    }

    public abstract ScriptEngine getVBinstance();

    public abstract boolean recalcAll (int calcType);

    public FieldObject setExclusiveDataBack(FieldObject srcField)
    {
        // Requires srcField to have a datum. Every other field in the same mutex group is cleared,
        // and the method returns the last of them that held its checked value, or null if none
        // did.
        int dataId = srcField.getDataId();
        String mutexGroup = srcField.getDatum().m_MutexGroup;
        FieldObject dataRet = null;
        Iterator<FieldObject> fieldIterator = fields.iterator();
        while (fieldIterator.hasNext())
        {
            FieldObject field = fieldIterator.next();
            // Fields that share srcField's data id are skipped, as are fields with no datum.
            if ((field.getDataId() != dataId) && (field.getDatum() != null) && (field.getDatum().m_MutexGroup.equals(mutexGroup)))
            {
                String checkedValue = "1";
                String clearValue = "0";
                // A radio button counts as checked when its value equals its format add-info
                // string, and it is cleared to an empty string instead of "0".
                if (field.isRadioButton())
                {
                    checkedValue = field.getProperties().m_formatAddInfo;
                    clearValue = "";
                }
                if (field.getValue().equals(checkedValue)) dataRet = field;
                field.getDatum().setValue(clearValue);
            }
        }
        return dataRet;
    }

    /**
     * Counts the other fields in srcField's mutex group whose value is exactly "1". Unlike
     * setExclusiveDataBack there is no radio-button case, so only "1" is counted.
     */
    public int countMultiMutex(FieldObject srcField)
    {
        int dataId = srcField.getDataId();
        String mutexGroup = srcField.getDatum().m_MutexGroup;
        int count = 0;
        Iterator<FieldObject> fieldIterator = fields.iterator();
        while (fieldIterator.hasNext())
        {
            FieldObject field = fieldIterator.next();
            if ((field.getDataId() != dataId) && (field.getDatum() != null) && (field.getDatum().m_MutexGroup.equals(mutexGroup)) && (field.getValue().equals("1")))
            {
                count += 1;
            }
        }
        return count;
    }

    public abstract void dataChange(CffDataProperties dataProperties);
}
