package br.com.sylabex.components.i32;

/**
 * Six bytes on disk: id, count and size, each a signed 2-byte value read in that order.
 */
public class RecordHeader
{
    public short id; // Record ID
    public short count; // Contained objects
    public short size; // Object size

    public void read(JSource source)
    {
        id = source.Read(2).getShort ();
        count = source.Read(2).getShort ();
        size = source.Read(2).getShort ();
    }
    public RainierObject constructRainier()
    {
//TODO: create objects
        return null;
    }
}
