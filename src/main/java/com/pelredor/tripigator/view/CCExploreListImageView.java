/*
 * Network image whose measured height is forced to half of a parent height supplied by the caller,
 * while the width stays as measured by the layout.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView of an explore list row. Once the list's visible height is known
 * (setImageParentHeight), the image takes half of it, so two rows fill the list; before that the
 * layout's height is used.
 */
public class CCExploreListImageView extends NetworkImageView {

    private int imageParentHeight = 0;

    public CCExploreListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageParentHeight(int imageParentHeight) {
        // Only a changed value triggers requestLayout, so repeated calls with the same height do
        // no work.
        if (this.imageParentHeight != imageParentHeight) {
            this.imageParentHeight = imageParentHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super so the measured width is kept; a parent of 1200 px gives a 600 px
        // image, and 0 keeps super's height.
        if (imageParentHeight > 0)
            setMeasuredDimension(getMeasuredWidth(), imageParentHeight / 2);
    }
}
