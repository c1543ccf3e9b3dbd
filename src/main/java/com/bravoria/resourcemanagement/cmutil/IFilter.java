package com.bravoria.resourcemanagement.cmutil;

/**
 * Tells whether a unit matches.
 */
public interface IFilter {
	/**
	 * Receives a unit as Object; the CMUnitUtil filters cast it to CMUnit.
	 */
	public boolean filter(Object o);
}
