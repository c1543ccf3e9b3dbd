package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

/**
 * Shows the version tree of the first selected unit.
 */
public class VersionTreeCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private ICMClearCase m_receiver = null;

	/**
	 * Construct a command object
	 */
	public VersionTreeCommand(ICMClearCase aProvider, int group) {
		super(group, aProvider);

		setImageFile("versiontree");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_VERSIONTREE_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_VERSIONTREE_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_VERSIONTREE_PROMPT"));
	}

	/**
	 * Opens the version tree of the first selected unit, or the bare browser with nothing selected.
	 */
	public void execute(UnitStatusCache models) {
		// The command is called even when there is no selection.
		m_receiver.versionTree(getFirstUnitPath(models));
	}

	/**
	 * Returns 4 when at least one selected unit is controlled, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		// No selection disables the command here, though execute would still run with none.
		if (models == null || models.isEmpty()) {
			return 0;
		}
		// With ATLEASTONE, one controlled unit is enough to enable the command for the whole
		// selection.
		if (CMUnitUtil.hasUnitsLike(models.getAllUnits(), CMUnitUtil.Filters.Controlled,
				CMUnitUtil.FilterType.ATLEASTONE, false, false)) {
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
		return "VersionTree";
	}
}
