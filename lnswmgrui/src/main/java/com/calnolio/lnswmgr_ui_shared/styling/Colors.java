package com.calnolio.lnswmgr_ui_shared.styling;

import ln.ui_data.Color;

/**
 * The colour palette of the CalnoLio programs; the number of a shade grows with its darkness.
 */
public final class Colors {

    /**
     * Only a holder of colour constants; never instantiated, like each nested shade class below.
     */
    private Colors() {
    }

    /** The dark blue of headers and text. */
    public static final class DarkBlue {
        /**
         * The lighter of the two dark blues; SharedStyleSheet.DARK_MODE_HOVER fills hovered
         * elements with it on a D500 background.
         */
        public static final Color D300 = Color.valueOf("#7A8599");
        public static final Color D500 = Color.valueOf("#1B2B4B");

        private DarkBlue() {
        }
    }

    /** The purple of accents, hovers and focus. */
    public static final class Purple {
        /**
         * Three shades from light to dark: by the class rule, P200 is the lightest and P500 the
         * darkest.
         */
        public static final Color P200 = Color.valueOf("#E4D4F2");
        public static final Color P300 = Color.valueOf("#C6A5E4");
        public static final Color P500 = Color.valueOf("#7B2CBF");

        private Purple() {
        }
    }

    /** The cold blue of highlights. */
    public static final class Cold {
        public static final Color Co100 = Color.valueOf("#EAF3F9");
        public static final Color Co700 = Color.valueOf("#2F6F9F");

        private Cold() {
        }
    }

    /** The moss green of selections. */
    public static final class Moss {
        public static final Color MS300 = Color.valueOf("#CFE0B4");

        private Moss() {
        }
    }

    /** The greys of backgrounds and lines. */
    public static final class Neutral {
        public static final Color N100 = Color.valueOf("#F4F4F5");
        public static final Color N300 = Color.valueOf("#D4D4D8");

        private Neutral() {
        }
    }

    /** The colour of body text. */
    public static final class Text {
        public static final Color T500 = Color.valueOf("#262626");

        private Text() {
        }
    }
}
