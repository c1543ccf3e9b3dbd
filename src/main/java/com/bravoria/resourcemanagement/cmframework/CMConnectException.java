package com.bravoria.resourcemanagement.cmframework;

/**
 * A model could not be connected to source control.
 */
public class CMConnectException extends Exception {

	/**
	 * Only a message is carried; no cause is kept.
	 */
	public CMConnectException(String message) {
		super(message);
	}
}
