package com.bravoria.resourcemanagement.cmframework;

/**
 * Status and message of a ClearCase call; a status of 0 is success.
 */
public class ClearCaseCalReturnStatus {
	private int status;
	private String message;

	public ClearCaseCalReturnStatus(int status, String message) {
		this.status = status;
		this.message = message;
	}

	/**
	 * 0 is success; UnitOperation logs any other value together with the message.
	 */
	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
