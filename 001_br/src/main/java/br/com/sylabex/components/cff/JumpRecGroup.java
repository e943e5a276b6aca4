package br.com.sylabex.components.cff;

import br.com.sylabex.components.i32.I32;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.LoadContext;
import br.com.sylabex.components.i32.RecordGroup;

import java.util.ArrayList;

public class JumpRecGroup extends RecordGroup 
{
  public JLanForm m_pParentDoc;// potentially used to access the document
  
	// one list per group, never shared
  public ArrayList<CffFormJump> jumps = new ArrayList<CffFormJump>();
  
  public JumpRecGroup(JLanForm parent) {
    super(I32.CFF_FORMJUMP);
    m_pParentDoc = parent;
  }

  /**
   * Always returns null.
   */
  public RecordGroup getGroup() {
    return null;
  }
  
	// clear all our members pointers
	//
  public void clear() 
  {
    // After clear, a later load creates jumps with a null parent.
    m_pParentDoc = null;
    jumps.clear();
  }
  
	// load the jump records, each one attached to the parent document
	//
  @Override
  public short load(LoadContext context, short rec_count, short size) 
	{
		// Each jump is given the parent document when created. The size argument is ignored.
		for (int i = 0; i < rec_count; ++ i) 
		{
			CffFormJump pJump = new CffFormJump( m_pParentDoc );
			pJump.load( context );
			jumps.add(pJump);
		}
		return 1;
  }
}
