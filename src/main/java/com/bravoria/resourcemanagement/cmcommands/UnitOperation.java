package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.core.runtime.IPath;

/**
 * The loop the ClearCase operations share: each unit of the selection goes to ClearCase in turn,
 * a failure is logged with the message ClearCase returned and the unit's status is read again.
 */
abstract class UnitOperation {
	/**
	 * The units of all the models, in the order they are worked on.
	 */
	Vector m_units;

	UnitOperation(UnitStatusCache models) {
		m_units = models.getAllUnits();
	}

	public void execute() {
		for (int i = 0; i < m_units.size(); i++) {
			CMUnit unit = (CMUnit) m_units.elementAt(i);
			IPath location = unit.getResource().getLocation();
			if (location != null) {
				String path = location.toOSString();
				ClearCaseCalReturnStatus status = perform(unit, path);
				if (status != null && status.getStatus() != 0) {
					ClearCasePlugin.logError(getClass().getName() + ": " + path + " (status " + status.getStatus()
							+ "): " + status.getMessage(), null);
				}
			}
			done(unit);
		}
	}

	/**
	 * @param path the unit's location in the file system
	 * @return what ClearCase answered, null when the unit needs nothing
	 */
	abstract ClearCaseCalReturnStatus perform(CMUnit unit, String path);

	/**
	 * Called after each unit, whatever the outcome.
	 */
	void done(CMUnit unit) {
		unit.refreshStatus();
	}
}
