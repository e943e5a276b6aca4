/*
 * Reads a target form name and title from heap offsets, and serves as an action listener. On an
 * action it asks the owning form's document parent to go to the jump named by m_FormName.
 */
package br.com.sylabex.components.cff;

import br.com.sylabex.components.i32.IPersist;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.LoadContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CffFormJump implements IPersist, ActionListener{
 	// attributes
        public String m_FormName;
        public String m_FormTitle;
        
        JLanForm m_owner;
	
        public CffFormJump(JLanForm owner) {
                m_owner = owner;
        }
        
	  
	@Override
		public short getID()  {      
		return 262;
	}
	
	@Override
	public short load(LoadContext context) {

                int FormNameOffset 		= 0;
                int FormTitleOffset 	        = 0;

		FormNameOffset 			= context.getInt();
		FormTitleOffset 		= context.getInt();

		if(FormNameOffset >0)
                    m_FormName = context.readHeapText(FormNameOffset);
		
                if(FormTitleOffset >0)
                    m_FormTitle = context.readHeapText(FormTitleOffset);
		
                return 1;
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        // Does nothing when the owner's container has no document. The name passed on is null if
        // the record had no name offset.
        if ( m_owner.get_container().getDocument() != null ) {
            m_owner.get_container().getDocument().getParent().goToSelectedJump(m_FormName);
        }
    }
}
