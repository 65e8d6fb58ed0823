/*
 * Helpline screen. Buttons open the dialer with the number on the button, open a website, or start
 * an email with a fixed subject. The web and email actions need a connection. Re-registration runs
 * Task in the background: it collects the push token, app version code, device id and the user's
 * mobile number from the local usrmst table, then posts them to the register API URL. The server's
 * reply, or a failure message, is shown as a toast.
 */
package com.Talritro.Bahu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.DatabaseHandler;
import com.example.classes.MySqliteDb;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//Description :- By clicking on this button we are redirect to other intent to contact the company by phone      //
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class HelplineActivity extends Activity {
	private TextView tvVersion,tvSmjDesc, tvMobile,txtdevby;
	private InputMethodManager imm;
	private	String flag="0";
	private	String frm="";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_GCM_MESSAGE = "message";
	public static final String PUSH_NOTIFICATION_RECEIVED = "PUSH_NOTIFICATION_RECEIVED_FOR_MASTER";
	private String url; 
	private ArrayList<NameValuePair> paramList;
	private String strMob, emi;private String ver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpline);
		// Register API endpoint taken from resources; Task posts the registration parameters here.
		url = getString(R.string.registerapiurl);
		tvVersion = (TextView)findViewById(R.id.textViewVersion);
		tvMobile = (TextView)findViewById(R.id.textViewMobileNo);
		tvSmjDesc = (TextView)findViewById(R.id.textDescription);
		txtdevby = (TextView)findViewById(R.id.textView2);
		// Version text and credit are filled in but kept invisible.
		tvVersion.setVisibility(View.INVISIBLE);
		txtdevby.setVisibility(View.INVISIBLE);
		try{
			PackageInfo pinfo=getPackageManager().getPackageInfo(getPackageName(), 0);
			tvVersion.setText(pinfo.versionName);
			}catch (PackageManager.NameNotFoundException e){e.printStackTrace();}
		if(Shared.memTyp.equals("3") || Shared.memTyp.equals("2") || Shared.memTyp.equals("1")) {
		} else if(!Shared.memTyp.equals("4")) {
		}
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); //gets the current TelephonyManager
		emi = tm.getDeviceId();
	}
	/**
	 * The button's own label is the phone number. ACTION_DIAL only opens the dialer with it filled
	 * in; the user still places the call.
	 */
	public void onCall(View view) {
		Button btn = (Button)view;
		callNumber(btn.getText().toString());
	}
	private void callNumber(String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}
	public void onRedirectTOsite(View view) {
		if(Shared.isNetConnected(getApplicationContext())){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devstudio.example"));
			startActivity(intent);
		}else{
			Toast.makeText(getApplicationContext(), "Please check connection", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * SENDTO with a mailto address limits the chooser to email apps. The subject is preset to
	 * "User Feedback".
	 */
	public void onRedirectToMail(View view) {
		if(Shared.isNetConnected(getApplicationContext())){
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
					.fromParts("mailto", "admin@devstudio.example", null));        	
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "User Feedback");
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
		}else{
			Toast.makeText(getApplicationContext(), "Please check connection", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * With no connection only a short toast appears; the inner check repeats the same test before
	 * starting the task.
	 */
	public void onReReg(View view) {
		if(Shared.isNetConnected(getApplicationContext())){
			frm="";
			if (Shared.isNetConnected(getApplicationContext())) {
				new Task().execute("GetUserDet");
			} else {
				Shared.AlertDialog(HelplineActivity.this,"Internet Connection required...");
			}
		}else{
			Toast.makeText(getApplicationContext(), "Please connect internet", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Only "GetUserDet" does any work. onPostExecute shows its reply, or that the registration failed.
	 */
	class Task extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... key) {
			// "0" stands for no result and stays the reply when the network is down.
			String json = "0";
			try {
				int i=0;
				if (key[i].equalsIgnoreCase("GetUserDet")) {
					String regid_gcm = Shared.registerForGCM(HelplineActivity.this);
					PackageInfo pinfo = null;
					try {
						pinfo = HelplineActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// If the package lookup fails, pinfo stays null, this line throws, and the
					// outer catch returns the exception text as the reply.
					ver=String.valueOf(pinfo.versionCode);
					flag ="1";
					TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); //gets the current TelephonyManager
					emi = tm.getDeviceId();
					// The signed-in client's mobile number, saved with the client at sign-in.
					String usrId = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("KEY_UserID", "");
					Cursor c = MySqliteDb.getInstance(new DatabaseHandler(getApplicationContext())).query("usrmst",
							new String[] { "UsrMob" }, "UsrID=?", new String[] { usrId }, null, null, null);
					// If no row matches the user id, strMob keeps its previous value.
					if (c.moveToFirst())
						strMob = c.getString(0);
					c.close();
					paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("Mobile", strMob));
					paramList.add(new BasicNameValuePair("Version", ver));
					// DeviceID is always sent as "0"; the device identifier goes in Emi.
					paramList.add(new BasicNameValuePair("DeviceID", "0"));
					paramList.add(new BasicNameValuePair("Emi", emi));
					paramList.add(new BasicNameValuePair("Tokenid", regid_gcm));
					paramList.add(new BasicNameValuePair("Flag", flag));
					if (Shared.isNetConnected(getApplicationContext())) {
						json = WebSerice.getData(paramList, url);
					} else {
						json = "0";
					}
				} else if (key[i].equalsIgnoreCase("Getcode")) {
				}
			} catch (Exception e) {
				json = e.toString();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or "0" result shows "Registration failed". Anything else is shown as is,
			// including the server reply or an exception's text.
			Toast.makeText(getApplicationContext(), (result == null || result.equals("0")) ? "Registration failed" : result, Toast.LENGTH_SHORT).show();
		}
		}
}
