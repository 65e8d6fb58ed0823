/*
 * Shows a filter screen where the user picks a date-wise or security-wise view with a radio button
 * and then a segment, and opens MyCalendarActivity or activity_sec_data for that segment. The
 * isSecurity flag carries the radio choice from the radio clicks in onClick to later segment
 * clicks, which read it to pick the target activity. Each launch passes the segment's label as
 * iCashSegment and a one-letter code as iKey. onResume resets the screen to date mode by
 * re-inflating the date layout into linearLayout_View and rebinding the segment views as click
 * targets. A text-watcher filter rebuilds list from listAll by the typed words and then notifies
 * adapter.
 */
package com.Talritro.Bahu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.DatabaseHandler;
import com.example.classes.Shared;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.NameValuePair;

public class Transaction_Filter extends SherlockFragmentActivity implements TextWatcher,View.OnClickListener {
	
    private int acctypeposi;
    private boolean bledgerCity,bledgerMob,bledgerNm,bledgerShNm,bledgercr,bledgerdr;
    private Button btnDisplay;
    private boolean chkL;
    private RadioGroup radiogrp;
    private RadioButton rdbDt,rdbSec;
    private ImageView imgAdd;
    /**
     * Radio mode shared by the onClick branches. It is "1" after the security radio is clicked,
     * and "0" after creation, after each resume and after a date radio click. Clicks on cash,
     * derivatives, commodities and deliveries read it to pick the activity.
     */
    private String isSecurity ="0";
    private ListView listLedger;
	private LinearLayout ledgertotSum;
	private AdapterView.AdapterContextMenuInfo info ;
	private int index,top;
	private String json;
	private Handler handler1;
	private EditText etsearchbox;
	private DatabaseHandler dbh;
	private SQLiteDatabase db;
	private ImageButton search;
	
	private DecimalFormat format;
	private DecimalFormat formatDec;
	private double cr = 0.0;
	private double dr = 0.0;
	private String SOAP_ADDRESS_1="http://trade.example/TradeMobile/service.asmx";
	private String OPTPULLMSG = "jSONGetHoldingSummary";
	private HashMap<String, String> map;
	/**
	 * list holds the entries currently shown and listAll the full set; filter rebuilds list from
	 * listAll, and each entry needs a "search" value.
	 */
	private Vector<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listAll;
	private TextView tvtitleCmpName,tvReceipts,tvPayments,tvDerivities,tvCashSegment,tvCommodities,tvDeliveries,tvOthCrDr,tvBills;
	private ArrayList<NameValuePair> paramList;
	private ActionBar mActionBar;
	private String Server_Name="";
	private SharedPreferences prefUsrID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_filter);
		isSecurity="0";
		
		Server_Name = getResources().getString(R.string.trtadeservername);
		
		Shared.myActionBar(Transaction_Filter.this,R.layout.actionbar_main);
		
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);
		// Reads the company name from the app's private preferences file named after the package;
		// with no stored KEY_CompanyName the title is blank.
		String mycmpnm=getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		
		radiogrp=(RadioGroup) findViewById(R.id.radiogrp);
		// No radio is checked here; onResume, which follows onCreate, checks the date radio.
		radiogrp.clearCheck();
	}
    @Override 
    protected void onResume() 
    { 
        super.onResume(); 
        	
        // setChecked below does not fire the click listener, so date mode is set here directly;
        // without this, returning after a security choice would keep launching activity_sec_data
        // for the four shared segments.
        isSecurity="0";
        
        rdbDt=(RadioButton)findViewById(R.id.radio_date);
        rdbDt.setChecked(true);
        rdbDt.setOnClickListener(this);
        
        rdbSec=(RadioButton)findViewById(R.id.radio_security);
        rdbSec.setOnClickListener(this);
    	
	      //adding the date-wise layout by default, in place of the one an earlier resume or click left
		LinearLayout myLayout=(LinearLayout)findViewById(R.id.linearLayout_View);
		View hiddenInfo = getLayoutInflater().inflate(R.layout.activity_date,myLayout, false);
		myLayout.removeAllViews();
	    myLayout.addView(hiddenInfo);		
		
	    // The text views are looked up after the new layout is added because the views bound
	    // before were removed with the old layout; each gets this activity as listener so onClick
	    // receives its clicks.
	    tvCashSegment = (TextView) findViewById(R.id.txtCashSegment);			     
	    tvCashSegment.setOnClickListener(this);
	      
	    tvDerivities = (TextView) findViewById(R.id.txtDerivities);			     
	    tvDerivities.setOnClickListener(this);
	    
	    tvCommodities = (TextView) findViewById(R.id.txtCommodities);			     
	    tvCommodities.setOnClickListener(this);
	    
	    tvDeliveries = (TextView) findViewById(R.id.txtDeliveries);			     
	    tvDeliveries.setOnClickListener(this);
	    
	    tvReceipts = (TextView) findViewById(R.id.txtReceipts);			     
	    tvReceipts.setOnClickListener(this);  
	    
	    tvPayments = (TextView) findViewById(R.id.txtPayments);			     
	    tvPayments.setOnClickListener(this);  
	    
	    tvOthCrDr = (TextView) findViewById(R.id.txtOthCrDr);			     
	    tvOthCrDr.setOnClickListener(this);
	    
	    tvBills = (TextView) findViewById(R.id.txtBills);			     
	    tvBills.setOnClickListener(this);
	    
	    
    }
	
    // switches between date and security layouts, or opens the chosen segment
	@Override
	public void onClick(View v) {
		
		// Runs on every click, segment labels included. Any security or date layout is taken out
		// before the branches below, so a radio click swaps the layout. After a segment click the
		// inflated layouts stay gone until onResume refills the container on return.
		LinearLayout hiddenLayout_sec1=(LinearLayout)findViewById(R.id.hiddenLayout_security);
		if(hiddenLayout_sec1!=null){
			View myView=findViewById(R.id.hiddenLayout_security);
			ViewGroup parent = (ViewGroup) myView.getParent();
			parent.removeView(myView);
		}	
		
		LinearLayout hiddenLayout_dt1=(LinearLayout)findViewById(R.id.hiddenLayout_date);
		if(hiddenLayout_dt1!=null){
			View myView=findViewById(R.id.hiddenLayout_date);
			ViewGroup parent = (ViewGroup) myView.getParent();
			parent.removeView(myView);
		}	
		
		if (v.getId() ==R.id.radio_date) {
			
			isSecurity="0";
			
			LinearLayout hiddenLayout=(LinearLayout)findViewById(R.id.hiddenLayout_date);
			// With the old layout removed above, the date layout is inflated and added, and all
			// eight segment views are rebound to the new instances.
			if(hiddenLayout==null){
				LinearLayout myLayout=(LinearLayout)findViewById(R.id.linearLayout_View);
				View hiddenInfo = getLayoutInflater().inflate(R.layout.activity_date,myLayout, false);
				myLayout.addView(hiddenInfo);
				
				tvCashSegment = (TextView) findViewById(R.id.txtCashSegment);			     
			    tvCashSegment.setOnClickListener(this);
			      
			    tvDerivities = (TextView) findViewById(R.id.txtDerivities);			     
			    tvDerivities.setOnClickListener(this);
			    
			    tvCommodities = (TextView) findViewById(R.id.txtCommodities);			     
			    tvCommodities.setOnClickListener(this);
			    
			    tvDeliveries = (TextView) findViewById(R.id.txtDeliveries);			     
			    tvDeliveries.setOnClickListener(this);	
			    
			    tvReceipts = (TextView) findViewById(R.id.txtReceipts);			     
			    tvReceipts.setOnClickListener(this);  
			    
			    tvPayments = (TextView) findViewById(R.id.txtPayments);			     
			    tvPayments.setOnClickListener(this);  
			    
			    tvOthCrDr = (TextView) findViewById(R.id.txtOthCrDr);			     
			    tvOthCrDr.setOnClickListener(this);
			    
			    tvBills = (TextView) findViewById(R.id.txtBills);			     
			    tvBills.setOnClickListener(this);
			}

		} 
		else if (v.getId() == R.id.radio_security) 
		{
			isSecurity="1";
			
			LinearLayout hiddenLayout_sec=(LinearLayout)findViewById(R.id.hiddenLayout_security);
			// Only four segment views are rebound here; receipts, payments, other debit/credit and
			// bills go to MyCalendarActivity in either mode.
			if(hiddenLayout_sec==null){
			LinearLayout myLayout=(LinearLayout)findViewById(R.id.linearLayout_View);
			View hiddenInfo = getLayoutInflater().inflate(R.layout.activity_security,myLayout, false);
			myLayout.addView(hiddenInfo);				
						
		    tvCashSegment = (TextView) findViewById(R.id.txtCashSegment);			     
		    tvCashSegment.setOnClickListener(this);
		      
		    tvDerivities = (TextView) findViewById(R.id.txtDerivities);			     
		    tvDerivities.setOnClickListener(this);
		    
		    tvCommodities = (TextView) findViewById(R.id.txtCommodities);			     
		    tvCommodities.setOnClickListener(this);
		    
		    tvDeliveries = (TextView) findViewById(R.id.txtDeliveries);			     
		    tvDeliveries.setOnClickListener(this);
			}	       
		}
		else if (v.getId() == R.id.txtCashSegment){
			// Security mode opens activity_sec_data and date mode opens MyCalendarActivity, both
			// with the same extras, here label "Cash Segment" and key "S".
			if(isSecurity=="1"){
				Intent i=new Intent(this,activity_sec_data.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("iCashSegment", "Cash Segment");
				i.putExtra("iKey", "S");
				startActivity(i); 
			}else{			
				Intent i=new Intent(this,MyCalendarActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("iCashSegment", "Cash Segment");
				i.putExtra("iKey", "S");
				startActivity(i); 
			}
		 }
		else if (v.getId() == R.id.txtDerivities){
			if(isSecurity=="1"){	
				Intent i=new Intent(this,activity_sec_data.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("iCashSegment", "Derivities");
				i.putExtra("iKey", "F");
				startActivity(i);
			}else{			
				Intent i=new Intent(this,MyCalendarActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("iCashSegment", "Derivities");
				i.putExtra("iKey", "F");
				startActivity(i); 
			}	
		 }
		else if (v.getId() == R.id.txtCommodities){
			
			if(isSecurity=="1"){	
				Intent i=new Intent(this,activity_sec_data.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("iCashSegment", "Commodities");
				i.putExtra("iKey", "C");
				startActivity(i);
			}else{			
				Intent i=new Intent(this,MyCalendarActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("iCashSegment", "Commodities");
				i.putExtra("iKey", "C");
				startActivity(i); 
			}  
		 }
		else if (v.getId() == R.id.txtDeliveries){
			if(isSecurity=="1"){
				Intent i=new Intent(this,activity_sec_data.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("iCashSegment", "Deliveries");
				i.putExtra("iKey", "D");
				startActivity(i);
			}else{			
				Intent i=new Intent(this,MyCalendarActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("iCashSegment", "Deliveries");
				i.putExtra("iKey", "D");
				startActivity(i); 
			}	
		 }
		else if (v.getId() == R.id.txtReceipts){
			Intent i=new Intent(this,MyCalendarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("iCashSegment", "Receipts (Pay-in)");
			i.putExtra("iKey", "R");
			startActivity(i); 
		 }
		else if (v.getId() == R.id.txtPayments){
			Intent i=new Intent(this,MyCalendarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("iCashSegment", "Payments (Pay-out)");
			i.putExtra("iKey", "P");
			startActivity(i); 
		 }
		else if (v.getId() == R.id.txtOthCrDr){
			Intent i=new Intent(this,MyCalendarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("iCashSegment", "Other Debit / Credit");
			i.putExtra("iKey", "J");
			startActivity(i); 
		 }
		else if (v.getId() == R.id.txtBills){
			Intent i=new Intent(this,MyCalendarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("iCashSegment", "Bills");
			i.putExtra("iKey", "B");
			startActivity(i); 
		 }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed; every other key goes on to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){   
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onBackPressed() {  
		 
	     Log.i("DATA", "Hit onBackPressed()");
	     super.onBackPressed();
    }
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Reads the search box rather than s and lowercases it, since filter compares against
			// lowercased entry text and does not lowercase its argument.
			String srchTxt=etsearchbox.getText().toString().toLowerCase();
			filter(srchTxt);
			
		}
		// keeps entries where every typed word starts the text or one of its words
		public void filter(String charText) {
			// list is emptied first and refilled from listAll, so repeated calls never stack
			// entries; empty text restores every entry.
			list.clear();
		    if (charText.length() == 0) {
		    	list.addAll(listAll);
		    }else if(charText.length() != 0){
		    	// Words are split on single spaces. For entry text "tata steel ltd", typing "st
		    	// lt" keeps the entry because both words follow a space, while "eel" drops it
		    	// because it neither starts the text nor follows a space.
		    	String[] value = charText.split(" ");
		    	
			    for(HashMap<String,String> wp : listAll){
			    	String search=wp.get("search").toString();
			    	boolean yn=false;
					// yn is reset for each word and the loop breaks at the first miss; if there
					// are no words the loop does not run, yn stays false and the entry is dropped.
					for(int i=0;i<value.length;i++){
						if (search.toLowerCase().startsWith(value[i]) || search.toLowerCase().contains(" " + value[i])) {				
		    				   yn=true;
		    			   }else{
		    				   yn=false;
		    				   break;
		    			   }
			         }
					if(yn){
						list.add(wp);
					}		      	       
			    }
		    }
		    // The adapter is notified once, after the whole rebuild; adapter, list, listAll and
		    // etsearchbox must all be set before any text change reaches this method.
		    adapter.notifyDataSetChanged();
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
		    return super.onContextItemSelected(item);
		}
		
		private SimpleAdapter adapter;
		   /**
		    * to and from pair up by index for a SimpleAdapter: BOId goes to dpid, Name to LedName,
		    * and Recs to LedRecs.
		    */
		   private int[] to = {R.id.dpid,R.id.LedName,R.id.LedRecs
				   };
		   
		   private String[] from = { "BOId","Name","Recs"};
	}
