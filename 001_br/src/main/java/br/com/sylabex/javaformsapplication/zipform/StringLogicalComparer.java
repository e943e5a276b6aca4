/*
 * Orders ClsAlphaFormItem objects by their form details' _strSortFormNumber so that numbers
 * compare by value. Null sorts before the empty string, which sorts before anything else; strings
 * starting with a digit come before strings that do not; two non-digit-led strings compare
 * case-insensitively. Two digit-led strings compare by their leading integer, then a pure number
 * before one with a suffix, then the suffixes ignoring case.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsAlphaFormItem;

import java.util.Comparator;

public class StringLogicalComparer implements Comparator<ClsAlphaFormItem>  {
	
	@Override
	public int compare(ClsAlphaFormItem formItem1, ClsAlphaFormItem formItem2) {
		 
		String s1 = formItem1.getFormDetail()._strSortFormNumber;
		String s2 = formItem2.getFormDetail()._strSortFormNumber;		
		
		return compare(s1, s2);
	}
	
	
	public int compare(
		      String s1,
		      String s2) {
		  
		    if (s1 == null && s2 == null) 
		    { return 0; }
		    else if (s1 == null) 
		    { return -1; }
		    else if (s2 == null) 
		    { return 1; }
		    else if (s1.length() == 0 && s2.length() == 0) 
		    { return 0; }
		    else if (s1.length() == 0) 
		    { return -1; }
		    else if (s2.length() == 0) 
		    { return 1; }

		    // Strings starting with a digit sort first; if both start with
		    // a letter, do an ordinary string compare
		    boolean sp1 = Character.isDigit (s1.charAt(0));	
		    // Only the first character is tested, so "7B" sorts before "A1".
		    boolean sp2 = Character.isDigit (s2.charAt(0));
		    if (sp1 == true && sp2 == false)
		    { return -1; }
		    else if (sp1 == false && sp2 == true)
		    { return 1; }
		    else if (sp1 == false && sp2 == false) 
		    { return s1.compareToIgnoreCase (s2); }

		    // If both start with digits, compare the leading numeric parts
		    int n1 = 0;
			int l1 = 0;
			int n2 = 0;
			int l2 = 0;
			boolean b1 = true;
		    boolean b2 = true;
			try
			{
		      // Success means the whole string is an integer, and b1 stays true.
		      n1 = Integer.parseInt( s1 );
			}
			catch (NumberFormatException nfe1)
			{
				b1 = false;
				int i = 0;
				// i stops one past the first non-digit: for "12a" the loop ends with i = 3, so l1
				// = 3 and n1 = parseInt("12") = 12.
				while ( Character.isDigit( s1.charAt(i++) ) ) {;}
				l1 = i;
				n1 = Integer.parseInt ( s1.substring( 0, i-1) );
			}
	  	try
		  {
		    n2 = Integer.parseInt( s2 );
		  }
	  	catch (NumberFormatException nfe2)
		  {
	  		b2 = false;
	  		{
	  			int i = 0;

	  			while ( Character.isDigit( s2.charAt(i++) ) ) {;}
	  			l2 = i;
	  			n2 = Integer.parseInt ( s2.substring( 0, i-1) );
	  		}
		  }

			// Both wholly numeric: compared by value, so "9" precedes "10" and "007" equals "7".
			if (b1 == true && b2 == true)
			{

				if (n1 == n2){
					return 0; }
          else if ( n1 < n2) {
            return -1; }
          else {
            return 1; }
			}
			// if it's two differing numbers, return the lesser
			if (n1 < n2) 
			{ return -1; }
			else if (n1 > n2) 
			{ return 1; }

			// we've got as far as one of the strings being empty, their common
			// parts being equal
			if (l1 == 0) 
			{return -1; }
			else if (l2 == 0) 
			{ return 1; }
			// substring(l - 1) starts at the first non-digit; "12a" against "12B" compares "a"
			// with "B" ignoring case and gives a negative result.
			return s1.substring (l1-1).compareToIgnoreCase (s2.substring (l2-1));
		  }

		  private static int CompareNum (
		    String s1, int
		    i1,
		    String s2,
		    int i2) {
		    int nzStart1 = i1;
		    int nzStart2 = i2;
		    int end1 = i1;
		    int end2 = i2;

		    ScanNumEnd (s1, i1, end1, nzStart1);
		    ScanNumEnd (s2, i2, end2, nzStart2);
		    int start1 = i1;
		    i1 = end1 - 1;
		    int start2 = i2;
		    i2 = end2 - 1;

		    int nzLength1 = end1 - nzStart1;
		    int nzLength2 = end2 - nzStart2;

		    if (nzLength1 < nzLength2) { 
		    	return -1; }
		    else if (nzLength1 > nzLength2) { 
		    	return 1; }
		    
		    for (int j1 = nzStart1, j2 = nzStart2; j1 <= i1; j1++, j2++)
		    {
		      String comp1 = "" + s1.charAt(j1);
		      String comp2 = "" + s2.charAt(j2);		      
			  int r = comp1.compareTo(comp2);
		      if (r != 0) { 
		    	  return r; 
		    	  }
		    }

		    // the initial parts were equal, leading zeroes are the
		    // decider.
		    int length1 = end1 - start1;
		    int length2 = end2 - start2;
		    if (length1 == length2) {
		      return 0; }
		   
		    else if (length1 > length2) {
		      return -1; }
		   
		    else{
		      return 1;}
		  }

		    private static void ScanNumEnd(String s, int start, int end, int nzStart)
		   {	
		   nzStart = start;
		   end = start;
		   boolean countZeros = true;

		    while (Character.isDigit(s.charAt(end)))
		    {
		      if (countZeros && s.charAt(end) == '0') { 
		    	  nzStart++; }
		      else 	  { 
		    	  countZeros = false; }
		      end++;
		      if (end >= s.length()) {
		    	  break; }
		    }
		  }
}
