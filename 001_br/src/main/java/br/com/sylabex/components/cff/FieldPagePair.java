package br.com.sylabex.components.cff;

// Helper class used to return the field & the page containing that field back to the calling routine
//
public class FieldPagePair
{
  public CffFieldProperties	oField;
  public CffFormPage 		oPage;
  
  /**
   * Both references are stored as given.
   */
  public FieldPagePair( CffFieldProperties oField, CffFormPage oPage )
  {
    this.oField = oField;
    this.oPage = oPage;
  }
}
