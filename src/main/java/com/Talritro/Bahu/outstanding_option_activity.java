/*
 * Shows the outstanding positions for one exchange segment and one futures/options type, both
 * passed in as intent extras. onCreate sets the title from those extras and the stored company
 * name, then getMsgs calls the web service on a worker thread. The reply is turned into one string
 * map per row by convertJsonStringToListOfHashMap. The main-thread handler then attaches a
 * SimpleAdapter that shows five of those fields per row. filter and onClick later rebuild or
 * rebind the same list field that the adapter reads.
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

public class outstanding_option_activity extends SherlockFragmentActivity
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
	private TextView txtName, txtShCd, txtCity, txtMobNo, tvTitle,
			txtheaderName;
	private Vector<HashMap<String, String>> list;
	private ArrayList<NameValuePair> paramList;
	private String SOAP_ADDRESS_1 = "http://trade-service.example/TradeMobile/service.asmx";
	private String json, OPTPULLMSG = "jSONGetOutstandingDetail";
	private ArrayList<HashMap<String, String>> listAll;
	private AdapterView.AdapterContextMenuInfo info;
	private SharedPreferences prefUsrID;
	private Handler handler1;
	private SimpleAdapter adapter;
	private DecimalFormat format, formatDec;
	private HashMap<String, String> map;
	private int acctypeposi, index, top;
	private boolean chkL;
	private String Server_Name = "";
	/**
	 * from and to pair by index: the value stored under from[i] in a row map is written into the
	 * view whose id is to[i], so both arrays must keep the same length and order.
	 */
	private String[] from = { "sm_desc", "ot_bqty", "ot_sqty", "net",
			"ot_avgrate" };
	private int[] to = { R.id.LedDesc, R.id.LedBuy, R.id.LedSell,
			R.id.LedNet, R.id.LedAvrg };

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_outstanding_option);
		Server_Name = getResources().getString(R.string.trtadeservername);
		listLedger = (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		tvTitle = (TextView) findViewById(R.id.textView1);
		String mFutOpt_title = getIntent().getStringExtra("FutOpt");
		String mOT_ExchSeg_title = getIntent().getStringExtra("OT_ExchSeg");
		String mOT_Recs = getIntent().getStringExtra("OT_Recs");
		// The title reads segment, type, then the record count in brackets; an extra that was not
		// supplied shows as the text null through string concatenation.
		tvTitle.setText(mOT_ExchSeg_title + " " + mFutOpt_title + " [" + mOT_Recs + "]");
		// The Handler is bound to the main thread here, before getMsgs starts the worker, so the
		// worker's posted adapter setup runs where views may be touched.
		handler1 = new Handler();
		registerForContextMenu(listLedger);
		getMsgs();
		Shared.myActionBar(this, R.layout.actionbar_main);
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);
		// The company name comes from the app's private preferences file named after the package,
		// with an empty string when nothing is stored.
		String mycmpnm = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		listLedger.setOnItemClickListener(mListner);
	}

	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
		}
	};

	/**
	 * Builds one map per element of the top-level "Data" array, keeping only the requested keys
	 * with trimmed string values. For example, {"Data":[{"sm_desc":" X ","net":"5"}]} with keys
	 * sm_desc and net gives one map {sm_desc=X, net=5}.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(
			String json, String[] from) {
		JSONObject jObject;
		JSONArray jArray;
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try {
			// A null reply or the literal reply "0" means no data and returns an empty list.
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
			// Any parse failure, including a row that lacks one of the requested keys, drops the
			// rows already parsed, so callers get either every row or none.
			list.clear();
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Get Outstanding Report
	private void getMsgs() {
		// The user id is read from the same private preferences file and is sent along with the
		// two intent extras.
		String myusrid = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserID", "");
		String mFutOpt = getIntent().getStringExtra("FutOpt");
		String mOT_ExchSeg = getIntent().getStringExtra("OT_ExchSeg");
		// param and val pair by index: each parameter name is sent with the value at the same
		// position.
		final String param[] = { "struserid", "strFutOpt", "strExchSeg" };
		final String val[] = { myusrid, mFutOpt, mOT_ExchSeg };

		Thread t1 = new Thread(new Runnable() {
			public void run() {
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param, val);
				Log.i("Bg Json (CM)", "" + json);

				// Eleven keys are parsed but only the five in from are shown; if any row lacks one
				// of the eleven, the whole list comes back empty.
				list = convertJsonStringToListOfHashMap(json, new String[] { "Ot_FutOpt", "OT_ExchSeg", "sm_desc", "ot_bqty",
						"ot_sqty", "net", "ot_avgrate","ot_closeprice","Closing","ot_dt","Td_order" });
				Looper.prepare();

				// When no rows are parsed, no adapter is attached and the list stays blank.
				if (!list.isEmpty()) {
					handler1.post(new Runnable() {
						public void run() {
							// The adapter reads list directly, so later changes to list appear
							// once notifyDataSetChanged is called.
							adapter = new SimpleAdapter(getApplicationContext(), list,
									R.layout.row_outstanding_option, from, to);
							listLedger.setAdapter(adapter);
						}
					});
				}
			}
		});
		t1.start();
	}

	@Override
	public void onClick(View v) {
		// Rebinds the current rows with the row_ledger_list layout, keeping the same five-field
		// mapping.
		adapter = new SimpleAdapter(getApplicationContext(), list,
				R.layout.row_ledger_list, from, to);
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
	 * Rebuilds list from listAll. Empty text restores every row. Otherwise the text is split on
	 * spaces, and a row is kept only if each word starts its "search" value or follows a space in
	 * it. For example, "ab cd" keeps "abc cde" but drops "xab cd".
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
					// The words are already lowercased in afterTextChanged, so lowercasing the
					// search value makes the match ignore case.
					if (search.toLowerCase().startsWith(value[i])
							|| search.toLowerCase().contains(" " + value[i])) {
						yn = true;
					} else {
						// The first word that fails decides the row, so the remaining words are
						// not checked.
						yn = false;
						break;
					}
				}
				if (yn) {
					list.add(wp);
				}
			}
		}

		// The adapter shares list, so this redraw shows the filtered rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// No item ids are handled here, so every selection goes to the superclass.
		switch (item.getItemId()) {

		}
		return super.onContextItemSelected(item);
	}
}
