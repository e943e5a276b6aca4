/*
 * Describes one inline field inside a larger text: where it starts, how long it is, and a lazily
 * built editing target. The stored location and length include one leading position that the
 * content getters skip.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.GInline;

public class JInlineField {

	private static final long serialVersionUID = 7955227713063159596L;

	private FieldObject fieldObject;
	private short fieldLocation;
	private short fieldLength;
	private JBaseField target;

	public JInlineField(GInline base) {
		fieldObject = new FieldObject(base);
	}

	public FieldObject getFieldObject() {
		return fieldObject;
	}

	public short getFieldLength() {
		return fieldLength;
	}

	public short getFieldLocation() {
		return fieldLocation;
	}

	public void setFieldLocation(short location) {
		fieldLocation = location;
	}

	/**
	 * Content starts one position after the field. For example, a field at 10 has its content at
	 * 11.
	 */
	public short getContentLocation() {
		return (short) (fieldLocation + 1);
	}

	public short getContentLength() {
		return (short) (fieldLength - 1);
	}

	/**
	 * Stores one more than the content length, so getContentLength gives back the same value. For
	 * example, 5 is stored as 6. The short casts wrap above 32767.
	 */
	public void setContentLength(short length) {
		fieldLength = (short) (length + 1);
	}

	/**
	 * Builds the target on first call and runs onDatumChanged(false) only then. Later calls reuse
	 * it until detach clears it.
	 */
	public JBaseField getTarget() {
		if (target == null) {
			target = new JInlineTarget(fieldObject);
			target.onDatumChanged(false);
		}
		return target;
	}

	/**
	 * Never creates a target. Returns null before the first getTarget or after detach.
	 */
	public JBaseField checkTarget() {
		return target;
	}

	/**
	 * Method to remove the target
	 */
	public void detach() {
		target = null;
	}

	public boolean isDisplayable() {
		return false;
	}
}
