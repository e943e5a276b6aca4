/*
 * Checked exception carrying only a text message, with no cause attached.
 */
package com.pelvaren.javaforms.esignatures;

public class EmailException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EmailException(String msg)
	{
		super(msg);
	}
}
