/*
 * Passes the Eclipse Status fields through unchanged, so configuration management results fit
 * wherever a Status is expected.
 */
package com.bravoria.resourcemanagement.cmservices;

import org.eclipse.core.runtime.Status;

/**
 * Status of a configuration management job.
 */
public class ICMStatus extends Status {

	public ICMStatus(int severity, String pluginId, int code, String message, Throwable exception) {
		super(severity, pluginId, code, message, exception);
	}
}
