// Stand-in for the ad SDK's banner view (ad services are not rebuilt here): an empty View that
// AdLayout can hold, measured as the SDK's banner is (BANNER, the only AdSize, is 320×50 dp, and
// no wider than the room it is given); loading and destroying do nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	/**
	 * adSize and adUnitId are ignored here; the SDK's view uses them to pick the banner and the ad
	 * unit.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec), resolveSize((int) (50 * density), heightMeasureSpec));
	}

	public void loadAd(AdRequest request)
	{
	}

	public void destroy()
	{
	}
}
