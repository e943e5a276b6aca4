/*
 * Records one field edit as the field object plus its value before and after the change, with an
 * optional second field object. The three-argument constructor leaves _dataOldCheckBox null, so
 * code reading it must allow for that.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.i32.FieldObject;

/**
 * Class: ClsUndo
 * 
 */
public class ClsUndo 
{
	///////////////////////////////////////////////////////////////////////////////
	//                              Public variables                             ///
	///////////////////////////////////////////////////////////////////////////////
	public String 		_strOldValue = "";
	public String 		_strNewValue = "";
	/**
	 * The field that was edited; both constructors store the reference they are given.
	 */
	public FieldObject 	_data;
	/**
	 * Set only by the four-argument constructor; otherwise null.
	 */
	public FieldObject	_dataOldCheckBox;
	
	//-------------------------------------------------------------------------------------------------------------------------------
		
	/**
	 * Constructor
	 * 
	 * @param data
	 * @param oldValue
	 * @param newValue
	 */
	public ClsUndo(FieldObject data, String oldValue, String newValue)
	{
		_data = data;
		_strOldValue = oldValue;
		_strNewValue = newValue;
	}
	
	/**
	 * Constructor
	 * 
	 * @param data
	 * @param oldValue
	 * @param newValue
	 * @param oldCheckBox
	 * 
	 */
	public ClsUndo(FieldObject data, String oldValue, String newValue, FieldObject oldCheckBox)
	{
		_data = data;
		_strOldValue = oldValue;
		_strNewValue = newValue;
		_dataOldCheckBox = oldCheckBox;
	}	
}
