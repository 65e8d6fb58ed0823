/*
 * Loads the signed-in user's holding summary from a SOAP service on a background thread and lists
 * one row per account, opening a detail screen when a row is tapped. onCreate reads the server
 * name resource and starts getMsgs. The worker thread fetches the JSON, parses its Data array with
 * convertJsonStringToListOfHashMap into the shared list field and, only when rows came back, posts
 * adapter creation to handler1, which was built on the main thread. A row tap reads that row's
 * Recs and BOId values and picks between Holding_Detail_Activity and lying_detail_activity.
 * afterTextChanged and filter narrow list from listAll by search words and refresh the adapter.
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

public class Holding_Activity extends SherlockFragmentActivity  implements TextWatcher, View.OnClickListener{

	private TextView txtName,txtheaderName, txtMobNo,txtCity, txtShCd,txtCreditSum, txtDebitSum;
	private DecimalFormat format,formatDec;
	private double cr =0, dr =0;
	private EditText etsearchbox;
	private ImageButton search;
	private ListView listLedger;
	private ImageView imgAdd;
	private LinearLayout ledgertotSum;
	private boolean  bledgerNm, bledgerShNm,bledgerCity, bledgerMob, bledgercr,bledgerdr;
	private int index,top,acctypeposi;
	private TextView tvtitleCmpName;
	private HashMap<String, String> map;
	private SharedPreferences prefUsrID;
	private ArrayList<NameValuePair> paramList;
	private DatabaseHandler dbh ;
	private SQLiteDatabase db;
	private Handler handler1;
	private ArrayList<HashMap<String , String >> listAll;
	private Vector<HashMap<String, String>> list;
	private ActionBar mActionBar;
	private SimpleAdapter adapter;
	private boolean chkL;
	private String SOAP_ADDRESS_1 = "http://trade-service.example/TradeMobile/service.asmx";
	/**
	 * Operation name passed to WebSerice.soapSend in getMsgs.
	 */
	private String OPTPULLMSG = "jSONGetHoldingSummary";
	private AdapterView.AdapterContextMenuInfo info;
	private String Server_Name="";
	private String json;
	/**
	 * Paired by position with to: BOId fills R.id.dpid, Name fills R.id.LedName and Recs fills
	 * R.id.LedRecs in each row.
	 */
	private String [] from = { "BOId", "Name", "Recs"};
	private int[] to = { R.id.dpid, R.id.LedName, R.id.LedRecs };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_holding);
		Server_Name=getResources().getString(R.string.trtadeservername);
		
		listLedger= (ListView) findViewById(R.id.listViewLedger);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Created on the main thread, so runnables the worker thread in getMsgs posts to it run on
		// the UI thread, where the ListView may be touched.
		handler1 = new Handler();
		registerForContextMenu(listLedger);
		// The fetch runs asynchronously; the adapter is set from a posted runnable, which cannot
		// run until onCreate has returned.
		getMsgs();  
		
		Shared.myActionBar(this,R.layout.actionbar_main);
		
		tvtitleCmpName=(TextView)findViewById(R.id.textViewLabel);
		String mycmpnm=getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		listLedger.setOnItemClickListener(mListner);
	}

	/**
	 * Parses a reply shaped like {"Data":[{...},...]} into one map per array element, holding only
	 * the given keys with trimmed string values. A null reply or the text "0" in any case yields
	 * an empty list. Any parse error, including an element that lacks one of the keys, clears what
	 * was built, so callers get an empty list rather than a partial one. Example:
	 * {"Data":[{"Name":" A ","BOId":"7","Recs":"2","ordr":"1"}]} gives one map whose Name is "A".
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json,String [] keys)
    {
    	Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();

        try {
        	if(json !=null){
        		if(!json.equalsIgnoreCase("0")){
        			
        		JSONObject jsonObj = new JSONObject(json);
    			JSONArray jArray=jsonObj.getJSONArray("Data");
		
				    for(int i=0; i<jArray.length(); i++) {
				           JSONObject json_data =jArray.getJSONObject(i);
				           HashMap<String, String> map= new HashMap<String, String>();
				           
				           for(int j=0;j<keys.length;j++)
				           {       
				        	   map.put(keys[j], json_data.getString(keys[j]).trim());
				            }
				            list.add(map);
				            
				            }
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

	
	private void getMsgs()
	{
		// Empty string when no user ID is stored; it is still sent as struserid.
		final String mycltid=getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserID", "");
		String[] param = new String[] {"struserid"};
		final String[] vals = new String[] { mycltid };
		Thread t1 = new Thread(new Runnable(){
			public void run(){
		
				// Blocking network call kept off the main thread; the raw reply is kept in json.
				json = WebSerice.soapSend(Server_Name,OPTPULLMSG, param, vals);
				Log.i ( "Bg Json (CM)", ""+ json);
				
				list= convertJsonStringToListOfHashMap(json, new String[] {"Name", "BOId", "Recs","ordr"});
		
				Looper.prepare();
				// With no rows, no adapter is set and the list view stays empty.
				if(!list.isEmpty()){
					handler1.post(new Runnable() {
						
						public void run() {
				adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.row_holding_list, from, to);  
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
		
		// Rebinds the current list with the ledger row layout, using the same from/to mapping.
		adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.row_ledger_list, from, to);  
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
		// The query is lowercased here and each row's search text is lowercased in filter, so
		// matching ignores case.
		String  srchTxt=etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);
	}
	
	 /**
	  * Rebuilds list in place from listAll. Empty text restores every row; otherwise the text is
	  * split on single spaces and a row is kept only when every word either starts its search
	  * value or follows a space inside it. Example: for search value "alpha beta" and query "be
	  * al", "be" follows the space and "al" starts the value, so the row stays; query "ph" fails
	  * both tests and is dropped.
	  */
	 public void filter(String charText) {
		 list.clear();
		    if (charText.length() == 0) {
		    	list.addAll(listAll);
		    } 
		    else
		    {     
		    	String[] value = charText.split(" ");
				for (HashMap<String, String> wp : listAll) 
				{
					String search=wp.get("search").toString();
					boolean yn = false;
					for (int i = 0; i < value.length; i ++) 
			        { 
			          if (search.toLowerCase().startsWith(value[i]) || search.toLowerCase().contains(" "+value[i]))
			           yn = true; 
			          else 
			          { 
			           yn = false; 
			           // One unmatched word rejects the row, so the remaining words are not
			           // checked.
			           break; 
			          } 
			        }

			        if (yn) 
			        { 
			         list.add(wp); 
			        }
		      }
		    }
		    
		   // list is changed in place, so notifying the adapter built over it redraws the rows.
		   adapter.notifyDataSetChanged();
	}
	 
	 @Override
		public boolean onContextItemSelected(MenuItem item) {
		  
		  return super.onContextItemSelected(item);
		}

	
	

	AdapterView.OnItemClickListener mListner= new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		
			String mRecId=((HashMap<String, String>) parent.getItemAtPosition(position)).get("Recs");
			String mBOId=((HashMap<String, String>) parent.getItemAtPosition(position)).get("BOId");
				// A Recs value of "0" makes the tap do nothing.
				if(!mRecId.equals("0"))
				{
					// Both branches pass the same extras; only the target screen differs, chosen
					// by whether the row has a BOId.
					if(!mBOId.equals(""))
					{
				 Intent i =new Intent(Holding_Activity.this,Holding_Detail_Activity.class);
					i.putExtra("id", mRecId);
					i.putExtra("iDementAc", mBOId);
					  startActivity(i);
					}
					else
					{
						 Intent i =new Intent(Holding_Activity.this,lying_detail_activity.class);
						 i.putExtra("id", mRecId);
						 i.putExtra("iDementAc", mBOId);
						  startActivity(i);
					}
				}
		}
	};
	

}
