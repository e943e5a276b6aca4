/*
 * Reads a group's datum records from binary or XML and files each one under its data id. Each
 * datum is then classified by the group type: the type sets its scope (0 form, 1 page, 2
 * application), and some types also mark it virtual and register it in the parent form's virtual
 * form or application list. Every datum is finally passed to the parent form's SetMatchDatum.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffDataProperties;

import java.util.List;

import org.w3c.dom.Node;

public final class DatumRecGroup extends RecordGroup {

	private JLanForm m_pParentDoc;
	private JLanPage m_pParentPage;
	protected DataCollection m_datums = new DataCollection();


	public DatumRecGroup(JLanForm parent, short type, JLanPage page) {
		super(type);
		m_pParentDoc = parent;
		m_pParentPage = page;
	}

	@Override
	public short load( LoadContext loader, short pageCount, short page1Index ) {

		// pageCount is used as the number of datum records read from the loader, one after
		// another; the method always returns 1.
		for (int i=0; i<pageCount; i++)
		{

			CffDataProperties pDatum = new CffDataProperties((short) 0);
			pDatum.load(loader);
			initDatum(pDatum);
		}
		return 1;
	}

	public void load( List<Node> datums) {

		for (Node datum : datums)
		{
			CffDataProperties pDatum = new CffDataProperties((short) 0);
			pDatum.load(datum);
			initDatum(pDatum);
		}
	}

	private void initDatum(CffDataProperties pDatum) {

        // A later datum with the same id replaces the earlier entry in the map.
        m_datums.put(pDatum.m_sDataId, pDatum);

   		// A datum that names a subform makes the parent form load that subform's info; m_SubForm
   		// must not be null.
   		if (pDatum.m_SubForm.length()>0)
   			m_pParentDoc.loadSubFormInfo(pDatum);

   		// scope: 0 = form, 1 = page, 2 = application
   		switch ( getType() ) {

   		// Types 260 and 516 are page-scoped and need a parent page, which is asserted only when
   		// assertions are enabled.
   		case 260:
   		case 516:
   			assert( m_pParentPage != null);
   			pDatum.setScope((short) 1 );
   			break;

   		case 261:
   		case 517:
   			pDatum.setScope((short) 0 );
   			break;

   		case 263:
   		case 519:
   		{
   			pDatum.setScope((short) 0 );
   			pDatum.m_bIsVirtual = true;                  // Virtual data = no real data

   			CffDataProperties pDatumAux = new CffDataProperties(pDatum.m_sDataId); // Create a new slave data object

   			// pDatumAux now points at pDatum itself, so the virtual form list holds the same
   			// object, and m_bHasMatch is also set on the datum stored in m_datums.
   			pDatumAux = pDatum;

   			pDatumAux.m_bHasMatch = true;
   			assert(m_pParentDoc!=null);

   			m_pParentDoc.getVirtualFormDatums().add(pDatumAux);

   			break;
   		}

   		case 264:
   		case 520:
   			pDatum.setScope((short) 2 );
   			break;

   		case 265:
   		case 521:
   		{
   			pDatum.setScope((short) 2 );
   			pDatum.m_bIsVirtual=true;                    // No real value

   			CffDataProperties pDatumAux = new CffDataProperties(pDatum.m_sDataId); // Create a new slave data object
   			// The application list gets a separate object copied from pDatum, and m_bHasMatch is
   			// set only on that copy, after copying.
   			pDatumAux.copyFrom(pDatum);

   			pDatumAux.m_bHasMatch = true;
   			assert(m_pParentDoc!=null);
   			m_pParentDoc.getVirtualAppDatums().add(pDatumAux);
   			break;
   		}
   		// Type 273 leaves the scope unchanged; any type not listed reaches assert(false), which
   		// only fails when assertions are enabled.
   		case 273:
   			break;

   		default:
   			assert(false);
   		}

   		// This step runs for every type, after the scope and virtual flags are set.
   		if (m_pParentDoc!=null)
   			if(!m_pParentDoc.SetMatchDatum(pDatum, m_pParentPage))
   				;


	}


    public RecordGroup getGroup() {
		return null;
		}

	void  SetFormParent(JLanForm pParent) {m_pParentDoc=pParent;}
	void  SetParentPage (JLanPage pParent){m_pParentPage=pParent;}

	/**
	 * Drops both parent links and every stored datum.
	 */
	public void clear(){
		m_pParentDoc=null;
		m_pParentPage = null;
		m_datums.clear();
	}
}
