/*
 * Activity that loads the page named by the static options into a WebView and closes when the
 * close view is tapped.
 */
package com.obrinex.crosspromohtml;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obrinex.crosspromohtml.options.CPHtmlOptionsCluster;

public class CPHtmlActivity extends Activity {

	/**
	 * Static, so setCPFSOptions must run before the activity starts; onCreate dereferences it and
	 * throws NullPointerException if it was never set.
	 */
	private static CPHtmlOptionsCluster options;

	public static void setCPFSOptions(CPHtmlOptionsCluster options) {
		CPHtmlActivity.options = options;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_activity);

		WebView webView = findViewById(R.id.mywebview);
		// The page is a file extracted into app storage or a bundled asset.
		webView.getSettings().setAllowFileAccess(true);
		// The URL is read afresh on each onCreate, so a recreated activity shows whatever page the
		// options name at that moment.
		webView.loadUrl(options.getFileUrl());

		findViewById(R.id.close).setOnClickListener(v -> finish());
	}
}
