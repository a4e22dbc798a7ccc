/*
 * Wizard page collecting the installation settings as a fixed, ordered list of rows, of which only
 * those reporting isAvailable are shown in rowPane; a row counts as shown only while its visual is
 * a child of rowPane. onEnter clears the pane, inserts each available row in list order, places
 * the version row, and returns a binding combining the version value with every row's validity.
 * While the page is active, a program descriptor change re-evaluates the rows and may preset the
 * installation type, and a visibility change moves the version row. onCommit saves parameter
 * values and commits shown rows; onAbort aborts them and clears name and type.
 */
package com.calnolio.lnswmgr_ui._frame._installtab;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.BinaryRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.DatabaseRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.DownloadSourceRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.EmptyRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.InstallationParameterRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.InstallationTypeRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.NameRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.PortRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.ServiceRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.SettingsSpellAccess;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.SettingsSpellRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.VarCharRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.VersionRow;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramExecutionMode;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_layout.LayoutAlignment;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.InputField;
import ln.ui_visual.control.Label;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.VerticalPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings step of the software installation process. Provides a {@link StackPane} with all necessary {@link SettingsSpellRow}s, to specify all value required for a
 * (correct) software installation.
 */
public final class SettingsSpell extends InstallPage implements SettingsSpellAccess {
	private static final Logger logger = LogManager.getLogger(SettingsSpell.class);

	/**
	 * Text property of the title label, captured in initUI and filled with program and store name
	 * on each onEnter.
	 */
	private NotNullProperty<Data> titleProperty;
	
	/**
	 * Main {@link StackPane}, holding the title label and the {@link #rowPane}.
	 */
	private final StackPane			contentPane		= new StackPane(Identifier.valueOf("mainContent"));
	/**
	 * Row {@link VerticalPane}, holding all specific labeled input fields.
	 */
	private final VerticalPane	rowPane			   = new VerticalPane(Identifier.valueOf("rowPane"));

	/**
	 * {@link SettingsSpellRow} that simply holds a spacer on display.
	 */
	private final EmptyRow	spacerRow		  = new EmptyRow();
	/**
	 * {@link SettingsSpellRow} to set the Version.
	 */
	private final VersionRow	versionRow	  = new VersionRow();
	/**
	 * {@link SettingsSpellRow} to set the Port.
	 */
	private final PortRow	  portRow		   = new PortRow();
	/**
	 * {@link SettingsSpellRow} to set the related Database.
	 */
	private final DatabaseRow	databaseRow	   = new DatabaseRow();
	/**
	 * {@link SettingsSpellRow} to set the installation Name.
	 */
	private final NameRow	   nameRow	 = new NameRow(databaseRow.getValue());

	/**
	 * Each row gets an identifier, a German label and a German prompt telling the user what to
	 * enter or pick.
	 */
	private final VarCharRow endpointRow  = new VarCharRow("endpoint"  , UIText.DE("AWS-Endpunkt:")    , UIText.DE("Bitte geben Sie den AWS-Endpunkt an."));
	private final VarCharRow tenantIdRow  = new VarCharRow("tenantId"  , UIText.DE("Tenant-ID:")    	    , UIText.DE("Bitte geben Sie Ihre Tenant-ID an."));
	private final BinaryRow privateKeyRow = new BinaryRow ("privateKey", UIText.DE("Privater Schlüssel"), UIText.DE("Bitte wählen Sie die Datei, die den privaten Schlüssel enthält."));
	private final BinaryRow certificateRow = new BinaryRow("certificate", UIText.DE("Zertifikat")        , UIText.DE("Bitte wählen Sie die Datei, die das Zertifikat enthält."));
	/**
	 * Unlike the other binary rows, this one also gets a validator for the chosen archive file.
	 */
	private final BinaryRow scriptConfigRow = new BinaryRow("scriptApplicationConfig", UIText.DE("Konfigurationsdatei"), UIText.DE("Bitte wählen Sie die Datei, die die Konfiguration der Calnolio.Script Execution Application enthält."), new BinaryRow.ScriptExecutionApplicationArchiveValidator());

	private final DownloadSourceRow downloadSourceRow = new DownloadSourceRow();
	private final InstallationTypeRow installationTypeRow = new InstallationTypeRow();
	/**
	 * Receives isServiceCapable as a callback instead of a fixed flag, so service capability is
	 * evaluated when the spacer asks, not at construction.
	 */
	private final EmptyRow serviceSpacerRow = new EmptyRow(this::isServiceCapable);
	private final ServiceRow serviceRow = new ServiceRow();
	
	/**
	 * All {@link SettingsSpellRow}s.
	 */
	private final List<SettingsSpellRow> allRows = Arrays.asList(
	    spacerRow, databaseRow, nameRow,
	    portRow, versionRow,
	    downloadSourceRow,
	    endpointRow, tenantIdRow, privateKeyRow, scriptConfigRow, certificateRow,
	    installationTypeRow,
	    serviceSpacerRow, serviceRow);

	/**
	 * Both listeners live in fields because removeChangeListener needs the same instances that
	 * onEnter added.
	 */
	private final ValueChangeListener<ProgramDescriptor>	programDescriptorListener = (value , oldValue , newValue) -> onProgramDescriptorChanged(value , oldValue , newValue);
	private final ValueChangeListener<Bool>					visibilityListener = (value , oldValue , newValue) -> onVisibilityChanged(value , oldValue , newValue);

	SettingsSpell(
	    @NotNull UIFrame frame)
	{
		super(frame);
		initUI();
	}

	@NotNull
	@Override
	public UIText getTitle()
	{
		return UIText.DE("Einstellungen");
	}

	@NotNull
	@Override
	public ObservableNotNull<UIText> getForwardText()
	{
		return new SimpleNotNullProperty<>(UIText.DE("Installieren"));
	}

	@NotNull
	@Override
	public ObservableNotNull<UIText> getBackwardsText()
	{
		return new SimpleNotNullProperty<>(UIText.DE("Zurück"));
	}

	@NotNull
	@Override
	public Visual getContent()
	{
		return contentPane;
	}

	@Override
	public void wizardGoBack()
	{
		// Exposed to the rows through SettingsSpellAccess; delegates to the wizard's back().
		getWizard().back();
	}

	@Override
	@NotNull
	public InstallConfig getSpellConfig()
	{
		// The cast throws ClassCastException if the config is not an InstallConfig; the page casts
		// to that type throughout.
		return (InstallConfig) getConfig();
	}

	@Override
	@NotNull
	public UIFrame getFrame()
	{
		return frame;
	}

	/**
	 * Allows for property access on the service capability.
	 * @return	{@code true} if service handler is available and program execution mode of the program descriptor of the selected installable program is capable of service
	 *          installation, {@code false} otherwise
	 */
	@Override
	public boolean isServiceCapable()
	{
		// Example: a SERVICE_ONLY descriptor with a service handler gives true; no descriptor
		// yields an empty Optional and false; PROGRAM_ONLY gives false even with a handler.
		return ServiceHandler.isServiceHandlerAvailable() && getProgramExecutionMode().filter(this::hasServiceMode).isPresent();
	}

	@Override
	@NotNull
	public Optional<ProgramExecutionMode> getProgramExecutionMode()
	{
		// Empty when no program descriptor is set; map also turns a null programExecutionMode into
		// empty.
		return Optional.ofNullable(((InstallConfig) getConfig()).propProgramDescriptor().getValueAsObject())
		    .map(pd -> pd.programExecutionMode);
	}

	@Override
	protected R_ObservableBoolean onEnter()
	{
		logger.debug("onEnter SettingsSpell");
		ThreadAssertion.assertUIThread();
		// Rebuilt on each entry from the installable program and store name currently in the
		// config.
		titleProperty.set(buildInstallTitle());
		
		// init and display current rows
		((InstallConfig) getConfig()).propProgramDescriptor().addChangeListener(programDescriptorListener);
		// Listeners are added here and removed only in onAbort or a successful onCommit; a refused
		// commit leaves them registered.
		versionRow.getVisual().propVisible().addChangeListener(visibilityListener);
		
		// Emptying the pane makes every row count as not shown, so displayAvailableRows calls
		// onEnter on every available row and inserts it again.
		rowPane.removeAll();

		// move rows into rowPane and hide all not-to-be-displayed rows
		displayAvailableRows();
		
		// Runs after the rows are inserted, since it computes positions from rowPane's children.
		moveVersionRow();
		
		// True only when the version row's visual has a value and every row listed here reports
		// valid, including rows not currently shown.
		return 				versionRow.getVisual().hasValue()																		// ..., when version is set,
		    .and((ObservableValue) nameRow.isValid()).and((ObservableValue) databaseRow.isValid())								// ... all inputs are valid,
		    .and((ObservableValue) portRow.isValid()).and((ObservableValue) versionRow.isValid())
		    .and((ObservableValue) installationTypeRow.isValid()).and((ObservableValue) serviceRow.isValid())
		    .and((ObservableValue) endpointRow.isValid()).and((ObservableValue) tenantIdRow.isValid())
		    .and((ObservableValue) privateKeyRow.isValid()).and((ObservableValue) certificateRow.isValid())
		    .and((ObservableValue) scriptConfigRow.isValid())
		    ;

	}

	@Override
	protected void onAbort()
	{
		logger.debug("onAbort SettingsSpell");
		ThreadAssertion.assertUIThread();
		((InstallConfig) getConfig()).propProgramDescriptor().removeChangeListener(programDescriptorListener);
		versionRow.getVisual().propVisible().removeChangeListener(visibilityListener);
		
		//The interface does not specify the order :P play safe and call onAbort on every row that is displayed
		for (SettingsSpellRow row : allRows)
		{
			// Only shown rows are aborted, since this page calls a row's onEnter exactly when it
			// inserts the row; afterwards program name and installation type are cleared, and a
			// null type lets onProgramDescriptorChanged choose a default again later.
			if (isRowDisplayed(row))
			{
				logger.debug("onAbort for row " + row);
				row.onAbort();
			}
		}
		//reset whatever is in there
		((InstallConfig) getConfig()).propProgramName().set(Name.NIL);	
		((InstallConfig) getConfig()).propInstallationType().set((InstallationType) null);
	}

	@Override
	protected boolean onCommit()
	{
		logger.debug("onCommit SettingsSpell");
		ThreadAssertion.assertUIThread();
		// isAcceptedRelease receives the frame; if it returns false the commit is refused before
		// anything is saved or unregistered, so the page stays active with its listeners.
		if (versionRow.isAvailable() && !versionRow.isAcceptedRelease(frame)) // don't commit, when release is not accepted
		{
			return false;
		}
		((InstallConfig) getConfig()).propProgramDescriptor().removeChangeListener(programDescriptorListener);
		versionRow.getVisual().propVisible().removeChangeListener(visibilityListener);
		
		// Parameter values are collected before the rows' own onCommit runs.
		saveParameters();

		//Commit the displayed rows
		for (SettingsSpellRow row : allRows)
		{
			if (isRowDisplayed(row))
			{
				logger.debug("onCommit for row " + row);
				row.onCommit();
			}
		}
		return true;
	}

	private boolean hasServiceMode(ProgramExecutionMode mode)
	{
		// SERVICE_ONLY and SERVICE_AND_PROGRAM count as service modes; the trailing return covers
		// any other constant.
		switch (mode)
		{
			case SERVICE_AND_PROGRAM:
			case SERVICE_ONLY:
				return true;
			case PROGRAM_ONLY:
				return false;
		}
		return false;
	}
	
	private boolean requiresUIApplication(ProgramExecutionMode mode)
	{
		switch (mode)
		{
			// SERVICE_AND_PROGRAM needs the UI application only when no service handler is
			// available; PROGRAM_ONLY always needs it, SERVICE_ONLY never.
			case SERVICE_AND_PROGRAM:
				return !ServiceHandler.isServiceHandlerAvailable();
			case PROGRAM_ONLY:
				return true;
			case SERVICE_ONLY:
				return false;
		}
		return false;
	}
	
	private boolean isServiceOnlyAvailable(ProgramExecutionMode mode)
	{
		return mode == ProgramExecutionMode.SERVICE_ONLY && ServiceHandler.isServiceHandlerAvailable();
	}
	
	private void saveParameters()
	{
		// Only shown rows implementing InstallationParameterRow contribute; each is keyed by
		// getIdentifier and maps to its current value.
		IMap<String, Data> parameterMap = allRows.stream()
		    .filter(this::isRowDisplayed)
		    .filter(InstallationParameterRow.class::isInstance)
		    .map(InstallationParameterRow.class::cast)
		    .collect(IMap.collector(InstallationParameterRow::getIdentifier, row -> row.getValue().get()));

		UITextBlockGlobalBuilder log = UITextBlockGlobalBuilder.create(Text.valueOf("save all parameter values: "));
		for (RMap.Entry<String , Data> dataEntry : parameterMap)
		{
			// Each entry is logged as [identifier|value], with the value in its display format.
			log.append("[" + dataEntry.key() + "|" + DisplayDataFormatContextManager.toDisplayString(dataEntry.value()) + "]");
		}
		logger.debug(log.toString());

		((InstallConfig) getConfig()).setAllParameterValues(parameterMap);
	}

	@NotNull
	private UIText buildInstallTitle()
	{
		final @Nullable InstallableProgram	installableProgram = ((InstallConfig) getConfig()).propInstallableProgram().getValueAsObject();
		// Without an installable program the name part is Name.NIL; the title reads "<program>
		// von: <store name>".
		final Name							programName		   = installableProgram == null ? Name.NIL : Name.valueOf(installableProgram.getProgramName());
		return UIText.textDE("%1 von: %2").param("%1" , programName).param("%2" , ((InstallConfig) getConfig()).propStoreName().get()).build();
	}

	/**
	 * Removes all not-available rows and displays available ones.
	 */
	private void displayAvailableRows()
	{
		ThreadAssertion.assertUIThread();
		logger.debug("Run displayAvailableRowsOnly:");

		// i is the pane index for the current row: the count of available rows before it in
		// allRows order. Example: spacer and name available but database not puts name at index 1.
		int i = 0;
		for (SettingsSpellRow row : allRows)
		{
			// Get current states:
			final boolean isDisplayed = isRowDisplayed(row);
			final boolean isAvailable = row.isAvailable();
			
			// Check if change happened:
			if (isAvailable && !isDisplayed)
			{
				// Row changed from unavailable to available, so add it and call onEnter:
				logger.debug("onEnter for row " + row);
				// A newly available row gets onEnter before its visual is inserted; a row that is
				// still available and shown is left alone.
				row.onEnter();
				logger.debug("add visual of row '" + row + "' to index " + i);
				rowPane.add(i, row.getVisual());
			}
			// A row gone unavailable gets onAbort and is removed; this never shifts i, because
			// unavailable rows are not counted.
			if (!isAvailable && isDisplayed)
			{
				// Row changed from available to unavailable, so remove and onAbort:
				logger.debug("onAbort for row " + row);
				row.onAbort();
				logger.debug("remove visual of row '" + row + "'");
				rowPane.remove(row.getVisual());
			}
			if (isAvailable)
			{
				// Row is available (independent if nothing changed at all, or just became visible) so increase index:
				i++;
			}
		}
		// Focus goes to the first input after every re-evaluation, including those caused by
		// descriptor changes.
		focusFirstInput();
		logger.debug("done displayAvailableRowsOnly");
	}
	
	private boolean isRowDisplayed(@NotNull SettingsSpellRow row)
	{
		// Membership in rowPane is the only record of which rows are shown.
		return rowPane.getChildren().contains(row.getVisual());
	}

	private void initUI()
	{
		ThreadAssertion.assertUIThread();
		// init rows
		logger.debug("initUI for all rows");
		// Each row builds its UI once here, receiving this page as its SettingsSpellAccess.
		allRows.forEach(row -> row.initUI(this));

		contentPane.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_WIZARD_ROOT);
		rowPane.addTags(TagIdentifiers.TAG_INNER);
		rowPane.setMaxWidthPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
		rowPane.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
		final Label				titleLabel = new Label(Identifier.valueOf("installLabel") , Text.NIL); // set correct text in onEnter
		titleLabel.addTags(TagIdentifiers.TAG_HEADLINE);
		// onEnter writes the title through this property.
		titleProperty = titleLabel.propText();
		
		contentPane.addAll(titleLabel, rowPane);
		contentPane.alignChild(rowPane , LayoutAlignment.CENTER_CENTER);
		contentPane.alignChild(titleLabel , LayoutAlignment.TOP_LEFT);
	}

	private void focusFirstInput()
	{
		// Only direct children of rowPane that are InputField instances qualify; a row whose
		// visual wraps its input is passed over.
		final Visual								firstInput = rowPane.getChildren().filter(visual -> visual instanceof InputField).first();
		frame.requestFocusFor(firstInput);
	}

	private void moveVersionRow()
	{
		ThreadAssertion.assertUIThread();
		// Nothing to place when the version row is not shown.
		if (!isRowDisplayed(versionRow))
			return;

		// Anything but an explicit false counts as visible.
		if (!versionRow.getVisual().propVisible().isFalse()) // version row is visible
		{
			// Target index counts the shown rows that precede versionRow in allRows. Example:
			// spacer, database, name and port shown before it gives index 4.
			int i = 0;
			for (SettingsSpellRow row : allRows)
			{
				// count index where version row should be:
				if (row == versionRow)
					break;
				if (isRowDisplayed(row))
					i++;
			}
			final int indexOfVersion = rowPane.getChildren().indexOf(versionRow.getVisual());
			if (indexOfVersion != i)
			{
				rowPane.move(indexOfVersion , i);
			}
		}
		else
		{
			// A hidden version row is moved to the end of the pane.
			final int indexOfVersion = rowPane.getChildren().indexOf(versionRow.getVisual());
			final int last			 = rowPane.getChildren().size() - 1;
			if (indexOfVersion != last)
			{
				rowPane.move(indexOfVersion , last);
			}
		}
	}
	
	private void onVisibilityChanged(ObservableValue value, Bool oldValue, Bool newValue)
	{
		// Re-places the version row whenever its visibility flips while the page is active.
		moveVersionRow();
	}

	private void onProgramDescriptorChanged(ObservableValue value, ProgramDescriptor oldDescriptor, ProgramDescriptor newDescriptor)
	{
		logger.debug("ProgramDescriptor changed -> displayAvailableRowsOnly");
		// Rows are re-evaluated first so their availability reflects the new descriptor.
		displayAvailableRows();
		
		// An installation type that is already set is kept; only a null type gets a default.
		if(newDescriptor != null && ((InstallConfig) getConfig()).propInstallationType().getValueAsObject() == null)
		{
			getProgramExecutionMode().ifPresent(programExecutionMode -> {
				// PROGRAM_ONLY, or SERVICE_AND_PROGRAM without a service handler, presets
				// UIApplication; SERVICE_ONLY with a handler presets Service; other cases leave
				// the type null. The two conditions never hold together.
				if(requiresUIApplication(programExecutionMode))
				{
					((InstallConfig) getConfig()).propInstallationType().set(InstallationType.UIApplication);
				}
				
				if(isServiceOnlyAvailable(programExecutionMode))
				{
					((InstallConfig) getConfig()).propInstallationType().set(InstallationType.Service);
				}
			});
		}
	}
}
