/*
 * Calls ClearCaseConnection's static methods on views and elements made with cleartool. The tests
 * cover version and patch checks, checkout searches, replication, silent checkout under each
 * registry setting, dynamic drive mapping, and the describe, diff and status calls. They then run
 * the main methods of three classes and check what those print.
 */
package com.bravoria.resourcemanagement.cmframework;

import static com.bravoria.clearcase.ClearCaseFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * The public calls of ClearCaseConnection and the main drivers, on the stand-ins.
 */
public class ClearCaseConnectionIT {

	/**
	 * The API takes and returns raw Vectors, and Vector equality compares elements in order, so
	 * expected results are built the same way.
	 */
	private static Vector paths(String... paths) {
		return new Vector(Arrays.asList(paths));
	}

	@Test
	public void versionAndPatchChecksReadTheVersionFile() {
		assertTrue(ClearCaseConnection.ccPatch2002GorLater());
		assertTrue(ClearCaseConnection.cc42PatchorLater());
		assertFalse(ClearCaseConnection.ccPatch2002GorLater("2009"));
		assertTrue(ClearCaseConnection.ccPatch2008DorLater());
		assertTrue(ClearCaseConnection.ccMckOrLater());
		assertEquals("2008.07.00", ClearCaseConnection.getRCCSuitesVersionPatch());
	}

	@Test
	public void checkoutsOidsAndReplication() throws Exception {
		IProject project = newProjectInView("-snapshot", null);
		project.getFolder("sub").create(true, true, null);
		IFile file = element(project, "sub/a.txt", "a");
		element(project, "b.txt", "b");
		String root = path(project);
		// With no checkouts the result is empty; after the checkout, the search from the project
		// root finds the file in sub.
		assertEquals(paths(), ClearCaseConnection.calFindCheckouts(paths(root), false));
		cleartool("checkout", "-reserved", "-nc", path(file));
		assertEquals(paths(path(file)), ClearCaseConnection.calFindCheckouts(paths(root), false));
		// With true, only containment of the file is checked, not the whole result.
		assertTrue(ClearCaseConnection.calFindCheckouts(paths(root), true).contains(path(file)));
		assertEquals(1, ClearCaseConnection.calGetVobOIDs(paths(root)).size());
		assertFalse(ClearCaseConnection.isVobReplicated(root));
		// The plain snapshot view is not replicated; a view made with -replicated is.
		assertTrue(ClearCaseConnection.isVobReplicated(path(newProjectInView("-replicated", null))));
	}

	@Test
	public void silentCheckoutFollowsTheRegistry() throws Exception {
		IProject project = newProjectInView("-snapshot", null);
		// the default (reserved only) is taken through the Check Out menu in FileCommandsIT
		int[][] options = { { 0, 0, 0 }, { 1, 1, 0 }, { 0, 0, 1 }, { 1, 1, 1 } };
		// Read as (reserved, unreserved, nonmastered): 0,0,0 gives unreserved; 1,1,0 and 1,1,1
		// give reserved; 0,0,1 gives unreserved, nonmastered.
		String[] kinds = { "(unreserved)", "(reserved)", "(unreserved, nonmastered)", "(reserved)" };
		try {
			for (int i = 0; i < options.length; i++) {
				IFile file = element(project, "s" + i + ".txt", "s");
				checkoutOptions(options[i][0], options[i][1], options[i][2]);
				// Each file is new, so every silent checkout starts from a checked-in element and
				// must return 0.
				assertEquals(0, ClearCaseConnection.performSilentCheckOut(path(file)));
				assertTrue(cleartool("lsco", "-cview", "-directory", path(file)).endsWith(kinds[i]));
			}
			checkoutOptions(0, 1, 0);
			// The setting 0,1,0 is rejected: the overload returning a status gives -1 and a
			// message ending in the registry error.
			ClearCaseCalReturnStatus invalid = ClearCaseConnection.performSilentCheckOut(path(element(project, "t.txt", "t")), true);
			assertEquals(-1, invalid.getStatus());
			assertTrue(invalid.getMessage().endsWith("Registry returned invalid values"));
		} finally {
			// Restores reserved only in the finally block, as the other tests expect.
			checkoutOptions(1, 0, 0);
		}
	}

	@Test
	public void dynamicViewsAreFoundOnTheirDrives() throws Exception {
		IProject dynamic = newProjectInView("", null);
		String tag = dynamic.getLocation().removeLastSegments(1).lastSegment();
		assertEquals("M:", ClearCaseConnection.getDynamicViewsRoot());
		HashMap map = ClearCaseConnection.getDynamicDriveMap();
		String drive = (String) map.get(tag);
		// Each dynamic view maps to its own drive letter from N to Z, separate from the M: root.
		assertTrue(map.toString(), drive != null && drive.matches("[N-Z]:"));
		// For example, M:/<tag>/proj becomes <drive>/proj, with the root-and-tag prefix replaced
		// by the mapped drive.
		assertEquals(drive + "/proj", ClearCaseConnection.getDynPath("M:/" + tag + "/proj"));
	}

	@Test
	public void dumpDescribeDiffAndStatus() throws Exception {
		IProject project = newProjectInView("-snapshot", null);
		IFile file = element(project, "d.txt", "d");
		ClearCaseCalReturnStatus dbid = ClearCaseConnection.calGetDbid(path(file), true);
		assertTrue(dbid.getMessage().matches("\\d+"));
		String crde = ClearCaseConnection.calGetCrde(path(file), true).getMessage();
		// Describing the value from calGetCrde must give the view folder path in lower case, which
		// is the project path without its trailing /proj.
		assertEquals(path(project).toLowerCase().replaceAll("/proj$", ""), ClearCaseConnection.calDescribe(crde, true).getMessage());
		// The link holds the relative text d.txt, which calCommandSlinkText must return as
		// written.
		Files.createSymbolicLink(new File(path(project), "link").toPath(), new File("d.txt").toPath());
		assertEquals("d.txt", ClearCaseConnection.calCommandSlinkText(path(project) + "/link", true).getMessage());

		cleartool("checkout", "-reserved", "-nc", path(file));
		// A fresh checkout matches its version, so verifyDiff is false until the file is written.
		assertFalse(ClearCaseConnection.verifyDiff(file));
		Files.write(file.getLocation().toFile().toPath(), "changed".getBytes());
		assertTrue(ClearCaseConnection.verifyDiff(file));
		assertEquals(8, ClearCaseConnection.getCalStatus(path(file), true));
		assertEquals(-1, ClearCaseConnection.getCalStatus(path(project) + "/missing.txt", true));

		assertEquals(System.getenv("CCSTUB_STATE"), ClearCaseConnection.calGetEnvp("CCSTUB_STATE", "none"));
		// An unset variable falls back to the given default.
		assertEquals("none", ClearCaseConnection.calGetEnvp("CCSTUB_NOT_SET", "none"));
	}

	@Test
	public void mainDriversRunOnTheStandIns() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped so the drivers' printing can be checked, and it is restored in the
		// finally block for later tests.
		System.setOut(new PrintStream(printed, true));
		try {
			ClearCaseConnection.main(new String[0]);
			RSRegistryLookUp.main(new String[0]);
			com.bravoria.resourcemanagement.cmscc.SccClearCaseImplementor.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("ClearCase License Check = 1\n" + ClearCaseConnection.getCCInstallDir() + "\n"));
		assertTrue(text, text.contains("\n7.1\n2008.07.00\n"));
		assertTrue(text, text.contains("Bad Status from ClearCase Operation on file"));
		assertTrue(text, text.contains("DefaultProvider is: Software\\Bravoria\\ClearCase\n"));
		assertTrue(text, text.contains("\tValue of SCCServerName is ClearCase\n"));
	}
}
