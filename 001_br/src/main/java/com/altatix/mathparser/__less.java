/*
 * Tests first < second, returning 1 or 0: numerically for Numbers, lexicographically for Strings,
 * and null otherwise.
 */
package com.altatix.mathparser;

class __less extends TwoParamFunc {

    @Override
    public Object run(IParameter[] params) {
        if (params[0].getValue() instanceof Number) {
            // The second value is parsed as a double whatever its type, so an empty or non-numeric
            // string throws NumberFormatException.
            return (Double.parseDouble(params[0].getValue().toString()) < Double.parseDouble(params[1].getValue().toString()) ? 1 : 0);
        } else if (params[0].getValue() instanceof String) {
            return (params[0].getValue().toString().compareTo(params[1].getValue().toString()) < 0 ? 1 : 0);
        } else {
            return (null);
        }
    }
}
