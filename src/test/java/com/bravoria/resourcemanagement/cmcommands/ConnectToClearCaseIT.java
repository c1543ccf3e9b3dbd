/*
 * Connects to ClearCase and disconnects through the connect command. Without a licence the connect
 * is refused with a dialog whose labels are read. With ClearCase mode started, each project in a
 * view gets its view tag, view type and VOB type as session properties, and menu actions turn on
 * and off with the mode.
 */
package com.bravoria.resourcemanagement.cmcommands;

import static com.bravoria.clearcase.ClearCaseFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmui.ClearCaseActionDelegate;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

public class ConnectToClearCaseIT {

	@Test
	public void connectIsRefusedWithoutLicence() throws Exception {
		final AtomicReference<String> message = new AtomicReference<String>();
		// The handler is registered before run, so its timer is already polling when the licence
		// dialog opens during the action.
		whenShellOpens(shell -> shell.getText().equals(ResourceClass.GetResourceString("NoClearCaseLicenseDialog.title")),
				shell -> {
					message.set(texts(shell));
					shell.close();
				});
		assertTrue(run("IDS_CONNECT_TO_SRC_BTN"));
		assertTrue(waitFor(() -> message.get() != null));
		assertTrue(message.get(), message.get().contains("No ClearCase license is available from the license server"));
		// A refused connect leaves the service in filesystem mode.
		assertTrue(RSCMService.getInstance().isFilesystemMode());
	}

	@Test
	public void clearCaseModeGivesViewsAndDisconnectReturnsToFilesystem() throws Exception {
		cleartool("mkproject", "-in", "pvob", "connproj");
		cleartool("mkstream", "-integration", "-in", "connproj", "connproj_int");
		// Three projects: a snapshot non-UCM view, a view on the UCM integration stream that is
		// dynamic because its options are empty, and one outside any view.
		IProject snapshot = newProjectInView("-snapshot", null);
		IProject ucm = newProjectInView("", "connproj_int");
		IProject outside = newProject(newFolder("outside"));
		IFile file = snapshot.getFile("a.txt");
		file.create(new java.io.ByteArrayInputStream("a".getBytes()), true, null);
		cleartool("mkelem", "-ci", "-nc", file.getLocation().toOSString());

		ClearCaseActionDelegate checkout = delegate("IDS_CHECKOUT_BTN");
		IAction action = new Action() {
		};
		checkout.selectionChanged(action, new StructuredSelection(file));
		// Before connecting, checkout is disabled even on a controlled file.
		assertFalse(action.isEnabled());

		RSCMService service = RSCMService.getInstance();
		// The mode is started and onShellOpening is called directly, so the session properties
		// below are checked without going through the connect dialog.
		service.startClearCaseMode("7.1", null);
		((ConnectToClearCaseCommand) service.getCommand(button("IDS_CONNECT_TO_SRC_BTN"))).onShellOpening();
		try {
			assertTrue(service.isClearCaseMode());
			assertEquals("SNAPSHOT", snapshot.getSessionProperty(RSCMService.VIEW_TYPE));
			assertEquals("NONUCM", snapshot.getSessionProperty(RSCMService.VOB_TYPE));
			// The view tag is the view folder's name, which newProjectInView passes to mkview as
			// -tag.
			assertEquals(snapshot.getLocation().removeLastSegments(1).lastSegment(), snapshot.getSessionProperty(RSCMService.VIEW_TAG));
			assertEquals("DYNAMIC", ucm.getSessionProperty(RSCMService.VIEW_TYPE));
			assertEquals("UCM", ucm.getSessionProperty(RSCMService.VOB_TYPE));
			assertNull(outside.getSessionProperty(RSCMService.VIEW_TAG));
			// The delegate stays undisposed so it can react to the connect; waitFor pumps the UI
			// until the action becomes enabled.
			assertTrue("the delegate heard onConnectToCC", waitFor(() -> action.isEnabled()));
		} finally {
			checkout.dispose();
			// Running connect again while connected returns to filesystem mode; doing it in the
			// finally block means a failed check still disconnects.
			assertTrue(run("IDS_CONNECT_TO_SRC_BTN"));
		}
		assertTrue(service.isFilesystemMode());
		assertFalse(run("IDS_CHECKOUT_BTN", file));
	}
}
