/*
 * Shows one web page. It reads the URL from the intent extra keyed by Constants.EXTRA_URL and
 * loads it into the layout's web_view. The client is attached before loadUrl, so the first page
 * load already goes through it.
 */
package fr.ixrerel.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.ixrerel.R;
import fr.ixrerel.application.Constants;

public class WebViewActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		WebView webView = (WebView) findViewById(R.id.web_view);
		// Links open in this web view rather than in an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(Constants.EXTRA_URL));
	}

}
