package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmscc.ICMClearCase;

import java.io.IOException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: its log, its preference store and the workbench helpers the commands
 * use.
 */
public class ClearCasePlugin extends AbstractUIPlugin {
	/**
	 * The bundle's symbolic name; it is also the qualifier of the session properties set on
	 * projects.
	 */
	public static final String PLUGIN_ID = "com.bravoria.clearcase";

	private static ClearCasePlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set here and cleared in stop(). getPluginBundle, both saveAllEditors and
		// getInstallLocation dereference it without a check, so they throw before start and after
		// stop.
		plugin = this;
	}

	/**
	 * Leaves ClearCase mode and stops the ClearCase help, whatever the mode.
	 */
	public void stop(BundleContext context) throws Exception {
		// isClearCaseMode() is false while a shut down runs, so a second stop during one does not
		// start another. The help is killed in either mode.
		if (RSCMService.getInstance().isClearCaseMode()) {
			RSCMService.getInstance().shutDown(true);
		}
		((ICMClearCase) RSCMService.getInstance().getModelSettings().getImplementor()).kill_help();
		// Cleared before super.stop, so anything logged after this point goes to standard error.
		plugin = null;
		super.stop(context);
	}

	public static ClearCasePlugin getPlugin() {
		return plugin;
	}

	public static Bundle getPluginBundle() {
		return plugin.getBundle();
	}

	public static Object getCMService() {
		return RSCMService.getInstance();
	}

	/**
	 * Writes to the plug-in's log, or to standard error when no plug-in runs.
	 */
	private static void log(int severity, String message, Throwable t) {
		// Used before start and after stop, when no plug-in log exists.
		if (plugin == null) {
			System.err.println(message);
			if (t != null) {
				t.printStackTrace();
			}
		} else {
			plugin.getLog().log(new Status(severity, PLUGIN_ID, message, t));
		}
	}

	public static void logTrace(String message, Throwable t) {
		log(IStatus.INFO, message, t);
	}

	/**
	 * The level and the flag are not read; this always logs at INFO, like logTrace.
	 */
	public static void logTraceOptional(String message, int level, boolean flag, Throwable t) {
		logTrace(message, t);
	}

	public static void logError(String message, Throwable t) {
		log(IStatus.ERROR, message, t);
	}

	public static Display getCurrentDisplay() {
		Display display = Display.getCurrent();
		// getCurrent is null off the UI thread, so other threads get the default display.
		return display == null ? Display.getDefault() : display;
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Null when the workbench is not running, or when it has no active window.
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
	}

	/**
	 * Saves the dirty editors as the SaveAllEditors preference says: 0 asks, 1 saves, 2 leaves
	 * them.
	 * 
	 * @return false if the user cancelled
	 */
	public static boolean saveAllEditors() {
		int pref = plugin.getPreferenceStore().getInt("com.bravoria.resourcemanagement.cmui.SaveAllEditors");
		// 2 returns true without saving. 0 asks first. Any other value, not only 1, saves without
		// asking.
		return pref == 2 || PlatformUI.getWorkbench().saveAllEditors(pref == 0);
	}

	/**
	 * Saves the dirty editors of the given resources, as saveAllEditors() does.
	 */
	public static boolean saveAllEditors(IResource[] resources) {
		int pref = plugin.getPreferenceStore().getInt("com.bravoria.resourcemanagement.cmui.SaveAllEditors");
		return pref == 2 || IDE.saveAllEditors(resources, pref == 0);
	}

	/**
	 * @return the folder the plug-in is installed in
	 */
	public static IPath getInstallLocation() {
		try {
			return new Path(FileLocator.getBundleFile(plugin.getBundle()).getAbsolutePath());
		} catch (IOException e) {
			logError("ClearCasePlugin: no install location", e);
			// On failure the caller gets an empty path, not null.
			return new Path("");
		}
	}
}
