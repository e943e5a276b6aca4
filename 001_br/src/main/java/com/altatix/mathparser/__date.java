package com.altatix.mathparser;

import java.util.Date;

/**
 * returns the current system date formatted as a string with zipDateFormat,
 * the form in which date fields hold their values.
 * ScriptEngine writes "date" as date("").
 */
class __date implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        return (MathParserImpl.zipDateFormat.format(new Date()));
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
