/*
 * TextView whose typeface is chosen by a small integer font type, read from XML at inflation or
 * set later through setFontType. Both paths, and CCCustomEditText, go through the package-private
 * getTypeface. It maps the type to an asset file under fonts/ and keeps the loaded Typeface in a
 * static array, so each face is read from assets only the first time it is asked for.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelredor.tripigator.R;

/**
 * TextView with the app's Roboto faces, chosen by the tripigator_font_type attribute or by
 * setFontType. The types are CCCustomButton's: 0 regular, 1 bold, 2 light, 3 thin.
 */
public class CCCustomTextView extends TextView {

    /**
     * Indexed by font type, so this order fixes what 0 to 3 mean; TYPEFACES has the same length.
     */
    private static final String[] FONT_FILES = {"Roboto-Regular.ttf", "Roboto-Bold.ttf", "Roboto-Light.ttf", "Roboto-Thin.ttf"};
    // Loaded once per face and shared, since list rows create many of these views.
    private static final Typeface[] TYPEFACES = new Typeface[FONT_FILES.length];

    public CCCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CCCustomTextView);
        // A missing attribute gives -1, which setFontType ignores.
        setFontType(typedArray.getInt(R.styleable.CCCustomTextView_tripigator_font_type, -1));
        typedArray.recycle();
    }

    /**
     * Applies the face at once. Any type outside 0 to 3 keeps the current typeface.
     */
    public void setFontType(int fontType) {
        Typeface typeface = getTypeface(getContext(), fontType);
        if (typeface != null)
            setTypeface(typeface);
    }

    static Typeface getTypeface(Context context, int fontType) {
        // Keeps the array index valid; callers read null as keep the current face.
        if (fontType < 0 || fontType >= FONT_FILES.length)
            return null;
        // Loaded lazily: type 2, for example, loads fonts/Roboto-Light.ttf on first use, and later
        // calls return that same object.
        if (TYPEFACES[fontType] == null)
            TYPEFACES[fontType] = Typeface.createFromAsset(context.getAssets(), "fonts/" + FONT_FILES[fontType]);
        return TYPEFACES[fontType];
    }
}
