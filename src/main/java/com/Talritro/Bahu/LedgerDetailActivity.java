/*
 * Shows one ledger's detail rows for a date range. onCreate reads the title and the range from the
 * launching intent, then getMsgs calls the jSONGetLedgerDetails SOAP operation on a worker thread.
 * It turns the reply's Data array into one map per row and posts the binding of a SimpleAdapter
 * back through handler1. The list field is both the adapter's data and what filter rewrites in
 * place, so filter and onClick depend on a load having filled it first.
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

public class LedgerDetailActivity extends SherlockFragmentActivity implements
		TextWatcher, View.OnClickListener {

	private ListView listLedger;
	private EditText etsearchbox;
	private ImageView imgAdd;
	private ImageButton search;

	private int top;
	private int index;
	private SharedPreferences prefUsrID;
	private SimpleAdapter adapter;
	private Vector<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listAll;
	private HashMap<String, String> map;
	private DecimalFormat format, formatDec;
	private AdapterView.AdapterContextMenuInfo info;
	private SQLiteDatabase db;
	private DatabaseHandler dbh;
	private int acctypeposi;

	private TextView tvtitleCmpName;
	private ActionBar mActionBar;
	private Handler handler1;
	private TextView txtName, txtShCd, txtCity, txtMobNo, txtheaderName;
	private TextView txtCreditSum, txtDebitSum;
	private double cr = 0.00000, dr = 0.00000;
	private LinearLayout ledgertotSum;
	private boolean bledgercr, bledgerdr, bledgerNm, bledgerCity, bledgerShNm,
			bledgerMob;
	private boolean chkL;

	private String SOAP_ADDRESS_1 = "http://ledger-service.example/TradeMobile/service.asmx";
	/**
	 * Operation name passed to WebSerice.soapSend; the reply is parsed as JSON holding a Data
	 * array.
	 */
	private String OPTPULLMSG = "jSONGetLedgerDetails";
	private String Server_Name = "";

	private ArrayList<NameValuePair> paramList;

	private String json;

	/**
	 * Row keys pair with view ids by position, so the key at index n fills the view at index n of
	 * to; for example, Credit fills R.id.ledgerCity. Both arrays must keep the same length and
	 * order.
	 */
	private String[] from = { "ld_dt", "Credit", "Debit", "Balance", "ld_particular" };
	private int[] to = { R.id.LedDate, R.id.ledgerCity, R.id.ledgerCredit,
			R.id.ledgerShNm, R.id.ledgerDebit };

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activlity_ledgerdetail);
		listLedger = (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Created on the UI thread, so runnables the worker posts to it run where views may be
		// touched.
		handler1 = new Handler();
		registerForContextMenu(listLedger);
		
		getIntent().getStringExtra("id");
		// The exchange text sent by LedgerListActivity becomes the screen title, and getMsgs also
		// sends it as strDPID.
		String mExchange = getIntent().getStringExtra("iExchange");

		TextView txtTitle = (TextView) findViewById(R.id.textView1);
		txtTitle.setText(mExchange);
		Shared.myActionBar(this, R.layout.actionbar_main);
		// Must be set before getMsgs runs, since the worker thread reads Server_Name.
		Server_Name = this.getResources().getString(R.string.trtadeservername);
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);
		Context context = getApplicationContext();
		SharedPreferences prefPeople = context
				.getSharedPreferences(getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE);
		String mycmpnm = prefPeople.getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		
		
		// Starts the network load; no adapter is attached until the posted binding runs.
		getMsgs();
		listLedger.setOnItemClickListener(mListner);
	}
	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	/**
	 * Parses a reply shaped {"Data":[{...},...]} into one map per array element, holding just the
	 * given keys with each value trimmed. A null reply or the text "0" gives an empty list. Any
	 * exception, such as a missing key or malformed JSON, clears the partial result, so the caller
	 * gets all rows or none; if the third of five elements lacks Balance, an empty list comes
	 * back.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(
			String mJson, String[] keys) {
		Vector<HashMap<String, String>> mList = new Vector<HashMap<String, String>>();
		JSONArray jArray;
		JSONObject json_data;
		try {
			if (mJson != null && !mJson.equalsIgnoreCase("0")) {
				JSONObject json = new JSONObject(mJson);
				jArray = json.getJSONArray("Data");
				for (int i = 0; i < jArray.length(); i++) {
					json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < keys.length; j++) {
						map.put(keys[j], json_data.getString(keys[j]).trim());
					}
					mList.add(map);
				}
			}

		} catch (Exception e) {
			mList.clear();
		}
		return mList;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void getMsgs() {
		Context context = getApplicationContext();
		SharedPreferences prefPeople = context
				.getSharedPreferences(getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE);
		String myusrid = prefPeople.getString("KEY_UserID", "");
		String mExchangeDPID = getIntent().getStringExtra("iExchange");
		String fromdate = getIntent().getStringExtra("ifromdate");
		String todate = getIntent().getStringExtra("itodate");

		
		// Names pair with vals by index: struserid carries the stored user id, strDPID the
		// exchange text, and strFromDt/strToDt the range from the intent.
		final String[] param = { "struserid","strDPID","strFromDt","strToDt" };
		final String[] vals = { myusrid,mExchangeDPID,fromdate,todate };
		
		
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param,
						vals);
				Log.i("Bg Json (CM)", "" + json);

				// Each key must also appear in from for its value to reach a view; keys not in
				// from are parsed but not displayed.
				list = convertJsonStringToListOfHashMap(
						json,
						new String[] { "ld_dt","ld_particular","Debit","Credit","Balance" });
				Looper.prepare();
				// An empty result, whether from no rows, a "0" reply or a parse failure, posts
				// nothing, so the list view keeps no adapter.
				if (!list.isEmpty()) {

					// Bind the result on the UI thread
					handler1.post(new Runnable() {
						@Override
						public void run() {
							adapter = new SimpleAdapter(getApplicationContext(), list,
									R.layout.row_ledger_detail, from, to);
							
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
		// Builds a new adapter over the current list so the view shows its present contents.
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
	public void afterTextChanged(Editable edt) {
		// The query is lowercased here because filter lowercases only each row's text.
		String srchTxt = etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);
	}

	/**
	 * Rewrites list in place from listAll; because the adapter wraps that same list object,
	 * notifyDataSetChanged redraws the filtered rows. An empty query restores every row. Otherwise
	 * the query splits on single spaces, and a row stays only if each word starts its search text
	 * or follows a space in it. For "ab cd", a row with "xyz abcd cdx" is kept, because " ab" and
	 * " cd" both occur. Consecutive spaces give empty words, which match every row.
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
				// Every search word must start the text or one of its words
				for (int inc = 0; inc < value.length; inc++) {
					if (search.toLowerCase().startsWith(value[inc])
							|| search.toLowerCase().contains(" " + value[inc])) {
						yn = true;
					} else {
						yn = false;
						break;
					}
				}
				if (yn) {
					list.add(wp);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// No item id is acted on; the default handling runs.
		item.getItemId();
		return super.onContextItemSelected(item);
	}
}
