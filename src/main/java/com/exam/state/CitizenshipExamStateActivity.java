/*
 * Finds a user's state or territory from a five-digit ZIP code, shows its name and capital from
 * resource arrays, and fetches senators, representative and governor one after another on
 * background threads. A ZIP click validates the input, maps the first three digits to a state id,
 * then walks an iterator over the find-data list. Each worker thread posts its result to a
 * main-thread handler, which shows it and then starts the next find or, when the chain ends, saves
 * everything to preferences. The activity's fields (zipCode, stateId, date, the iterator and the
 * find in progress) are shared by all of these steps and are written to Prefs on pause. After
 * rotation the layout is rebuilt and polled until no find is pending, and found answers can be
 * passed to a separate civics app through its shared preferences.
 */
package com.exam.state;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.CAppCommon;
import com.common.lib.CConstants;
import com.common.lib.EMarket;
import com.exam.state.CHTMLParser.EUrl;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements Runnable so that performFind can run this activity itself on a new thread; run reads
 * currentFindData, so only one find may be in flight at a time.
 */
public class CitizenshipExamStateActivity extends Activity implements Runnable
{
	private static String ABOUT;
	/**
	 * Polling interval in milliseconds, as passed to postDelayed, while a rotation waits for a
	 * pending find to finish.
	 */
	private static int delay = 300;

	/**
	 * Set in init from the display size, for example 480x800 gives true; hideShowIntro uses it to
	 * choose which help views to toggle.
	 */
	private boolean isVertical;

	/**
	 * Holds either 5 digits or 9 digits (ZIP plus a 4-digit extension), as produced by
	 * validateZipCode, or empty before any lookup.
	 */
	private String zipCode = "";
	private String stateName;
	/**
	 * An empty id means no state has been chosen; run then takes the Links branch and returns no
	 * result.
	 */
	private String stateId;

	/**
	 * The capital is filled from local resources by setCapital and is never fetched by a worker
	 * thread.
	 */
	private CFindWebData capitalFindData;
	/**
	 * The order is fixed as Senators, Representative, Governor; requestWebData relies on the
	 * senators entry being first when it skips it for territories.
	 */
	private ArrayList<CFindWebData> webFindData;
	/**
	 * The find whose worker thread is running; it is set by performFind and cleared by the
	 * handler, so null means no find is pending.
	 */
	private CFindWebData currentFindData;
	private ProgressDialog pd;
	private Handler findResultHandler;
	/**
	 * Non-null only while a find chain runs; it is reset to null when the handler sees the last
	 * result.
	 */
	private Iterator<CFindWebData> dataIterator;
	private Runnable rotateRunnable;
	private Handler rotateHandler;
	private Intent webViewIntent;

	private Context civicsContext = null;
	/**
	 * Version code of the civics app, or 0 when its context is absent; transfer needs at least 4.
	 */
	private int civicsVersion = 0;
	private AdView adView = null;
	private String date;

	private HashMap<String, String> stateNameByIdMap;
	private HashMap<String, String> stateCapitalByIdMap;
	private ArrayList<String[]> stateCodeArray;

	/** ***** Activity Call Backs ******* */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ABOUT = aboutText();
		stateNameByIdMap = createStateNameByIdMap(getResources().getStringArray(R.array.states_array));
		stateCapitalByIdMap = createStateCapitalByIdMap(getResources().getStringArray(R.array.capitol_array));
		stateCodeArray = createStateCodesArray(getResources());

		// Created on the main thread, so handleMessage runs there and may touch views; msg.arg1
		// carries the worker's repl value, which is -1 when no parser ran.
		findResultHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				hideDialog();
				currentFindData.setResult(msg.getData().getStringArrayList("result"), msg.arg1);
				currentFindData.setResultTextView();
				// Cleared before the next performFind, so a pause between finds does not look like
				// a find in flight.
				currentFindData = null;
				if (dataIterator != null && dataIterator.hasNext())
				{
					performFind(dataIterator.next());
				}
				else
				{
					dataIterator = null;
					// Saving happens here because saveFullStatePrefs skips static and found data
					// while a find is pending.
					saveFullStatePrefs();
				}
			}
		};
		rotateHandler = new Handler();
		// Re-posts itself every delay milliseconds until onRotateComplete reports that no find is
		// left and the views have been rebound.
		rotateRunnable = new Runnable()
		{
			public void run()
			{
				if (!onRotateComplete()) rotateHandler.postDelayed(this, delay);
			}
		};
		// A single intent is reused for every web link; its extras are overwritten on each click.
		webViewIntent = new Intent(this, CLookupActivity.class);
		init(false);
	}

	/**
	 * Called with false by onCreate and with true after rotation; with true the saved zip, date,
	 * state and find objects are kept, and onRotateComplete rebinds them to the new views.
	 */
	private void init(boolean orientationChanged)
	{
		setContentView(R.layout.main);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screenDimention = new Point(display.getWidth(), display.getHeight());
		isVertical = screenDimention.x < screenDimention.y;
		
		final ViewGroup screen = ((ViewGroup) findViewById(R.id.Screen));
		CScaleHelper scaler = new CScaleHelper(this, screenDimention);
		scaler.scaleViewGroup(screen);

		final View envelope = findViewById(R.id.Envelope);
		final ViewGroup help = ((ViewGroup) findViewById(R.id.Help));
		final ViewGroup intro = ((ViewGroup) findViewById(R.id.Intro));
		final ViewGroup letter = ((ViewGroup) findViewById(R.id.Scroll));

		// The ZIP text being edited is restored on every call; onConfigurationChanged stores it
		// just before calling this.
		setEditZip(Prefs.getDataMap(this, "zipedit"));

		if (!orientationChanged)
		{
			// The zip must be set before setDate and setStaticStateData, because both read zipCode
			// to decide visibility and to format the header.
			setZip(Prefs.getDataMap(this, "zip"));
			setDate(Prefs.getDataMap(this, "date"));
			// Created before setStaticStateData, because setCapital writes its result into this
			// object.
			capitalFindData = new CFindWebData(this, CHTMLParser.EUrl.Capital);
			setStaticStateData(Prefs.getDataMap(this, "state"));

			webFindData = new ArrayList<CFindWebData>(3);
			webFindData.add(new CFindWebData(this, CHTMLParser.EUrl.Senators));
			webFindData.add(new CFindWebData(this, CHTMLParser.EUrl.Representative));
			webFindData.add(new CFindWebData(this, CHTMLParser.EUrl.Governor));
			setWebResultDataFromPrefs();
		}

		help.getChildAt(0).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hideShowIntro(false, help, intro, envelope, letter);
			}
		});

		help.getChildAt(help.getChildCount() - 1).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		findViewById(R.id.HelpMinimize).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hideShowIntro(true, help, intro, envelope, letter);
			}
		});

		findViewById(R.id.HelpClose).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// Flow: check connectivity, validate both fields, hide the intro, map the 5-digit text to
		// a state id, and show an alert if no id matches; otherwise store the zip, clear old
		// results and start the find chain.
		findViewById(R.id.ZipcodeFind).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (CAppCommon.isConnectedWithAlert(CitizenshipExamStateActivity.this))
				{
					EditText vzip = (EditText) findViewById(R.id.Zipcode);
					EditText vzipext = (EditText) findViewById(R.id.Zipcodeext);
					String zp = validateZipCode(vzip, vzipext, true);
					if (zp != null)
					{
						hideShowIntro(true, help, intro, envelope, letter);
						// Looks up by the 5-digit field only; the extension plays no part in
						// finding the state.
						String stateId = getStateIdByZipCode(vzip.getText().toString().trim());
						if (stateId == null)
						{
							showZipAlert(R.string.alert_no_zip, R.string.alert_zip_error, vzip, vzipext);
						}
						else
						{
							setZip(zp);
							// clearAllTextViews saves the previous lookup before clearing, so it
							// must run before the new zip and state replace the old fields.
							clearAllTextViews();
							setStaticStateData(stateId);
							requestWebData();
						}
					}
				}
			}
		});
		findViewById(R.id.RefreshLink).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard(findViewById(R.id.Zipcode));
				requestWebData();
			}
		});

		findViewById(R.id.Civics).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				restoreResultViews();
				// The transfer path needs the civics app's context and a version code of at least
				// 4; otherwise the NOOKCOLOR build opens its market and other builds show an
				// alert.
				if (civicsContext != null && civicsVersion >= 4)
				{
					setCivicsTransferPrefs();
					startCivicsApp();
				}
				else if (CConstants.eMarket == EMarket.NOOKCOLOR)
				{
					accessNookMarket();
				}
				else
					noAppFoundAlert().show();
			}
		});
		setWebListeners(R.id.WebUsps, R.id.WebUsa, R.id.WebHouse, R.id.WebSenate, R.id.WebExam);

		// Need to make an initial evaluation to determine whether to show the help
		hideShowIntro(stateId.length() > 0, help, intro, envelope, letter);
		createAdMob();
		((TextView) findViewById(R.id.About)).setText(ABOUT);
	}

	/**
	 * Replaces each find object with one constructed from this activity and the old object, then
	 * redraws its result text; onRotateComplete calls this only after init has set a new content
	 * view.
	 */
	private void copyWebFindData()
	{
		for (int i = 0; i < webFindData.size(); i++)
		{
			CFindWebData newFindData = new CFindWebData(this, webFindData.get(i));
			newFindData.setResultTextView();
			webFindData.set(i, newFindData);
		}
		capitalFindData = new CFindWebData(this, capitalFindData);
		capitalFindData.setResultTextView();
	}

	private void findCivicsContext()
	{
		civicsContext = CAppCommon.createContextByPackageName(this, CConstants.CIVICS_PACKAGE_NAME);
		// A missing context gives version 0, so the Civics button falls through to the market or
		// alert branch.
		civicsVersion = civicsContext == null ? 0 : CAppCommon.getVersionCode(civicsContext);
	}

	/**
	 * Returns null after an optional alert when the ZIP field is empty or not exactly 5
	 * characters; an extension is kept only when it is exactly 4 characters, so "12345" with "678"
	 * gives "12345" and "12345" with "6789" gives "123456789".
	 */
	private String validateZipCode(EditText vzip, EditText vzipext, boolean showAlert)
	{
		String s = null;
		String zip = vzip.getText().toString().trim();
		String zipext = vzipext.getText().toString().trim();
		if (zip.length() == 0)
		{
			if (showAlert) showZipAlert(R.string.alert_no_zip, R.string.alert_zip_empty, vzip, vzipext);
		}
		else if (zip.length() != 5)
		{
			if (showAlert) showZipAlert(R.string.alert_no_zip, R.string.alert_zip_error, vzip, vzipext);
		}
		else
		{
			s = zip + (zipext.length() != 4 ? "" : zipext);
		}
		return s;
	}

	/**
	 * Stamps today's date, restarts the iterator, and for the listed ids fills the first entry
	 * (senators) locally with a no-senators message so that the chain begins with the next find.
	 */
	protected void requestWebData()
	{
		setDate(getCurrentDate());
		dataIterator = webFindData.iterator();
		if (isIn(stateId, "AS", "GU", "MP", "PR", "VI", "DC"))
		{
			CFindWebData senators = dataIterator.next();
			senators.setResult(stateName + " " + getResources().getString(R.string.no_senators_terr), false, false);
			senators.setResultTextView();
		}
		performFind(dataIterator.next());
	}

	/**
	 * The progress dialog stays up while the lookup activity opens; it is dismissed later by
	 * hideDialog, for example through onPause and saveFullStatePrefs.
	 */
	private void startActivityWithExtra(String web, int dia)
	{
		hideDialog();
		pd = ProgressDialog.show(this, null, getResources().getString(dia), true, false);
		webViewIntent.putExtra("website", web);
		webViewIntent.putExtra("diastr", getResources().getString(dia));
		startActivity(webViewIntent);
	}

	private void hideShowIntro(boolean hideIntro, final ViewGroup help, final ViewGroup intro, final View envelope, final ViewGroup letter)
	{
		// Does nothing if the intro is already in the requested state, so relocateEnvelope never
		// moves the envelope twice; re-adding a view that already has a parent would throw.
		if (!(hideIntro && intro.getVisibility() == View.GONE || !hideIntro && intro.getVisibility() == View.VISIBLE))
		{
			intro.setVisibility(hideIntro ? View.GONE : View.VISIBLE);
			// In portrait the whole help group is toggled; in landscape only its first and last
			// children are toggled.
			if (isVertical)
				help.setVisibility(hideIntro ? View.VISIBLE : View.GONE);
			else
			{
				help.getChildAt(0).setVisibility(hideIntro ? View.VISIBLE : View.GONE);
				help.getChildAt(help.getChildCount() - 1).setVisibility(hideIntro ? View.VISIBLE : View.GONE);
			}
			letter.setVisibility(hideIntro ? View.VISIBLE : View.GONE);
			relocateEnvelope(hideIntro, intro, (ViewGroup) findViewById(R.id.Screen), envelope);
		}
	}

	/**
	 * Moves the envelope view between the intro and the screen at fixed child indices 1 and 4,
	 * which must match the layout's structure.
	 */
	private void relocateEnvelope(boolean hideIntro, final ViewGroup intro, final ViewGroup screen, final View envelope)
	{
		if (hideIntro)
		{
			intro.removeView(envelope);
			screen.addView(envelope, 1);
		}
		else
		{
			screen.removeView(envelope);
			intro.addView(envelope, 4);
		}
	}

	/**
	 * Ten arrays, one per leading ZIP digit 0 to 9; getStateIdByZipCode indexes this list by that
	 * digit.
	 */
	private ArrayList<String[]> createStateCodesArray(Resources resources)
	{
		ArrayList<String[]> stateCodeArray = new ArrayList<String[]>(10);
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_0));
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_1));
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_2));
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_3));
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_4));
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_5));
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_6));
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_7));
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_8));
		stateCodeArray.add(resources.getStringArray(R.array.states_code_array_9));
		return stateCodeArray;
	}

	/**
	 * Each entry's first two characters are the id, the third is skipped, and the rest is the
	 * capital.
	 */
	private HashMap<String, String> createStateCapitalByIdMap(String[] capitalArray)
	{
		int len = capitalArray.length;
		HashMap<String, String> stateCapitalByIdMap = new HashMap<String, String>(len);
		for (int i = 0; i < len; i++)
		{
			stateCapitalByIdMap.put(capitalArray[i].substring(0, 2), capitalArray[i].substring(3));
		}
		return stateCapitalByIdMap;
	}

	/**
	 * Skips entry 0; for an entry such as "Ohio (OH)" the key is the text between "(" and the last
	 * character ("OH"), and the value is everything before "(" including the trailing space, which
	 * is why setCivicsTransferPrefs trims the name.
	 */
	private HashMap<String, String> createStateNameByIdMap(String[] stateArray)
	{
		int len = stateArray.length;
		HashMap<String, String> stateNameByIdMap = new HashMap<String, String>(len);
		for (int i = 1; i < len; i++)
		{
			int br = stateArray[i].indexOf("(");
			stateNameByIdMap.put(stateArray[i].substring(br + 1, stateArray[i].length() - 1), stateArray[i].substring(0, br));
		}
		return stateNameByIdMap;
	}

	/**
	 * Two ZIP ranges are matched directly; otherwise the first three digits are compared with
	 * characters 3 to 5 of each entry in the array for the first digit, and characters 0 to 1 of
	 * the first match are returned, or null if none match. For example, "43215" searches array 4
	 * for prefix "432". The code must begin with a digit, or parseInt throws.
	 */
	private String getStateIdByZipCode(String code5)
	{
		String s;
		if (code5.startsWith("9695"))
			s = "MP";
		else if (code5.equals("96799"))
			s = "AS";
		else
		{
			String code = code5.substring(0, 3);
			String[] sts = stateCodeArray.get(Integer.parseInt(code.substring(0, 1)));
			for (String st : sts)
			{
				if (st.substring(3, 6).equalsIgnoreCase(code)) return st.substring(0, 2);
			}
			return null;
		}
		return s;
	}

	/**
	 * Shows the dialog before starting the thread, so that hideDialog returns true while the find
	 * is pending.
	 */
	private void performFind(CFindWebData data)
	{
		currentFindData = data;
		showProgressDialog(data.diaString);
		Thread webProcess = new Thread(this);
		webProcess.start();
	}

	/**
	 * Runs on the worker thread: it picks the parser call from the current find's URL, with
	 * Representative keyed by zipCode and Senators and Governor by stateId. Links and other values
	 * leave the result empty with repl -1, and the result goes back through the handler because
	 * views may only change on the main thread.
	 */
	@Override
	public void run()
	{
		ArrayList<String> result = new ArrayList<String>();
		int repl = -1;
		EUrl url;
		if (stateId == null || stateId.length() == 0)
			url = EUrl.Links;
		else
			url = currentFindData.eUrl;

		switch (url)
		{
		case Representative:
			CHTMLParser htmlp = new CHTMLParser(url, zipCode);
			repl = htmlp.getRepresentative(getResources(), result);
			break;
		case Governor:
			htmlp = new CHTMLParser(url, null);
			repl = htmlp.getGovernor(getResources(), stateId, result);
			break;
		case Senators:
			htmlp = new CHTMLParser(url, stateId);
			repl = htmlp.getSenators(getResources(), result);
			break;
		default:
			break;
		}
		Bundle b = new Bundle();
		b.putStringArrayList("result", result);
		Message msg = findResultHandler.obtainMessage();
		msg.setData(b);
		msg.arg1 = repl;
		findResultHandler.sendMessage(msg);
		Thread.currentThread().interrupt();
	}

	/**
	 * "123456789" fills "12345" and "6789"; "12345" fills "12345" and an empty extension; anything
	 * shorter than 5 characters clears both fields.
	 */
	private void populateEditZipCode(EditText vzip, EditText vzipext, String editZip)
	{
		vzip.setText(editZip.length() >= 5 ? editZip.substring(0, 5) : "");
		vzipext.setText(editZip.length() == 9 ? editZip.substring(5) : "");
	}

	private void setEditZip(String editZip)
	{
		populateEditZipCode((EditText) findViewById(R.id.Zipcode), (EditText) findViewById(R.id.Zipcodeext), editZip);
	}

	/**
	 * The order matters: setStateHeader uses stateId in the header, and setCapital reads the
	 * stateName that setStateHeader stores. An unknown id leaves the name empty and so the capital
	 * empty.
	 */
	protected void setStaticStateData(String stateId)
	{
		this.setStateId(stateId);
		this.setStateHeader(stateNameByIdMap.get(stateId));
		this.setCapital(stateCapitalByIdMap.get(stateId));
	}

	private void setWebResultDataFromPrefs()
	{
		for (CFindWebData data : webFindData)
			data.setWebResultData();
	}

	private void setStateId(String stateCode)
	{
		stateId = stateCode;
	}

	private void setZip(String zip)
	{
		zipCode = zip;
	}

	private void setStateHeader(String stateName)
	{
		if (stateName == null) stateName = "";
		this.stateName = stateName;
		TextView stateHeader = (TextView) findViewById(R.id.State);
		// The header reads name, id in parentheses and the formatted ZIP code, or is empty when
		// there is no name.
		setResultTextView(stateHeader, stateName.length() == 0 ? "" : stateName + " (" + stateId + "), " + formatZipCode());
	}

	/**
	 * The date is shown only when there is a date and a zip of at least 5 characters. Today's
	 * date, compared as the same "MMM dd, yyyy" string, shows plainly with the refresh link
	 * hidden; an older date is merged into the R.string.date text by replacing its comma, and the
	 * refresh link is shown.
	 */
	private void setDate(String sdate)
	{
		date = sdate;
		TextView dateView = (TextView) findViewById(R.id.Date);
		TextView refreshLink = (TextView) findViewById(R.id.RefreshLink);
		if (sdate.length() != 0 && zipCode != null && zipCode.length() >= 5)
		{
			dateView.setVisibility(View.VISIBLE);
			String txt;
			int color;
			if (sdate.equalsIgnoreCase(getCurrentDate()))
			{
				txt = sdate;
				dateView.setGravity(Gravity.LEFT);
				color = R.color.navy;
				refreshLink.setVisibility(View.INVISIBLE);
			}
			else
			{
				txt = getResources().getString(R.string.date).replace(",", sdate + ", ");
				dateView.setGravity(Gravity.CENTER);
				color = R.color.dark_brown;
				refreshLink.setVisibility(View.VISIBLE);
			}
			dateView.setText(txt);
			dateView.setTextColor(getResources().getColor(color));
		}
		else
		{
			refreshLink.setVisibility(View.GONE);
			dateView.setVisibility(View.GONE);
		}
	}

	private void setCapital(String capital)
	{
		// With no state name, the capital is cleared; with a name but no mapped capital, a
		// no-capital message is shown instead.
		if (stateName.length() == 0)
			capital = "";
		else if (capital == null) capital = stateName + " " + getResources().getString(R.string.no_capital);
		capitalFindData.setResult(capital, false, false);
		capitalFindData.setResultTextView();
	}

	/**
	 * Case-insensitive match against each listed id; an empty list returns false.
	 */
	private boolean isIn(String stateId, String... terr)
	{
		boolean found = false;
		for (String t : terr)
		{
			if (stateId.equalsIgnoreCase(t))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	private void clearTextView(TextView textView)
	{
		textView.setText("");
		textView.setVisibility(View.INVISIBLE);
	}

	private void setResultTextView(TextView textView, String res)
	{
		textView.setText(res);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * Saves the current lookup first, so that clearing the views and find objects does not lose
	 * what was stored.
	 */
	private void clearAllTextViews()
	{
		saveFullStatePrefs();
		for (CFindWebData d : webFindData)
			d.clear();
		capitalFindData.clear();
		clearTextView((TextView) findViewById(R.id.Date));
		clearTextView((TextView) findViewById(R.id.State));
		clearTextView((TextView) findViewById(R.id.RefreshLink));
		findViewById(R.id.Attention).setVisibility(View.GONE);
		showZipError(false, findViewById(R.id.Zipcode), findViewById(R.id.Zipcodeext));
	}

	/**
	 * Uses the default locale; setDate compares stored dates with this same format, so both must
	 * stay in step.
	 */
	private String getCurrentDate()
	{
		String df = "MMM dd, yyyy";
		return new SimpleDateFormat(df).format(Calendar.getInstance().getTime());
	}

	private void showProgressDialog(int textId)
	{
		String s;
		// The representative find is keyed by ZIP code, so its dialog names the ZIP; the other
		// finds name the state.
		if (textId == R.string.dia_representative_byzip)
			s = "ZIP code " + formatZipCode();
		else
			s = stateName;
		pd = ProgressDialog.show(this, null, s + ": " + getResources().getString(textId), true, false);
	}

	private String formatZipCode()
	{
		// Null or empty gives "", 5 digits are returned as is, and "123456789" becomes
		// "12345-6789".
		return zipCode == null || zipCode.length() == 0 ? "" : zipCode.length() == 5 ? zipCode : zipCode.substring(0, 5) + "-" + zipCode.substring(5);
	}

	private void showZipAlert(int errorTitle, int errorTextId, EditText... views)
	{
		CAppCommon.showAlertDialog(this, errorTitle, errorTextId, R.string.ok, null, -1, null);
		showZipError(true, views);
	}

	/**
	 * At least one view is required, because the first view receives focus.
	 */
	private void setZipGroupColor(TextView arrow, int arrowStrId, int backColor, int alpha, final View... views)
	{
		((View) arrow.getParent()).setBackgroundColor(backColor);
		for (View v : views)
			v.getBackground().setAlpha(alpha);
		views[0].requestFocus();
		arrow.setText(arrowStrId);
	}

	/**
	 * Returns true only if a dialog was actually dismissed; saveFullStatePrefs uses this to tell
	 * whether a find is pending.
	 */
	private boolean hideDialog()
	{
		boolean dismissed = false;
		if (pd != null && pd.isShowing())
		{
			pd.dismiss();
			pd = null;
			dismissed = true;
		}
		return dismissed;
	}

	/**
	 * Writes three keys into the civics app's "state_app" preferences: the encoded answers, "name,
	 * date" and a changed flag. Each key is committed separately.
	 */
	private void setCivicsTransferPrefs()
	{
		if (civicsContext == null || civicsVersion < 4)
		{
			storeFoundDataPrefs();
			noAppFoundAlert().show();
		}
		else
		{
			String res = getAllFoundData(new StringBuffer(""));
			SharedPreferences civicsPrefs = civicsContext.getSharedPreferences("state_app", MODE_PRIVATE);
			civicsPrefs.edit().putString("state_answers", res).commit();
			civicsPrefs.edit().putString("state_info", stateName.trim() + ", " + date).commit();
			civicsPrefs.edit().putString("state_info_changed", "true").commit();
		}
	}

	private AlertDialog.Builder noAppFoundAlert()
	{
		return CAppCommon.createNoAppFoundAlert(this, R.string.alert_no_civics_title, CConstants.eMarket, CConstants.CIVICS_PACKAGE_NAME, "YOUR_NOOK_PRODUCT_ID");
	}

	private void accessNookMarket()
	{
		CAppCommon.accessMarket(this, EMarket.NOOKCOLOR, CConstants.CIVICS_PACKAGE_NAME, "YOUR_NOOK_PRODUCT_ID");
	}

	/**
	 * With a null buffer, each item is written to Prefs through storeData and "" is returned; with
	 * a buffer, the answers are appended in the order senators, representative, governor, capital.
	 */
	private String getAllFoundData(StringBuffer res)
	{
		for (CFindWebData d : webFindData)
			storeWebData(d, res);
		storeWebData(capitalFindData, res);
		return res == null ? "" : res.toString();
	}

	private void storeWebData(CFindWebData d, StringBuffer res)
	{
		// The question number serves as the key for both Prefs and the transfer string.
		storeData(res, String.valueOf(d.getQuestionNumber()), d.getResultData(), d.isManual(), d.isError());
	}

	private void storeFoundDataPrefs()
	{
		getAllFoundData(null);
	}

	private void storeStaticDataPrefs()
	{
		storeData(null, "zip", zipCode, false, false);
		storeData(null, "state", stateId, false, false);
		storeData(null, "date", date, false, false);
	}

	private String storeEditZipCode(boolean showAlert)
	{
		String zip = validateZipCode((EditText) findViewById(R.id.Zipcode), (EditText) findViewById(R.id.Zipcodeext), showAlert);
		storeData(null, "zipedit", zip == null ? "" : zip, false, false);
		return zip;
	}

	private void startCivicsApp()
	{
		CAppCommon.startOtherApp(this, CConstants.CIVICS_PACKAGE_NAME, CConstants.CIVICS_MAIN_ACTIVITY_NAME, R.string.alert_no_civics_title, CConstants.eMarket, "YOUR_NOOK_PRODUCT_ID");
	}

	private void createAdMob()
	{
		if (CConstants.eMarket != EMarket.NOOKCOLOR)
		{
			ViewGroup layout = (ViewGroup) findViewById(R.id.AdLayout);
			if (layout != null)
			{
				if (adView != null) adView.destroy();
				adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
				layout.addView(adView);
				adView.loadAd(new AdRequest());
			}
		}
	}

	/**
	 * Prefs mode prefixes the value with "!" when it is manual or "?" when it is an error. Buffer
	 * mode skips empty values and errors and writes, for example, type "20" with "A\nB" as
	 * "20=A;B&&".
	 */
	private void storeData(StringBuffer res, String type, String value, boolean isManual, boolean isError)
	{
		if (res == null)
			Prefs.setDataMap(this, type, (isManual ? "!" : (isError ? "?" : "")) + value);
		else if (value.length() > 0 && !isError)
			res.append(type + "=" + value.replace('\n', ';') + "&&");
	}

	/**
	 * Falls back to "1.0" if the package lookup fails, then puts the version in place of "x.x" in
	 * the about text.
	 */
	private String aboutText()
	{
		String v = "1.0";
		try
		{
			v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return getResources().getString(R.string.state_about).replace("x.x", v);
	}

	private void restoreResultViews()
	{
		for (CFindWebData v : webFindData)
			v.resetTableRowView();
		capitalFindData.resetTableRowView();
	}

	protected void hideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	protected void showKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	protected void showZipError(boolean error, View... views)
	{
		// An error sets a light red background, alpha 80 on the fields and an arrow mark;
		// otherwise it sets pale blue, full opacity and a blank arrow.
		setZipGroupColor((TextView) findViewById(R.id.Arrow), error ? R.string.arrow_r : R.string.space, error ? getResources().getColor(R.color.light_red) : getResources()
				.getColor(R.color.pale_blue), error ? 80 : 255, views);
	}

	private void setWebListeners(int... ids)
	{
		for (int id : ids)
		{
			findViewById(id).setOnClickListener(new CWebClickListener(id));
		}
	}

	/**
	 * Maps each link view id to a URL and dialog text, acting only when connected.
	 */
	private class CWebClickListener implements OnClickListener
	{
		private int id;

		public CWebClickListener(int id)
		{
			this.id = id;
		}

		public void onClick(View v)
		{
			if (CAppCommon.isConnectedWithAlert(CitizenshipExamStateActivity.this)) switch (id)
			{
			case R.id.WebUsps:
				startActivityWithExtra(EUrl.Usps.toString(), R.string.dia_loading_usps);
				break;
			case R.id.WebExam:
				startActivityWithExtra(EUrl.Links.toString(), R.string.dia_loading_exam);
				break;
			case R.id.WebHouse:
				startActivityWithExtra(EUrl.Representative.toString(), R.string.dia_loading_house);
				break;
			case R.id.WebSenate:
				startActivityWithExtra(EUrl.Senators.toString(), R.string.dia_loading_senate);
				break;
			case R.id.WebUsa:
				startActivityWithExtra(EUrl.Usa.toString(), R.string.dia_loading_usa);
				break;
			}
		}
	};

	/** ********* Activity Call Backs ************ */
	@Override
	public void onPause()
	{
		super.onPause();
		saveFullStatePrefs();
	}

	/**
	 * Called from onPause, from the handler at the end of a chain, and from clearAllTextViews. The
	 * ZIP being edited is stored without an alert in every case.
	 */
	private void saveFullStatePrefs()
	{
		storeEditZipCode(false);
		// A showing progress dialog with a current find means a find is in flight. Static and found
		// data are then not stored, and the handler saves them when the chain ends.
		boolean isFind = hideDialog() && currentFindData != null;
		if (!isFind)
		{
			storeStaticDataPrefs();
			storeFoundDataPrefs();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Stored before init reads "zipedit" back, so text typed before rotation survives in the
		// new fields.
		storeEditZipCode(false);
		super.onConfigurationChanged(newConfig);
		init(true);
		if (!onRotateComplete()) rotateHandler.postDelayed(rotateRunnable, delay);
	}

	/**
	 * A find is pending while the iterator exists and either more finds remain or one is running.
	 * Otherwise the find objects, date and state header are rebound to the new views, and true is
	 * returned.
	 */
	private boolean onRotateComplete()
	{
		boolean complete;
		if (!(dataIterator != null && (dataIterator.hasNext() || currentFindData != null)))
		{
			copyWebFindData();
			setDate(date);
			setStaticStateData(stateId);
			complete = true;
		}
		else
			complete = false;
		return complete;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setEditZip(Prefs.getDataMap(this, "zipedit"));
		if (adView != null) adView.loadAd(new AdRequest());
		// Refreshed on each resume, so a civics app installed while paused is detected.
		findCivicsContext();
	}

	@Override
	public void onDestroy()
	{
		if (adView != null) adView.destroy();
		super.onDestroy();

		try
		{
			trimCache(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the cache directory and everything in it; any exception is ignored.
	 */
	public static void trimCache(Context context)
	{
		try
		{
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory())
			{
				deleteDir(dir);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Deletes children depth first and stops at the first failure; a plain file skips the loop and
	 * is deleted directly.
	 */
	public static boolean deleteDir(File dir)
	{
		if (dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}
		return dir.delete();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean handled;
		// Only builds outside NOOKCOLOR inflate the menu; onOptionsItemSelected follows the same
		// split.
		if (CConstants.eMarket == EMarket.NOOKCOLOR)
			handled = super.onCreateOptionsMenu(menu);
		else
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		if (CConstants.eMarket == EMarket.NOOKCOLOR)
			handled = super.onOptionsItemSelected(item);
		else
		{
			switch (item.getItemId())
			{
			case R.id.menu_intro:
				hideShowIntro(false, (ViewGroup) findViewById(R.id.Help), (ViewGroup) findViewById(R.id.Intro), findViewById(R.id.Envelope), (ViewGroup) findViewById(R.id.Scroll));
				handled = true;
				break;

			case R.id.menu_civics:
				startCivicsApp();
				handled = true;
				break;

			case R.id.menu_exit:
				finish();
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}
		}
		return handled;
	}
}
