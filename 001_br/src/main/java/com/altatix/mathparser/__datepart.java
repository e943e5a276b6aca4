/*
 * Pulls one part out of a date string, choosing the part by the interval code in the first
 * parameter, and accepts two to four parameters. The codes yyyy, q, m and d read fixed character
 * positions: year in characters 0-3, month in 4-5 and day in 6-7. The code y parses through
 * MathParserImpl.zipDateFormat and counts the day of the year. The result type depends on the
 * code: Integer, Long or String.
 */
package com.altatix.mathparser;

import java.text.ParseException;
import java.util.Date;

/** format of the dates "yyyyMMdd"
 *
 */
class __datepart implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        // The count is checked before any parameter is read, so params[0] and params[1] below
        // always exist.
        if (params.length < 2) {
            throw new IllegalArgumentException(
                    "DatePart needs minimum of 2 parameters.");
        }

        if (params.length > 4) {
            throw new IllegalArgumentException(
                    "DatePart needs maximum of 4 parameters.");
        }

        //ASSUME ONE UNIT RETURN VALUES (INTEGERS)
        String sPart = "";
        // Both values are cast straight to String, so a value of any other type throws
        // ClassCastException here.
        String interval = ((String) params[0].getValue());
        String sDate = (String) params[1].getValue();
        // A blank date skips every interval and returns sPart, which is still its initial value.
        if (sDate.trim().length() > 0) {
            Date dateA, dateB;
            try {
                if (interval.equalsIgnoreCase("yyyy")) {
                    return (Integer.parseInt(sDate.substring(0, 4)));
                } else if (interval.equalsIgnoreCase("q")) {
                    sPart = sDate.substring(4, 6);
                    int mo = Integer.parseInt(sPart);
                    // Months map to quarters by integer division, e.g. month "08" gives (8-1)/3+1
                    // = 3.
                    int q = (mo - 1) / 3 + 1;
                    return (new Integer(q));
                } else if (interval.equalsIgnoreCase("m")) {
                    sPart = sDate.substring(4, 6);
                    return (Integer.parseInt(sPart));
                } else if (interval.equalsIgnoreCase("y")) {
                    // Builds January 1 of the same year in the same layout. For "20240105" the two
                    // parses differ by 4 days, and 4 + 1 gives day 5. Rounding the day count
                    // absorbs days an hour longer or shorter.
                    sPart = sDate.substring(0, 4) + "0101";
                    dateA = (Date) MathParserImpl.zipDateFormat.parseObject(sPart);
                    dateB = (Date) MathParserImpl.zipDateFormat.parseObject(sDate);
                    long date1 = (dateA).getTime();
                    long date2 = (dateB).getTime();
                    long diff = date2 - date1;
                    return (new Long(Math.round(diff / (1000.0 * 60 * 60 * 24)) + 1));
                } else if (interval.equalsIgnoreCase("d")) {
                    return (Integer.parseInt(sDate.substring(6, 8)));
                } else if (interval.equalsIgnoreCase("w")) {
                    // The interval w is rejected with an exception, not a value.
                    throw new IllegalArgumentException(
                            "argument w Weekday not implemented.");
                } else if (interval.equalsIgnoreCase("ww")) {
                    // For ww and any unknown code, sPart is returned untouched, so the caller gets
                    // its initial value.
                    return (sPart);
                } else {
                    return (sPart);
                }
            } catch (ParseException e) {
                // Only the y branch can throw ParseException. It is logged to stdout, and the
                // method then falls through to return sPart.
                System.out.println("Date: " + sDate + " in function DatePart");
            }
        }
        return (sPart);
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
