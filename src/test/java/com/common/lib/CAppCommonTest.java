/*
 * Exercises CAppCommon's helpers on a real CitizenshipExamStateActivity: starting another app, the
 * store prompt and store intents, the network check, and the running, installed and version
 * queries. Each test first sets the state it needs on a Robolectric shadow of a system service. It
 * then calls the helper and reads back the started intent, toast or alert; the activity's shadow
 * hands each started intent out only once.
 */
package com.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.exam.state.CitizenshipExamStateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CAppCommonTest
{
	/**
	 * setup() carries the activity through create, start and resume, so its views exist before a
	 * helper runs.
	 */
	private CitizenshipExamStateActivity start(Intent intent)
	{
		return Robolectric.buildActivity(CitizenshipExamStateActivity.class, intent).setup().get();
	}

	@Test
	public void startingTheAppThatLaunchedUsFinishesInstead()
	{
		// The extra names the civics app as the one that opened this activity, so starting that
		// same package is expected to finish this activity and start nothing.
		Intent fromCivics = new Intent(RuntimeEnvironment.getApplication(), CitizenshipExamStateActivity.class)
				.putExtra("launchpackage", CConstants.CIVICS_PACKAGE_NAME);
		CitizenshipExamStateActivity activity = start(fromCivics);
		CAppCommon.startOtherApp(activity, CConstants.CIVICS_PACKAGE_NAME, CConstants.CIVICS_MAIN_ACTIVITY_NAME,
				R.string.ok, EMarket.ANDROID, CConstants.CIVICS_EAN);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void eachStoreGetsItsOwnPromptPageAndNoStoreToast()
	{
		CitizenshipExamStateActivity activity = start(null);
		AlertDialog alert = CAppCommon.createNoAppFoundAlert(activity, R.string.ok, EMarket.AMAZON, "com.exam.civics", "").show();
		assertEquals(activity.getString(R.string.alert_market_amazon), shadowOf(alert).getMessage().toString());
		// The dialog delivers the click through a message, so the main looper is idled before the
		// started intent is read.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.exam.civics", shadowOf(activity).getNextStartedActivity().getDataString());

		CAppCommon.accessMarket(activity, EMarket.NOOKCOLOR, "com.exam.civics", CConstants.CIVICS_EAN);
		Intent nook = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", nook.getAction());
		assertEquals(CConstants.CIVICS_EAN, nook.getStringExtra("product_details_ean"));

		// From here on, starting an activity that nothing resolves throws, as on a device without
		// that store, and the helper is expected to answer with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		CAppCommon.accessMarket(activity, EMarket.NOOKCOLOR, "com.exam.civics", CConstants.CIVICS_EAN);
		assertEquals(activity.getString(R.string.toast_no_nook), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAmazonStoreNeedsANetwork()
	{
		CitizenshipExamStateActivity activity = start(null);
		// With no active network, isConnected reports false, and the store call must show the
		// connection alert instead of starting anything.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(CAppCommon.isConnected(activity));
		CAppCommon.accessMarket(activity, EMarket.AMAZON, "com.exam.civics", "");
		assertEquals(activity.getString(R.string.alert_connection_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void runningInstallAndVersionChecks()
	{
		CitizenshipExamStateActivity activity = start(null);
		ActivityManager.RunningAppProcessInfo civics = new ActivityManager.RunningAppProcessInfo();
		civics.pkgList = new String[] { "com.exam.civics" };
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(civics));
		// The upper-case name checks that matching against each process's package list ignores
		// case.
		assertTrue(CAppCommon.isPackageRunning(activity, "COM.EXAM.CIVICS"));
		assertFalse(CAppCommon.isPackageRunning(activity, "com.exam.other"));
		assertTrue(new CAppCommon().isPackageInstalled((Context) activity, "com.exam.state"));
		assertEquals(5, CAppCommon.getVersionCode(activity));
	}
}
