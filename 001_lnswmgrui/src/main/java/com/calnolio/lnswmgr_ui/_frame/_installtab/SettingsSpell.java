package com.calnolio.lnswmgr_ui._frame._installtab;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.DatabaseRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.DownloadSourceRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.EmptyRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.InstallationTypeRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.NameRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.ParameterRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.PortRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.ServiceRow;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.SettingsSpellAccess;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.SettingsSpellRow;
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

public final class SettingsSpell extends InstallPage implements SettingsSpellAccess {

    private static final Logger logger = LogManager.getLogger(SettingsSpell.class);

    private NotNullProperty<Data> headingText;

    private final StackPane mainPane = new StackPane(Identifier.valueOf("mainContent"));
    private final VerticalPane rowPane = new VerticalPane(Identifier.valueOf("rowPane"));


    //SETTINGS for certain aspects
    private final EmptyRow topSpacerRow = new EmptyRow();
    private final VersionRow versionRow = new VersionRow();
    private final PortRow portRow = new PortRow();
    private final DatabaseRow databaseRow = new DatabaseRow();
    private final NameRow nameRow = new NameRow(databaseRow.getValue());
    private final DownloadSourceRow downloadSourceRow = new DownloadSourceRow();
    private final InstallationTypeRow installationTypeRow = new InstallationTypeRow();
    private final EmptyRow serviceSpacerRow = new EmptyRow(this::isServiceCapable);
    private final ServiceRow serviceRow = new ServiceRow();

    private final List<SettingsSpellRow> rows = Arrays.asList(
            topSpacerRow,
            databaseRow,
            nameRow,
            portRow,
            versionRow,
            downloadSourceRow,
            installationTypeRow,
            serviceSpacerRow, //spacer row
            serviceRow);


    private final ValueChangeListener<ProgramDescriptor> programDescriptorListener = (given0, given1, given2) ->
            onDescriptorChanged(given0, given1, given2);

    private final ValueChangeListener<Bool> versionVisibleListener = (given0, given1, given2) ->
            onVersionVisibleChanged(given0, given1, given2);



    SettingsSpell(@NotNull UIFrame frame) {
        super(frame);
        initUi();
    }



    @NotNull
    @Override
    public UIText getTitle() {
        return UIText.DE("Einstellungen");
    }

    @NotNull
    @Override
    public ObservableNotNull<UIText> getForwardText() {
        return new SimpleNotNullProperty<>(UIText.DE("Installieren"));
    }

    @NotNull
    @Override
    public ObservableNotNull<UIText> getBackwardsText() {
        return new SimpleNotNullProperty<>(UIText.DE("Zurück"));
    }

    @NotNull
    @Override
    public Visual getContent() {
        return mainPane;
    }



    @Override
    public void wizardGoBack() {
        getWizard().back();
    }

    @NotNull
    @Override
    public InstallConfig getSpellConfig() {
        return getConfig();
    }

    @NotNull
    @Override
    public UIFrame getFrame() {
        return frame;
    }

    @Override
    public boolean isServiceCapable() {
        return ServiceHandler.isServiceHandlerAvailable()
                && getProgramExecutionMode().filter(this::hasService).isPresent();
    }

    @NotNull
    @Override
    public Optional<ProgramExecutionMode> getProgramExecutionMode() {
        return Optional.ofNullable(getConfig().propProgramDescriptor().getValueAsObject())
                .map((d) -> d.programExecutionMode);
    }



    @Override
    protected R_ObservableBoolean onEnter() {
        logger.debug("onEnter SettingsSpell");
        ThreadAssertion.assertUIThread();
        headingText.set(buildHeadline());

        getConfig().propProgramDescriptor().addChangeListener(programDescriptorListener);
        versionRow.getVisual().propVisible().addChangeListener(versionVisibleListener);

        rowPane.removeAll();
        refreshRows();
        reorderVersionRow();

        //Return the Rows combined Next state
        return versionRow.getVisual().hasValue()
                .and(nameRow.isValid())
                .and(databaseRow.isValid())
                .and(portRow.isValid())
                .and(versionRow.isValid())
                .and(installationTypeRow.isValid())
                .and(serviceRow.isValid());
    }

    @Override
    protected void onAbort() {
        logger.debug("onAbort SettingsSpell");
        ThreadAssertion.assertUIThread();
        getConfig().propProgramDescriptor().removeChangeListener(programDescriptorListener);
        versionRow.getVisual().propVisible().removeChangeListener(versionVisibleListener);

        //The interface does not specify the order :P play safe and call onAbort on every row that is displayed
        for (SettingsSpellRow row : rows) {
            if(isRowShown(row)) {
                logger.debug("onAbort for row " + row);
                row.onAbort();
            }
        }

        //reset whatever is in there
        getConfig().propProgramName().set(Name.NIL);
        getConfig().propInstallationType().set(null);
    }

    @Override
    protected boolean onCommit() {
        logger.debug("onCommit SettingsSpell");
        ThreadAssertion.assertUIThread();
        if(versionRow.isAvailable() && !versionRow.isAcceptedRelease(frame)) {
            return false;
        }

        getConfig().propProgramDescriptor().removeChangeListener(programDescriptorListener);
        versionRow.getVisual().propVisible().removeChangeListener(versionVisibleListener);

        saveParameters();

        //Commit the displayed rows
        for (SettingsSpellRow row : rows) {
            if(isRowShown(row)) {
                logger.debug("onCommit for row " + row);
                row.onCommit();
            }
        }

        return true;
    }




    private boolean hasService(@NotNull ProgramExecutionMode mode) {
        switch (mode) {
            case SERVICE_AND_PROGRAM:
            case SERVICE_ONLY:  return true;
            default:            return false;
        }
    }

    private boolean requiresUiApplication(@NotNull ProgramExecutionMode mode) {
        switch (mode) {
            case SERVICE_AND_PROGRAM:   return !ServiceHandler.isServiceHandlerAvailable();
            case PROGRAM_ONLY:          return true;
            default:                    return false;
        }
    }

    private boolean isServiceInstallable(@NotNull ProgramExecutionMode mode) {
        return (mode == ProgramExecutionMode.SERVICE_ONLY) && ServiceHandler.isServiceHandlerAvailable();
    }

    private void saveParameters() {
        IMap<String, Data> paramValues = rows.stream()
                .filter((r) -> isRowShown(r) && (r instanceof ParameterRow))
                .map((r) -> (ParameterRow) r)
                .collect(IMap.collector(ParameterRow::getIdentifier, (r) -> r.getValue().get()));

        UITextBlockGlobalBuilder tb = UITextBlockGlobalBuilder.create(Text.valueOf("save all parameter values: "));
        for (RMap.Entry<String, Data> entry : paramValues) {
            tb.append("["+entry.key()+"|"+ DisplayDataFormatContextManager.toDisplayString(entry.value())+"]");
        }
        logger.debug(tb.toString());
        getConfig().setAllParameterValues(paramValues);
    }

    @NotNull
    private UIText buildHeadline() {
        @Nullable InstallableProgram sendingProgram = getConfig().propInstallableProgram().getValueAsObject();
        Name sendingProgramName = sendingProgram == null ? Name.NIL : Name.valueOf(sendingProgram.getProgramName());
        return UIText.textDE("%1 von: %2")
                .param("%1",sendingProgramName)
                .param("%2", getConfig().propStoreName().get())
                .build();
    }

    private void refreshRows() {
        ThreadAssertion.assertUIThread();
        logger.debug("Run displayAvailableRowsOnly:");

        int visualRowIndex = 0;
        for(SettingsSpellRow r : rows) {
            boolean canDisplay = r.isAvailable();
            boolean alreadyInUI = isRowShown(r);

            if(canDisplay && !alreadyInUI) {
                //add to UI
                logger.debug("onEnter for row " + r);
                r.onEnter();
                logger.debug("add visual of row '" + r + "' to index " + visualRowIndex);
                rowPane.add(visualRowIndex, r.getVisual());
            }

            if(!canDisplay && alreadyInUI) {
                //remove from UI
                logger.debug("onAbort for row " + r);
                r.onAbort();
                logger.debug("remove visual of row '" + r + "'");
                rowPane.remove(r.getVisual());
            }

            if(canDisplay) {
                visualRowIndex++;
            }
        }

        focusFirstInput();
        logger.debug("done displayAvailableRowsOnly");
    }

    private boolean isRowShown(@NotNull SettingsSpellRow row) {
        return rowPane.getChildren().contains(row.getVisual());
    }

    private void initUi() {
        ThreadAssertion.assertUIThread();
        logger.debug("initUI for all rows");
        rows.forEach((row) -> row.initUI(this));

        mainPane.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_WIZARD_ROOT);
        rowPane.addTags(TagIdentifiers.TAG_INNER);
        rowPane.setMaxWidthPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
        rowPane.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);

        Label headline = new Label(Identifier.valueOf("installLabel"), Text.NIL);
        headline.addTags(TagIdentifiers.TAG_HEADLINE);
        headingText = headline.propText();

        mainPane.addAll(headline, rowPane);
        mainPane.alignChild(rowPane, LayoutAlignment.CENTER_CENTER); //align visual at center
        mainPane.alignChild(headline, LayoutAlignment.TOP_LEFT);
    }

    private void focusFirstInput() {
        Visual rev = rowPane.getChildren()
                .filter((v) -> v instanceof InputField)
                .first();
        frame.requestFocusFor(rev);
    }


    private void reorderVersionRow() {
        ThreadAssertion.assertUIThread();
        if(!isRowShown(versionRow)) {
            return;
        }

        boolean invisible = versionRow.getVisual().propVisible().isFalse();
        if(invisible) {
            //an invisible version row is moved to the last position of the visual rows
            int currentPosition = rowPane.getChildren().indexOf(versionRow.getVisual());
            int newPosition = rowPane.getChildren().size() - 1;
            if(currentPosition != newPosition) {
                rowPane.move(currentPosition, newPosition);
            }
        } else {
            //otherwise it goes back to its place according to the row order
            int currentPosition = rowPane.getChildren().indexOf(versionRow.getVisual());


            int newPosition = 0;
            for(SettingsSpellRow row : rows) {
                if(row == versionRow) {
                    break;
                }

                boolean canDisplay = isRowShown(row);
                if(canDisplay) {
                    newPosition++;
                }
            }


            if(currentPosition != newPosition) {
                rowPane.move(currentPosition, newPosition);
            }
        }
    }

    private void onVersionVisibleChanged(ObservableValue value, Bool oldValue, Bool newValue) {
        reorderVersionRow();
    }

    private void onDescriptorChanged(ObservableValue value, ProgramDescriptor oldValue, ProgramDescriptor newValue) {
        logger.debug("ProgramDescriptor changed -> displayAvailableRowsOnly");
        refreshRows();

        if(newValue != null && getConfig().propInstallationType().getValueAsObject() == null) {
            getProgramExecutionMode().ifPresent((m) -> {
                if(requiresUiApplication(m)) {
                    getConfig().propInstallationType().set(InstallationType.UIApplication);
                }

                if(isServiceInstallable(m)) {
                    getConfig().propInstallationType().set(InstallationType.Service);
                }
            });
        }
    }
}
