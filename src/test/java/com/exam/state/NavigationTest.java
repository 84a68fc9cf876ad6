/*
 * Tests where the main screen sends the user: passing answers to the civics app and starting it,
 * and the store prompt when that app is absent or too old. It also covers the web lookup pages,
 * the zip taken back from the postal page, the offline alert, the options menu and the help bar.
 * Robolectric only records started activities, so a test reads the intent from the activity's
 * shadow and builds the next screen from it when that screen must run.
 */
package com.exam.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

public class NavigationTest extends AppTestBase
{
	/**
	 * Registers the civics package at a given version code, which the app's version check reads.
	 */
	private static void installCivics(int versionCode)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = "com.exam.civics";
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Placed beside this app's own data directory, so the civics package context used below
		// has a place for its preferences.
		info.applicationInfo.dataDir = RuntimeEnvironment.getApplication().getDataDir().getParent() + "/com.exam.civics";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private String alertTitle()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void civicsGetsTheAnswersAndIsStarted() throws Exception
	{
		// Version 4 is accepted here and version 3 is refused in the next test, so 4 is the lowest
		// civics version allowed.
		installCivics(4);
		start();
		find("43215", "");
		view(R.id.Civics).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.exam.civics/.CitizenshipExamCivicsActivity", started.getComponent().flattenToShortString());
		// The answers reach civics through its preferences as key=value pairs joined by '&&', with
		// the names of one row joined by ';'; startsWith allows further pairs after these.
		String answers = activity.createPackageContext("com.exam.civics", 0)
				.getSharedPreferences("state_app", Context.MODE_PRIVATE).getString("state_answers", "");
		assertTrue(answers, answers.startsWith("20=Bernie Moreno;Jon Husted&&23=Joyce Beatty&&43=Mike DeWine&&44=Columbus&&"));
	}

	@Test
	public void anOlderCivicsAppIsTreatedAsMissing()
	{
		installCivics(3);
		start();
		view(R.id.Civics).performClick();
		assertEquals(activity.getString(R.string.alert_no_civics_title), alertTitle());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutCivicsTheAlertOffersTheStorePageOrSaysThereIsNoStore()
	{
		start();
		view(R.id.Civics).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_market_android), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button acts through a message on the main looper, hence the idle before the intent
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.exam.civics", shadowOf(activity).getNextStartedActivity().getDataString());

		// Now the store intent cannot resolve, so the start fails and a toast is expected instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		view(R.id.Civics).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.toast_no_android), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPagesOpenAtTheLinksPageAddressesAndBackReturns()
	{
		start();
		view(R.id.WebHouse).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CLookupActivity.class.getName(), intent.getComponent().getClassName());
		Activity lookup = Robolectric.buildActivity(CLookupActivity.class, intent).setup().get();
		WebView web = (WebView) lookup.findViewById(R.id.Usps);
		// No zip has been found yet, so the address ends with an empty ZIP value.
		assertEquals("http://www.house.gov/representatives/find/?ZIP=", shadowOf(web).getLastLoadedUrl());
		lookup.findViewById(R.id.Back).performClick();
		assertTrue(lookup.isFinishing());

		view(R.id.WebExam).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		web = (WebView) Robolectric.buildActivity(CLookupActivity.class, intent).setup().get().findViewById(R.id.Usps);
		assertEquals("http://www.passcitizenshipexam.com/variableAnswers/links.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theUspsPageZipFillsTheZipFieldsOnResume() throws Exception
	{
		start();
		view(R.id.WebUsps).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Pausing the main activity mimics the lookup screen coming to the front, so the resume
		// below is where the main activity picks up the zip.
		controller.pause();
		Activity lookup = Robolectric.buildActivity(CLookupActivity.class, intent).setup().get();
		Object page = shadowOf((WebView) lookup.findViewById(R.id.Usps)).getJavascriptInterface("HtmlSourceInterface");
		// processHTML belongs to the object registered on the WebView under that interface name;
		// reflection with forced access lets the test call it directly.
		Method processHtml = page.getClass().getDeclaredMethod("processHTML", String.class);
		processHtml.setAccessible(true);
		// The ZIP+4 in the address cell is expected to split into the zip and extension fields.
		processHtml.invoke(page, "<body><table><tr><td>Address</td><td>1 MAIN ST COLUMBUS OH 43215-5678</td></tr></table></body>");
		controller.resume();
		assertEquals("43215", text(R.id.Zipcode));
		assertEquals("5678", text(R.id.Zipcodeext));
	}

	@Test
	public void webPagesOfflineShowTheConnectionAlert()
	{
		start();
		goOffline();
		view(R.id.WebSenate).performClick();
		assertEquals(activity.getString(R.string.alert_connection_title), alertTitle());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void optionsMenuShowsIntroStartsCivicsAndExits()
	{
		start();
		find("43215", "");
		// As the window does it: the panel menu is created, then its items are selected.
		Menu menu = new PopupMenu(activity, view(R.id.Screen)).getMenu();
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals("Intro", menu.findItem(R.id.menu_intro).getTitle());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_intro));
		assertEquals(View.VISIBLE, view(R.id.Intro).getVisibility());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_civics));
		assertEquals(activity.getString(R.string.alert_no_civics_title), alertTitle());
		// Exit comes last, as it finishes the activity.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_exit));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpBarAndIntroButtonsShowHideAndFinish()
	{
		start();
		find("43215", "");
		ViewGroup help = (ViewGroup) view(R.id.Help);
		// The help bar's first child reopens the intro, which takes the Envelope back and hides
		// the results.
		help.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, view(R.id.Intro).getVisibility());
		assertSame(view(R.id.Envelope), ((ViewGroup) view(R.id.Intro)).getChildAt(4));
		assertEquals(View.GONE, view(R.id.Scroll).getVisibility());
		view(R.id.HelpMinimize).performClick();
		assertEquals(View.GONE, view(R.id.Intro).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.Scroll).getVisibility());
		help.getChildAt(help.getChildCount() - 1).performClick();
		assertTrue(activity.isFinishing());

		// A new instance starts on the intro, whose HelpClose button also finishes it.
		start();
		view(R.id.HelpClose).performClick();
		assertTrue(activity.isFinishing());
	}
}
