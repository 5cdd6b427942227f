/*
 * Unchecked exception whose message is either the caller's text or a fixed sentence with an
 * integer error code appended.
 */
package com.huawei.hiai.common;

public class AIRuntimeException extends RuntimeException
{
    public AIRuntimeException()
    {
    }

    public AIRuntimeException(String msg)
    {
        super(msg);
    }

    public AIRuntimeException(int errorCode)
    {
        super("got ai rumtime exception,errorCode = " + errorCode);
    }
}
