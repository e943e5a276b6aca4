/*
 * Builds the clickable header strip of one contact panel from a clstxContactPanel. From left to
 * right it holds an expand button, the title, an optional button that picks a contact, and a label
 * that sums up the panel's field values. Clicking the expand button, or releasing the mouse on the
 * strip, flips selected and calls setExpand, which swaps the icon and passes the new state to
 * ExpandingPanels.togglePanelVisibility. The contacts button opens a formUseContacts dialog; the
 * chosen contact is handed to ExpandingPanels.fillPanel, and its ID is stored in
 * ExpandingPanels.selContactIDs under the panel name.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.clstxContactPanel;
import br.com.sylabex.javaformsapplication.zipform.clstxContactsField;
import br.com.sylabex.javaformsapplication.zipform.formUseContacts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** 
 * Header bar of an expandable contact panel: expand button, title,
 * optional "use from contacts" button and a summary of the contact info.
 */

class ActionPanel extends JPanel implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;
	String text;
    Font font;
    /**
     * True while expanded: toggleSelection flips it, and setExpand reads it to choose the icon and
     * the visibility.
     */
    public boolean selected;
    BufferedImage open;
    BufferedImage closed;
    Rectangle target; // for mouse testing only
    final int OFFSET = 30;
    final int PAD = 5;
    clstxContactPanel pnlContact = null;
    private JButton jButtonAddFromContacts = null;
    /**
     * The contact last chosen in the dialog; it is reset to null before each dialog opens.
     */
    private clsContact tmpUseContact1 = null;
    
    public ActionPanel(clstxContactPanel tmpContact, MouseListener ml) 
    {          	
        // tmpContact must not be null; its title, panel name, field list and button settings are
        // all read in this constructor.
        this.text = tmpContact.Title;
        pnlContact = tmpContact;

        this.addMouseListener(new MouseListener() 
        {
			@Override
			public void mouseReleased(MouseEvent e) 
			{				
			    // Only releases whose source is this strip are handled here.
			    if (e.getSource() instanceof ActionPanel) 
			    {
			    	Component tmpComp = null;
			    	JButton tmpButton = null;
			    	
			    	// check the buttons; the expand button is the one without a name
			    	for (int ii = 0; ii < getComponentCount(); ii++)
		    		{
			    		tmpComp = getComponent(ii);
			    		if (tmpComp instanceof JButton)
			    		{
			    			tmpButton = (JButton)tmpComp;
			    			// The expand button is created without a name, while the contacts
			    			// button gets btnName, so a null name picks out the expand button;
			    			// releasing the mouse on the strip then acts just like clicking that
			    			// button.
			    			if (tmpButton.getName() == null)
			    			{
			    				toggleSelection();
			    				setExpand(tmpButton);
			    			}
			    		}
		    		}
			    }
			}			
			@Override
			public void mousePressed(MouseEvent e) {	}
			@Override
			public void mouseExited(MouseEvent e) {	}
			@Override
			public void mouseEntered(MouseEvent e) {	}
			@Override
			public void mouseClicked(MouseEvent e) {	}
		});        
        
        // initialize UI
        font = new Font("sans-serif", Font.BOLD, 12);
        selected = false;
        
        this.setBackground(new Color(200, 200, 220));        
        this.setBorder(BorderFactory.createRaisedBevelBorder());
        this.setPreferredSize(new Dimension(100 , 20 ));
        // BoxLayout on the X axis places the children left to right in the order they are added.
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        JLabel titleLabel = new JLabel("  " + text + "   ");

        this.add(getExpandButton());
        this.add(titleLabel);  
        
        // Add/From Contacts button for panels, which use it "use from contacts"
        if (tmpContact.useContactButton == true)
        	this.add(getJButtonAddFromContacts(tmpContact.contactButtonName, tmpContact.panelName));

        // add label with the contact info
        String svalue = getContactInfo(tmpContact);
        // The padding is added only when there is text, so an empty summary adds no spacing.
        if (svalue.trim().length() > 0)
        	svalue = "   " + svalue + "   ";
        JLabel titleLabel1 = new JLabel(svalue );
        // The label's name is panelName plus "lbl", so panel b1 gives b1lbl, which lets it be
        // looked up by name.
        titleLabel1.setName(tmpContact.panelName + "lbl");        
        titleLabel1.setForeground(Color.DARK_GRAY);
        
        this.add(titleLabel1);        
        
        // The glue takes the leftover width and keeps the items packed to the left.
        this.add(Box.createHorizontalGlue());
        
        this.setRequestFocusEnabled(true);
    }

    /**
     * Picks fields by panel name, ignoring case, and matches each field whose name is the panel
     * name plus a suffix. It returns "" when the field list is null or empty or the panel name is
     * in no group. When a field appears twice, the later value wins.
     */
    private String getContactInfo(clstxContactPanel tmpContact)
    {
    	String nRet = "";
    	clstxContactsField tmpField = null;

    	String sFirstName = "";
    	String sMiddleName = "";
    	String sLastName = "";
     	String sStreet = "";
    	String sCity = "";
     	String sState = "";
    	String sZip = "";
    	String sCompany = "";
    	
    	String ss = tmpContact.panelName;    	

    	// check the parameters
    	if (tmpContact.fieldsArray == null)
			return nRet;

    	if (tmpContact.fieldsArray.size() <= 0)
			return nRet;    

		// get the name
		if (ss.equalsIgnoreCase("b1") || ss.equalsIgnoreCase("b2") ||
				ss.equalsIgnoreCase("s1") || ss.equalsIgnoreCase("s2")) 
		{
			// Person panels b1, b2, s1 and s2 are summed up by first, middle and last name.
			for (int i = 0; i < tmpContact.fieldsArray.size(); i++)
			{
				tmpField = tmpContact.fieldsArray.get(i);
				if (tmpField.fieldName.equalsIgnoreCase(ss + "fname"))
				{
					if (tmpField.fieldValue != null)
						sFirstName = tmpField.fieldValue.trim();
				}

				if (tmpField.fieldName.equalsIgnoreCase(ss + "mname"))
				{
					if (tmpField.fieldValue != null)
						sMiddleName = tmpField.fieldValue.trim();
				}

				if (tmpField.fieldName.equalsIgnoreCase(ss + "lname"))
				{
					if (tmpField.fieldValue != null)
						sLastName = tmpField.fieldValue.trim();
				}
			}
			
			// trim only strips the ends: first "Ann", empty middle and last "Lee" give "Ann  Lee",
			// with two spaces inside.
			nRet = sFirstName + " " + sMiddleName + " " + sLastName;
			nRet = nRet.trim() ;
		}
		// full name
		else if (ss.equalsIgnoreCase("b3") || ss.equalsIgnoreCase("b4") ||
				ss.equalsIgnoreCase("s3") || ss.equalsIgnoreCase("s4")) 
		{
			// Panels b3, b4, s3 and s4 use a single fullname field.
			for (int i = 0; i < tmpContact.fieldsArray.size(); i++)
			{
				tmpField = tmpContact.fieldsArray.get(i);
				if (tmpField.fieldName.equalsIgnoreCase(ss + "fullname"))
				{
					if (tmpField.fieldValue != null)
						sFirstName = tmpField.fieldValue.trim();
				}
			}

			nRet = sFirstName.trim();
		}
		// company name
		else if (ss.equalsIgnoreCase("apr") ||  ss.equalsIgnoreCase("disc") ||
				ss.equalsIgnoreCase("esc") ||  ss.equalsIgnoreCase("hw") ||
				ss.equalsIgnoreCase("tit") ||  ss.equalsIgnoreCase("bba") ||
				ss.equalsIgnoreCase("sba") ||  ss.equalsIgnoreCase("pest")) 
		{
			// Company panels show only their compname field.
			for (int i = 0; i < tmpContact.fieldsArray.size(); i++)
			{
				tmpField = tmpContact.fieldsArray.get(i);
				if (tmpField.fieldName.equalsIgnoreCase(ss + "compname"))
				{
					if (tmpField.fieldValue != null)
						sCompany = tmpField.fieldValue.trim();
				}
			}

			nRet = sCompany.trim() ;
		}
		// prop address
		else if (ss.equalsIgnoreCase("prop")) 
		{
			for (int i = 0; i < tmpContact.fieldsArray.size(); i++)
			{
				tmpField = tmpContact.fieldsArray.get(i);
				if (tmpField.fieldName.equalsIgnoreCase(ss + "street"))
				{
					if (tmpField.fieldValue != null)
						sStreet = tmpField.fieldValue.trim();
				}

				if (tmpField.fieldName.equalsIgnoreCase(ss + "city"))
				{
					if (tmpField.fieldValue != null)
						sCity = tmpField.fieldValue.trim();
				}

				if (tmpField.fieldName.equalsIgnoreCase(ss + "state"))
				{
					if (tmpField.fieldValue != null)
						sState = tmpField.fieldValue.trim();
				}

				if (tmpField.fieldName.equalsIgnoreCase(ss + "zip"))
				{
					if (tmpField.fieldValue != null)
						sZip = tmpField.fieldValue.trim();
				}
				
				// The summary is rebuilt after each field, so the last pass reflects every field;
				// street "1 Main St", city "Town", state "ST" and zip "12345" give "1 Main St,Town
				// ST 12345", and with no street the comma is left out.
				nRet = sStreet.trim();
				
				if (nRet.length() > 0) 
					nRet = nRet + ","; 
				
				nRet = nRet + (sCity + " " + sState + " " + sZip).trim() ;
			}		
		}    	
    	
    	return nRet;
    }

    private JButton getExpandButton() 
    {

    	// A new button is made on each call and is given no name, which the strip's mouse handler
    	// depends on.
    	JButton expandButton = new JButton();
    	expandButton.setPreferredSize(new Dimension(20, 20));

    	// The icon is loaded from /images at the classpath root.
    	expandButton.setIcon(new ImageIcon(getClass().getResource("/images/expand_icon.png")));
    	
    	expandButton.addActionListener(new java.awt.event.ActionListener() 
    	{	
    		@Override
    		public void actionPerformed(ActionEvent e) 
    		{
    			JButton tbut = (JButton)e.getSource();
    			toggleSelection();
    			setExpand(tbut);
    		}
    	});
    	
    	return expandButton;
    }

    private JButton getJButtonAddFromContacts(String btnName, String panelName) 
    {
    	// The cached button is reused only if its name equals btnName; otherwise a new button with
    	// a new listener takes its place.
    	if (jButtonAddFromContacts == null || !jButtonAddFromContacts.getName().equals(btnName))
    	{
    		jButtonAddFromContacts = new JButton();
			jButtonAddFromContacts.setIcon(new ImageIcon(getClass().getResource("/images/contacts16_main.png")));
			jButtonAddFromContacts.setToolTipText(Resources.global.getString("USE_BUTTON_CONTACTS_TOOLTIP"));

			jButtonAddFromContacts.setName(btnName);
			jButtonAddFromContacts.setPreferredSize(new Dimension(20 , 20));
	    	
			jButtonAddFromContacts.addActionListener(new java.awt.event.ActionListener() 
	    	{	
	    		@Override
	    		public void actionPerformed(ActionEvent e) 
	    		{
					formUseContacts form = new formUseContacts(null, true, null, null, null, null);
					// Nothing happens when the dialog reports that it is not connected.
					if (form.isConnected == true)
					{
						tmpUseContact1 = null;
						form.setTransactionList(false, true);
						form.showDialog();
						// A contact is applied only if the dialog left one in contForUse; closing
						// the dialog without a choice changes nothing.
						if (form.contForUse != null)
						{
							tmpUseContact1 = form.contForUse;
							if (tmpUseContact1 != null)
							{
								ExpandingPanels.fillPanel(btnName, panelName, tmpUseContact1);
								// Stores the chosen contact's ID under this panel's name.
								ExpandingPanels.selContactIDs.put(panelName, tmpUseContact1.ID);
							}
						}
						form = null;
					}
	    		}
	    	});

			// Zero margins let the 16-pixel icon fit inside the 20 by 20 button.
			jButtonAddFromContacts.setMargin(new Insets(0, 0, 0, 0));
			
			jButtonAddFromContacts.setVisible(true);
    	}

    	return jButtonAddFromContacts;
	}


    /**
     * Sets the expand/collapse icon of the button for the selection status
     * and shows or hides the panel belonging to the button's parent.
     */
    public void setExpand(JButton tbut) 
    {
    	ImageIcon myIcon1;
    	if (this.selected == true)
    		myIcon1 = new ImageIcon(getClass().getResource("/images/collapse_icon.png"));
    	else
    	{
    		myIcon1 = new ImageIcon(getClass().getResource("/images/expand_icon.png"));
    	}

    	tbut.setIcon(myIcon1);
    	  
    	// The cast expects the button to sit directly in an ActionPanel, as the expand button does
    	// once the constructor has added it.
    	ActionPanel tparent = (ActionPanel)tbut.getParent() ;
    	  
    	ExpandingPanels.togglePanelVisibility(tparent, this.selected);
    }

    /**
     * If called on this object, toggles the selection.
     */
    public void toggleSelection() 
    {
        // repaint redraws the strip after the state changes.
        this.selected = !selected;
        this.repaint();
    }

    @Override
	public void propertyChange(PropertyChangeEvent evt) 
    {
    }   
}
