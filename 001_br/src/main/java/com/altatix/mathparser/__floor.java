package com.altatix.mathparser;

/**
 * Description: Return largest whole number less than or equal to the number.
 * 
 *
 */
class __floor extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // The result stays a Double, so floor(2.7) gives 2.0 and floor(-2.3) gives -3.0.
            return (new Double(Math.floor(Double.parseDouble(params[0].getValue().toString()))));
        } else {
            return (null);
        }
    }
}
