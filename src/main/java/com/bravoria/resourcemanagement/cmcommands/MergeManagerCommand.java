package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

/**
 * Opens the ClearCase Merge Manager.
 */
public class MergeManagerCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private ICMClearCase m_receiver = null;

	/**
	 * Construct a command object
	 */
	public MergeManagerCommand(ICMClearCase aProvider, int group) {
		// The provider goes to the base class; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("mergemgr");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_MERGEMGR_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_MERGEMGR_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_MERGEMGR_PROMPT"));
	}

	/**
	 * Opens the Merge Manager, then refreshes the files the merges changed.
	 */
	public void execute(UnitStatusCache models) {
		Vector paths = null;
		try {
			// Only the first unit is passed; a CMException is logged and not rethrown.
			paths = m_receiver.launchMergeManager(getFirstUnit(models));
		} catch (CMException e) {
			ClearCasePlugin.logError(e.getMessage(), e);
		}
		// This runs even when the Merge Manager call failed, and then paths is still null.
		refreshChangedFiles(paths);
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
		return "MergeManager";
	}
}
