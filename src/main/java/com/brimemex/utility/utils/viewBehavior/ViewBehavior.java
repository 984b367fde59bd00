/*
 * Turns style keys read from JSON, or copied from another behaviour, into a view background. The
 * JSON constructor parses the colours, radii, stroke and drawable name, and apply then asks
 * createBackground for a fresh drawable for each view. A named drawable wins over colours.
 * Otherwise a rectangle shape gets the border, and a pressed colour puts the normal and pressed
 * shapes into a state selector. copyStyle and the copy constructor share the source's arrays and
 * drawable by reference.
 */
package com.brimemex.utility.utils.viewBehavior;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

import com.brimemex.utility.utils.behavior.Behavior;
import com.brimemex.utility.utils.graphics.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background of a view: colors (a gradient when several), corner radii, border and pressed color,
 * or a drawable, read from the keys below. Sizes are in pixels.
 */
public class ViewBehavior extends Behavior {
    public static final String BG_COLOR = "bgColor";
    public static final String BORDER_RADIUS = "borderRadius";
    public static final String ON_PRESS_BG_COLOR = "onPressBgColor";
    public static final String STROKE_COLOR = "strokeColor";
    public static final String STROKE_WIDTH = "strokeWidth";
    public static final String BACKGROUND_DRAWABLE = "backgroundDrawable";
    protected Context context;
    protected int[] bgColor;
    protected int[] borderRadius;
    protected int[] onPressBgColor;
    protected int[] strokeColor;
    protected int strokeWidth;
    protected Drawable backgroundDrawable;

    /**
     * Only the border colour is set here; the other fields keep Java defaults: null arrays and a
     * stroke width of 0.
     */
    public ViewBehavior(Context context, int[] strokeColor) {
        this.context = context;
        this.strokeColor = strokeColor;
    }

    public ViewBehavior(Context context, JSONObject json) throws JSONException {
        this.context = context;
        // optJSONArray gives null for an absent key, so a missing colour or radius key reaches the
        // helpers as null.
        bgColor = getColors(json.optJSONArray(BG_COLOR));
        borderRadius = getInts(json.optJSONArray(BORDER_RADIUS));
        onPressBgColor = getColors(json.optJSONArray(ON_PRESS_BG_COLOR));
        strokeColor = getColors(json.optJSONArray(STROKE_COLOR));
        // An absent width reads as 0.
        strokeWidth = json.optInt(STROKE_WIDTH);
        String drawableName = json.optString(BACKGROUND_DRAWABLE);
        if (drawableName.length() > 0) {
            int id = getImageResourceIdFromName(context, drawableName);
            // getIdentifier reports a missing resource as 0; backgroundDrawable then stays null
            // and the colour keys decide the background.
            if (id != 0)
                backgroundDrawable = ContextCompat.getDrawable(context, id);
        }
    }

    public ViewBehavior(ViewBehavior behavior) {
        this.context = behavior.context;
        copyStyle(behavior);
    }

    /**
     * Sets the background on each view; a view keeps its own when nothing is configured. Returns
     * false only for a null views array.
     */
    public boolean apply(View... views) {
        if (views == null)
            return false;
        // Each view gets its own drawable, because a drawable instance holds the bounds and state
        // of a single view.
        for (View view : views) {
            Drawable background = createBackground();
            if (background != null)
                ResourceManager.setDrawable(view, background);
        }
        return true;
    }

    private Drawable createBackground() {
        if (backgroundDrawable != null)
            return backgroundDrawable.getConstantState() != null ? backgroundDrawable.getConstantState().newDrawable().mutate() : backgroundDrawable;
        // With neither a fill nor a border colour there is nothing to draw, so apply leaves the
        // view as it is.
        if (bgColor == null && strokeColor == null)
            return null;
        Drawable normal = prepareBorderDrawable(ResourceManager.createRectangleShape(bgColor, null, borderRadius), strokeWidth);
        if (onPressBgColor == null)
            return normal;
        Drawable pressed = prepareBorderDrawable(ResourceManager.createRectangleShape(onPressBgColor, null, borderRadius), strokeWidth);
        // State sets pair with drawables by index. The empty set matches every state, so it comes
        // after the pressed entry as the fallback.
        return ResourceManager.createSelectorsWithStates(new int[][]{{android.R.attr.state_pressed}, {}}, new Drawable[]{pressed, normal});
    }

    /**
     * The context is not copied; this behaviour keeps its own.
     */
    public void copyStyle(ViewBehavior behavior) {
        this.bgColor = behavior.bgColor;
        this.borderRadius = behavior.borderRadius;
        this.onPressBgColor = behavior.onPressBgColor;
        this.strokeColor = behavior.strokeColor;
        this.strokeWidth = behavior.strokeWidth;
        this.backgroundDrawable = behavior.backgroundDrawable;
    }

    /**
     * Names joined with "|", e.g. "right|center_vertical"; unknown names are ignored and an empty
     * result gives CENTER.
     */
    protected int convertGravity(String gravity) {
        int result = 0;
        // Lower-casing and trimming make " Right | CENTER_VERTICAL" give Gravity.RIGHT |
        // Gravity.CENTER_VERTICAL. gravity must not be null.
        for (String name : gravity.toLowerCase().split("\\|")) {
            switch (name.trim()) {
                case "left":
                    result |= Gravity.LEFT;
                    break;
                case "right":
                    result |= Gravity.RIGHT;
                    break;
                case "top":
                    result |= Gravity.TOP;
                    break;
                case "bottom":
                    result |= Gravity.BOTTOM;
                    break;
                case "center_vertical":
                    result |= Gravity.CENTER_VERTICAL;
                    break;
                case "center_horizontal":
                    result |= Gravity.CENTER_HORIZONTAL;
                    break;
                case "center":
                    result |= Gravity.CENTER;
                    break;
            }
        }
        // "middle" alone matches no case, leaves result at 0 and so yields CENTER.
        return result == 0 ? Gravity.CENTER : result;
    }

    /**
     * Gives a rectangle drawable the border in the first stroke color; other drawables are
     * returned unchanged.
     */
    protected Drawable prepareBorderDrawable(Drawable drawable, int width) {
        if (strokeColor != null && drawable instanceof GradientDrawable)
            ((GradientDrawable) drawable).setStroke(width, strokeColor[0]);
        return drawable;
    }

    /**
     * The mipmap, else the drawable, of this app with the given name (".png" dropped); 0 when
     * there is none.
     */
    public static int getImageResourceIdFromName(Context context, String name) {
        // "logo.png" becomes "logo"; any other suffix stays part of the name.
        String resourceName = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        int id = context.getResources().getIdentifier(resourceName, "mipmap", context.getPackageName());
        if (id == 0)
            id = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        return id;
    }
}
