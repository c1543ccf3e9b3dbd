package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Runs the ClearCase tool on the selected units.
 */
public class RunToolCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private CMOperations m_receiver = null;

	/**
	 * Construct a command object
	 */
	public RunToolCommand(CMOperations aProvider, int group) {
		// The provider goes to the base class; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("runtool");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_RUNTOOL_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_RUNTOOL_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_RUNTOOL_PROMPT"));
	}

	/**
	 * Runs the tool; with nothing selected it runs without units.
	 */
	public void execute(UnitStatusCache models) {
		// The receiver accepts a null or empty selection.
		m_receiver.runTool(models);
	}

	/**
	 * Always returns 4.
	 */
	public int queryStatus(UnitStatusCache models) {
		// Always enabled, with or without a selection.
		return 4;
	}

	public void setCommandReceiver(ICMCommandReceiver aProvider) {
		// The cast throws ClassCastException unless the receiver is a CMOperations; null is stored
		// as is.
		m_receiver = (CMOperations) aProvider;
	}

	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}

	public String getOp() {
		// Fixed operation name of this command.
		return "RunTool";
	}
}
