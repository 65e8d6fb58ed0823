/*
 * Shows balance rows per ledger for a chosen financial year and opens LedgerDetailActivity for a
 * tapped row. onCreate starts getYear, an AsyncTask that fetches the year list, fills the spinner
 * and wires its selection listener. Each selection calls getMsgs, which fetches
 * jSONGetLedgerBalance rows on a worker thread and posts the adapter binding through handler1. The
 * loads counter lets only the newest request bind. isFirstTime keeps the placeholder position from
 * reloading until a first load has bound. A row tap turns the spinner's year text into the date
 * range passed on.
 */
package com.Talritro.Bahu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.DatabaseHandler;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LedgerListActivity extends SherlockFragmentActivity implements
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
	private Handler handler1, handler2;
	private TextView txtName, txtShCd, txtCity, txtMobNo, txtheaderName;
	private TextView txtCreditSum, txtDebitSum;
	private double cr = 0.00000, dr = 0.00000;
	private LinearLayout ledgertotSum;
	private boolean bledgercr, bledgerdr, bledgerNm, bledgerCity, bledgerShNm,
			bledgerMob;
	private boolean chkL;

	private String SOAP_ADDRESS_1 = "http://ledger-service.example/TradeMobile/service.asmx";
	/**
	 * Operation called by getMsgs; getYear calls jSONGetLedgerYear instead.
	 */
	private String OPTPULLMSG = "jSONGetLedgerBalance";
	private String Server_Name = "";

	private ArrayList<NameValuePair> paramList;

	/**
	 * Keys pair with the view ids in to by position, so heading fills R.id.ledgerName and Closing
	 * fills R.id.ledgerCl.
	 */
	private String[] from = { "heading", "OpenBal", "Debit", "Credit",
			"Closing" };
	private int[] to = { R.id.ledgerName, R.id.ledgerOP, R.id.ledgerD,
			R.id.ledgerC, R.id.ledgerCl };

	private Spinner spYr;
	private String json;
	private List<String> tmpYear;
	private Vector<HashMap<String, String>> listYr;
	/**
	 * Stays true until a load has bound. Until then, selecting position 0 starts no request, which
	 * leaves the load getYear starts as the only one.
	 */
	private boolean isFirstTime = true;
	/** Counts getMsgs calls, so that only the latest call's reply is bound. */
	private int loads;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activlity_ledgerlist);
		Server_Name = this.getResources().getString(R.string.trtadeservername);
		 

		listLedger = (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		handler1 = new Handler();
		handler2 = new Handler();
		registerForContextMenu(listLedger);
		spYr = (Spinner) findViewById(R.id.spineerYr);
		// Everything else on this screen waits on the year fetch; ledger rows load only after
		// years arrive.
		getYear();
		Shared.myActionBar(this, R.layout.actionbar_main);
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);
		Context context = getApplicationContext();
		SharedPreferences prefPeople = context
				.getSharedPreferences(getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE);
		String mycmpnm = prefPeople.getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		
	}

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

	/**
	 * tempYear is sent as strYear; an empty string is passed for the spinner's first entry.
	 */
	private void getMsgs(final String tempYear) {
		Context context = getApplicationContext();
		SharedPreferences prefPeople = context
				.getSharedPreferences(getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE);
		String myusrid = prefPeople.getString("KEY_UserID", "");

		final String[] param = { "struserid", "strYear" };
		final String[] vals = { myusrid, tempYear };
		// Each call takes the next number, and the posted runnable compares it with loads on the
		// UI thread. If the user picks year A and then year B, and A's reply arrives after B's
		// request began, A's reply is dropped because its load of 1 no longer equals loads of 2.
		final int load = ++loads;
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				String json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param,
						vals);
				Log.i("Bg Json (CM)", "" + json);

				// This is a local variable rather than the field, so a superseded reply never
				// replaces the list the screen uses. ld_dpid is kept for the click handler,
				// although no view shows it.
				final Vector<HashMap<String, String>> list = convertJsonStringToListOfHashMap(
						json,
						new String[] { "heading", "OpenBal", "Debit", "Credit",
								"Closing", "ld_dpid", "Year" });
				Looper.prepare();
				// An empty or failed reply posts nothing, which leaves the rows bound earlier on
				// screen.
				if (!list.isEmpty()) {

					// Bind the result on the UI thread, unless a later year's load has started
					handler1.post(new Runnable() {
						@Override
						public void run() {
							if (load != loads)
								return;
							// The field is replaced only here, on the UI thread, so filter and
							// onClick work on the list the adapter shows.
							LedgerListActivity.this.list = list;
							adapter = new SimpleAdapter(
									getApplicationContext(), list,
									R.layout.row_ledger_list, from, to);

							listLedger.setAdapter(adapter);
							// The click listener is attached only once rows exist.
							listLedger.setOnItemClickListener(mListner);
							isFirstTime = false;
						}
					});
				}
			}
		});
		t1.start();
	}

	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {

			@SuppressWarnings("unchecked")
			String mId = ((HashMap<String, String>) a
					.getItemAtPosition(position)).get("ld_dpid");
			String mIdExchange = ((HashMap<String, String>) a
					.getItemAtPosition(position)).get("heading");
			String year =  spYr.getSelectedItem().toString();
			// The placeholder entry carries no year, so the entry at index 1 of the fetched list
			// is used instead.
			if(year.contains("Select Year"))
			{
				year =tmpYear.get(1).toString();
			}
			// Financial year runs from 1 April to 31 March
			String strfromdate = "20"+year.substring(2,4)+"0401";
			// Characters 2–3 and 5–6 of the year text supply the two-digit years. A text shaped
			// YYYY-YY yields "20" plus the first pair plus 0401 as the start and "20" plus the
			// second pair plus 0331 as the end.
			String strtodate = "20"+year.substring(5,7)+"0331";

					// Rows headed Total, or with an empty heading, open nothing.
					if (!mIdExchange.equals("Total") && !mIdExchange.equals("")) {
						Intent i = new Intent(LedgerListActivity.this,
								LedgerDetailActivity.class);
						
						i.putExtra("id", mId);
						i.putExtra("iExchange", mIdExchange);
						i.putExtra("ifromdate", strfromdate);
						i.putExtra("itodate", strtodate);
						startActivity(i);
					}
		}
	};

	/**
	 * Runs the year request off the UI thread; onPostExecute then runs on the UI thread, so it can
	 * set up the spinner directly.
	 */
	private void getYear() {
		Context context1 = getApplicationContext();
		SharedPreferences prefPeople = context1
				.getSharedPreferences(getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE);
		String myusrid = prefPeople.getString("KEY_UserID", "");
		final String[] param = { "struserid" };
		final String[] vals = { myusrid };
		class MyAsyncTask extends AsyncTask<String, Void, String> {
			private Context mContext;
			private String[] paramsTemp, valsTemp;

			public MyAsyncTask(Context context, String[] params, String[] vals) {
				mContext = context;
				paramsTemp = params;
				valsTemp = vals;
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {
				// Sends jSONGetLedgerYear with the stored user id; the reply string goes to
				// onPostExecute.
				return WebSerice.soapSend(Server_Name,
						"jSONGetLedgerYear", param, vals);
			}

			@Override
			protected void onPostExecute(String result) {

				// Each Data element contributes its cYEar value. An empty or failed reply leaves
				// the spinner without an adapter, and no ledger rows load.
				listYr = convertJsonStringToListOfHashMap(result,
						new String[] { "cYEar" });
				
				if (!(listYr.size() == 0)) {
					tmpYear = new ArrayList<String>();
					for (int i = 0; i < listYr.size(); i++) {
						tmpYear.add(listYr.get(i).get("cYEar"));
					}
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
							LedgerListActivity.this,
							android.R.layout.simple_spinner_item, tmpYear);
					dataAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spYr.setAdapter(dataAdapter);

					spYr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Any later position loads that year's rows. Position 0 reloads with
							// an empty year, but only after the first load has bound.
							if (position != 0) {
								if (tmpYear != null
										|| tmpYear.size() != 0) {
									String year = spYr.getSelectedItem().toString();
									getMsgs(year);
								}
							} else {
								if (isFirstTime) {

								} else {
									getMsgs("");
								}
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					// A fresh adapter selects position 0, so the first load starts here with an
					// empty year; the listener holds that case back while isFirstTime is true.
					if (spYr.getSelectedItemPosition() == 0) {
						getMsgs("");

					}
				}
			}
		}

		new MyAsyncTask(getApplicationContext(), param, vals).execute("");
		
	}

	@Override
	public void onClick(View v) {
		// Builds a new adapter over the current list field.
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
	public void afterTextChanged(Editable edt) {
		// The query is lowercased here since filter lowercases only each row's text.
		String srchTxt = etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);
	}

	/**
	 * Works in place on list, the same object the adapter wraps, so notifyDataSetChanged shows the
	 * result. An empty query refills from listAll. Otherwise a row stays only when each
	 * space-separated word starts its search text or follows a space in it. For example, "ne ac"
	 * keeps "new account" but drops "renew account".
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
		// No item is handled here; the default handling runs.
		item.getItemId();
		return super.onContextItemSelected(item);
	}

}
