package com.altatix.mathparser;

/**
 * "+": the sum of two numbers; when either side is not a number the two are joined
 * as texts (ScriptEngine turns the "&" concatenation into "+").
 */
class __add extends TwoParamFunc {

    @Override
    public Object run(IParameter[] params) {
        Object a = params[0].getValue();
        Object b = params[1].getValue();
        if ((a instanceof Number) && (b instanceof Number)) {
            return (new Double(Double.parseDouble(a.toString()) + Double.parseDouble(b.toString())));
        } else {
            return (text(a) + text(b));
        }
    }

    // whole numbers are joined without ".0"
    private static String text(Object o) {
        if (o == null) {
            return ("");
        }
        if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return (String.valueOf((long) d));
            }
        }
        return (o.toString());
    }
}
