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
 * Undoes the hijack of the selected hijacked units.
 */
public class UndoHijackCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private CMOperations m_receiver = null;

	/**
	 * Construct a command object
	 */
	public UndoHijackCommand(CMOperations aProvider, int group) {
		super(group, aProvider);

		setImageFile("undohijack");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_UNDO_HIJACK_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_UNDO_HIJACK_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_UNDO_HIJACK_PROMPT"));
	}

	/**
	 * Drops the units that are not hijacked and undoes the hijack of the others.
	 */
	public void execute(UnitStatusCache models) {
		// A null selection is only traced; nothing runs.
		if (models == null) {
			// A null selection is traced at level 3 and leaves the receiver and the add-in
			// untouched.
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}

		// Keep only the hijacked units
		CMUnitUtil.hasUnitsLike(models, new IFilter() {
			public boolean filter(Object o) {
				CMUnit unit = (CMUnit) o;
				// This filter matches the units to drop, so it tests for not hijacked. isHijacked
				// uses the cached status and asks ClearCase only while that status is still 0.
				return !unit.isHijacked();
			}
		}, CMUnitUtil.FilterType.ALL, true, true);
		// When no hijacked unit remains, neither the receiver nor the add-in is called.
		if (!models.isEmpty()) {
			m_receiver.undoHijack(models);

			// This runs after undoHijack, so the add-in sees the statuses the undo left.
			m_receiver.getAddin().updateStatus(models, RSCMService.UPDATE_UNITS);
		}
	}

	/**
	 * Returns 4 when at least one unit is hijacked, in a connected model, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		// Unlike the filter in execute, this one matches the hijacked units themselves.
		if (hasConnectedUnitsLike(models, new IFilter() {
			public boolean filter(Object o) {
				return ((CMUnit) o).isHijacked();
			}
		})) {
			return 4;
		}
		return 0;
	}

	public void setCommandReceiver(ICMCommandReceiver aProvider) {
		// A receiver that is not a CMOperations makes this cast throw a ClassCastException.
		m_receiver = (CMOperations) aProvider;
	}

	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}

	public String getOp() {
		return "UndoHijack";
	}
}
