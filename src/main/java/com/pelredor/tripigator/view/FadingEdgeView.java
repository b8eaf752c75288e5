/*
 * A RelativeLayout that fades its top and bottom edges by stacking translucent layers before its
 * own drawing. The fade heights are fractions of the view height read from the FadingEdgeView
 * styleable attributes, capped at 1, and both default to 0, which turns that edge's fade off.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelredor.tripigator.R;

public class FadingEdgeView extends RelativeLayout{
	int canvas_W=0, canvas_H=0;
	float topFadeRatio, bottomFadeRatio;
	
	public FadingEdgeView(Context context) {
		super(context);
		init();
	}
	
	public FadingEdgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		getAttributes(context, attrs);
	}

	public FadingEdgeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
		getAttributes(context, attrs);
	}
	
	/**
	 * Setting any background, here a fully transparent one, also lets the layout's onDraw run.
	 */
	private void init(){
		topFadeRatio=0;
		bottomFadeRatio=0;
		setBackgroundColor(Color.parseColor("#00ffffff"));
	}
	
	private void getAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.FadingEdgeView);
			final int N = a.getIndexCount();
			// Only indices present in the XML are visited; index 0 is the top ratio and 1 the
			// bottom ratio, and values above 1 are capped to 1.
			for (int i = 0; i < N; ++i) {
				int attr = a.getIndex(i);
				switch (attr) {
					case 0:
						topFadeRatio = a.getFloat(0, topFadeRatio);
						if(topFadeRatio>1){
							topFadeRatio=1;
						}
						break;
					case 1:
						bottomFadeRatio = a.getFloat(1, bottomFadeRatio);
						if(bottomFadeRatio>1){
							bottomFadeRatio=1;
						}
						break;
				}
			}
			a.recycle();
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Width and height are cached from the first draw that sees a non-zero size.
		if(canvas_W==0){
			canvas_W = getWidth();
		}
		if(canvas_H==0){
			canvas_H = getHeight();
		}
		int h = canvas_H;
		int w = canvas_W;
		int topFadeAmount = getTopFadeAmount(h);
		int bottomFadeAmount = getBottomFadeAmount(h);
		
		// Stack 20 translucent layer strips to build the fade gradient
		if(topFadeAmount!=0){
		    // Twenty strips each cover 5% of the fade height, with alpha rising as (int)(m*12.25)
		    // from 12 at the edge to 245; e.g. a 100-pixel fade gives 5-pixel strips.
		    for(int m=1;m<=20;m++){
		         canvas.saveLayerAlpha(0, (int) ((m-1)*topFadeAmount*0.05),  w, (int) (m*topFadeAmount*0.05), (int)(m*12.25), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		    }
		}
		
		if(bottomFadeAmount!=0){
		    // Mirrored at the bottom: alpha falls from 243 to 10 as the strips approach the bottom
		    // edge.
		    for(int m=1;m<=20;m++){
		         canvas.saveLayerAlpha(0, (int) (h-bottomFadeAmount+((m-1)*bottomFadeAmount*0.05)),  w, (int) (h-bottomFadeAmount+(m*bottomFadeAmount*0.05)), 255-(int)(m*12.25), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		    }
		}
		
		super.onDraw(canvas);
	}
	
	/**
	 * Fade height in whole pixels, truncated; e.g. h = 333 and ratio 0.1 give 33.
	 */
	private int getTopFadeAmount(int h){
		int fade=0;
		if(topFadeRatio!=0){
			fade = (int) (h*topFadeRatio);
		}
		return fade;
	}
	
	private int getBottomFadeAmount(int h){
		int fade=0;
		if(bottomFadeRatio!=0){
			fade = (int) (h*bottomFadeRatio);
		}
		return fade;
	}

	
}
