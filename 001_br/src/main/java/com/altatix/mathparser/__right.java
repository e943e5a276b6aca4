/*
 * Returns the rightmost characters of a string, the count coming from the second parameter.
 */
package com.altatix.mathparser;

class __right implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        String s = (String) params[0].getValue();
        int len = ((Number) params[1].getValue()).intValue();
        if (s != null && s.length() >= len) {
            // Starts at length minus count: "abcdef" and 2 give substring(4), which is "ef".
            return (s.substring(s.length() - len));
        } else {
            // A shorter string is returned whole, and null stays null.
            return (s);
        }
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
