/*
 * Loads the contact details for the logged-in user on a worker thread, sending strType "1". Each
 * returned element becomes a map of Value, FontSize, HexColorValue and Allignment, and the maps
 * are posted to the main thread for binding through Samplelistadapter. The header text is fixed,
 * and the text-watcher and filter methods follow the same pattern as the bill screen.
 */
package com.Talritro.Bahu;

import android.content.SharedPreferences;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.Samplelistadapter;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_contactUs extends SherlockFragmentActivity implements View.OnClickListener, TextWatcher{
	private TextView tvtitleCmpName;
	private TextView tvheader;
	private Handler handler1;
	private ListView listpayin;
	/**
	 * Assigned on the worker thread and read by the runnable posted to the main thread.
	 */
	private Vector<HashMap<String, String>> list;
	private HashMap<String, String> map ;
	private String json;
	private SimpleAdapter adapter;
	private EditText etsearchbox;
	private ArrayList<HashMap<String, String>> listAll;
	private String SOAP_ADDRESS_1 = "http://broker.example/mobile/service.asmx";
	private  String OPTPULLMSG = "jSONGetContactUs";
	private String Server_Name="";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_payin_details);
		Server_Name=getResources().getString(R.string.trtadeservername);
		listpayin=(ListView)findViewById(R.id.listViewpayin);
		handler1 = new Handler();
		tvheader=(TextView)findViewById(R.id.textView1);
		tvheader.setText("Our Contact Details");
		Getdata();
		
		Shared.myActionBar(Activity_contactUs.this, R.layout.actionbar_main);
		tvtitleCmpName=(TextView)findViewById(R.id.textViewLabel);
		SharedPreferences pref = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),MODE_PRIVATE);
		String mycmpnm = pref.getString("KEY_CompanyName", ""); // getting String
		tvtitleCmpName.setText(mycmpnm);
		
	}

	/**
	 * Same contract as the bill screen's parser: it expects a "Data" array. Null, "0", any parse
	 * error or any missing key yields an empty list, never a partial one.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json, String[] keys)
	{
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try
		{
			
			if(json!=null && !json.equalsIgnoreCase("0"))
			{
				JSONObject jsonRootObject = new JSONObject(json);
				JSONArray jArray = jsonRootObject.getJSONArray("Data");
				for(int i=0; i<jArray.length(); i++)
				{
					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					for(int j=0; j<keys.length; j++)
					{
						map.put(keys[j], json_data.getString(keys[j]).trim());
					}

					list.add(map);
				}
			}

		}
		catch(Exception e)
		{
			list.clear();
		}

		return list;
	}		
	@Override protected void onResume()
	{
		super.onResume();
		
	}

	/**
	 * Reads the user id from the package's shared preferences and pairs it with "1" as strType in
	 * the request arrays.
	 */
	private void Getdata() {
		SharedPreferences pref = this.getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(),MODE_PRIVATE);
		final String myusrid = pref.getString("KEY_UserID", ""); 
		final String[] param = new String[]{"strUserid","strType"};
		final String[] vals = new String[]{myusrid,"1"};
		Thread t1=new Thread(new Runnable() {
			
			@Override
			public void run() {
				

				// Blocking network call, made off the main thread.
				json=WebSerice.soapSend(Server_Name,OPTPULLMSG,param,vals);
					
				Log.i("Bg Json (CM)", ""+json);
				// The field is assigned before the post below, so the posted runnable sees this
				// list.
				list=convertJsonStringToListOfHashMap(json,new String[]{"Value","FontSize","HexColorValue","Allignment"});
				
				Looper.prepare();

				// An empty or unparsable response posts nothing, and the list stays without an
				// adapter.
				if(!list.isEmpty()) 
				{
					
					handler1.post(new Runnable() 
					{
						@Override
						public void run()
						{
							Samplelistadapter adapter = new Samplelistadapter(getApplicationContext(), list, R.layout.row_payin_details_list);
							listpayin.setAdapter(adapter);
								
						}
					});
					handler1.post(new Runnable() 
					{
						@Override
						public void run()
						{
							
						}
					});
				}
				
			}
			
		});
		t1.start();
	}
	@Override
		public void onClick(View v) {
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
	String srchTxt=etsearchbox.getText().toString().toLowerCase();
	filter(srchTxt);
	
}
/**
 * A row is kept only if each space-separated term starts its "search" value or one of its words;
 * empty text restores every row from listAll.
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
	String[] value = charText.split(" ");
	for (HashMap<String, String> wp : listAll) 
	{
		boolean yn = false;
		String search = wp.get("search").toString();
		for (int i = 0; i < value.length; i++) 
		{
	    	if (search.toLowerCase().startsWith(value[i]) || (search.toLowerCase().contains(" " + value[i])) ) 
			{
				yn = true;
	    	}
			else
			{
				yn = false;
				break;
			}
		}

		if (yn) 
		{
			list.add(wp);
		}
	}

	}

	adapter.notifyDataSetChanged();
}

@Override
public boolean onContextItemSelected(MenuItem item) {
	item.getItemId();
	return super.onContextItemSelected(item);
}

AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}

	};
}
