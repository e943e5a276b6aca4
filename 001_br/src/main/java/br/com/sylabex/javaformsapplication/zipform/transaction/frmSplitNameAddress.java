/*
 * Builds a panel where the user splits a contact's full name, full address or both into separate
 * fields, then copies the edited values back into that contact. The constructor keeps the contact
 * and every widget in static fields, resets them, and adds a section only when the contact asks
 * for that split and its full text is not blank. The lazy getters create each text field once,
 * filled in from the contact. The static getUpdatedContact reads the same static fields, so it
 * must run after the constructor and reflects the panel built most recently.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class frmSplitNameAddress extends JPanel
{
	private static final long serialVersionUID = 1L;

	private String[] BUTTON_TEXTS = null;
	private static clsContact contToParse = null;
	private static JPanel jNamePanel = null;
	private static JPanel jAddressPanel = null;
	private static JTextField jFirstName = null;
	private static JTextField jMiddleName = null;
	private static JTextField jLastName = null;
	private static JTextField jStreet = null;
	private static JTextField jCity = null;
	private static JTextField jState = null;
	private static JTextField jZipCode = null;
	
	public  frmSplitNameAddress(clsContact contact, String Text) 
	{
		contToParse = contact;
		setLayout(new GridLayout(0, 1));
		// The shared panels and fields are reset first so that the lazy getters build new widgets
		// for this contact instead of reusing the ones from an earlier instance.
		jNamePanel = null;
		jAddressPanel = null;
		jFirstName = null;jMiddleName = null;jLastName = null;jStreet=null;jCity=null;jState=null;jZipCode=null;
		// If neither condition holds, the panel stays empty and both section fields stay null, so
		// getUpdatedContact changes nothing.
		if (contToParse.splitName && contToParse._strFullName.trim().length()>0)
			add(getNamePanel());
		if (contToParse.splitAddress && contToParse._strFullAddress.trim().length()>0)
			add(getAddressPanel());
	}

	/**
	 * A section shows a prompt, then the original full name, then label and field pairs. In a
	 * one-column GridLayout each of these components gets its own row.
	 */
	private JPanel getNamePanel()
	{
		if (jNamePanel == null)
		{
			jNamePanel = new JPanel(new GridLayout(0, 1));
			jNamePanel.add(new JLabel(Resources.global.getString("TX_HOW_TO_SPLIT")));
			jNamePanel.add(new JLabel(contToParse._strFullName));

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(2, 1, 2, 1);
			gbc.weightx=1;
			gbc.weighty=1;
			addComponents(getMandatoryPanel(Resources.global.getString("TX_FIRST_NAME")),getFirstname(),jNamePanel,gbc);
			addComponents(new JLabel(Resources.global.getString("TX_MIDDLE_NAME")),getMiddlename(),jNamePanel,gbc);
			addComponents(getMandatoryPanel(Resources.global.getString("TX_LAST_NAME")),getLastname(),jNamePanel,gbc);
			
		}
		return jNamePanel;
	}

	/**
	 * Returns a new row that lays out the label, a spacer and a red "required" tag from left to
	 * right. The row is not opaque, so the parent's background shows through.
	 */
	private JPanel getMandatoryPanel(String label)
	{
        JPanel nRet = new JPanel();
        BoxLayout box1 = new BoxLayout(nRet, BoxLayout.X_AXIS);
        nRet.setLayout(box1);
        nRet.setOpaque(false);
        
        nRet.add(new JLabel(label));
        nRet.add( new JLabel ("   "));
        JLabel reqLbl = new JLabel(Resources.global.getString("TX_REQUIRED"));
        reqLbl.setForeground(Color.red);
        nRet.add(reqLbl);
        return nRet;
	}
	/**
	 * The field is created once per panel build and filled in with the contact's current first
	 * name. Later calls return the same field, so the user's edits are kept.
	 */
	private JTextField getFirstname()
	{
		if (jFirstName == null)
		{
			jFirstName = new JTextField();
			jFirstName.setPreferredSize(new Dimension(200,20));
			jFirstName.setText(contToParse._strFirstName);
		}
		return jFirstName;
	}
	private JTextField getMiddlename()
	{
		if (jMiddleName == null)
		{
			jMiddleName = new JTextField();
			jMiddleName.setPreferredSize(new Dimension(200,20));
			jMiddleName.setText(contToParse._strMiddleName);
		}
		return jMiddleName;
	}
	private JTextField getLastname()
	{
		if (jLastName == null)
		{
			jLastName = new JTextField();
			jLastName.setPreferredSize(new Dimension(200,20));
			jLastName.setText(contToParse._strLastName);
		}
		return jLastName;
	}
	private JTextField getStreet()
	{
		if (jStreet == null)
		{
			jStreet = new JTextField();
			jStreet.setPreferredSize(new Dimension(200,20));
			jStreet.setText(contToParse._strAddress1);
		}
		return jStreet;
	}
	private JTextField getCity()
	{
		if (jCity == null)
		{
			jCity = new JTextField();
			jCity.setPreferredSize(new Dimension(200,20));
			jCity.setText(contToParse._strCity);
		}
		return jCity;
	}
	private JTextField getState()
	{
		if (jState == null)
		{
			jState = new JTextField();
			jState.setPreferredSize(new Dimension(200,20));
			jState.setText(contToParse._strState);
		}
		return jState;
	}
	private JTextField getZip()
	{
		if (jZipCode == null)
		{
			jZipCode = new JTextField();
			jZipCode.setPreferredSize(new Dimension(200,20));
			jZipCode.setText(contToParse._strZipCode);
		}
		return jZipCode;
	}
	private JPanel getAddressPanel()
	{
		if (jAddressPanel == null)
		{
			jAddressPanel = new JPanel(new GridLayout(0, 1));
			jAddressPanel.add(new JLabel(Resources.global.getString("TX_HOW_TO_SPLIT")));
			jAddressPanel.add(new JLabel(contToParse._strFullAddress));

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(2, 1, 2, 1);
			gbc.weightx=1;
			gbc.weighty=1;
			addComponents(new JLabel(Resources.global.getString("TX_STREET")),getStreet(),jAddressPanel,gbc);
			addComponents(new JLabel(Resources.global.getString("TX_CITY")),getCity(),jAddressPanel,gbc);
			addComponents(new JLabel(Resources.global.getString("TX_STATE")),getState(),jAddressPanel,gbc);
			addComponents(new JLabel(Resources.global.getString("TX_ZIP")),getZip(),jAddressPanel,gbc);
		}
		return jAddressPanel;
	}
	/**
	 * Adds c1 and then c2, changing the shared constraints before each add. The order of the two
	 * adds sets the order of the two components in the container.
	 */
	private void addComponents(Component c1, Component c2, Container c, GridBagConstraints gbc)
	{
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		c.add(c1, gbc);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		c.add(c2, gbc);
	}
	// Copies the edited field values back into the contact
	private static clsContact getSelectedButtonText() 
	{
		// A non-null name panel means getNamePanel has run, and that call also created all three
		// name fields, so reading their text is valid. Each value is trimmed before it overwrites
		// the contact.
		if (jNamePanel != null)
		{
			contToParse._strFirstName = jFirstName.getText().trim();
			contToParse._strMiddleName = jMiddleName.getText().trim();
			contToParse._strLastName = jLastName.getText().trim();
		}
		// In the same way, the address panel guarantees that its four fields exist. A section that
		// was not shown leaves those parts of the contact as they were.
		if (jAddressPanel != null)
		{
			contToParse._strAddress1 = jStreet.getText().trim();
			contToParse._strCity = jCity.getText().trim();
			contToParse._strState = jState.getText().trim();
			contToParse._strZipCode = jZipCode.getText().trim();
		}
		return contToParse;
	}
	/**
	 * Returns the contact object that was passed to the constructor, changed in place.
	 */
	public static clsContact getUpdatedContact()
	{
		return getSelectedButtonText();
	}
}
