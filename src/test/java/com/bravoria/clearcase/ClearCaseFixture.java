package com.bravoria.clearcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmui.ClearCaseActionDelegate;
import com.bravoria.resourcemanagement.cmui.ElementSelectionDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * What the workbench tests share: views and elements made through the stand-in cleartool,
 * projects in them, the menu actions run on a selection, and the dialogs they open.
 */
public class ClearCaseFixture {
	/**
	 * Appended to each folder name, so every view folder, view tag and project name is unique
	 * within one run.
	 */
	private static int s_count = 0;
	/** The one dialog answer waiting; a newer one replaces it. */
	private static Object s_handler = null;

	/**
	 * Runs the stand-in cleartool and returns its output; a failure fails the test.
	 */
	public static String cleartool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "cleartool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		// Error output is merged in, so a failing command's message appears in the assertion text.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			// The output is drained before waitFor, so the process cannot block on a full pipe.
			in.transferTo(out);
		}
		assertEquals(String.join(" ", cmd) + ": " + out, 0, p.waitFor());
		return out.toString().trim();
	}

	/**
	 * @return a new folder for a view, below the stand-in's state folder
	 */
	public static File newFolder(String name) {
		// Created next to the folder named by CCSTUB_STATE, under "views"; newFolder("view") may
		// give "view3".
		File dir = new File(new File(System.getenv("CCSTUB_STATE")).getParentFile(), "views/" + name + (++s_count));
		dir.mkdirs();
		return dir;
	}

	/**
	 * Makes a view (snapshot unless dynamic, UCM if a stream is given) and an open workspace project
	 * in its folder "proj".
	 */
	public static IProject newProjectInView(String viewOptions, String stream) throws Exception {
		File root = newFolder("view");
		String tag = root.getName();
		// The view options go in as a single argument; stream views also get "-stream".
		if (stream == null) {
			cleartool("mkview", "-tag", tag, viewOptions, root.getPath());
		} else {
			cleartool("mkview", "-tag", tag, viewOptions, "-stream", stream, root.getPath());
		}
		// The view tag is the name of proj's parent folder, which the tests recover with
		// removeLastSegments(1).lastSegment().
		return newProject(new File(root, "proj"));
	}

	public static IProject newProject(File location) throws Exception {
		location.mkdirs();
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		// Named after parent and folder, e.g. "view3_proj", so projects in different views never
		// clash.
		IProject project = ws.getRoot().getProject(location.getParentFile().getName() + "_" + location.getName());
		IProjectDescription description = ws.newProjectDescription(project.getName());
		description.setLocation(new Path(location.getAbsolutePath()));
		project.create(description, null);
		project.open(null);
		return project;
	}

	/**
	 * @return a file of the project with the given content, made a checked-in element
	 */
	public static IFile element(IProject project, String name, String content) throws Exception {
		IFile file = project.getFile(name);
		// The file is created through the workspace first, so it exists as a resource before the
		// element is made.
		file.create(new ByteArrayInputStream(content.getBytes()), true, null);
		cleartool("mkelem", "-ci", "-nc", path(file));
		// Lets the workspace see the on-disk changes the element creation made.
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		return file;
	}

	public static String path(IResource resource) {
		return resource.getLocation().toOSString();
	}

	public static String content(IFile file) throws Exception {
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()));
	}

	/**
	 * Sets the checkout options in the stand-in registry.
	 */
	public static void checkoutOptions(int reserved, int unreserved, int nonmastered) throws Exception {
		java.nio.file.Path registry = new File(System.getenv("CCSTUB_REGISTRY")).toPath();
		// Each pattern needs a newline before the key, so a key on the first line is left
		// unchanged; a key that is absent is silently not set.
		String text = new String(Files.readAllBytes(registry)).replaceAll("\nReserved=.*", "\nReserved=" + reserved)
				.replaceAll("\nUnreserved=.*", "\nUnreserved=" + unreserved).replaceAll("\nNonmastered=.*", "\nNonmastered=" + nonmastered);
		Files.write(registry, text.getBytes());
	}

	/**
	 * The menu action of a command, made as the workbench makes it.
	 */
	public static ClearCaseActionDelegate delegate(String key) throws Exception {
		// Searches every contributed action set; the action id must be "com.bravoria.clearcase."
		// followed by the key.
		for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets")) {
			for (IConfigurationElement action : set.getChildren("action")) {
				if (action.getAttribute("id").equals("com.bravoria.clearcase." + key)) {
					ClearCaseActionDelegate delegate = (ClearCaseActionDelegate) action.createExecutableExtension("class");
					// Initialised with the active window before use, as the workbench does before
					// the first selection.
					delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					return delegate;
				}
			}
		}
		throw new AssertionError(key + " is not in the menu");
	}

	/**
	 * Selects the resources and runs the command's menu action if it is enabled.
	 * 
	 * @return whether the action was enabled
	 */
	public static boolean run(String key, IResource... selection) throws Exception {
		ClearCaseActionDelegate delegate = delegate(key);
		// Action is abstract, so an empty subclass serves only to carry the enablement the
		// delegate sets.
		IAction action = new Action(key) {
		};
		// An empty selection array is allowed; it becomes an empty selection.
		delegate.selectionChanged(action, new StructuredSelection(selection));
		boolean enabled = action.isEnabled();
		if (enabled) {
			delegate.run(action);
		}
		// Disposed after every run, so no delegate from an earlier run keeps listening.
		delegate.dispose();
		return enabled;
	}

	/**
	 * @return the text of the command's button, by which it is found
	 */
	public static String button(String key) {
		// The service keys its commands by this localized button text.
		return ResourceClass.GetResourceString(key);
	}

	/**
	 * Runs the UI until a shell matching the test opens (then answer runs on it) or 20 seconds pass.
	 */
	public static void whenShellOpens(final Predicate<Shell> test, final java.util.function.Consumer<Shell> answer) {
		// Must be called on the UI thread and before the action that opens the dialog, because a
		// modal dialog's own event loop runs these timers.
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 20000;
		final Object handler = new Object();
		s_handler = handler;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// Only visible shells are tried; the first match ends the loop and answer runs
					// once.
					if (s_handler == handler && shell.isVisible() && test.test(shell)) {
						s_handler = null;
						answer.accept(shell);
						return;
					}
				}
				if (s_handler == handler && System.currentTimeMillis() < end) {
					// Polls every 100 ms until the answer runs, a newer answer replaces it, or the
					// 20 seconds end.
					display.timerExec(100, this);
				}
			}
		});
	}

	/**
	 * Answers the next element selection dialog: OK with the comment typed, or closes it.
	 */
	public static void answer(final boolean ok, final String comment) {
		whenShellOpens(shell -> shell.getData() instanceof ElementSelectionDialog, shell -> {
			if (!ok) {
				shell.close();
				return;
			}
			// Every text field in the dialog receives the comment.
			for (Control c : widgets(shell)) {
				if (c instanceof Text) {
					((Text) c).setText(comment);
				}
			}
			for (Control c : widgets(shell)) {
				if (c instanceof Button && ((Button) c).getText().equals(IDialogConstants.OK_LABEL)) {
					// OK is pressed by sending a Selection event to the button labelled OK, not by
					// a real click.
					c.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
	}

	/**
	 * Depth-first, each parent before its children.
	 */
	public static Vector<Control> widgets(Composite composite) {
		Vector<Control> all = new Vector<Control>();
		for (Control child : composite.getChildren()) {
			all.add(child);
			if (child instanceof Composite) {
				all.addAll(widgets((Composite) child));
			}
		}
		return all;
	}

	/**
	 * @return the texts of the labels of a dialog, one per line
	 */
	public static String texts(Composite composite) {
		StringBuilder text = new StringBuilder();
		for (Control child : widgets(composite)) {
			if (child instanceof Label) {
				text.append(((Label) child).getText()).append('\n');
			}
		}
		return text.toString();
	}

	/**
	 * Runs the code and returns the messages the plug-in logged meanwhile, one per line.
	 */
	public static String logged(java.util.concurrent.Callable<?> code) throws Exception {
		StringBuilder messages = new StringBuilder();
		// Only the top-level status message is recorded, not the messages of child statuses.
		ILogListener listener = (status, plugin) -> messages.append(status.getMessage()).append('\n');
		ClearCasePlugin.getPlugin().getLog().addLogListener(listener);
		try {
			code.call();
		} finally {
			// Removed even when the code throws, so listeners never pile up across tests.
			ClearCasePlugin.getPlugin().getLog().removeLogListener(listener);
		}
		return messages.toString();
	}

	private static int s_toolLogMark;

	/**
	 * Marks the end of the tool stand-ins' log; toolLines reads what is logged after it.
	 */
	public static void markToolLog() {
		// A byte offset; toolLines decodes the log from this byte on.
		s_toolLogMark = (int) new File(System.getenv("CCSTUB_TOOL_LOG")).length();
	}

	/**
	 * Runs the UI until the tool stand-ins logged n lines after the mark, or 20 seconds pass.
	 * 
	 * @return the lines logged after the mark
	 */
	public static List<String> toolLines(int n) {
		AtomicReference<List<String>> lines = new AtomicReference<List<String>>(List.of());
		waitFor(() -> {
			try {
				byte[] all = Files.readAllBytes(new File(System.getenv("CCSTUB_TOOL_LOG")).toPath());
				// Fails while the log is missing or shorter than the mark; the last lines read are
				// kept and polling continues.
				lines.set(new String(all, s_toolLogMark, all.length - s_toolLogMark).lines().toList());
			} catch (Exception e) {
				// not written yet
			}
			return lines.get().size() >= n;
		});
		// After a timeout this may hold fewer than n lines.
		return lines.get();
	}

	/**
	 * Runs the command's menu action on the selection, which must enable it.
	 * 
	 * @return the lines the tool stand-ins logged meanwhile, at least n unless 20 seconds pass
	 */
	public static List<String> tool(int n, String key, IResource... selection) throws Exception {
		// Marked before the run, so only lines from this action are counted.
		markToolLog();
		assertTrue(key, run(key, selection));
		return toolLines(n);
	}

	/**
	 * Runs the UI until the condition holds or 20 seconds pass.
	 */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// A 50 ms timer wakes the following sleep, so the condition is checked again even
				// when no events arrive.
				display.timerExec(50, () -> {
				});
				display.sleep();
			}
		}
		// Checked once more after the loop, so a condition that turns true right at the deadline
		// still passes.
		return condition.getAsBoolean();
	}
}
