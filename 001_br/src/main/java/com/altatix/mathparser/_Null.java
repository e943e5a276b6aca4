package com.altatix.mathparser;

/** The value of a variable that holds nothing. */
class _Null {

    @Override
    public String toString() {
        return "";
    }
}
