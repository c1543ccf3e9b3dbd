package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.clearcase.team.core.CCPluginContribution;
import com.bravoria.resourcemanagement.cmcommands.Command;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The menu action of one command. plugin.xml names the command's button-text resource key as the
 * class parameter ("ClearCaseActionDelegate:IDS_CHECKOUT_BTN"); the command is looked up by that
 * text. The window's selection is kept in RSCMService.getListOfSelections().
 */
public class ClearCaseActionDelegate implements IWorkbenchWindowActionDelegate, IExecutableExtension, IUpdateUIListener {
	private String m_key;
	private IWorkbenchWindow m_window;
	private IAction m_action;
	private SelectionMapToCMUnits m_selection;

	/**
	 * Only a String parameter is kept; otherwise m_key stays null, getCommand returns null and the
	 * action is never enabled.
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		if (data instanceof String) {
			m_key = (String) data;
		}
	}

	public void init(IWorkbenchWindow window) {
		m_window = window;
		// Every delegate registers itself here, and dispose must remove it so the service stops
		// notifying a disposed action.
		RSCMService.getInstance().getListOfUpdateUIListeners().add(this);
	}

	public void dispose() {
		RSCMService.getInstance().getListOfUpdateUIListeners().remove(this);
	}

	private Command getCommand() {
		// The key is turned into its localized button text, and the command is looked up by that
		// text, not by the key.
		return m_key == null ? null : RSCMService.getInstance().getCommand(ResourceClass.GetResourceString(m_key));
	}

	/**
	 * Keeps the selection; a text selection stands for the file of the active editor.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		m_action = action;
		IStructuredSelection structured = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : null;
		UnitStatusCache units = null;
		// Before the window has a page, no part is found and the editor's file is not used.
		IWorkbenchPart part = m_window == null || m_window.getActivePage() == null ? null : m_window.getActivePage().getActivePart();
		// The editor's file is used only when the selection is not structured, for example text
		// selected in an editor.
		if (structured == null && part instanceof IEditorPart) {
			IResource res = ((IEditorPart) part).getEditorInput().getAdapter(IResource.class);
			if (res != null) {
				Vector v = new Vector();
				v.add(res);
				units = CMTypeConverter.getUSCacheFromVector(v);
			}
		}
		m_selection = new SelectionMapToCMUnits(selection, structured, units);
		if (m_window != null) {
			// Kept per window, so this entry is replaced by whichever action saw the selection
			// last.
			RSCMService.getInstance().getListOfSelections().put(m_window, m_selection);
		}
		Command command = getCommand();
		if (command != null) {
			action.setText(command.getMenuText());
			action.setToolTipText(command.getPromptText());
			action.setDescription(command.getPromptText());
		}
		updateEnablement();
	}

	public void run(IAction action) {
		Command command = getCommand();
		if (command != null) {
			// getUnits builds a new cache each time, so the command may filter it without changing
			// m_selection.
			command.execute(getUnits());
		}
	}

	public void update(SelectionMapToCMUnits selectionMap, boolean refreshAll) {
		updateEnablement();
	}

	/**
	 * Called after connecting to ClearCase or going back to filesystem mode.
	 */
	public void onConnectToCC() {
		updateEnablement();
	}

	/**
	 * @return the units of the selection this action last saw; the window's entry in
	 *         getListOfSelections() may come from another action
	 */
	private UnitStatusCache getUnits() {
		return m_selection == null ? new UnitStatusCache() : m_selection.getUnits();
	}

	/**
	 * Enables the action iff activities allow the plug-in and the command can run on the
	 * selection; runs on the UI thread.
	 */
	private void updateEnablement() {
		final IAction action = m_action;
		if (action == null || m_window == null) {
			return;
		}
		Display display = m_window.getWorkbench().getDisplay();
		if (display.isDisposed()) {
			return;
		}
		// From any other thread the check is re-run later on the UI thread, and it reads m_action
		// at that time.
		if (Display.getCurrent() != display) {
			display.asyncExec(new Runnable() {
				public void run() {
					updateEnablement();
				}
			});
			return;
		}
		Command command = getCommand();
		// The action is enabled only when queryStatus returns exactly 4.
		action.setEnabled(command != null && CCPluginContribution.enableActivity() && command.queryStatus(getUnits()) == 4);
	}
}
