/*
 * Shows the installed programs as radio buttons in a user-defined order, with the detail view of
 * the selected program beside them, and keeps both in step with add, remove, rename and version
 * events. The shared programs list tracks membership, while order holds the display order.
 * refreshList rebuilds the buttons from order and binds each to selectedProgram, whose change
 * listener swaps the detail pane. Details are created lazily per program and cached until the
 * program is removed. Events may arrive on any thread through modifiedCallback, which posts them
 * to the UI thread, and reordering is saved by the core in the background.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab;

import com.calnolio.base.collection.list.IList;
import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame.ProgramModifiedCallback;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramStateRequester;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui._frame._uninstallprogramdialog.UninstallProgramDialogConnector;
import com.calnolio.lnswmgr_ui_shared.util.ExceptionDialogUtil;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.ui_node.UINodeService;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;
import ln.ui_visual.control.Button;
import ln.ui_visual.control.RadioButton;
import ln.ui_visual.pane.HorizontalPane;
import ln.ui_visual.pane.ScrollPane;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.VerticalPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The library tab: the installed programs in the user's order, and the {@link ProgramDetail} of the selected one.
 * The list can be reordered, and the selected program can be uninstalled.
 */
public final class LibraryTab {

    /**
     * Shared with the caller and used for membership only; the tab reads its order just once, in
     * the constructor.
     */
    private final W_ObservableList<ProgramAPI> programs;
    /**
     * Display order: starts as a copy of programs, new programs are appended, and moveSelected
     * swaps entries.
     */
    private final List<ProgramAPI> order;
    private final UIFrame frame;
    private final ProgramStateRequester requester;
    /**
     * One ProgramDetail per program shown so far, reused on reselection and dropped when the
     * program is removed.
     */
    private final Map<ProgramAPI, ProgramDetail> details = new HashMap<>();
    private final SimpleObjectProperty<ProgramAPI> selectedProgram = new SimpleObjectProperty<>(null);
    private final HorizontalPane rootPane = new HorizontalPane(Identifier.valueOf("LibraryTab"));
    private final VerticalPane listPane = new VerticalPane(Identifier.valueOf("ProgramList"), false);
    private final StackPane detailPane = new StackPane(Identifier.valueOf("ProgramDetailPane"));
    /**
     * Handed to other code and to each ProgramDetail; it re-posts every event to the UI thread,
     * where onProgramModified must run.
     */
    private final ProgramModifiedCallback modifiedCallback =
            (program, type) -> UINodeService.get().runInUIThread(() -> onProgramModified(program, type));

    public LibraryTab(@NotNull W_ObservableList<ProgramAPI> programs, @NotNull UIFrame frame, @NotNull ProgramStateRequester requester) {
        this.programs = programs;
        this.order = new ArrayList<>();
        programs.forEach(order::add);
        this.frame = frame;
        this.requester = requester;
        // Registered before refreshList so the first program, selected there, already gets its
        // detail shown.
        selectedProgram.addChangeListener((value, oldProgram, newProgram) -> showDetail(oldProgram, newProgram));
        buildUI();
        refreshList();
    }

    @NotNull
    public Visual getVisual() {
        return rootPane;
    }

    /**
     * @return the callback that keeps the list of installed programs up to date; it may be called from any thread
     */
    @NotNull
    public ProgramModifiedCallback createProgramModifiedCallback() {
        return modifiedCallback;
    }

    /**
     * Runs on the UI thread only, so programs, order, details and the list pane are changed
     * without further synchronization.
     */
    private void onProgramModified(@NotNull ProgramAPI program, @NotNull ProgramModifiedCallback.TYPE type) {
        ThreadAssertion.assertUIThread();
        switch (type) {
            case PROGRAM_ADDED:
                // the installer and the program watcher both report a new installation
                if (!programs.contains(program)) {
                    programs.inject(program);
                    order.add(program);
                    refreshList();
                    // Selecting the new program shows its detail through the selectedProgram
                    // listener.
                    selectedProgram.set(program);
                }
                break;
            case PROGRAM_REMOVED:
                // Only a program actually in the list is handled, so a second removal report is
                // ignored.
                if (programs.remove(program)) {
                    order.remove(program);
                    refreshList();
                    // Removed only after refreshList: if the removed program was selected,
                    // refreshList moves the selection and showDetail still finds the old detail to
                    // deactivate.
                    details.remove(program);
                }
                break;
            case PROGRAM_NAME_CHANGED:
                // Rebuilding the buttons is how a new name reaches the list.
                refreshList();
                break;
            case VERSION_CHANGED:
                final var detail = details.get(program);
                // A program that was never selected has no detail, so there is no label to update.
                if (detail != null) {
                    detail.updateVersionLabelText();
                }
                break;
        }
    }

    private void showDetail(@Nullable ProgramAPI oldProgram, @Nullable ProgramAPI newProgram) {
        // The old detail is deactivated before it leaves the pane; it stays cached for a later
        // selection.
        if (oldProgram != null && details.containsKey(oldProgram)) {
            details.get(oldProgram).deactivate();
        }
        detailPane.removeAll();
        if (newProgram != null) {
            // Created on first selection only and reused afterwards.
            final var detail = details.computeIfAbsent(newProgram, p -> new ProgramDetail(frame, p, modifiedCallback, requester));
            detailPane.add(detail.getMainPane());
            detail.activate();
        }
    }

    private void refreshList() {
        // Old buttons are unbound from selectedProgram before they are dropped, so discarded
        // buttons no longer follow or set the selection.
        listPane.getChildren().forEach(child -> ((RadioButton<?>) child).propData().unsynchronize());
        listPane.removeAll();
        for (final ProgramAPI program : order) {
            // Ids count up from the pane's current size, Program0, Program1 and so on, in display
            // order.
            final var option = new RadioButton<>(Identifier.valueOf("Program" + listPane.getChildren().size()), program.getName(), program);
            option.propData().synchronizeWith(selectedProgram);
            listPane.add(option);
        }
        // Falls back to the first program when the selection is gone. For example, order [A, B]
        // with A selected and then removed gives [B] with B selected; an empty list selects
        // nothing.
        if (!order.contains(selectedProgram.get())) {
            selectedProgram.set(order.isEmpty() ? null : order.get(0));
        }
    }

    private void moveSelected(int offset) {
        final int index = order.indexOf(selectedProgram.get());
        // Moves past either end are ignored. For example, with order [A, B, C] and C selected,
        // offset 1 gives index 3 and does nothing, while -1 swaps to [A, C, B].
        if (index < 0 || index + offset < 0 || index + offset >= order.size()) {
            return;
        }
        Collections.swap(order, index, index + offset);
        refreshList();
        // The names are collected on the UI thread, so the background save stores the order as it
        // was right after this swap.
        final IList<Name> names = order.stream().map(ProgramAPI::getName).collect(IList.collector());
        UINodeService.get().runInBackground(() -> {
            try {
                // A failed save leaves the new order on screen; only an error dialog reports it.
                SoftwareManagerCore.getFacade().setProgramOrder(names);
            } catch (KickStarterException e) {
                ExceptionDialogUtil.show(frame, () -> e, UIText.DE("Fehler"),
                        UIText.DE("Die Reihenfolge der Anwendungen konnte nicht gespeichert werden."));
            }
        });
    }

    private void uninstallSelected() {
        final ProgramAPI program = selectedProgram.get();
        if (program != null) {
            // The dialog reports its outcome through the shared callback together with the
            // program, so a removal then goes through onProgramModified.
            UninstallProgramDialogConnector.uninstallProgram(program, frame, type -> modifiedCallback.programModified(program, type));
        }
    }

    private void buildUI() {
        final var upButton = new Button(Identifier.valueOf("MoveUpButton"), UIText.DE("Nach oben"), context -> moveSelected(-1));
        final var downButton = new Button(Identifier.valueOf("MoveDownButton"), UIText.DE("Nach unten"), context -> moveSelected(1));
        final var uninstallButton = new Button(Identifier.valueOf("UninstallButton"), UIText.DE("Deinstallieren"), context -> uninstallSelected());
        final var buttonRow = VisualUtil.asInnerRow(upButton, downButton, uninstallButton);
        final var scrollPane = new ScrollPane(Identifier.valueOf("ProgramListScrollPane"));
        scrollPane.propContent().set(listPane);
        final var listColumn = new VerticalPane(Identifier.valueOf("ProgramListColumn"), false);
        listColumn.addAll(scrollPane, buttonRow);
        // The scroll pane takes the extra height, and the button row stays below it.
        listColumn.setVGrow(scrollPane, true);
        listColumn.addTags(TagIdentifiers.TAG_INNER);
        listPane.addTags(TagIdentifiers.TAG_INNER);
        detailPane.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_PADDING_WRAP);
        rootPane.addAll(listColumn, detailPane);
        // The detail pane takes the extra width.
        rootPane.setHGrow(detailPane, true);
        rootPane.propLabel().set(UIText.DE("Meine Anwendungen"));
    }
}
