package com.bravoria.resourcemanagement.cmui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class PreferencePageIT {
	private static final String PREFIX = "com.bravoria.resourcemanagement.cmui.";

	@Test
	public void pageShowsRestoresAndStoresValues() {
		final IPreferenceStore store = ClearCasePlugin.getPlugin().getPreferenceStore();
		store.setValue(PREFIX + "SaveAllEditors", 1);
		store.setValue(PREFIX + "KeepCheckedOutOnAdd", true);
		store.setValue(PREFIX + "BuildCmd", 1);
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"com.bravoria.clearcase.preferences.general", null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				CMPreferencesGeneral page = (CMPreferencesGeneral) dialog.getSelectedPage();
				assertEquals(1, page.saveAllEditorsCombo.getSelectionIndex());
				assertTrue(page.autoCheckOutOnAdd.getSelection());
				assertEquals(1, page.buildCombo.getSelectionIndex());

				page.performDefaults();
				assertEquals(0, page.saveAllEditorsCombo.getSelectionIndex());
				assertFalse(page.autoCheckOutOnAdd.getSelection());

				page.buildCombo.setText("make -C ${ProjPath} ${ProjName}");
				page.autoConnectCheckBox.setSelection(true);
				assertTrue(page.performOk());
			} finally {
				dialog.close();
			}
		});
		RSCMService service = RSCMService.getInstance();
		assertEquals(Integer.valueOf(2), service.getPreference(PREFIX + "BuildCmd", 4));
		assertEquals("make -C ${ProjPath} ${ProjName}", service.getPreference(PREFIX + "BuildString", 6));
		assertEquals(Integer.valueOf(0), service.getPreference(PREFIX + "SaveAllEditors", 4));
		assertTrue(store.getBoolean(PREFIX + "AutoConnectClearCase"));
	}
}
