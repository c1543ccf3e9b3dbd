/*
 * Runs the view-bound ClearCase tools in ClearCase mode and checks both the command lines recorded
 * for them and the views they changed. Each test first builds its views, streams and elements with
 * cleartool and newProjectInView, and only then calls connect. The After method shuts the service
 * down. s_count gives each UCM project and activity set a name of its own within the run. The ucm
 * helper creates the project with an integration stream and a development stream and returns the
 * development stream's selector.
 */
package com.bravoria.resourcemanagement.cmscc;

import static com.bravoria.clearcase.ClearCaseFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.RSCMService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Test;

/**
 * The ClearCase tools the menu starts on the view of the selection, in ClearCase mode: what their
 * stand-ins were asked and what came back.
 */
public class ViewCommandsIT {
	/**
	 * Raised before each use, so the first name ends in 1.
	 */
	private static int s_count = 0;

	private static void connect() {
		RSCMService.getInstance().startClearCaseMode("7.1", null);
	}

	@After
	public void disconnect() {
		RSCMService.getInstance().shutDown(false);
	}

	/**
	 * @return the development stream of a new UCM project with an integration stream NAME_int
	 */
	private static String ucm(String name) throws Exception {
		cleartool("mkproject", "-in", "pvob", name);
		cleartool("mkstream", "-integration", "-in", name, name + "_int");
		cleartool("mkstream", "-in", name, name + "_dev");
		return "stream:" + name + "_dev@/pvob";
	}

	@Test
	public void versionTreeAndEditViewPropertiesPassTheirPaths() throws Exception {
		IProject a = newProjectInView("-snapshot", null), b = newProjectInView("-snapshot", null);
		IFile file = element(a, "v.txt", "one");
		connect();
		assertEquals(List.of("clearvtree.exe " + path(file)), tool(1, "IDS_VERSIONTREE_BTN", file));
		// With nothing selected there is no element to show, so the command returns false.
		assertFalse(run("IDS_VERSIONTREE_BTN"));
		// When every selected resource lies in one view, that view's path is passed; when they lie
		// in two views, or nothing is selected, no path is passed.
		assertEquals(List.of("cleardlg.exe /viewprop " + path(a)), tool(1, "IDS_EDITVIEWPROPS_BTN", a, file));
		assertEquals(List.of("cleardlg.exe /viewprop"), tool(1, "IDS_EDITVIEWPROPS_BTN", a, b));
		assertEquals(List.of("cleardlg.exe /viewprop"), tool(1, "IDS_EDITVIEWPROPS_BTN"));
	}

	@Test
	public void setActivityOffersTheViewsActivitiesAndSetsTheChosenOne() throws Exception {
		String name = "act" + ++s_count;
		IProject project = newProjectInView("-snapshot", ucm(name));
		// without a headline, the activity is offered under its name
		cleartool("mkactivity", "-in", name + "_dev", "-headline", "", name + "_0");
		// The activities are made out of name order, so the expected list shows the order the
		// dialog uses rather than the order of creation.
		cleartool("mkactivity", "-in", name + "_dev", "-headline", "Second fix", name + "_2");
		cleartool("mkactivity", "-in", name + "_dev", "-headline", "First fix", name + "_1");
		connect();
		List<String> offered = new ArrayList<String>();
		// The predicate waits for the dialog titled like the command whose table already holds all
		// three activities; the action records their texts, selects "Second fix" and presses OK by
		// sending a Selection event.
		whenShellOpens(shell -> shell.getText().equals(button("IDS_SET_ACTIVITY_BTN"))
				&& widgets(shell).stream().anyMatch(c -> c instanceof Table && ((Table) c).getItemCount() == 3), shell -> {
			for (Control c : widgets(shell)) {
				if (c instanceof Table) {
					for (int i = 0; i < 3; i++) {
						offered.add(((Table) c).getItem(i).getText());
					}
					((Table) c).setSelection(offered.indexOf("Second fix"));
				}
			}
			for (Control c : widgets(shell)) {
				if (c instanceof Button && ((Button) c).getText().equals(IDialogConstants.OK_LABEL)) {
					c.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		assertTrue(run("IDS_SET_ACTIVITY_BTN", project));
		assertEquals(List.of(name + "_0", "First fix", "Second fix"), offered);
		String tag = (String) project.getSessionProperty(RSCMService.VIEW_TAG);
		// The view's current activity is the one headlined "Second fix", whose name ends in _2.
		assertEquals(name + "_2", cleartool("lsactivity", "-cact", "-short", "-view", tag));
	}

	@Test
	public void updateViewLoadsTheLatestVersionAndRefreshesTheFile() throws Exception {
		IProject project = newProjectInView("-snapshot", null);
		IFile file = element(project, "u.txt", "one");
		File disk = file.getLocation().toFile();
		cleartool("checkout", "-reserved", "-nc", path(file));
		Files.write(disk.toPath(), "two".getBytes());
		cleartool("checkin", "-nc", path(file));
		// the view still holds version 1, as if version 2 had been checked in from another view
		disk.setWritable(true);
		Files.write(disk.toPath(), "one".getBytes());
		disk.setReadOnly();
		// The workspace is refreshed so that the later synchronized check reflects the update and
		// not the manual write.
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		connect();
		String line = tool(1, "IDS_UPDATEVIEW_BTN", file).get(0);
		// -cfl is followed by a file of its own, and -ws names the selected file.
		assertTrue(line, line.startsWith("clearviewupdate.exe -cfl ") && line.endsWith(" -ws " + path(file)));
		assertEquals("two", content(file));
		assertTrue(file.isSynchronized(IResource.DEPTH_ZERO));
	}

	@Test
	public void deliverAndRebaseNameTheStreamOfADevelopmentView() throws Exception {
		String name = "ucm" + ++s_count, dev = ucm(name);
		// The integration project is made with empty options on the integration stream, so that
		// the delivery and the rebase each have a second view to land in.
		IProject mine = newProjectInView("-snapshot", dev), integration = newProjectInView("", name + "_int");
		IFile delivered = element(mine, "d.txt", "mine");
		IFile rebased = element(integration, "r.txt", "theirs");
		connect();
		String line = tool(1, "IDS_DELIVER_BTN", delivered).get(0);
		// From a development view, deliver names that view's stream.
		assertTrue(line, line.startsWith("clearmrgman.exe -deliver -stream " + dev + " -cha "));
		IFile there = integration.getFile("d.txt");
		assertEquals("mine", content(there));
		assertTrue(there.exists() && there.isSynchronized(IResource.DEPTH_ZERO));
		// The delivered file arrives in the integration view as a checked-in element.
		assertTrue(cleartool("ls", "-d", path(there)).contains("@@/main/1"));
		line = tool(1, "IDS_REBASE_BTN", mine).get(0);
		assertTrue(line, line.startsWith("clearmrgman.exe -rebase -stream " + dev + " -cha "));
		IFile here = mine.getFile(rebased.getName());
		assertTrue(here.exists() && here.isSynchronized(IResource.DEPTH_ZERO));
		assertEquals("theirs", content(here));
		// From the integration view neither command passes -stream.
		assertTrue(tool(1, "IDS_DELIVER_BTN", integration).get(0).startsWith("clearmrgman.exe -deliver -cha "));
		assertTrue(tool(1, "IDS_REBASE_BTN", integration).get(0).startsWith("clearmrgman.exe -rebase -cha "));
	}

	@Test
	public void missingChangeLogIsLoggedAndChangesNothing() throws Exception {
		// no view of the integration stream: the rebase fails and leaves no change log
		IProject project = newProjectInView("-snapshot", ucm("lone" + ++s_count));
		connect();
		// The mark limits toolLines(1) to the rebase's own line.
		markToolLog();
		String log = logged(() -> run("IDS_REBASE_BTN", project));
		assertTrue(toolLines(1).get(0).startsWith("clearmrgman.exe -rebase -stream "));
		assertTrue(log, log.contains("Rebase Changed File Log Not Found in Temp Dir: "));
	}
}
