// Stand-in for Android's harmony java.awt.Color: OpenPDF takes java.awt.Color, so this is one.
package harmony.java.awt;

public class Color extends java.awt.Color {
    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color black = new Color(0, 0, 0);
    public static final Color BLACK = black;

    public Color(int r, int g, int b) {
        super(r, g, b);
    }

    public static Color decode(String nm) throws NumberFormatException {
        int rgb = Integer.decode(nm);
        return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }
}
