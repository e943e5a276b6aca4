package com.altatix.mathparser;

import java.util.Date;

/** 
 * returns the current system date formatted as a string with zipDateFormat
 *
 */
class __now implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        Date date = new Date();
        // Returns text, not a Date, in the same zipDateFormat layout that DatePart parses.
        return (MathParserImpl.zipDateFormat.format(date));
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
