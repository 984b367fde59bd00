/*
 * Static helpers that turn behaviour-json arrays, delimited strings and style names into Android
 * values: colors, strings, booleans, ints, pixel sizes, font styles and gravities. Most JSONArray
 * readers return null for a null array. getBooleans and getCornersRedious have no null check, and
 * the delimited-string variants split with a regular expression.
 */
package com.brimemex.utility.utils.behavior;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for reading and parsing values out of the behaviour json.
 */
public class Behavior {


    /**
     * Keys of the object read by getColor.
     */
    public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String BLUE = "blue";
    public static final String ENABLE = "enable";


    /**
     * Each entry goes through Color.parseColor, so "#FF0000" and names such as "red" work, and an
     * unparsable entry throws IllegalArgumentException. A null or empty array gives null, not an
     * empty array.
     */
    public static int[] getColors(JSONArray array) throws JSONException {
        if (array != null && array.length() > 0) {
            int[] colors = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                colors[i] = Color.parseColor(array.getString(i));
            }
            return colors;
        }
        return null;
    }

    /**
     * Same as the JSONArray version, including null for an empty array.
     */
    public static int[] getColors(String[] array) {
        if (array != null && array.length > 0) {
            int[] colors = new int[array.length];
            for (int i = 0; i < array.length; i++) {
                colors[i] = Color.parseColor(array[i]);
            }
            return colors;
        }
        return null;
    }

    /**
     * A null array gives null, but an empty array gives an empty String array, unlike getColors.
     */
    public static String[] getStrings(JSONArray stringObject) throws JSONException {
        String[] texts;
        if (stringObject == null) {
            return null;
        }

        texts = new String[stringObject.length()];
        for (int i = 0; i < stringObject.length(); i++) {
            texts[i] = stringObject.getString(i);
        }
        return texts;
    }

    /**
     * ["logo"] becomes ["logo.png"]. An empty array returns null, because texts is only allocated
     * when the length is above zero.
     */
    protected static String[] getImageName(JSONArray stringObject) throws JSONException {
        String[] texts = null;
        if (stringObject == null) {
            return null;
        }

        if (stringObject.length() > 0) {
            texts = new String[stringObject.length()];
        }
        for (int i = 0; i < stringObject.length(); i++) {
            texts[i] = stringObject.getString(i) + ".png";
        }
        return texts;
    }


    /**
     * split treats the delimiter as a regex and drops trailing empty pieces. "a,b," with "," gives
     * ["a","b"], while "a|b" with "|" splits between every character.
     */
    protected static String[] getStrings(String text, String demarcatedFactor) throws JSONException {
        String[] resultStringArray = text.split(demarcatedFactor);
        String[] resultObjectArray = new String[resultStringArray.length];
        for (int i = 0; i < resultStringArray.length; i++) {
            resultObjectArray[i] = resultStringArray[i];
        }
        return resultObjectArray;
    }

    /**
     * A null array throws NullPointerException. Each entry must be a boolean or a "true"/"false"
     * string, or getBoolean throws JSONException.
     */
    protected static boolean[] getBooleans(JSONArray booleanObject) throws JSONException {
        boolean[] values = new boolean[booleanObject.length()];
        for (int i = 0; i < booleanObject.length(); i++) {
            values[i] = booleanObject.getBoolean(i);
        }
        return values;
    }

    /**
     * Boolean.valueOf is true only for "true" in any case, so a piece such as "yes" or " true"
     * becomes false.
     */
    protected static boolean[] getBooleans(String text, String demarcatedFactor) throws JSONException {
        String[] resultStringArray = text.split(demarcatedFactor);
        boolean[] resultObjectArray = new boolean[resultStringArray.length];
        for (int i = 0; i < resultStringArray.length; i++) {
            resultObjectArray[i] = Boolean.valueOf(resultStringArray[i]);
        }
        return resultObjectArray;
    }

    /**
     * getInt truncates, so 2.7 becomes 2.0. No dp-to-pixel conversion happens here.
     */
    protected static float[] getCornersRedious(JSONArray values) throws JSONException {
        float[] pxValues = new float[values.length()];
        for (int i = 0; i < values.length(); i++) {
            pxValues[i] = values.getInt(i);
        }
        return pxValues;
    }

    protected static int[] getInts(JSONArray intsObject) throws JSONException {
        int[] texts;
        if (intsObject == null) {
            return null;
        }

        texts = new int[intsObject.length()];
        for (int i = 0; i < intsObject.length(); i++) {
            texts[i] = intsObject.getInt(i);
        }
        return texts;
    }

    /**
     * Each entry goes through dpToPx, so [4, 8] at 480 dpi becomes [12, 24].
     */
    protected static int[] getIntsInDp(Context context, JSONArray intsObject) throws JSONException {
        int[] texts;
        if (intsObject == null) {
            return null;
        }

        texts = new int[intsObject.length()];
        for (int i = 0; i < intsObject.length(); i++) {
            texts[i] = dpToPx(context, intsObject.getInt(i));
        }
        return texts;
    }

    /**
     * densityDpi / DENSITY_DEFAULT is float division before rounding. At 480 dpi, 10 dp gives
     * 10*3 = 30. At 240 dpi the factor is 1.5, so 10 dp gives 15, and 0 dp always gives 0.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * parseInt fails on spaces: "1, 2" split on "," throws NumberFormatException on " 2".
     */
    protected static int[] getInts(String text, String demarcatedFactor) throws JSONException {
        String[] resultStringArray = text.split(demarcatedFactor);
        int[] resultObjectArray = new int[resultStringArray.length];
        for (int i = 0; i < resultStringArray.length; i++) {
            resultObjectArray[i] = Integer.parseInt(resultStringArray[i]);
        }
        return resultObjectArray;
    }

    /**
     * Only "bold" and "italic" are recognised, in any case. Null, empty or any other name, such as
     * "bold_italic", gives Typeface.NORMAL.
     */
    protected static int getFontWeight(String fontWeightName) {
        int fontWeight = Typeface.NORMAL;
        if (fontWeightName != null && fontWeightName.length() > 0) {
            if (fontWeightName.equalsIgnoreCase("bold")) {
                fontWeight = Typeface.BOLD;
            } else if (fontWeightName.equalsIgnoreCase("italic")) {
                fontWeight = Typeface.ITALIC;
            }
        }
        return fontWeight;
    }

    protected static int[] getColor(JSONObject colorObject) throws JSONException {
        // A single-element array so the result fits callers that expect color arrays. A missing
        // channel key throws JSONException.
        int[] colors = new int[1];
        // Color.rgb sets alpha to 255, so {"red":255,"green":0,"blue":0} gives 0xFFFF0000.
        colors[0] = Color.rgb(colorObject.getInt(RED), colorObject.getInt(GREEN), colorObject.getInt(BLUE));
        return colors;
    }


    /**
     * @param imageName base image name without extension
     * @return the image file name with ".png", or with "-land.png" in landscape orientation
     */
    public String getImageName(String imageName, int orientation) {
        // An empty name returns "" with no extension. Every orientation other than landscape,
        // including undefined, gets ".png".
        if (imageName.equals("")) {
            return "";
        }
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return imageName + ".png";

        }
        return imageName + "-land.png";
    }


    public static int getGravity(String style) {
        // Only "center" and "right" are mapped. Anything else, including "left" or "end", gives
        // LEFT, and a null style throws NullPointerException from the string switch.
        switch (style) {
            case "center":
                return Gravity.CENTER;
            case "right":
                return Gravity.RIGHT;
            default:
                return Gravity.LEFT;
        }
    }


    public static String getStringNullSafe(String text) {
        // Both null and the literal text "null" become "".
        return (text != null && !text.equals("null")) ? text : "";
    }

    public static int giveColorCode(int colorcode) {
        // Only -1 maps to 0. Every other value, including other negatives, maps to 1.
        if (colorcode == -1) {
            return 0;
        } else {
            return 1;
        }
    }


}
