package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Checks the units out silently, reserved, unreserved or non-mastered as the checkout options in
 * the registry say. The silent checkout takes no comment, so the comment is not passed on.
 */
public class CheckoutOperation extends UnitOperation {

	public CheckoutOperation(UnitStatusCache models, String comment) {
		super(models);
	}

	ClearCaseCalReturnStatus perform(CMUnit unit, String path) {
		return ClearCaseConnection.performSilentCheckOut(path, true);
	}
}
