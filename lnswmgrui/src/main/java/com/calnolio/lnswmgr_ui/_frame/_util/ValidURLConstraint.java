/*
 * Accepts text only when it parses as a URL with a non-empty host and path, and returns Text.NIL
 * otherwise. The static check can also be called on its own.
 */
package com.calnolio.lnswmgr_ui._frame._util;

import java.io.IOException;
import java.net.URL;

import ln.base_data.DataType;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public final class ValidURLConstraint implements DataConstraint<Text> {
    public static boolean isValidStoreURL(String url) {
        try {
            url = (url.endsWith("/") ? url : url + "/");
            final URL serverUrl = new URL(url);
            return !serverUrl.getHost().isEmpty() && !serverUrl.getPath().isEmpty();
        }
        catch(IOException ex) {
            return false;
        }
    }

    @Override
    @NotNull
    public UIText getDescription() {
        return UIText.NIL;
    }

    @Override
    public Text accept(@NotNull Text text) {
        if(isValidStoreURL(text.stringValue())) {
            return text;
        }

        return Text.NIL;
    }

    @Override
    public String encode() {
        throw new UnsupportedOperationException("Deserialization is not provided");
    }

    @Override
    @NotNull
    public Text getConstraintNotation(DataType<Text> dataType, DataFormatContext dataFormatContext) {
        return Text.valueOf("Text with constraint that it is an URL");
    }
}
