package com.altatix.mathparser;

/*
    Uppercase(&lt;string&gt;)

    Uppercase all the alphabetic letters in the string.

*/
class __uppercase extends OneParamFunc
{
    public Object run(IParameter[] p)
    {
        // Values that are not strings, including numbers, return null instead of being converted.
        if (p[0].getValue() instanceof String) 
        {
            return ((String)p[0].getValue()).toUpperCase();
        }
        else
        {
            return null;
        }
    }
        
}
