package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Mounts a VOB.
 */
public class MountVobCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private ICMClearCase m_receiver = null;

	/**
	 * Construct a command object
	 */
	public MountVobCommand(ICMClearCase aProvider, int group) {
		// The base class gets the provider, but m_receiver here is assigned only by
		// setCommandReceiver.
		super(group, aProvider);

		setImageFile("mountvob");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_MOUNTVOB_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_MOUNTVOB_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_MOUNTVOB_PROMPT"));
	}

	/**
	 * Mounts a VOB; the selection is not used.
	 */
	public void execute(UnitStatusCache models) {
		// This relies on setCommandReceiver having set m_receiver before the command is executed.
		m_receiver.mountVob();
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
		return "MountVob";
	}
}
