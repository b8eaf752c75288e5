/*
 * Image view in which every bitmap from the network loader passes through setImageBitmap. When
 * blurring is on and the view has a width, the bitmap goes to a background AsyncTask that scales
 * it to the view height and blurs it with a RenderScript intrinsic. The result is shown through a
 * drawable that paints it into a rounded rectangle. At most one task is pending per view, held in
 * imageBlurTask; a new bitmap, detachment or the task's own end clears it. The task holds the view
 * only weakly and calls back into it from onPostExecute on the main thread.
 */
package com.pelredor.tripigator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;

/**
 * NetworkImageView that shows each loaded bitmap scaled to the view height, blurred, and clipped
 * to rounded corners.
 */
public class CCNetworkRoundedCornerBlurImageView extends NetworkImageView {
	/**
	 * Null when no blur is pending; replaced for each new bitmap.
	 */
	private CCImageBlurTask imageBlurTask=null;
	/**
	 * Starts true, so a plain setImageUrl blurs; only the three-argument setImageUrl changes it,
	 * and it stays as last set.
	 */
	private boolean blur=true;
	public CCNetworkRoundedCornerBlurImageView(Context context) {
		super(context);
	}
	public CCNetworkRoundedCornerBlurImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CCNetworkRoundedCornerBlurImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Blurring needs the view size for scaling, so before layout the bitmap is shown
		// unblurred.
		if(bm==null || !blur ||  getWidth()<=0 ){ // No bitmap, blurring off, or the view is not laid out yet
			// Cancels any blur still running so its result cannot later cover this bitmap.
			cleanImageBlurTask();
			super.setImageBitmap(bm);
		}else{
			callImageBlurTask(bm);
		}
	}
	
	/**
	 * Loads the url as setImageUrl(String, ImageLoader) does; with blur false the loaded bitmap is
	 * shown as it is, neither blurred nor rounded.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader, boolean blur){
		// Stored before loading starts, because setImageBitmap reads it when the bitmap arrives.
		this.blur=blur;
		setImageUrl(url, imageLoader);
	}
	
	private void callImageBlurTask(Bitmap bitmap){
		// A newer bitmap cancels the pending blur so an older result cannot replace it later.
		if(imageBlurTask!=null){
			imageBlurTask.cancel(true);
			imageBlurTask=null;
		}
		imageBlurTask = new CCImageBlurTask(CCNetworkRoundedCornerBlurImageView.this);
		// The bitmap is the task's only parameter, read back as params[0].
		imageBlurTask.execute(bitmap);
	}
	
	/**
	 * Replaces the view's content with the rounded drawable around the blurred bitmap.
	 */
	private void setBlurImageBitmap(Bitmap bitmap){
		// Corner radius 20 and no margin.
		setImageDrawable(new StreamDrawable(bitmap,20f, 0));
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels the blur so a detached view does not keep a task running for it.
		cleanImageBlurTask();
	}

	/**
	 * Called from setImageBitmap, detachment and the task itself; cancel(true) may interrupt a
	 * running doInBackground and makes AsyncTask skip onPostExecute.
	 */
	private void cleanImageBlurTask(){
		if(imageBlurTask!=null){
			imageBlurTask.cancel(true);
			imageBlurTask=null;
		}
	}
	/**
	 * Async task that scales the bitmap to the view height and blurs it
	 *
	 */
	private static class CCImageBlurTask extends AsyncTask<Object, Void, Bitmap>{
		/**
		 * Weak, so a pending task does not keep a detached view alive.
		 */
		private WeakReference<CCNetworkRoundedCornerBlurImageView> viewWeakReference = null;
		public CCImageBlurTask(CCNetworkRoundedCornerBlurImageView imageView) {
			viewWeakReference = new WeakReference<CCNetworkRoundedCornerBlurImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap outBitmap = null; 
			try {
				Bitmap bitmap = (Bitmap)params[0];
				// A mutable ARGB_8888 copy, so the loader's bitmap is left as it is and the format
				// matches the RGBA_8888 element used below.
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				// Width is scaled to keep the aspect ratio, e.g. 400x200 into height 100 gives
				// 200x100. If the view has been collected this throws, the catch handles it and
				// null is returned.
				int newHeight = viewWeakReference.get().getHeight();
				int newWidth= (int) Math.floor(bitmapWidth * ((double)newHeight/(double)bitmapHeight));
				// Filtered scaling, for smoother pixels before the blur.
				bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
				
				// The blur writes to a separate output bitmap, so input and output are two
				// allocations.
				outBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				RenderScript rs = RenderScript.create(viewWeakReference.get().getContext());
				// The element type must match the bitmaps' ARGB_8888 config for createFromBitmap
				// to accept them.
				ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.RGBA_8888(rs));
				Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
				Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
				// The intrinsic accepts radii up to 25; 20 is close to its strongest blur.
				theIntrinsic.setRadius(20f);
				theIntrinsic.setInput(tmpIn);
				theIntrinsic.forEach(tmpOut);
				// Moves the blurred pixels from the allocation into outBitmap, which is what gets
				// returned.
				tmpOut.copyTo(outBitmap);
				// Frees the RenderScript context that was created for this single run.
				rs.destroy();
			} catch (Exception e) {
				e.printStackTrace();
				// Clears the task field on failure; outBitmap may then still be null and is passed
				// on.
				callCleanTask();
			}
			return outBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			try{
				// Checked because the view may have been collected while the task ran.
				if(viewWeakReference!=null && viewWeakReference.get()!=null){
					viewWeakReference.get().setBlurImageBitmap(bitmap);
				}
			}finally{
				// Runs even if setting the drawable throws, so the view never keeps a finished
				// task.
				callCleanTask();
			}
		}

		private void callCleanTask(){
			if(viewWeakReference!=null && viewWeakReference.get()!=null){
				viewWeakReference.get().cleanImageBlurTask();
			}
		}
	}
	
	/**
	 * Drawable that fills a rounded rectangle with the bitmap through a clamped shader: the bitmap
	 * is drawn from the drawable's top-left at its own size, and its edge pixels are repeated past
	 * it.
	 */
	private static class StreamDrawable extends Drawable {

		private final RectF mRect = new RectF();
		private final float mCornerRadius;
		private final BitmapShader mBitmapShader;
		private final Paint mPaint;
		private final int mMargin;

		private static final boolean USE_VIGNETTE = false;

		StreamDrawable(Bitmap bitmap, float cornerRadius, int margin) {
			mCornerRadius = cornerRadius;

			mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setShader(mBitmapShader);
			mPaint.setStyle(Paint.Style.FILL);

			mMargin = margin;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);

			// The rectangle starts at 0,0 and uses only the bounds' size, inset by the margin on
			// every side; with margin 0, as passed here, it covers the whole bounds.
			mRect.set(
					mMargin, 
					mMargin, 
					bounds.width() - mMargin, 
					bounds.height() - mMargin
					);
		}

		@Override
		public void draw(Canvas canvas) {
			// Draws the bitmap through the shader inside the rounded rectangle, so corners show
			// what lies behind.
			canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
		}

		@Override
		public int getOpacity() {
			// Translucent because the corners are left undrawn.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			// Alpha and colour filter act on the shader paint, so they change the bitmap as drawn.
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mPaint.setColorFilter(cf);
		}

	}

}
