/*
 * Data holder for one contact field: id, description, type, size, mask, name, value, decimals and
 * flags. The id starts at -1 and the flags at false.
 */
package br.com.sylabex.javaformsapplication.zipform;

public class clstxContactsField {
  public long fieldID = -1;
  public String Description = "";
  public int fieldType = 0;
  public int fieldSize = 0;
  public boolean applyMask = false;
  public String fieldName = "";
  public String fieldValue = "";
  public boolean useFull = false;
  public String acronim = "";
  public boolean inFreeText = false;
  public int decimal = 0;
}
