/*
 * Represents one form page as a record group that owns a datum group and a field group, both built
 * for the same page. load(LoadContext) reads the page header, whose layout depends on the file
 * version, and then reads the file name, label and overlay LUIDs from heap offsets. The
 * count-based and XML loads are passed on to the field group.
 */
package br.com.sylabex.components.cff;

import br.com.sylabex.components.i32.DatumRecGroup;
import br.com.sylabex.components.i32.IPersist;
import br.com.sylabex.components.i32.I32;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.LoadContext;
import br.com.sylabex.components.i32.RecordGroup;

import java.nio.ByteBuffer;

import org.w3c.dom.Node;

@SuppressWarnings("serial")
public class CffFormPage  extends RecordGroup implements IPersist{
	//attributes
        public String label;
        public String pageLUID;
	public String fileName;
        protected JLanForm _lanForm;
        protected JLanPage _lanPage;
        public DatumRecGroup m_pDatumRecGroup;
        public FieldRecGroup m_pFieldRecGroup;
        public int pageNumber;
        
        public CffFormPage(JLanForm lanForm, JLanPage page) {
            // The base group is created with the field-properties record ID, the same ID passed to
            // the field group.
            super(I32.CFF_FIELDPROPERTIES);
            _lanForm = lanForm;
            _lanPage = page;
            m_pDatumRecGroup = new DatumRecGroup(_lanForm, I32.CFF_PAGEDATUM, page);
            m_pFieldRecGroup = new FieldRecGroup(I32.CFF_FIELDPROPERTIES, page);
	}
        
	@Override
        public short getID() {return I32.CFF_FORMPAGE;}
        
	@Override
        public short load(LoadContext context) {

            int PageOffset = 0;
            short CddCount = 0;
            int CddTableOffset = 0;
            int LabelOffset = 0;


            // These reads only advance the stream past values that are not kept: one short below
            // version 13, and another for versions 1 to 3.
            if(context.getFileVersion()<13) {
                    context.getShort();
            }
            if(context.getFileVersion()>=1 && context.getFileVersion()<4) {
                    context.getShort();
            }
            // Only pre-13 records carry the page file offset and the CDD table. For version 13 and
            // later PageOffset and CddCount stay 0, so neither the file name nor the CDD table is
            // read.
            if (context.getFileVersion()<13) {
                PageOffset   =  context.getInt();
                CddCount =  context.getShort();	// CDD count in cdd
                CddTableOffset   =  context.getInt();// cdd table offset
                context.getShort(); 
                context.getInt();
                context.getInt();
            }
            LabelOffset   =  context.getInt();

            // The page LUID is 32 characters in version 12 and 40 characters later; earlier
            // versions leave pageLUID null.
            if(context.getFileVersion()==12) {
                pageLUID 	= context.ReadCString(32);  	// Page LUID
            }

            if(context.getFileVersion()>12) {
                    pageLUID 	= context.ReadCString(40);  	 // ASCII_LUID_LENGTH
            }
            
            int OverlayLUIDOffset = 0;
            if (context.getFileVersion()>12) {
                    OverlayLUIDOffset = context.getInt();    // Offset to array of overlay CDD LUIDs
            }

            if (PageOffset>0)
            fileName = context.readHeapText(PageOffset);

            if(CddTableOffset >0) {

                //  Read the CDD table from heap
                context.readHeapTex(CddTableOffset,CddCount);

                for ( int i = 0; i < CddCount; i++ ) {
                    createAddNewCdd();
                }
            }
            //loading label
            if (LabelOffset > 0) 
                label = context.readHeapText(LabelOffset);
            
            //loading overlays
            if (OverlayLUIDOffset>0) {
                // The overlay block starts with a 2-byte count followed by count LUIDs of 40 bytes
                // each. For example, a count of 3 reads 120 bytes starting at offset + 2.
                short OverlayCount = context.readHeap(OverlayLUIDOffset, 2).getShort();
                if (OverlayCount > 0) {
                    ByteBuffer buff_luid = context.readHeap(OverlayLUIDOffset+2, OverlayCount*40);
                    // One buffer is reused: each get overwrites all 40 bytes with the next LUID.
                    byte [] aluid = new byte [40];

                    for(int j=0; j<OverlayCount;j++ ) {
                        buff_luid.get(aluid);
                        // Decodes all 40 bytes with the platform default charset, so any padding
                        // bytes remain in the string.
                        String luid = new String(aluid);

                        PersistCffOverlayBase cdd = (PersistCffOverlayBase) createAddNewCdd();
                        if (cdd != null) {
                            cdd.setCdd(luid);
                        }
                        addItemLUIDTable(luid);
                    }
                }
            }
            return 1;
        }
        
            private void addItemLUIDTable(String luid) {
            }

        private Object createAddNewCdd() {
            assert(false);
            return null;
        }
        
        /**
         * Loading field records by count and size goes entirely to the field group.
         */
        @Override
        public short load(LoadContext context, short count, short size) {
            return m_pFieldRecGroup.load(context,count, size);
        }
        
        
        public void load(Node xPage) {
            m_pFieldRecGroup.load(xPage);
        }
}
