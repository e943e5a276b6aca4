/*
 * Converts mask strings in the I32 syntax and strips mask literals from data. parseI32Mask reads
 * the mask one character at a time. Quoted text is copied as literals, "(n)" repeats the previous
 * output character, and every other character is mapped by I32ToJavaCharMask, either to a Java
 * mask character or to a blank. removeMask compares data with the blank form and deletes each
 * literal it matches.
 */
package com.pelvaren.javaforms.util;

/**
 * Helper class used to manipulate data masks
 * 
 */
public class MaskUtil {
	
	private static char I32ToJavaCharMask(char ch, boolean useBlanks) {
		char nch = ch;
		// Maps "!"→U, A→?, 9 and #→#, N→A, X→*. With useBlanks all six become a space, and any
		// other character is returned unchanged.
		switch (ch) 
		{
			case '!':
				nch = useBlanks ? ' ' : 'U';
				break;
			case 'A':
				nch = useBlanks ? ' ' : '?';
				break;
			case '9':
				nch = useBlanks ? ' ' : '#';
				break;
			case '#':
				nch = useBlanks ? ' ' : '#';
				break;
			case 'N':
				nch = useBlanks ? ' ' : 'A';
				break;
			case 'X':
				nch = useBlanks ? ' ' : '*';
				break;
		}
		return nch;
	}

	public static String I32MaskToBlankMask(String i32mask) {
		// The parser keeps opening quotes, so they are removed here: "9(3)'-'9(3)'-'9(4)" becomes
		// "   -   -    ".
		return parseI32Mask(i32mask, true).replaceAll("'", "");
	}
	
	public static String I32MaskToJavaMask(String i32mask) {
		return parseI32Mask(i32mask, false) ;
	}
	
	/**
	 * Parses I32 mask, replacing I32 mask character with either Java mask or blank placeholders
	 * @param i32mask
	 * @param withBlankPlaceholders
	 * @return
	 */
	private static String parseI32Mask(String i32mask, boolean withBlankPlaceholders) {
		StringBuffer mask = new StringBuffer();
		if (i32mask != null && !"".equals(i32mask)) {
			int pos = 0;
			boolean isOpenCotes = false;
		    char lch = 0;
			while (pos < i32mask.length()) {
				char ch = i32mask.charAt(pos);
				if (isOpenCotes) {
					// A closing quote ends literal mode and is not appended. An opening quote is
					// appended, so the Java mask of "9(3)'-'9(3)'-'9(4)" is "###'-###'-####".
					if (ch == '\'') {
						isOpenCotes = false;
					} else {
						mask.append(ch);
					}
				} else {
					switch (ch) {
						case ('\''):
							mask.append(ch);
							isOpenCotes = true;
							break;
						case ('('):   //repeat the previous mask character up to the count given in the ()
							pos++;
							int posStart = pos;
							while (pos < i32mask.length() && i32mask.charAt(pos) != ')')
								pos++;
							String strNum = i32mask.substring(posStart, pos);
							// A non-numeric count throws NumberFormatException. Counts of 0 or 1
							// add nothing, because the character itself was already written.
							int replicates = Integer.parseInt(strNum);
							for (int r = 1; r < replicates; ++r) {
								mask.append(lch); 
							}
							break;
						default:
							ch = I32ToJavaCharMask(ch, withBlankPlaceholders);
							mask.append(ch);
							break;
					}
				}
				lch = ch;
				pos++;
			}
		}
		return mask.toString();
	}
	
	public static String removeMask(String data, String mask) {
		String result = data;
		StringBuilder sb = new StringBuilder(data);
		String blankMask = I32MaskToBlankMask(mask);
		boolean matches = true;
		char[] dataChars = data.toCharArray();
		char[] maskChars = blankMask.toCharArray();
		int numOfDeleted = 0;
		// Stops at the shorter of data and mask, so data past the mask's end is kept.
		for (int i = 0; i<dataChars.length && i<maskChars.length; i++) {
			char c = maskChars[i];
			if (c != ' ') {
				if (c != dataChars[i]) {
					matches = false;
					break;
				} else {
					// Indexes come from the original arrays while sb shrinks. For "555-555-0100"
					// the dashes at 3 and 7 are deleted at 3 and 6, giving "5555550100".
					sb.deleteCharAt((i-numOfDeleted));
					numOfDeleted++;
				}
			}
		}
		// On any mismatch the original data is returned untrimmed: "(555)555-0100" against the
		// dashed mask fails at index 3.
		if (matches) result = sb.toString().trim();
		return result;
	}
	
	/**
	 * Prints sample conversions and removals, ending each removal result with "." so trailing
	 * spaces are visible.
	 */
	public static void main(String[] args) {
		System.out.println(MaskUtil.I32MaskToJavaMask("\'(\'NNN\')\'NNN\'-\'NNNNXXXXXXXXX"));
		System.out.println(MaskUtil.I32MaskToBlankMask("\'(\'NNN\')\'NNN\'-\'NNNNXXXXXXXXX"));
		System.out.println(MaskUtil.I32MaskToJavaMask("9(3)'-'9(3)'-'9(4)"));
		System.out.println(MaskUtil.I32MaskToBlankMask("9(3)'-'9(3)'-'9(4)"));
		String result = MaskUtil.removeMask("(555)555-0100    ", "\'(\'NNN\')\'NNN\'-\'NNNNXXXXXXXXX");
		System.out.println(result + ".");
		result = MaskUtil.removeMask("555-555-0100", "9(3)'-'9(3)'-'9(4)");
		System.out.println(result + ".");
		result = MaskUtil.removeMask("555-555-0100", "\'(\'NNN\')\'NNN\'-\'NNNNXXXXXXXXX");
		System.out.println(result + ".");
		result = MaskUtil.removeMask("(555)555-0100", "9(3)'-'9(3)'-'9(4)");
		System.out.println(result + ".");
		result = MaskUtil.removeMask("(   )   -             ", "\'(\'NNN\')\'NNN\'-\'NNNNXXXXXXXXX");
		System.out.println(result + ".");
		System.exit(0);
	}
}
