/*
 * Data holder for a contact panel's title, name, optional contact button and fields, whose list
 * stays null until assigned.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.util.ArrayList;

public class clstxContactPanel {
  public String Title = "";
  public ArrayList<clstxContactsField> fieldsArray = null;
  public String contactButtonName = "";
  public boolean useContactButton = false;
  public String panelName = "";

}
