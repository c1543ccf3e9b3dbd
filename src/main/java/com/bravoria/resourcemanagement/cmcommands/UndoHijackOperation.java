package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Puts the loaded version back in place of each hijacked unit: the unit is checked out unreserved
 * and that checkout is cancelled. Units that are not hijacked are left alone.
 */
public class UndoHijackOperation extends UnitOperation {

	public UndoHijackOperation(UnitStatusCache models) {
		super(models);
	}

	ClearCaseCalReturnStatus perform(CMUnit unit, String path) {
		// Status 64 is hijacked. Passing true reads ClearCase again, so a unit restored since the
		// selection was made returns null and is skipped.
		if (unit.getCMStatus(true) != 64) {
			return null;
		}
		ClearCaseCalReturnStatus status = ClearCaseConnection.calCheckOut(path, false, true);
		// Only a checkout that succeeded is undone. A failed checkout's status is returned as it
		// is, and execute logs it.
		if (status.getStatus() == 0) {
			status = ClearCaseConnection.calUndoCheckOut(path, true);
		}
		return status;
	}
}
