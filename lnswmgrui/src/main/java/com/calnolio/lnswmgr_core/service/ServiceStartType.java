package com.calnolio.lnswmgr_core.service;

import ln.base_data.i18n.UIName;

import org.jetbrains.annotations.NotNull;

/**
 * When the operating system starts a program's service.
 */
public enum ServiceStartType {
    /** With the operating system. */
    AUTOMATICALLY("auto", UIName.DE("Automatisch")),
    /** Only on request. */
    MANUALLY("demand", UIName.DE("Manuell"));

    /** The value of {@code sc ... start=}. */
    final String scValue;
    private final UIName text;

    ServiceStartType(String scValue, UIName text) {
        // Passed to sc after "start=".
        this.scValue = scValue;
        this.text = text;
    }

    public @NotNull UIName getText() {
        return text;
    }
}
