package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Shows the history of the selected units.
 */
public class HistoryCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private CMOperations m_receiver = null;

	/**
	 * Construct a command object
	 */
	public HistoryCommand(CMOperations aProvider, int group) {
		// The provider goes to the base class; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("history");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_HISTORY_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_HISTORY_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_HISTORY_PROMPT"));
	}

	/**
	 * Shows the history of the selected units.
	 */
	public void execute(UnitStatusCache models) {
		// A null selection is only traced; nothing runs.
		if (models == null) {
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}

		// The selection goes on unfiltered; units that are not controlled are not removed here,
		// unlike the check in queryStatus.
		m_receiver.history(models);
	}

	/**
	 * Returns 4 when at least one unit is controlled, in a connected model, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		if (hasConnectedUnitsLike(models, CMUnitUtil.Filters.Controlled)) {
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
		return "History";
	}
}
