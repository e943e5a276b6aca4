/*
 * Wraps a ClsFormDetail for list display and sorting: toString builds the shown text and
 * toStringSort builds the key that compareTo orders by, both chosen by the item's display mode.
 * Alpha mode uses name then number, numeric mode uses the form's own text, and the all-libraries
 * flag appends the library name.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class ClsAlphaFormItem implements Comparable<ClsAlphaFormItem>
{
	public static final int MODE_NUMERIC=0;
	public static final int MODE_ALPHA=1;
	
	private ClsFormDetail _formDetail=null;
	/**
	 * Stays 0, which is MODE_NUMERIC, until setDisplayMode is called.
	 */
	private int displayMode;
	/**
	 * Static, so one setAllLibrariesMode call changes the text and sort order of every instance.
	 */
	private static boolean isAllLibraries;
	
	public ClsAlphaFormItem(ClsFormDetail formDetail)
	{
		_formDetail=formDetail;
	}
	
	public void setAllLibrariesMode(boolean isAllLib)
	{
		isAllLibraries=isAllLib;
	}
	
	public void setDisplayMode(int mode)
	{
		displayMode=mode;
	}
	
	public String toString()
	{
		String name="";
		
		switch(displayMode)
		{
			case MODE_NUMERIC:
				name=_formDetail.toString();
				
				if(isAllLibraries)
				{
					name+=" - " + _formDetail._strLibraryName;
				}
				break;
				
			case MODE_ALPHA:
				name=_formDetail._strName + " - " + _formDetail._strNumber;
				if (isAllLibraries) name += " - " + _formDetail._strLibraryName;
				break;
				
			// Any mode other than the two constants falls back to the form's own text, without the
			// library name.
			default:
				name=_formDetail.toString();
				break;
		}
		
		return name;
	}

	public String toStringSort()
	{
		String name="";
		
		switch(displayMode)
		{
			case MODE_NUMERIC:
				name = _formDetail.toString();
				
				if(isAllLibraries)
				{
					name+=" - " + _formDetail._strLibraryName;
				}
				break;
				
			case MODE_ALPHA:
				name = _formDetail._strSortTitle + " - " +
					_formDetail._strSortFormNumber;
				if (isAllLibraries) name += " - " + _formDetail._strLibraryName;
				break;
				
			default:
				name=_formDetail.toString();
				break;
		}
		
		return name;
	}
	
	public ClsFormDetail getFormDetail()
	{
		return _formDetail;
	}
	
	@Override
	public int compareTo(ClsAlphaFormItem o) {
		return this.toStringSort().compareTo(o.toStringSort());
	}
}
