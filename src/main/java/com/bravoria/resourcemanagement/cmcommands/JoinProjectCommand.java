package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Joins a UCM project.
 */
public class JoinProjectCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private ICMClearCase m_receiver = null;

	/**
	 * Construct a command object
	 */
	public JoinProjectCommand(ICMClearCase aProvider, int group) {
		// The base class gets the provider, but m_receiver here is assigned only by
		// setCommandReceiver.
		super(group, aProvider);

		setImageFile("joinproj");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_JOINPROJ_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_JOINPROJ_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_JOINPROJ_PROMPT"));
	}

	/**
	 * Joins a UCM project; the selection is not used.
	 */
	public void execute(UnitStatusCache models) {
		// This relies on setCommandReceiver having set m_receiver before the command is executed.
		m_receiver.joinProj();
	}

	/**
	 * Always returns 4.
	 */
	public int queryStatus(UnitStatusCache models) {
		// Always enabled, with or without a selection.
		return 4;
	}

	public void setCommandReceiver(ICMCommandReceiver aProvider) {
		// The cast throws ClassCastException unless the receiver is an ICMClearCase; null is
		// stored as is.
		m_receiver = (ICMClearCase) aProvider;
	}

	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}

	public String getOp() {
		return "JoinProject";
	}
}
