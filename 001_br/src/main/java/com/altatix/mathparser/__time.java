package com.altatix.mathparser;

import java.util.Date;

/** 
 * returns a Date object representing the current system time
 * 
 */
class __time implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        Date date = new java.util.Date();
        // Returns a Date object, whereas now() returns formatted text.
        return (date);
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
