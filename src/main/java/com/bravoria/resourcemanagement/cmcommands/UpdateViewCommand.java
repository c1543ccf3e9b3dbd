package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

/**
 * Updates the snapshot view of the first selected unit.
 */
public class UpdateViewCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private ICMClearCase m_receiver = null;

	/**
	 * Construct a command object
	 */
	public UpdateViewCommand(ICMClearCase aProvider, int group) {
		super(group, aProvider);

		setImageFile("updateview");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_UPDATEVIEW_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_UPDATEVIEW_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_UPDATEVIEW_PROMPT"));
	}

	/**
	 * Updates the snapshot view at the first selected unit (the whole view with nothing selected),
	 * then refreshes the files the update changed.
	 */
	public void execute(UnitStatusCache models) {
		// This stays null when the update throws. refreshChangedFiles is called with it either
		// way.
		Vector paths = null;
		try {
			paths = m_receiver.updateSnapshotView(getFirstUnitPath(models));
		} catch (CMException e) {
			// A failed update is only logged; nothing is rethrown to the caller.
			ClearCasePlugin.logError(e.getMessage(), e);
		}
		refreshChangedFiles(paths);
	}

	/**
	 * Returns 4 when at least one selected unit lies in a project of a snapshot view, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		// A null or empty selection disables the command before any unit is read.
		if (models == null || models.isEmpty()) {
			return 0;
		}
		if (CMUnitUtil.hasUnitsLike(models.getAllUnits(), new IFilter() {
			public boolean filter(Object o) {
				// The view type is read from the session properties of the unit's project, not of
				// the unit itself.
				CMUnit project = new CMUnit(((CMUnit) o).getProject());
				// Calling equals on the constant means a missing property (null) counts as not a
				// snapshot, rather than throwing.
				return "SNAPSHOT".equals(project.getProperty(RSCMService.VIEW_TYPE));
			}
		}, CMUnitUtil.FilterType.ATLEASTONE, false, false)) {
			return 4;
		}
		return 0;
	}

	public void setCommandReceiver(ICMCommandReceiver aProvider) {
		m_receiver = (ICMClearCase) aProvider;
	}

	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}

	public String getOp() {
		return "UpdateView";
	}
}
