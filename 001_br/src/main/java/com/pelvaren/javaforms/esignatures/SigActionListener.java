/*
 * Callback through which one of the four SigAction values is delivered to a listener.
 */
package com.pelvaren.javaforms.esignatures;

public interface SigActionListener
{
    public void sigActionPerformed(SigAction action);
    
    public enum SigAction
    {
        SEND,
        CANCEL,
        REVIEW,
        PREVIEW
    }
}
