/*
 * Data holder for one document entry: name, folder, parent path, ids, size, version and base64
 * content; numeric fields start at -1 and strings empty.
 */
package br.com.sylabex.javaformsapplication.zipform;

public class clsOtherDocument {
  public String   Name = "";
  public String   FolderName = "";
  public String   ParentPath = "";
  public long     docID      = -1;
  public long     parentID   = -1;
  public long     size       = -1;
  public String   b64String  = "";
  public int      docVersion = -1;
}
