package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffDataProperties;

import java.util.LinkedHashMap;

/**
 * Keyed by data id and kept in insertion order.
 */
public class DataCollection extends LinkedHashMap<Integer,CffDataProperties>
{

    public CffDataProperties getDatum(int index)
    {
        // returns the datum stored under the given data id
    	return get(index);
    }
   
    public void add(CffDataProperties datum)
    {
        // A zero id is rejected only when assertions are enabled. A duplicate id replaces the
        // earlier datum.
        assert(datum.m_sDataId!=0);
        put(datum.m_sDataId, datum);
    }

}
