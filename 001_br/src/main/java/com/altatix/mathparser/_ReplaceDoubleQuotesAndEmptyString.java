package com.altatix.mathparser;

/**
 * Lets the numeric functions take texts: an empty text (or "" or no value) counts as 0,
 * a text holding a number (quoted or not) as that number; other values are left as they are.
 */
class _ReplaceDoubleQuotesAndEmptyString {

    static IParameter[] replaceDoubleQutesAndEmptyString(IParameter[] params) {
        IParameter[] result = new IParameter[params.length];
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null) {
                continue;
            }
            Object value = params[i].getValue();
            if (value instanceof String || value instanceof _Null) {
                String s = value.toString().trim();
                if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
                    s = s.substring(1, s.length() - 1).trim();
                }
                if (s.length() == 0) {
                    value = Double.valueOf(0.0);
                } else {
                    try {
                        value = Double.valueOf(s);
                    } catch (NumberFormatException e) {
                        // not a number: keep the text
                    }
                }
            }
            final Object v = value;
            result[i] = () -> v;
        }
        return (result);
    }
}
