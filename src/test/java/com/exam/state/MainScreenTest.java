/*
 * Drives the main screen end to end: the intro at start, size scaling, zip lookups and what each
 * result row shows, and the alerts for bad zips or no network. It also covers saved answers and
 * their restore, editing a row by hand, rotation, and the cache cleanup on exit. Lookups read
 * their pages over the network, so the expected names must match what those pages return for each
 * zip.
 */
package com.exam.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainScreenTest extends AppTestBase
{
	/**
	 * Uses the same pattern as the date the screen shows, in the default locale, and is computed
	 * once when the class loads.
	 */
	private static final String TODAY = new SimpleDateFormat("MMM dd, yyyy").format(new Date());

	private String alertMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String string(int id)
	{
		return activity.getString(id);
	}

	@Test
	public void startShowsIntroWithEnvelopeVersionAndAd()
	{
		start();
		assertEquals(View.VISIBLE, view(R.id.Intro).getVisibility());
		// At start the Envelope view sits in Intro at index 4; a lookup moves it into Screen, as
		// findByZip checks.
		assertSame(view(R.id.Envelope), ((ViewGroup) view(R.id.Intro)).getChildAt(4));
		assertEquals(View.GONE, view(R.id.Scroll).getVisibility());
		assertEquals("Citizenship Exam State, version 1.5", text(R.id.About));
		// Text sizes are scaled by the smaller of the two screen factors; the test screen must
		// give a factor under 0.95, so a size of 20 becomes less than 19 px.
		float scale = Math.min(CScaleHelper.scaleWFactor, CScaleHelper.scaleHFactor);
		assertTrue(scale < 0.95f);
		assertEquals(20 * scale, ((TextView) view(R.id.State)).getTextSize(), 0.01f);
		assertTrue(((ViewGroup) view(R.id.AdLayout)).getChildAt(0) instanceof AdView);
		assertTrue(view(R.id.Intro).getHeight() > 0);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void scalingConvertsDipsByDensityAndScalesRepeatableBackgroundsOnce()
	{
		start();
		CScaleHelper scaler = new CScaleHelper(activity, new Point(300, 512));
		assertEquals(8, scaler.scaleDip2Px(10));
		assertEquals(5, scaler.scalePx2Dip(15));
		View view = new View(activity);
		// A color background has no bitmap, and the call must not fail on it.
		view.setBackgroundDrawable(new ColorDrawable(0xff000000));
		scaler.scaleBackgroundRepeatable(view);
		view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)));
		scaler.scaleBackgroundRepeatable(view);
		assertEquals(50, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
		scaler.setBackResourceRepeatable(view, R.drawable.edit);
		// The resource is decoded at the same density, so the expected half width holds only if
		// the helper scales the resource once.
		int edit = BitmapFactory.decodeResource(activity.getResources(), R.drawable.edit).getWidth();
		assertEquals(edit / 2, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
	}

	@Test
	public void findByZipFillsEveryRowAndSavesThem()
	{
		start();
		find("43215", "");
		assertTrue(text(R.id.State), text(R.id.State).matches("Ohio +\\(OH\\), 43215"));
		assertEquals("Columbus", answer(R.id.Capital));
		assertEquals("Bernie Moreno\nJon Husted", answer(R.id.Senators));
		assertEquals("Joyce Beatty", answer(R.id.House));
		assertEquals("Mike DeWine", answer(R.id.Governor));
		assertEquals(TODAY, text(R.id.Date));
		assertEquals(View.GONE, view(R.id.Intro).getVisibility());
		assertSame(view(R.id.Envelope), ((ViewGroup) view(R.id.Screen)).getChildAt(1));
		// Found answers are already in Prefs right after the lookup, with no pause needed.
		assertEquals("OH", Prefs.getDataMap(activity, "state"));
		assertEquals("Bernie Moreno\nJon Husted", Prefs.getDataMap(activity, "20"));
		assertEquals("Joyce Beatty", Prefs.getDataMap(activity, "23"));
		assertEquals("Mike DeWine", Prefs.getDataMap(activity, "43"));
		assertEquals(TODAY, Prefs.getDataMap(activity, "date"));
		assertTrue(view(R.id.Scroll).getHeight() > 0);
	}

	@Test
	public void aRealZipOfEachRegionFindsItsStateAndCapital()
	{
		start();
		// Covers every leading zip digit from 0 to 9 plus two territories; each find on the same
		// activity replaces the last result.
		String[][] zips = { { "02108", "MA", "Boston" }, { "10001", "NY", "Albany" }, { "27601", "NC", "Raleigh" },
				{ "33101", "FL", "Tallahassee" }, { "48201", "MI", "Lansing" }, { "55101", "MN", "Saint Paul" },
				{ "63101", "MO", "Jefferson City" }, { "73301", "TX", "Austin" }, { "84101", "UT", "Salt Lake City" },
				{ "99501", "AK", "Juneau" }, { "96950", "MP", "Saipan" }, { "96799", "AS", "Pago Pago" } };
		for (String[] z : zips)
		{
			find(z[0], "");
			assertTrue(text(R.id.State), text(R.id.State).endsWith("(" + z[1] + "), " + z[0]));
			assertEquals(z[2], answer(R.id.Capital));
		}
	}

	@Test
	public void badZipsAlertAndMarkTheZipFields()
	{
		start();
		// An empty zip gets its own alert, and the Arrow label marks the zip fields.
		find("", "");
		assertEquals(string(R.string.alert_zip_empty), alertMessage());
		assertEquals(string(R.string.arrow_r), text(R.id.Arrow));
		find("4321", "");
		assertEquals(string(R.string.alert_zip_error), alertMessage());
		// A five-digit zip can still be refused with the same alert, which leaves State empty.
		find("09001", "");
		assertEquals(string(R.string.alert_zip_error), alertMessage());
		assertEquals("", text(R.id.State));
	}

	@Test
	public void findOfflineShowsTheConnectionAlert()
	{
		start();
		goOffline();
		find("43215", "");
		assertEquals(string(R.string.alert_connection_text), alertMessage());
		assertEquals("", text(R.id.State));
	}

	@Test
	public void dcAndTerritoriesHaveNoSenators()
	{
		start();
		find("20001", "");
		// The resource text is used as a regular expression here, so these checks hold only while
		// it has no regex special characters.
		assertTrue(answer(R.id.Senators).matches("District of Columbia +" + string(R.string.no_senators_terr)));
		assertTrue(answer(R.id.Capital).matches("District of Columbia +" + string(R.string.no_capital)));
		assertEquals("Eleanor Holmes Norton", answer(R.id.House));
		assertEquals(string(R.string.no_governor), answer(R.id.Governor));
		find("00901", "");
		assertTrue(answer(R.id.Senators).matches("Puerto Rico +" + string(R.string.no_senators_terr)));
		assertEquals("Jenniffer González-Colón", answer(R.id.Governor));
	}

	@Test
	public void severalRepresentativesShowTheAttentionLine()
	{
		start();
		// This zip alone maps to two representatives, so the Attention line shows; adding the
		// extension narrows it to one and hides the line.
		find("43016", "");
		assertEquals("Joyce Beatty\nMike Carey", answer(R.id.House));
		assertEquals(View.VISIBLE, view(R.id.Attention).getVisibility());
		assertEquals(string(R.string.arrow_r), text(R.id.Arrow));
		find("43016", "1234");
		assertEquals("Mike Carey", answer(R.id.House));
		assertEquals(View.GONE, view(R.id.Attention).getVisibility());
		assertTrue(text(R.id.State).endsWith("(OH), 43016-1234"));
	}

	@Test
	public void aStateMissingFromTheWebShowsNoneFound()
	{
		start();
		// The pages return nothing for this zip's state, yet the capital still shows, while the
		// senators, representative and governor rows fall back to their none-found texts.
		find("82001", "");
		assertEquals("Cheyenne", answer(R.id.Capital));
		assertEquals(string(R.string.no_senators), answer(R.id.Senators));
		assertEquals(string(R.string.no_repr), answer(R.id.House));
		assertEquals(string(R.string.no_governor), answer(R.id.Governor));
	}

	@Test
	public void pagesWithoutTheExpectedMarkerGiveNoneFound()
	{
		// A null page is expected to give the none-found string id rather than throw; both methods
		// report their outcome as a string id.
		CHTMLParser house = new CHTMLParser(CHTMLParser.EUrl.Representative, "43215");
		assertEquals(R.string.no_senators, house.getSenators(null, new ArrayList<String>()));
		assertEquals(R.string.no_reprs, house.getRepresentatives(null, "OH", new ArrayList<String>()));
	}

	@Test
	public void answersFromAnEarlierDayOfferRefresh()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Answers from an earlier day are planted before start, so the activity opens as if
		// restoring an old lookup.
		Prefs.setDataMap(context, "zip", "43215");
		Prefs.setDataMap(context, "state", "OH");
		Prefs.setDataMap(context, "date", "Jan 02, 2020");
		Prefs.setDataMap(context, "20", "Old Senator");
		start();
		assertEquals("Answers found on Jan 02, 2020, they may have changed since. Tap Refresh to look them up again.", text(R.id.Date));
		assertEquals(View.VISIBLE, view(R.id.RefreshLink).getVisibility());
		view(R.id.RefreshLink).performClick();
		waitForLookups();
		assertEquals("Bernie Moreno\nJon Husted", answer(R.id.Senators));
		assertEquals(TODAY, text(R.id.Date));
		assertEquals(View.INVISIBLE, view(R.id.RefreshLink).getVisibility());
	}

	@Test
	public void aNewStartRestoresTheSavedAnswers()
	{
		start();
		find("43215", "");
		// A full teardown and a new instance, so what shows next comes only from what was saved.
		controller.pause().stop().destroy();
		start();
		assertEquals(View.GONE, view(R.id.Intro).getVisibility());
		assertEquals("43215", text(R.id.Zipcode));
		assertTrue(text(R.id.State).endsWith("(OH), 43215"));
		assertEquals("Columbus", answer(R.id.Capital));
		assertEquals("Bernie Moreno\nJon Husted", answer(R.id.Senators));
		assertEquals("Joyce Beatty", answer(R.id.House));
		assertEquals("Mike DeWine", answer(R.id.Governor));
		assertEquals(TODAY, text(R.id.Date));
	}

	@Test
	public void editingAnAnswerSavesItAsManualAndTheTitleCancels()
	{
		start();
		find("43215", "");
		ViewGroup row = (ViewGroup) view(R.id.Senators);
		// The row's children are the title, the answer, the edit field and the button that both
		// opens and saves the edit.
		EditText edit = (EditText) row.getChildAt(2);
		row.getChildAt(3).performClick();
		assertEquals(View.VISIBLE, edit.getVisibility());
		// Editing lists the names joined by ';', and saving turns them back into lines.
		assertEquals("Bernie Moreno;Jon Husted", edit.getText().toString());
		edit.setText("Ann One;Bob Two");
		row.getChildAt(3).performClick();
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals("Ann One\nBob Two", answer(R.id.Senators));
		controller.pause();
		// Manual edits are saved on pause, marked by a leading '!'.
		assertEquals("!Ann One\nBob Two", Prefs.getDataMap(activity, "20"));

		row.getChildAt(3).performClick();
		edit.setText("Cancelled");
		// Clicking the title while editing drops the edit and keeps the answers.
		row.getChildAt(0).performClick();
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals("Ann One\nBob Two", answer(R.id.Senators));
	}

	@Test
	public void rotationRebuildsTheViewsAndKeepsAnswers()
	{
		start();
		find("43215", "");
		RuntimeEnvironment.setQualifiers("+land");
		// The new orientation qualifier plus configurationChange rebuilds the screen; the found
		// answers must survive it.
		controller.configurationChange();
		assertEquals("Bernie Moreno\nJon Husted", answer(R.id.Senators));
		assertEquals("Columbus", answer(R.id.Capital));
		assertEquals(TODAY, text(R.id.Date));

		((EditText) view(R.id.Zipcode)).setText("95814");
		view(R.id.ZipcodeFind).performClick();
		// Rotating while the lookup runs checks that its results still reach the rebuilt screen.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		waitForLookups();
		// Advancing the clock by a second lets delayed posts run before the rows are read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("Alex Padilla\nAdam Schiff", answer(R.id.Senators));
		assertEquals("Doris Matsui", answer(R.id.House));
		assertEquals("Gavin Newsom", answer(R.id.Governor));
	}

	@Test
	public void leavingEmptiesTheCache() throws Exception
	{
		start();
		File cached = new File(activity.getCacheDir(), "page.html");
		assertTrue(cached.createNewFile());
		controller.pause().stop().destroy();
		// Destroying the activity is expected to delete what its cache directory holds.
		assertFalse(cached.exists());
	}
}
