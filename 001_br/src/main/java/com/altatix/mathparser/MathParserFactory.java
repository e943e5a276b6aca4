/*
 * Hands each caller a new parser with its own variable table.
 */
package com.altatix.mathparser;

public class MathParserFactory {

    public static IMathParser create() {
        return new MathParserImpl();
    }
}
