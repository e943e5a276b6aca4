/*
 * Rounds a number to an optional count of decimals after the replace step.
 */
package com.altatix.mathparser;

/** 
 * Description: round(number, decimal) 
 *
 */
class __round implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            double x = 1;
            // Only a positive decimal count changes the scale. With none, zero or a negative
            // count, x stays 1 and the result is a whole number.
            if (params.length > 1) {
                if (params[1]==null) {
                    //ok
                } else if (Double.parseDouble(params[1].getValue().toString()) > 0){
                    x = Math.pow(10, Double.parseDouble(params[1].getValue().toString()));
                    }
                }
            // The value is scaled, rounded half up and scaled back: 1.2345 with 2 gives
            // round(123.45) = 123, then 1.23.
            double result = Math.round(Double.parseDouble(params[0].getValue().toString()) * x);
            return (result / x);
        } else {
            return (null);
        }
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
