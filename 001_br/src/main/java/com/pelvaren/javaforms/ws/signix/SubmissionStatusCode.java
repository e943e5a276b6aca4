/*
 * Maps the service's numeric status codes to named constants; the numbers are fixed values with
 * gaps, not ordinals.
 */
package com.pelvaren.javaforms.ws.signix;

public enum SubmissionStatusCode {
	SC_OK(0), 
	SC_INTERNAL_ERROR(100),
	SC_BAD_REQUEST(101),
	SC_UNAUTHORIZED(102),
	SC_BAD_FUNCTION(103),
	SC_BAD_PARAMETER(104),
	SC_NOT_FOUND(105),
	SC_MEMBER_REGISTERED(200),
	SC_MEMBER_NOT_REGISTERED_PING_PASS(201),
	SC_SSN_EXISTS_DOB_MISMATCH(202),
	SC_SSN_EXISTS_NAME_MISMATCH(203),
	SC_MEMBER_CANNOT_USE_SDDDC(204),
	SC_DOCUMENT_SET_ALREADY_SUBMITTED(205),
	SC_MEMBER_NOT_REGISTERED_PING_FAIL(206);
	
	private final int value;
	
	private SubmissionStatusCode(int value) {
		this.value = value;
	}

	
	public int value() {
		return value;
	}
	
	/**
	 * Parses, then scans every constant: "205" gives SC_DOCUMENT_SET_ALREADY_SUBMITTED, a
	 * non-numeric string throws NumberFormatException, and an unmatched number such as "300"
	 * throws IllegalArgumentException carrying the input.
	 */
	public static SubmissionStatusCode fromValue(String v) {
		int val = Integer.parseInt(v);
		
        for (SubmissionStatusCode c: SubmissionStatusCode.values()) {
            if (c.value == val) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);		
	}
}
