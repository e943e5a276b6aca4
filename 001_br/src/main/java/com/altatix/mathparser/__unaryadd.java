package com.altatix.mathparser;

/*
    UnaryAdd(&lt;number&gt;)
        
    Returns x.
    
    NOTE: that this function processes numeric values only. Do *not* feed
    this function a string containing a numeric value. (A string containing a 
    number is also NOT a number.)

*/
class __unaryadd extends OneParamFunc
{
    public Object run(IParameter[] p)
    {
        if (p[0].getValue() instanceof Number)
        {
            // Any Number subtype comes back as a double, so Integer 3 returns 3.0; strings return
            // null.
            double x__ = Double.parseDouble(p[0].getValue().toString());

            return x__;
        }
        else
        {
            return null;
        }
    }

}
