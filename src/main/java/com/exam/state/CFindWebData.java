/*
 * Manages one answer row of the activity's table (Representative, Governor, Senators or Capital)
 * and binds to its title, text, edit field and edit icon. It keeps a result string with error and
 * manual flags. A result comes from a web lookup through setResult(list, id), from saved prefs
 * through setWebResultData keyed by question number, or from user edits. The edit icon swaps
 * between the text view, where entries show one per line, and the edit field, where entries are
 * separated by ';'. For Representative, more than one entry shows the attention link and zip
 * error.
 */
package com.exam.state;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class CFindWebData
{
	/**
	 * Dialog string id for this row; Capital uses -1.
	 */
	protected int	diaString;
	private TextView	textView;
	private EditText	editView;
	private ImageView	editImage;
	private String		result	= "";			// result string from web connectionToThread or if error - error message
	private boolean		error	= false;		// error occurred during web connection
	private boolean		manual	= false;		// result must be shown automatically / result inputted manually
	protected CHTMLParser.EUrl		eUrl;							// type of TableRow that connected by this CFindWebData
	/**
	 * Used as the prefs key in setWebResultData and reported to the activity.
	 */
	private int			qNumber	= 0;
	private CitizenshipExamStateActivity	cActivity;

	public CFindWebData(CitizenshipExamStateActivity cActivity, CHTMLParser.EUrl eUrl)
	{
		this.cActivity = cActivity;
		this.eUrl = eUrl;

		switch(eUrl)
		{
			case Representative:
				diaString = R.string.dia_representative_byzip;
				qNumber = 23;
				initViews(R.id.House, R.string.title_repr);
				break;
			case Governor:
				diaString = R.string.dia_governor;
				qNumber = 43;
				initViews(R.id.Governor, R.string.title_governor);
				break;
			case Senators:
				diaString = R.string.dia_senators;
				qNumber = 20;
				initViews(R.id.Senators, R.string.title_senators);
				break;
			case Capital:
				diaString = -1;
				qNumber = 44;
				initViews(R.id.Capital, R.string.title_capital);
				break;
			default:
				break;
		}
	}

	// copy constructor
	public CFindWebData(CitizenshipExamStateActivity cActivity, CFindWebData source)
	{
		// Rebinds views in the new activity but copies only result, error and manual from the
		// source.
		this(cActivity, source.eUrl);
		result = source.result;
		error = source.error;
		manual = source.manual;
	}

	// get Views from Table Row
	private void initViews(int tableRowId, int textData)
	{
		// get rows from table
		final ViewGroup tableRow = ((ViewGroup)cActivity.findViewById(tableRowId));
		// Assumes the row's children are ordered as title, text, edit field and edit icon.
		final TextView titleView = (TextView)tableRow.getChildAt(0);
		titleView.setText(textData);
		titleView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the title while editing cancels the edit and discards the typed text.
				if(editView.getVisibility() == View.VISIBLE)
				{
					resetTableRowView();
				}
			}
		});
		textView = (TextView)tableRow.getChildAt(1);
		editView = (EditText)tableRow.getChildAt(2);
		editImage = (ImageView)tableRow.getChildAt(3);

		editImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isVisible = editView.getVisibility() == View.VISIBLE;
				// A visible edit field means this tap saves, copying ';' entries into newline
				// text. Otherwise it opens editing with newlines turned into ';'.
				showEditOrSave(isVisible);
				if(isVisible)
				{
					fillFromTo(editView, textView, ';', '\n');
				}
				else
				{
					fillFromTo(textView, editView, '\n', ';');
				}
			}
		});
		setEditImageVisibility();
	}

	private void showEditOrSave(boolean isVisible)
	{
		// change image / button color:
		editImage.setImageDrawable(isVisible ? CScaleHelper.edit : CScaleHelper.save);
		((View)editImage.getParent()).setBackgroundColor(isVisible ? Color.WHITE : cActivity.getResources().getColor(
				R.color.light_grey));
		// hide keyboard
		if(isVisible)
		{
			cActivity.hideKeyboard(editView);
		}
		else
		// set edit focus
		{
			editView.requestFocus();
		}
	}

	// Check TextView text and fill value based on it
	// or fill textView based on EditView value
	private void fillFromTo(TextView fromText, TextView toText, char from, char to)
	{
		fromText.setVisibility(View.GONE);
		toText.setVisibility(View.VISIBLE);
		String data = fromText.getText().toString().trim();
		// Error text is never copied into the edit field. Saving an empty edit clears the result
		// and marks it manual.
		if((fromText == textView && error) || data.length() == 0)
		{
			if(eUrl == CHTMLParser.EUrl.Representative)
			{
				showAttention(false);
			}
			toText.setText("");
			if(fromText == editView)
			{
				setResult("", false, true);
			}
		}
		else
		{
			// Drops one trailing separator, so "A;B;" becomes "A;B" and then "A\nB".
			if(data.charAt(data.length() - 1) == from)
			{
				data = data.substring(0, data.length() - 1);
			}
			if(data.contains(String.valueOf(from)))
			{
				data = data.replace(from, to);
				if(eUrl == CHTMLParser.EUrl.Representative)
				{
					// show link
					showAttention(true);
				}
			}
			else
			{
				if(eUrl == CHTMLParser.EUrl.Representative)
				{
					// hide link
					showAttention(false);
				}
			}

			toText.setText(data);
			if(fromText == editView)
			{
				setResult(data, false, true);
			}
		}
	}

	// set textView text
	private void setResultTextView(String res)
	{
		textView.setText(res);
		textView.setVisibility(View.VISIBLE);
		setEditImageVisibility();
	}

	// call this method to check edit button visibility only
	private void setEditImageVisibility()
	{
		String data = textView.getText().toString().trim();
		// The icon is hidden only for a non-empty, single-line, non-error web result. Errors,
		// manual, empty or multi-line results stay editable.
		editImage.setVisibility(!error && !manual && data.length() > 0 && !(data.indexOf('\n') > -1) ? View.INVISIBLE : View.VISIBLE);
	}

	// set result from server
	protected void setResult(ArrayList<String> res, int stringId)
	{
		if(res == null || (res.size() == 0 && stringId == -1) || (res.size() == 1 && res.get(0).contains("www.")))
		{
			stringId = R.string.no_web_access;
		}
		if(stringId != -1)
		{
			setResult(cActivity.getResources().getString(stringId), true, false);
		}
		else
		{
			if(!res.get(0).startsWith("error"))
			{
				StringBuffer sb = new StringBuffer("");
				for(String r:res)
				{
					sb.append(r);
					sb.append("\n");
				}
				// Joins the entries with newlines and removes the final one.
				setResult(sb.deleteCharAt(sb.length() - 1).toString(), false, false);
			}
			else
			{
				// Strips the 5-character "error" prefix, so "errorTimeout" is stored as "Timeout"
				// with error set.
				setResult(res.get(0).substring(5), true, false);
			}
		}
	}

	/**
	 * Stores state only; the text view is updated by setResultTextView.
	 */
	protected void setResult(String newResult, boolean error, boolean manual)
	{
		result = newResult;
		this.error = error;
		this.manual = manual;
	}

	// set result text view from result string (on Activity resume)
	protected void setResultTextView()
	{
		setResultTextView(result);
		if(eUrl == CHTMLParser.EUrl.Representative && result.contains("\n") && !error)
		{
			showAttention(true);
		}
	}

	protected void resetTableRowView()
	{
		editView.setText("");
		editView.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		showEditOrSave(true);
		setEditImageVisibility();
	}

	protected void clear()
	{
		textView.setText("");
		// clear edit view image
		resetTableRowView();
		// hide edit button
		editImage.setVisibility(View.INVISIBLE);
		// clear result
		setResult("", false, false);
	}

	// set Web Result data from prefs
	protected void setWebResultData()
	{
		String value = Prefs.getDataMap(cActivity, String.valueOf(qNumber));
		// A leading '!' marks manual and '?' marks error, and the marker is removed, so "?No data"
		// becomes the error "No data".
		boolean manual = value.length() > 0 && value.charAt(0) == '!';
		boolean error = value.length() > 0 && value.charAt(0) == '?';
		if(manual || error)
		{
			value = value.substring(1);
		}
		setResult(value, error, manual);
		setResultTextView();
	}

	// show link
	private void showAttention(boolean show)
	{
		cActivity.findViewById(R.id.Attention).setVisibility(show ? View.VISIBLE : View.GONE);
		cActivity.showZipError(show, cActivity.findViewById(R.id.Zipcodeext));
		// scroll view to bottom
		final ScrollView scroll = (ScrollView)cActivity.findViewById(R.id.Scroll);
		// Posting delays the scroll until after layout, so it reaches the newly shown views.
		scroll.post(new Runnable()
		{
			@Override
			public void run()
			{
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	// - - - - - - - - - getter to CitizenshipExamStateActivity - - - - - - - - -
	protected int getQuestionNumber()
	{
		return qNumber;
	}

	protected boolean isManual()
	{
		return manual;
	}

	protected String getResultData()
	{
		return result == null ? "" : result;
	}

	protected boolean isError()
	{
		return error;
	}

	// - - - - - - - - - /getter - - - - - - - - -

}
