/*
 * Displays the signed-in user's profile and links to the change-password screen. onCreate binds
 * the text views, creates handler1 and calls getMsgs. getMsgs sends the stored user id and
 * password to the web service on a worker thread, then posts a runnable to the UI thread. That
 * runnable reads the first record of the reply's "Data" array into the views. Tapping txtpwd opens
 * ChangePassword_Activity and closes this activity.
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
import android.widget.LinearLayout;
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

public class Activity_Profile extends SherlockFragmentActivity implements TextWatcher,View.OnClickListener {
	private double cr = 0.0;
	private double dr = 0.0;
	private String[] from = {"BOId","Name"};
	private int[] to = { R.id.dpid,R.id.LedName};
	private SimpleAdapter adapter;//declaring the list adapter
	private Vector<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listAll;
	private HashMap<String, String> map;
	private String SOAP_ADDRESS_1 = "http://trade-service.example/TradeMobile/service.asmx";
	private String OPTPULLMSG = "jSONGetUserProfile";
	private String Server_Name = "";
	private TextView tvAdd1,tvAdd2,tvAdd3,tvAdd4,tvState,tvCountry,tvEMail,tvtele,tvpan,tvtitleCmpName,tvName;
	private LinearLayout ledgertotSum;
	private int top,index;
	private boolean chkL,bledgerdr,bledgercr,bledgerCity,bledgerNm,bledgerMob,bledgerShNm;
	private EditText etsearchbox;
	private int acctypeposi;
	private AdapterView.AdapterContextMenuInfo info;
	private DecimalFormat formatDec,format;
	private TextView txtAdv;
	private SQLiteDatabase db;
	private SharedPreferences prefUsrID;
	private DatabaseHandler dbh;
	private Handler handler1;
	private String json;
	private ArrayList<NameValuePair> paramList;
	private ActionBar mActionBar;
	@Override
	protected void onCreate(Bundle arg0) {
		//This method will execute when the activity gets called.
		super.onCreate(arg0);
		setContentView(R.layout.acitvity_myprofile);
		

		// Created on the main thread so that the runnable getMsgs posts from its worker updates
		// the views on the UI thread.
		handler1 = new Handler();
		Shared.myActionBar(this, R.layout.actionbar_main);    //to assign the actionbar to this activity.
		tvtitleCmpName = (TextView)findViewById(R.id.textViewLabel);
		String mycmpnm = getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName","");
		tvtitleCmpName.setText(mycmpnm);
		txtAdv = (TextView)findViewById(R.id.txtpwd);
		Server_Name = getResources().getString(R.string.trtadeservername);
		tvName = (TextView)findViewById(R.id.reg_name);
		tvAdd1 = (TextView)findViewById(R.id.reg_add1);
		tvAdd2 = (TextView)findViewById(R.id.reg_add2);
		tvAdd3 = (TextView)findViewById(R.id.reg_add3);
		tvAdd4 = (TextView)findViewById(R.id.reg_add4);
		tvState = (TextView)findViewById(R.id.reg_State);
		tvCountry = (TextView)findViewById(R.id.reg_country);
		tvEMail = (TextView)findViewById(R.id.reg_email);
		tvtele = (TextView)findViewById(R.id.reg_tele);
		tvpan = (TextView)findViewById(R.id.reg_pan);
		txtAdv.setOnClickListener(this);
		// Called last, because the posted runnable writes into the TextViews found above.
		getMsgs();//calling the logic method
		
	}
	//logic Method
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json, String[] keys) {
		// Returns an empty Vector for a null or "0" reply. Any record missing one of the requested
		// keys raises an exception that empties the whole result.
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try {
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

	@Override
	public void onClick(View v) {

		// txtpwd is the only view registered with this listener in onCreate.
		if(v.getId() == R.id.txtpwd)
		{
			Intent i = new Intent(this,ChangePassword_Activity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			// finish removes the profile from the back stack, so pressing back on the password
			// screen does not return here.
			finish();
		}
	}

	private void getMsgs() {
		final String myusrid = getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserID","");
		final String myusrpwd = getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserPwd","");
		
		final String[] param= { "struserid","strpwd" };
		// Sent by index position: struserid receives the stored user id and strpwd the stored
		// password, each defaulting to "" when absent.
		final String[] vals = { myusrid ,myusrpwd};
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param, vals);
				Log.i("Bg Json (CM)", "" + json);
				// Gives this worker thread its own Looper; the UI work still goes through
				// handler1, which is bound to the main thread.
				Looper.prepare();
				// Only a non-empty reply posts the UI update; otherwise the views keep their
				// layout text.
				if (!json.isEmpty()) {
					handler1.post(new Runnable() {
						@Override
						public void run() {
							try{
								// A reply of "0" (any case) is treated as no profile and leaves
								// the views unchanged.
								if (json != null && !json.equalsIgnoreCase("0")) {
					     			JSONObject obj= new JSONObject(json);
									JSONArray subArray = obj.getJSONArray("Data");
					     			// Only the first record of "Data" is read. An empty array
					     			// makes getJSONObject(0) throw, and the catch below swallows
					     			// the error.
					     			String strNm = subArray.getJSONObject(0).getString("cm_Name").toString();
					     			String strAdd1 = subArray.getJSONObject(0).getString("cm_add1").toString();
					     			String strAdd2 = subArray.getJSONObject(0).getString("cm_add2").toString();
					     			String strAdd3 = subArray.getJSONObject(0).getString("cm_add3").toString();
					     			String strAdd4 = subArray.getJSONObject(0).getString("cm_add4").toString();
					     			String strState = subArray.getJSONObject(0).getString("cm_state").toString();
					     			String strCountry = subArray.getJSONObject(0).getString("cm_pcountry").toString();
					     			String strEmail = subArray.getJSONObject(0).getString("cm_email").toString();
					     			String strTele1 = subArray.getJSONObject(0).getString("cm_tele1").toString();
					     			String strTele2 = subArray.getJSONObject(0).getString("cm_tele2").toString();
					     			String strTele3 = subArray.getJSONObject(0).getString("cm_mobile").toString();
					     			String strPan = subArray.getJSONObject(0).getString("cm_panno").toString();
					     			// Every field is read before any view is set, so a missing key
					     			// such as "cm_panno" throws before the first setText and no
					     			// view changes.
					     			tvName.setText(strNm);
					     			tvAdd1.setText(strAdd1);
					     			tvAdd2.setText(strAdd2);
					     			tvAdd3.setText(strAdd3);
					     			tvAdd4.setText(strAdd4);
					     			tvState.setText(strState);
					     			tvCountry.setText(strCountry);
					     			tvEMail.setText(strEmail);
					     			// Joins the three phone fields with commas after trimming each
					     			// one. For example, " 123 ", "" and "456" become "123,,456".
					     			tvtele.setText(strTele1.trim()+","+strTele2.trim()+","+strTele3.trim());
					     			tvpan.setText(strPan);
					     				
								}
							}catch(Exception ex){}
						}
					});
				}
			}
		});
		t1.start();
	}
	
	/**
	 * The TextWatcher callbacks are empty, so implementing the interface adds no behaviour here.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu items are handled entirely by the superclass.
        item.getItemId();
        return super.onContextItemSelected(item);
    }
}
