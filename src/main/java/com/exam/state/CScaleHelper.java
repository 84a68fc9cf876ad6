/*
 * Scales views, text, padding, margins and bitmaps from a 600×1024 reference layout to the real
 * screen. The constructor computes static width and height factors, swapping the reference axes in
 * landscape, and every instance and static caller uses them. scaleViewGroup walks a view tree
 * depth-first and calls scaleView on each node, which resizes explicit sizes, bitmap drawables and
 * text. Uniform scaling uses the smaller of the two factors, so content fits both axes. When the
 * width factor is within 5% of 1 at density 1, most methods return early and leave bitmaps
 * unscaled.
 */
package com.exam.state;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class CScaleHelper {

	private float density;
	/**
	 * Reference size in portrait; the constructor swaps the two for landscape screens.
	 */
	private static int width = 600, height = 1024;

	/**
	 * Static, so the most recently constructed instance sets these factors for all users.
	 */
	public static float scaleHFactor;
	public static float scaleWFactor;
	
	public static Drawable edit;
	public static Drawable save;
	private Activity context;

	
	public CScaleHelper(Activity context, Point screenDimention) {
		super();
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;	
		// A 1200×2048 portrait screen gives scaleWFactor 1200/600 = 2 and scaleHFactor 2048/1024 =
		// 2; in landscape, 2048×1200 gives 2048/1024 and 1200/600, also 2 each.
		boolean isOrientationPortrait = screenDimention.x < screenDimention.y;
		scaleWFactor = (float) screenDimention.x / (isOrientationPortrait ? width : height);
		scaleHFactor = (float) screenDimention.y / (isOrientationPortrait ? height : width);
		// Static drawables, rebuilt with the current factors each time an instance is constructed.
		edit =  scale(R.drawable.edit, 1);
		save =  scale(R.drawable.save, 1);
	}

	
	protected void scaleView(View view){
		// Only the width factor and density are tested here; the height factor can differ and is
		// still ignored.
		if((scaleWFactor > 0.95f && scaleWFactor < 1.05f) && density == 1){
			return;
		}
		scaleExplicitDimentions(view);
		Drawable back = view.getBackground();
		// Group backgrounds are left alone; a leaf's bitmap background is scaled on each axis
		// separately, so its aspect ratio can change.
		if(back != null && back instanceof BitmapDrawable && !(view instanceof ViewParent)){
			view.setBackgroundDrawable(scale(back, 1, 1));
		}

		// EditText and CheckBox extend TextView, so the first test already covers all three; the
		// size is set in pixels.
		if((view instanceof TextView) || (view instanceof EditText) || (view instanceof CheckBox)){
			TextView v = ((TextView)view);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleText(v.getTextSize()));
			Drawable[] ds = v.getCompoundDrawables();
			if (ds != null && ds.length == 4) {
				boolean scaled = false;
				for (int i = 0; i < 4; i++) {
					if (ds[i] != null && ds[i] instanceof BitmapDrawable) {
						ds[i] = scale(ds[i], 1);
						scaled = true;
					}
				}
				if(scaled){
					v.setCompoundDrawables(ds[0], ds[1], ds[2], ds[3]);
				}
			}
		}
		if (view instanceof ImageView) {
			ImageView v = ((ImageView) view);
			Drawable dr = v.getDrawable();
			if (dr != null && dr instanceof BitmapDrawable) {
				v.setImageDrawable(scale(dr, 1));
			}
		}
		if (!(view instanceof CheckBox) && !(view instanceof RadioButton)) {
			scalePadding(view);
		}
		if(view instanceof ViewParent) {
			// Only groups get their margins scaled; the cast needs their layout params to be
			// MarginLayoutParams or null.
			scaleMargin((MarginLayoutParams) view.getLayoutParams());
		}
	}
	

	protected void scaleViewGroup(ViewGroup _view){
		// The AdLayout subtree is skipped entirely.
		if(_view.getId() == R.id.AdLayout)
			return;
		scaleView(_view);
		View view = null;
		for (int i = 0, n = _view.getChildCount(); i < n; i++) {
			view = _view.getChildAt(i);
			// A child group recurses, which also scales the group itself through scaleView before
			// its children.
			if (view instanceof ViewParent) {
				scaleViewGroup((ViewGroup) view);
			} else {
				scaleView(view);
			}
		}
	}
	
	protected void scaleExplicitDimentions(View view){		 
		if(view.getLayoutParams()  instanceof ViewGroup.LayoutParams ){					
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Only positive sizes change, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) are kept; a
			// 100 px height with scaleHFactor 1.5 becomes 150.
			if(params.height > 0) {
				params.height = Math.round(params.height * scaleHFactor);				
			}
			if(params.width > 0){
				params.width = Math.round(params.width * scaleWFactor);
			}				
		}
	}

	protected void scalePadding(View v) {
		int l = v.getPaddingLeft();
		int t = v.getPaddingTop();
		int r = v.getPaddingRight();
		int b = v.getPaddingBottom();
		v.setPadding(scaleSameUnit(l), scaleSameUnit(t), scaleSameUnit(r), scaleSameUnit(b));
	}

	protected void scaleBackgroundRepeatable(View view){
		if (view.getBackground() instanceof BitmapDrawable){
			BitmapDrawable bitmapDrawable = (BitmapDrawable)scale(view.getBackground(), 1);
			bitmapDrawable.setTileModeX(TileMode.REPEAT);
			view.setBackgroundDrawable(bitmapDrawable);
		}
	}
	
	protected void setBackResourceRepeatable(View view, int id){
		BitmapDrawable bitmapDrawable = (BitmapDrawable)scale(id, 1);
		bitmapDrawable.setTileModeX(TileMode.REPEAT);
		view.setBackgroundDrawable(bitmapDrawable);
	}
	
	protected void scaleMargin(MarginLayoutParams param){		
		if(param != null){
			param.leftMargin = scaleSameUnit(param.leftMargin);
			param.rightMargin = scaleSameUnit(param.rightMargin);
			param.topMargin = scaleSameUnit(param.topMargin);
			param.bottomMargin = scaleSameUnit(param.bottomMargin);		
		}
	}

	protected float scaleText(float textSize) {
		// With factors 2 and 1.5, a 20 px text size becomes 30 px.
		return  textSize * Math.min(scaleWFactor, scaleHFactor);
	}


	protected int scaleSameUnit(int unit) {
		return Math.round(unit * Math.min(scaleWFactor, scaleHFactor));
	}

	protected int scalePx2Dip(final float px) {
		return Math.round(px / density * Math.min(scaleWFactor, scaleHFactor));
	}


	public int scaleDip2Px(int dip) {
		return Math.round(dip * density * Math.min(scaleWFactor, scaleHFactor));
	}


	protected Drawable scale(int resour, float f) {
		final Resources r = context.getResources();
		// Both axes take the smaller factor times f, so the image keeps its aspect ratio.
		f = Math.min(scaleWFactor * f, scaleHFactor * f);
		return scale(BitmapFactory.decodeResource(r, resour), f, f);
	}
	
	protected Drawable scale(Drawable draw, float f) {
		f = Math.min(scaleWFactor * f, scaleHFactor * f);
		Bitmap b = ((BitmapDrawable) draw).getBitmap();
		return scale(b, f, f);
	}
	
	protected Drawable scale(int resour, float w, float h) {
		// The unscaled resource is returned only when w and h are both 1, density is 1 and the
		// products fall inside the 0.95–1.05 window.
		if ((scaleWFactor * w > 0.95f && scaleWFactor * h < 1.05f) && density == 1) {
			if (w == 1 && h == 1)
				return context.getResources().getDrawable(resour);
		}
		return scale(BitmapFactory.decodeResource(context.getResources(), resour), scaleWFactor * w, scaleHFactor * h);
	}

	protected Drawable scale(Drawable drawable, float w, float h) {
		// Scaling is skipped only when w and h are 1 and the near-1, density-1 test passes;
		// otherwise a new bitmap is created.
		if (!((scaleWFactor * w > 0.95f && scaleWFactor * h < 1.05f) && density == 1) || w != 1 || h != 1) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			drawable = scale(b, scaleWFactor * w, scaleHFactor * h);
		}
		return drawable;
	}
	
	protected AnimationDrawable scaleAnimationDrawable(AnimationDrawable drawList) {
		AnimationDrawable res = new AnimationDrawable();
		for (int i = 0, n = drawList.getNumberOfFrames(); i < n; i++) {
			Drawable frame = drawList.getFrame(i);
			// Each frame is scaled uniformly and keeps its duration; the copy loops forever.
			res.addFrame(scale(frame, 1), drawList.getDuration(i));
		}
		res.setOneShot(false);
		return res;
	}

	
	/**
	 * The parameters hide the static factors, so the early return tests the width factor passed
	 * in; that path sets no bounds on the drawable.
	 */
	private Drawable scale(Bitmap bitmap, float scaleWFactor, float scaleHFactor) {
		if (scaleWFactor > 0.95f && scaleWFactor < 1.05f && density == 1)
			return new BitmapDrawable(bitmap);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWFactor, scaleHFactor);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		Drawable d = new BitmapDrawable(resizedBitmap);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}
	
	protected Point calcViewDimention(View s, Point screenDimention) {
		s.requestLayout();
		// The raw pixel counts are passed as measure specs; their mode bits are zero, so the
		// measure is unconstrained.
		s.measure(screenDimention.x, screenDimention.y);
		return new Point(s.getMeasuredWidth(), s.getMeasuredHeight());
	}
	
	protected float getResizedWidth(Drawable d) {
		int w1 = ((BitmapDrawable) d).getBitmap().getWidth();
		return w1 * scaleWFactor;
	}

	protected float getResizedWidth(int resource) {
		int w1 = BitmapFactory.decodeResource(context.getResources(), resource).getWidth();
		// Unlike the Drawable overload, this one also divides by density.
		return w1 * scaleWFactor / density;
	}

	protected float getResizedHeight(Drawable d) {
		int h1 = ((BitmapDrawable) d).getBitmap().getHeight();
		return h1 * scaleHFactor;
	}
	
	protected float getResizedHeight(int resource) {
		int h1 = BitmapFactory.decodeResource(context.getResources(), resource).getHeight();
		return h1 * scaleHFactor / density;
	}

	protected void recycle(AnimationDrawable drawList, Activity context) {
		// Recycles every frame's bitmap, so the animation must not be drawn afterwards;
		// System.gc() only requests a collection.
		for (int i = 0, n = drawList.getNumberOfFrames(); i < n; i++) {
			recycleDrawable(drawList.getFrame(i), context);
		}
		System.gc();
		
	}

	protected Toast showToast(TextView textView) {
		// Shows the given TextView centered for the long duration; the returned toast lets the
		// caller cancel it.
		final Toast toastView = new Toast(context);
		toastView.setView(textView);
		toastView.setDuration(Toast.LENGTH_LONG);
		toastView.setGravity(Gravity.CENTER, 0 ,0);
		toastView.show();
		return toastView;
	}

	private void recycleDrawable(Drawable draw, Activity context){
		((BitmapDrawable)draw).getBitmap().recycle();	
	}
}
