package com.bravoria.resourcemanagement.cmscc;

/**
 * Receives the messages the SCC provider sends back.
 */
public interface ICallBackHandler {
	public int callBack(String message, int cmd);
}
