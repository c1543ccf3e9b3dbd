package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Told by a checkin as each unit is checked in (the event's source is the CMUnit): reads the unit's
 * status again and tells the listeners.
 */
public class CheckinMonitor implements ActionListener {
	private RSCMService m_addin;

	/**
	 * The models argument is not kept.
	 */
	public CheckinMonitor(RSCMService addin, UnitStatusCache models) {
		m_addin = addin;
	}

	public void actionPerformed(ActionEvent event) {
		CMUnit unit = (CMUnit) event.getSource();
		unit.refreshStatus();
		// Listeners are told after the status is read again, so they see the new one.
		m_addin.notifyListeners(2, unit.getResource());
	}
}
