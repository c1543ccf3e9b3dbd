/*
 * Builds a preference page whose combos, check boxes and three radio buttons mirror integer and
 * boolean keys in the page's preference store. createContents lays out every widget, sets the
 * enabled state of the advanced-options button, and then calls updatePreferencePage to load the
 * stored values. initializeDefaults loads the default values instead, and storeValues writes
 * selection indexes and check states back. Because combo indexes are stored directly, the order of
 * each setItems array fixes what a stored number means. Every widget must exist before any of the
 * load or store methods run, and the dynamic-view check box exists only when the static CTE flag
 * is set. performOk can then schedule a background job that reconnects projects.
 */
package com.bravoria.resourcemanagement.cmui;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;

import java.util.Enumeration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;

public class CMPreferencesGeneral extends AbstractCMPreferences 
{
	/**
	 * Each combo's selection index is written to the store as an int, so reordering its items
	 * changes the meaning of values already saved.
	 */
	Combo											workspaceIsClosedCombo;
	Combo											newResourcesAreAddedCombo;
	Combo											filesAreSavedCombo;
	Combo											filesAreEditedCombo;
	Combo											filesAreEditedNoPromptCombo;
	Combo											saveAllEditorsCombo;
	/**
	 * Items map to indexes 0 to 2 under the DecorationIconsText key; a change here marks
	 * decorationChanged.
	 */
	Combo                     decorationIconsText;
	Combo											buildCombo;
	Combo											filesAreMRDCombo;
	Button										autoConnectCheckBox;
	Button								        concatViewTag;
	Button 										autoCheckOutOnAdd;
	Button										refreshRecursive;
	Button										produceOnDemand;
	/**
	 * Created only when doCTEHandlingCheckBox is true and null otherwise, so every access to it
	 * sits behind a check of that flag.
	 */
	Button				                        cteOnlyForDynamicViews;
	/**
	 * The three hijack radio buttons stand for the stored HijackEditors values 0, 1 and 2, in that
	 * order.
	 */
	private Button								neverHJ;
	private Button								alwaysHJ;
	private Button								disconenctedHJ;
	/**
	 * handleEvent compares the event's widget against this reference to know the button was
	 * pressed.
	 */
	private Button								advanced = null;
	Label 											filesAreEditedComboLabel;
	Label											filesAreEditedNoPromptComboLabel;
	/**
	 * Set by the decoration listeners or by storeValues; when true, storeValues notifies the
	 * update-UI listeners after writing.
	 */
	boolean											decorationChanged = false; 
	protected boolean								whackProviders = false;
	/* A flag to know whether the Enable Dynamic Views check box of CTE was changed */
	protected boolean dynamicViewProviderSwitchWasChanged = false;
	
	/**
	 * Computed once when the class loads, so all instances of the page share the same choice of
	 * whether the CTE check box is shown.
	 */
	static private boolean  		doCTEHandlingCheckBox = false;
	
	// Initialize doCTEHandlingCheckBox
	static
	{
		RSCMService service = null;
		
		service = RSCMService.getInstance();
		// Both conditions must hold; if either is false, the page never creates, loads or stores
		// the dynamic-view setting.
		doCTEHandlingCheckBox =	service.isCTEOrCCRCInstalled() && service.cteInstallIsEightOrGreater();
	}	
		
	@Override
	protected Control createContents(Composite parent)
	{
		IPreferenceStore				store = getPreferenceStore();
		Composite composite = new Composite( parent, SWT.NONE);
		setDefaultLayout(composite, 1);
		
		{
			Composite					options;
			GridData					data;
			
			/*start of top options section*/
			options = new Composite(composite, SWT.NONE);
			setDefaultLayout(options, 2);
			
			// The editing group is placed first and spans both columns of the grid.
			createEditorCombo( options);
			
			createLabel(options, ResourceClass.GetResourceString("PreferencesPage.When_workspace_is_closed"));
			workspaceIsClosedCombo = createCombo(options);
			
			// The stored index means 0 for prompt, 1 for automatic check-in and 2 for do nothing.
			workspaceIsClosedCombo.setItems(	new String[] { 	ResourceClass.GetResourceString("PreferencesPage.PromptCI"),
																														ResourceClass.GetResourceString("PreferencesPage.Automatically_checkin"), 
																														ResourceClass.GetResourceString("PreferencesPage.Do_nothing") 
																													 });
			createLabel(options, ResourceClass.GetResourceString("PreferencesPage.When_new_resources_are_added"));
			newResourcesAreAddedCombo = createCombo(options);
			
			newResourcesAreAddedCombo.setItems(	new String[] { 	ResourceClass.GetResourceString("PreferencesPage.PromptAdded"), 
																															ResourceClass.GetResourceString("PreferencesPage.Automatically_add_to_source_control"), 
																															ResourceClass.GetResourceString("PreferencesPage.Do_nothing") 
																														});
			
			createLabel(options, ResourceClass.GetResourceString("PreferencesPage.Decorations"));
			decorationIconsText = createCombo(options);
			decorationIconsText.setItems(	new String[] { 	ResourceClass.GetResourceString("PreferencesPage.EnableIcons"),
																														ResourceClass.GetResourceString("PreferencesPage.EnableText"),
																														ResourceClass.GetResourceString("PreferencesPage.EnableIconsAndText") 
																														});
			// Only marks decorationChanged; the actual refresh is put off until storeValues runs.
			decorationIconsText.addListener( SWT.Selection, new Listener() 
			{
				public void handleEvent(Event e) 
				{	//refresh all if we can
					refreshEverythingForDecorations();
				}
			});
			
			createLabel(options, ResourceClass.GetResourceString("PreferencesPage.Moved_Rename_Delete"));
			filesAreMRDCombo = createCombo(options);
			filesAreMRDCombo.setItems( new String[] {										ResourceClass.GetResourceString("PreferencesPage.Automatically_checkin_parent"), 
																																		ResourceClass.GetResourceString("PreferencesPage.Do_nothing")
																																	});
			
			createLabel(options, ResourceClass.GetResourceString("PreferencesPage.Save_All_Editors"));
			saveAllEditorsCombo = createCombo(options);
			
			saveAllEditorsCombo.setItems(	new String[] { 	ResourceClass.GetResourceString("PreferencesPage.PromptSave"), 
																															ResourceClass.GetResourceString("PreferencesPage.Automatically_save"), 
																															ResourceClass.GetResourceString("PreferencesPage.Do_nothing") 
																														});
			
			createLabel(options, ResourceClass.GetResourceString("PreferencesPage.Build"));
			// Editable so the user can type a build command of their own, which storeValues saves
			// separately as a string.
			buildCombo = createEditableCombo(options);
			
			buildCombo.setItems(new String[] {
			"clearmake -f \"${ProjPath}${ProjName}.mak\"",
			"omake -s -f \"${ProjPath}${ProjName}.mak\""
			});
			
			String buildString = store.getString("com.bravoria.resourcemanagement.cmui.BuildString");
			
			// The saved custom command is appended after the two built-in commands, so it lands at
			// index 2. That matches the BuildCmd value of 2 that storeValues writes for custom
			// text, and lets select(2) show it again.
			if(buildString != null && buildString.length() != 0)
			{
				buildCombo.add(buildString);
			}
			
			autoConnectCheckBox = createCheckBox(options, ResourceClass.GetResourceString("PreferencesPage.AutoConnectClearCase"));
			
			// Empty labels take up grid cells so the check boxes line up within the two-column
			// layout.
			createLabel(options, "");
			autoCheckOutOnAdd = createCheckBox(options, ResourceClass.GetResourceString("PreferencesPage.AutoCheckOutOnAdd"));
			
			createLabel(options, "");
			refreshRecursive = createCheckBox(options, ResourceClass.GetResourceString("PreferencesPage.RefreshRecursive"));
			
			createLabel(options, "");
			concatViewTag = createCheckBox(options, ResourceClass.GetResourceString("PreferencesPage.ViewTag_Decoration"));
			concatViewTag.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event e)
				{	//refresh all if we can
					refreshEverythingForDecorations();
				}
			});
			
			createLabel(options, "");
			
			produceOnDemand = createCheckBox(options, ResourceClass.GetResourceString("PreferencesPage.ProduceOnDemand"));
			
			// The dynamic-view check box and its listener are only built when the static CTE flag
			// allows it.
			if ( doCTEHandlingCheckBox )
			{
				createLabel(options, "");
				cteOnlyForDynamicViews = createCheckBox(options, ResourceClass.GetResourceString("PreferencesPage.Disable_Dynamic_Views_In_SCMA"));
				
				// Register listener for the dynamic view check box
				cteOnlyForDynamicViews.addListener(SWT.Selection, new Listener()
				{
					public void handleEvent(Event e)
					{	
						// Only records the toggle; any reconnecting happens later, in performOk.
						dynamicViewProviderSwitchWasChanged = true;
					}
				});
			}
			data = (GridData)options.getLayoutData();
			
			// A second, one-column composite aligned to the end holds the advanced button on its
			// own.
			options = new Composite(composite, SWT.NONE);
			setDefaultLayout(options, 1);
			data = (GridData)options.getLayoutData();
			data.horizontalAlignment = GridData.END;
			advanced = createPushButton(options, ResourceClass.GetResourceString("PreferencesPage.Advanced_Options"), ResourceClass.GetResourceString("PreferencesPage.Preferences_for_provider"));
			
			// The enabled state is worked out before loading values; updatePreferencePage must
			// come last because it touches every widget created above.
			handleStatusForAdvanced();
			updatePreferencePage();
			
		}
		return super.createContents(composite);
	}
	
	/**
	 * Builds the hijack group spanning both columns of the parent. Three combos sit in an inner
	 * two-column composite, and the radio buttons go directly into the group's one-column layout.
	 */
	private void createEditorCombo(Composite parent) 
	{
		Group						editingGroup;
		Composite 					options;
		GridData					data;
		GridLayout					layout;
		
		editingGroup = new Group(parent, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		editingGroup.setLayoutData(data); 
		layout = new GridLayout(); 
		editingGroup.setLayout(layout);
		editingGroup.setText(ResourceClass.GetResourceString("PreferencesPage.HJTitle"));
		
		options = new Composite(editingGroup, SWT.NONE);
		setDefaultLayout(options, 2);
		createLabel(options, ResourceClass.GetResourceString("PreferencesPage.When_checked_in_files_are_edited"));
		filesAreEditedCombo = createCombo(options);
		
		// Index 0 means prompt, 1 automatic checkout and 2 do nothing.
		filesAreEditedCombo.setItems(new String[] {ResourceClass.GetResourceString("PreferencesPage.PromptCO"), 
			ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout"), 
			ResourceClass.GetResourceString("PreferencesPage.Do_nothing") 
		});
		
		
		createLabel(options, ResourceClass.GetResourceString("PreferencesPage.When_checked_in_files_are_edited_noninteractive"));
		filesAreEditedNoPromptCombo = createCombo(options);
		// There is no prompt choice here, so index 0 means automatic checkout and 1 means do
		// nothing.
		filesAreEditedNoPromptCombo.setItems(new String[] {ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout"), 
			ResourceClass.GetResourceString("PreferencesPage.Do_nothing") 
		});
		
		createLabel(options, ResourceClass.GetResourceString("PreferencesPage.When_checked_in_files_are_saved"));
		filesAreSavedCombo = createCombo(options);
		
		filesAreSavedCombo.setItems(new String[] {ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout"), 
			ResourceClass.GetResourceString("PreferencesPage.Do_nothing") 
		});
		
		// Choosing automatic checkout on save also forces the matching choice in the no-prompt
		// combo.
		filesAreSavedCombo.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{// change the edited too if needed
				changeEditedNoPromptAlso();
				
			}
		});
		
		// Now the group items
		// Three Radio Buttons
		createLabel(editingGroup, ResourceClass.GetResourceString("PreferencesPage.For_all"));
		// The three radios share one parent, so SWT makes them exclusive when the user clicks.
		// Code that sets them must still set all three, which is done in SetHJRadioButtons.
		neverHJ = new Button(editingGroup, SWT.RADIO | SWT.LEFT);
		neverHJ.setLayoutData(new GridData());
		neverHJ.setText(ResourceClass.GetResourceString("PreferencesPage.Dont_hijack"));
		alwaysHJ = new Button(editingGroup, SWT.RADIO | SWT.LEFT);
		alwaysHJ.setLayoutData(new GridData());
		alwaysHJ.setText(ResourceClass.GetResourceString("PreferencesPage.Always_hijack"));
		disconenctedHJ = new Button(editingGroup, SWT.RADIO | SWT.LEFT);
		disconenctedHJ.setLayoutData(new GridData());
		disconenctedHJ.setText(ResourceClass.GetResourceString("PreferencesPage.Hijack_in_snapshot"));
	}
	
	// Updates for the button
	@Override
	public void handleEvent(Event event)
	{
		// Only the advanced button is handled; events from other widgets are ignored.
		Widget source = event.widget;
		if(source == advanced)
		{
			RSCMService cmService = (RSCMService)ClearCasePlugin.getCMService();
			CMOperations operations = cmService.getCmOperations();  
			
			// The same call as in handleStatusForAdvanced, but with true instead of false; its
			// return value is not used here.
			operations.getCommandOptions( 10, true, cmService.getModelSettings());
		}
	}
	
	public void handleStatusForAdvanced()
	{
		RSCMService cmService = (RSCMService)ClearCasePlugin.getCMService();
		// Outside ClearCase mode the button is always disabled, with no query to the operations
		// object.
		if(!cmService.isClearCaseMode())
			advanced.setEnabled(false);
		else
		{
			CMOperations operations = cmService.getCmOperations();  
			// The boolean returned by this call with false decides whether the button is enabled.
			boolean returnCode = operations.getCommandOptions( 10, false, cmService.getModelSettings());
			
			if(returnCode)
				advanced.setEnabled(true);
			else
				advanced.setEnabled(false);
		}
	}

	/**
	 * Nothing is set up here; all widget and store work happens in createContents.
	 */
	@Override
	public void init(IWorkbench workbench)
	{
	
	}
	
	/**
	 * Sets each widget to its default from the store without writing to the store. The keys are
	 * read in the same order and with the same index meanings as in updatePreferencePage.
	 */
	@Override
	protected void initializeDefaults()
	{
		IPreferenceStore	store = getPreferenceStore();
		int initvalue = -1;
		boolean	value = false;
		
		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded");
		newResourcesAreAddedCombo.select( initvalue);
		
		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed");
		workspaceIsClosedCombo.select( initvalue);
		
		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreSaved");
		filesAreSavedCombo.select( initvalue);
		
		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEdited");
		filesAreEditedCombo.select( initvalue);
		
		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEditedNoPrompt");
		filesAreEditedNoPromptCombo.select( initvalue);
		
		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.SaveAllEditors");
		saveAllEditorsCombo.select( initvalue);

		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.DecorationIconsText");
		decorationIconsText.select( initvalue);     
		
		value = store.getDefaultBoolean("com.bravoria.resourcemanagement.cmui.AutoConnectClearCase");
		autoConnectCheckBox.setSelection( value);
		
		value = store.getDefaultBoolean("com.bravoria.resourcemanagement.cmui.KeepCheckedOutOnAdd");
		autoCheckOutOnAdd.setSelection( value);
		
		value = store.getDefaultBoolean("com.bravoria.resourcemanagement.cmui.RefreshRecursive");
		refreshRecursive.setSelection( value);
		
		value = store.getDefaultBoolean("com.bravoria.resourcemanagement.cmui.ProduceOnDemand");
		produceOnDemand.setSelection( value);
		
		// Skipped when the check box was never created.
		if ( doCTEHandlingCheckBox )
			cteOnlyForDynamicViews.setSelection(store.getDefaultBoolean( "com.bravoria.resourcemanagement.cmui.DynamicViewsInCTEOnly"));
		
		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.BuildCmd");
		// Default index 2 only shows a custom command if a saved BuildString was appended in
		// createContents.
		buildCombo.select( initvalue);
		
		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.MoveRenameDelete");
		filesAreMRDCombo.select(initvalue);
		
		value = store.getDefaultBoolean("com.bravoria.resourcemanagement.cmui.ViewTag");
		concatViewTag.setSelection( value);
		
		initvalue = store.getDefaultInt("com.bravoria.resourcemanagement.cmui.HijackEditors");
		SetHJRadioButtons(initvalue);
	}
	
	/**
	 * Maps 0, 1 and 2 to the never, always and disconnected radios. Any other value leaves all
	 * three unchanged. All three are set explicitly because setting one radio in code does not
	 * clear its siblings.
	 */
	protected void SetHJRadioButtons(int setting)
	{
		switch(setting)
		{
			case 0: // never
				neverHJ.setSelection(true);
				alwaysHJ.setSelection(false);
				disconenctedHJ.setSelection(false);
				break;
			case 1: // always
				neverHJ.setSelection(false);
				alwaysHJ.setSelection(true);
				disconenctedHJ.setSelection(false);
				break;
			case 2: // disconnected
				neverHJ.setSelection(false);
				alwaysHJ.setSelection(false);
				disconenctedHJ.setSelection(true);
				break;
		}
	}
	
	@Override
	protected void storeValues()
	{
		IPreferenceStore store = getPreferenceStore();
		
		// The comparison with the stored values must come before the setValue calls below;
		// otherwise it would always see equal values and miss the change.
		if((concatViewTag.getSelection() != store.getBoolean("com.bravoria.resourcemanagement.cmui.ViewTag")) ||
		(decorationIconsText.getSelectionIndex() != store.getInt("com.bravoria.resourcemanagement.cmui.DecorationIconsText")))
		{	//a change
			decorationChanged = true;
		}
		
		// If no item is selected, getSelectionIndex returns -1 and that value is written.
		store.setValue(	"com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded",	newResourcesAreAddedCombo.getSelectionIndex());
		store.setValue(	"com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed",				workspaceIsClosedCombo.getSelectionIndex());
		store.setValue(	"com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreSaved",				filesAreSavedCombo.getSelectionIndex());
		store.setValue(	"com.bravoria.resourcemanagement.cmui.SaveAllEditors",				saveAllEditorsCombo.getSelectionIndex());
		store.setValue(	"com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEdited",				filesAreEditedCombo.getSelectionIndex());
		store.setValue(	"com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEditedNoPrompt",		filesAreEditedNoPromptCombo.getSelectionIndex());
		store.setValue( "com.bravoria.resourcemanagement.cmui.DecorationIconsText",		decorationIconsText.getSelectionIndex());
		store.setValue(	"com.bravoria.resourcemanagement.cmui.AutoConnectClearCase",				autoConnectCheckBox.getSelection());
		store.setValue(	"com.bravoria.resourcemanagement.cmui.KeepCheckedOutOnAdd",			autoCheckOutOnAdd.getSelection());
		store.setValue(	"com.bravoria.resourcemanagement.cmui.RefreshRecursive",			refreshRecursive.getSelection());
		store.setValue( "com.bravoria.resourcemanagement.cmui.ProduceOnDemand",				produceOnDemand.getSelection());
		
		if ( doCTEHandlingCheckBox )
			store.setValue( "com.bravoria.resourcemanagement.cmui.DynamicViewsInCTEOnly",cteOnlyForDynamicViews.getSelection());
	
		store.setValue(	"com.bravoria.resourcemanagement.cmui.MoveRenameDelete",					filesAreMRDCombo.getSelectionIndex());
		store.setValue(	"com.bravoria.resourcemanagement.cmui.ViewTag",				concatViewTag.getSelection());
		
		// for the build string
		String buildString	= buildCombo.getText();
		// An index of -1 means the user typed text that matches no item. For example, typing "make
		// all" saves that string and BuildCmd 2, and on the next open it is appended as item 2.
		if(buildCombo.getSelectionIndex() == -1)
		{
			store.setValue(	"com.bravoria.resourcemanagement.cmui.BuildString", buildString);
			store.setValue(	"com.bravoria.resourcemanagement.cmui.BuildCmd", 2);
		}
		else
		{
			// Only the index is saved here, so any BuildString saved earlier stays in the store.
			store.setValue(	"com.bravoria.resourcemanagement.cmui.BuildCmd", buildCombo.getSelectionIndex());
			//assume we used a predefined value and don't need to save the string
		}
		
		// Check if we need to refresh
		if(decorationChanged)
		{
			RSCMService	cmService = (RSCMService)ClearCasePlugin.getCMService();
			SelectionMapToCMUnits	selectionMap = new SelectionMapToCMUnits();
			selectionMap.setSelection(null);
			
			for(int i = 0; i < cmService.getListOfUpdateUIListeners().size(); i++)
			{
				if(cmService.getListOfUpdateUIListeners().elementAt(i) instanceof IUpdateUIListener)
					((IUpdateUIListener)cmService.getListOfUpdateUIListeners().elementAt(i)).update(selectionMap, true);			
			}
			
		}
		
		// This reverses SetHJRadioButtons: 1 for always, 2 for disconnected, and 0 when neither is
		// selected, including when never is selected.
		int selectionHJ = 0; 
		if(alwaysHJ.getSelection())
			selectionHJ = 1;
		else if(disconenctedHJ.getSelection())
			selectionHJ = 2;
		
		store.setValue("com.bravoria.resourcemanagement.cmui.HijackEditors", selectionHJ);
	}
	
	/**
	 * Loads the current stored values into every widget; createContents calls it after all the
	 * widgets exist.
	 */
	@Override
	protected void updatePreferencePage()
	{
		IPreferenceStore store = getPreferenceStore();
		int initvalue = -1;
		boolean	value = false;
		
		
		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.WhenNewResourcesAreAdded");
		newResourcesAreAddedCombo.select( initvalue);
		
		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.WhenWorkspaceIsClosed");
		workspaceIsClosedCombo.select( initvalue);
		
		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreSaved");
		filesAreSavedCombo.select( initvalue);
		
		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEdited");
		filesAreEditedCombo.select( initvalue);
		
		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.WhenCheckedInFilesAreEditedNoPrompt");
		filesAreEditedNoPromptCombo.select( initvalue);
		
		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.SaveAllEditors");
		saveAllEditorsCombo.select( initvalue);
		
		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.DecorationIconsText");
		decorationIconsText.select(initvalue);
		
		value = store.getBoolean("com.bravoria.resourcemanagement.cmui.AutoConnectClearCase");
		autoConnectCheckBox.setSelection( value);
		
		value = store.getBoolean("com.bravoria.resourcemanagement.cmui.KeepCheckedOutOnAdd");
		autoCheckOutOnAdd.setSelection( value);
	
		value = store.getBoolean("com.bravoria.resourcemanagement.cmui.RefreshRecursive");
		refreshRecursive.setSelection( value);
		
		value = store.getBoolean("com.bravoria.resourcemanagement.cmui.ProduceOnDemand");
		produceOnDemand.setSelection( value);
		
		if ( doCTEHandlingCheckBox )
			cteOnlyForDynamicViews.setSelection(store.getBoolean( "com.bravoria.resourcemanagement.cmui.DynamicViewsInCTEOnly"));
		

		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.BuildCmd");
		// Index 2 selects the custom command only when createContents appended a non-empty
		// BuildString.
		buildCombo.select( initvalue);
		
		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.MoveRenameDelete");
		filesAreMRDCombo.select(initvalue);
		
		value = store.getBoolean("com.bravoria.resourcemanagement.cmui.ViewTag");
		concatViewTag.setSelection(value);
		
		initvalue = store.getInt("com.bravoria.resourcemanagement.cmui.HijackEditors");
		SetHJRadioButtons(initvalue);		
	}

	/**
	 * Compares the localized display text without regard to case. It only ever pushes the
	 * no-prompt combo to automatic checkout; choosing do nothing leaves that combo as it was.
	 */
	private void changeEditedNoPromptAlso()
	{
		String choice = filesAreSavedCombo.getText();
		if(choice.equalsIgnoreCase(ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout")))
		{
			filesAreEditedNoPromptCombo.setText(ResourceClass.GetResourceString("PreferencesPage.Automatically_checkout"));
		}
	}
	
	
	/**
	 * Only sets the flag; storeValues decides whether to notify listeners.
	 */
	private void refreshEverythingForDecorations()
	{
		decorationChanged = true;
	}
	
	/* Background job that reconnects the workspace projects to ClearCase
	 * after the dynamic view setting was changed
	 * */
	private class SwitchProviders extends Job
	{
		public SwitchProviders()
		{
			super("");
			setSystem(true);
		}
		
		protected IStatus run(IProgressMonitor monitor)
		{
			RSCMService service = RSCMService.getInstance();
			
			/* Connect every workspace project while in ClearCase mode */
			Enumeration eProjects = service.getAllWorkSpaceProjects();
			// ClearCase mode is checked again for each project, so projects are skipped if the
			// mode changes during the loop.
			while(eProjects.hasMoreElements())
			{
				IProject pjct = (IProject) eProjects.nextElement();
				
				if (service.isClearCaseMode())
					service.connectProject(pjct);
			}
			
			// Once the project loop finishes, connectToClearCase(true) is called twice, but only
			// if still in ClearCase mode.
			if (service.isClearCaseMode())
			{
				service.connectToClearCase(true);
				service.connectToClearCase(true);
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * The base class's result is returned no matter what. The reconnect job runs only when the CTE
	 * check box exists and was toggled since the last OK.
	 */
	@Override
	public boolean performOk()
	{
		boolean isOk = super.performOk();
		if (doCTEHandlingCheckBox && this.dynamicViewProviderSwitchWasChanged)
		{
			SwitchProviders swp = new SwitchProviders();
			swp.schedule();
			// Clearing the flag stops a later OK from scheduling the job again unless the check
			// box is toggled once more.
			this.dynamicViewProviderSwitchWasChanged = false;
		}
		return isOk;
	}
}
