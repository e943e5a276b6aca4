/*
 * Group header of three 2-byte shorts: scope 0 ends the reader's group loop, and DataCount counts
 * the group's top-level items.
 */
package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.i32.JSource;

public class DataGroup {
	public short DataScope;
	public short DataScopeID;
	public short DataCount;
	
	public DataGroup() {
	}

	public  void load(JSource source) {
		DataScope = source.Read(2).getShort();
		DataScopeID = source.Read(2).getShort();
		DataCount = source.Read(2).getShort();
	}
}
