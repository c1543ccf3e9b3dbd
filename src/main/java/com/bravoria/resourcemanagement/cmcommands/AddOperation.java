package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Adds the units to source control: folders (and projects) as directory elements, files as file
 * elements, parents before their children. The comment has no place in ClearCaseConnection's add
 * and is not passed on.
 */
public class AddOperation extends UnitOperation {
	private boolean m_keepCheckedOut;

	public AddOperation(UnitStatusCache models, String comment, boolean keepCheckedOut) {
		super(models);
		m_keepCheckedOut = keepCheckedOut;
		// a parent's path is shorter than its children's
		Collections.sort(m_units, new Comparator() {
			public int compare(Object a, Object b) {
				return length((CMUnit) a) - length((CMUnit) b);
			}
		});
	}

	private static int length(CMUnit unit) {
		IPath location = unit.getResource().getLocation();
		return location == null ? 0 : location.toOSString().length();
	}

	ClearCaseCalReturnStatus perform(CMUnit unit, String path) {
		if (unit.getResource().getType() != IResource.FILE) {
			return ClearCaseConnection.calMkDir(path, m_keepCheckedOut, true);
		}
		return ClearCaseConnection.calAdd(path, m_keepCheckedOut, true);
	}
}
