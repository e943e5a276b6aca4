package com.altatix.mathparser;

/** 
 * The random(X) function returns a random number from 0 up to but not including X
 *
 */
class __random extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // Uniform in [0, X). A negative X gives a value in (X, 0].
            return (Math.random() * Double.parseDouble(params[0].getValue().toString()));
        } else {
            return (null);
        }

    }
}
