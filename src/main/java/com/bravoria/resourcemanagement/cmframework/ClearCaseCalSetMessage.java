package com.bravoria.resourcemanagement.cmframework;

/**
 * Out-parameter of the ClearCase natives: they write the command output into msg.
 */
public class ClearCaseCalSetMessage {
	/**
	 * This starts as an empty string rather than null.
	 */
	public String msg = "";
}
