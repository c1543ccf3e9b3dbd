/*
 * Cancels the checkout of each selected unit: UnitOperation.execute walks the units, and perform
 * hands each unit's path to ClearCase.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Cancels the checkout of the units.
 */
public class UndoCheckoutOperation extends UnitOperation {

	public UndoCheckoutOperation(UnitStatusCache models) {
		super(models);
	}

	/**
	 * Unlike UndoHijackOperation, it checks no status first, so every unit with a location is sent
	 * to ClearCase.
	 */
	ClearCaseCalReturnStatus perform(CMUnit unit, String path) {
		return ClearCaseConnection.calUndoCheckOut(path, true);
	}
}
