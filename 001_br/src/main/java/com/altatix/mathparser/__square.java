/*
 * Squares a numeric value, returning a boxed double.
 */
package com.altatix.mathparser;

class __square extends OneParamFunc {

    public __square() {
    }

    @Override
    public Object run(IParameter[] params) {
        // There is no replace step here, so a non-Number value gives null directly.
        if (params[0].getValue() instanceof Number) {
            double d = Double.parseDouble(params[0].getValue().toString());
            return (d * d);
        } else {
            return (null);
        }
    }
}
