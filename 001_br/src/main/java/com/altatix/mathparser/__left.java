/*
 * Returns the leftmost characters of a string, the count coming from the second parameter.
 */
package com.altatix.mathparser;

class __left implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        String s = (String) params[0].getValue();
        // The count must be a Number, otherwise the cast throws. intValue truncates 2.9 to 2.
        int len = ((Number) params[1].getValue()).intValue();
        // A string shorter than the count is returned whole, and a null string comes back as null.
        if (s != null && s.length() >= len) {
            return (s.substring(0, len));
        } else {
            return (s);
        }
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
