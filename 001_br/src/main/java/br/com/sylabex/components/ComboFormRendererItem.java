package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsCategories;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLevel;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

// This is a class best used with Combo Box's and List's.
// It is an extended JLabel, which by itself can do little except display text,
// But this class adds image and Text support to a ListCellRenderer
public class ComboFormRendererItem extends JLabel 
	implements ListCellRenderer 
{
	 public ComboFormRendererItem() {
		 // JLabel is not opaque by default, so without this the selection and list background
		 // colors set below would never be painted.
		 setOpaque(true);
	 }
	 
	 /**
	  * When true, each category gets an icon for its own level; when false, every category gets
	  * the offline form icon.
	  */
	 public Boolean selectedAllInFormClauses = false;

	 /**
	  * One label is reused for every cell, so icon, text, font and colors are set again on each
	  * call. Tooltips are set on the whole list and stay until another form or location cell
	  * replaces them.
	  */
	 public Component getListCellRendererComponent(JList list,
			   Object value,   
			   int index,      
			   boolean isSelected, 
			   boolean cellHasFocus) {
		 // cell or list is null
		 if (value == null || list == null) {
		   // Only icon and text are cleared here; colors and font remain from the previous cell.
		   setIcon(null);
		   setText("");
		 }
		 // cell and list are not null
		 else {
		  // set background and foreground colors based on selection
		  if (isSelected) {
		   setBackground(list.getSelectionBackground());
		   setForeground(list.getSelectionForeground());
		  } 
		  else 
		  {
		   setBackground(list.getBackground());
		   setForeground(list.getForeground());
		  }
		  // parse the Item object
		  Object item = "";
		  ImageIcon icon = null;
		  ImageIcon iconComboCategory = null;
		  String pet = "";
		  new ImageIcon(
				  getClass().getResource("/images/agent.png"));
		  // Types are matched with getClass() ==, so a subclass of any of these types falls
		  // through with empty text and no icon.
		  if( value != null && value.getClass() == ClsLevel.class )
		  {
			  // it's a clause
			  item = (ClsLevel) value;
			  ClsLevel _item = (ClsLevel) value;
			  pet = Resources.global.getString("LIBRARY_CLAUSE");
			  // _strLibraryName must not be null. A non-blank name gives text such as "Name
			  // (library clause label)".
			  if( _item._strLibraryName.trim().length() > 0 )
			  {
				  pet = _item._strLibraryName + " (" + Resources.global.getString("LIBRARY_CLAUSE") + ")";
			  }
			  // These case-insensitive level names take priority over the library name text set
			  // above.
			  if( item.toString().equalsIgnoreCase("globalclause") )
				  pet = Resources.global.getString("BROKER_CLAUSE");
			  else if( item.toString().equalsIgnoreCase("memberclause") )
				  pet =  Resources.global.getString("AGENT_CLAUSE");
			  else if( item.toString().equalsIgnoreCase("locationclause") )
				  pet =  Resources.global.getString("OFFICE_CLAUSE");
			  else if( item.toString().equalsIgnoreCase("all") )
				  pet = Resources.global.getString("ALL");
			  // Offline form is the default icon. Only the three named levels replace it, so "all"
			  // keeps it.
			  icon = new ImageIcon(getClass().getResource("/images/offlineform.png"));
			  if( item.toString().equalsIgnoreCase("globalclause") )
				  icon = new ImageIcon( getClass().getResource("/images/Broker.png"));
			  if( item.toString().equalsIgnoreCase("locationclause") )
				  icon = new ImageIcon( getClass().getResource("/images/office.png"));
			  if( item.toString().equalsIgnoreCase("memberclause") )
				  icon = new ImageIcon( getClass().getResource("/images/agent.png"));
			  
		  }
		  else if( value != null && value.getClass() == ClsCategories.class )
		  {
			  // This is a category drop down,
			  // What level is this category?
			  item = (ClsCategories) value;
			  pet = item.toString();
			  if( selectedAllInFormClauses )
			  {
				  // _strLevel must not be null here.
				  String level = ((ClsCategories) value)._strLevel;
				  if( level.equalsIgnoreCase("globalclause") )
					  iconComboCategory = Resources.getImageResource(this, "images/broker.png");
				  else if( level.equalsIgnoreCase("memberclause") )
					  iconComboCategory = Resources.getImageResource(this, "images/agent.png");
				  else if( level.equalsIgnoreCase("locationclause") )
					  iconComboCategory = Resources.getImageResource(this, "images/office.png");
				  else
					  iconComboCategory = Resources.getImageResource(this, "images/offlineform.png");
			  }
			  else
			  	iconComboCategory = Resources.getImageResource(this, "images/offlineform.png");
		  }
		  else if( value != null && value.getClass() == ClsFormDetail.class )
		  {
			  // get the ClsFormDetail
			  item = (ClsFormDetail) value;
			  pet = item.toString();
			  // Set the tooltip to the item's text
		      list.setToolTipText(item.toString());
		  }
		  else if( value != null && value.getClass() == clsLocations.class )
		  {
			  item = (clsLocations) value;
			  clsLocations _loc = (clsLocations) value;
			  pet = _loc._name;
			  // Set the tooltip to the location's name and address
		      list.setToolTipText(_loc._name + "  " + _loc._address + 
		    		  			  "  " + _loc._city + "  " + _loc._state);
		  }
		  
		  // set the Category icon
		  if( iconComboCategory != null )
		  {
			  // Only the category branch fills iconComboCategory, and that branch leaves icon
			  // null.
			  setIcon(iconComboCategory);
		  }
		  else
		  {
			  setIcon( icon );
		  }
		  if( icon != null )
		  {
			  setText( pet );
			  setFont( list.getFont());
		  }
		  else
		  {
			  setText( pet );
			  setFont( list.getFont());
		  }
		  // set the Category icon
		  if( iconComboCategory != null )
		  {
			  setIcon(iconComboCategory);
		  }
		  else
		  {
			  setIcon( icon );
		  }
		  if( icon != null )
		  {
			  setText( pet );
			  setFont( list.getFont());
		  }
		  else
		  {
			  setText( pet );
			  setFont( list.getFont());
		  }
		 }
		 return this;
	 }
	   
	 /**
	  * The italic font is built from the first normalFont passed and cached, so later calls reuse
	  * it even if they pass a different font.
	  */
	 protected void setUhOhText(String uhOhText, Font normalFont) {
	  if (uhOhFont==null) {
	   uhOhFont = normalFont.deriveFont(Font.ITALIC);
	  }
	  setFont(uhOhFont);
	  setText(uhOhText);
	 }
	   
	 private Font uhOhFont;

}
