// Stand-in for the maker's style system ln.ui_data: an RGBA colour
package ln.ui_data;

public record Color(int red, int green, int blue, int alpha) implements Paint {

    /** Parses "#RRGGBB" or "#RRGGBBAA". */
    public static Color valueOf(String hex) {
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        if (digits.length() != 6 && digits.length() != 8) {
            throw new IllegalArgumentException("Invalid colour: '" + hex + "'");
        }
        long value = Long.parseLong(digits, 16);
        int alpha = 255;
        if (digits.length() == 8) {
            alpha = (int) (value & 0xFF);
            value >>= 8;
        }
        return new Color((int) (value >> 16) & 0xFF, (int) (value >> 8) & 0xFF, (int) value & 0xFF, alpha);
    }
}
