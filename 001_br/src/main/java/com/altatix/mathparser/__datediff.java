package com.altatix.mathparser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * datediff(interval, date1, date2): how many intervals lie from date1 to date2.
 * Dates are "yyyyMMdd" strings (ScriptEngine rewrites MM/dd/yyyy values to it).
 * Intervals: "yyyy" years, "q" quarters, "m" months (counted across calendar boundaries),
 * "d" or "y" days, "w" or "ww" whole weeks. An empty date gives "".
 */
class __datediff implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        String interval = params[0].getValue().toString();
        String sDate1 = params[1].getValue().toString().trim();
        String sDate2 = params[2].getValue().toString().trim();
        if (sDate1.length() == 0 || sDate2.length() == 0) {
            return ("");
        }
        LocalDate date1, date2;
        try {
            date1 = LocalDate.parse(sDate1, DateTimeFormatter.BASIC_ISO_DATE);
            date2 = LocalDate.parse(sDate2, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            System.out.println("Date: " + sDate1 + ", " + sDate2 + " in function DateDiff");
            return ("");
        }
        long diff;
        if (interval.equalsIgnoreCase("yyyy")) {
            diff = date2.getYear() - date1.getYear();
        } else if (interval.equalsIgnoreCase("q")) {
            diff = (date2.getYear() * 4L + (date2.getMonthValue() - 1) / 3) - (date1.getYear() * 4L + (date1.getMonthValue() - 1) / 3);
        } else if (interval.equalsIgnoreCase("m")) {
            diff = (date2.getYear() - date1.getYear()) * 12L + date2.getMonthValue() - date1.getMonthValue();
        } else if (interval.equalsIgnoreCase("d") || interval.equalsIgnoreCase("y")) {
            diff = ChronoUnit.DAYS.between(date1, date2);
        } else if (interval.equalsIgnoreCase("w") || interval.equalsIgnoreCase("ww")) {
            diff = ChronoUnit.WEEKS.between(date1, date2);
        } else {
            throw new IllegalArgumentException("DateDiff interval " + interval + " not implemented.");
        }
        return (new Double(diff));
    }

    @Override
    public int getNumberOfParams() {
        return (3);
    }
}
