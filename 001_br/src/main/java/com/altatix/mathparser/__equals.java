/*
 * Either assigns to a variable or compares two values, and returns 1 or 0. The type of the first
 * value picks the comparison: numeric, exact string, Boolean equals or _Null. Other types give
 * null.
 */
package com.altatix.mathparser;

class __equals extends TwoParamFunc {

    @Override
    public Object run(IParameter[] params) {
        //if 1st param is Var, then this is an assignment, so take 2nd param
        if (params[0] instanceof VarNode) {
            ((VarNode) params[0]).pVar.value = params[1].getValue();
            // The assignment yields null, not the value stored.
            return (null);
        } else if (params[0].getValue() instanceof Number) {
            // The second value is parsed with Double.parseDouble, so a non-numeric string there
            // throws NumberFormatException.
            return (Double.parseDouble(params[0].getValue().toString()) == Double.parseDouble(params[1].getValue().toString()) ? 1 : 0);
        } else if (params[0].getValue() instanceof String) {
            // compareTo is case-sensitive, so "a" and "A" give 0.
            return (params[0].getValue().toString().compareTo(params[1].getValue().toString()) == 0 ? 1 : 0);
        } else if (params[0].getValue() instanceof Boolean) {
            return ((params[0].getValue().equals(params[1].getValue())) ? 1 : 0);
        } else if (params[0].getValue() instanceof _Null) {
            // A _Null matches only another _Null value.
            return ((params[1].getValue() instanceof _Null) ? 1 : 0);
        } else {
            return (null);
        }
    }
}
