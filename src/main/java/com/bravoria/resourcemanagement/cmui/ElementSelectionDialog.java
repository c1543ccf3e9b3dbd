/*
 * Fills a checkable table with one row per unit of the given cache, all ticked at the start, and
 * adds a comment field. For command 4 it also adds a keep-checked-out box, set from the plug-in
 * preference. On OK the comment and the box state are copied into fields, and unticked rows are
 * pruned from the caller's cache. Callers then read okaySelected, getComment and
 * getKeepCheckedOut.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Collections;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user pick the units a checkout (1), checkin (2) or add (4) acts on and type its
 * comment. On OK the units left unchecked are removed from the cache the dialog was given.
 */
public class ElementSelectionDialog extends Dialog {
	/**
	 * Only okPressed sets this, so it stays false when the dialog is cancelled or closed.
	 */
	public boolean okaySelected = false;

	private UnitStatusCache m_models;
	private int m_command;
	private String m_title;
	private String m_comment = "";
	private boolean m_keepCheckedOut = false;
	private Table m_table;
	private Text m_commentText;
	private Button m_keepBox;

	public ElementSelectionDialog(Shell parent, UnitStatusCache models, int command, String title, boolean b) {
		super(parent);
		m_models = models;
		m_command = command;
		m_title = title;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(m_title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		m_table = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// The hints give the table a starting size of 400 by 150 pixels, and FILL_BOTH lets it
		// grow when the shell is resized.
		data.widthHint = 400;
		data.heightHint = 150;
		m_table.setLayoutData(data);
		Vector units = m_models.getAllUnits();
		for (int i = 0; i < units.size(); i++) {
			CMUnit unit = (CMUnit) units.get(i);
			TableItem item = new TableItem(m_table, SWT.NONE);
			item.setText(unit.getResource().getFullPath().toString());
			// Each row keeps its unit as data, so okPressed can map an unticked row back to the
			// unit to remove.
			item.setData(unit);
			item.setChecked(true);
		}
		new Label(area, SWT.LEFT).setText(ResourceClass.GetResourceString("elementSelectionDialog.Comment"));
		m_commentText = new Text(area, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 60;
		m_commentText.setLayoutData(data);
		// Only command 4 builds the box. For other commands m_keepBox stays null, and okPressed
		// then records false.
		if (m_command == 4) {
			m_keepBox = new Button(area, SWT.CHECK);
			m_keepBox.setText(ResourceClass.GetResourceString("elementSelectionDialog.Keep_checked_out"));
			m_keepBox.setSelection(ClearCasePlugin.getPlugin().getPreferenceStore()
					.getBoolean("com.bravoria.resourcemanagement.cmui.KeepCheckedOutOnAdd"));
		}
		return area;
	}

	protected void okPressed() {
		// The values are copied out here because super.okPressed closes the dialog and disposes
		// the widgets.
		m_comment = m_commentText.getText();
		m_keepCheckedOut = m_keepBox != null && m_keepBox.getSelection();
		TableItem[] items = m_table.getItems();
		for (int i = 0; i < items.length; i++) {
			if (!items[i].getChecked()) {
				removeUnit((CMUnit) items[i].getData());
			}
		}
		okaySelected = true;
		super.okPressed();
	}

	private void removeUnit(CMUnit unit) {
		// Loops over a copy of the model list, because removeModel changes the cache's own vector
		// during the loop.
		Vector models = new Vector(Collections.list(m_models.elements()));
		for (int i = 0; i < models.size(); i++) {
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) models.get(i);
			// Removing from the model's live vector changes the caller's cache in place, and a
			// model emptied this way is dropped. Example: a model holding a and b keeps b when a
			// is unticked; if both are unticked the model is removed.
			if (model.getAllUnits().remove(unit) && model.getAllUnits().isEmpty()) {
				m_models.removeModel(model);
			}
		}
	}

	public String getComment() {
		return m_comment;
	}

	public boolean getKeepCheckedOut() {
		return m_keepCheckedOut;
	}
}
