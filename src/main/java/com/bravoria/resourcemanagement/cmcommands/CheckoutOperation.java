package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Checks the units out silently, reserved, unreserved or non-mastered as the checkout options in
 * the registry say, each with the comment (none when it is empty).
 */
public class CheckoutOperation extends UnitOperation {
	private String m_comment;

	public CheckoutOperation(UnitStatusCache models, String comment) {
		super(models);
		// Kept as given, null included; it is applied after each checkout.
		m_comment = comment;
	}

	ClearCaseCalReturnStatus perform(CMUnit unit, String path) {
		// The checkout runs first; the comment is applied to its result.
		return comment(ClearCaseConnection.performSilentCheckOut(path, true), m_comment, path);
	}
}
