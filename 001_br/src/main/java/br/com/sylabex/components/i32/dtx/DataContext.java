/*
 * Takes callbacks from a DTX document reader and places the loaded values into the current site.
 * loadDtx makes a reader bound to this context. startGroup finds a group's data container through
 * the site, startItem finds or creates a datum in the parent state's container, and content passes
 * each content block to that datum according to its type code. Each state holds either a container
 * or a datum, never both after a start call.
 */
package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.JSource;

public  class DataContext {
	
	/**
	 * Type codes are single bits, matched exactly by content, so a combined value returns false.
	 */
	public static final short datacontent_string = 0x0001;
	public static final short datacontent_signature = 0x0002;
	public static final short datacontent_unused = 0x0004;
	public static final short datacontent_image = 0x0008;
	public static final short dataattrib_sigengine = 0x4000;

	public DataSitePersistable currentSite = null;
	
	public DataContext(DataSitePersistable dataSitePersistable) {
		this.currentSite = dataSitePersistable;
	}

	public void loadDtx(JSource source) {
		DTXDocumentReader _reader = new DTXDocumentReader(this);
		_reader.load(source);
		
	}

	public boolean startGroup(ContextDTXState state, DataGroup currentgroup) {
		ContextDTXState currentstate = state;
		// The site must be a SeareachApp, or the cast throws ClassCastException.
		currentstate.currentdata = ((SeareachApp) currentSite).ResolveDataGroup (currentgroup);
		currentstate.currentdatum = null;
		return currentstate.currentdata != null;
	}

	public boolean content(ContextDTXState state, DataContent content, JSource source) {
		ContextDTXState currentstate = state;
		assert (currentstate.currentdatum != null);
		switch (content.ContentType) {
		case datacontent_string:
			return currentstate.currentdatum.loadStringContent(source, content.ContentLength);

		case datacontent_signature:
			return currentstate.currentdatum.loadSignatureContent(source, content.ContentLength);
			
		case datacontent_image:
			return currentstate.currentdatum.loadImagecontent(source, content.ContentLength);

		case dataattrib_sigengine: // not kept: the reader skips it
				return false;
		default:
			return false;
		}
	}

	public boolean startItem(ContextDTXState parent, ContextDTXState state, DataItem currentitem) {
		ContextDTXState currentstate = state;
		ContextDTXState parentstate = parent;
		
		if (parentstate.currentdata == null){
			assert (parentstate.currentdatum != null);
			assert (parentstate.currentdata != null);
		}
		 // A missing id gets a new datum added to the container, so a repeated id reuses the same
		 // datum.
		 CffDataProperties currentdatum = parentstate.currentdata.getDatum(currentitem.DataID);
		 if (currentdatum == null ){
			 currentdatum = new CffDataProperties ( currentitem.DataID);
			 parentstate.currentdata.add( currentdatum);
		 }

		if (currentdatum != null)
		{
			currentstate.currentdatum = currentdatum;
			// Clearing the container leaves this state usable only for content, not as a parent
			// item.
			currentstate.currentdata = null;
		}

		return currentdatum != null;
	}

	/**
	 * No-op document hooks.
	 */
	public void startDocument() {}

	public void endDocument() {}

	

}
