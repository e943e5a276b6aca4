package br.com.sylabex.components.cff;

public class PersistCffOverlayBase 
  {

  String luid;
  
  /**
   * @param luid the luid to set
   */
  public void setCdd(String luid) {
    this.luid = luid;
  }
  }
