/*
 * Shows a splash image for about two seconds, then routes the user. A background thread sleeps and
 * posts closeSplash to the main thread through handler. closeSplash opens MainActivity when the
 * usrmst table has any row and VerifyActivity otherwise, then finishes the splash. Back triggers
 * the same routing at once, and the timer skips it once the screen is finishing.
 */
package com.Talritro.Bahu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.classes.DatabaseHandler;
import com.example.classes.MySqliteDb;

public class SplashActivity extends Activity {

	public static final String EXTRA_GCM_MESSAGE = "message";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String PUSH_NOTIFICATION_RECEIVED = "PUSH_NOTIFICATION_RECEIVED_FOR_MASTER";

	public static String TokenId;
	public static final String EXTRA_MESSAGE = "message";

	private Thread t;
	private Handler handler;
	private Button btnCloseAd;

	private ImageView ivSplash;
	private ProgressBar pbMain;

	/**
	 * Stays true in this code, so the timer always routes and closeSplash skips the progress-bar
	 * branch.
	 */
	private boolean isAutoClose = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ivSplash = (ImageView) findViewById(R.id.imageViewSplash);
		handler = new Handler();
		showSplash();

	}

	public void showSplash() {

		t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Routing happens on the timer only while isAutoClose is set and Back has
						// not already routed and finished the screen.
						if (isAutoClose && !isFinishing())
							closeSplash(btnCloseAd);

					}
				});
			}
		});
		t.start();
	}

	/**
	 * Any row in usrmst counts as a registered user. An exception from the database or the query
	 * is printed, and the splash stays open.
	 */
	public void closeSplash(View v) {

		if (!isAutoClose) {
			pbMain.setVisibility(View.VISIBLE);
			ivSplash.setVisibility(View.GONE);
		}
		try {
			DatabaseHandler dbh = new DatabaseHandler(getApplicationContext());
			SQLiteDatabase db = MySqliteDb.getInstance(dbh);
			Cursor c = db.query("usrmst", new String[] { "UsrID", "UsrTyp" },
					null, null, null, null, null);

			Intent i;
			if (c.getCount() > 0) {
				i = new Intent(getApplicationContext(), MainActivity.class);
			} else {
				i = new Intent(getApplicationContext(), VerifyActivity.class);
			}
			startActivity(i);
			overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
			finish();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Routes and finishes first; super.onBackPressed then finishes again. The isFinishing
		// check stops the timer from starting a second activity.
		closeSplash(btnCloseAd);
		super.onBackPressed();
	}

}
