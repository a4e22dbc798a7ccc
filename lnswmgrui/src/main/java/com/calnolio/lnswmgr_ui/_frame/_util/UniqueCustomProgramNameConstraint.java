/*
 * Checks a proposed program name for uniqueness. accept returns the name unchanged when the core
 * facade reports it unused, or when it equals the name of the program passed at construction, and
 * returns Name.NIL otherwise. The no-argument constructor leaves no name exempt, so any name
 * already in use is rejected.
 */
package com.calnolio.lnswmgr_ui._frame._util;

import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;

import ln.base_data.DataType;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UniqueCustomProgramNameConstraint implements DataConstraint<Name> {
    @Nullable
    private final ProgramAPI program;

    public UniqueCustomProgramNameConstraint() {
        program = null;
    }

    public UniqueCustomProgramNameConstraint(@NotNull ProgramAPI program) {
        this.program = program;
    }

    @Override
    public UIText getDescription() {
        return UIText.NIL;
    }

    @Override
    public Name accept(Name name) {
        // With a null program this is always false, so only the in-use check decides.
        boolean isOwnName = program != null && name.equals(program.getName());
        boolean isFreeName = !SoftwareManagerCore.getFacade().isProgramNameInUse(name);
        // Rejection is signalled by returning Name.NIL rather than by throwing.
        return isOwnName || isFreeName ? name : Name.NIL;
    }

    @Override
    public String encode() {
        // This constraint has no encoded form, so any call here fails.
        throw new UnsupportedOperationException("Deserialization is not provided");
    }

    @Override
    public Text getConstraintNotation(DataType<Name> dataType, DataFormatContext dataFormatContext) {
        return Text.valueOf("Name with constraint that it is unique");
    }
}
