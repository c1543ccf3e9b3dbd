package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

/**
 * Gets the latest versions of the selected units into their views.
 */
public class GetCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private CMOperations m_receiver = null;

	/**
	 * Construct a command object
	 */
	public GetCommand(CMOperations aProvider, int group) {
		// The provider goes to the base class; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("get");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_GET_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_GET_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_GET_PROMPT"));
	}

	/**
	 * Gets the selected units, refreshes the files the view brought and reads their status again.
	 */
	public void execute(UnitStatusCache models) {
		// A null selection is only traced; nothing runs.
		if (models == null) {
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}

		// The paths are those of the files the view brought, which changed on disk.
		Vector paths = m_receiver.get(models);
		refreshChangedFiles(paths);

		// Status is read again for the whole selection after the refresh, not only for the
		// returned paths.
		m_receiver.getAddin().updateStatus(models, RSCMService.UPDATE_UNITS);
	}

	/**
	 * Returns 4 when at least one unit is controlled, in a connected model, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		// Only controlled units enable the command, but execute does not filter, so the whole
		// selection goes to get.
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
		return "Get";
	}
}
