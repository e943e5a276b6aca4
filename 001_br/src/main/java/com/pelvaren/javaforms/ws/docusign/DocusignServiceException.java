/*
 * Checked exception thrown by the signing-service client, carrying a message and, through the
 * two-argument constructor, an underlying cause.
 */
package com.pelvaren.javaforms.ws.docusign;

public class DocusignServiceException extends Exception {

    private static final long serialVersionUID = -5461337404845142231L;

    public DocusignServiceException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public DocusignServiceException(String message) {
    	super(message);
    }

}
