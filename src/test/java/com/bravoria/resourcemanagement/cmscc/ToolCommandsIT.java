/*
 * Runs the launcher, merge, build and help commands without starting ClearCase mode, then compares
 * the command lines that tool and toolLines read back. tool(n, id, selection...) runs a command
 * and returns its n recorded lines. markToolLog followed by toolLines is used when the command is
 * run separately, so that only the lines recorded after the mark are read. The build test changes
 * plug-in preferences and puts them back to their defaults in finally.
 */
package com.bravoria.resourcemanagement.cmscc;

import static com.bravoria.clearcase.ClearCaseFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.ClearCasePlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * The ClearCase tools the menu starts whatever view the selection lies in, in filesystem mode:
 * what their stand-ins were asked and what came back.
 */
public class ToolCommandsIT {
	private static final String BUILD = "com.bravoria.resourcemanagement.cmui.Build";

	@Test
	public void launchersPassTheSelectionOrNothing() throws Exception {
		IProject project = newProject(newFolder("tools"));
		// With a project selected, the find-checkouts tool is given the project's path.
		assertEquals(List.of("clearfindco.exe " + path(project)), tool(1, "IDS_FINDCO_BTN", project));
		String[][] cases = { { "IDS_FINDCO_BTN", "clearfindco.exe" }, { "IDS_CREATEVIEW_BTN", "clearviewtool.exe" },
				{ "IDS_JOINPROJ_BTN", "clearviewtool.exe -join" }, { "IDS_STARTVIEW_BTN", "cleardlg.exe /startview" },
				{ "IDS_STOPVIEW_BTN", "cleardlg.exe /stopview" }, { "IDS_MOUNTVOB_BTN", "cleardlg.exe /mount" },
				{ "IDS_UNMOUNTVOB_BTN", "cleardlg.exe /unmount" }, { "IDS_SCAN_BTN", "clearprojexp.exe" } };
		for (String[] c : cases) {
			// With nothing selected, each launcher is started with its bare command line.
			assertEquals(List.of(c[1]), tool(1, c[0]));
		}
	}

	@Test
	public void mergeManagerChangeLogIsReadAndDeleted() throws Exception {
		// The mark makes toolLines(1) return only the line that the merge manager records.
		markToolLog();
		String log = logged(() -> run("IDS_MERGEMGR_BTN"));
		String line = toolLines(1).get(0), cha = "clearmrgman.exe -cha ";
		assertTrue(line, line.startsWith(cha + new File(System.getProperty("java.io.tmpdir"), "merge-")));
		// The -cha change log is a temp file named merge-..., and it is gone once the command has
		// read it.
		assertFalse(new File(line.substring(cha.length())).exists());
		assertTrue(log, log.contains("MergeMan Changed File Log Deleted: " + line.substring(cha.length())));
	}

	@Test
	public void buildRunsTheChosenCommandInTheProject() throws Exception {
		IProject project = newProject(newFolder("build"));
		// The -f argument names the makefile <project>.mak in the project directory, quoted.
		String dir = path(project), name = project.getName(), mak = " -f \"" + dir + File.separator + name + ".mak\"";
		Files.write(new File(dir, name + ".mak").toPath(), "all:\n\techo built > built.txt\n".getBytes());
		IPreferenceStore store = ClearCasePlugin.getPlugin().getPreferenceStore();
		try {
			store.setValue(BUILD + "Cmd", 0);
			// The choice at index 0 runs clearmake on that makefile, and the second recorded line
			// is the echo that make runs.
			assertEquals(List.of("ClearCaseBuild.exe " + dir + " clearmake" + mak, "echo built > built.txt"), tool(2, "IDS_BUILD_BTN", project));
			// The build's file appears only after the command returns, so the test polls for it.
			assertTrue(waitFor(() -> new File(dir, "built.txt").exists()));
			store.setValue(BUILD + "Cmd", 2);
			store.setValue(BUILD + "String", "echo \"${ProjName}\" in ${ProjPath} at $(pwd)");
			// The plug-in replaces ${ProjName} and ${ProjPath}, and ProjPath ends in a slash;
			// $(pwd) is left to the shell, which runs in the project directory.
			assertEquals(List.of("ClearCaseBuild.exe " + dir + " echo \"" + name + "\" in " + dir + "/ at $(pwd)",
					name + " in " + dir + "/ at " + dir), tool(2, "IDS_BUILD_BTN", project));
		} finally {
			store.setToDefault(BUILD + "Cmd");
			store.setToDefault(BUILD + "String");
		}
		// With nothing selected there is no project to build, so the command returns false.
		assertFalse("nothing to build", run("IDS_BUILD_BTN"));
	}

	@Test
	public void helpRunsTheStartScriptAndThePluginsStopTheEndScript() throws Exception {
		assertEquals(List.of("help_start.sh"), tool(1, "IDS_HELP_BTN"));
		Bundle bundle = Platform.getBundle(ClearCasePlugin.PLUGIN_ID);
		markToolLog();
		// Stopping the bundle runs the end script, and starting it again leaves the plug-in
		// running for later tests.
		bundle.stop();
		bundle.start();
		assertEquals(List.of("help_end.sh"), toolLines(1));
	}
}
