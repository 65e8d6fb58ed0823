/*
 * Shows the twelve months as a list. Tapping a month lists that month's trade dates for one
 * segment, and tapping a date opens that date's screen. onCreate starts two worker threads. One
 * builds the month rows and posts the adapter to the UI thread through handler1. The other asks
 * the trade service for the dates of the stored user and the intent's iKey, and stores them in
 * listDate. The two threads finish independently, and onItemClick uses whatever listDate holds at
 * the moment of the tap. afterTextChanged and filter narrow list from listAll and refresh the same
 * adapter in place.
 */
package com.Talritro.Bahu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class MyCalendarActivity extends SherlockFragmentActivity implements
		TextWatcher,View.OnClickListener {

	private TextView textView1Tital;
	
	/**
	 * Both are replaced in onCreate from the launching intent, and become null if that extra is
	 * missing.
	 */
	private String mCashSegment = "";
	private String mKey="";
	private int acctypeposi;
	
	private String SOAP_ADDRESS_1 = "http://tradeservice.example/TradeMobile/service.asmx";
	/**
	 * Operation name passed to WebSerice.soapSend together with Server_Name, which is read from
	 * resources in onCreate.
	 */
	private String OPTPULLMSG = "jSONGetTrxDates";
	private String Server_Name="";

	private TextView	tvtitleCmpName;

	private ListView listLedger;

	private int index;

	private DecimalFormat formatDec;

	private String json;

	private DecimalFormat format;

	/**
	 * The rows the adapter shows. getMsgs's thread assigns this field, and filter clears and
	 * refills it in place so the adapter keeps pointing at the same object.
	 */
	private Vector<HashMap<String, String>> list;
	private SQLiteDatabase db;
	private DatabaseHandler dbh;

	private SharedPreferences prefUsrID;

	private HashMap<String, String> map;

	private ArrayList<NameValuePair> paramList;

	private int top;

	private SimpleAdapter adapter;

	private ActionBar mActionBar;

	private boolean chkL;

	private boolean bledgerMob;

	private boolean bledgerdr;

	private boolean bledgercr;

	private AdapterView.AdapterContextMenuInfo info;

	private LinearLayout ledgertotSum;

	private TextView txtCreditSum;

	private TextView txtDebitSum;

	private double cr=0.00;

	private double dr=0.00;

	private boolean bledgerNm;

	private boolean bledgerCity;

	private ImageView imgAdd;

	private ImageButton search;

	private EditText etsearchbox;

	private TextView txtheaderName;

	private TextView txtShCd;

	private TextView txtCity;

	private TextView txtMobNo;

	private TextView txtName;

	private Handler handler1, handler2;

	private boolean bledgerShNm;

	private ArrayList<HashMap<String, String>> listAll;
	/**
	 * Trade dates from the service, each map holding td_Dt and Segment. It stays null until
	 * getDateData's thread finishes, and an unparsable reply leaves it empty.
	 */
	private Vector<HashMap<String, String>> listDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monthlist);
		
		Server_Name=getResources().getString(R.string.trtadeservername);
        listLedger = (ListView) findViewById(R.id.listViewLedger);

        listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
       
        // Created on the main thread, so runnables posted from the worker threads run on the UI
        // thread, where views may be touched.
        handler1 = new Handler();
        handler2 = new Handler();

        
        registerForContextMenu(listLedger);
        
        Shared.myActionBar(this,R.layout.actionbar_main);
        tvtitleCmpName = (TextView)findViewById(R.id.textViewLabel);
        // Reads from the preferences file named after the package. If no name is stored, the title
        // is blank.
        String mycmpnm= getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName","");
			
		tvtitleCmpName.setText(mycmpnm);

                       
            listLedger.setOnItemClickListener(mListner);

     		textView1Tital=(TextView) findViewById(R.id.textView1);
     		// iCashSegment is only shown as the title, while iKey is sent to the service as
     		// strSegment.
     		mCashSegment=getIntent().getStringExtra("iCashSegment");
     		mKey=getIntent().getStringExtra("iKey");
     		textView1Tital.setText(mCashSegment);
     		

    		// Both calls only start threads and return at once. A tap that comes before the date
    		// reply gets the "No Record Found..." alert.
    		getMsgs();
        	getDateData();
	}
	
	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Offers the tapped month's trade dates (td_Dt is dd/MM/yyyy); a tapped date opens its trades.
			final ArrayList<HashMap<String, String>> days = new ArrayList<HashMap<String, String>>();
			ArrayList<String> dates = new ArrayList<String>();
			// Iterating the empty days list when listDate is null makes a tap before the reply end
			// in the no-record alert.
			for (HashMap<String, String> d : listDate == null ? days : listDate)
				if (Integer.parseInt(d.get("td_Dt").substring(3, 5)) == position + 1) {
					days.add(d);
					dates.add(d.get("td_Dt"));
				}
			if (days.isEmpty()) {
				Shared.AlertDialog(MyCalendarActivity.this, "No Record Found...");
				return;
			}
			// days and dates are filled together, so the dialog's index which points at the same
			// entry in both.
			new AlertDialog.Builder(MyCalendarActivity.this).setTitle(mCashSegment).setItems(dates.toArray(new String[0]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String dt = days.get(which).get("td_Dt"), key = days.get(which).get("Segment");
					// contains is true for any one of the letters S, F, C or D, and also for runs
					// such as "FC". Every other key opens activity_accounting.
					Intent i = new Intent(MyCalendarActivity.this, "SFCD".contains(key) ? segmentactivity.class : activity_accounting.class);
					i.putExtra("iSegment", mCashSegment);
					i.putExtra("iDayMonYear", dt);
					// Rearranges dd/MM/yyyy into yyyyMMdd. A date with day 09 and month 11 in year
					// Y becomes Y followed by 1109.
					i.putExtra("iDateToNumeric", dt.substring(6, 10) + dt.substring(3, 5) + dt.substring(0, 2));
					i.putExtra("iSegmentKey", key);
					startActivity(i);
				}
			}).show();
		}
	};

	public Vector<HashMap<String, String>> FillMonthList() {
		// Index 0 is January and index 11 is December. Each map uses the key "Month", which from
		// binds to ledMonthName. If an exception occurs, an empty list is returned.
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map = new HashMap<String, String>();
			map.put("Month", "January");
			list.add(map);
			
			
			map = new HashMap<String, String>();
			map.put("Month", "February");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "March");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "April");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "May");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "June");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "July");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "August");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "September");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "October");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "November");
			list.add(map);
			
			map = new HashMap<String, String>();
			map.put("Month", "December");
			list.add(map);
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void getMsgs() {
		// FillMonthList runs off the UI thread, but the adapter must be set on the UI thread, so
		// that step is posted through handler1.
		final Thread t1 = new Thread(new Runnable() {

			public void run() {
				

					    list = FillMonthList();
				
					Looper.prepare();
					// When the list is empty, no adapter is set and the view stays blank.
					if (!list.isEmpty()) {
						handler1.post(new Runnable() {
							public void run() {
								
								// filter and onClick call this adapter and rebind this list, so
								// they expect the post to have run first.
								adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.row_monthlist, from, to);
								listLedger.setAdapter(adapter);
								
							}
						});
					}
			}
		});
		t1.start();
	}
	/**
	 * from and to are paired by index, so key i fills view to[i].
	 */
	private String[] from = { "Month" };
	private int[] to = { R.id.ledMonthName };
	
	// Requests the transaction dates for the current user and segment
	private void getDateData() {
		
		// Reads the same preferences file that onCreate uses for the company name.
		String myusrid= getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserID","");
		// Parameter names and vals are paired by position. A missing stored user id is sent as "".
		final String[] param = { "struserid","strSegment" };
		final String[] vals = { myusrid,mKey };
		final Thread t2 = new Thread(new Runnable() {

			public void run() {
				
				// soapSend blocks this worker thread until the reply comes. The raw reply is kept
				// in json and logged.
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param, vals);
				Log.i("Bg Server_Name (CM)", "" + Server_Name);
				Log.i("Bg Json (CM)", "" + json);
				
				
				// Only td_Dt and Segment are read from each element.
				listDate = convertJsonStringToListOfHashMap(json,new String[] {"td_Dt", "Segment" });
				
				Looper.prepare();
				if (!listDate.isEmpty()) {
					handler2.post(new Runnable() {
						public void run() {
						}

						
					});
				}
			}
		});
		t2.start();
	}
	
/**
 * Example: {"Data":[{"td_Dt":" X ","Segment":"C"}]} with the keys td_Dt and Segment gives one map
 * {td_Dt=X, Segment=C}. Fields other than the requested keys are ignored.
 */
public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(
			String json, String[] keys) {
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();

		try {
			// A null reply or the reply "0" gives an empty list without parsing.
			if (json != null && !(json.equalsIgnoreCase("0"))) {
				// The reply must be an object with a "Data" array, and each element must carry
				// every requested key. Any parse error or missing key clears the list, so a
				// partial result is never returned.
				JSONObject jObject = new JSONObject(json);
				// If Data is missing or is not an array, an exception is thrown. The catch turns
				// it into an empty list.
				JSONArray jArray = jObject.getJSONArray("Data");
				for (int i = 0; i < jArray.length(); i++) {
	 				JSONObject json_data = jArray.getJSONObject(i);
	 				
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < keys.length; j++) {
						// Values are trimmed before storing.
						map.put(keys[j], json_data.getString(keys[j]).trim());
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
public void onClick(View v) {
	// This rebinds the same list to the ledger row layout, using the same from/to mapping.
	adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.row_ledger_list, from, to);
	listLedger.setAdapter(adapter);
	
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) {
}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
}

@Override
public void afterTextChanged(Editable s) {
	
	// Lowercased here because filter compares against the lowercased "search" text, which makes
	// the match case-insensitive.
	String srchTxt = etsearchbox.getText().toString().toLowerCase();
	filter(srchTxt);
}

// Keeps the entries whose "search" text has a word starting with every typed word
public void filter(String charText) {

	// The shown list is rebuilt from listAll on every call, so listAll must hold every entry and
	// list only the visible ones. Empty text restores all entries.
	list.clear();
    if(charText.length() == 0){
        list.addAll(listAll);
    }else{
        // Words are split on single spaces. An entry is kept only if every word starts the
        // "search" text or follows a space in it. For example, "ra ku" keeps "Ramesh Kumar" but
        // not "Karan Rao". Text made only of spaces splits into no words, so nothing is kept.
        String[] value = charText.split(" ");
        for(HashMap<String, String> wp : listAll){
            boolean yn = false;
            // Every entry of listAll must carry a "search" value.
            String search = wp.get("search").toString();
            for(int i=0;i<value.length;i++){
                // Two spaces in a row split into an empty word, and every string starts with the
                // empty word. So "ra  ku" filters the same way as "ra ku". Trailing spaces are
                // dropped by split.
                if((search.toLowerCase().startsWith(value[i])) || (search.toLowerCase().contains(" "+value[i]))){
                    yn = true;
                } else{
                    yn = false;
                    break;
                }
            }
            if(yn){
                list.add(wp);
            }
        }
    }
    // The adapter holds this same list, so a change notice is enough to redraw the filtered rows.
    adapter.notifyDataSetChanged();
    }


@Override
public boolean onContextItemSelected(MenuItem item) {
	// The only case is default, so every context menu item is passed on to the superclass.
	switch (item.getItemId()) {
	default:
		break;
	}

	return super.onContextItemSelected(item);
}


}
