package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Hijacks the selected checked-in units: they are made writable without a checkout.
 */
public class HijackCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private RSCMService m_receiver = null;

	/**
	 * Construct a command object
	 */
	public HijackCommand(RSCMService aProvider, int group) {
		// The provider goes to the base class; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("hijack");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_HIJACK_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_HIJACK_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_HIJACK_PROMPT"));
	}

	/**
	 * Hijacks the selected units; the service skips those that are not checked in.
	 */
	public void execute(UnitStatusCache models) {
		// A null selection is only traced; nothing runs.
		if (models == null) {
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}

		// The whole selection is passed on; no filtering happens in this class.
		m_receiver.hijack(models);
	}

	/**
	 * Returns 4 when at least one unit is checked in, in a connected model, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		if (hasConnectedUnitsLike(models, new IFilter() {
			public boolean filter(Object o) {
				// Each element is cast to CMUnit, so any other object in the selection throws
				// ClassCastException here.
				return ((CMUnit) o).isCheckedIn();
			}
		})) {
			return 4;
		}
		return 0;
	}

	public void setCommandReceiver(ICMCommandReceiver aProvider) {
		// The cast throws ClassCastException unless the receiver is an RSCMService.
		m_receiver = (RSCMService) aProvider;
	}

	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}

	public String getOp() {
		return "Hijack";
	}
}
