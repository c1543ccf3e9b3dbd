/*
 * Drives menu commands and CMOperations calls against ClearCase snapshot views. Each test checks
 * the files on disk, the unit status and the lines the provider traces to the log. Before each
 * test two projects are made with newProjectInView and ClearCase mode is started; the After method
 * shuts the service down again. The units helper turns resources into the UnitStatusCache that the
 * operations take, and that cache groups the units by model, as the per-model log line of the get
 * test shows.
 */
package com.bravoria.resourcemanagement.cmscc;

import static com.bravoria.clearcase.ClearCaseFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMConnectException;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMState;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.nio.file.Files;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Get, refresh status, compare, history, properties, run tool and the public calls of CMOperations,
 * through the SCC provider stand-in.
 */
public class SccCommandsIT {
	private IProject project, other;

	@Before
	public void connect() throws Exception {
		// Both projects exist before ClearCase mode starts, so connecting finds them already in
		// their views.
		project = newProjectInView("-snapshot", null);
		other = newProjectInView("-snapshot", null);
		RSCMService.getInstance().startClearCaseMode("7.1", null);
	}

	@After
	public void disconnect() {
		RSCMService.getInstance().shutDown(false);
	}

	/**
	 * Collects the resources into a Vector, in argument order, because getUSCacheFromVector takes
	 * one; rename relies on that order.
	 */
	private static UnitStatusCache units(IResource... resources) {
		Vector v = new Vector();
		for (IResource r : resources) {
			v.add(r);
		}
		return CMTypeConverter.getUSCacheFromVector(v);
	}

	@Test
	public void getBringsTheViewsFileIntoTheWorkspace() throws Exception {
		// made after connecting, so the file monitor doesn't watch it
		project.getFolder("new").create(true, true, null);
		cleartool("mkelem", "-eltype", "directory", "-ci", "-nc", path(project), path(project.getFolder("new")));
		IFile file = element(project, "new/a.txt", "one");
		// The element stays in the view but its file leaves the disk, so only the Get command can
		// bring the content back.
		Files.delete(file.getLocation().toFile().toPath());
		assertTrue(run("IDS_GET_BTN", project));
		assertTrue(file.isSynchronized(IResource.DEPTH_ZERO));
		assertEquals("one", content(file));
		// files of two views: each view's batch is got with the settings of its own model
		IFile mine = element(project, "g.txt", "g"), theirs = element(other, "h.txt", "h");
		String log = logged(() -> run("IDS_GET_BTN", mine, theirs));
		// Only one unit is counted for the first project's model, which shows that the other
		// project's file went into a separate batch.
		assertTrue(log, log.contains("Update (get) for 1 units from model \"" + project.getName() + "\""));
	}

	@Test
	public void refreshStatusSeesOutsideChangesAndTellsListeners() throws Exception {
		IFile file = element(project, "b.txt", "one");
		assertTrue(new CMUnit(file).isCheckedIn());
		// The checkout is done by cleartool outside the plug-in, so the status the plug-in knows
		// is stale until a refresh.
		cleartool("checkout", "-reserved", "-nc", path(file));
		final Vector heard = new Vector();
		IUpdateUIListener listener = new IUpdateUIListener() {
			public void update(SelectionMapToCMUnits map, boolean refreshAll) {
				heard.addAll(map.getUnits().getAllUnits());
			}
		};
		// The listener list belongs to the singleton service, so the listener is removed in
		// finally and never reaches later tests.
		RSCMService.getInstance().getListOfUpdateUIListeners().add(listener);
		try {
			assertTrue(run("IDS_REFRESHSTATUS_BTN", file));
		} finally {
			RSCMService.getInstance().getListOfUpdateUIListeners().remove(listener);
		}
		assertTrue(new CMUnit(file).isCheckedOut(false));
		assertEquals(1, heard.size());
		assertEquals(file, ((CMUnit) heard.get(0)).getResource());
		// After the refresh has been reported, the unit's changed flag reads false again.
		assertEquals(RSCMService.FALSE_AS_STRING, new CMUnit(file).getProperty(RSCMService.CM_STATUS_CHANGED));
	}

	@Test
	public void compareHistoryPropertiesAndRunToolReachTheProvider() throws Exception {
		IFile file = element(project, "c.txt", "one\n");
		cleartool("checkout", "-reserved", "-c", "second", path(file));
		// The checked-out copy still matches its predecessor, so diff reports no difference.
		assertFalse(RSCMService.getInstance().getCmOperations().diff(units(file), true));
		Files.write(file.getLocation().toFile().toPath(), "two\n".getBytes());
		// Diff output is traced line by line with the "Scc: " prefix, giving "-one" for the old
		// line and "+two" for the new one.
		String log = logged(() -> run("IDS_DIFF_BTN", file));
		assertTrue(log, log.contains("Scc: -one") && log.contains("Scc: +two"));
		cleartool("checkin", "-c", "second", path(file));
		// After the check-in, version /main/2 differs from /main/1, so diff returns true.
		assertTrue("/main/2 over /main/1", RSCMService.getInstance().getCmOperations().diff(units(file), true));

		// The && short-circuits, so Properties runs only if History returned true.
		log = logged(() -> run("IDS_HISTORY_BTN", file) && run("IDS_PROPERTIES_BTN", file));
		assertTrue(log, log.contains("create version \"" + path(file) + "@@/main/2\" \"second\""));
		assertTrue(log, log.contains("element type: text_file"));
		assertTrue(tool(1, "IDS_RUNTOOL_BTN", file).contains("clearexplorer.exe " + path(file)));
	}

	@Test
	public void removeRenameConnectAndDisconnect() throws Exception {
		CMOperations operations = RSCMService.getInstance().getCmOperations();
		IFile old = element(project, "d.txt", "d");
		IFile renamed = project.getFile("e.txt");
		// The cache holds the old resource first and the new one second.
		assertTrue(operations.rename(units(old, renamed)));
		// The renamed element keeps its version, so it still lists as /main/1.
		assertTrue(cleartool("ls", "-d", path(renamed)).contains("@@/main/1"));
		assertFalse(old.getLocation().toFile().exists());

		IFile gone = element(project, "f.txt", "f");
		assertTrue(operations.remove(units(gone), "not needed"));
		assertFalse(gone.getLocation().toFile().exists());

		// The only element of a one-project cache is that project's model.
		UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) units(project).elements().nextElement();
		operations.disconnect(model);
		assertFalse(model.isConnected());
		assertEquals(CMState.INACTIVE, model.getSettings().getState());
		operations.connect(model, false);
		assertTrue(model.isConnected());
		assertEquals(CMState.CONNECTED, model.getSettings().getState());
		// Connecting sets the project's view tag session property to the tag ClearCase reports for
		// the project directory; a view made without a stream is not UCM.
		assertEquals(project.getSessionProperty(RSCMService.VIEW_TAG), CMOperations.localDirView(path(project)));
		assertEquals("NONUCM", CMOperations.localDirVobType(path(project)));
	}

	@Test
	public void failuresAreReportedAsTheOperationsExpect() throws Exception {
		try {
			// A null model is refused with a CMConnectException before the provider is asked.
			RSCMService.getInstance().getCmOperations().connect(null, false);
			throw new AssertionError("no CMConnectException");
		} catch (CMConnectException e) {
			assertEquals("NULL resource", e.getMessage());
		}
		// The project lies outside any view, so opening it in the provider fails.
		IProject outside = newProject(newFolder("outside"));
		UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) units(outside).elements().nextElement();
		try {
			RSCMService.getInstance().getCmOperations().connect(model, false);
			throw new AssertionError("no CMConnectException");
		} catch (CMConnectException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("sccOpenProject failed"));
		}
		// An array is used because the lambda cannot assign a local; it starts as true, so the
		// assertFalse proves that history returned false.
		final boolean[] answered = { true };
		String log = logged(() -> answered[0] = RSCMService.getInstance().getCmOperations().history(units(outside.getFile(".project"))));
		assertFalse(answered[0]);
		// History does not throw on this failure; it traces the provider's error and returns
		// false.
		assertTrue(log, log.contains("SccImplementor: sccOpenProject failed"));
	}
}
