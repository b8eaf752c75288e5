/*
 * CheckBox that carries one Type tag naming a trip category, NONE by default; the tag is only
 * stored and returned.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CCCheckBox extends CheckBox {

    public enum Type {
        ADVENTURE("Adventure"),
        CULTURE("Culture"),
        FAMILY("Family"),
        FRIENDS("Friends"),
        HIDEAWAY("Hideaway"),
        LIFESTYLE("Lifestyle"),
        NATURE("Nature"),
        ROMANTIC("Romantic"),
        SPIRITUAL("Spiritual"),
        WILDLIFE("Wildlife"),
        NONE("None");

        private final String text;

        private Type(final String text) {
            this.text = text;
        }

        /**
         * Returns the display label, not the constant name: ADVENTURE prints as Adventure, so
         * Type.valueOf on this text throws IllegalArgumentException.
         */
        @Override
        public String toString() {
            return text;
        }
    };

    private Type type = Type.NONE;

    public CCCheckBox(Context context) {
        super(context);
    }

    public CCCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
