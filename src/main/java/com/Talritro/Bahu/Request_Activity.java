/*
 * Lets a user register or cancel a fund payout request with a remote service. On start, a "V" call
 * through Fundverification checks whether a request is already registered; if one is,
 * AlertDialogYn offers to cancel it, and Yes sends a "D" call. The radio buttons set strType to
 * "A" (amount typed) or "M" (maximum, value "0"), and onRegister starts Task, which sends a "P"
 * call with them. Both tasks post the stored user ID to the same operation and read the
 * comma-separated ErrorMG field of the reply. The shared strflag decides how Fundverification
 * handles its reply.
 */
package com.Talritro.Bahu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.KeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.DatabaseHandler;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Request_Activity extends SherlockFragmentActivity implements
		View.OnClickListener {
	/**
	 * Read by the countdown thread in setMyProgressBar; when true, the loop jumps to its last step
	 * and the text changes to "Click Ok to Continue".
	 */
	private Boolean isMsgRcvd = false;
	private Handler handler, handler1;
	/**
	 * strFund is the value Task sends. strflag is the call kind: "V" checks, "D" deletes and "P"
	 * registers. Fundverification acts on the reply only for "V" and "D".
	 */
	private String strFund, strflag;
	private Boolean isEdit = false;
	private EditText editfund;
	private RadioGroup radiogrp;
	private RadioButton rdbtn_Rs, rdbtn_maxpossible;
	private KeyListener kl;
	private InputMethodManager imm;
	private ProgressBar pb;
	private Button btnReg;
	/**
	 * strType starts as "A", so onResume checks the amount button until the user picks the
	 * maximum.
	 */
	private String strType = "A", flag = "0", frm = "";
	private String code = "";
	private String SOAP_ADDRESS_1 = "http://fundserver.example/TradeMobile/service.asmx";
	/**
	 * The operation name both tasks pass to the SOAP call; only the strFlag parameter tells the
	 * server which action is meant.
	 */
	private String OPTPULLMSG = "jSONPostFundRequest";
	private String verifCode, Server_Name = "";
	private DatabaseHandler dbh;
	private SQLiteDatabase db;
	private ArrayList<HashMap<String, String>> Usrlist;
	private SimpleAdapter adapter;
	private HashMap<String, String> map;
	private String from[] = { "usrname" };
	private int to[] = { R.id.ledUsrNm };
	private TextView tvtitleCmpName, textViewheading;
	private String SOAP_ADDRESS_CMP_1 = "http://fundserver.example/TradeMobile/service.asmx";
	private String OPTPULLMSG_CMP = "jSONGetParameter";
	private Vector<HashMap<String, String>> list;
	private ArrayList<NameValuePair> paramList;

	private String myusrid = "";

	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request);
		radiogrp = (RadioGroup) findViewById(R.id.radiogrp);
		// Clears any checked state from the layout; onResume then checks the amount button from
		// strType.
		radiogrp.clearCheck();
		Shared.myActionBar(this, R.layout.actionbar_blank);

		handler = new Handler();
		handler1 = new Handler();
		Server_Name = getResources().getString(R.string.trtadeservername);

		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);
		editfund = (EditText) findViewById(R.id.editTextrs);
		pb = (ProgressBar) findViewById(R.id.progressBarVerify);
		btnReg = (Button) findViewById(R.id.btnReg);
		textViewheading = (TextView) findViewById(R.id.textHeading);
		kl = editfund.getKeyListener();

		// Company name and user ID live in the private preferences file named after the package; a
		// missing key gives an empty string.
		String mycmpnm = this.getApplicationContext()
				.getSharedPreferences(getApplicationContext().getPackageName(),
						MODE_PRIVATE).getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		String myusrid = this
				.getApplicationContext()
				.getSharedPreferences(getApplicationContext().getPackageName(),
						MODE_PRIVATE).getString("KEY_UserID", "");
		editfund.setFocusable(true);
		editfund.setFocusableInTouchMode(true);
		// Sets the flag before the task starts, because onPostExecute reads strflag to pick the
		// "already registered" branch.
		strflag = "V";
		new Fundverification().execute("GetUserDet");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The radio buttons are looked up again on every resume; "Rs" is checked while the type is
		// "A", so a chosen maximum stays shown when the screen returns.
		rdbtn_Rs = (RadioButton) findViewById(R.id.radio_rs);
		rdbtn_Rs.setChecked(strType.equals("A"));
		rdbtn_Rs.setOnClickListener(this);
		rdbtn_maxpossible = (RadioButton) findViewById(R.id.radio_max);
		rdbtn_maxpossible.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Shared by both radio buttons: any view other than the amount button is treated as the
		// maximum choice.
		editfund.setEnabled(true);
		if (v.getId() == R.id.radio_rs) {
			editfund.setEnabled(true);
			editfund.setCursorVisible(true);
			strType = "A";
			rdbtn_maxpossible.setChecked((false));
			rdbtn_Rs.setChecked((true));
			strFund = editfund.getText().toString().trim();
		} else {
			// The field is set to a single space and disabled, and the value sent becomes "0",
			// because a maximum request carries no amount.
			editfund.setText(" ");
			editfund.setEnabled(false);
			rdbtn_Rs.setChecked((false));
			rdbtn_maxpossible.setChecked((true));
			strType = "M";
			strFund = "0";
		}
	}

	/**
	 * The == tests work only because strType is only ever assigned the literals "A" and "M", which
	 * Java interns. Example: type "A" with "  500 " typed gives strFund "500".
	 */
	public void onRegister(View v) {
		if (strType == "A")
			strFund = editfund.getText().toString().trim();

		if (strType == "M")
			strFund = "0";

		// An empty amount is refused only for type "A"; the maximum choice always passes with "0".
		if (strFund.isEmpty() && strType == "A") {
			Shared.AlertDialog(Request_Activity.this,
					"Please Enter Fund Amount.");
		} else if (Shared.isNetConnected(getApplicationContext())) {

			flag = "0";
			frm = "Verify";
			new Task().execute("GetUserDet");
		} else {
			// When offline, this local dialog is used, and its OK button finishes the screen.
			AlertDialog(Request_Activity.this,
					"Internet Connection required...");

		}

	}

	/**
	 * Shows a non-cancelable message whose only exit is OK, which also finishes the activity. The
	 * register success, the "D" outcome and the offline case all end the screen this way.
	 */
	public void AlertDialog(final Activity activity, String msg) {
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				activity);
		LinearLayout ll = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.dialog_alert, null);
		TextView txtAlert = (TextView) ll.findViewById(R.id.txtAlert);
		Button btnOk = (Button) ll.findViewById(R.id.btnOk);

		txtAlert.setText(msg);
		builder.setView(ll).setCancelable(false);

		final android.app.AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				finish();
			}
		});
	}

	/**
	 * Hides the radio group, register button and heading so that only the cancel
	 * question remains. Both answers end the screen.
	 */
	public void AlertDialogYn(final Activity activity, String msg) {
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				activity);
		radiogrp.setVisibility(View.GONE);
		btnReg.setVisibility(View.GONE);
		textViewheading.setVisibility(View.GONE);
		builder.setTitle("Fund Request !!");
		LinearLayout ll = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.fundrequest_dialog, null);
		TextView txtmsg = (TextView) ll.findViewById(R.id.txtMessage);
		Button btnYes = (Button) ll.findViewById(R.id.btnYes);
		Button btnNo = (Button) ll.findViewById(R.id.btnNo);

		txtmsg.setText(msg);
		txtmsg.setVisibility(View.VISIBLE);
		btnYes.setText("Yes");
		btnNo.setText("No");
		btnNo.setBackgroundColor(getResources().getColor(R.color.blue));
		builder.setView(ll).setCancelable(false);

		final android.app.AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "D" reply decides the message; acknowledging it finishes the activity.
				strflag = "D";
				new Fundverification().execute("GetUserDet");
				alert.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				finish();
			}
		});
	}

	/**
	 * Counts down 30 seconds on a background thread and posts each step to the main thread through
	 * handler. Example: i=0 shows "." and 30, i=1 shows ".." and 29, i=2 shows "..." and 28. The
	 * posted runnables read the fields i and dots when they run, not when they are posted.
	 */
	private void setMyProgressBar(final ProgressBar pb, final TextView tvWait,
			final TextView tvCounter) {
		pb.setMax(30);

		final Thread t = new Thread(new Runnable() {
			int i;
			String dots;

			@Override
			public void run() {
				try {
					for (i = 0; i < 30; i++) {
						// Setting i to 29 makes this the last pass, so a received message ends the
						// countdown within a second.
						if (isMsgRcvd)
							i = 29;
						dots = "";
						switch (i % 3) {
						case 0:
							dots = ".";
							break;
						case 1:
							dots = "..";
							break;
						case 2:
							dots = "...";
							break;
						}

						handler.post(new Runnable() {

							@Override
							public void run() {
								pb.setProgress(i);
								tvWait.setText("Please Wait" + dots);
								tvCounter.setText("" + (30 - i));
							}
						});
						Thread.sleep(1000);
					}
					if (isMsgRcvd) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								tvWait.setText("Click Ok to Continue");
								tvCounter.setText("");
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								tvWait.setText("We have sent you verification code.\nEnter it here once you receive it.");
								tvCounter.setText("");
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();

	}

	/**
	 * Turns {"Data":[{"ErrorMG":"Y,A,500"}]} into one map with ErrorMG "Y,A,500". A null input or
	 * "0" (the tasks' offline value) gives an empty vector.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(
			String jsonString, String[] TAGS) {
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();

		try {
			if (jsonString != null && !(jsonString.equalsIgnoreCase("0"))) {
				JSONObject jObject = new JSONObject(jsonString);
				JSONArray jArray = jObject.getJSONArray("Data"); // Top Level
																	// JSON Array

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < TAGS.length; j++) {
						map.put(TAGS[j], json_data.getString(TAGS[j]).trim());
					}
					list.add(map);
				}
			}

		} catch (Exception e) {
			// Any parse error or missing tag, such as an exception text returned by a task,
			// empties the whole result, so callers never see a partial list.
			list.clear();
		}

		return list;
	}

	// -------------------------Getmyfunddetails-------------------------//
	class Fundverification extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
		}

		/**
		 * Only the key "GetUserDet" makes a call. Any other key, no network or a thrown exception
		 * returns a string that parses to an empty list.
		 */
		protected String doInBackground(String... key) {
			String json = "0";
			String myusrcdn = Request_Activity.this
					.getApplicationContext()
					.getSharedPreferences(
							Request_Activity.this.getApplicationContext()
									.getPackageName(), MODE_PRIVATE)
					.getString("KEY_UserID", "");
			try {
				if (key[0].equalsIgnoreCase("GetUserDet")) {
					// "V" and "D" send type "A" and value "0" from locals, leaving the shared
					// strType and strFund as the radio buttons last set them.
					String strType = "A";
					String strFund = "0";

					String[] param = { "struserid", "strFlag", "strType",
							"strValue" };
					String[] vals = { myusrcdn, strflag, strType, strFund };
					if (Shared.isNetConnected(getApplicationContext()))
						json = WebSerice.soapCall(Server_Name,
								OPTPULLMSG, param, vals,"",Request_Activity.this);
					else

						json = "0";
				}

			} catch (Exception e) {
				json = e.toString();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			list = convertJsonStringToListOfHashMap(result,
					new String[] { "ErrorMG" });
			if (!list.isEmpty()) {

				for (HashMap<String, String> map : list) {

					// Example: "Y,M" splits into ["Y","M"]. A first field without "N" means a
					// request is already registered, and the second field gives its type.
					List<String> MessageList1 = Arrays.asList(map
							.get("ErrorMG").split(","));

					// Here only "V" replies are acted on. A type "A" reply needs three fields and
					// a type "M" reply needs two, or the indexing throws.
					if (strflag.contains("V")
							&& !MessageList1.get(0).contains("N")) {
						if (MessageList1.get(1).contains("A"))
							AlertDialogYn(Request_Activity.this, "A payout request for an amount of Rs."
									+ MessageList1.get(2) + " is already registered. \n  wish to cancel this request ?");

						if (MessageList1.get(1).contains("M"))
							AlertDialogYn(Request_Activity.this, "A payout request for  maximum possible amount is already registered. \n  wish to cancel this request ?");

					}
				}
			}
			// A "D" reply whose ErrorMG status holds no "N" means the request was deleted; any
			// other reply, an offline or failed call included, is an error.
			if (strflag.contains("D"))
				AlertDialog(Request_Activity.this, !list.isEmpty() && !list.get(0).get("ErrorMG").split(",")[0].contains("N") ? "Your request has been deleted." : "Error on delete request");
		}
	}

	// -------------------------Checkfundrequest-------------------------//
	class Task extends AsyncTask<String, String, String> {

		/**
		 * Disabling the button until onPostExecute blocks further taps while a register call is
		 * running.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			btnReg.setEnabled(false);
			pb.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... key) {
			String json = "0";
			SharedPreferences settings = Request_Activity.this
					.getApplicationContext().getSharedPreferences(
							Request_Activity.this.getApplicationContext()
									.getPackageName(), MODE_PRIVATE);
			String myusrid = settings.getString("KEY_UserID", "");

			try {
				if (key[0].equalsIgnoreCase("GetUserDet")) {
					// Sends the shared strType and strFund as onRegister left them, e.g. "A","500"
					// or "M","0".
					strflag = "P";
					String[] param = { "struserid", "strFlag", "strType",
							"strValue" };
					String[] vals = { myusrid, strflag, strType, strFund };
					if (Shared.isNetConnected(getApplicationContext()))
						json = WebSerice.soapCall(Server_Name,
								OPTPULLMSG, param, vals,"",Request_Activity.this);
					else

						json = "0";
				}

			} catch (Exception e) {
				json = e.toString();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			btnReg.setEnabled(true);

			// Success is a reply whose ErrorMG status is "Y", e.g. "Y,A,500".
			Vector<HashMap<String, String>> reply = convertJsonStringToListOfHashMap(result, new String[] { "ErrorMG" });
			if (!reply.isEmpty() && reply.get(0).get("ErrorMG").split(",")[0].equals("Y")) {
				AlertDialog(Request_Activity.this,
						"Your request has been registered");
				// The amount field is hidden and locked after success; the dialog's OK then
				// finishes the screen.
				editfund.setVisibility(View.GONE);
				editfund.setFocusable(false);
				editfund.setEnabled(false);
				Intent i = new Intent(Request_Activity.this,VerifyActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
			} else {
				// The button was re-enabled above, so the user can correct the amount and try
				// again.
				Shared.AlertDialog(Request_Activity.this,
						"Error on register request");
			}
		}
	}
}
