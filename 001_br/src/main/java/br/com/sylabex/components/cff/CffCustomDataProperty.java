/*
 * Reads one custom data property from a form file of version 15 or later. The two int offsets that
 * follow the current position point to a short index and to heap text. The position is then
 * restored, so the caller's reading resumes right after the offsets. An empty or absent value is
 * replaced by the form-level default matching the index.
 */
package br.com.sylabex.components.cff;

import br.com.sylabex.components.i32.LoadContext;

/**
 * 
 * Class representing a custom data property of a form.
 */
public class CffCustomDataProperty {

	public short m_FormPropertyTableIndex; //Index used to look up the form-level default
	public String m_Value;

	
    public void load( LoadContext context )
    {
        if( context.getFileVersion() >= 15 )
        {
            int offsetIndex = 0;
            int offsetValue = 0;

            offsetIndex = context.getInt();
            offsetValue = context.getInt();

            int currentpos = context.getCurrentPosition();

            // Make sure we read property value data ok
            assert offsetIndex != 0;

            // A non-positive offset leaves the index at its default of 0.
            if( offsetIndex > 0 )
            {
                context.setCurrentPosition( offsetIndex );

                m_FormPropertyTableIndex = context.getShort();
            }

            if( offsetValue > 0 )
            {
                m_Value = context.readHeapText( offsetValue );
            }
            
            if( m_Value == null || m_Value.length() == 0 )
            	m_Value = getDefaultValue( context );
            
            context.setCurrentPosition( currentpos );
            
        }

    }
    
    private String getDefaultValue( LoadContext context )
    {
    	// Without a persisted form or a matching default, the value becomes an empty string.
    	if( context.getPersistCffForm() != null )
    	{
    		CffCustomDataPropertyDefault customDef = context.getPersistCffForm().FindCustomDataPropertyDefault(
    				m_FormPropertyTableIndex );
    		
    		if( customDef != null )
    			return customDef.m_Value;
    		
    	}
    	
    	return "";
    }
	
}
