/*
 * Shows the trades for one segment on one date, both passed in as intent extras. Whether the
 * segment key contains "D" picks three things together: the screen layout, the fields parsed from
 * the reply and the row mapping used. These three must stay in step. getMsgs calls the web service
 * on a worker thread. A reply of "0" raises an alert; any other reply is parsed into row maps,
 * which the main-thread handler binds to the list. filter and onClick later rebuild or rebind the
 * same list field.
 */
package com.Talritro.Bahu;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.DatabaseHandler;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class segmentactivity extends SherlockFragmentActivity
		implements TextWatcher, View.OnClickListener {

	private ListView listLedger;
	private SQLiteDatabase db;
	private DatabaseHandler dbh;
	private ActionBar mActionBar;
	private LinearLayout ledgertotSum;
	private TextView txtDebitSum, txtCreditSum, tvtitleCmpName;
	private boolean bledgercr, bledgerdr, bledgerNm, bledgerShNm,
			bledgerCity, bledgerMob;
	private double cr = 0.0, dr = 0.0;
	private EditText etsearchbox;
	private ImageView imgAdd;
	private ImageButton search;
	private TextView txtName, txtShCd, txtCity, txtMobNo, txtheaderName;
	private Vector<HashMap<String, String>> list;
	private ArrayList<NameValuePair> paramList;
	private String SOAP_ADDRESS_1 = "http://trade-service.example/TradeMobile/service.asmx";
	private String json, OPTPULLMSG = "jSONGetTradesForDate";
	private ArrayList<HashMap<String, String>> listAll;
	private AdapterView.AdapterContextMenuInfo info;
	private SharedPreferences prefUsrID;
	private Handler handler1;
	private SimpleAdapter adapter;
	private DecimalFormat format, formatDec;
	private HashMap<String, String> map;
	private int acctypeposi, index, top;
	private boolean chkL;
	/**
	 * mDayMonYear becomes the title, while mDateToNumeric and mKey are sent to the service as the
	 * date and segment.
	 */
	private String mSegment = "", mDayMonYear = "", mDateToNumeric = "", mKey = "";
	private String Server_Name = "";
	/**
	 * from and to pair by index for the nine-field rows used when the key has no "D".
	 */
	private String[] from = { "td_stlmnt", "ss_lname", "Bqty", "BAmt",
			"Sqty", "SAmt", "NQty", "NAmt", "Avgrate" };
	private int[] to = { R.id.LedSettelment, R.id.LedSSName, R.id.LedBQty,
			R.id.LedBAmt, R.id.LedSQty, R.id.LedSAmt, R.id.LedNQty,
			R.id.LedNAmt, R.id.LedAvgRt };
	/**
	 * from2 and to2 pair by index for the four-field rows used when the key contains "D".
	 */
	private String[] from2 = { "ss_lname", "Particulars", "Inward", "Outward" };
	private int[] to2 = { R.id.LedSSName, R.id.LedParticulars, R.id.LedBQty,
			R.id.LedSQty };

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The caller must supply iSegmentKey, since contains is called on it directly.
		if (getIntent().getStringExtra("iSegmentKey").contains("D")) {
			setContentView(R.layout.activity_segment2);
		} else {
			setContentView(R.layout.activity_segment);
		}
		listLedger = (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		handler1 = new Handler();
		registerForContextMenu(listLedger);
		// These fields must be set before getMsgs runs, because the worker thread reads
		// mDateToNumeric and mKey.
		mSegment = getIntent().getStringExtra("iSegment");
		mDayMonYear = getIntent().getStringExtra("iDayMonYear");
		mDateToNumeric = getIntent().getStringExtra("iDateToNumeric");
		mKey = getIntent().getStringExtra("iSegmentKey");

		TextView txtTitle = (TextView) findViewById(R.id.textView1);
		txtTitle.setText(mDayMonYear);
		Shared.myActionBar(this, R.layout.actionbar_main);
		Server_Name = getResources().getString(R.string.trtadeservername);
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);
		String mycmpnm = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		// getMsgs runs only after handler1 exists and the extras are stored, since the thread
		// posts to the handler and sends those values.
		getMsgs();
		listLedger.setOnItemClickListener(mListner);
	}

	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
		}
	};

	/**
	 * Returns one map of trimmed string values per element of the "Data" array. A null or "0"
	 * reply gives an empty list, and any parse error or missing key also empties it, so rows are
	 * never partial.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(
			String json, String[] from) {
		JSONObject jObject;
		JSONArray jArray;
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try {
			if (json == null || json.equalsIgnoreCase("0")) {
			} else {
				jObject = new JSONObject(json);
				jArray = jObject.getJSONArray("Data");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < from.length; j++) {
						map.put(from[j], json_data.getString(from[j]).trim());
					}
					list.add(map);
				}
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getMsgs() {
		String myusrid = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserID", "");
		// Each parameter name is sent with the value at the same index of val.
		final String param[] = { "struserid", "strDate", "strSegment" };
		final String val[] = { myusrid, mDateToNumeric, mKey };

		Thread t1 = new Thread(new Runnable() {
			public void run() {
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param, val);
				Log.i("Bg Json (CM)", "" + json);

				// The reply "0" means no records; the alert is posted to the handler so the dialog
				// is built on the main thread.
				if (json.equals("0")) {
					handler1.post(new Runnable() {
						public void run() {
							Shared.AlertDialog(segmentactivity.this,
									"No Record Found...");
						}
					});
				} else {

					// Rows for a key containing "D" carry only the four fields in from2. Other keys
					// carry the nine fields in from.
					if (mKey.contains("D")) {
						list = convertJsonStringToListOfHashMap(json, new String[] { "ss_lname", "Particulars", "Inward", "Outward" });
					} else {
						// The keys are listed in a different order than from, which does not
						// matter because each map is looked up by key.
						list = convertJsonStringToListOfHashMap(json, new String[] { "ss_lname", "td_stlmnt",
								"Bqty", "BAmt", "Sqty", "SAmt", "NQty", "NAmt", "Avgrate" });
					}
					Looper.prepare();

					// A non-"0" reply that fails to parse gives an empty list, so nothing is shown
					// and no alert appears.
					if (!list.isEmpty()) {
						handler1.post(new Runnable() {
							public void run() {
								// This repeats the layout test so that the row layout and mapping
								// match the keys that were parsed.
								if (mKey.contains("D")) {
									adapter = new SimpleAdapter(
											getApplicationContext(), list,
											R.layout.row_segmentlist2, from2, to2);
								} else {
									adapter = new SimpleAdapter(
											getApplicationContext(), list,
											R.layout.row_segmentlist, from, to);
								}
								listLedger.setAdapter(adapter);
							}
						});
					}
				}
			}
		});
		t1.start();
	}

	@Override
	public void onClick(View v) {
		// Rebinds the current rows with the row_ledger_detail layout and the nine-field from/to
		// mapping.
		adapter = new SimpleAdapter(getApplicationContext(), list,
				R.layout.row_ledger_detail, from, to);
		listLedger.setAdapter(adapter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String srchTxt = etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);
	}

	/**
	 * Rebuilds list from listAll. Empty text restores every row. Otherwise a row is kept only if
	 * each space-separated word starts its lowercased "search" value or follows a space in it. For
	 * example, "jo sm" keeps "john smith" but drops "ajo smith".
	 */
	public void filter(String charText) {
		list.clear();
		if (charText.length() == 0) {
			list.addAll(listAll);
		} else {
			String[] value = charText.split(" ");
			for (HashMap<String, String> wp : listAll) {
				String search = wp.get("search").toString();
				boolean yn = false;
				for (int i = 0; i < value.length; i++) {
					if (search.toLowerCase().startsWith(value[i])
							|| search.toLowerCase().contains(" " + value[i])) {
						yn = true;
					} else {
						yn = false;
						// A single unmatched word rejects the row and stops checking the remaining
						// words.
						break;
					}
				}
				if (yn) {
					list.add(wp);
				}
			}
		}

		// The adapter shares list, so this redraw shows the rebuilt rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// No item ids are handled, so each selection falls through to the superclass.
		switch (item.getItemId()) {

		}
		return super.onContextItemSelected(item);
	}
}
