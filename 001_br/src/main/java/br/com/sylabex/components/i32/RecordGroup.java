/*
 * Base for a typed group of persisted records; a subclass's load reads recCount records of recSize
 * bytes from a LoadContext.
 */
package br.com.sylabex.components.i32;

import java.util.ArrayList;

public abstract class RecordGroup
{
    private short		Type;
    public short		version;
    ArrayList<IPersist> Group = new ArrayList<IPersist>();
    public boolean isProcessed = false;
    public boolean isSkip = false;

    public RecordGroup(short id)
    {
	version = Type =id;
    }
    
    /**
     * Returns version, which the constructor also sets to the id.
     */
    short	getType()
    {
	return version;
    }
    public ArrayList<IPersist> getObjects()
    {
        return Group;
    }
    public abstract short	load(LoadContext context,
				     short recCount,
				     short recSize);
}
