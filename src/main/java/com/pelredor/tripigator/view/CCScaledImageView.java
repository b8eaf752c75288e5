/*
 * Shows a bitmap in an ImageView, optionally resized to a requested width and height while keeping
 * the bitmap's own proportions. Every constructor runs init, which reads one boolean styled
 * attribute into isSquare when XML attributes are supplied. When scaling is off, the width is not
 * positive or the bitmap is null, the four-argument setImageBitmap hands the bitmap to the plain
 * ImageView version unchanged.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelredor.tripigator.R;

public class CCScaledImageView extends ImageView {

    private boolean isSquare = false;

    public CCScaledImageView(Context context) {
        super(context);
        init(null);
    }

    public CCScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CCScaledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CCScaledImageView);
            // Index 0 is the first attribute declared in the CCScaledImageView styleable, and a
            // missing attribute yields false.
            isSquare = typedArray.getBoolean(0, false);
            // The TypedArray returns to the shared pool here and must not be read afterwards.
            typedArray.recycle();
        }
    }

    public void setImageBitmap (Bitmap bm, int w, int h, boolean isScale) {
        try {
            if(bm != null) {
                if(w > 0) {
                    if (isScale) {
                        int bitmapWidth = bm.getWidth();
                        int bitmapHeight = bm.getHeight();
                        int newWidth = w;
                        int newHeight = h;

                        // Keep the bitmap's aspect ratio, fitting the smaller of the requested sides
                        if (newWidth > newHeight) {
                            // A box wider than tall fixes the height and derives the width: a
                            // 400x200 bitmap with w=300 and h=100 gives floor(400 * 100/200) =
                            // 200, so the result is 200x100.
                            newWidth = (int) Math.floor((double) bitmapWidth * ((double) newHeight / (double) bitmapHeight));
                        } else {
                            // Otherwise the width is fixed, equal sides included: a 400x200 bitmap
                            // with w=100 and h=300 gives floor(200 * 100/400) = 50, so the result
                            // is 100x50.
                            newHeight = (int) Math.floor((double) bitmapHeight * ((double) newWidth / (double) bitmapWidth));
                        }

                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
                        super.setImageBitmap(resizedBitmap);
                    } else {
                        setImageBitmap(bm);
                    }
                } else {
                    setImageBitmap(bm);
                }
            } else {
                setImageBitmap(bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
