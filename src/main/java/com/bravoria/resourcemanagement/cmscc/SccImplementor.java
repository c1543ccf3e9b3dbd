package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMModelSettings;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.util.Vector;

import org.eclipse.core.runtime.IPath;

/**
 * The source control provider reached through the SCC API (JavaSccApi). One provider context is
 * initialized on first use and one project is open in it at a time: each call opens the project
 * of the model it is given (its local dir) when another one is open. A failed SCC call (a negative
 * code) is logged and thrown as a CMException; a missing library is thrown the same way.
 */
public class SccImplementor implements ICMImplementor {
	private static final String APP_NAME = ClearCasePlugin.PLUGIN_ID;

	/**
	 * The provider's context (projectData of the natives), null until sccInitialize succeeded.
	 */
	private int[] m_context = null;
	/**
	 * This holds the aux path the provider gave at initialization. It is empty until then and is
	 * passed to every sccOpenProject.
	 */
	private String m_auxPath = "";
	/**
	 * The local dir of the open project, null when none is open.
	 */
	private String m_projectDir = null;

	/**
	 * Nothing is initialized here; the first call to open does that.
	 */
	public SccImplementor() {
	}

	/**
	 * Initializes the provider and opens the model's project. The project path is the model's
	 * local dir, so getPath asks the provider for nothing.
	 */
	public synchronized void connect(CMModelSettings settings, boolean getPath) throws CMException {
		open(settings);
	}

	/**
	 * Diffs each unit with its previous version: silently (a quick diff) or in the provider's
	 * diff tool.
	 *
	 * @return whether any unit differs (SCC_I_FILEDIFFERS)
	 */
	public synchronized boolean compareWithPrevious(Vector units, CMModelSettings settings, final boolean isSilent)
			throws CMException {
		open(settings);
		boolean differs = false;
		for (int i = 0; i < units.size(); i++) {
			// A unit without a location is diffed as an empty path.
			final String path = path((CMUnit) units.elementAt(i));
			int code = call("sccDiff", new SccCall() {
				int call() {
					// Each unit is diffed in its own call, so each code can be compared with
					// SCC_I_FILEDIFFERS.
					return JavaSccApi.sccDiff(m_context, 1, path, isSilent ? JavaSccApi.SCC_DIFF_QUICK_DIFF : 0,
							new int[1], APP_NAME);
				}
			});
			// Once any unit differs, the result stays true. A failed diff throws from call and
			// stops the loop, so later units are not diffed.
			differs = differs || code == JavaSccApi.SCC_I_FILEDIFFERS;
		}
		return differs;
	}

	/**
	 * @return the paths of the units got
	 */
	public synchronized Vector get(Vector units, CMModelSettings settings) throws CMException {
		open(settings);
		// The array is built once, so the files passed and the paths returned have the same order
		// and size.
		final String[] files = paths(units);
		call("sccGet", new SccCall() {
			int call() {
				return JavaSccApi.sccGet(m_context, files.length, 0, files, 0, new int[files.length], APP_NAME);
			}
		});
		// Every requested path is returned, not only those the provider changed, since any
		// non-negative code counts as success for the whole call.
		Vector paths = new Vector();
		for (int i = 0; i < files.length; i++) {
			paths.addElement(files[i]);
		}
		return paths;
	}

	/**
	 * @param show show the command's options to the user, else only ask whether it has any
	 * @return whether the options were shown and accepted, or whether the command has options
	 */
	public synchronized boolean getCommandOptions(final int command, boolean show, CMModelSettings settings)
			throws CMException {
		open(settings);
		// A null local dir is passed as an empty string; open has opened no project for it.
		final String dir = text(settings.getProviderInfo().getLocalDir());
		if (show) {
			// The options count as accepted only when the code is exactly SCC_OK; an informational
			// code counts as not accepted.
			return call("sccGetCommandOptions", new SccCall() {
				int call() {
					return JavaSccApi.sccGetCommandOptions(m_context, command, 0, new int[1], dir);
				}
			}) == JavaSccApi.SCC_OK;
		}
		// Only SCC_I_ADV_SUPPORT means the command has options; any other non-error code counts as
		// none.
		return call("sccHasCommandOptions", new SccCall() {
			int call() {
				return JavaSccApi.sccHasCommandOptions(m_context, command, 0, dir);
			}
		}) == JavaSccApi.SCC_I_ADV_SUPPORT;
	}

	public synchronized void history(Vector units, CMModelSettings settings) throws CMException {
		open(settings);
		final String[] files = paths(units);
		call("sccHistory", new SccCall() {
			int call() {
				return JavaSccApi.sccHistory(m_context, files.length, 0, files, 0, new int[files.length], APP_NAME);
			}
		});
	}

	public synchronized void properties(Vector units, CMModelSettings settings) throws CMException {
		open(settings);
		for (int i = 0; i < units.size(); i++) {
			final String path = path((CMUnit) units.elementAt(i));
			call("sccProperties", new SccCall() {
				int call() {
					return JavaSccApi.sccProperties(m_context, 1, path, APP_NAME);
				}
			});
		}
	}

	/**
	 * Asks the provider for the states of the units, then reads each unit's status again.
	 */
	public synchronized void queryStatus(Vector units, CMModelSettings settings) throws CMException {
		open(settings);
		final String[] files = paths(units);
		call("sccQueryinfo", new SccCall() {
			int call() {
				return JavaSccApi.sccQueryinfo(m_context, files.length, files, new int[files.length], APP_NAME);
			}
		});
		// This runs only after the query succeeded. A failed query throws first, and no status is
		// read again.
		for (int i = 0; i < units.size(); i++) {
			((CMUnit) units.elementAt(i)).refreshStatus();
		}
	}

	public synchronized void remove(Vector units, String comment, CMModelSettings settings) throws CMException {
		open(settings);
		final String[] files = paths(units);
		// A null comment goes to the natives as an empty string.
		final String text = text(comment);
		call("sccRemove", new SccCall() {
			int call() {
				return JavaSccApi.sccRemove(m_context, files.length, 0, files, text, 0, new int[files.length],
						APP_NAME);
			}
		});
	}

	/**
	 * Renames elements: the units come in pairs, each element's old resource followed by the
	 * resource it is renamed to.
	 */
	public synchronized void rename(Vector units, CMModelSettings settings) throws CMException {
		open(settings);
		// Because of i + 1 < size, an odd last unit has no partner and is skipped. For example, 5
		// units give 2 renames.
		for (int i = 0; i + 1 < units.size(); i += 2) {
			final String from = path((CMUnit) units.elementAt(i));
			final String to = path((CMUnit) units.elementAt(i + 1));
			call("sccRename", new SccCall() {
				int call() {
					return JavaSccApi.sccRename(m_context, 1, from, to, APP_NAME);
				}
			});
		}
	}

	/**
	 * Starts the provider's own tool on the units (none is fine).
	 */
	public synchronized void runTool(Vector units, CMModelSettings settings) throws CMException {
		open(settings);
		final String[] files = paths(units);
		call("sccRunScc", new SccCall() {
			int call() {
				return JavaSccApi.sccRunScc(m_context, files.length, 0, files, "");
			}
		});
	}

	/**
	 * Hands the commands their receivers; the ClearCase implementor does it.
	 */
	public void updateUICommands(CMOperations operations) {
	}

	/**
	 * Closes the open project and releases the provider's context.
	 */
	public synchronized void close() {
		try {
			// closeProject clears m_projectDir before its call, so even a failed close leaves no
			// project recorded as open.
			closeProject();
			if (m_context != null) {
				call("sccUninitialize", new SccCall() {
					int call() {
						return JavaSccApi.sccUninitialize(m_context, APP_NAME);
					}
				});
			}
		} catch (CMException e) {
			// logged by call
		}
		// This is set to null whatever happened, so the next open initializes a new context.
		m_context = null;
	}

	/**
	 * Initializes the provider once and opens the project of the settings unless it is the open
	 * one. Settings without a local dir (those of models not connected) open no project.
	 */
	private void open(CMModelSettings settings) throws CMException {
		if (m_context == null) {
			// The handler is registered before sccInitialize, so it is in place from the first
			// native call.
			JavaSccApi.registerCallbackHandler(JavaSccApi.getDefaultCallbackHandler());
			// These one-element arrays are out-parameters that the native fills.
			final int[] context = new int[1];
			final String[] providerName = new String[1];
			final String[] auxPath = new String[1];
			call("sccInitialize", new SccCall() {
				int call() {
					return JavaSccApi.sccInitialize(context, 0, "", providerName, new int[1], auxPath, new int[2],
							new int[1], text(System.getProperty("user.name")));
				}
			});
			// This is set only after sccInitialize succeeded. On failure call throws and m_context
			// stays null, so the next open tries again.
			m_context = context;
			m_auxPath = text(auxPath[0]);
			ClearCasePlugin.logTrace("SccImplementor: initialized the SCC provider " + providerName[0], null);
		}
		final String dir = settings.getProviderInfo().getLocalDir();
		// The same dir as the open project needs nothing. A null dir leaves whatever project is
		// already open in place.
		if (dir == null || dir.equals(m_projectDir)) {
			return;
		}
		// Only one project may be open at a time, so the previous one is closed before the new one
		// opens.
		closeProject();
		call("sccOpenProject", new SccCall() {
			int call() {
				// The dir is passed both as the project name and as the local path.
				return JavaSccApi.sccOpenProject(m_context, JavaSccApi.SCC_OP_SILENTOPEN, dir, dir, "", m_auxPath,
						text(System.getProperty("user.name")), 0, "");
			}
		});
		// This is recorded only after sccOpenProject succeeded. On failure no project is recorded,
		// because closeProject already cleared it.
		m_projectDir = dir;
	}

	private void closeProject() throws CMException {
		if (m_projectDir != null) {
			// The dir is cleared before the call, so a failing sccCloseProject is not tried again
			// for this project.
			m_projectDir = null;
			call("sccCloseProject", new SccCall() {
				int call() {
					return JavaSccApi.sccCloseProject(m_context, APP_NAME);
				}
			});
		}
	}

	/**
	 * Makes one native call.
	 *
	 * @return the code of the call, SCC_OK or informational (positive)
	 * @throws CMException when the code is an error or the library (or the native) is missing
	 */
	private int call(String name, SccCall call) throws CMException {
		int code;
		String message;
		try {
			code = call.call();
			// Zero and positive codes are success (SCC_OK or informational); only negative codes
			// are errors.
			if (code >= JavaSccApi.SCC_OK) {
				return code;
			}
			message = "SccImplementor: " + name + " failed: " + JavaSccApi.errToString(code) + " (" + code + ")";
		} catch (LinkageError e) {
			message = "SccImplementor: " + name + " is not available: " + e;
		}
		ClearCasePlugin.logError(message, null);
		// Every failure is logged here before it is thrown, so callers need not log it again.
		throw new CMException(message);
	}

	/**
	 * @return the locations of the units, as the natives take them
	 */
	private static String[] paths(Vector units) {
		String[] paths = new String[units.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = path((CMUnit) units.elementAt(i));
		}
		return paths;
	}

	private static String path(CMUnit unit) {
		IPath location = unit.getResource().getLocation();
		// A resource without a location becomes an empty path, which still keeps its place in the
		// array.
		return location == null ? "" : location.toOSString();
	}

	/**
	 * The natives take no null strings.
	 */
	private static String text(String text) {
		return text == null ? "" : text;
	}

	/**
	 * One native call, made by call(String, SccCall).
	 */
	private abstract static class SccCall {
		/**
		 * This returns the native's raw code; call(String, SccCall) decides whether it is an
		 * error.
		 */
		abstract int call();
	}
}
