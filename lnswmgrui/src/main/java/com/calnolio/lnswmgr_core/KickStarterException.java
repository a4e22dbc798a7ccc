package com.calnolio.lnswmgr_core;

import com.calnolio.lnswmgr_update.ServiceUpdateException;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation of the core failed; the message is a text for the user ({@link #getMessage()} gives it in the
 * current UI language). Causes the UI looks at: {@link java.net.ConnectException} (server unreachable),
 * {@link InterruptedException} (aborted) and {@link ServiceUpdateException}.
 */
public class KickStarterException extends RuntimeException {

    private final Data<?> message;
    private final boolean info;

    public KickStarterException(@NotNull Data<?> message) {
        this(message, null, false);
    }

    public KickStarterException(@NotNull Data<?> message, @Nullable Throwable cause) {
        this(message, cause, false);
    }

    public KickStarterException(@NotNull Throwable cause) {
        // Uses the cause's message, or its simple class name when it has none, e.g.
        // "NullPointerException".
        this(UIText.textDE("Ein unerwarteter Fehler ist aufgetreten: %1")
                .param("%1", cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage()).build(),
                cause, false);
    }

    private KickStarterException(Data<?> message, @Nullable Throwable cause, boolean info) {
        // No plain message is stored; getMessage renders the Data in the current UI language.
        super(null, cause);
        this.message = message;
        this.info = info;
    }

    /** A user error (e.g. a name in use) rather than a failure. */
    public static @NotNull KickStarterException asInfo(@NotNull UIText message) {
        // The only way to mark an exception as a user error; every constructor passes false.
        return new KickStarterException(message, null, true);
    }

    /** Wraps a refused or failed service request; the exception stays the cause. */
    public static @NotNull KickStarterException fromServiceUpdateException(@NotNull ServiceUpdateException e) {
        // The service exception stays the cause, so the UI can still find it.
        return new KickStarterException(UIText.textDE("Die Dienstverwaltung meldet einen Fehler: %1")
                .param("%1", e.getMessage()).build(), e);
    }

    /** True for user errors made with {@link #asInfo}. */
    public boolean isInfo() {
        return info;
    }

    @Override
    public String getMessage() {
        return message.toDisplayString();
    }
}
