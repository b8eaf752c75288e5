/*
 * A CheckBox that carries a HotelClass tag for callers to set and read; checking or unchecking the
 * box never changes the tag.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CCStarCheckBox extends CheckBox {

    /**
     * Stays NONE until setType assigns a class.
     */
    private HotelClass type = HotelClass.NONE;

    public CCStarCheckBox(Context context) {
        super(context);
    }

    public CCStarCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCStarCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HotelClass getType() {
        return type;
    }

    public void setType(HotelClass type) {
        this.type = type;
    }

    /**
     * The star categories a box can stand for, with NONE marking an untagged box.
     */
    public enum HotelClass {
        STAR1_2,
        STAR3,
        STAR4,
        STAR5,
        NONE
    }

}
