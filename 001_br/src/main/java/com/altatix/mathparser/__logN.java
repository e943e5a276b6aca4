/*
 * Logarithm of the first parameter in the base given by the second, after the replace step.
 */
package com.altatix.mathparser;

/**
 * Description: logN(x, Base) ===>  log ( Base , x ) 
 *
 */
class __logN extends TwoParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // The value comes first and the base second: 8 and 2 give ln 8 / ln 2, about 3. A base
            // of 1 divides by zero.
            return (new Double(Math.log(Double.parseDouble(params[0].getValue().toString()))
                    / Math.log(Double.parseDouble(params[1].getValue().toString()))));
        } else {
            return (null);
        }
    }
}
