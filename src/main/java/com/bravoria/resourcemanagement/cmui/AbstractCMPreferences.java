package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Base of the ClearCase preference pages: the plug-in's store, the widget helpers, and Restore
 * Defaults / OK routed to initializeDefaults / storeValues.
 */
public abstract class AbstractCMPreferences extends PreferencePage implements IWorkbenchPreferencePage, Listener {

	/**
	 * Subclasses build their controls into composite and hand it here; it is the page contents.
	 */
	protected Control createContents(Composite composite) {
		// Adds no controls; the composite a subclass has filled is returned as the page contents.
		return composite;
	}

	/**
	 * All ClearCase pages share the plug-in's store, so a key written on one page is read by the
	 * others under the same name.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return ClearCasePlugin.getPlugin().getPreferenceStore();
	}

	/**
	 * Columns may differ in width, and the composite stretches across its parent.
	 */
	protected void setDefaultLayout(Composite composite, int numColumns) {
		composite.setLayout(new GridLayout(numColumns, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		label.setLayoutData(new GridData());
		return label;
	}

	protected Combo createCombo(Composite parent) {
		// READ_ONLY limits the user to the listed items.
		return layCombo(new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY));
	}

	protected Combo createEditableCombo(Composite parent) {
		// Unlike createCombo, the user may type a value that is not in the list.
		return layCombo(new Combo(parent, SWT.DROP_DOWN));
	}

	private Combo layCombo(Combo combo) {
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return combo;
	}

	protected Button createCheckBox(Composite parent, String text) {
		Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
		button.setText(text);
		button.setLayoutData(new GridData());
		return button;
	}

	/**
	 * The page itself is the button's selection listener (handleEvent).
	 */
	protected Button createPushButton(Composite parent, String text, String toolTip) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setToolTipText(toolTip);
		button.setLayoutData(new GridData());
		button.addListener(SWT.Selection, this);
		return button;
	}

	/**
	 * The subclass puts the defaults into its controls before the base class runs its own default
	 * handling.
	 */
	protected void performDefaults() {
		initializeDefaults();
		super.performDefaults();
	}

	/**
	 * Always accepts, so storeValues cannot keep the page from closing.
	 */
	public boolean performOk() {
		storeValues();
		return true;
	}

	/** Shows the default values of the store in the controls. */
	protected abstract void initializeDefaults();

	/** Writes the controls' values to the store. */
	protected abstract void storeValues();

	/** Shows the stored values in the controls. */
	protected abstract void updatePreferencePage();
}
