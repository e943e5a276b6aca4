package com.altatix.mathparser;

/*
    Trim(&lt;string&gt;)

    trim leading and trailing spaces from the string

*/
class __trim implements IFunction
{
    public Object run(IParameter[] p)
    {
        // Only String values are trimmed; numbers and any other value return null instead of their
        // text.
        if (p[0].getValue() instanceof String) 
        {
            return ((String)p[0].getValue()).trim();
        }
        else
        {
            return null;
        }
    }
    
    public int getNumberOfParams()
    {
        return -1;
    }
        
}
