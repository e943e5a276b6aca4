/*
 * Holds a plan's seat count and expiration, read from an XML node, and checks them against the
 * server time given to the constructor. When the plan cannot be used, validate shows an error
 * dialog and returns false.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.Frame;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

import org.w3c.dom.Node;

public class PlanDetails
{
	private int seats = 0;
	/**
	 * With the no-argument constructor these defaults (zero seats, a year-zero expiration) make
	 * validate fail.
	 */
	private Calendar expiration = new GregorianCalendar(0, 0, 0);
	private String pgp = "";
	private Calendar serverTime = Calendar.getInstance();
	
	public PlanDetails()
	{
		pgp += "";
	}
	
	public PlanDetails(Node node, Calendar server)
	{
		String strSeats = XmlUtil.getSingleNodeContent(node, "IncludedSeats");  
		try
		{
			// A missing or non-numeric value throws NumberFormatException and leaves zero seats,
			// which validate rejects.
			seats = Integer.parseInt(strSeats);
		}
		catch(NumberFormatException nfe)
		{
			seats = 0;
			nfe.printStackTrace();
		}
		
		String strExp = XmlUtil.getSingleNodeContent(node, "Expiration");  
		try
		{
			expiration = XmlUtil.parseXsdDateTime(strExp);
		}
		catch(ParseException e)
		{
			expiration = Calendar.getInstance();
			e.printStackTrace();
		}
		
		pgp = XmlUtil.getSingleNodeContent(node, "PGP");
		serverTime = server;
	}
	
	public boolean validate()
	{
		Frame owner = MainPanel.getInstance()._FrameOwner;
    	String title = Resources.global.getString("DS_PLAN_VALIDATION");
    	String message = null;
    	
		if (seats <= 0)
			message = Resources.global.getString("DS_NO_SEATS");
		
		// Checked after the seat test, so when both checks fail the expired message replaces the
		// no-seats one.
		if (expiration.before(serverTime))
			message = Resources.global.getString("DS_EXPIRED");
		
		if (message != null)
		{
	    	JOptionPane.showMessageDialog(owner, message, title, JOptionPane.ERROR_MESSAGE);
	    	return false;
		}
		
		return true;
	}

}
