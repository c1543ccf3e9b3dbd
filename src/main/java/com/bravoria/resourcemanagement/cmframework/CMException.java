package com.bravoria.resourcemanagement.cmframework;

/**
 * A configuration management operation failed.
 */
public class CMException extends Exception {

	/**
	 * Only a message is carried. SccImplementor logs the same text before it throws.
	 */
	public CMException(String message) {
		super(message);
	}
}
