/*
 * Fetches trade rows for one scrip and segment from a SOAP service and shows them in a list.
 * onCreate picks one of two layouts by whether the "iSegmentKey" extra contains "D", then calls
 * getMsgs. getMsgs starts a worker thread that calls WebSerice.soapSend and turns the JSON "Data"
 * array into maps with convertJsonStringToListOfHashMap. It then posts adapter creation back
 * through handler1. The same "D" test chooses the parsed field names, the row layout and the
 * from/to or from2/to2 bindings, so all three must stay in step. The shared field list holds the
 * rows the adapter and filter work on.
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

public class activity_sec_detail extends SherlockFragmentActivity implements TextWatcher, View.OnClickListener {

	private ImageView imgAdd;
	private ListView listLedger;
	private TextView txtheaderName;
	private EditText etsearchbox;
	private ImageButton search;
	private SimpleAdapter adapter;
	private TextView tvtitleCmpName;

	private TextView txtCreditSum;
	private TextView txtDebitSum;
	private TextView txtName;

	private TextView txtMobNo;
	private TextView txtCity;
	private TextView txtShCd;
	private SharedPreferences prefUsrID;
	private ActionBar mActionBar;
	private TextView tvSecurityDescription;
	private TextView tvTitle;
	
	private DatabaseHandler dbh;
	private SQLiteDatabase db;
	private double cr = 0;
	private double dr = 0;
	private boolean bledgerdr,bledgercr=false,bledgerNm,
			bledgerShNm,bledgerMob,bledgerCity=false;

	private DecimalFormat format;
	private DecimalFormat formatDec;
	private Vector<HashMap<String, String>> list ;
	private int acctypeposi;
	private LinearLayout ledgertotSum;

	private int top;
	private int index;

	
	private ArrayList<HashMap<String, String>> listAll;

	private AdapterView.AdapterContextMenuInfo info;
	private Handler handler1;
	private boolean chkL;
	private String SOAP_ADDRESS_1 = "http://tradeservice.example/TradeMobile/service.asmx";
	/**
	 * Operation name passed to WebSerice.soapSend together with Server_Name.
	 */
	private String OPTPULLMSG = "jSONGetTrxItemsDetail";
	/**
	 * Filled from a string resource in onCreate, before getMsgs starts the worker that reads it.
	 */
	private String Server_Name = "";
	/**
	 * Raw response, written on the worker thread; only the parsed list is used afterwards.
	 */
	private String json;
	/**
	 * Set in getMsgs and read both on the worker and in the posted runnable to pick the field set
	 * and bindings.
	 */
	private String mKey = "";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// Segment keys containing "D" use the inward/outward layout
		String mS = getIntent().getStringExtra("iSegmentKey");
		if(mS.contains("D"))
		{
			setContentView(R.layout.activity_segment2);
		}else{
			setContentView(R.layout.activity_sec_detail);
		}
		// Both layouts must contain listViewLedger and textView1, since these lookups run
		// whichever layout was set.
		listLedger = (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		Server_Name = getResources().getString(R.string.trtadeservername);
		tvTitle = (TextView) findViewById(R.id.textView1);
		
		if(mS.contains("D"))
		{
			// Only the "D" layout is looked up for SecurityDescription; its header is relabelled
			// "Date" to match the TradeDate column shown there.
			tvSecurityDescription = (TextView) findViewById(R.id.SecurityDescription);
			tvSecurityDescription.setText("Date");
		}
		
		String mSegment = getIntent().getStringExtra("iSegment");
		
		tvTitle.setText(mSegment);
		// Created here on the UI thread, so runnables posted by the worker run on that thread; it
		// must exist before getMsgs starts the worker.
		handler1 = new Handler();
		registerForContextMenu(listLedger);
		// Returns at once; rows appear later, when the worker posts the adapter.
		getMsgs();
		Shared.myActionBar(activity_sec_detail.this, R.layout.actionbar_main);
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);

		String packName = getApplicationContext().getPackageName();

		SharedPreferences pref1 = getApplicationContext().getSharedPreferences(packName, Context.MODE_PRIVATE);

		String mycmpnm = pref1.getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);

		listLedger.setOnItemClickListener(mListner);

	}
	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {
        @Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long k) {
        }
	};

	/**
	 * Expects an object whose "Data" array holds one object per row, and builds one map per row
	 * containing only the keys in valuesStr, with trimmed string values. For example,
	 * {"Data":[{"Inward":" 5 "}]} with keys {"Inward"} gives one map, "Inward" to "5". A null
	 * response or the text "0" gives an empty list.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(
		String json, String[] valuesStr) {
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try {
			if (json == null || json.equalsIgnoreCase("0")) {
				list.clear();
				return list;
			}
			JSONObject jOb = new JSONObject(json);
			
			// Rows are delivered in the "Data" array
			JSONArray jArray = jOb.getJSONArray("Data");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();

				for (int k = 0; k < valuesStr.length; k++) {
					// getString throws when a row lacks a requested key, so one incomplete row
					// sends control to the catch.
					map.put(valuesStr[k], json_data.getString(valuesStr[k]).trim());
					
				}

				list.add(map);

			}
		} catch (Exception e) {
			// Any parse failure discards rows already added, so callers get either every row or
			// none.
			list.clear();
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private ArrayList<NameValuePair> paramList;
	private void getMsgs()
	{
		String packName = getApplicationContext().getPackageName();
		SharedPreferences pref = getApplicationContext().getSharedPreferences(packName, Context.MODE_PRIVATE);
		String myusrid =pref.getString("KEY_UserID", "");
		
		String mScrCdN = getIntent().getStringExtra("istrScripCd");
		mKey = getIntent().getStringExtra("iSegmentKey");
		
		// Names and values are matched by position, so param[i] is sent with vals[i]; a missing
		// user id is sent as "".
		String[] param = { "struserid", "strSegment", "strScripCd" };
		String[] vals = { myusrid, mKey, mScrCdN };
	    
	    // The SOAP call runs off the UI thread; only the adapter work is posted back.
	    Thread t = new Thread(new Runnable() {
            public void run() {
            	json = WebSerice.soapSend(Server_Name,OPTPULLMSG, param,
            			vals);
               Log.i("Bg Json (CM)", ""+json);
           	// The field names requested here must match from2 (a key containing "D", as in
           	// onCreate) or from, which bind them to row views.
           	if(mKey.contains("D"))
           	{
           		list = convertJsonStringToListOfHashMap(json,
        				new String[] { "TradeDate","Particulars","Inward","Outward"});
           	}else{
           		list = convertJsonStringToListOfHashMap(json,
           				new String[] { "TradeDate", "td_stlmnt", "Bqty","BAmt","Sqty","SAmt", "NQty","NAmt","Avgrate"});
           	}
        		
               Looper.prepare();
               // An empty list (null, "0" or a failed parse) leaves the list view without an
               // adapter.
               if(!list.isEmpty())
               {
            	   // setAdapter must run on the UI thread, so it goes through handler1; the keys
            	   // parsed above must match from2 or from for the columns to fill.
            	   handler1.post(new Runnable() {
            		   @Override
            		   public void run() {
            			   if(mKey.contains("D"))
            			   {
            				   adapter = new SimpleAdapter(
            						   getApplicationContext(), list, R.layout.row_segmentlist2,
            						   from2, to2);
            			   }else{
            				   adapter = new SimpleAdapter(
            						   getApplicationContext(), list, R.layout.row_sec_detail,
            						   from, to);
            			   }
            			   listLedger.setAdapter(adapter);
            		   }
            	   });
               }
        }
        
        });
        t.start();
	}
	
	@Override
	public void onClick(View arg0) {
		// Always binds with from/to and row_ledger_list, whatever mKey holds.
		adapter = new SimpleAdapter(
				getApplicationContext(), list, R.layout.row_ledger_list,
				from, to);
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
		// Lowercases the query so filter can match it against lowercased row text.
		String srchTxt = etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);
	}

	/**
	 * Rebuilds list in place from listAll; empty text restores every row. A row is kept only if
	 * every space-separated term starts the row's "search" text or starts a word in it. For
	 * example, "search" = "alpha beta" matches "be" through " be" but not "eta", so "a be" keeps
	 * the row and "eta" drops it.
	 */
	public void filter(String charText) {
		list.clear();
		if (charText.length() == 0) {

			list.addAll(listAll);

		} else {

			String[] value = charText.split(" ");
			boolean yn=false;
			for (HashMap<String, String> wp : listAll) {

				String search = wp.get("search").toString();

				for (int i=0;i<value.length;i++) {

					if (search.toLowerCase().startsWith(value[i]) || search.toLowerCase().contains(" "+value[i])) {
						yn=true;
					} else{
						yn=false;
						break;
					}
				}
				if(yn){
					list.add(wp);
				}
			}
		}
		// list is the object the adapter was built on, so this redraws the filtered rows.
		adapter.notifyDataSetChanged();
	}

	 /**
	  * Each from[i] key is shown in view to[i]; both arrays have nine entries and must stay
	  * parallel.
	  */
	 private String[] from = {  "TradeDate", "td_stlmnt", "Bqty","BAmt","Sqty","SAmt", "NQty","NAmt","Avgrate" };
	    // The fields to bind to.
	    private int[] to = { R.id.LedDate, R.id.LedSetment, R.id.LedBQty, R.id.LedBAmt,R.id.LedSQty, R.id.LedSAmt,   R.id.LedNQty,
	    		R.id.LedNAmt,
	    		R.id.LedAvgRt };
	    
	    /**
	     * In the "D" layout TradeDate is shown in LedSSName; from2 and to2 both hold four entries.
	     */
	    private String[] from2 = {  "TradeDate", "Particulars", "Inward","Outward"};
	    private int[] to2 = {  R.id.LedSSName, R.id.LedParticulars, R.id.LedBQty,R.id.LedSQty , };

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		item.getItemId();
		return super.onContextItemSelected(item);
	}
	

}
