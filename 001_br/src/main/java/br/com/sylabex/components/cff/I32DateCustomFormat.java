/*
 * Builds a US-locale SimpleDateFormat from a custom field mask by translating its &-prefixed
 * tokens into Java pattern letters.
 */
package br.com.sylabex.components.cff;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class I32DateCustomFormat extends SimpleDateFormat {

  public I32DateCustomFormat(String mask) {
    super(convertMask(mask), Locale.US);
  }

  private static String convertMask(String mask) {
    
    // A null mask yields an empty pattern, which formats any date to an empty string, after a
    // warning on standard error.
    if (mask == null) {
      System.err.println("A field is set to custom date format but the format is missing");
      return "";
    }

    String javaMask = mask;
    
    // Case is normalized first so tokens match regardless of case: '&DD/&mm/&YYYY' becomes
    // '&dd/&MM/&yyyy' and then 'dd/MM/yyyy'.
    javaMask = javaMask.replace("m", "M");
    javaMask = javaMask.replace("Y", "y");
    javaMask = javaMask.replace("D", "d");
    
    //Replacement in the correct order!
    javaMask = javaMask.replace("&yyyy", "yyyy");
    javaMask = javaMask.replace("&yy", "yy");

    javaMask = javaMask.replace("&MMMM", "MMMM");
    javaMask = javaMask.replace("&MMM", "MMM");
    javaMask = javaMask.replace("&MM", "MM");
    javaMask = javaMask.replace("&M", "M");
    
    // Only the first matching ordinal form is rewritten, and its trailing words are quoted as
    // literal text. So '&dth of &MMMM' becomes "d'th of' MMMM", and 't' and 'h' are not read as
    // pattern letters.
    if (javaMask.indexOf("&dth day of") > -1) {
      javaMask = javaMask.replace("&dth day of", "d'th day of'");
    }
    else if (javaMask.indexOf("&dth of") > -1) {
      javaMask = javaMask.replace("&dth of", "d'th of'");
    }
    else if (javaMask.indexOf("&dth") > -1) {
      javaMask = javaMask.replace("&dth", "d'th'");
    }
    javaMask = javaMask.replace("&dd", "dd");
    javaMask = javaMask.replace("&d", "d");
    
    javaMask = javaMask.replace("&WWWW", "EEEE");
    javaMask = javaMask.replace("&WWW", "E");
    
    return javaMask;
  }
}
