/*
 * Shows a menu of four trading segments and opens the bill detail screen for whichever one is
 * tapped. Each segment has a text label and an enclosing row layout, and both are registered as
 * click targets, so either one launches Activity_billdetail with a display title and a one-letter
 * key. onCreate inflates the layout, installs the action bar and fills the title with the stored
 * company name. onResume then wires the click listeners, and onClick dispatches on the id of the
 * tapped view.
 */
package com.Talritro.Bahu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.Shared;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Activity_Bills extends SherlockFragmentActivity implements TextWatcher,View.OnClickListener {
	
	private SimpleAdapter adapter;//declaring the list adapter
	private Vector<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listAll;
	private HashMap<String, String> map;
	private String SOAP_ADDRESS_1 = "http://trade-service.example/TradeMobile/service.asmx";
	private String OPTPULLMSG = "";
	private String Server_Name = "";
	private TextView tvCashSegment,tvequityDerivatives,tvcurrencyDerivatives,tvCommodities,tvtitleCmpName;
	private LinearLayout llCashSegment,llequityDerivatives,llcurrencyDerivatives,llCommodities;
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		//This method will execute when the activity gets called.
		super.onCreate(arg0);
		setContentView(R.layout.activity_bills);
		Server_Name = getResources().getString(R.string.trtadeservername);
		Shared.myActionBar(this, R.layout.actionbar_main);    //to assign the actionbar to this activity.
		tvtitleCmpName = (TextView)findViewById(R.id.textViewLabel);
		// Reads the company name from the app's private SharedPreferences file, which is named
		// after the package; the default of "" leaves the title blank when nothing has been stored
		// yet.
		String mycmpnm = getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName","");
		tvtitleCmpName.setText(mycmpnm);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached here rather than in onCreate, after setContentView has inflated
		// the views; the llCashSegment field is reused for every row, so after this method it
		// holds the ll_reg5 layout.
		tvCashSegment =(TextView)findViewById(R.id.txtCashSegment);
		tvCashSegment.setOnClickListener(this);
		llCashSegment =(LinearLayout)findViewById(R.id.ll_reg2);
		llCashSegment.setOnClickListener(this);
		tvequityDerivatives = (TextView)findViewById(R.id.txtequityDerivities);
		tvequityDerivatives.setOnClickListener(this);
		llCashSegment =(LinearLayout)findViewById(R.id.ll_reg3);
		llCashSegment.setOnClickListener(this);
		tvcurrencyDerivatives = (TextView)findViewById(R.id.txtcurrencyDerivities);
		tvcurrencyDerivatives.setOnClickListener(this);
		llCashSegment =(LinearLayout)findViewById(R.id.ll_reg4);
		llCashSegment.setOnClickListener(this);
		tvCommodities =(TextView)findViewById(R.id.txtCommodities);
		tvCommodities.setOnClickListener(this);
		llCashSegment =(LinearLayout)findViewById(R.id.ll_reg5);
		llCashSegment.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Looks up and registers the same listeners again before dispatching; the branch taken
		// below depends only on v.getId().
		tvCashSegment =(TextView)findViewById(R.id.txtCashSegment);
		tvCashSegment.setOnClickListener(this);
		llCashSegment =(LinearLayout)findViewById(R.id.ll_reg2);
		llCashSegment.setOnClickListener(this);
		tvequityDerivatives = (TextView)findViewById(R.id.txtequityDerivities);
		tvequityDerivatives.setOnClickListener(this);
		llCashSegment =(LinearLayout)findViewById(R.id.ll_reg3);
		llCashSegment.setOnClickListener(this);
		tvcurrencyDerivatives = (TextView)findViewById(R.id.txtcurrencyDerivities);
		tvcurrencyDerivatives.setOnClickListener(this);
		llCashSegment =(LinearLayout)findViewById(R.id.ll_reg4);
		llCashSegment.setOnClickListener(this);
		tvCommodities =(TextView)findViewById(R.id.txtCommodities);
		tvCommodities.setOnClickListener(this);
		llCashSegment =(LinearLayout)findViewById(R.id.ll_reg5);
		llCashSegment.setOnClickListener(this);
		// Each branch accepts both the row layout and its label, so a tap anywhere on a row gives
		// the same result. For example, tapping txtequityDerivities fails the first test, matches
		// the second and sends "Equity Derivatives" with key "F".
		if(v.getId() == R.id.ll_reg2|| v.getId() == R.id.txtCashSegment)
		{
			Intent i = new Intent(this,Activity_billdetail.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The "iCashSegment" extra carries the display title for every segment, not only the
			// cash one, and "iKey" carries the one-letter segment code the detail screen receives.
			i.putExtra("iCashSegment", "Cash Segment");
			i.putExtra("iKey", "C");
			startActivity(i);
		}
		else if(v.getId() == R.id.ll_reg3|| v.getId() == R.id.txtequityDerivities)
		{
			Intent i = new Intent(this,Activity_billdetail.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("iCashSegment", "Equity Derivatives");
			i.putExtra("iKey", "F");
			startActivity(i);
		}
		else if(v.getId() == R.id.ll_reg4|| v.getId() == R.id.txtcurrencyDerivities)
		{
			Intent i = new Intent(this,Activity_billdetail.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("iCashSegment", "Currency Derivatives");
			i.putExtra("iKey", "K");
			startActivity(i);
		}
		else if(v.getId() == R.id.ll_reg5|| v.getId() == R.id.txtCommodities)
		{
			Intent i = new Intent(this,Activity_billdetail.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("iCashSegment", "Commodities");
			i.putExtra("iKey", "X");
			startActivity(i);
		}
	}


	
	/**
	 * All three TextWatcher callbacks are empty, so implementing the interface adds no behaviour
	 * to this activity.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
