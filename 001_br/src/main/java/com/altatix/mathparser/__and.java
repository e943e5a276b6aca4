/*
 * Logical and of two values: numbers count as true above zero and booleans as themselves; the
 * result is 1 or 0, or null for other types.
 */
package com.altatix.mathparser;

class __and extends TwoParamFunc {

    @Override
    public Object run(IParameter[] params) {
        if (params[0].getValue() instanceof Number) {
            // The second argument is evaluated only when the first is above zero.
            if ((Double.parseDouble(params[0].getValue().toString()) > 0) && (Double.parseDouble(params[1].getValue().toString()) > 0)) {
                return (1);
            } else {
                return (0);
            }
        } else if (params[0].getValue() instanceof Boolean) {
            if (((Boolean) params[0].getValue()).booleanValue() && ((Boolean) params[1].getValue()).booleanValue()) {
                return (1);
            } else {
                return (0);
            }
        } else {
            return (null);
        }
    }
}
