package br.com.sylabex.components.cff;

import br.com.sylabex.components.i32.LoadContext;

/**
 * 
 * This class refers to the Form Level Default Values to be applied to Custom Data properties.
 */
public class CffCustomDataPropertyDefault {

	public String m_Name;
	public String m_Value;

	public CffCustomDataPropertyDefault()
	{
	    m_Name = ""; 
	    m_Value = "";
	}

	public CffCustomDataPropertyDefault( String name )
	{
	    m_Name = name; 
	    m_Value = "";
	}

	public CffCustomDataPropertyDefault( String name, String value )
	{
	    m_Name = name; 
	    m_Value = value;
	}
	
    public void load( LoadContext context )
    {
        // Before version 15 the name and value set by the constructor stay unchanged.
        if( context.getFileVersion() >= 15 )
        {
            int offsetName = 0;
            int offsetValue = 0;

            offsetName = context.getInt();
            offsetValue = context.getInt();

            // Make sure we read property value data ok
            assert offsetName != 0;

            // Offsets of zero or less leave the field as the constructor set it, so with the
            // no-argument constructor it stays an empty string.
            if( offsetName > 0 )
            {
                m_Name = context.readHeapText( offsetName );
            }
            
            if( offsetValue > 0 )
            {
                m_Value = context.readHeapText( offsetValue );
            }
        }

    }	
}
