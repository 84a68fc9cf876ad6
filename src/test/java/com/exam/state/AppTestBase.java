/*
 * Gives the screen tests one way to start the main activity, reach its views, cut the network and
 * run a lookup to its end. start stores the activity and its controller, and every other helper
 * reads those fields, so start must run first.
 */
package com.exam.state;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the launcher activity as the manifest joins it; the web stand-in answers its lookups. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/**
	 * Kept so tests can pause, destroy or reconfigure the same instance later.
	 */
	protected ActivityController<CitizenshipExamStateActivity> controller;
	protected CitizenshipExamStateActivity activity;

	protected CitizenshipExamStateActivity start()
	{
		controller = Robolectric.buildActivity(CitizenshipExamStateActivity.class).setup();
		return activity = controller.get();
	}

	protected View view(int id)
	{
		return activity.findViewById(id);
	}

	protected String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	protected void goOffline()
	{
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The answer TextView of a result row (Senators, House, Governor, Capital). */
	protected String answer(int rowId)
	{
		// Relies on the answer being the row's second child.
		return ((TextView) ((android.view.ViewGroup) view(rowId)).getChildAt(1)).getText().toString();
	}

	protected void find(String zip, String ext)
	{
		((EditText) view(R.id.Zipcode)).setText(zip);
		((EditText) view(R.id.Zipcodeext)).setText(ext);
		view(R.id.ZipcodeFind).performClick();
		waitForLookups();
	}

	/** Idles the main looper until no lookup's progress dialog is showing. */
	protected void waitForLookups()
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			// Lookups work off this thread, so each pass runs what they have posted and, while
			// their progress dialog still shows, sleeps and tries again.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// Also returns at once when no dialog exists or when an alert has replaced the
			// progress dialog.
			if (!(d instanceof ProgressDialog && d.isShowing())) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("lookups did not end");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
