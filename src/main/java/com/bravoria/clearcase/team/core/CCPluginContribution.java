/*
 * Asks the workbench activity support, on the UI thread, whether the contribution with the ids
 * below may be used. enableActivity builds a private instance, runs it through syncExec so run
 * stores the answer in m_allowed, then returns that flag, or false when no workbench display
 * exists.
 */
package com.bravoria.clearcase.team.core;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPluginContribution;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.WorkbenchActivityHelper;

public class CCPluginContribution implements Runnable,
		IPluginContribution {
	public static boolean enableActivity() {
		CCPluginContribution pc = new CCPluginContribution();
		Display disp = null;
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbench wkb = PlatformUI.getWorkbench();
			if (wkb != null) {
				disp = wkb.getDisplay();
			}
		}
		if (disp != null) {
			// syncExec blocks until run has finished, so m_allowed is already set when it is read
			// on the next line.
			Display.getDefault().syncExec(pc);
			return pc.m_allowed;
		} else
			return false;
	}

	public void run() {
		m_allowed = WorkbenchActivityHelper.allowUseOf(this);
	}

	public String getLocalId() {
		return "com.bravoria.clearcase";
	}

	public String getPluginId() {
		return "com.bravoria.clearcase";
	}

	private CCPluginContribution() {
	}

	private boolean m_allowed = false;
}
