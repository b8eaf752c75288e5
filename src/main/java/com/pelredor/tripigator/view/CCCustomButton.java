/*
 * Button that loads one of four Roboto typefaces from the assets fonts folder, chosen by a numeric
 * font type from the XML attribute or the constructor argument. Any other code, including the
 * default -1, leaves the standard typeface.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelredor.tripigator.R;

public class CCCustomButton extends Button {

    public static final int FONT_TYPE_ROBOTO_REGULAR = 0;
    public static final int FONT_TYPE_ROBOTO_BOLD = 1;
    public static final int FONT_TYPE_ROBOTO_LIGHT = 2;
    public static final int FONT_TYPE_ROBOTO_THIN = 3;


    private int fontType = -1;
    private String fontFileName = null;

    public CCCustomButton(Context context) {
        super(context);
        initUI(null, -1);
    }

    public CCCustomButton(Context context, int fontType) {
        super(context);
        initUI(null, fontType);
    }

    public CCCustomButton(Context context, AttributeSet attrs){
        super(context, attrs);
        initUI(attrs, -1);
    }

    public CCCustomButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initUI(attrs, -1);
    }

    private void initUI(AttributeSet attributeSet, int fontType) {
        if(attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CCCustomButton);
            // When attributes are present, index 0 of the CCCustomButton styleable replaces the
            // constructor's code, defaulting to -1 when unset.
            fontType = typedArray.getInt(0, -1);
            typedArray.recycle();
        }
        fontFileName = getFontName(fontType);
        if(fontFileName !=null ) {
            // The file name is appended to fonts/, so type 1 loads fonts/Roboto-Bold.ttf.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFileName);
            setTypeface(typeface);
        }
    }

    private String getFontName(int type) {
        String s = null;
        // Codes outside 0 to 3 fall through to null, meaning no custom typeface.
        switch (type) {
            case FONT_TYPE_ROBOTO_REGULAR:
                s = "Roboto-Regular.ttf";
                break;
            case FONT_TYPE_ROBOTO_BOLD:
                s = "Roboto-Bold.ttf";
                break;
            case FONT_TYPE_ROBOTO_LIGHT:
                s = "Roboto-Light.ttf";
                break;
            case FONT_TYPE_ROBOTO_THIN:
                s = "Roboto-Thin.ttf";
                break;
        }
        return s;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    /**
     * Only stores the name; the typeface is chosen once during construction, and neither this nor
     * setFontType changes it.
     */
    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

}
