package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Reads the CM status of the selected units again.
 */
public class RefreshStatusCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private CMOperations m_receiver = null;

	/**
	 * Construct a command object
	 */
	public RefreshStatusCommand(CMOperations aProvider, int group) {
		// The provider goes to the base class; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("refreshstatus");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_REFRESHSTATUS_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_REFRESHSTATUS_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_REFRESHSTATUS_PROMPT"));
	}

	/**
	 * Queries the status of the selected units and tells the listeners of the changes.
	 */
	public void execute(UnitStatusCache models) {
		// A null selection is only traced; nothing runs.
		if (models == null) {
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}

		// Both calls get the same models, and the query runs before listeners are told of the
		// status.
		m_receiver.queryStatus(models);

		m_receiver.getAddin().updateStatus(models, RSCMService.UPDATE_UNITS);
	}

	/**
	 * Returns 4 when at least one unit is in a connected model, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		// No filter is passed, so the CM state of the units plays no part, only their connection.
		if (hasConnectedUnitsLike(models, null)) {
			return 4;
		}
		return 0;
	}

	public void setCommandReceiver(ICMCommandReceiver aProvider) {
		// The cast throws ClassCastException unless the receiver is a CMOperations.
		m_receiver = (CMOperations) aProvider;
	}

	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}

	public String getOp() {
		return "RefreshStatus";
	}
}
