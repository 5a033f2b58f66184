package cn.solrelin.application.memorytest.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cn.solrelin.application.memorytest.R;

/**
 * Help page of the colour test, opened from its help button.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/help.html");
	}
}
