/*
 * Loads field property records either from a binary LoadContext or from a page's XML nodes. When a
 * parent page is given, each loaded field is handed to it through SetMatchField; otherwise the
 * field is kept in this group's own list. After a binary load, the parent page's field objects are
 * completed and sorted.
 */
package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.LoadContext;
import br.com.sylabex.components.i32.RecordGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class FieldRecGroup extends RecordGroup 
{
  private JLanPage m_pParentPage = null;		// pointer so we can add fields directly to the page
  /**
   * Holds loaded fields only when no parent page was given; otherwise fields go straight to the
   * page.
   */
  private ArrayList<CffFieldProperties> m_fields = new ArrayList<CffFieldProperties>();
  
  public FieldRecGroup(short grouptag, JLanPage parent) 
  {
    super( grouptag );
    m_pParentPage = parent;
  }


  
  /**
   * Reads exactly rec_count field records in sequence, each consuming its own data from the
   * context, then completes the page's field list. The return value is always 1.
   */
  @Override
  public short load(LoadContext context, short rec_count, short size) 
  {
    short j = 0;
    
    while (j < rec_count) 
    {
      j++;

      CffFieldProperties pField = new CffFieldProperties();
      pField.load(context);
      
      // if the parent is set, then add this field directly to the
      // page instead of storing it externally here.
    	//
      if( m_pParentPage != null )
        m_pParentPage.SetMatchField( pField );
      else
        m_fields.add(pField);
    }
    

      
    // make sure every field object of the page has properties, then sort the page's fields
      	//
    SortFieldList();

    return 1;
  }


  /**
   * Collects fields from the page's fields and signfields lists, and from the fields list inside
   * each inline text's inlinefields node; an inline text without that node adds nothing.
   */
  public void load(Node xPage) 
  {
    loadXmlFields(xPage, "fields", "field");
    loadXmlFields(xPage, "signfields", "field");
    
    List<Node> inlineTexts = XmlUtil.getNodes(xPage, "inlinetexts", "inlinetext");
    
    Node tmp;
    for (Node inlineText : inlineTexts) 
    {
      tmp = XmlUtil.getSingleNode(inlineText, "inlinefields");
      if (tmp != null) 
      {
        loadXmlFields(tmp, "fields", "field");
      }
    }
  }

  private void loadXmlFields(Node xPage, String child, String name) 
  {
    List<Node> fields = XmlUtil.getNodes(xPage, child, name);
    
    for(Node fieldNode : fields) 
    {
      CffFieldProperties pField = new CffFieldProperties();
      pField.load(fieldNode);
      
      if (m_pParentPage != null ) 
      {
        m_pParentPage.SetMatchField( pField );
      }
      else 
      {
        m_fields.add(pField); 
      }

    }
  }

  /**
   * Does nothing without a parent page. Field objects lacking properties get a fresh properties
   * object that carries their description, so every entry can take part in Collections.sort under
   * the FieldObject natural ordering.
   */
  private void SortFieldList() 
  {
    if (m_pParentPage != null) 
    {
      ArrayList<FieldObject> fields = m_pParentPage.getFieldObjects();
      for (FieldObject field : fields) 
      {
        if (field.getProperties() == null) 
        {
          field.setProperties(new CffFieldProperties());
          field.getProperties().m_fieldDesc = field.getDescription();
        }
      }
      Collections.sort(fields);
    }
  }


    
}
