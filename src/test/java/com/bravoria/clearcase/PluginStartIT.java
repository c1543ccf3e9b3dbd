/*
 * Checks, inside a running workbench, that the plug-in bundle is active and its service starts in
 * filesystem mode. It checks that commands found by their localized button text are wired to the
 * expected receivers, and that every action the plug-in contributes maps to a command and a
 * ClearCaseActionDelegate. It also checks that the plug-in's activity can be enabled.
 */
package com.bravoria.clearcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.team.core.CCPluginContribution;
import com.bravoria.resourcemanagement.cmcommands.Command;
import com.bravoria.resourcemanagement.cmcommands.ConnectToClearCaseCommand;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.SccClearCaseImplementor;
import com.bravoria.resourcemanagement.cmui.ClearCaseActionDelegate;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class PluginStartIT {

	@Test
	public void pluginStartsWithServiceAndWiredCommands() {
		assertEquals(Bundle.ACTIVE, Platform.getBundle(ClearCasePlugin.PLUGIN_ID).getState());
		RSCMService service = RSCMService.getInstance();
		// The plug-in must hand out the same singleton that RSCMService.getInstance returns, not a
		// second service.
		assertSame(service, ClearCasePlugin.getCMService());
		assertTrue(service.isFilesystemMode());
		// Commands are looked up by their localized button text, not by the resource key, so each
		// key goes through ResourceClass first.
		Command connect = service.getCommand(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_BTN"));
		assertTrue(connect instanceof ConnectToClearCaseCommand);
		assertSame(service, connect.getCommandReceiver());
		assertTrue(service.getCommand(ResourceClass.GetResourceString("IDS_CHECKIN_BTN")).getCommandReceiver() instanceof CMOperations);
		assertTrue(service.getCommand(ResourceClass.GetResourceString("IDS_HELP_BTN")).getCommandReceiver() instanceof SccClearCaseImplementor);
	}

	@Test
	public void menuHasOneActionPerCommand() throws Exception {
		int actions = 0;
		for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets")) {
			// Action sets of other plug-ins use the same extension point and are skipped.
			if (!set.getContributor().getName().equals(ClearCasePlugin.PLUGIN_ID)) {
				continue;
			}
			for (IConfigurationElement action : set.getChildren("action")) {
				// The key is the action id minus the common prefix, e.g.
				// com.bravoria.clearcase.IDS_CHECKIN_BTN gives IDS_CHECKIN_BTN, the same prefix
				// the fixture's delegate lookup puts back.
				String key = action.getAttribute("id").substring("com.bravoria.clearcase.".length());
				assertNotNull(key, RSCMService.getInstance().getCommand(ResourceClass.GetResourceString(key)));
				assertTrue(action.createExecutableExtension("class") instanceof ClearCaseActionDelegate);
				actions++;
			}
		}
		// Exactly 30 actions; adding an action to the menu or removing one must change this count.
		assertEquals(30, actions);
		IMenuManager menuBar = ((WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow()).getMenuBarManager();
		assertTrue(menuBar.find("com.bravoria.clearcase.menu").isVisible());
	}

	@Test
	public void activityAllowsThePlugin() {
		assertTrue(CCPluginContribution.enableActivity());
	}
}
