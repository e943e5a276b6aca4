package br.com.sylabex.components.i32;

/**
 * Scales between logical and device units; LogicalUnits stays 0 until setLogicalUnits is called.
 */
public class UnitTransform
{
    protected int LogicalUnits;
    protected int DeviceUnits;

    public UnitTransform(int Units)
    {
        assert(Units > 0);
        DeviceUnits = Units;
    }

    public int getDeviceUnits()
    {
        return DeviceUnits;
    }

    public void setDeviceUnits(int deviceUnits)
    {
        DeviceUnits = deviceUnits;
    }

    public int getLogicalUnits()
    {
        return LogicalUnits;
    }

    /**
     * Sets the running file targetUnits
     *
     * @param logicalUnits the units with which to set - including targetUnits units
     */
    public void setLogicalUnits(int logicalUnits)
    {
        LogicalUnits = (logicalUnits);
    }

    /**
     * converts a device units to logical units
     * @ param x the device micro rep value
     */
    public int deviceToLogical(int x)
    {
    	// Divides by DeviceUnits, which is asserted positive only in the constructor.
    	return I32.MulDiv32 ( x , LogicalUnits , DeviceUnits);
    }

    /**
     * converts a logical units to device units
     * returns 0 while no logical units are set
     * @ param x the logical micro rep value
     * @ return the units in device units
     */
    public int logicalToDevice( int x )
    {
		// Returns 0 while no logical units are set.
		return LogicalUnits > 0 ?
		    I32.MulDiv32 ( x , DeviceUnits , LogicalUnits) :
			0;
    }

    public float floatTransform(float x)
    {
    	// There is no zero guard, so float division by LogicalUnits 0 gives Infinity or NaN.
    	// Example: 720 * 72 / 1440 = 36.0.
    	return ((x) * DeviceUnits / LogicalUnits);
    }
}
