package com.quameria.bedchampslib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.quameria.bedchampslib.App;
import com.quameria.bedchampslib.R;

/**
 * Shows the page of the BaseActivity.EXTRA_URL extra, or the help page when there is none.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		String url = getIntent().getStringExtra(BaseActivity.EXTRA_URL);
		if (url == null) {
			url = App.URL_HELP;
		}
		((WebView) findViewById(R.id.WebViewContent)).loadUrl(url);
	}
}
