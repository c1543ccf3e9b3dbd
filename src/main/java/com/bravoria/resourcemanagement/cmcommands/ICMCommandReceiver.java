package com.bravoria.resourcemanagement.cmcommands;

/**
 * An object that commands are routed to (operations, the service or a ClearCase implementor).
 */
public interface ICMCommandReceiver {
}
