package com.ibm.license.mgmt.util.message;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * <p>A parameter of a message: a value that the message text shows.</p>
 */
public class MsgParam
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private final Object value;

    public MsgParam( Object value )
    {
        this.value = value;
    }

    public String toString()
    {
        return String.valueOf( value );
    }
}
