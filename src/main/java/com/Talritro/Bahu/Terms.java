/*
 * Shows one web page in a WebView, taking the address and a "frm" marker from the launching
 * intent. A non-empty "frm" gives a blank action bar and a plain back action. The page loads with
 * JavaScript and cache-first mode. After recreation, the saved WebView state is restored instead
 * of loading the page again. myWebClient shows the progress bar while a page loads, keeps links
 * inside the view except "tel:" ones, and shows a bundled page on error. The options menu reloads
 * with the cache cleared when online.
 */
package com.Talritro.Bahu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.example.classes.Shared;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class Terms extends SherlockFragmentActivity implements View.OnClickListener {
	private WebView wv;
	private Handler handler;
	private ProgressBar pb;
	private LinearLayout ll;
	private ImageView ivAd;
	private Button btnClAd;
	private int flag = 0;
	private Boolean Advis1 = false;
	private ListView slLeft;
	private SlidingMenu menu;
	private TextView textViewRd;
	private TextView txtName;
	private ImageView imgSearch;
	private EditText edtSearch;
	private RelativeLayout fl;
	private Boolean ShowAd;

	private int unReadMsg;
	private String frm;
	/**
	 * Replaced in onCreate by the intent's "url" extra.
	 */
	private String url = "http://privacy.example/privacypolicy.html";

	/**
	 * Marks the ad as clicked, shows its close button and stops further taps on the ad.
	 */
	View.OnClickListener adListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			flag = 1;
			btnClAd.setVisibility(View.VISIBLE);
			ivAd.setClickable(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		handler = new Handler();
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		wv = (WebView) findViewById(R.id.webView1);

		// The launching intent must carry the "frm" extra, because isEmpty is called on it right
		// away and in onBackPressed.
		url = getIntent().getStringExtra("url");
		frm = getIntent().getStringExtra("frm");

		if (!frm.isEmpty())
			Shared.myActionBar(this, R.layout.actionbar_blank);

		getActionBar().setDisplayHomeAsUpEnabled(false);

		showWebView(url, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		frm.isEmpty();
	}

	public void onSlide(View v) {
		menu.toggle();
	}

	public void closeAd(View v) {
		fl.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// With an empty "frm", back first closes a sliding menu, if one is set up, and only then
		// leaves with the slide-left animation.
		if (frm.isEmpty()) {
			if (menu != null && menu.isMenuShowing()) {
				menu.showContent();
			} else {
				super.onBackPressed();
				overridePendingTransition(R.anim.anim_left_in,
						R.anim.anim_left_out);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the back/forward history into the bundle that showWebView restores after
		// recreation.
		wv.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	private void showWebView(String url, Bundle state) {
		wv.setBackgroundColor(Color.TRANSPARENT);
		// Enable JavaScript
		wv.getSettings().setJavaScriptEnabled(true);
		// Enable image loading
		wv.getSettings().setLoadsImagesAutomatically(true);

		// Enable caching
		wv.getSettings().setAppCacheEnabled(true);
		// Cache-first mode shows a cached copy even when it is stale, so the Reload item clears
		// the cache before reloading.
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		String appCachePath = getCacheDir().getAbsolutePath();
		wv.getSettings().setAppCachePath(appCachePath);
		wv.getSettings().setAllowFileAccess(false);

		// A restored state keeps the page and its history after rotation without fetching the
		// address again.
		if (state != null) {
			wv.restoreState(state);
		} else {
			wv.loadUrl(url);
		}
		wv.setWebViewClient(new myWebClient());
	}

	// --------------------WebViewClient----------------------------------//
	public class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pb.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView does not handle the address itself. "tel:" opens
			// the dialer with the number filled in, and every other address loads in this same
			// view.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else
				view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pb.setVisibility(View.GONE);
			super.onPageFinished(view, url);

		}

		/**
		 * Uses the older error callback signature. It replaces a failed page with a page bundled
		 * in the app's assets.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.loadUrl("file:///android_asset/message.aspx.htm");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// On Ice Cream Sandwich or later, devices without a hardware menu key get detail_menu1.
		// All other devices get detail_menu2.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (!ViewConfiguration.get(this).hasPermanentMenuKey())
					inflater.inflate(R.menu.detail_menu1, menu);
				else
					inflater.inflate(R.menu.detail_menu2, menu);
			}

		} else
			inflater.inflate(R.menu.detail_menu2, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {

		// Reloads only when online; clearing the cache first makes the cache-first mode fetch a
		// fresh copy.
		case R.id.detail_menu_Reload:
			if (!Shared.isNetConnected(getApplicationContext()))
				Shared.AlertDialog(this, "Internet Connection required");
			else {
				wv.clearCache(true);
				wv.reload();
			}
			break;

		}

		return super.onMenuItemSelected(featureId, item);
	}

}
