/*
 * Holds one arbitrary value and reads it as a boolean: numbers are tested against zero, and other
 * text against "false".
 */
package br.com.sylabex.components.i32;

public class Variant {
    Object object;
    public void setValue(Object object)
    {
        this.object = object;
    }

    public Object getValue()
    {
        return object;
    }

    public boolean bVal() {
    	boolean value = true;
        String s =  object.toString().trim();
		// For example, "0" and "0.0" give false and "2" gives true, while "no" gives true and only
		// "false" in any case gives false.
		try {
            Double db = Double.parseDouble(s);
        	value = db.doubleValue() != 0.0;
		}catch(NumberFormatException nfe)
		{
			value = !s.equalsIgnoreCase("false");
		}
		
    	return value;
    }
}
