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
 * elements, parents before their children, each with the comment (none when it is empty).
 */
public class AddOperation extends UnitOperation {
	private String m_comment;
	private boolean m_keepCheckedOut;

	public AddOperation(UnitStatusCache models, String comment, boolean keepCheckedOut) {
		super(models);
		m_comment = comment;
		m_keepCheckedOut = keepCheckedOut;
		// a parent's path is shorter than its children's
		Collections.sort(m_units, new Comparator() {
			public int compare(Object a, Object b) {
				// Lengths are never negative, so the subtraction cannot overflow.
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
			// Anything that is not a file, projects included, becomes a directory element.
			return comment(ClearCaseConnection.calMkDir(path, m_keepCheckedOut, true), m_comment, path);
		}
		return comment(ClearCaseConnection.calAdd(path, m_keepCheckedOut, true), m_comment, path);
	}
}
