package com.bravoria.resourcemanagement.cmframework;

/**
 * Connection state of a model's settings.
 */
public enum CMState {
	/**
	 * New CMModelSettings start as INACTIVE.
	 */
	CONNECTED, INACTIVE
}
