package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Checks the units in with the comment (none when it is empty), checks them out again when asked
 * to keep them checked out, and tells the status monitor of each unit done; the monitor reads the
 * unit's status again.
 */
public class CheckinOperation extends UnitOperation {
	private String m_comment;
	private boolean m_keepCheckedOut;
	private ActionListener m_statusMonitor;

	public CheckinOperation(UnitStatusCache models, String comment, boolean keepCheckedOut,
			ActionListener statusMonitor) {
		super(models);
		// A null comment is treated as no comment.
		m_comment = comment == null ? "" : comment;
		m_keepCheckedOut = keepCheckedOut;
		m_statusMonitor = statusMonitor;
	}

	ClearCaseCalReturnStatus perform(CMUnit unit, String path) {
		String[] command;
		// A comment of only blanks also checks in with -nc.
		if (m_comment.trim().length() == 0) {
			command = new String[] { "checkin", "-nc", quote(path) };
		} else {
			// The comment and the path are each quoted, so each stays one argument.
			command = new String[] { "checkin", "-c", quote(m_comment), quote(path) };
		}
		ClearCaseCalReturnStatus status = ClearCaseConnection.calCommand(command, true);
		// Checks out again only after a checkin that returned 0. A failed checkin returns its own
		// status.
		if (status.getStatus() == 0 && m_keepCheckedOut) {
			// From here on the result is the checkout's. A failed re-checkout is reported as a
			// failure even though the checkin went through.
			status = ClearCaseConnection.calCheckOut(path, true, true);
		}
		return status;
	}

	void done(CMUnit unit) {
		// Without a monitor the default done of UnitOperation runs.
		if (m_statusMonitor == null) {
			super.done(unit);
		} else {
			m_statusMonitor.actionPerformed(new ActionEvent(unit, ActionEvent.ACTION_PERFORMED, "checkin"));
		}
	}
}
