package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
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
		// The units are taken here; execute works through this vector in its order.
		m_units = models.getAllUnits();
	}

	public void execute() {
		for (int i = 0; i < m_units.size(); i++) {
			CMUnit unit = (CMUnit) m_units.elementAt(i);
			IPath location = unit.getResource().getLocation();
			// A resource with no file-system location gets no ClearCase call, but done still
			// refreshes it.
			if (location != null) {
				String path = location.toOSString();
				ClearCaseCalReturnStatus status = perform(unit, path);
				// Neither null (nothing to do) nor a status of 0 is logged.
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
	 * Gives what a unit's operation made (its checkout, or its new version) the comment through
	 * ClearCase's chevent, when the operation worked and the comment is not empty.
	 * 
	 * @return the status of the operation, or of chevent when it ran
	 */
	static ClearCaseCalReturnStatus comment(ClearCaseCalReturnStatus status, String comment, String path) {
		// A failed operation or a blank comment skips chevent. For example, a comment of three
		// spaces trims to length 0.
		if (status.getStatus() != 0 || comment == null || comment.trim().length() == 0) {
			return status;
		}
		return ClearCaseConnection.calCommand(new String[] { "chevent", "-replace", "-c", quote(comment), quote(path) }, true);
	}

	/**
	 * @return the text as one double-quoted argument of a ClearCase command line
	 */
	static String quote(String text) {
		// Only double quotes are escaped. For example, say "hi" becomes "say \"hi\"", quotes
		// included.
		return "\"" + text.replace("\"", "\\\"") + "\"";
	}

	/**
	 * Called after each unit, whatever the outcome.
	 */
	void done(CMUnit unit) {
		// This runs for units without a location and after failed calls too, so their cached
		// status is read again.
		unit.refreshStatus();
	}
}
