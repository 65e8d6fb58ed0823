/*
 * Shows per-instrument outstanding positions for the one futures/options type and exchange segment
 * picked on the summary screen. onCreate reads the FutOpt, OT_ExchSeg and OT_Recs extras, titles
 * the screen with them, and calls getMsgs. getMsgs sends the type and segment with the stored user
 * id in a SOAP request on a worker thread. The reply is parsed into the shared list field and
 * bound to the ListView on the UI thread through handler1 and a SimpleAdapter. Rows ignore taps;
 * the text-watcher filter rewrites the same list in place and refreshes the adapter.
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

public class Outstanding_Detail_Actvity extends SherlockFragmentActivity implements
		TextWatcher, View.OnClickListener  {

	private ListView listLedger;
	private TextView tvTitle,tvtitleCmpName;
	private EditText etsearchbox;
	private  TextView txtName, txtShCd, txtCity, txtMobNo,txtheaderName,txtCreditSum, txtDebitSum;
	private ImageButton search;
	private ImageView imgAdd;
	private int top,index;
	private int acctypeposi;
	private LinearLayout ledgertotSum;
	private String json;
	private DatabaseHandler dbh;
	private SQLiteDatabase db;
	private  SimpleAdapter adapter;
	private Handler handler1;
	
	private ArrayList<NameValuePair> paramList;
	/**
	 * Written by the worker thread and shown by the adapter; filter edits it in place.
	 */
	private Vector<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listAll;
	private HashMap<String, String> map;
	private AdapterView.AdapterContextMenuInfo info;

	private double cr=0.0,dr=0.0;
	private DecimalFormat format,formatDec  ;
	private SharedPreferences prefUsrID;	
	private ActionBar mActionBar;
	private boolean bledgerMob,bledgerCity,bledgerNm,bledgerShNm, bledgercr,bledgerdr;

	private String SOAP_ADDRESS_1 = "http://trade-server.example/TradeMobile/service.asmx";
	/**
	 * SOAP method name that getMsgs sends to Server_Name.
	 */
	private String OPTPULLMSG = "jSONGetOutstandingDetail";

	private String Server_Name = "";

	/**
	 * Paired by index with to: sm_desc to LedDesc, ot_bqty to LedBuy, ot_sqty to LedSell, net to
	 * LedNet, ot_avgrate to LedAvrg, ot_closeprice to LedClRt.
	 */
	private String[] from = {"sm_desc", "ot_bqty", "ot_sqty", "net", "ot_avgrate", "ot_closeprice"};
	private int[] to = {R.id.LedDesc, R.id.LedBuy, R.id.LedSell, R.id.LedNet, R.id.LedAvrg, R.id.LedClRt};
	private boolean chkL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outstanding_detail);
		
		listLedger = (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Must be set before getMsgs runs below, since the worker reads it.
		Server_Name = getResources().getString(R.string.trtadeservername);
		
		tvTitle = (TextView) findViewById(R.id.textView1);

		String mFutOpt_title = getIntent().getStringExtra("FutOpt");           // Futures or Options
		String mOT_ExchSeg_title = getIntent().getStringExtra("OT_ExchSeg");   // exchange segment
		String mOT_Recs = getIntent().getStringExtra("OT_Recs");               // In Brackets
		
		// Example: extras "Futures", "FO" and "12" give "FO Futures [12]". A missing extra shows
		// as "null", because string concatenation turns null into that text.
		tvTitle.setText(mOT_ExchSeg_title+" "+mFutOpt_title+" "+"["+mOT_Recs+"]");
		
		// Bound to the main thread, so the adapter posted from the worker is set on the UI thread.
		handler1 = new Handler();
		
		registerForContextMenu(listLedger);

		// Returns at once; the list fills when the reply has been parsed.
		getMsgs();
		
		Shared.myActionBar(Outstanding_Detail_Actvity.this, R.layout.actionbar_main);
		 tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);    
		    
		Context context = getApplicationContext();
		String PreferenceName = getApplicationContext().getPackageName();
		SharedPreferences prefs = context.getSharedPreferences(PreferenceName,Context.MODE_PRIVATE);
		String mycmpnm = prefs.getString("KEY_CompanyName", "");
		 tvtitleCmpName.setText(mycmpnm);
		 listLedger.setOnItemClickListener(mListner);
	}

	/**
	 * On item click listener, does nothing for detail rows
	 * */
	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	// Convert Json to List Hashmap
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json, String[] keys) {
		// Rows come from the "Data" array, one map of trimmed strings per element.
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();

		try {		
			// A null reply or the string "0" yields no rows.
			if (json != null && (!json.equalsIgnoreCase("0"))) {
				JSONObject jsonObj = new JSONObject(json);
				JSONArray jArray = jsonObj.getJSONArray("Data");
				
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();

					for (int j = 0; j < keys.length; j++) {
						map.put(keys[j], json_data.getString(keys[j]).trim());
					}
					list.add(map);
				}			
				return list;
			}
		} catch (Exception ee) {
			list.clear();
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Get outstanding detail from the server in background
	private void getMsgs()
	{
		final Context context = getApplicationContext();
		final	String PreferenceName = getApplicationContext().getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(PreferenceName,Context.MODE_PRIVATE);
		final	String myusrid = prefs.getString("KEY_UserID", "");
		
		final String mFutOpt = getIntent().getStringExtra("FutOpt");    //  FutOpt  Futures
		final String mOT_ExchSeg = getIntent().getStringExtra("OT_ExchSeg");   // ExchSeg
		// Paired by index with vals; type and segment come unchanged from the tapped summary row.
		final String[] param = {"struserid","strFutOpt","strExchSeg"};
		final String[] vals = { myusrid,mFutOpt,mOT_ExchSeg};
		
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking call, run on the worker thread.
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param, vals);
				Log.i("Bg Json (CM)", "" + json);
				// Json in Vector
				
				list = convertJsonStringToListOfHashMap(json, 
						new String[] {"Ot_FutOpt","OT_ExchSeg","sm_desc","ot_bqty","ot_sqty","net","ot_avgrate","ot_closeprice","Closing","ot_dt","Td_order"});
				
				Looper.prepare();
				// An empty result sets no adapter, leaving the list blank.
				if (!list.isEmpty()) {
					handler1.post(new Runnable() {
						@Override
						public void run() {
							adapter = new SimpleAdapter(getApplicationContext(), list,
									R.layout.row_outstanding_detail, from, to);
							listLedger.setAdapter(adapter);
						}
					});}
			}
		});

		t1.start();

	}

				@Override
			public void onClick(View v) {
				// Rebinds list with the row_ledger_list layout but the detail from/to pairing.
				adapter = new SimpleAdapter(this.getApplicationContext(), list,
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
		// Lowercased so it matches the lowercased row text in filter.
		String srchTxt = etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);

	}

	// Filter list by search words
	public void filter(String charText) {
		// Cleared and refilled from listAll on every change.
		list.clear();
		if (charText.length() == 0) {
			list.addAll(listAll);
		} else {
			// A row is kept only if every word starts its search text or follows a space in it;
			// one failing word rejects the row.
			String[] value = charText.split(" ");

			// looping for all arraylist p
			for (HashMap<String, String> wp : listAll) {
				String search = wp.get("search").toString();

				boolean yn = false;
				for (int i = 0; i < value.length; i++) {
					boolean check1 = search.toLowerCase().startsWith(value[i]);
					boolean check2 = search.toLowerCase().contains(" " + value[i]);
					if (check1 || check2) {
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
		// Tells the adapter that the list it holds has changed in place.
		adapter.notifyDataSetChanged();
	}

	//********************************************************************* on Context Menu Call *********************************************************************************************************
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Defers to the superclass for every item.
		item.getItemId();
		return super.onContextItemSelected(item);
	}
	
	
}
