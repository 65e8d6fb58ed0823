/*
 * Shows the records that a remote service returns for one date and segment. onCreate reads the
 * date and segment values from the launching intent, shows the date and the stored company name,
 * then calls getMsgs. getMsgs makes the service call on a new thread; a reply of "0" posts a "No
 * Record Found..." dialog, otherwise the JSON reply becomes rows through
 * convertJsonStringToListOfHashMap and an adapter showing RefNo, Particular and Amount is posted
 * back to the UI thread. The list field is shared by the worker thread, the adapter and filter.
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

public class activity_accounting extends SherlockFragmentActivity implements TextWatcher,View.OnClickListener {



	private TextView txtCreditSum,txtDebitSum;
	private EditText etsearchbox;
	private ListView listLedger;
	private LinearLayout ledgertotSum;

	private DatabaseHandler dbh;
	private ImageView imgAdd;
	private ImageButton search;
	
	private TextView tvtitleCmpName;
	private int index;
	private int top;
	private SimpleAdapter adapter;
	private DecimalFormat format,formatDec;
	private double cr = 0,dr=0;
	private ActionBar mActionBar;
	private SQLiteDatabase db;
	private boolean bledgerNm,bledgerCity,bledgerShNm,bledgerMob,bledgercr,bledgerdr;
	private boolean chkL;
	private AdapterView.AdapterContextMenuInfo info;
	private TextView txtName,txtCity,txtShCd,txtMobNo,txtheaderName;
	private SharedPreferences prefUsrID;
	private int acctypeposi;
	
	
	private String mSegment="",mDayMonYear="",mDateToNumeric="",mKey="";
	/**
	 * Pairs with to by position: RefNo fills LedRefNo, Particular fills LedParticular and Amount
	 * fills LedAmount, so both arrays must keep the same length and order.
	 */
	private String[] from = {"RefNo","Particular","Amount"};
	private int[] to = {R.id.LedRefNo,R.id.LedParticular,R.id.LedAmount};

	/**
	 * Replaced by the worker thread in getMsgs; the adapter holds this same instance, and filter
	 * edits it in place so that notifyDataSetChanged shows the change.
	 */
	private Vector<HashMap<String, String>> list;
	private String json;
	private String SOAP_ADDRESS_1 = "http://trade-service.example/TradeMobile/service.asmx";
	private ArrayList<NameValuePair> paramList;
	private ArrayList<HashMap<String, String>> listAll;
	/**
	 * Name of the remote operation passed to WebSerice.soapSend.
	 */
	private String OPTPULLMSG = "jSONGetTradesForDate";
	private String Server_Name = "";

	private HashMap<String, String> map;

	private Handler handler1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_accounting);

		
		listLedger = (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Created on the UI thread in onCreate, so runnables the worker posts here run on the UI
		// thread, where the views may be touched.
		handler1 = new Handler();



		registerForContextMenu(listLedger);


		mSegment = getIntent().getStringExtra("iSegment");
		mDayMonYear = getIntent().getStringExtra("iDayMonYear");
		// The numeric date and the segment key are sent with the request; the display date is only
		// shown as the title.
		mDateToNumeric = getIntent().getStringExtra("iDateToNumeric");

		mKey=getIntent().getStringExtra("iSegmentKey");
		TextView txtTitle=(TextView) findViewById(R.id.textView1);
		txtTitle.setText(mDayMonYear);

		Shared.myActionBar(activity_accounting.this,R.layout.actionbar_main);


		// Server name from resources, passed as the first argument of each soapSend call.
		Server_Name=getResources().getString(R.string.trtadeservername);

		tvtitleCmpName=(TextView) findViewById(R.id.textViewLabel);
		// Read from the app's private preferences file named after the package; an empty string is
		// shown if no name was stored.
		String mycmpnm=getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),Context.MODE_PRIVATE).getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);

		// The fetch is asynchronous, so the list stays empty until the posted adapter runnable
		// runs.
		getMsgs();

		listLedger.setOnItemClickListener(mListner);
	}

	AdapterView.OnItemClickListener mListner =new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		}
	};


	/* In order to convert the json string to a list of hashmap */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json, String[] keys) {
		// Returns an empty list for a null reply or "0", the service's no-data answer.
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try {
			if (json == null || json.equalsIgnoreCase("0"))
				return list;

			// Expects an object whose "Data" array holds one object per row; if any row lacks any
			// requested key, getString throws and the catch clears every row parsed so far.
			JSONArray jArray = (new JSONObject(json)).getJSONArray("Data");

			for (int i = 0; i < jArray.length(); ++i) {
				JSONObject json_data = jArray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				for (int j = 0; j < keys.length; j++)
					map.put(keys[j], json_data.getString(keys[j]).trim());
				list.add(map);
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
		final String myusrid=getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),Context.MODE_PRIVATE).getString("KEY_UserID", "");

		// Parameter names pair by position with vals: struserid takes the user id, strDate the
		// numeric date and strSegment the segment key.
		final String[] param = new String[] { "struserid","strDate","strSegment"};

		final String[] vals = new String[] {myusrid,mDateToNumeric,mKey};

		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				json = WebSerice.soapSend(Server_Name,OPTPULLMSG, param, vals);
				Log.i("Bg Json (CM)", "" + json);
				if (json.equals("0")) {
					handler1.post(new Runnable() {
						@Override
						public void run() {
							Shared.AlertDialog(activity_accounting.this,"No Record Found...");
						}
					});
				} else {
					list = convertJsonStringToListOfHashMap(json, new String[] { "RefNo","Particular","Amount" });
					Looper.prepare();
					// An empty result posts nothing and shows no dialog, so the list simply stays
					// blank.
					if (!list.isEmpty()) {
						handler1.post(new Runnable() {

							@Override
							public void run() {
								adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.row_accounting, from, to);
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

		// Rebinds the current rows with a different row layout, keeping the same from/to mapping.
		adapter = new SimpleAdapter(getApplicationContext(), list,R.layout.row_ledger_detail, from, to);
		listLedger.setAdapter(adapter);


	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Lowercased so it compares with the lowercased search values in filter.
		String srchTxt=etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);
	} 

	/**
	 * Rebuilds list in place from listAll: empty text restores every row; otherwise each
	 * space-separated word must start the row's "search" value or follow a space inside it.
	 * Example: text "ab cd" against "Abc Cde" lowers to "abc cde"; "ab" is a prefix and " cd"
	 * occurs, so the row stays; text "ab xy" fails on "xy", breaks and drops it.
	 */
	public void filter(String charText) {

		list.clear();

		if(charText.length()==0){
			list.addAll(listAll);
		} else {
			String[] value = charText.split(" ");
			for(HashMap<String, String> wp : listAll){
				String search=wp.get("search").toString();
				boolean yn=false;
				for(int i=0; i < value.length; i++){
					if(search.toLowerCase().startsWith(value[i]) || search.toLowerCase().contains(" "+value[i])){
						yn=true;
					}else {yn = false; break;}	
				}
				if(yn){list.add(wp);}
			}
		} 
		adapter.notifyDataSetChanged();
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// No menu ids are handled, so every item falls through to the default handling.
		switch (item.getItemId()) {
		default:
			break;
		}


		return super.onContextItemSelected(item);
	}



}
