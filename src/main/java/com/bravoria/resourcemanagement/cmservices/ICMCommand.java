package com.bravoria.resourcemanagement.cmservices;

/**
 * A configuration management command whose result is reported to the listeners.
 */
public interface ICMCommand {
}
