/*
 * Mutable per-level load state: group level holds currentdata, item level holds currentdatum
 * instead.
 */
package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.DataCollection;

public class ContextDTXState {

	public DataCollection currentdata;
	public  CffDataProperties currentdatum;
}
