package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import org.eclipse.core.resources.IProject;

/**
 * Builds the project of the first selected unit with the build command of the preferences.
 */
public class BuildCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private ICMClearCase m_receiver = null;

	/**
	 * Construct a command object
	 */
	public BuildCommand(ICMClearCase aProvider, int group) {
		super(group, aProvider);

		setImageFile("build");

		// The button text becomes this command's key in the service's command table, so it must
		// differ from every other command's button text.
		m_menuText = new String(ResourceClass.GetResourceString("IDS_BUILD_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_BUILD_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_BUILD_PROMPT"));
	}

	/**
	 * Builds the project of the first selected unit.
	 */
	public void execute(UnitStatusCache models) {
		// Only the first selected unit counts; the rest are ignored.
		CMUnit unit = getFirstUnit(models);
		if (unit == null) {
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}
		IProject project = unit.getProject();
		// A project without a local location can't be built.
		if (project.getLocation() == null) {
			ClearCasePlugin.logTrace("Build: no location for project " + project.getName(), null);
			return;
		}
		// The build gets the project's file system path and its name.
		m_receiver.build(project.getLocation().toOSString(), project.getName());
	}

	/**
	 * Returns 4 when a unit is selected, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		// Any selected unit enables the command, whether its model is connected or not.
		if (getFirstUnit(models) != null) {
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
		return "Build";
	}
}
