package com.calnolio.lnswmgr_ui_shared.util;

import ln.ui_node.UINodeService;

/**
 * Asserts on which thread code runs; checked when assertions are enabled ({@code -ea}).
 */
public final class ThreadAssertion {

    private ThreadAssertion() {
    }

    /** The caller must run on the UI thread. */
    public static void assertUIThread() {
        // Without -ea the whole assert, including the call to isUIThread, is skipped.
        assert UINodeService.get().isUIThread() : "must run on the UI thread, not on " + Thread.currentThread().getName();
    }

    /** The caller must not run on the UI thread. */
    public static void assertBackgroundThread() {
        assert !UINodeService.get().isUIThread() : "must not run on the UI thread";
    }
}
