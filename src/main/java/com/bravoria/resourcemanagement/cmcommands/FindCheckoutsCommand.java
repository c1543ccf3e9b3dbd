package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Finds the checkouts under the first selected unit.
 */
public class FindCheckoutsCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private ICMClearCase m_receiver = null;

	/**
	 * Construct a command object
	 */
	public FindCheckoutsCommand(ICMClearCase aProvider, int group) {
		// The base class gets the provider; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("findco");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_FINDCO_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_FINDCO_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_FINDCO_PROMPT"));
	}

	/**
	 * Finds the checkouts under the first selected unit, or anywhere with nothing selected.
	 */
	public void execute(UnitStatusCache models) {
		// Only the one path from getFirstUnitPath is passed; the rest of the selection plays no
		// part.
		m_receiver.findCheckOuts(getFirstUnitPath(models));
	}

	/**
	 * Always returns 4.
	 */
	public int queryStatus(UnitStatusCache models) {
		// Always enabled, with or without a selection.
		return 4;
	}

	public void setCommandReceiver(ICMCommandReceiver aProvider) {
		// The cast throws ClassCastException unless the receiver is an ICMClearCase.
		m_receiver = (ICMClearCase) aProvider;
	}

	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}

	public String getOp() {
		return "FindCheckouts";
	}
}
