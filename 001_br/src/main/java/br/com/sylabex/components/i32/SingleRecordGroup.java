/*
 * Wraps one persisted object as a record group; load expects exactly one record, hands it to the
 * object and returns 1.
 */
package br.com.sylabex.components.i32;

public class SingleRecordGroup extends RecordGroup
{
    public IPersist _object;
    public SingleRecordGroup(IPersist obj, short id)
    {
	super(id);
        _object = obj;
    }
    public short load(LoadContext context, short recCount, short recSize)
    {
	assert recCount == 1;
	_object.load(context);
	return 1;
    }
    public RecordGroup getGroup()
    {
        return this;
    }
}
