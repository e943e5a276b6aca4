/*
 * Declares a datum's type code, override flag, and value as string, number or flag.
 */
package br.com.sylabex.components.i32;

public interface IDatum
{
	short getDataType();
	void setValue(String value);
	String getValue();
	double getDouble();
	int getInt();
	boolean getBool();
	boolean isOverride();
}
