/*
 * Resolves the launcher entry through the package manager rather than naming a class, then walks
 * the view tree of the started window depth first.
 */
package com.exam.state;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -q test -Dtest=Start): starts the activity that the manifest's
 * MAIN/LAUNCHER intent resolves to, as Android's launcher does, and prints the text of each view
 * that its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match; if the manifest declares no launcher activity, the list is empty
		// and get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// asSubclass throws if the manifest names a class that is not an Activity.
		Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
		System.out.println("Started " + activityClass.getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view)
	{
		// A view that is not VISIBLE hides its whole subtree, so nothing below it prints.
		if (view.getVisibility() != View.VISIBLE) return;
		// Blank or whitespace-only text is skipped.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
