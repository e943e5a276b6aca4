/*
 * Supplies data collections while loading. SeareachApp resolves groups through it, using getData
 * for form scope and ResolveDataGroup otherwise.
 */
package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.DataCollection;

public interface  DataSitePersistable {
 
	
	short getDTXVersion ();
	short getDataGroups(DataGroup datagroup);

	CffDataProperties getDatum (int  dataId );
	DataCollection  getData();

	DataCollection ResolveDataGroup (DataGroup currentgroup);
	
    
}
