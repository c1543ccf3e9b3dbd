package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Undoes the checkout of the selected units that are checked out.
 */
public class UndoCheckoutCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private CMOperations m_receiver = null;

	/**
	 * Construct a command object
	 */
	public UndoCheckoutCommand(CMOperations aProvider, int group) {
		// The provider goes to the base class; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("undocheckout");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_PROMPT"));
	}

	/**
	 * Drops the units that are not checked out and undoes the checkout of the others.
	 */
	public void execute(UnitStatusCache models) {
		// A null selection is only traced; nothing runs.
		if (models == null) {
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}

		// Drop units that are not checked out
		CMUnitUtil.hasUnitsLike(models, new IFilter() {
			public boolean filter(Object o) {
				CMUnit unit = (CMUnit) o;
				// A true result marks a unit that is not checked out; each element must be a
				// CMUnit or the cast throws.
				return !unit.isCheckedOut(true);
			}
		}, CMUnitUtil.FilterType.ALL, true, true);
		// The result of hasUnitsLike is ignored; only what is left in models matters. If nothing
		// is left, neither the undo nor the status update runs.
		if (!models.isEmpty()) {
			m_receiver.uncheckout(models);

			// Status is updated only for the units that went to uncheckout, after the undo.
			m_receiver.getAddin().updateStatus(models, RSCMService.UPDATE_UNITS);
		}
	}

	/**
	 * Returns 4 when at least one unit is in a connected model and checked out, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		// Enabling needs a checked-out unit in a connected model, while execute filters with
		// isCheckedOut(true) and tests no connection.
		if (hasConnectedUnitsLike(models, CMUnitUtil.Filters.CheckedOut)) {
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
		return "UndoCheckOut";
	}
}
