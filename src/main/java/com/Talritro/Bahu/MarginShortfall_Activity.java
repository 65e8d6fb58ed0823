/*
 * Shows the user's margin shortfall per exchange segment, fetched with a SOAP call for the user ID
 * stored in preferences. getMsgs runs the call on a plain thread, parses the JSON "Data" rows into
 * maps of nine margin fields, and posts to handler1 so the SimpleAdapter is bound on the UI
 * thread. The from and to arrays map each field to its view in the row. onClick rebinds the same
 * rows with the ledger row layout. filter rebuilds the shown rows from listAll, keeping those
 * whose search text matches every typed word.
 */
package com.Talritro.Bahu;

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

public class MarginShortfall_Activity extends SherlockFragmentActivity implements View.OnClickListener,TextWatcher
{
	private SimpleAdapter adapter;
	private SharedPreferences prefUsrID;
	private ActionBar mActionBar;
	private TextView tvtitleCmpName;
	private SQLiteDatabase db;
	private DatabaseHandler dbh;

	private Handler handler1;
	private boolean bledgerNm,bledgerMob,bledgerdr,bledgercr,bledgerShNm,bledgerCity;
	private ImageButton search;
	private TextView txtheaderName;
	private EditText etsearchbox;

	AdapterView.AdapterContextMenuInfo info;
	private TextView txtCreditSum,txtDebitSum,txtName,txtMobNo,txtCity,txtShCd;
	private int acctypeposi,top;
	private int index;
	private LinearLayout ledgertotSum;
	private DecimalFormat format,formatDec;
	private ListView listLedger;
	private double cr = 0, dr = 0;
	private Vector<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listAll;
	private HashMap<String, String> map;
	private String json;
	private boolean chkL;
	private ImageView imgAdd;
	private ArrayList<NameValuePair> paramList;
	private String SOAP_ADDRESS_1 = "http://trade.example/TradeMobile/service.asmx";
	private String OPTPULLMSG = "jSONGetMarginShortFall";
	private String Server_Name ="";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marginshortfall);
        Server_Name=getResources().getString(R.string.trtadeservername);
		listLedger = (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Created in onCreate on the UI thread, so runnables posted to it from the worker thread
		// touch the ListView safely; it must exist before getMsgs starts.
		handler1 = new Handler();
		
		registerForContextMenu(listLedger);
        getMsgs();

		//Applying Theme for ActionBar
		Shared.myActionBar(this, R.layout.actionbar_main);
		tvtitleCmpName=(TextView)findViewById(R.id.textViewLabel);
		String mycmpnm = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE).getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		
		listLedger.setOnItemClickListener(mListner);
       
    }
	
	/**
	 * Any parse error or missing field empties the result, so a row lacking, say, "ShortFall"
	 * yields no rows at all. A null input or "0" also gives an empty list.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json, String[] keys) {
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();	
		try {
			if(json != null && !json.equalsIgnoreCase("0")) {

				JSONObject jRoot = new JSONObject(json);
				JSONArray jArray = jRoot.getJSONArray("Data");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);

					HashMap<String, String> map = new HashMap<String, String>();
					for(int j = 0; j < keys.length; j++) {
						map.put(keys[j], json_data.getString(keys[j]).trim());
					}
					
					list.add(map);
				}
			}
		}
		catch(Exception e) {
			list.clear();
		}

		return list;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void getMsgs() {
		String myusrid = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE).getString("KEY_UserID", "");
		
		final String[] param = { "struserid"};
		final String[] vals = { myusrid };
	
		Thread t1 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the UI thread; json and list are fields, so the posted runnable reads
				// the list assigned here.
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG,param, vals);
				Log.i("Bg Json (CM)", String.valueOf(json));
				list = convertJsonStringToListOfHashMap(json, new String[]{"ExchSeg", "fm_spanmargin",
					"fm_exposurevalue", 
					"fm_buypremmargin",
					"fm_initialmargin",
					"fm_additionalmargin",
					"fm_collected",
					"margin",
					"ShortFall"});
				Looper.prepare();
				// An empty result, which also covers any parse failure, leaves the ListView
				// without an adapter.
				if(!list.isEmpty())
				{
	                handler1.post(new Runnable() {
	                    @Override
	                    public void run() {
	                    	adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.row_marginshortfall_list, from, to);
	                    	listLedger.setAdapter(adapter);
	                       
	                    }
	                    
	                });
	                
				}
				

			}
		});
		t1.start();
	}
	 /**
	  * from and to are parallel: the key at index i fills the view at index i, so "margin" goes to
	  * LedTotal and "ShortFall" to LedShortfall. Both must keep the same length and order.
	  */
	 private String[] from = {"ExchSeg", "fm_spanmargin",
			 "fm_exposurevalue", 
			 "fm_buypremmargin",
			 "fm_initialmargin",
			 "fm_additionalmargin",
			 "fm_collected",
			 "margin",
			 "ShortFall"
	 };
	 private int[] to = {R.id.LedExchSeg,R.id.LedSPAN,R.id.LedExposure,
			 								R.id.LedPremium,R.id.LedInitial,
			 								R.id.LedAdditional,R.id.LedCollected,R.id.LedTotal,
			 								R.id.LedShortfall};

	AdapterView.OnItemClickListener mListner =new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long row)
		{	
		}
	};


	@Override
	public void onClick(View v) 
	{
		// Rebinds the current rows with row_ledger_list, reusing the same from/to mapping.
		adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.row_ledger_list, from, to);
    	listLedger.setAdapter(adapter);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// The search text is lowercased here; filter lowercases each row's text to match.
		String srchTxt = etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Empties the shared list in place and refills it from listAll. Empty text restores every row.
	 * Otherwise each space-separated word must start the row's "search" value or start one of its
	 * later words. For "nse fo segment", the query "fo" keeps the row through " fo", but "fo xyz"
	 * drops it.
	 */
	public void filter(String charText) 
	{
		list.clear();
		
		if (charText.length() == 0) 
		{
			list.addAll(listAll);
		}
		else
		{
			String value [] = charText.split(" ");
			
			for ( HashMap<String, String> wp : listAll )
			{				
				String search = wp.get("search").toString();
				
				boolean yn = false;
				for (int i=0;i< value.length; i++)
				{
					if ( search.toLowerCase().startsWith(value[i]) || search.toLowerCase().contains(" "+value[i]))
					{
						yn = true;
					}
					else
					{
						yn = false;
						// One failed word rejects the row, so the remaining words are not checked.
						break;
					}
				}
					
				if(yn)
					list.add(wp);
			}
		}
		
		// The adapter holds this same list object, so notifying it is enough to redraw the
		// filtered rows.
		adapter.notifyDataSetChanged();
	}
	
	
}
