/*
 * Opens the general ClearCase preference page through the workbench and drives it with SWT calls.
 * One test checks that stored values appear in the controls, that defaults restore them and that
 * OK writes them back. The other checks that the Advanced button is enabled only in ClearCase mode
 * and, when pressed, asks the provider for its options. open returns a non-blocking dialog that
 * each test closes in finally; find searches the shell's widget tree for a button by its text.
 */
package com.bravoria.resourcemanagement.cmui;

import static com.bravoria.clearcase.ClearCaseFixture.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class PreferencePageIT {
	private static final String PREFIX = "com.bravoria.resourcemanagement.cmui.";

	@Test
	public void pageShowsRestoresAndStoresValues() {
		final IPreferenceStore store = ClearCasePlugin.getPlugin().getPreferenceStore();
		// These values must differ from the defaults so that performDefaults shows a visible
		// change.
		store.setValue(PREFIX + "SaveAllEditors", 1);
		store.setValue(PREFIX + "KeepCheckedOutOnAdd", true);
		store.setValue(PREFIX + "BuildCmd", 1);
		PreferenceDialog dialog = open();
		try {
			CMPreferencesGeneral page = (CMPreferencesGeneral) dialog.getSelectedPage();
			assertEquals(1, page.saveAllEditorsCombo.getSelectionIndex());
			assertTrue(page.autoCheckOutOnAdd.getSelection());
			assertEquals(1, page.buildCombo.getSelectionIndex());

			// Defaults reset the editor-saving choice to 0 and clear the checkout-on-add box.
			page.performDefaults();
			assertEquals(0, page.saveAllEditorsCombo.getSelectionIndex());
			assertFalse(page.autoCheckOutOnAdd.getSelection());

			// Text typed into the build combo becomes the command string and turns the stored
			// choice to 2.
			page.buildCombo.setText("make -C ${ProjPath} ${ProjName}");
			page.autoConnectCheckBox.setSelection(true);
			assertTrue(page.performOk());
		} finally {
			dialog.close();
		}
		RSCMService service = RSCMService.getInstance();
		assertEquals(Integer.valueOf(2), service.getPreference(PREFIX + "BuildCmd", 4));
		assertEquals("make -C ${ProjPath} ${ProjName}", service.getPreference(PREFIX + "BuildString", 6));
		assertEquals(Integer.valueOf(0), service.getPreference(PREFIX + "SaveAllEditors", 4));
		assertTrue(store.getBoolean(PREFIX + "AutoConnectClearCase"));
	}

	@Test
	public void advancedAsksTheProviderOnlyInClearCaseMode() throws Exception {
		String log = logged(() -> {
			try {
				// Before ClearCase mode is started the button is disabled, so nothing is pressed.
				assertFalse(advancedButton(false));
				RSCMService.getInstance().startClearCaseMode("7.1", null);
				return advancedButton(true);
			} finally {
				// The mode is shut down even if an assertion fails, so later tests start outside
				// ClearCase mode.
				RSCMService.getInstance().shutDown(false);
			}
		});
		assertTrue(log, log.contains("Scc: Options of the \"options\" command (SCC command 10)"));
	}

	/**
	 * Opens the page, presses Advanced if asked and if enabled, and tells whether it was enabled.
	 */
	private boolean advancedButton(boolean press) {
		PreferenceDialog dialog = open();
		try {
			Button advanced = find(dialog.getShell(), ResourceClass.GetResourceString("PreferencesPage.Advanced_Options"));
			if (press && advanced.isEnabled()) {
				advanced.notifyListeners(SWT.Selection, new Event());
			}
			return advanced.isEnabled();
		} finally {
			dialog.close();
		}
	}

	private static PreferenceDialog open() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"com.bravoria.clearcase.preferences.general", null, null);
		// Without blocking, open returns at once and the test can drive the page while it is
		// shown.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Searches depth first and returns the first button whose text matches, or null; controls that
	 * are neither buttons nor composites are skipped.
	 */
	private static Button find(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			Button found = child instanceof Button && ((Button) child).getText().equals(text) ? (Button) child
					: child instanceof Composite ? find((Composite) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
