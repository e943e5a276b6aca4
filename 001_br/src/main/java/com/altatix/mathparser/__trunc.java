package com.altatix.mathparser;

/*
    Trunc(&lt;number&gt;)
        
    Returns the int value of x.

    For the expression 1.9, trunc() will return 1.
    For the expression -1.9, trunc() will return -1.
    For the expression 1.1, trunc() will also return 1.

    NOTE: This function returns a double. For the three cases above
    trunc() will return the double values:

    1., -1., 1.
    
    NOTE 2: This function processes numeric values only. For any other
    value it returns null.

*/
class __trunc extends OneParamFunc
{
    public Object run(IParameter[] p)
    {        
        p = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(p);
        
        if (p[0].getValue() instanceof Number)
        {
            // Reading through toString turns any Number subtype into the same double form.
            double x__ = Double.parseDouble(p[0].getValue().toString());
            // Rounds toward zero: floor for non-negative values and ceil for negative ones. So 1.9
            // gives 1.0, -1.9 gives -1.0 and -0.5 gives -0.0.
            if (x__ >= 0)
            {
                return Math.floor(x__);
            }
            else
            {
                return Math.ceil(x__);
            }
        }
        else
        {
            return null;
        }
    }

}
