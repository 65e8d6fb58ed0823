/*
 * Shows a summary of the signed-in user's outstanding positions, one row per futures/options type
 * and exchange segment, with a record count. onCreate calls getMsgs, which reads the stored user
 * id and sends a SOAP request on a worker thread. The reply is parsed into the shared list field,
 * then bound to the ListView through a SimpleAdapter on the UI thread via handler1. Tapping a row
 * hands its three values to the detail screen when the type is "Futures", and to the options
 * screen otherwise. The text-watcher filter rewrites the same list in place and refreshes the
 * adapter.
 */
package com.Talritro.Bahu;

import android.content.Context;
import android.content.Intent;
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

public class Outstanding_Actvity extends SherlockFragmentActivity implements
		TextWatcher, View.OnClickListener  {

	private ListView listLedger;
	private TextView tvtitleCmpName;
	private EditText etsearchbox;
	private  TextView txtName, txtShCd, txtCity, txtMobNo,txtheaderName,txtCreditSum, txtDebitSum;
	private ImageButton search;
	private ImageView imgAdd;
	private int top,index;
	private int acctypeposi;
	private LinearLayout ledgertotSum;
	/**
	 * Raw reply of the last fetch, written by the worker thread in getMsgs.
	 */
	private String json;
	private DatabaseHandler dbh;
	private SQLiteDatabase db;
	private  SimpleAdapter adapter;
	private Handler handler1;
	
	private ArrayList<NameValuePair> paramList;
	/**
	 * Replaced by the worker thread and displayed by the adapter; filter mutates it in place so
	 * the adapter sees the change.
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
	private String OPTPULLMSG = "jSONGetOutstandingSummary";

	private String Server_Name = "";

	/**
	 * Paired by index with to, so Ot_FutOpt fills LedFetOpt, OT_ExchSeg fills LedIndex and Recs
	 * fills LedRcrd; both arrays must keep the same length and order.
	 */
	private String[] from = {"Ot_FutOpt", "OT_ExchSeg", "Recs"};
	private int[] to = {R.id.LedFetOpt, R.id.LedIndex, R.id.LedRcrd};
	private boolean chkL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outstanding);
		
		// getMsgs uses Server_Name as the endpoint, so it must be set before the call below.
		Server_Name = getResources().getString(R.string.trtadeservername);
		listLedger = (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Created on the main thread, so runnables the worker posts to it run where views may be
		// touched.
		handler1 = new Handler();
		
		registerForContextMenu(listLedger);

		// Returns at once; rows appear later, when the worker posts the adapter.
		getMsgs();
		
		Shared.myActionBar(Outstanding_Actvity.this, R.layout.actionbar_main);
		 tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);    
		    
		Context context = getApplicationContext();
		String PreferenceName = getApplicationContext().getPackageName();
		// Same preferences file that getMsgs reads KEY_UserID from.
		SharedPreferences prefs = context.getSharedPreferences(PreferenceName,Context.MODE_PRIVATE);
		String mycmpnm = prefs.getString("KEY_CompanyName", "");
		 tvtitleCmpName.setText(mycmpnm);
		 listLedger.setOnItemClickListener(mListner);
	}

	// Opens the futures detail or the options screen for the tapped row
	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Each row is a map built by convertJsonStringToListOfHashMap, so these keys must be
			// among the ones requested there.
			String mOt_FutOpt  = ((HashMap<String, String>)parent.getItemAtPosition(position)).get("Ot_FutOpt");
			String mOT_ExchSeg = ((HashMap<String, String>)parent.getItemAtPosition(position)).get("OT_ExchSeg");
			String mOT_Recs = ((HashMap<String, String>)parent.getItemAtPosition(position)).get("Recs");
			
			// Case-sensitive match; every other value goes to the options screen. Values are never
			// null, since the parser drops the whole result when any key is missing.
			if(mOt_FutOpt.equals("Futures")){
				Intent i = new Intent(Outstanding_Actvity.this, Outstanding_Detail_Actvity.class);
				// The detail screen reads these three extra keys in onCreate and getMsgs.
				i.putExtra("FutOpt", mOt_FutOpt);
				i.putExtra("OT_ExchSeg", mOT_ExchSeg);
				i.putExtra("OT_Recs", mOT_Recs);
				startActivity(i);
			}else{
				Intent i = new Intent(Outstanding_Actvity.this, outstanding_option_activity.class);
				i.putExtra("FutOpt", mOt_FutOpt);
				i.putExtra("OT_ExchSeg", mOT_ExchSeg);
				i.putExtra("OT_Recs", mOT_Recs);
				startActivity(i);
			}
		}
	};
	
	// Convert Json to List Hashmap
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json, String[] keys) {
		// Expects an object whose "Data" array holds one object per row; each row becomes a map of
		// the requested keys with trimmed string values.
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();

		try {		
			// A null reply or the string "0" gives an empty list.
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

	// Get outstanding summary from the server in background
	private void getMsgs()
	{
		final Context context = getApplicationContext();
		final	String PreferenceName = getApplicationContext().getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences(PreferenceName,Context.MODE_PRIVATE);
		final	String myusrid = prefs.getString("KEY_UserID", "");
		// Paired by index with vals; strYear is sent empty.
		final String[] param = {"struserid","strYear"};
		final String[] vals = { myusrid,""};
		
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking network call, kept off the UI thread.
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param, vals);
				Log.i("Bg Json (CM)", "" + json);
				
				list = convertJsonStringToListOfHashMap(json, 
						new String[] {"OT_AsOn","Ot_FutOpt", "OT_ExchSeg", "Recs","ordr"});
				
				Looper.prepare();
				// With no rows no adapter is set, so the screen stays empty and adapter stays
				// null.
				if (!list.isEmpty()) {
					handler1.post(new Runnable() {
						@Override
						public void run() {
							// OT_AsOn and ordr stay in each map but are not shown, because only
							// the keys in from are bound.
							adapter = new SimpleAdapter(getApplicationContext(), list,
									R.layout.row_outstanding_list, from, to);
							listLedger.setAdapter(adapter);
						}
					});}
			}
		});

		t1.start();

	}

				@Override
			public void onClick(View v) {
				// Rebinds the current list with the row_ledger_list layout and the same from/to
				// pairing.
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
		// Lowercased here; filter lowercases each row's text too, so matching ignores case.
		String srchTxt = etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);

	}

	// Filter list by search words
	public void filter(String charText) {
		// Rebuilt from listAll on each change, so earlier filtering never narrows later results.
		list.clear();
		if (charText.length() == 0) {
			list.addAll(listAll);
		} else {
			// Each space-separated word must match the start of the row's search text or the start
			// of a word inside it. Example: "ni fu" matches "nifty futures", but "ift" does not.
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
		// Needed because list is changed in place, not replaced.
		adapter.notifyDataSetChanged();
	}

	//********************************************************************* on Context Menu Call *********************************************************************************************************
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Leaves all handling to the superclass.
		item.getItemId();
		return super.onContextItemSelected(item);
	}
	
	
}
