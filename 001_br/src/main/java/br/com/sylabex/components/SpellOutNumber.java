/*
 * Turns numbers into words built from strings looked up by key in Resources.spellout, covering
 * ordinals, whole numbers and decimal numbers given as text. calcNumberInFull is the core: it
 * splits a value into billion, million and thousand groups and hands each group below a thousand
 * to cent, which picks hundreds, tens and units from the static word tables filled when the class
 * is initialised. The four public formatters (SpelledOutCheck, SpelledOutLegal,
 * SpelledOutCheckPoint, SpelledOutIndex) each turn a leading minus into the MINUS word and split
 * the integer and decimal parts at the first space or point. Each then spells the integer part and
 * adds the decimal part as a digit fraction, as words, after a point word, or digit by digit,
 * together with unit names. Word pieces carry trailing spaces that callers trim where the text
 * ends. The only mutable state is the static strShortenDecimalPart, written by ShortenDecimalPart.
 */
package br.com.sylabex.components;

import java.util.StringTokenizer;

// Here are located public static methods for spelling-out the number value.

public class SpellOutNumber {

    /**
     * Bit flags, each a distinct power of two, combined with | into the flags argument; the shown
     * methods test SOF_ZERO_AFTER_DEC_POINT with &, and SpelledOutCheck also tests SOF_CURRENCY
     * this way.
     */
    static final int SOF_ZERO_AFTER_DEC_POINT = 1;
    static final int SOF_BETWEEN_PARENTHESIS = 2;
    static final int SOF_NOSEPARATORS = 4;
    static final int SOF_CURRENCY = 8;
    static final int SOF_PERCENT = 16;
    
    /**
     * MakeFractionTail(CENT_POSITIONS) yields "/100", the denominator SpelledOutCheck writes after
     * a currency decimal part.
     */
    static final int CENT_POSITIONS = 2;
    // The number of decimal positions used for cents.
    
    
    static final String[] centena = {Resources.spellout.getString("ZERO"),Resources.spellout.getString("CENTENA_ONE_HUNDRED"),Resources.spellout.getString("CENTENA_TWO_HUNDRED"),Resources.spellout.getString("CENTENA_THREE_HUNDRED"),
				Resources.spellout.getString("CENTENA_FOUR_HUNDRED"),Resources.spellout.getString("CENTENA_FIVE_HUNDRED"),Resources.spellout.getString("CENTENA_SIX_HUNDRED"),Resources.spellout.getString("CENTENA_SEVEN_HUNDRED"),
				Resources.spellout.getString("CENTENA_EIGHT_HUNDRED"),Resources.spellout.getString("CENTENA_NINE_HUNDRED")};
				
    /**
     * Indexed by the hundreds digit (1 to 9) of a value below 1000; cent reads this table instead
     * of centena when isMale is false. It is built from the same resource keys as centena.
     */
    static final String[] centenaf = {Resources.spellout.getString("ZERO"),Resources.spellout.getString("CENTENA_ONE_HUNDRED"),Resources.spellout.getString("CENTENA_TWO_HUNDRED"),Resources.spellout.getString("CENTENA_THREE_HUNDRED"),
				Resources.spellout.getString("CENTENA_FOUR_HUNDRED"),Resources.spellout.getString("CENTENA_FIVE_HUNDRED"),Resources.spellout.getString("CENTENA_SIX_HUNDRED"),Resources.spellout.getString("CENTENA_SEVEN_HUNDRED"),
				Resources.spellout.getString("CENTENA_EIGHT_HUNDRED"),Resources.spellout.getString("CENTENA_NINE_HUNDRED")};
    
    /**
     * Indexed by the tens digit; cent reads it only for a remainder above 19, so indexes 2 to 9
     * are used, and the tens word may then be joined to a unit word by "-".
     */
    static final String[] dezena = {Resources.spellout.getString("ZERO"),Resources.spellout.getString("DEZENA_TEN"),Resources.spellout.getString("DEZENA_TWENTY"),Resources.spellout.getString("DEZENA_THIRTY"),Resources.spellout.getString("DEZENA_FORTY"),
				Resources.spellout.getString("DEZENA_FIFTY"),Resources.spellout.getString("DEZENA_SIXTY"),Resources.spellout.getString("DEZENA_SEVENTY"),Resources.spellout.getString("DEZENA_EIGHTY"),Resources.spellout.getString("DEZENA_NINETY")};
                
                
    /**
     * Holds 0 to 19 so cent can look up any remainder below 20 directly, e.g. 17 reads index 17
     * rather than a tens word plus seven; index 1 also opens the single thousand, million and
     * billion groups in calcNumberInFull.
     */
    static final String[] unidade = {Resources.spellout.getString("ZERO"),Resources.spellout.getString("UNIDADE_ONE"),Resources.spellout.getString("UNIDADE_TWO"),Resources.spellout.getString("UNIDADE_THREE"),Resources.spellout.getString("UNIDADE_FOUR"),
			Resources.spellout.getString("UNIDADE_FIVE"),Resources.spellout.getString("UNIDADE_SIX"),Resources.spellout.getString("UNIDADE_SEVEN"),Resources.spellout.getString("UNIDADE_EIGHT"),Resources.spellout.getString("UNIDADE_NINE"),
			Resources.spellout.getString("UNIDADE_TEN"),Resources.spellout.getString("UNIDADE_ELEVEN"),Resources.spellout.getString("UNIDADE_TWELVE"),Resources.spellout.getString("UNIDADE_THIRTEEN"),Resources.spellout.getString("UNIDADE_FOURTEEN"),
			Resources.spellout.getString("UNIDADE_FIFTEEN"),Resources.spellout.getString("UNIDADE_SIXTEEN"),Resources.spellout.getString("UNIDADE_SEVENTEEN"),Resources.spellout.getString("UNIDADE_EIGHTEEN"),Resources.spellout.getString("UNIDADE_NINETEEN")};
 
    /**
     * Read by cent in place of unidade when isMale is false; it is built from the same keys as
     * unidade.
     */
    static final String[] unidadef = {Resources.spellout.getString("ZERO"),Resources.spellout.getString("UNIDADE_ONE"),Resources.spellout.getString("UNIDADE_TWO"),Resources.spellout.getString("UNIDADE_THREE"),Resources.spellout.getString("UNIDADE_FOUR"),
				Resources.spellout.getString("UNIDADE_FIVE"),Resources.spellout.getString("UNIDADE_SIX"),Resources.spellout.getString("UNIDADE_SEVEN"),Resources.spellout.getString("UNIDADE_EIGHT"),Resources.spellout.getString("UNIDADE_NINE"),
				Resources.spellout.getString("UNIDADE_TEN"),Resources.spellout.getString("UNIDADE_ELEVEN"),Resources.spellout.getString("UNIDADE_TWELVE"),Resources.spellout.getString("UNIDADE_THIRTEEN"),Resources.spellout.getString("UNIDADE_FOURTEEN"),
				Resources.spellout.getString("UNIDADE_FIFTEEN"),Resources.spellout.getString("UNIDADE_SIXTEEN"),Resources.spellout.getString("UNIDADE_SEVENTEEN"),Resources.spellout.getString("UNIDADE_EIGHTEEN"),Resources.spellout.getString("UNIDADE_NINETEEN")};
    
    /**
     * Indexed by the count of decimal digits, so "25" (two digits) picks index 2, the hundredth
     * name; index 0 is empty and the highest index is 15, so a decimal part longer than 15 digits
     * has no entry.
     */
    static final String[] frac_ords = {"",Resources.spellout.getString("FRAC_ORDS_TENTH"),Resources.spellout.getString("FRAC_ORDS_HUNDREDTH"),Resources.spellout.getString("FRAC_ORDS_THOUSANDTH"),Resources.spellout.getString("FRAC_ORDS_TEN_THOUSANDTH"),
				Resources.spellout.getString("FRAC_ORDS_HUNDRED_THOUSANDTH"),Resources.spellout.getString("FRAC_ORDS_MILLIONTH"),Resources.spellout.getString("FRAC_ORDS_TEN_MILLIONTH"),Resources.spellout.getString("FRAC_ORDS_HUNDRED_MILLIONTH"),
				Resources.spellout.getString("FRAC_ORDS_BILLIONTH"),Resources.spellout.getString("FRAC_ORDS_TEN_BILLIONTH"),Resources.spellout.getString("FRAC_ORDS_HUNDRED_BILLIONTH"),Resources.spellout.getString("FRAC_ORDS_QUADRILLIONTH"),
				Resources.spellout.getString("FRAC_ORDS_TEN_QUADRILLIONTH"),Resources.spellout.getString("FRAC_ORDS_HUNDRED_QUADRILLIONTH"),Resources.spellout.getString("FRAC_ORDS_QUINTILLIONTH")};

    /**
     * Entry i names the fraction with denominator 2^(i+1), from 2 up to 64; calcNumberInFraction
     * pairs it with the divisor 1000000 / 2^(i+1).
     */
    static final String[] frac_ord_twos = {Resources.spellout.getString("FRAC_ORD_TWOS_HALF"), Resources.spellout.getString("FRAC_ORD_TWOS_QUARTER"), Resources.spellout.getString("FRAC_ORD_TWOS_EIGHTH"),
					Resources.spellout.getString("FRAC_ORD_TWOS_SIXTEENTH"), Resources.spellout.getString("FRAC_ORD_TWOS_THIRTY_SECOND"), Resources.spellout.getString("FRAC_ORD_TWOS_SIXTY_FOURTH")};
          
    /**
     * Group sizes matched by index with milhar and milharp; calcNumberInFull walks indexes 3 down
     * to 1 (billion, million, thousand), so index 0 (100) is not reached by that loop and hundreds
     * are left to cent.
     */
    static final long[] valmilhar = {100, 1000, 1000000, 1000000000L};
    
    /**
     * Group name written after the word for one, e.g. 1,000,000 gives unidade[1] then milhar[2];
     * calcNumberInFull reaches only indexes 1 to 3.
     */
    static final String[] milhar = {Resources.spellout.getString("ZERO"),Resources.spellout.getString("MILHAR_THOUSAND"),Resources.spellout.getString("MILHAR_MILLION"),Resources.spellout.getString("MILHAR_BILLION"),Resources.spellout.getString("MILHAR_TRILLION"),
				Resources.spellout.getString("MILHAR_QUADRILLION"),Resources.spellout.getString("MILHAR_QUINTILLION")};
		
    /**
     * Group name written after a count other than one, e.g. 3,000 gives cent's words for 3
     * followed by milharp[1].
     */
    static final String[] milharp = {Resources.spellout.getString("ZERO"),Resources.spellout.getString("MILHAR_THOUSAND"),Resources.spellout.getString("MILHAR_MILLION"),Resources.spellout.getString("MILHAR_BILLION"),Resources.spellout.getString("MILHAR_TRILLION"),
				Resources.spellout.getString("MILHAR_QUADRILLION"),Resources.spellout.getString("MILHAR_QUINTILLION")};
    
    /**
     * Static and mutable, so every call to ShortenDecimalPart in the process writes this one
     * value, and concurrent calls overwrite each other's result.
     */
    static String strShortenDecimalPart = "";

    // ------------------------------------------------------------------------------- 
    //
    // @memo Returns the description of the ordinal number in the long form
    //
    //
    // @doc This function spells out the number parameter using ordinal adjectives,
    // for example, "Fifth", "Twenty-fifth".
    //
    // @rdesc spelled-out value
    //                                    
    // -------------------------------------------------------------------------------------

    public static String GetOrdinalSpelledOutNumber(int number) {
	// Splits the number into a multiple of 100, spelled as a cardinal, and a remainder below 100,
	// spelled with ordinal words; e.g. 125 gives SpellOutInteger(100), a space, then
	// ORDINAL_TWENTY and ORDINAL_FIFTH.
	String bstr = "";
	// Zero and negative numbers both map to the single ORDINAL_ZERO word.
	if (number <= 0) {
            bstr = Resources.spellout.getString("ORDINAL_ZERO");
            return bstr;
	}
	int under_hundred = number % 100;
	int rest = number - under_hundred;
	if (rest > 0) {
            // The format and parse round trip gives back rest unchanged; rest is a positive
            // multiple of 100 here.
            String Rest = String.format("%d", rest);
            bstr = SpellOutInteger(Integer.parseInt(Rest));
            // An exact multiple of 100 ends with the ORDINAL_TH suffix right after the cardinal,
            // e.g. 300 gives the words for 300 followed by ORDINAL_TH.
            if (under_hundred <= 0) {
                bstr += Resources.spellout.getString("ORDINAL_TH");
                return bstr;
            }
            bstr += " ";
	}
	// Here under_hundred is 1 to 99, because a remainder of 0 has already returned whether or not
	// rest was positive.
	int unities = number % 10;
	// A zero unit digit with under_hundred from 1 to 99 leaves only 10, 20 and so on up to 90,
	// each of which has its own ordinal word.
	if (unities <= 0) {
            switch (under_hundred) {
            case 10:
                bstr += Resources.spellout.getString("ORDINAL_TENTH");
		    break;
            case 20:
                bstr += Resources.spellout.getString("ORDINAL_TWENTIETH");
                break;
            case 30:
    		    bstr += Resources.spellout.getString("ORDINAL_THIRTIETH");
    		    break;
            case 40:
                bstr += Resources.spellout.getString("ORDINAL_FORTIETH");
                break;
            case 50:
                bstr += Resources.spellout.getString("ORDINAL_FIFTIETH");
                break;
            case 60:
                bstr += Resources.spellout.getString("ORDINAL_SIXTIETH");
                break;
            case 70:
                bstr += Resources.spellout.getString("ORDINAL_SEVENTIETH");
                break;
            case 80:
                bstr += Resources.spellout.getString("ORDINAL_EIGHTIETH");
                break;
            case 90:
                bstr += Resources.spellout.getString("ORDINAL_NINETIETH");
                break;
            }
            return bstr;
        }
        // 11 to 19 have their own ordinal words and are written whole, with no tens part.
        if (under_hundred >  10
            && under_hundred < 20) {
            switch (under_hundred) {
            case 11:
                bstr += Resources.spellout.getString("ORDINAL_ELEVENTH");
                break;
            case 12:
                bstr += Resources.spellout.getString("ORDINAL_TWEFTH");
                break;
            case 13:
                bstr += Resources.spellout.getString("ORDINAL_THIRTENNTH");
                break;
            case 14:
                bstr += Resources.spellout.getString("ORDINAL_FOURTEENTH");
                break;
            case 15:
                bstr += Resources.spellout.getString("ORDINAL_FIFTEENTH");
                break;
            case 16:
                bstr += Resources.spellout.getString("ORDINAL_SIXTEENTH");
                break;
            case 17:
                bstr += Resources.spellout.getString("ORDINAL_SEVENTEENTH");
                break;
            case 18:
                bstr += Resources.spellout.getString("ORDINAL_EIGHTEENTH");
                break;
            case 19:
                bstr += Resources.spellout.getString("ORDINAL_NINETEENTH");
                break;
            }
            return bstr;
            }
        // tens is 0 for 1 to 9 and 2 to 9 otherwise, since 10 to 19 returned above; a tens of 0
        // adds no word, so 7 gives only ORDINAL_SEVENTH.
        int tens = under_hundred / 10;
        switch (tens) {
            case 2:
                bstr += Resources.spellout.getString("ORDINAL_TWENTY");
                break;
            case 3:
                bstr += Resources.spellout.getString("ORDINAL_THIRTY");
                break;
            case 4:
                bstr += Resources.spellout.getString("ORDINAL_FORTY");
                break;
            case 5:
                bstr += Resources.spellout.getString("ORDINAL_FIFTY");
                break;
            case 6:
                bstr += Resources.spellout.getString("ORDINAL_SIXTY");
                break;
            case 7:
                bstr += Resources.spellout.getString("ORDINAL_SEVENTY");
                break;
            case 8:
                bstr += Resources.spellout.getString("ORDINAL_EIGHTY");
                break;
            case 9:
                bstr += Resources.spellout.getString("ORDINAL_NINETY");
                break;
        }

        // The unit ordinal is concatenated directly onto the tens word with no separator added by
        // this code, e.g. 42 gives ORDINAL_FORTY followed by ORDINAL_SECOND.
        switch (unities) {
            case 1:
                bstr += Resources.spellout.getString("ORDINAL_FIRST");
                break;
            case 2:
                bstr += Resources.spellout.getString("ORDINAL_SECOND");
                break;
            case 3:
                bstr += Resources.spellout.getString("ORDINAL_THIRD");
                break;
            case 4:
                bstr += Resources.spellout.getString("ORDINAL_FOURTH");
                break;
            case 5:
                bstr += Resources.spellout.getString("ORDINAL_FIFTH");
                break;
            case 6:
                bstr += Resources.spellout.getString("ORDINAL_SIXTH");
                break;
            case 7:
                bstr += Resources.spellout.getString("ORDINAL_SEVENTH");
                break;
            case 8:
                bstr += Resources.spellout.getString("ORDINAL_EIGHTH");
                break;
            case 9:
                bstr += Resources.spellout.getString("ORDINAL_NINETH");
                break;
        }
    return bstr;
}


    // ------------------------------------------------------------------------------- 
    //
    // @memo Returns the description of the natural (integer) number in the long form 
    //
    //
    // @doc This function spells out the str_number parameter; zero gives an empty string. 
    //
    // @rdesc spelled-out value
    //                                    
    // -------------------------------------------------------------------------------------

    public static String SpellOutInteger(int str_number) {
       // Delegates to calcNumberInFull with the masculine tables and no unit names, then drops the
       // one trailing space it leaves; e.g. 21 gives dezena[2] joined by "-" to unidade[1].
       String bstr = "";
       // Zero returns an empty string here rather than the ZERO word that calcNumberInFull would
       // give.
       if (str_number == 0)
       {
          return bstr;
       }
       String strRes = "";
       // The int is widened to long through its decimal text; the value is unchanged.
       String str = "" + str_number;
       long integerpart = Long.parseLong(str);
       strRes = strRes + calcNumberInFull(integerpart, "", "",true);
       // Positive values leave at least one word ending in a space; for a negative argument
       // calcNumberInFull returns an empty string, lastPos is -1 and charAt throws
       // StringIndexOutOfBoundsException.
       int lastPos = strRes.length() - 1;
       char ch = strRes.charAt(lastPos);
       if (lastPos > 0 && ch == ' ')
           strRes = strRes.substring(0, lastPos);
       bstr = strRes;
       return bstr;
}    

    /**
     * Spells a non-negative value in words and leaves a trailing space; groups are separated by ",
     * " when the part after them is 100 or more. e.g. 1,250,300 gives unidade[1] milhar[2],
     * centena[2] dezena[5] milharp[1], centena[3] and a space. The count of billions must stay
     * below 1000 for cent's table lookups.
     */
    public static String calcNumberInFull(long value, String chSingular, String chPlural, boolean isMale) {
       boolean plural = value == 0 || value > 1;
       boolean prevMilConnect = false;
       String strRes = "";
       // Zero is spelled as the ZERO word plus a space, so the result is not empty for 0.
       if (value == 0) {
           // Case of zero number
           strRes = unidade[0];
           strRes += " ";
	   }          
       else {
          // Loop over the thousand groups from the largest down
          int pot;
          // pot runs 3, 2, 1 so the largest group is written first; each pass removes that group
          // from value.
          for (pot = valmilhar.length - 1; pot > 0; pot--) {
              if (value >= valmilhar[pot]) {
                  long c = value / valmilhar[pot];
                  // A count of exactly one is written as unidade[1] plus the singular group name,
                  // e.g. 1,000 gives unidade[1] and milhar[1].
                  if (c == 1) {
                      strRes += unidade[1];
                      strRes += " ";
                      strRes += milhar[pot];
                      strRes += " ";
                  }
                  else {
                      // Larger counts go through cent, which appends the words for the count to
                      // strRes, and the plural group name follows; e.g. 25,000 has c equal to 25.
                      Boolean hasRemainValue = value % valmilhar[pot] > 0;
                      strRes = cent(strRes, c, isMale, hasRemainValue);
                  	  strRes += milharp[pot];
                  	  strRes += " ";
                  }
                  // value now holds only the part below this group, e.g. 25,300 becomes 300.
                  value -= c * valmilhar[pot];
                  // Both branches above end strRes with a space, which is swapped for ", " when
                  // the rest is 100 or more; a smaller rest, as in 1,005, joins with just the
                  // space.
                  if (value >= 100) {
                      short pos = (short) (strRes.length() - 1);
                      char ch = strRes.charAt(pos);
                      if (ch == ' ') {
                          String lastpos = strRes.substring(strRes.length() - 1);
                          if (lastpos.equalsIgnoreCase(" ")) {
                              strRes = strRes.substring(0, strRes.length() - 1);
                              strRes += ", ";
                          }
                      }
                      else {
                          strRes += ", ";
                      }
                  }
              }
          }
          // Whatever is left below 1000 is appended by cent; an exact multiple such as 2,000
          // leaves nothing and ends after the group name.
          if (value > 0) {
              // Case of positive residual non-zero value
              strRes = cent(strRes, value, isMale, false);
          }
      }
    	if (!chSingular.equalsIgnoreCase(" ") && strRes.length() > 0) {
       }
    		             
    return strRes;
}         
                       

    /**
     * Appends to strant the words for c from 0 to 999 and returns the combined text; a c of 0 adds
     * nothing. Hundreds come from centena or centenaf, 20 to 99 from dezena plus a unit word
     * joined by "-" when not round, and 1 to 19 directly from unidade or unidadef. e.g. 245 gives
     * centena[2], then dezena[4] + "-" + unidade[5], each piece followed by a space. A c of 1000
     * or more indexes past the ten-entry hundreds tables.
     */
    public static String cent(String strant, long c, Boolean isMale, Boolean bHasRemainingValue)
    {
   		String strRes = "";
    // Exactly 100 uses CENTENA_ONE_HUNDRED directly, the same key as centena[1].
    if (c == 100) {
        strRes = Resources.spellout.getString("CENTENA_ONE_HUNDRED");
        strRes += " ";
    }
    else if (c > 100) {
        strRes = isMale?centena[(int) (c / 100)]:centenaf[(int) (c / 100)];
        strRes += " ";
    }
    Boolean bDezena = false;
    long centorig = c;
    // Keeps only the last two digits, e.g. 245 becomes 45.
    c -= (c / 100) * 100;
    // 20 to 99 get a tens word; 1 to 19 go straight to the unit tables, which hold an entry for
    // each.
    if (c > 19)
    {
        bDezena = true;
        strRes += dezena[(int) (c / 10)];
        strRes += " ";
        c -= (c / 10) * 10;
    }
    if (c != 0)
    {
        // Replacing the space after the tens word with "-" gives joined forms such as 45; strRes
        // is not empty when bDezena is set, because a tens word and its space were just added.
        if (strRes.length() > 0 && bDezena)
        {
            strRes = strRes.substring(0, strRes.length() - 1);
            strRes += "-";
        }
        if (isMale)
            strRes += unidade[(int) c];          
        else
            strRes += unidadef[(int) c];          
        strRes += " ";
       
    }  
    // The new words go after whatever the caller has built, which lets calcNumberInFull chain its
    // groups through this return value.
    strant += strRes;
    strRes = strant;
    return strRes;
   }

    /**
     * Same steps as the four-argument cent, but with the masculine centena and unidade tables in
     * every case.
     */
    public static String cent(String strant, long c)
    {
   		String strRes = "";
    if (c == 100) {
        strRes = Resources.spellout.getString("CENTENA_ONE_HUNDRED");
        strRes += " ";
    }
    else if (c > 100) {
        strRes = centena[(int) (c / 100)];
        strRes += " ";
    }
    boolean bDezena = false;
    long centorig = c;
    c -= (c / 100) * 100;
    if (c > 19)
    {
        bDezena = true;
        strRes += dezena[(int) (c / 10)];
        strRes += " ";
        c -= (c / 10) * 10;
    }
    if (c != 0)
    {
        if (strRes.length() > 0 && bDezena)
        {
            strRes = strRes.substring(0, strRes.length() - 1);
            strRes += "-";
        }
          
        strRes += unidade[(int) c];          
        
        strRes += " ";
       
    }    
    
    strant += strRes;
    strRes = strant;
    return strRes;
   }


    // Counts the trailing zeroes of csdec and keeps the shortened digits in strShortenDecimalPart
    public static int ShortenDecimalPart(String csdec)
    {
        // Null or empty input returns 0 and leaves strShortenDecimalPart as it was.
        if (csdec == null || csdec.length() == 0) return(0);
            int result = 0;
            int pos = csdec.length() - 1;
            if (pos < 0) return(0);
            // e.g. "4500" counts 2 zeroes and stores "45"; an all-zero "000" counts 3, pos ends at
            // -1 and an empty string is stored.
            while (pos >= 0 && csdec.charAt(pos) == '0') {
                pos--;
                result++;
            }
            pos++;
            strShortenDecimalPart = csdec.substring(0, pos);
            return(result);
    }
    

    // ------------------------------------------------------------------------------- 
    //
    // @memo Spells out the number with the decimal part written as a fraction
    //
    //
    // @doc The integer part is spelled out and the decimal part is appended
    //      in digits over its power of ten, for example "45/100".
    //
    //
    // @rdesc spelled-out value
    //                                    
    // -------------------------------------------------------------------------------------

public static String SpelledOutCheck(String Value, int sDecPlaces, String UnitSingular, String UnitPlural, boolean UnitIsMale, int flags, boolean saveSpace)
    {
        // Value is decimal text such as "-1234.56"; the integer part is spelled in words and a
        // non-zero decimal part is written in digits over a power of ten, e.g. WORD_AND then
        // "56/100", with the unit name after it. saveSpace drops the WORD_AND word and the final
        // unit step.
        String SpelledOutNumber = "";
        // An empty Value returns empty; a Value of only "-" leaves nothing to tokenize, and
        // nextToken throws NoSuchElementException.
        if (Value.length() == 0) return ("");
        String strRes = "";
        String str = Value;
        // A leading "-" becomes the MINUS word and is removed before parsing, so both parts below
        // are read unsigned.
        String strAt = str.substring(0, 1);
        if (strAt.equalsIgnoreCase("-"))
        {
            String strMinus = Resources.spellout.getString("MINUS");
            strRes += strMinus + " ";
            str = str.substring(1);
        }
        // Both space and "." split the parts, so "12.50" and "12 50" give sint "12" and sdec "50";
        // with no second token sdec is "0".
        StringTokenizer tokenizer = new StringTokenizer(str, " .");
        String sint = tokenizer.nextToken();
        String sdec = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "0";
    	long integerpart = 0;
        int decimalpart = 0;
		if (sint != null && sint.length() > 0) {
        	// A long parse lets the integer part go past int range, matching calcNumberInFull's
        	// long parameter; non-digit text throws NumberFormatException.
        	integerpart = Long.parseLong(sint);
        }
		if (sdec != null && sdec.length() > 0) {
        	// Leading zeroes vanish in decimalpart, e.g. "05" gives 5, while sdec keeps the text
        	// used for the digit fraction below.
        	decimalpart = Integer.parseInt(sdec);
        }
    	strRes += calcNumberInFull(integerpart, "", "",UnitIsMale);
        // Drops the trailing space left by calcNumberInFull.
        int lastpos = strRes.length() - 1;
        if (lastpos >= 0 && strRes.charAt(lastpos) == ' ') {
           strRes = strRes.substring(0, strRes.length() - 1);
	    }
        
        // Here currency depends on the SOF_CURRENCY bit alone.
        boolean currency = (flags & SOF_CURRENCY) > 0;
        if (sDecPlaces > 0) {
            if (decimalpart != 0)
            {
                // For currency the numerator has two digits: "5" is padded to "50" and "567" is
                // cut to "56" with no rounding, giving "56/100".
                if (currency)                         
                {
                    ShortenDecimalPart(sdec);
                    if (sdec.length() == 1)
                        sdec += '0';

                    sdec = sdec.substring(0, 2);
    				}
                	// Without currency the numerator is sdec as typed and the denominator has
                	// sDecPlaces zeroes, e.g. sdec "25" with sDecPlaces 2 gives "25/100".
                	sdec = sdec + MakeFractionTail(currency ? CENT_POSITIONS : sDecPlaces);
                	if (!saveSpace)
	                	strRes += " " + br.com.sylabex.components.Resources.spellout.getString("WORD_AND") + " " + sdec;
                	else
	                	strRes += " " + sdec;
	           	}
           	else if ((flags & SOF_ZERO_AFTER_DEC_POINT) != 0) {
                // With SOF_ZERO_AFTER_DEC_POINT a zero decimal part still reads as WORD_AND
                // "00/100", the zero count following sDecPlaces unless currency is set; with
                // saveSpace nothing is added, since decimalpart is zero in this branch.
                if (!saveSpace) {
                	sdec = "00";
                	sdec = sdec + MakeFractionTail(currency ? CENT_POSITIONS : sDecPlaces);
	                strRes += " " + br.com.sylabex.components.Resources.spellout.getString("WORD_AND") + " " + sdec;
	            }
                else {
                    if (decimalpart != 0)
                    	strRes += " " + sdec;
                }
	       	}         

	    }

    	if (strRes.length() > 0) {
       		// The singular unit is kept for exactly 1 and for a bare fraction such as 0.50; other
       		// values, including 0 and 1.50, take the plural.
       		String unit = UnitSingular;
            if (integerpart != 1 || decimalpart != 0)
               	if (!(integerpart == 0 && decimalpart > 0))
    	           unit = UnitPlural;
                    
            if (unit.length() > 0) {
	            strRes += " ";
	            strRes += unit;
    	    }
    		                              
	    }
        
        // When the text does not already contain UnitSingular, a unit is chosen again from the
        // whole numeric value, singular only when Value parses to exactly 1, and appended after a
        // space.
        if (!saveSpace && strRes.contains(UnitSingular) == false && UnitPlural.length() > 0 && UnitSingular.length() > 0)
        {
            double number = Double.parseDouble(Value);
            if (number == 1)
            {
                strRes = strRes + " " + UnitSingular;              
            }
            else
            {
                strRes = strRes + " " + UnitPlural;              
            } 	                         
    	}
         
        SpelledOutNumber = strRes;
        return (SpelledOutNumber);
    }
        


    // ------------------------------------------------------------------------------- 
    //
    // @memo Spells out the number with the decimal part spelled out as fractions
    //       of the unit (for example, cents)
    //
    //
    // @doc Both the integer and the decimal part are spelled out, followed by
    //      the unit and the fraction names.
    //
    //
    // @rdesc spelled-out value
    //
    // @see [SpelledOutCheck()]
    //                                    
    // -------------------------------------------------------------------------------------

public static String SpelledOutLegal(String Value, int sDecPlaces, String UnitSingular, String UnitPlural, boolean UnitIsMale, String FractionSingular, String FractionPlural, boolean FractionIsMale, int flags)
    {
        // Spells both parts in words; for currency the decimal part is read as two-digit cents,
        // e.g. "12.50" gives the words for 12, the plural unit, WORD_AND, the words for 50 and
        // FractionPlural.
        String SpelledOutNumber = "";
        
        if (Value.length() == 0)
            return ("");
        
        String strRes = "";
        String str = Value;
        // A leading "-" becomes the MINUS word; the rest is split into parts as in
        // SpelledOutCheck.
        String strAt = str.substring(0, 1);
        if (strAt.equalsIgnoreCase("-")) {
            strRes = strRes + Resources.spellout.getString("MINUS") + " ";
            str = str.substring(1);
        }
        StringTokenizer tokenizer = new StringTokenizer(str, " .");
        String sint = tokenizer.nextToken();
        String sdec = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "0";
        // A null fraction name counts as length 0, which selects the frac_ords names in the
        // non-currency branch below.
        int fracSinglen = FractionSingular == null? 0 : FractionSingular.length();
        int fracPlurlen = FractionPlural == null? 0 : FractionPlural.length();
        // currency is true for any positive flags value, whichever bit is set; e.g.
        // SOF_ZERO_AFTER_DEC_POINT (1) alone also gives true.
        boolean currency  = ((flags > 0 ? 1 : 0) & 1) != 0;
        
        // sdec must be digits; a value past int range, such as eleven digits, throws
        // NumberFormatException.
        int ndec = Integer.parseInt(sdec);
        boolean single = (ndec == 1);
        boolean unitmiss = (fracSinglen < 0 && single) || (fracPlurlen < 0 && !single);
        
        // cutdown counts the trailing zeroes of sdec when currency is set, e.g. "50" gives 1; the
        // call also updates the shared strShortenDecimalPart.
        int cutdown = 0;
        if (unitmiss || currency)
            cutdown = ShortenDecimalPart(sdec);                           // Counts the trailing zeroes of the decimal part

        int integerpart = 0;
        int decimalpart = 0;
            
	    if (sint != null && sint.length() > 0) {
    	    // The integer part is limited to int range here, unlike the long parse in
    	    // SpelledOutCheck.
    	    integerpart = Integer.parseInt(sint);
	    }	                                         
        
	    if (sdec != null && sdec.length() > 0) {
    	    decimalpart = Integer.parseInt(sdec);
	    }	                                         
        
    	strRes = strRes + calcNumberInFull(integerpart, UnitSingular, UnitPlural, UnitIsMale);
        int lastpos = strRes.length() - 1;
        if (lastpos >= 0 && strRes.charAt(lastpos) == ' ') {
            strRes = strRes.substring(0, strRes.length() - 1);
    	}
       
        if (decimalpart != 0)
        {
           if (currency)
           {
                // sdec is not empty here, so after padding NewCent has at least 2 characters:
                // NewInts takes its first two and NewDecs its last two, e.g. "5" gives "50" and
                // "50", and "123" gives "12" and "23".
                String NewCent = sdec;
                if (NewCent.length() == 1)
                    NewCent += "0";
                
                int newcentlen = NewCent.length();
                String NewInts = "";
                String NewDecs = "";
                
                if (newcentlen >= 2)
                  NewInts = NewCent.substring(0, 2);
                else if (newcentlen == 1)
                  NewCent += "0";
                
                if (newcentlen >= 2)
                  NewDecs = NewCent.substring(newcentlen - 2, NewCent.length());
               
               if (sDecPlaces == 1 && NewInts.length() == 1)
                   NewInts += '0';
                
               int newintegerpart = Integer.parseInt(NewInts);
               int newdecimalpart = Integer.parseInt(NewDecs);
                      
                // Both pairs can be "00", e.g. for "00100", and then nothing is added after the
                // integer words.
                if (newintegerpart > 0 || newdecimalpart > 0)
                {                      
                    double dNumber = Double.parseDouble(Value);
                    // The cast truncates toward zero, so "1.75" gives 1 and the singular unit, and
                    // "-1.5" gives -1 and the plural.
                    int number = (int) dNumber;
                    // The unit and the cents text are added only when both unit names are
                    // non-empty.
                    if (UnitPlural.length() > 0 && UnitSingular.length() > 0)
                    {
                        if (number == 1)
                        {
                            strRes = strRes + " " + UnitSingular;              
                        }
                        else
                        {
                            strRes = strRes + " " + UnitPlural;
                        }    
                         
                        // Cents are spelled by calcNumberInFull, whose trailing space separates
                        // them from the fraction name; a count of 1 picks FractionSingular, any
                        // other count FractionPlural.
                        if (newdecimalpart > 0)
                        {
                            strRes +=  " " + Resources.spellout.getString("WORD_AND") + " ";
                            
                            int newdeclen = NewDecs.length();
                            String FSingular = frac_ords[newdeclen];
                            strRes = strRes + calcNumberInFull(newdecimalpart, "", "", FractionIsMale); 
                            strRes = strRes + (newdecimalpart == 1 ? FractionSingular : FractionPlural);
                        }
                        else
                        {
                            // With NewDecs "00", e.g. "100" read as NewInts "10" and NewDecs "00",
                            // only a fraction name is appended, straight after the unit with no
                            // space; newintegerpart 1 picks the singular.
                            strRes = newintegerpart == 1 ? strRes + FractionSingular : strRes + FractionPlural;
                        }     
                    }               
                }   
            }                  
            else {      
                // Without currency the fraction name comes from the digit count: "25" has declen 2
                // and, when FractionPlural is empty, becomes frac_ords[2] plus CHAR_S.
                int declen = sdec.length();
                String FPlural = fracPlurlen == 0 ? frac_ords[declen] : FractionPlural;
                if (fracPlurlen == 0)
                    FPlural += Resources.spellout.getString("CHAR_S");
                    
                String FSingular;
                
                // cutdown is 0 outside currency, so here FSingular holds the singular name only
                // when the decimal text parses to 1, and FPlural otherwise.
                if (single || (decimalpart == 1 && cutdown > 0))
                    FSingular = single ? (fracSinglen == 0 ? frac_ords[declen]: FractionSingular) : (fracPlurlen == 0 ? frac_ords[declen]:FractionPlural);
                else            
                    FSingular = FPlural;
                
                if (currency && UnitPlural.length() > 0 && UnitSingular.length() > 0)
                {
                    double dNumber = Double.parseDouble(Value);
                    int number = (int) dNumber;
                    if (number == 1)
                    {
                        strRes += " " + UnitSingular;
                    }
                    else
                    {
                        strRes += " " + UnitPlural;
                    }
                }               
                
                // The decimal part follows WORD_AND, spelled by calcNumberInFull with the fraction
                // gender, e.g. "25" gives dezena[2] joined to unidade[5].
                strRes += " " + Resources.spellout.getString("WORD_AND") + " ";
                strRes += calcNumberInFull(decimalpart, FSingular, FPlural, FractionIsMale);
            }              
        }                                         
        else
        {
            // With no decimal part a currency amount still gets its unit, singular only when Value
            // truncates to 1.
            if (currency && UnitPlural.length() > 0 && UnitSingular.length() > 0 && UnitPlural.length() > 0 && UnitSingular.length() > 0)
            {
                double dNumber = Double.parseDouble(Value);
                int number = (int) dNumber;
                if (number == 1)
                {
                     strRes += " " + UnitSingular;
                }
                else
                {
                     strRes += " " + UnitPlural;
                    
                }    
            }
            // SOF_ZERO_AFTER_DEC_POINT adds an explicit zero fraction, WORD_AND, ORDINAL_ZERO and
            // FractionPlural, when both unit names are set.
            if (UnitPlural.length() > 0 && UnitSingular.length() > 0)
                if ((flags & SOF_ZERO_AFTER_DEC_POINT) != 0)
                {
                    strRes += " " + Resources.spellout.getString("WORD_AND") + " " + Resources.spellout.getString("ORDINAL_ZERO") + " ";
                    strRes = strRes + FractionPlural;
                }                
        }                                             
            
        SpelledOutNumber = strRes;
        return(SpelledOutNumber);
    }




	// ------------------------------------------------------------------------------- 
    //
    // @memo Spells out the number with the decimal part read after the word "point"
    //
    //
    // @doc Both the integer and the decimal part are spelled out; the decimal
    //      part is preceded by the word "point".
    //
    //
    // @rdesc spelled-out value
    //
    // @see [SpelledOutLegal()]
    //                                    
    // -------------------------------------------------------------------------------------

public static String SpelledOutCheckPoint(String Value, int sDecPlaces, String UnitSingular, String UnitPlural, boolean UnitIsMale, String FractionSingular, String FractionPlural, boolean FractionIsMale, int flags)
    {
        // Parses as SpelledOutLegal does; for currency the decimal part is read after WORD_POINT
        // instead of after WORD_AND.
        String SpelledOutNumber = "";
        if (Value.length() == 0) return ("");
        String strRes = "";
        String str = Value;
        String strAt = str.substring(0, 1);
        if (strAt.equalsIgnoreCase("-"))
        {
            strRes = strRes + Resources.spellout.getString("MINUS") + " ";
            str = str.substring(1);
        }
        StringTokenizer tokenizer = new StringTokenizer(str, " .");
        String sint = tokenizer.nextToken();
        String sdec = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "0";
        int fracSinglen = FractionSingular == null? 0 : FractionSingular.length();
        int fracPlurlen = FractionPlural == null? 0 : FractionPlural.length();
        // As in SpelledOutLegal, any positive flags value turns currency on.
        boolean currency  = ((flags > 0 ? 1 : 0) & 1) != 0;
        int ndec = Integer.parseInt(sdec);
        boolean single = (ndec == 1);
        boolean unitmiss = (fracSinglen < 0 && single) || (fracPlurlen < 0 && !single);
        int cutdown = 0;
        if (unitmiss || currency)
            cutdown = ShortenDecimalPart(sdec);

        int integerpart = 0;
        int decimalpart = 0;
            
    	if (sint != null && sint.length() > 0) {
    	    integerpart = Integer.parseInt(sint);
    	}	                                         
        
    	if (sdec != null && sdec.length() > 0) {
    	    decimalpart = Integer.parseInt(sdec);
    	}	                                         
        
    	strRes = strRes + calcNumberInFull(integerpart, UnitSingular, UnitPlural, UnitIsMale);
        
        int lastpos = strRes.length() - 1;
        
        if (lastpos >= 0 && strRes.charAt(lastpos) == ' ') {
            strRes = strRes.substring(0, strRes.length() - 1);
    	}
       
        if (decimalpart != 0)
        {                                       
           if (currency)
           {
                // NewInts and NewDecs are cut from the padded decimal text as in SpelledOutLegal;
                // the length checks below keep Integer.parseInt from being given an empty string.
                String NewCent = sdec;
                if (NewCent.length() == 1)
                    NewCent += "0";
                
                int newcentlen = NewCent.length();
                String NewInts = "";
                String NewDecs = "";
                
                if (newcentlen >= 2)
                  NewInts = NewCent.substring(0, 2);
                else if (newcentlen == 1)
                  NewCent += "0";
                
                if (newcentlen >= 2)
                  NewDecs = NewCent.substring(newcentlen - 2, NewCent.length());
               
               if (sDecPlaces == 1 && NewInts.length() == 1)
                   NewInts += '0';
                
               int newintegerpart = 0;
               int newdecimalpart = 0;
                      
               if (NewInts.length() > 0)
                  newintegerpart = Integer.parseInt(NewInts);
               
               if (NewDecs.length() > 0)                  
                   newdecimalpart = Integer.parseInt(NewDecs);
                
                if (newintegerpart > 0 || newdecimalpart > 0)
                {                      
                    // The digits are spelled only when Value contains "."; pos stops at the first
                    // ".".
                    strRes += " " + Resources.spellout.getString("WORD_POINT") + " ";              
            		if (Value.contains(".")) {
   						int pos = 0;
	                	for (char ch: Value.toCharArray()){
							if (ch == '.')
	    	            		break;
							pos++;
						}
						String strAfterPoint = "" + Value.charAt(pos+1);
						// One leading zero after the point is read as ORDINAL_ZERO, then the whole
						// decimal value, so "1.05" reads WORD_POINT, ORDINAL_ZERO, unidade[5], and
						// "1.005" reads the same single zero before 5.
						if (strAfterPoint.equalsIgnoreCase("0")) {
                        	  	strRes += Resources.spellout.getString("ORDINAL_ZERO") + " ";
						}
	                    // Uses the unit gender and the unit names, not the fraction names; the
	                    // unit follows calcNumberInFull's trailing space and is singular only when
	                    // the decimal part is 1.
	                    strRes = strRes + calcNumberInFull(decimalpart, "", "", UnitIsMale); 
                        
                        if (decimalpart == 1)
							strRes = strRes + UnitSingular;              
                        else
							strRes = strRes + UnitPlural;              
                    }                                                                                  
                }   
            }                  
            else {      
                // The non-currency branch names the fraction exactly as SpelledOutLegal does.
                int declen = sdec.length();
                String FPlural = fracPlurlen == 0 ? frac_ords[declen] : FractionPlural;
                if (fracPlurlen == 0)
                    FPlural += Resources.spellout.getString("CHAR_S");
                    
                String FSingular;
                
                if (single || (decimalpart == 1 && cutdown > 0))
                    FSingular = single ? (fracSinglen == 0 ? frac_ords[declen]: FractionSingular) : (fracPlurlen == 0 ? frac_ords[declen]:FractionPlural);
                else            
                    FSingular = FPlural;
                
                if (currency && UnitPlural.length() > 0 && UnitSingular.length() > 0)
                {
                    double dNumber = Double.parseDouble(Value);
                    int number = (int) dNumber;
                    if (number == 1)
                    {
                        strRes += " " + UnitSingular;
                    }
                    else
                    {
                        strRes += " " + UnitPlural;
                    }
                }               
                
                strRes += " " + Resources.spellout.getString("WORD_AND") + " ";
                strRes += calcNumberInFull(decimalpart, FSingular, FPlural, FractionIsMale);
            }              
        }                                         
        else
        {
            if (currency && UnitPlural.length() > 0 && UnitSingular.length() > 0)
            {
                double dNumber = Double.parseDouble(Value);
                int number = (int) dNumber;
                if (number == 1)
                {
                     strRes += " " + UnitSingular;
                }
                else
                {
                     strRes += " " + UnitPlural;
                    
                }    
            }
            // Unlike SpelledOutLegal, the zero fraction here has no unit-name check and ends with
            // UnitPlural rather than FractionPlural.
            if ((flags & SOF_ZERO_AFTER_DEC_POINT) != 0)
            {
                strRes += " " + Resources.spellout.getString("WORD_AND") + " " + Resources.spellout.getString("ORDINAL_ZERO") + " ";
                strRes = strRes + UnitPlural;
            }                
        }                                             
            
        SpelledOutNumber = strRes;
        return(SpelledOutNumber);
    }




/**
 * Spells the integer part in words, then hands the decimal part, with " " + WORD_POINT as prefix,
 * to NumberAsFraction or NumberByNumber, and adds one unit name. UnitSingular is reassigned to the
 * chosen unit, so below that step it no longer means the singular name.
 */
public static String SpelledOutIndex(String Value, int sDecPlaces, String UnitSingular, String UnitPlural, boolean UnitIsMale, int flags)
    {
        String SpelledOutNumber = "";
        if (Value.length() == 0) return ("");
        String strRes = "";
        String str = Value;
        String strAt = str.substring(0, 1);
        if (strAt.equalsIgnoreCase("-"))
        {
            strRes = strRes + Resources.spellout.getString("MINUS") + " ";
            str = str.substring(1);
        }
        StringTokenizer tokenizer = new StringTokenizer(str, " .");
        String sint = "" + tokenizer.nextToken();
        String sdec = "" + (tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "0");
        
        // sDecPlaces -1 adds one zero to a decimal part of under three digits, e.g. "5" becomes
        // "50" and "25" becomes "250", which changes decimalpart below.
        if (sDecPlaces == -1 && sdec.length() < 3)
        	sdec = sdec + "0";
         
        int integerpart = 0;
        int decimalpart = 0;
            
        if (sint != null && sint.length() > 0) {
            integerpart = Integer.parseInt(sint);
        }
        if (sdec != null && sdec.length() > 0) {
            decimalpart = Integer.parseInt(sdec);
        }
        
        strRes += calcNumberInFull(integerpart, "", "", UnitIsMale);
        
        int lastpos = strRes.length() - 1;
        
        if (lastpos >= 0 && strRes.charAt(lastpos) == ' ') {
            strRes = strRes.substring(0, strRes.length() - 1);
        }
        
        // From here UnitSingular holds the chosen unit: it stays singular only for exactly 1 or
        // for 0 with a decimal part, e.g. 0.5; 2, 1.5 and 0 take UnitPlural.
        if (integerpart > 1 || (integerpart == 1 && decimalpart > 0) || (integerpart == 0 && decimalpart == 0))
           UnitSingular = UnitPlural;

                                
        if (decimalpart != 0)
        {                                       
            if ((flags & SOF_ZERO_AFTER_DEC_POINT) != 0)
            {
                // decimalpart is non-zero, so sdec holds a non-zero digit and the zero-stripping
                // loop stops before the string is empty; e.g. "250" becomes "25".
                if (sdec.trim().length() > 0) {
                   while (sdec.substring(sdec.length()-1).equals("0")) {
                      sdec = sdec.substring(0, sdec.length() - 1);
                   }
                                            
                   String bstrDec = NumberAsFraction(sdec, " " + Resources.spellout.getString("WORD_POINT"), UnitSingular, " ");
                   if (bstrDec.length() > 0)
                      strRes += bstrDec;
      			}
            }
            else
            {
                // Without the flag the digits go to NumberByNumber; when it returns an empty
                // string nothing is appended.
                String bstrDec = NumberByNumber(sdec, " " + Resources.spellout.getString("WORD_POINT"), UnitSingular, " ");
                if (bstrDec.length() > 0)
                    strRes += bstrDec;
			}
        }
                
        // The else below binds to the flag test, not to this WORD_POINT test: with WORD_POINT
        // already in the text nothing more is added; without it, a set flag adds the point
        // reading, and a clear flag adds a space and the chosen unit.
        if (!strRes.contains(Resources.spellout.getString("WORD_POINT")))        
            if ((flags & SOF_ZERO_AFTER_DEC_POINT) != 0)
            {
                if (Value.contains(".")) {
   						int pos = 0;
	                	for (char ch: Value.toCharArray()){
							if (ch == '.')
	    	            		break;
							pos++;
						}
                    
                    // With sDecPlaces of 0 or less only the unit is written here, joined to the
                    // integer words with no space.
                    if (sDecPlaces > 0)
                    {
                        strRes += " " + Resources.spellout.getString("WORD_POINT") + " ";
                        String strAfterPoint = "" + Value.charAt(pos+1);
                        if (strAfterPoint.equalsIgnoreCase("0")) {
                        	  	strRes += Resources.spellout.getString("ORDINAL_ZERO") + " ";
						}
                          
                        if (decimalpart != 0)
                           strRes = strRes + calcNumberInFull(decimalpart, "", "", UnitIsMale); 
                    }
                    
                    // This picks by the decimal part alone: 1 keeps UnitSingular, the unit chosen
                    // above, and any other value takes UnitPlural.
                    if (decimalpart == 1)
                        strRes += "" + UnitSingular;   
                    else
                        strRes += UnitPlural;                
					   
                }
            }
            else
              strRes += " " + UnitSingular;
                 
                                                         
        SpelledOutNumber = strRes;
        return(SpelledOutNumber);
    }
    
    /**
     * Builds "/1" followed by decplaces zeroes, e.g. 2 gives "/100" and 0 gives "/1"; a negative
     * count throws, since the array is then too short for the first writes or has a negative size.
     */
    public static String MakeFractionTail(int decplaces)
    {                                        
        int taillength = 2 + decplaces;
        char[] tail = new char[taillength];
        tail[0] = '/';
        tail[1] = '1';
        for (short ind = 2; ind < taillength; ind++) {
             tail[ind] = '0';
        }
        String Result = new String(tail);                
            
        return(Result);
    }


    /**
     * Returns Prefix, then Separator plus ORDINAL_ZERO for each leading "0", then Separator, the
     * whole sequence spelled as one number, Separator and Suffix. e.g. "05" with Prefix P,
     * Separator " " and Suffix U gives "P ORDINAL_ZERO UNIDADE_FIVE U". It returns an empty string
     * for empty input, an all-zero sequence, a non-digit before the first non-zero digit, or a
     * parse failure.
     */
    public static String NumberByNumber(String NumberSeq, String Prefix, String Suffix, String Separator)
    {
         String bstrRet = Prefix;
         String ParamIn = NumberSeq;
         
         int len = ParamIn.length();
         String chParamin = "";
         
         if (len > 0) {
			 for (char ch: ParamIn.toCharArray()) {
	  		     if (ch == '0')
	  			     chParamin += '\0';
	  		     else
	  			     chParamin += ch;
			 }
	     }
         int i = 0;
         while (i < len)
         {
            // Only characters up to the first non-zero digit are checked here; later ones reach
            // Integer.parseInt.
            if (!Character.isDigit(ParamIn.charAt(i)))
                return("");

            bstrRet += Separator;
            if (ParamIn.charAt(i) == '0')
            {
                bstrRet = bstrRet + Resources.spellout.getString("ORDINAL_ZERO");
                i++;
                continue;
            }

            // Leading zeroes are read one by one; the first non-zero digit spells out the whole sequence
            String ch = "" + ParamIn;
            try 
            { 
                 // Integer.parseInt ignores the leading zeroes already read aloud, so "007" spells
                 // 7; a later non-digit or a value past int range throws and the catch returns an
                 // empty string.
                 int num = Integer.parseInt(ch);
                 String s = calcNumberInFull(num, "0", "0",true);
                 // Strips every trailing space calcNumberInFull left before the separator is
                 // added.
                 for (int lens = s.length(); lens > 0 && s.charAt(lens-1) == ' '; lens--, s = s.substring(0, lens)) {
                 }
                 bstrRet += s;
                 bstrRet += Separator;
                 bstrRet += Suffix;
                 return bstrRet;
            }
            catch (Exception e)
            {
                return ("");
            }
        }
        return "";
    }


    /**
     * Tests the digits against the binary fractions in calcNumberInFraction and falls back to
     * NumberByNumber when more than six digits remain after trailing zeroes are dropped or when no
     * denominator fits. On a fit the text starts with the literal " and" and Separator, and
     * Separator and Suffix are appended after the call; Prefix is used only by the fallback.
     */
    public static String NumberAsFraction(String NumberSeq, String Prefix, String Suffix, String Separator)
    {
        int len = NumberSeq.length();
        // The inner while trims trailing zeroes only on the first pass, so every pass tests the
        // same len; e.g. "1250000" trims to 3 digits and stays here, "1234567" goes to
        // NumberByNumber. An empty sequence skips the loop, and Integer.parseInt below throws
        // NumberFormatException.
        for (char ch: NumberSeq.toCharArray()) {
            while (len > 0 && NumberSeq.charAt(len - 1) == '0')
                len--;

            if(len > 6)
                return NumberByNumber(NumberSeq, Prefix, Suffix, Separator);
        }
         
        String ParamIn = NumberSeq;
        String bstrRet = "";                                
        
        String bstrAnd = " and";
        bstrRet += bstrAnd;
        bstrRet += Separator;
        // The whole sequence is parsed with its trailing zeroes, e.g. "500000" gives 500000.
        int num = Integer.parseInt(ParamIn);
        boolean result = calcNumberInFraction(num, bstrRet);
        
        if (!result) {
            bstrRet = NumberByNumber(NumberSeq, Prefix, Suffix, Separator);
        }
        else
        {
            bstrRet += Separator;
            bstrRet += Suffix;
        }                                                             
        
        return bstrRet;
    }        
    
    
    
    /**
     * Returns true for the first i from 0 to 5 whose divisor 1000000 / 2^(i+1) (500000, 250000,
     * 125000, 62500, 31250, 15625) divides value, with the quotient as numerator; 0 fits the first
     * divisor with numerator 0. e.g. 750000 fails 500000 and fits 250000 with numerator 3,
     * building cent's words for 3, frac_ord_twos[1] and "s" in the local result. A value that fits
     * none, such as 7, returns false.
     */
    static boolean calcNumberInFraction(int value, String result)    {
      int index;

      int count = frac_ord_twos.length;

      for (index = 0; index < count; index++) {
        // Math.pow gives exact powers of two here, 2 to 64, so the int cast loses nothing.
        int denom = (int) Math.pow((double)2,(double)(index + 1));
        int lcd = 1000000 / denom;

        if (value % lcd == 0) // this index will do
        {
            String s = cent(result, value / lcd, true, false);
            // trim removes cent's trailing space so the fraction name follows the numerator
            // directly.
            s = s.trim();
            result = s;
            result += frac_ord_twos[index];
            
          // Numerators above 1 get an "s", e.g. 3 gives frac_ord_twos[1] followed by "s".
          if (value / lcd > 1)
            result += 's';
          return true;
        }
      }
      return false;
    }    

}
