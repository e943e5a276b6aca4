/*
 * A selectable product item that shows its name and sorts by price.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class clsSku implements Comparable<clsSku> {
	public String _strName = "";
	public String _strDescription = "";
	public String _id = "";
	public String _price = "";
	public boolean _enabled = true;
	
	public String toString() {
		return _strName;
	}

	/**
	 * When both prices are non-blank they are compared as doubles. Otherwise a blank price sorts
	 * first: "" against "5" gives -1, and two blanks give 0.
	 */
	@Override
	public int compareTo(clsSku o) {
		if (_price.trim().length() > 0 && o._price.trim().length()>0)
		{
			double thisD = Double.parseDouble(_price);
			double oD = Double.parseDouble(o._price);
			return Double.compare(thisD, oD);
		}
		return Boolean.compare(_price.trim().length() > 0, o._price.trim().length() > 0);
	}
		
	
	
}
