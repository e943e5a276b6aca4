package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.cff.CffFormPage;
import br.com.sylabex.components.i32.fieldcolor.FieldColorItem;
import br.com.sylabex.components.i32.fieldcolor.FieldColorManager;
import br.com.sylabex.components.i32.strikout.HighlightManager;
import br.com.sylabex.components.i32.strikout.StrikeoutManager;
import br.com.sylabex.components.i32.strikout.StrikoutItem;
import br.com.sylabex.components.script.ScriptEngine;

import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.geom.Rectangle2D;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;

/**
 * One page of a JLanForm. Reference 0 holds the UFF layout and any later references are CDD layers
 * loaded on top of it.
 */
public class JLanPage extends RainierImage 
{
	protected JLanForm          _parent = null;
	protected CffFormPage       m_cffPage;
	protected int 				pageNumber;

    protected ArrayList<JReference>  _refSet = new ArrayList<JReference>();
    private   Spyglass               _spyglass = null;
    private   DefaultMutableTreeNode pageNode;
    private   boolean                isAddendum = false;
        

    public JLanPage(JLanForm parent, int number) {
        _parent = parent;
        this.pageNumber = number;
        m_cffPage = new CffFormPage(parent, this);
    }

    
	public ArrayList<JReference> getReferenceList ()
	{
		return _refSet;
	}

    /**
	 * <b>EnumRead</b> Internal Use Only <br> Read elements from Jlanyard
	 * directory
	 * 
	 * @param dir -
	 *            current lanyard entry
	 */
    protected boolean EnumRead(DirectoryEntry dir) 
    {
        // This method always returns true. On a read error the stack trace is printed and _refSet
        // keeps only the references read so far.
        try 
        {
        	// reads file
            DocumentEntry img = (DocumentEntry) dir.getEntry("Image");
            DocumentInputStream docStream = new DocumentInputStream(img);
            
            // read stream
            byte[] bufDescr = new byte[docStream.available()];
            docStream.read(bufDescr);
            docStream.close();

            //transform in byte input
            ByteBuffer stream = ByteBuffer.wrap(bufDescr);

            // hold next size
            byte[] target = new byte[4];
            ByteBuffer bfTarget = ByteBuffer.wrap(target);
            bfTarget.order(ByteOrder.LITTLE_ENDIAN);
            
            // Each entry is a 2-byte little-endian length followed by that many name bytes, both
            // read through RWScramble. The loop continues while RWScramble reports a length.
            while (_parent._parent.RWScramble(false, bfTarget, 2, stream))
            {
                // getShort reads from the current position, so the position is reset to 0 whatever
                // RWScramble left it at.
                bfTarget.rewind();
                // The length is signed. A value above 32767 becomes negative, and the array
                // allocation then throws, which the catch below handles.
                short len = bfTarget.getShort();
                ByteBuffer bb = ByteBuffer.wrap(new byte[len]);
                _parent._parent.RWScramble(false, bb, len, stream);
                // Uses the platform default charset to decode the name.
                _refSet.add(new JReference(new String(bb.array()), _parent._parent));
            }
    	 } 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
        }
    	
        
        return true;
    }
    
    public void load()
    {
    	// Loads only while no layers exist, so repeat calls do nothing once the page is loaded.
    	if (imageLayers.size() == 0 && !_refSet.isEmpty())
    	{
    		// the first usually contain the form layout
    		byte[] uffBytes = _refSet.get(0).resolveEmbedded();
        	// no file
	   		 if (uffBytes == null || uffBytes.length == 0) return;
	   		 
	   		 JSource source = new JSource(uffBytes);
	   		 try 
	   		 {
	   			 // A layout failure shows a message but still goes on to load the layers.
	   			 LoadUff(source);
	   		 } 
	   		 catch (Exception e) 
	   		 {
	   			 JOptionPane.showMessageDialog(null, Resources.global.getString("CANT_LOAD_UFF"));
	   			 e.printStackTrace();
	   		 }	        	
	        	
	   		// protection
	   		if (_refSet.size() > 1) 
	   		{
	   			// load the layers
	   			for (int index=1;index<_refSet.size();index++) 
	   			{
	   				uffBytes = _refSet.get(index).resolveEmbedded();
	   				source = new JSource(uffBytes);
	   				try 
	   				{
	   					// Each layer fails on its own, so one bad layer does not stop the others
	   					// from loading.
	   					LoadCdd(source);
	   				} 
	   				catch (Exception e) 
	   				{
	   					e.printStackTrace();
	   				}
	   			}
	   		}
       	
	   		// Indexing runs after every reference has loaded.
	   		indexTexts();
    	}
    }
    

    /**
     * <b>set_ Component </b> set the owner of this image
     * 
     * @param spyglass
     */
    public void set_Component(Spyglass spyglass)
    {
    	_spyglass = spyglass;
    }

    /**
     * <b>get_Component </b> get the owner of this image to add it to a view
     * 
     * @return the owning Spyglass, or null
     */
    public Spyglass get_Component()
    {
        if (_spyglass != null)
        	return _spyglass;
        
        return null;
    }

    @Override
    public void renewDatumValue(FieldObject field)
    {
    	_parent.CalculateField(field, this, 2, true);
    }
    
    /**
	 * SetMatchField - go through each field and see whether the incoming
	 * cffFieldObject matches on the fieldDesc.  If it does, set the
	 * field's properties to the cffFieldObject.  Always returns true
	 */
    public boolean SetMatchField(CffFieldProperties source) 
    {
        // Only the first unmatched field with an identical description receives the properties.
        // Other fields with the same description keep theirs.
        if (fields.size() == 0) return true;

        for (FieldObject field : fields) 
        {
            if (! field.hasFieldMatched() && field.getDescription().compareTo(source.m_fieldDesc) == 0) 
            {
                field.setProperties(source);
                break;
            }
        }
        
        return true;
    }
    
    public JLanForm getForm() 
    {
    	return _parent;
    }
    
    public DataCollection getDatums() 
    {
		return m_cffPage.m_pDatumRecGroup.m_datums;
    }
    
    /**
     * <b>getFieldsFromId </b>
     * @param dataId 
     * @return the list of fields inside this page linked to dataId, or null if none
     */
    public ArrayList<FieldObject>getFieldsFromId(int dataId) 
    {
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null, as initFields does.
        ArrayList<FieldObject> found_fields = null;
        
        //for every field
        for (FieldObject field : fields) 
        {
    		//if the field is linked to datum
    		if (field.getDataId() == dataId)
            {
    			if (found_fields == null) 
    			{
    				found_fields = new ArrayList<FieldObject>();
    			}
            	
            	found_fields.add(field);
            }
        }
        
        return found_fields;
    }
   
    public void linkFieldsToDatum(CffDataProperties oDatum)
    {
        for (FieldObject field : fields) 
        {
            if (field.getDataId() == oDatum.m_sDataId) 
            {
            	field.setDatum(oDatum);
            }
        }
    }

    /**
     * <b>initFields </b> Set properties to each field
     * @param addendum -
     *            page holding the field properties
     */
    public void initFields(JLanPage addendum)
    {
        // for every field on this page, look for a field on the addendum that will match on data id
        
        for(FieldObject field : fields)
        {
			// When several addendum fields match, each one is applied in turn and the last one
			// wins. SetMatchDatum runs once per match.
			ArrayList<FieldObject> addFields = addendum.getFieldsFromId(field.getDataId());
			
			// if there are fields on the addendum
			if (addFields != null)
			{
				// and they match what we are looking for
				for (FieldObject addField : addFields)
				{
					// check descriptions
					if (addField.getDescription().equals(field.getDescription()))
					{
						// set the addendum properties into the field
						field.setProperties(addField.getProperties());
						_parent.SetMatchDatum(addField.getDatum(), this);
					}							
				}
			}
        }
        
        // Sorting happens after properties are set, using FieldObject's natural ordering.
        Collections.sort(fields);
    }
    
    public CffDataProperties getDatum(int dataId)
    {
    	// look in this page then in the form
    	CffDataProperties datum = null;
    	
    	// Page-level datums take precedence over the form's.
    	if (m_cffPage != null)
    	{
    		datum = m_cffPage.m_pDatumRecGroup.m_datums.get(dataId);
    	}
    	
    	if (datum != null)
    	{
    		return datum;
    	}
    	
    	return _parent.getDatum(dataId);
    }
    
    public void getSectionHeaders(ArrayList<SectionHeader> list)
    {
		// look at each field in this page
		for (FieldObject field : fields)
		{
			// assumes form has been initialised
			if (field.getProperties() != null)
			{
				// A header counts only if it is non-empty and not the literal text "Section",
				// compared case-insensitively.
				if (field.getProperties().m_sectionHeader.length() > 0 && !field.getProperties().m_sectionHeader.equalsIgnoreCase("Section"))
				{
					list.add(new SectionHeader(pageNumber, field, null, _spyglass));
				}
			}
		}
    }
    
    @Override
    public ScriptEngine getVBinstance()
    {
    	return _parent.vbInstance;
    }

    public int getPageNumber()
    {
    	return pageNumber;
    }

    public void decrementPageNumber()
    {
    	// Texts are re-indexed so they carry the new page number.
    	pageNumber--;
    	
    	// texts get renumbered when a page is deleted
    	indexTexts();
    }

    @Override
    public void dataChange(CffDataProperties oDatum)
    {
    	_parent.dataChange(oDatum, this);
	}
    
    @Override
    public boolean recalcAll(int initialize)
    {
    	return _parent.recalcAll(initialize);
    }
    
    public CffFormPage getcffPage() 
    {
		return m_cffPage;
	}

	public void setNode(DefaultMutableTreeNode pageNode) 
	{
		this.pageNode = pageNode;
	}

	public DefaultMutableTreeNode getNode() 
	{
		return pageNode;
	}

	public void setAddendum(boolean isAddendum) 
	{
		this.isAddendum = isAddendum;
	}

	public boolean getAddendum() 
	{
		return isAddendum;
	}

	// give each text item a unique identifier for strike out etc
	void indexTexts()
	{
   		// Indices start at 1 on each page and follow getTexts order. Stored strikeouts and
   		// highlights are found by these indices, so changing that order moves them onto different
   		// text.
   		ArrayList<RainierObject> texts = getTexts();
   		
		int index = 1;
		
        for(RainierObject obj : texts)
        {
        	GText text = (GText)obj;
        	text.setTextIndex(index++, pageNumber);
        }
	}
	
 	// install any strike out segments for the text in this page
    public void installStrikeout(StrikeoutManager manager)
    {
    	ArrayList<RainierObject> fields = getTexts();
    	
    	for (RainierObject obj : fields)
    	{
    		GText text = (GText)obj;
    		// Items are looked up by text index alone.
    		List<StrikoutItem> items = manager.getItemsForIndex(text.getTextIndex());
    		
    		if (items != null)
    		{
    			text.installStrikeOut(items);
    		}
    	}
    }
    
    // install any color changes into the current page
    public void installColorChanges(FieldColorManager manager)
    {
    	// get the list of colour changes that need to be made
        ArrayList<FieldColorItem> colors = manager.getItems();
        
        // get the field element from the page
        ArrayList<RainierObject> fieldObjs = getObjects(I32.gData);
        
        // apply for each colour change in the list
        for(FieldColorItem color : colors)
        {
             // The index is a position among the current-version data objects on this page. An
             // index out of range throws.
             GData oField = (GData)fieldObjs.get(color.getIndex());
             oField.installColorChange(color);
        }
    }

    public void installHighlight(HighlightManager manager)
    {
    	ArrayList<RainierObject> texts = getTexts();
    	
    	for (RainierObject obj : texts)
    	{
    		GText text = (GText)obj;
    		List<StrikoutItem> items = manager.getItemsForIndex(text.getTextIndex());
    		
    		if (items != null)
    		{
    			text.installHighlight(items);
    		}
    	}
    }
    
	public GSignature addSignature(Rectangle2D area, String params)
	{
		// Signatures always go on the first layer. This throws when the page has no layers loaded.
		RainierImageLayer layer = imageLayers.get( 0 );
		return layer.addSignature(area, params);
	}

	public void removeSignature( SignField field )
	{
		RainierImageLayer layer = imageLayers.get( 0 );
		layer.removeSignature( field );
	}
	
	public void removeAddedSignatures()
	{
		RainierImageLayer layer = imageLayers.get( 0 );
		layer.removeAddedSignatures();
	}
}
