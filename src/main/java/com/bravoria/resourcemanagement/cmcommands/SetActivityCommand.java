package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Sets the current activity of the UCM view of the first selected unit's project.
 */
public class SetActivityCommand extends Command {
	/**
	 * Receiver of this command.
	 */
	private ICMClearCase m_receiver = null;

	/**
	 * Construct a command object
	 */
	public SetActivityCommand(ICMClearCase aProvider, int group) {
		// The provider goes to the base class; m_receiver is assigned only in setCommandReceiver.
		super(group, aProvider);

		setImageFile("setactivity");

		m_menuText = new String(ResourceClass.GetResourceString("IDS_SET_ACTIVITY_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_SET_ACTIVITY_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_SET_ACTIVITY_PROMPT"));
	}

	/**
	 * Lets the user pick one of the activities of the view of the first selected unit's project
	 * and makes it the view's current activity.
	 */
	public void execute(UnitStatusCache models) {
		// Only the first unit counts; its project decides the view.
		CMUnit unit = getFirstUnit(models);
		if (unit == null) {
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}
		IProject project = unit.getProject();
		// The view tag is read from a CMUnit made from the project, the same way queryStatus reads
		// it.
		String viewTag = (String) new CMUnit(project).getProperty(RSCMService.VIEW_TAG);
		// The project's location is needed as the OS path given to getListOfActivities below.
		if (viewTag == null || project.getLocation() == null) {
			ClearCasePlugin.logTrace("Set activity: project " + project.getName()
					+ " is not in a view", null);
			return;
		}

		// The table maps each activity (first field of ClearCase's list) to its label (second
		// field); it is null when the view has no activities.
		final Hashtable acts = m_receiver.getListOfActivities(project.getLocation().toOSString());
		// An empty table also returns here, so the dialog never opens without elements.
		if (acts == null || acts.isEmpty()) {
			ClearCasePlugin.logTrace("Set activity: no activities in view " + viewTag, null);
			return;
		}

		// Display.getCurrent() is null off the UI thread, so execute must run on the UI thread.
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(
				Display.getCurrent().getActiveShell(), new LabelProvider() {
					public String getText(Object element) {
						// An activity with no label in the table is shown by its own toString.
						Object label = acts.get(element);
						return (label == null) ? element.toString() : label.toString();
					}
				});
		// The dialog reuses the command's button text as title and its prompt as message.
		dialog.setTitle(m_buttonText);
		dialog.setMessage(m_promptText);
		// With single selection, getFirstResult is the only pick.
		dialog.setMultipleSelection(false);
		// Hashtable key order is not defined, so the order given to the dialog is not fixed.
		dialog.setElements(acts.keySet().toArray());

		// Only an activity picked and confirmed with OK is set.
		if (dialog.open() == Window.OK && dialog.getFirstResult() != null) {
			// The chosen key is cast to String, so the table's keys must be Strings.
			m_receiver.setDefaultActivity(viewTag, (String) dialog.getFirstResult());
		}
	}

	/**
	 * Returns 4 when at least one selected unit lies in a project of a UCM view, else 0.
	 */
	public int queryStatus(UnitStatusCache models) {
		// A null or empty selection disables the command without looking at any unit.
		if (models == null || models.isEmpty()) {
			return 0;
		}
		if (CMUnitUtil.hasUnitsLike(models.getAllUnits(), new IFilter() {
			public boolean filter(Object o) {
				// Each unit's project is wrapped anew; a null VOB type fails the equals test and
				// does not count.
				CMUnit project = new CMUnit(((CMUnit) o).getProject());
				return project.getProperty(RSCMService.VIEW_TAG) != null
						&& "UCM".equals(project.getProperty(RSCMService.VOB_TYPE));
			}
		}, CMUnitUtil.FilterType.ATLEASTONE, false, false)) {
			return 4;
		}
		return 0;
	}

	public void setCommandReceiver(ICMCommandReceiver aProvider) {
		// The cast throws ClassCastException unless the receiver is an ICMClearCase.
		m_receiver = (ICMClearCase) aProvider;
	}

	public ICMCommandReceiver getCommandReceiver() {
		return m_receiver;
	}

	public String getOp() {
		return "SetActivity";
	}
}
