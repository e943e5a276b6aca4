package com.altatix.mathparser;

import java.util.Calendar;

/*
    Year()

    Returns the current year as an integer value.
*/
class __year implements IFunction
{
    public Object run(IParameter[] p)
    {
        java.util.Calendar cal = java.util.Calendar.getInstance(); 
        
        // Uses the default time zone and locale calendar; any parameters passed are ignored.
        return cal.get( Calendar.YEAR );
    }
    
    public int getNumberOfParams()
    {
        return -1;
    }
    
}
