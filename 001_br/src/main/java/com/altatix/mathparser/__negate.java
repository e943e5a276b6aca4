/*
 * Flips the sign of a numeric value, returning a Double, or null otherwise.
 */
package com.altatix.mathparser;

/**
 *e.g. negate(3) = -3
 *
 */
class __negate extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        if (params[0].getValue() instanceof Number) {
            // Zero gives -0.0, which equals 0.0 in double comparisons.
            return (new Double(- Double.parseDouble(params[0].getValue().toString())));
        } else {
            return (null);
        }
    }
}
