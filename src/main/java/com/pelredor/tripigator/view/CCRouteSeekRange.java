/*
 * Draws a horizontal two-thumb slider for a time window across a day, with 49 stops from 00:00 to
 * 24:00 every half hour. initUI sizes the thumb bitmap to 5% of the display height and fills the
 * label table. onMeasure then maps each label to an x coordinate in linkedHashMap and places the
 * thumbs from selectedMinIndex and selectedMaxIndex. Touch events move the thumbs freely, onDraw
 * records the step each thumb lies within 5px of, and on release both thumbs jump back to the
 * recorded steps, whose labels getMinSelectedValue and getMaxSelectedValue return.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelredor.tripigator.R;

import java.util.LinkedHashMap;

/**
 * Two-thumb time range slider over the hours of a day in half-hour steps.
 */
public class CCRouteSeekRange extends View {

	/**
	 * Released and nulled in onDetachedFromWindow.
	 */
	private Bitmap bitmapSun=null,bitmapMoon=null,bitmap=null;
	private Paint paintThumbLine=null,paint=null;
	private int selectedTextcolor=0xFFF26C4F;
	/**
	 * Pixel geometry filled by onMeasure; midView is the track's y, and the thumb x positions are
	 * thumb centres.
	 */
	private int width,height=0,viewSize=100,minXBounds=0,maxXBounds=0,midView=0,thumbYPosition=0,thumbLeftXPosition=0,thumbRightXPosition=0;;
	private boolean isLeftThumb=false,isRightThumb=false;
	/**
	 * Maps each label to the x pixel of its step, in step order; it stays empty until the first
	 * measure with a nonzero width.
	 */
	private LinkedHashMap<String, Integer> linkedHashMap=new LinkedHashMap<String, Integer>();
	/**
	 * The three labels drawn under the track: start of day, noon and end of day.
	 */
	private String[] valuesDisplay=new String[3];
	private String[] values=new String[49];
	/**
	 * Indices into values; 0 and 48 together select the whole day.
	 */
	private int textSize=0,selectedMinIndex=0,selectedMaxIndex=48;
	private float maxYBounds=0,minYBounds=0;
	private int thumbRadius=0;
	private Rect rectLeft=null,rectRight=null;

	public CCRouteSeekRange(Context context) {
		super(context);
		initUI();
	}

	public CCRouteSeekRange(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public CCRouteSeekRange(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	private void initUI() {
		// Skipped in the layout editor, where viewSize keeps 100.
		if(!isInEditMode()){
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT >13) {
			Point size= new Point();
			display.getSize(size);
			// For example, a 1920px tall display gives viewSize 96, textSize 48 and a thumb radius
			// of 48.
			viewSize=getPreferedImageSize(size.y);
		}else{
			viewSize=getPreferedImageSize(display.getHeight());
		}
		}
		bitmapMoon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ic_moon);
		bitmapSun = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ic_sun);
		bitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.ic_slider_control);
		bitmap = Bitmap.createScaledBitmap(bitmap, viewSize, viewSize, true);
		
		thumbRadius=bitmap.getWidth()/2;
		rectLeft=new Rect();
		rectRight=new Rect();
		textSize=(int) (viewSize*0.5);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.CENTER);
		paintThumbLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintThumbLine.setStyle(Paint.Style.FILL_AND_STROKE);
		paintThumbLine.setStrokeWidth((float)((viewSize*0.1)));
		paintThumbLine.setColor(selectedTextcolor);
		
		linkedHashMap.clear();
		values[0]="00:00";
		values[1]="00:30";
		values[2]="01:00";
		values[3]="01:30";
		values[4]="02:00";
		values[5]="02:30";
		values[6]="03:00";
		values[7]="03:30";
		values[8]="04:00";
		values[9]="04:30";
		values[10]="05:00";
		values[11]="05:30";
		values[12]="06:00";
		values[13]="06:30";
		values[14]="07:00";
		values[15]="07:30";
		values[16]="08:00";
		values[17]="08:30";
		values[18]="09:00";
		values[19]="09:30";
		values[20]="10:00";
		values[21]="10:30";
		values[22]="11:00";
		values[23]="11:30";
		values[24]="12:00";
		values[25]="12:30";
		values[26]="13:00";
		values[27]="13:30";
		values[28]="14:00";
		values[29]="14:30";
		values[30]="15:00";
		values[31]="15:30";
		values[32]="16:00";
		values[33]="16:30";
		values[34]="17:00";
		values[35]="17:30";
		values[36]="18:00";
		values[37]="18:30";
		values[38]="19:00";
		values[39]="19:30";
		values[40]="20:00";
		values[41]="20:30";
		values[42]="21:00";
		values[43]="21:30";
		values[44]="22:00";
		values[45]="22:30";
		values[46]="23:00";
		values[47]="23:30";
		values[48]="24:00";

	
		valuesDisplay[0]=values[0];
		valuesDisplay[1]=values[24];
		valuesDisplay[2]=values[48];
	
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		if(bitmap!=null)
		height=(viewSize+textSize)*2+bitmapMoon.getHeight();
		setMeasuredDimension(width, height);
		if(width!=0){
			linkedHashMap.clear();
			midView=textSize*3;
			minXBounds=bitmap.getWidth()/2;
			maxXBounds=width-minXBounds;
			rectLeft.set(0, midView-thumbRadius, bitmap.getWidth(), midView+thumbRadius);
			rectRight.set(maxXBounds-thumbRadius, midView-thumbRadius, maxXBounds + thumbRadius, midView+thumbRadius);
			

			int inc=minXBounds;
			// Integer division spreads 48 gaps over the track, and pinning 24:00 to maxXBounds
			// puts the remainder into the last gap. For example, width 1000 with radius 25 gives
			// bounds 25 to 975 and a step of 19, so 23:30 sits at 918 and 24:00 at 975.
			int range=(maxXBounds-minXBounds)/48;
			String value;
			for(int i=0 ; i< values.length-1;i++){
				value=values[i];
				linkedHashMap.put(value,inc); 
				inc=inc + range;	
			}
			value=values[values.length-1];
			linkedHashMap.put(value,maxXBounds); 
		        // Index 0 uses thumbRadius, which equals minXBounds, and index 48 uses maxXBounds,
		        // matching the map's end entries.
		        if(selectedMinIndex==0)
					thumbLeftXPosition=thumbRadius ;
					else
					thumbLeftXPosition= linkedHashMap.get(values[selectedMinIndex]) ;
				
				if(selectedMaxIndex==48)
					thumbRightXPosition=maxXBounds;
					else
					thumbRightXPosition= linkedHashMap.get(values[selectedMaxIndex]);
				
					
			
		minYBounds=0;	
		maxYBounds=height;
		thumbYPosition=midView - (bitmap.getHeight() / 2);
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xFF999999);
		
		canvas.drawLine(minXBounds, midView, maxXBounds, midView, paint);
		// Only the rectangles' x edges follow the thumbs; their y edges stay as onMeasure set
		// them.
		rectLeft.left=thumbLeftXPosition - thumbRadius;
		rectLeft.right=thumbLeftXPosition + thumbRadius;
		
		rectRight.left=thumbRightXPosition - thumbRadius;
		rectRight.right=thumbRightXPosition + thumbRadius;
		
		canvas.drawLine(rectLeft.centerX(),midView,rectRight.centerX(),midView, paintThumbLine);
		canvas.drawBitmap(bitmap, null, rectLeft, null);
		canvas.drawBitmap(bitmap, null, rectRight, null);
		
		// a thumb within 5px of a step selects that step
		for (int i = 0; i < values.length; i++) {
			String key=values[i];
			int point = linkedHashMap.get(key);
			if (point == minXBounds) {
				paint.setTextAlign(Align.LEFT);
			} else if (point == maxXBounds) {
				paint.setTextAlign(Align.RIGHT);
			} else {
				paint.setTextAlign(Align.CENTER);
			}
			// A thumb dragged more than 5px from every step keeps the previous index, so with a
			// 19px step most of each gap leaves the selection unchanged until a thumb reaches a
			// step.
			if(point>=rectLeft.centerX() -5&& point<=rectLeft.centerX() +5){
				selectedMinIndex=i;
				paint.setColor(selectedTextcolor);
				canvas.drawText(key, point, thumbYPosition - 5, paint);
				break;
			}
		}
		
		for (int i = 0; i < values.length; i++) {
			String key=values[i];
			int point =linkedHashMap.get(key);
			
			// When both thumbs share a position, the max label is not drawn and selectedMaxIndex
			// keeps its last value.
			if(thumbLeftXPosition==thumbRightXPosition)
			break;
			if (point == minXBounds) {
				paint.setTextAlign(Align.LEFT);
			} else if (point == maxXBounds) {
				paint.setTextAlign(Align.RIGHT);
			} else {
				paint.setTextAlign(Align.CENTER);
			}
		
			if(point>=rectRight.centerX() -5&& point<=rectRight.centerX() +5){
				selectedMaxIndex=i;
				paint.setColor(selectedTextcolor);
				// The max label sits a full text height above the thumb, higher than the min
				// label's 5px offset.
				canvas.drawText(key, point, (thumbYPosition - textSize), paint);
				break;
			}
		}
		
		for (int i = 0; i < valuesDisplay.length; i++) {
			paint.setColor(0xFF444444);
			int point = linkedHashMap.get(valuesDisplay[i]);
			if (point == minXBounds) {
				paint.setTextAlign(Align.LEFT);
			} else if (point == maxXBounds) {
				paint.setTextAlign(Align.RIGHT);
			} else {
				paint.setTextAlign(Align.CENTER);
			}
			canvas.drawText(valuesDisplay[i],point, height/2+thumbRadius,  paint);
			
			switch (i) {
			case 0:
				// The left moon starts at the 00:00 point, the sun is centred on 12:00 and the
				// right moon ends at 24:00, which keeps all three icons inside the view.
				canvas.drawBitmap(bitmapMoon, point, height/2 + thumbRadius, null);
				break;
			case 1:
				canvas.drawBitmap(bitmapSun,point-bitmapSun.getWidth()/2, height/2 + thumbRadius, null);
				break;
			case 2:	canvas.drawBitmap(bitmapMoon, point-bitmapMoon.getWidth(), height/2 + thumbRadius, null);
				break;
		
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isTouchEventHandled=false;
		final int actionPerformed = event.getAction();
		switch(actionPerformed){
	     	case MotionEvent.ACTION_DOWN:
	     	// Stops ancestors from intercepting the drag while a thumb moves; ACTION_UP releases
	     	// this again.
	     	getParent().requestDisallowInterceptTouchEvent(true);
			int x = (int) event.getX();
			int y = (int) event.getY();
			isTouchEventHandled=true;
			// The left thumb wins when the touch lies inside both rectangles.
			if(rectLeft.contains(x, y)){
				isLeftThumb=true;
			}else if(rectRight.contains(x, y)){
				isRightThumb=true;
			}
			break;
			
	     	case MotionEvent.ACTION_MOVE:
	     	getParent().requestDisallowInterceptTouchEvent(true);
			x = (int) event.getX();
			 y = (int) event.getY();
				isTouchEventHandled=true;
				// Thumbs on the same spot cannot be told apart by the DOWN hit test, so the drag
				// direction picks one: moving left of the shared point takes the left thumb,
				// moving right takes the right one.
				if(thumbLeftXPosition==thumbRightXPosition){
					 if(x < thumbLeftXPosition && x>minXBounds){
						 thumbLeftXPosition=x;
						 isLeftThumb=true;
						 isRightThumb=false;
					 }else if(x>thumbRightXPosition && x<maxXBounds){
						 thumbRightXPosition=x;
						 isLeftThumb=false;
						 isRightThumb=true;
					 } 
				}else{
				// Each thumb is kept between its track end and the other thumb; a move outside
				// that span, or with no thumb grabbed, puts both back at their recorded steps.
				if(isLeftThumb && (x >=minXBounds && x<=thumbRightXPosition))
				 thumbLeftXPosition=x;
				else
				if(isRightThumb && (x >=thumbLeftXPosition && x<=maxXBounds))
				thumbRightXPosition=x;
				else{
					thumbLeftXPosition=linkedHashMap.get(values[selectedMinIndex]);
					thumbRightXPosition=linkedHashMap.get(values[selectedMaxIndex]);
				}
				}
				invalidate();
			break;
			
	     	case MotionEvent.ACTION_UP:
				// Snaps both thumbs to the indices onDraw last recorded, and the event is reported
				// as not handled.
				thumbLeftXPosition=linkedHashMap.get(values[selectedMinIndex]);
				thumbRightXPosition=linkedHashMap.get(values[selectedMaxIndex]);
				isLeftThumb=false;
				isRightThumb=false;
				invalidate();
			isTouchEventHandled=false;
			// Lets click listeners and accessibility services see the gesture as a click.
			performClick();
			getParent().requestDisallowInterceptTouchEvent(false);
			
		
		}
		return isTouchEventHandled;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(bitmap!=null)
		bitmap.recycle();
		if(bitmapSun!=null)
		bitmapSun.recycle();
		if(bitmapMoon!=null)
		bitmapMoon.recycle();
		bitmap=null;
		bitmapSun=null;
		bitmapMoon=null;
	}

	private int getPreferedImageSize(int h){
     		return (int) (h *  0.05);
	}


	public String getMinSelectedValue(){
		return values[selectedMinIndex];
	}
	public String getMaxSelectedValue(){
		return values[selectedMaxIndex];
	}
	/**
	 * Parses "HH:MM" into index h*2, plus one when the minutes are exactly 30; "07:30" gives 15
	 * and "24:00" gives 48, while other minute values drop to the hour. Before the first measure
	 * the map is empty, so only the indices are stored and onMeasure later positions the thumbs
	 * from them.
	 */
	public void setRangeValue(String minVlaue,String maxValue){
		String[] val = minVlaue.split(":");
		int h = Integer.parseInt(val[0]);
		int m = Integer.parseInt(val[1]);
		selectedMinIndex = h * 2;
		if (m == 30) {
			selectedMinIndex++;
		}
		val = maxValue.split(":");
		h = Integer.parseInt(val[0]);
		m = Integer.parseInt(val[1]);
		selectedMaxIndex = h * 2;
		if (m == 30) {
			selectedMaxIndex++;
		}
		if(linkedHashMap.size()>0){
			 if(selectedMinIndex==0)
					thumbLeftXPosition=thumbRadius ;
					else
					thumbLeftXPosition= linkedHashMap.get(values[selectedMinIndex]) ;
				
				if(selectedMaxIndex==48)
					thumbRightXPosition=maxXBounds;
					else
					thumbRightXPosition= linkedHashMap.get(values[selectedMaxIndex]);
		}
		// Unlike invalidate, postInvalidate may be called from any thread.
		postInvalidate();
		
	}

}
