package com.altatix.mathparser;

import java.util.Calendar;

/**
 * returns the current month as a number 0-11.
 * For Example:  "month()"
 *
 */
class __month implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March gives 2. Uses the default time zone.
        return (cal.get(Calendar.MONTH));
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
