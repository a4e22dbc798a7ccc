package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.lnswmgr_ui_shared.util.ExceptionDialogUtil;
import com.calnolio.program.ProgramDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.val;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;
import ln.base_data.uri.FileURI;
import ln.base_util.StringUtil;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.Visual;
import ln.ui_visual.control.FileChooser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the option for selecting a {@link Binary} for the {@link SettingsSpell}.
 */
public final class BinaryRow extends SettingsSpellRow implements InstallationParameterRow<Binary> {

    /**
     * Shared by all instances and incremented once per construction, so each file chooser gets its
     * own identifier. The first row gets "BinaryRowInputField_0", the next
     * "BinaryRowInputField_1".
     */
    private static int identifierCounter = 0;
    private final NotNullProperty<Binary> value = new SimpleNotNullProperty<>(Binary.NIL);
    private final W_ObservableBoolean valid = W_ObservableBoolean.of(true);
    private final ValueChangeListener<FileURI> pathListener = this::onPathChanged;
    private final ValueChangeListener<ProgramDescriptor> descriptorListener = this::onProgramChanged;
    @NotNull private final String identifier;
    @Nullable private final Validator validator;
    @NotNull private final FileChooser fileChooser;

    /**
     * Creates a new {@link BinaryRow} with the given parameters.
     * @param identifier {@link String} identifier of this input
     * @param label {@link UIText} label for the input field
     * @param tooltip {@link UIText} tooltip for the input field
     */
    public BinaryRow(@NotNull String identifier, @NotNull UIText label, @NotNull UIText tooltip) {
        this(identifier, label, tooltip, null);
    }

    /**
     * Creates a new {@link BinaryRow} with the given parameters.
     * @param identifier {@link String} identifier of this input
     * @param label {@link UIText} label for the input field
     * @param tooltip {@link UIText} tooltip for the input field
     * @param validator {@link Validator} for validating the selected file
     */
    public BinaryRow(@NotNull String identifier, @NotNull UIText label, @NotNull UIText tooltip,
        @Nullable Validator validator) {
        //Establish internal variables
        this.identifier = identifier;
        this.validator = validator;
        //Create file chooser
        this.fileChooser = FileChooser.createOpenChooser(
            Identifier.valueOf("BinaryRowInputField_" + identifierCounter++));
        this.fileChooser.propLabel().set(label);
        this.fileChooser.propTooltip().set(tooltip);
    }

    //#####################
    //# SettingsSpellRow Methods
    //#####################

    @Override
    public void onEnter() {
        // Loads the current path right after attaching, so a file chosen before entering is read
        // again and value and valid are up to date.
        attachListeners();
    }

    @Override
    public void onCommit() {
        // Only the listeners are removed. The loaded value and the chosen path stay as they are.
        detachListeners();
    }

    @Override
    public void onAbort() {
        // Same as commit. An abort does not clear the selected file or value.
        detachListeners();
    }

    @Override
    public @NotNull Visual getVisual() {
        return fileChooser;
    }

    @Override
    public boolean isAvailable() {
        //Check descriptor
        val descriptor = getConfig().propProgramDescriptor().getValueAsObject();
        // Without a descriptor the row is never available, and updateValid then treats it as
        // valid.
        if (descriptor != null) {
            return descriptor.installationParameters.anyMatch(parameter ->
                StringUtil.equalStrings(parameter.identifier, identifier));
        }
        //Is input not part of descriptor not needed
        return false;
    }

    public @NotNull R_ObservableBoolean isValid() {
        return valid;
    }

    //#####################
    //# InstallationParameterRow Methods
    //#####################

    @Override
    public @NotNull String getIdentifier() {
        return identifier;
    }

    @Override
    public @NotNull ObservableNotNull<Binary> getValue() {
        return value;
    }

    //#####################
    //# Instance Methods
    //#####################

    /**
     * Handles a change to the file chooser.
     */
    private void loadFile() {
        //Clear read value
        val path = fileChooser.propPath().get();
        // An empty path clears the value without touching the file system.
        if (path.isNIL()) {
            value.set(Binary.NIL);
        } else {
            //Try reading in the selected file
            val file = new File(path.getPath().encode());
            // Only read errors land in the catch block. A validator reports its own errors and
            // signals rejection by returning NIL.
            try {
                //Read selected file
                val binary = Files.readAllBytes(file.toPath());
                //Validate the file if given and set as selected file
                val validatedBinary = (validator == null) ? Binary.valueOf(binary) :
                    validator.validate(getFrame(), file, binary);
                value.set(validatedBinary);
                // A rejected file also clears the path. While listeners are attached, this fires
                // onPathChanged, which re-enters loadFile through the NIL branch and stops there.
                if (validatedBinary.isNIL()) {
                    fileChooser.propPath().set(FileURI.NIL);
                }
            } catch (IOException e) {
                //Show error message if reading failed
                ExceptionDialogUtil.show(getFrame(), () -> e, UIText.DE("Fehler"),
                    UIText.textDE("Die Datei %1 konnte nicht gelesen werden.")
                        .param("%1", VarChar.safeValueOf(file.getName())).build());
                //Clear selected file and input
                value.set(Binary.NIL);
                // Clearing the path re-enters loadFile through the NIL branch, as above, so the
                // value is set to NIL twice.
                fileChooser.propPath().set(FileURI.NIL);
            }
        }
        //Update the valid state
        updateValid();
    }

    /**
     * Updates the {@link #valid} state.
     */
    private void updateValid() {
        // Valid when the row is not needed for the current descriptor, or when a non-empty binary
        // is loaded. An available row with no file is invalid.
        valid.set(Bool.valueOf(!isAvailable() || !getValue().get().isNIL()));
    }

    /**
     * Attaches all listeners.
     */
    private void attachListeners() {
        fileChooser.propPath().addChangeListener(pathListener);
        getConfig().propProgramDescriptor().addChangeListener(descriptorListener);
        // Runs after both listeners are attached, so changes made while reading are also seen.
        loadFile();
    }

    /**
     * Detaches all listeners.
     */
    private void detachListeners() {
        fileChooser.propPath().removeChangeListener(pathListener);
        getConfig().propProgramDescriptor().removeChangeListener(descriptorListener);
    }

    /**
     * Handles a change of the {@link ProgramDescriptor} of the parent table.
     * @param observable {@link ProgramDescriptor} changing observable
     * @param oldValue old {@link ProgramDescriptor}
     * @param newValue new {@link ProgramDescriptor}
     */
    private void onProgramChanged(ObservableValue observable, ProgramDescriptor oldValue,
        ProgramDescriptor newValue) {
        // A descriptor change can make the row available or unavailable. Only validity is
        // recomputed; the file is not read again.
        updateValid();
    }

    /**
     * Handles a change of the selected path.
     * @param observable {@link FileURI} changing observable
     * @param oldValue {@link FileURI} old value
     * @param newValue {@link FileURI} new value
     */
    private void onPathChanged(ObservableValue observable, FileURI oldValue, FileURI newValue) {
        loadFile();
    }

    /**
     * Used to validate a given file and it's content.
     */
    @FunctionalInterface
    public interface Validator {

        /**
         * Validates a given file and returns the selected {@link File}'s {@link Binary} on success.
         * @param frame {@link UIFrame} to show possible error messages on
         * @param file {@link File} to validate
         * @param fileContent byte[] the {@link File}'s content
         * @return {@link Binary} the {@link File}'s content
         */
        @NotNull Binary validate(@NotNull UIFrame frame, @NotNull File file, byte[] fileContent);
    }

    /**
     * {@link Validator} to validate the provided script execution application archive.
     */
    public static class ScriptExecutionApplicationArchiveValidator implements Validator {

        @Override
        public @NotNull Binary validate(@NotNull UIFrame frame, @NotNull File file, byte[] binary) {
            // The archive is closed on every path. A file that is not a zip archive raises a
            // ZipException, which is an IOException, and ends in the error dialog.
            try (val archive = new ZipFile(file)) {
                //Check if necessary files are present
                requireEntry(archive, "certificate.pem.crt");
                // Names are matched exactly against full entry paths, so a file inside a
                // subdirectory does not satisfy this check.
                requireEntry(archive, "private.pem.key");
                //Check if the info file is valid
                val infoFileContent = archive.getInputStream(requireEntry(archive, "info.txt"))
                    .readAllBytes();
                // Every failure inside validateInfo is an IOException, so it shows the same dialog
                // and yields NIL.
                validateInfo(infoFileContent);
                // Returns the bytes passed in by the caller; the archive itself is not re-read.
                return Binary.valueOf(binary);
            } catch (IOException e) {
                //Show error message if reading failed
                ExceptionDialogUtil.show(frame, () -> e, UIText.DE("Fehler"),
                    UIText.textDE("Die Datei %1 konnte nicht gelesen werden.")
                        .param("%1", VarChar.safeValueOf(file.getName())).build());
                //Return an empty binary
                return Binary.NIL;
            }
        }

        /**
         * Requires that an entry with the given name exists in the given {@link ZipFile}. If no such {@link ZipEntry}
         * is found in the {@link ZipFile} an {@link IOException} is thrown.
         * @param archive {@link ZipFile} to use
         * @param entryName {@link String} the {@link ZipEntry} name
         * @return {@link ZipEntry} found
         * @throws IOException if the {@link ZipEntry} is not found
         */
        private @NotNull ZipEntry requireEntry(@NotNull ZipFile archive, @NotNull String entryName) throws IOException {
            val entry = archive.getEntry(entryName);
            if (entry == null) {
                // The message is rendered to a plain string here because IOException carries only
                // text. The dialog later displays it.
                throw new IOException(DisplayDataFormatContextManager.toDisplayString(
                    UIText.textDE("Der Eintrag %1 wurde in der Konfigurationsdatei nicht gefunden.")
                    .param("%1", VarChar.valueOf(entryName)).build()));
            }
            return entry;
        }

        /**
         * Validates that the script execution application type configuration file is valid.
         * @param infoFileContent byte[] config file content to validate
         * @throws IOException if validation fails
         */
        private void validateInfo(byte[] infoFileContent) throws IOException {
            //Get info file content
            val infoLines = new String(infoFileContent, StandardCharsets.UTF_8).split("\n");
            //Check entries
            findLine(infoLines, "tenant id:");
            // Only the presence of these keys is checked, not their values.
            findLine(infoLines, "endpoint:");
            findLine(infoLines, "instance name:");
            val typeEntry = findLine(infoLines, "type:");
            // The lines are split on "\n", so CRLF files keep a trailing "\r", and trim removes
            // it. The comparison is case-sensitive with exactly one space: "type:RECEIVER" or
            // "type: receiver" are rejected.
            if (!typeEntry.trim().equals("type: RECEIVER")) {
                throw new IOException(DisplayDataFormatContextManager.toDisplayString(UIText.DE(
                "Der Typ der Konfigurationsdatei ist für die Examplecorp.Script Execution Application nicht zulässig. " +
                    "Bitte verwenden Sie eine Konfigurationsdatei vom Typ 'RECEIVER'")));
            }
        }

        /**
         * Finds the line starting with the given entry identifier.
         * @param entries {@link String}[] to search
         * @param entryIdentifier {@link String} identifier to search for
         * @return {@link String} entry
         * @throws IOException if no entry with the given prefix is found
         */
        private @NotNull String findLine(String[] entries, String entryIdentifier) throws IOException {
            for (val entry : entries) {
                // The prefix match is case-sensitive and the first matching line wins. A line with
                // leading spaces never matches.
                if (entry.startsWith(entryIdentifier)) {
                    return entry;
                }
            }
            throw new IOException(DisplayDataFormatContextManager.toDisplayString(
                UIText.textDE("Die Konfigurationsdatei ist ungültig. Der Eintrag %1 wurde nicht gefunden.")
                .param("%1", VarChar.valueOf(entryIdentifier)).build()));
        }
    }
}
