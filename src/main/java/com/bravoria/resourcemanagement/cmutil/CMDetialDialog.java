package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows error dialogs.
 */
public class CMDetialDialog {

	public static void detailErrorDialog(Shell parent, String title, String message) {
		detailErrorDialog(parent, title, message, false);
	}

	/**
	 * Shows an error dialog on the UI thread and waits until it is closed. With log true the
	 * error is also written to the plug-in log.
	 */
	public static void detailErrorDialog(final Shell parent, final String title,
			final String message, boolean log) {
		if (log) {
			// The error is logged before the dialog opens, so it is recorded even while the dialog
			// is still open.
			ClearCasePlugin.logError(title + ": " + message, null);
		}
		Runnable open = new Runnable() {
			public void run() {
				MessageDialog.openError(parent, title, message);
			}
		};
		// On a UI thread the dialog opens directly; from any other thread syncExec blocks the
		// caller until it is closed.
		if (Display.getCurrent() != null) {
			open.run();
		} else {
			Display.getDefault().syncExec(open);
		}
	}
}
