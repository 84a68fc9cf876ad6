/*
 * Opens a WebView on the page named by the "website" extra and shows a progress dialog with the
 * "diastr" text until a page finishes loading. Once a page loads, injected JavaScript sends the
 * third table's HTML to CJavaScriptDOM. It parses a ZIP+4 code from that HTML and saves the nine
 * digits under "zipedit" through Prefs.
 */
package com.exam.state;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class CLookupActivity extends Activity {
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webmain);
		TextView back = (TextView) findViewById(R.id.Back);
		// Puts the arrow string in front of the label the layout already gives.
		back.setText(getResources().getString(R.string.arrow) + back.getText());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.Usps);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes the object to page scripts as window.HtmlSourceInterface, which the script
		// injected in onPageFinished calls.
		webView.addJavascriptInterface(new CJavaScriptDOM(), "HtmlSourceInterface");

		String website = getIntent().getExtras().getString("website");

		// May first reload the static URLs from the links page; an empty result closes the
		// activity before anything loads.
		String url = CHTMLParser.findAddressUrl(website);
		if (url == null || url.length() == 0) {
			finish();
			return;
		}

		webView.setWebViewClient(new CUspsWebViewClient());

		if (pd == null)
			pd = ProgressDialog.show(this, null, getIntent().getExtras().getString("diastr"), true, false);

		webView.loadUrl(Uri.parse(url).toString());
	}

	private class CUspsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps every link inside this WebView instead of an external browser.
			view.loadUrl(Uri.parse(url).toString());
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideDialog();
			// Runs on every finished page and wraps the third table's inner HTML (index 2) in body
			// and table tags, so parseUspsZip finds td cells.
			view.loadUrl("javascript:window.HtmlSourceInterface.processHTML('<body><table>'+document.getElementsByTagName('table')[2].innerHTML+'</table></body>');");
		}
	}

	private class CJavaScriptDOM {
		public void processHTML(String html) {
			String res = new CHTMLParser().parseUspsZip(html);
			if(res.length() == 10)
				Prefs.setDataMap(CLookupActivity.this, "zipedit", res.substring(0, 5) + res.substring(6));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hideDialog();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Setting pd to null means the dialog is dismissed once, whether onPageFinished or onPause
	 * comes first.
	 */
	private void hideDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

}
