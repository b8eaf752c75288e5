/*
 * EditText that applies a Roboto face on inflation. It reads the tripigator_font_type attribute
 * and asks CCCustomTextView's shared cache for the matching face; a missing or out-of-range value
 * leaves the default typeface.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelredor.tripigator.R;

/**
 * EditText with the Roboto face given by the tripigator_font_type attribute (see CCCustomTextView).
 */
public class CCCustomEditText extends EditText {

    public CCCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CCCustomEditText);
        Typeface typeface = CCCustomTextView.getTypeface(context, typedArray.getInt(R.styleable.CCCustomEditText_tripigator_font_type, -1));
        // Recycled before the typeface is applied, because only the int is needed from the
        // attributes.
        typedArray.recycle();
        if (typeface != null)
            setTypeface(typeface);
    }
}
