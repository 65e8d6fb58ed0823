/*
 * Fetches a list of styled rows from the SOAP web service and shows them in a ListView. onCreate
 * creates handler1 and calls Getdata, which starts a worker thread that calls WebSerice.soapSend
 * with the stored user id. The worker turns the reply's "Data" array into a Vector of maps and
 * posts the adapter setup back through handler1. The json and list fields are shared: the worker
 * writes them and the UI-thread runnable reads them. filter rebuilds list from listAll as search
 * text changes.
 */
package com.Talritro.Bahu;

import android.content.Context;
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

public class Activity_Payin extends SherlockFragmentActivity implements TextWatcher,View.OnClickListener {
	
	private SimpleAdapter adapter;//declaring the list adapter
	private Vector<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listAll;
	private HashMap<String, String> map;
	private String SOAP_ADDRESS_1 = "http://trade-service.example/TradeMobile/service.asmx";
	private String OPTPULLMSG = "jSONGetContactUs";
	private String Server_Name = "";
	private EditText etsearchbox;
	private Handler handler1;
	private ListView listpayin;
	private String json;
	private TextView tvtitleCmpName;
	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	};
	@Override
	protected void onCreate(Bundle arg0) {
		//This method will execute when the activity gets called.
		super.onCreate(arg0);
		setContentView(R.layout.activity_payin_details);
		Server_Name = getResources().getString(R.string.trtadeservername);
		//Getting the refrence of our listview
		listpayin=(ListView)findViewById(R.id.listViewpayin);
		// The Handler is created on the main thread, so runnables posted to it from the worker run
		// on the UI thread; it must exist before Getdata starts the worker.
		handler1 = new Handler();
		Getdata();//calling the logic method
		Shared.myActionBar(this, R.layout.actionbar_main);    //to assign the actionbar to this activity.
		tvtitleCmpName = (TextView)findViewById(R.id.textViewLabel);
		String mycmpnm = getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName","");
		tvtitleCmpName.setText(mycmpnm);
		
	}
	//logic Method
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json, String[] keys) {
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try {
			// A null reply or the literal "0" (any case) is treated as no data and yields an empty
			// Vector.
			if (json != null && ! json.equalsIgnoreCase("0")) {
				JSONObject jsnobject = new JSONObject(json);
				JSONArray jArray = jsnobject.getJSONArray("Data");//passing the root element of json response(i.e. data)
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < keys.length; j++) {
						//adding json keys to list items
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
	protected void onResume() {
		super.onResume();
		
	}
	private void Getdata() {
		final String myusrid = getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserID","");
		final String[] param= { "strUserid","strType" };
		// param and vals are paired by index, so strUserid gets the stored user id ("" if none)
		// and strType gets "2".
		final String[] vals = { myusrid,"2" };
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				//jSONGetContactUs
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param, vals);
				Log.i("Bg Json (CM)", "" + json);
				list = convertJsonStringToListOfHashMap(json, new String[] { "Value", "FontSize", "HexColorValue", "Allignment" });
				// Prepares a Looper for this worker thread; each Getdata call starts a new thread,
				// so prepare runs only once per thread.
				Looper.prepare();
				// When the reply was empty, "0" or unparseable, no adapter is set and the ListView
				// keeps whatever it showed before.
				if (!list.isEmpty()) {
					handler1.post(new Runnable() {
						@Override
						public void run() {
							// The adapter is built inside the posted runnable so that the ListView
							// is only touched on the UI thread.
							Samplelistadapter adp = new Samplelistadapter(getApplicationContext(), list, R.layout.row_payin_details_list);
							listpayin.setAdapter(adp);
						}
					});
					handler1.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});
		t1.start();
	}
	//onclick listener of layout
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
		// Lowercases the input because filter compares it against lowercased row text.
		String txt = etsearchbox.getText().toString().toLowerCase();
		filter(txt);
	}
	
	/**
	 * Clears list and refills it from listAll, then refreshes the adapter.
	 */
	public void filter(String charText) {
        list.clear();
        // Empty search text restores every row.
        if (charText.length() == 0) {
        	list.addAll(listAll);
        } else {
        	// Splits the query on spaces, and a row is kept only if every word either begins its
        	// "search" value or follows a space inside it. For example, the query "ab cd" matches
        	// "Abc Cde": "abc cde" starts with "ab" and contains " cd". The query "ab xy" fails on
        	// "xy" and the loop breaks.
        	String[] value = charText.split(" ");
        	for (HashMap<String, String> wp : listAll) {
                boolean yn=false;
        		String search = wp.get("search").toString();
        		for(int i=0;i<value.length;i++){
	        		if (search.toLowerCase().startsWith(value[i]) || search.toLowerCase().contains(" "+value[i])) {
	        			yn = true;
	        		}
	        		else{yn=false;break;}
        		}
        		if(yn==true){
        			list.add(wp);
        		}
            }
        }
        adapter.notifyDataSetChanged();
    }
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getItemId();
        // Context menu items are handled entirely by the superclass.
        return super.onContextItemSelected(item);
    }
}
