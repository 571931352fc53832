/*
 * Holds one parameter adjustment: the source ID, the parameter number, a double value and the
 * creation time. Callers read the value back as a rounded int.
 */
package galrefen;

import java.util.Date;

public class CAdjustment
{
    private int sourceID;
    private int Parameter;
    private double Value;
    private Date Timestamp;

    public CAdjustment(int sourceID, int Parameter, double Value)
    {
        this.sourceID = sourceID;
        this.Parameter = Parameter;
        this.Value = Value;
        Timestamp = new java.util.Date();
    }

    public int getParameter()
    {
        return Parameter;
    }

    public int getSourceID()
    {
        return sourceID;
    }

    /**
     * Rounds with Math.round, so 2.5 gives 3 and -2.5 gives -2.
     */
    public int getValue()
    {
        return (int)Math.round(Value);
    }

    public String toString()
    {
        return "Adj Parameter="+this.Parameter+" Wert="+this.Value+" Source="+sourceID;
    }

    public Date getTimestamp()
    {
        return Timestamp;
    }

    public void setValue(int value)
    {
        Value = value;
    }
}
