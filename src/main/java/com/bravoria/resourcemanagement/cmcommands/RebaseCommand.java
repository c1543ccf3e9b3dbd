package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

/**
 * Rebases the stream of the view of the first selected unit.
 */
public class RebaseCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private ICMClearCase m_receiver = null;

	/**
	 * Construct a command object
	 */
	public RebaseCommand(ICMClearCase aProvider, int group) {
		// The provider goes to the base class; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("rebase");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_REBASE_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_REBASE_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_REBASE_PROMPT"));
	}

	/**
	 * Rebases the stream of the first selected unit's view (or lets the Merge Manager ask with
	 * nothing selected), then refreshes the files the rebase changed.
	 */
	public void execute(UnitStatusCache models) {
		Vector paths = null;
		// The unit is fetched outside the try, so a failure there is not caught as a CMException.
		CMUnit unit = getFirstUnit(models);
		// A null unit reaches rebaseStream as null; otherwise only the unit's project, wrapped
		// anew, is passed.
		try {
			// rebaseStream reads the view tag from the unit it is given, which only projects carry.
			paths = m_receiver.rebaseStream(unit == null ? null : new CMUnit(unit.getProject()));
		} catch (CMException e) {
			ClearCasePlugin.logError(e.getMessage(), e);
		}
		// This runs even when the rebase failed, and then paths is still null.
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
		return "Rebase";
	}
}
