package com.calnolio.lnswmgr_ui_shared;

import java.util.Locale;

/**
 * Switches for developers. Each is switched on by the Java system property
 * {@code lnswmgr.dev.<lower-case name>=true}, e.g. {@code -Dlnswmgr.dev.ui_fake_mode=true}.
 */
public enum DeveloperOptions {

    /** The UI runs against a fake core: nothing is installed, no watchers run. */
    UI_FAKE_MODE,

    /** The Software Manager is not restarted after it was updated. */
    SUPPRESS_SWM_UPDATE,

    /** Downloads during an installation are slowed down, so the progress can be watched. */
    INSTALL_DELAY,

    /** Update checks and downloads during an update are slowed down, so the progress can be watched. */
    UPDATE_DELAY;

    /**
     * @return true if the system property of this switch is "true".
     */
    public boolean isEnabled() {
        // Boolean.getBoolean is true only for "true" in any case. The property is read on each
        // call, so setting it at runtime takes effect. Locale.ROOT keeps names such as
        // "ui_fake_mode" independent of the default locale.
        return Boolean.getBoolean("lnswmgr.dev." + name().toLowerCase(Locale.ROOT));
    }
}
