package br.com.sylabex.components.fields;

import java.util.ArrayList;

/**
 * This class implements a text masking mechanism using regular characters and
 * mask symbols.
 */
public class TextMask {
	// constants.
	private static final char LITERAL_KEY = '\'';
	private static final char DIGIT_KEY = '#';
	private static final char UPPERCASE_KEY = 'U';
	private static final char LOWERCASE_KEY = 'L';
	private static final char ALPHA_NUMERIC_KEY = 'A';
	private static final char CHARACTER_KEY = '?';
	private static final char ANYTHING_KEY = '*';
	private static final char HEX_KEY = 'H';

	private String mask; // string mask.
	private MaskChar[] maskChars; // chars used in the mask.

	/**
	 * Construct a new text mask using this mask.
	 * 
	 * @param mask
	 *            US phone mask : "(###) ###-####"
	 */
	public TextMask(String mask) {
		this.mask = mask;
		parseMask();
	}

	/**
	 * Get the mask.
	 * 
	 * @return string mask.
	 */
	public String getMask() {
		return mask;
	}

	/**
	 * Set the mask.
	 * 
	 * @param mask
	 *            string mask.
	 */
	public void setMask(String mask) {
		this.mask = mask;
		parseMask();
	}

	/**
	 * Parse the mask.
	 */
	private void parseMask() {
		// A null or empty mask leaves maskChars untouched: still null on a new instance, or the
		// previous array after setMask. The other methods need a non-empty mask.
		if (mask != null && !"".equals(mask)) {
			ArrayList<MaskChar> temp = new ArrayList<MaskChar>();
			int max = mask.length();
			for (int i = 0; i < max; i++) {
				char c = mask.charAt(i);
				MaskChar maskChar = new MaskChar();
				switch (c) {
				// A quote makes the next character a literal, so "'#" gives a literal '#'. A quote
				// at the very end still adds an entry, which accepts no input.
				case LITERAL_KEY:
					if (++i < max) {
						maskChar.setChar(mask.charAt(i));
						maskChar.setLiteral(true);
					}
					break;
				case DIGIT_KEY:
				case ANYTHING_KEY:
				case UPPERCASE_KEY:
				case LOWERCASE_KEY:
				case ALPHA_NUMERIC_KEY:
				case HEX_KEY:
				case CHARACTER_KEY:
					maskChar.setMaskSymbol(c);
					break;
				// Any character that is not a mask symbol is a literal. For "(###) ###-####", '('
				// , ')', ' ' and '-' are literals.
				default:
					maskChar.setChar(mask.charAt(i));
					maskChar.setLiteral(true);
				}
				temp.add(maskChar);
			}
			maskChars = new MaskChar[temp.size()];
			temp.toArray(maskChars);
		}
	}

	/**
	 * Apply the mask.
	 * 
	 * @param text
	 *            unmasked text.
	 * @return masked text.
	 */
	public String apply(char[] text) {
		// Literals are emitted whether or not they were typed, and characters the current slot
		// rejects are dropped. "5551234567" becomes "(555) 123-4567". Input longer than the mask
		// is ignored.
		StringBuilder result = new StringBuilder();
		int maskCounter = 0;

		for (int i = 0; i < text.length; i++) {
			char c = text[i];

			if (i < maskChars.length && maskCounter < maskChars.length) {
				MaskChar maskChar = maskChars[maskCounter];

				if (maskChar.isLiteral()) {
					char mc = maskChar.getChar();
					result.append(mc);

					if (mc != c) {
						// We have matched a literal but the entry
						// doesn't match so don't advance i.
						i--;
					}
					maskCounter++;
				} else if (maskChar.isValidChar(c)) {
					// The slot keeps the character so that getUnmaskedValue reflects the last
					// apply.
					maskChar.setChar(c);
					result.append(c);
					maskCounter++;
				}
			}
		}

		// Slots past the last filled one go back to placeholders, so shorter input clears older
		// characters.
		for (int i = maskCounter; i < maskChars.length; i++) {
			MaskChar maskChar = maskChars[i];
			if (!maskChar.isLiteral()) {
				maskChar.reset();
			}
		}
		return result.toString().trim();
	}

	/**
	 * Get the unmasked value.
	 * 
	 * @return the unmasked value of the field.
	 */
	public String getUnmaskedValue() {
		StringBuilder sb = new StringBuilder();
		
		// Unfilled slots are spaces. The final trim drops those at the ends, but unfilled slots in
		// the middle stay as spaces.
		for (int i = 0; i < maskChars.length; i++) {
			MaskChar maskChar = maskChars[i];
			if (!maskChar.isLiteral()) {
				sb.append(maskChar.getChar());
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Reset the field.
	 */
	public void reset() {
		for (int i = 0; i < maskChars.length; i++) {
			MaskChar maskChar = maskChars[i];
			if (!maskChar.isLiteral()) {
				maskChar.reset();
			}
		}
	}

	/**
	 * Validate that the unmasked value works with the mask.
	 * 
	 * @param value
	 *            is the unmasked value to be validated aginst the mask
	 */
	public boolean validateUnmaskedValue(String value) {
		// Only non-literal slots are checked, position by position. A value shorter than the slots
		// passes, and an empty value is valid, but a longer one fails.
		boolean result = true;
		
		char[] valueChars = value.toCharArray();
		MaskChar[] unstripped = stripLiterals();
		
		if (value.length() <= unstripped.length) {
			for (int i = 0; i < valueChars.length; i++) {
				char c = valueChars[i];
				MaskChar maskChar = unstripped[i];
	
				if (!maskChar.isValidChar(c)) {
					result = false;
					break;
				}
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Create a MaskChar array without the literals.
	 * 
	 * @return a new MaskChar array.
	 */
	private MaskChar[] stripLiterals() {
		ArrayList<MaskChar> temp = new ArrayList<MaskChar>();
		
		for (int i = 0; i < maskChars.length; i++) {
			MaskChar maskChar = maskChars[i];
			if (!maskChar.isLiteral()) {
				temp.add(maskChar);
			}
		}
		MaskChar[] chars = new MaskChar[temp.size()];
		return temp.toArray(chars);
	}
	
	
	/**
	 * Mask character in the mask
	 */
	private class MaskChar {
		
		/**
		 * A space marks an empty slot, so a typed space cannot be told apart from an unfilled one.
		 */
		private char aChar = ' '; // character.
		private char maskSymbol; // the mask symbol.
		private boolean isLiteral = false; // determine if is a literal in the
											// mask.

		/**
		 * Constructor.
		 */
		public MaskChar() {
			super();
		}

		/**
		 * Constructor.
		 * 
		 * @param symbol
		 *            a mask char symbol.
		 */
		public MaskChar(char symbol) {
			this();
			this.maskSymbol = symbol;
		}

		/**
		 * Get the character.
		 * 
		 * @return a character.
		 */
		public char getChar() {
			return aChar;
		}

		/**
		 * Set the character.
		 * 
		 * @param aChar
		 *            a character.
		 */
		public void setChar(char aChar) {
			this.aChar = aChar;
		}

		/**
		 * Find out if the current character is literal in the mask.
		 * 
		 * @return true if this is a literal.
		 */
		public boolean isLiteral() {
			return isLiteral;
		}

		/**
		 * Set the flag if a char is a literal or not.
		 * 
		 * @param isLiteral
		 *            true if is a literal.
		 */
		public void setLiteral(boolean isLiteral) {
			this.isLiteral = isLiteral;
		}

		/**
		 * Get the mask symbol.
		 * 
		 * @return the mask symbol.
		 */
		public char getMaskSymbol() {
			return maskSymbol;
		}

		/**
		 * Set the mask symbol.
		 * 
		 * @param maskSymbol
		 *            the mask symbol.
		 */
		public void setMaskSymbol(char maskSymbol) {
			this.maskSymbol = maskSymbol;
		}

		/**
		 * Validate that a char is a valid character against this mask
		 * character.
		 * @param aChar
		 *            a character to be validated
		 */
		public boolean isValidChar(char aChar) {
			boolean valid = false;

			// A literal never accepts input.
			if (!isLiteral) {
				switch (maskSymbol) {
				case DIGIT_KEY:
					valid = Character.isDigit(aChar);
					break;
				case ALPHA_NUMERIC_KEY:
					valid = Character.isLetterOrDigit(aChar);
					break;
				case CHARACTER_KEY:
					valid = Character.isLetter(aChar);
					break;
				case ANYTHING_KEY:
					valid = true;
					break;
				}
			}
			return valid;
		}

		/**
		 * Validate if this is a place holder for the mask.
		 * 
		 * @return true if is a place holder for the mask.
		 */
		public boolean isPlaceholder() {
			return aChar == ' ';
		}
		
		/**
		 * Reset the mask char. (Set char to place holder.
		 */
		public void reset() {
			aChar = ' ';
		}
	}
}
