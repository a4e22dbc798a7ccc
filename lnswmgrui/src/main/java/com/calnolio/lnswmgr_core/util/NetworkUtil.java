/*
 * Lists the program stores as an enum whose one constant takes its address from a system property.
 */
package com.calnolio.lnswmgr_core.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * The program stores the Software Manager knows.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** The known stores. */
    public enum LNStore {
        /** The default store: the setting {@code lnswmgr.store}, default {@code http://localhost:8765}. */
        DEFAULT("Example.Store");

        private final String description;

        LNStore(String description) {
            this.description = description;
        }

        public @NotNull URL getUrl() {
            // The property is read on every call, so a value set after start-up applies to later
            // calls.
            String url = System.getProperty("lnswmgr.store", "http://localhost:8765");
            try {
                // A value that is not an absolute URL with a known scheme, e.g. one containing a
                // space, fails with an IllegalStateException naming it.
                return URI.create(url).toURL();
            } catch (MalformedURLException | IllegalArgumentException e) {
                throw new IllegalStateException("Invalid store URL: " + url, e);
            }
        }

        public @NotNull UIText getDescription() {
            return UIText.GLOBAL(description);
        }
    }
}
