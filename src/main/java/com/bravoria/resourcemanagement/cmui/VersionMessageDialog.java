/*
 * Puts one check box under the message of a standard message dialog. close reads the box before
 * the widgets go and writes DoNotShowVersionMsg only when the box is ticked, so an unticked box
 * never sets the preference back to false.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The ClearCase version message with a "do not show this again" box; when it is ticked as the
 * dialog closes, DoNotShowVersionMsg is stored as true.
 */
public class VersionMessageDialog extends MessageDialog {
	private Button m_toggle;

	public VersionMessageDialog(Shell parentShell, String title, Image titleImage, String message, int imageType,
			String[] buttonLabels, int defaultIndex) {
		super(parentShell, title, titleImage, message, imageType, buttonLabels, defaultIndex);
	}

	protected Control createCustomArea(Composite parent) {
		m_toggle = new Button(parent, SWT.CHECK | SWT.LEFT);
		m_toggle.setText(ResourceClass.GetResourceString("VersionMessageDialog.Do_not_show_again"));
		return m_toggle;
	}

	public boolean close() {
		// The checks cover close running before createCustomArea built the box, or after the box
		// was disposed.
		if (m_toggle != null && !m_toggle.isDisposed() && m_toggle.getSelection()) {
			ClearCasePlugin.getPlugin().getPreferenceStore()
					.setValue("com.bravoria.resourcemanagement.cmui.DoNotShowVersionMsg", true);
		}
		return super.close();
	}
}
