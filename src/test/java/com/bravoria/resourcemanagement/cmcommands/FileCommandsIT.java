/*
 * Runs the file commands through their menu actions on a new snapshot view for each test, then
 * checks the outcome with cleartool listings and CMUnit status. Dialogs that ask for a comment are
 * answered by the fixture, which is set up before each run.
 */
package com.bravoria.resourcemanagement.cmcommands;

import static com.bravoria.clearcase.ClearCaseFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Add, check out, check in, undo checkout, hijack and undo hijack through the menu, in a snapshot
 * view, in ClearCase mode.
 */
public class FileCommandsIT {
	private IProject project;

	/**
	 * Every test gets its own view folder, because newFolder numbers each folder it makes, and
	 * then starts ClearCase mode.
	 */
	@Before
	public void connect() throws Exception {
		project = newProjectInView("-snapshot", null);
		RSCMService.getInstance().startClearCaseMode("7.1", null);
	}

	/**
	 * Leaves ClearCase mode after each test, so every test begins from the same service state.
	 */
	@After
	public void disconnect() throws Exception {
		RSCMService.getInstance().shutDown(false);
	}

	/**
	 * Lists the element itself rather than a directory's contents; the line ends with the version
	 * and the rule, such as @@/main/1   Rule: /main/LATEST.
	 */
	private String status(IResource file) throws Exception {
		return cleartool("ls", "-d", path(file));
	}

	/**
	 * Lists checkouts by the current user in this view; an empty string means there are none.
	 */
	private String checkout(IFile file) throws Exception {
		return cleartool("lsco", "-me", "-cview", "-directory", path(file));
	}

	@Test
	public void addFileAndFolderWithProjectDescription() throws Exception {
		IFolder folder = project.getFolder("src");
		folder.create(true, true, null);
		IFile file = folder.getFile("A.java");
		file.create(new ByteArrayInputStream("class A {}".getBytes()), true, null);
		// Registered before run, so the selection dialog opened by the add receives the comment
		// and OK.
		answer(true, "mango and lime arrive");
		assertTrue(run("IDS_ADD_TO_SRC_BTN", folder, file));
		assertTrue(status(file), status(file).endsWith("@@/main/1   Rule: /main/LATEST"));
		assertTrue(cleartool("describe", path(file)).endsWith("comment: \"mango and lime arrive\""));
		assertTrue(status(folder).contains("@@/main/1"));
		// Adding a file also adds its folder and the project's .project description.
		assertTrue(status(project.getFile(".project")).contains("@@/main/1"));
		assertTrue(new CMUnit(file).isCheckedIn());
		// Once both are elements, the add action is disabled for the same selection.
		assertFalse("nothing left to add", run("IDS_ADD_TO_SRC_BTN", folder, file));
	}

	@Test
	public void checkoutTakesTheRegistryOptionsAndTheComment() throws Exception {
		IFile file = element(project, "c.txt", "one");
		answer(true, "tune apple and pear");
		assertTrue(run("IDS_CHECKOUT_BTN", file));
		// With the registry options set to reserved only, which the other tests restore, the
		// checkout is reserved.
		assertTrue(checkout(file), checkout(file).endsWith("(reserved)"));
		assertTrue(cleartool("describe", path(file)).endsWith("comment: \"tune apple and pear\""));
		assertTrue(new CMUnit(file).isCheckedOut(false));
	}

	@Test
	public void checkinTakesTheCommentAndMonitorUpdatesStatus() throws Exception {
		IFile file = element(project, "d.txt", "one");
		cleartool("checkout", "-reserved", "-nc", path(file));
		new CMUnit(file).refreshStatus();
		Files.write(file.getLocation().toFile().toPath(), "two".getBytes());
		// Quotes, a dollar sign and backticks must reach the history unchanged, so the comment
		// cannot be altered on its way to cleartool.
		answer(true, "fixed the \"second\" line for $HOME `true`");
		assertTrue(run("IDS_CHECKIN_BTN", file));
		assertTrue(status(file), status(file).contains("@@/main/2"));
		assertTrue(cleartool("lshistory", path(file)).contains("fixed the \"second\" line for $HOME `true`"));
		// Check-in must leave the status value 8, the same value changesOutsideTheWorkbenchAreSeen
		// waits for.
		assertEquals(8, new CMUnit(file).getCMStatus());
	}

	@Test
	public void undoCheckoutRestoresTheContent() throws Exception {
		IFile file = element(project, "e.txt", "one");
		cleartool("checkout", "-reserved", "-nc", path(file));
		Files.write(file.getLocation().toFile().toPath(), "two".getBytes());
		assertTrue(run("IDS_UNDOCHECKOUT_BTN", file));
		assertEquals("one", content(file));
		assertTrue(new CMUnit(file).isCheckedIn());
	}

	@Test
	public void hijackAndUndoHijack() throws Exception {
		IFile file = element(project, "f.txt", "one");
		assertTrue(run("IDS_HIJACK_BTN", file));
		assertTrue(status(file), status(file).contains("[hijacked]"));
		assertTrue(new CMUnit(file).isHijacked());
		Files.write(file.getLocation().toFile().toPath(), "changed".getBytes());
		assertTrue(run("IDS_UNDO_HIJACK_BTN", file));
		assertEquals("one", content(file));
		assertFalse(status(file).contains("[hijacked]"));
		// Undoing the hijack leaves no checkout behind.
		assertTrue(checkout(file).isEmpty());
	}

	@Test
	public void projectOutsideAnyViewIsNotAdded() throws Exception {
		IProject outside = newProject(newFolder("outside"));
		IFile file = outside.getFile("g.txt");
		file.create(new ByteArrayInputStream("g".getBytes()), true, null);
		final AtomicReference<String> title = new AtomicReference<String>();
		whenShellOpens(shell -> shell.getText().equals(ResourceClass.GetResourceString("ProjectMustBeInAViewDialog.title")), shell -> {
			title.set(shell.getText());
			shell.close();
		});
		// The result is not asserted; only the dialog and the file staying uncontrolled matter.
		run("IDS_ADD_TO_SRC_BTN", file);
		assertTrue(title.get() != null);
		assertFalse(new CMUnit(file).isControlled(true));
	}

	@Test
	public void nothingSelectedOrCancelledChangesNothing() throws Exception {
		IFile file = element(project, "h.txt", "one");
		// With an empty selection, each of the three actions is disabled.
		for (String key : new String[] { "IDS_ADD_TO_SRC_BTN", "IDS_CHECKOUT_BTN", "IDS_CHECKIN_BTN" }) {
			assertFalse(key, run(key));
		}
		// Closing the dialog cancels the checkout, so the element stays checked in at /main/1.
		answer(false, "");
		assertTrue(run("IDS_CHECKOUT_BTN", file));
		assertEquals("", checkout(file));
		assertTrue(status(file).endsWith("@@/main/1   Rule: /main/LATEST"));
	}

	@Test
	public void changesOutsideTheWorkbenchAreSeen() throws Exception {
		final IFile file = element(project, "m.txt", "one");
		// the monitor passes on only a name other than the last; its report of m.txt is read first
		element(project, "n.txt", "one");
		// waitFor pumps the UI so the monitor's report can reach the file's status.
		assertTrue(waitFor(() -> new CMUnit(file).getCMStatus() == 8));
		// The checkout is done by cleartool outside the workbench; the status must then change
		// from 8 to 32 without any menu action.
		cleartool("checkout", "-reserved", "-nc", path(file));
		assertTrue(waitFor(() -> new CMUnit(file).getCMStatus() == 32));
	}
}
