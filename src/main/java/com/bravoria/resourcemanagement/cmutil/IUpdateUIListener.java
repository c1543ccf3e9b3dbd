package com.bravoria.resourcemanagement.cmutil;

/**
 * Told when the selection or the CM state of resources changes.
 */
public interface IUpdateUIListener {
	/**
	 * ClearCaseActionDelegate ignores both arguments and only recomputes its enablement.
	 */
	public void update(SelectionMapToCMUnits selectionMap, boolean refreshAll);
}
