/*
 * Reads the form-level header record, whose fields vary with the file version. The fixed values
 * and any custom data property defaults are read first, and the script language, locale and title
 * text are then fetched from the heap. The first instance loaded into a LoadContext is registered
 * on it as the persisted form. The defaults stay in load order for lookup by index.
 */
package br.com.sylabex.components.cff;

import br.com.sylabex.components.i32.IPersist;
import br.com.sylabex.components.i32.LoadContext;

import java.util.ArrayList;

public class CffFormInfo implements IPersist {
    /**
     * Filled only from version 15 records; an entry's position in this list is the index that
     * FindCustomDataPropertyDefault uses.
     */
    ArrayList<CffCustomDataPropertyDefault> customPropertyTableDefault = new ArrayList<>();    
    public short    sFileControl;			        // 0 = regular, 1=read only
    public String 	orgPath;		// original path
    public String   scriptLang;       // Script Language of the Form
    public String title;                // the Title of the form if set
    public String   formLocale;             // form locale

    
    /**
     * The type argument is ignored.
     */
    public CffFormInfo(short type) {
        
    }
    
    @Override
    public short getID() 
    {            
        return 513;
    }

    @Override
    public short load(LoadContext context)   {

	int OrgPathOffset 		= 0;
	int ScriptOffset        = 0;
	int FormLocaleOffset	= 0;
    int TitleOffset         = 0;

	
        // Only records older than version 13 start with the original-path offset, ahead of the
        // script offset.
        if(context.getFileVersion() < 13)  
            OrgPathOffset= context.getInt();      // offset to original path string

        // File script
        ScriptOffset =  context.getInt();
	
        // Before version 2 there is no locale field, so "English" stays because the zero offset
        // skips the heap read below.
        if(context.getFileVersion()>= 2)  {
	     FormLocaleOffset = context.getInt();
         } else {
            formLocale = "English";
            FormLocaleOffset = 0;
        }
        sFileControl  = context.getShort();
        if(context.getFileVersion()>= 6) {
            TitleOffset = context.getInt();
        } else {
            TitleOffset = 0;
        }
        if(context.getFileVersion() < 13) {
            if (OrgPathOffset>0)
                orgPath = context.readHeapText(OrgPathOffset);
        }

	// Property defaults are read straight from the record stream after the fixed fields and before
	// any heap text. A count of zero or below adds nothing.
	if(context.getFileVersion()>=15)  {
            short CountCustomDataProperties = context.getShort();
            if (CountCustomDataProperties > 0) {
                for(long count= 0L; count < CountCustomDataProperties; count++) {
                    CffCustomDataPropertyDefault customDataProp = new CffCustomDataPropertyDefault();
                    customDataProp.load(context);
                    customPropertyTableDefault.add(customDataProp);
                }
            }
        }
        
        if (ScriptOffset>0)
            scriptLang = context.readHeapText(ScriptOffset);
        
        if(FormLocaleOffset>0)
            formLocale = context.readHeapText(FormLocaleOffset);
        
        if (TitleOffset>0)
            title = context.readHeapText(TitleOffset);
        
        // The first CffFormInfo loaded into a context stays registered; later loads do not replace
        // it.
        SetPersistCffForm(context);
	
	return 1;		
    }
    
    private void SetPersistCffForm(LoadContext context)
    {
        if ( context.getPersistCffForm() == null ) {
            context.setPersistCffForm(this);
        }
    }
    
        /**
         * Finds Custom Data Property Default<br>
         * with specified Custom Data Property index into the Custom Property
         * Table
         * @param formPropertyTableIndex Custom Data Property index into the Custom
         * Property Table
         * @return Custom Property Table entry or null
         */
    public CffCustomDataPropertyDefault FindCustomDataPropertyDefault(short formPropertyTableIndex) {

        // Indexes past the end give null; a negative index is not filtered and reaches
        // ArrayList.get, which throws.
        if (formPropertyTableIndex < customPropertyTableDefault.size())
        {
            return customPropertyTableDefault.get(formPropertyTableIndex);
        }
        return null;
    }
}
