/*
 * Lets a signed-in user change their password and reports the server's verdict. onCreate shows the
 * company name and user ID stored in the app's private shared preferences. onRegister checks both
 * password fields and connectivity, then runs Task, which sends the user ID, old password and new
 * password to a SOAP operation off the UI thread. Task matches the reply text to decide between
 * success, a wrong old password and a generic failure. The class also holds an SMS receiver that
 * captures a verification code, a countdown helper and a JSON-to-map converter; the receiver and
 * the countdown share the isMsgRcvd flag.
 */
package com.Talritro.Bahu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.DatabaseHandler;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassword_Activity extends SherlockFragmentActivity 
{
	private Vector<HashMap<String, String>> list;
	private HashMap<String, String> map;
	private DatabaseHandler dbh;
	private SQLiteDatabase db;
	private CheckBox chkTerms;
	private TextView txtTerms;
	private TextView tvtitleCmpName,tvtitleUsrCd;
	private ListView listviewUsr;
	/**
	 * from and to pair up by index, so the "usrname" value is placed in the view R.id.ledUsrNm.
	 */
	private String[] from ={"usrname"};  
    private int[] to = { R.id.ledUsrNm }; 
    private ArrayList<HashMap<String, String>> Usrlist;
    private SimpleAdapter adapter;
	private String verifCode;
	private SmsRecvr mSmsRcvr;
	/**
	 * onRegister sets strOldPwd and strPwd on the UI thread before Task starts, and Task reads
	 * them in doInBackground.
	 */
	private String strOldPwd,strPwd,emi,ver;
	private TextView tvtitle;
	private EditText edtMob,edtMobPwd;
	private EditText editText;
	private Button btnReg;
	private InputMethodManager imm;
	private Handler handler,handler1; 
	private  ProgressBar pb;
	/**
	 * SmsRecvr sets isMsgRcvd, and the countdown thread in setMyProgressBar polls it to stop
	 * early.
	 */
	private Boolean isMsgRcvd=false,isEdit=false;
	private  String flag="0",frm="",code="",editFlg="0",frmUsrId="",frmUsrPwd="";
	private ArrayList<NameValuePair> paramList;
	private String SOAP_ADDRESS_1 = "http://broker.example/TradeMobile/service.asmx";
	private String OPTPULLMSG = "jSONUserChangePassword";
	private String Server_Name="";
	
	private String SOAP_ADDRESS_CMP_1 = "http://broker.example/TradeMobile/service.asmx";
	private String OPTPULLMSG_CMP = "jSONGetParameter";
	private String myusrid="";
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_changepassword);
	        Shared.myActionBar(ChangePassword_Activity.this, R.layout.actionbar_blank);
	        handler=new Handler();
	        handler1=new Handler();
	        // Task passes this resource value, not the SOAP_ADDRESS fields, to WebSerice.soapCall
	        // as the server.
	        Server_Name = getResources().getString(R.string.trtadeservername);
	        tvtitleCmpName=(TextView)findViewById(R.id.textViewLabel);
	        tvtitleUsrCd=(TextView)findViewById(R.id.textViewUsrCd);
	        edtMob=(EditText)findViewById(R.id.editTextMobNo_1);
	        pb=(ProgressBar)findViewById(R.id.progressBarVerify);
	        edtMobPwd=(EditText)findViewById(R.id.editTextPasword);
	        btnReg=(Button)findViewById(R.id.btnReg);
	        // Both lookups read the preference file named after the package, so a missing key
	        // shows as an empty string.
	        String mycmpnm  = ChangePassword_Activity.this.getApplicationContext().getSharedPreferences(ChangePassword_Activity.this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName", "");
	        tvtitleCmpName.setText(mycmpnm);
	     
	        String myusrid  = ChangePassword_Activity.this.getApplicationContext().getSharedPreferences(ChangePassword_Activity.this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserID", "");
	        tvtitleUsrCd.setText(myusrid);
	      
	    }
	  
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	/**
	 * The checks run in order: old password, then new password, then connectivity. Input is
	 * trimmed first, so a field holding only spaces counts as empty. Task starts only when all
	 * three checks pass.
	 */
	public void onRegister(View v)
	{
		strOldPwd=edtMob.getText().toString().trim();
		strPwd=edtMobPwd.getText().toString().trim();
		if(strOldPwd.isEmpty())
		{
			Shared.AlertDialog(ChangePassword_Activity.this, "Please type old password.");
		}
		else if(strPwd.isEmpty())
		{
			Shared.AlertDialog(ChangePassword_Activity.this, "Please type new password.");
		}
		else if(Shared.isNetConnected(getApplicationContext()))
		{
			flag="0";
			frm="Verify";
			new Task().execute("GetUserDet");
		}
		else
		{
			Shared.AlertDialog(ChangePassword_Activity.this, "Internet Connection required...");
		}
	}
	 /**
	  * Builds a dialog that back presses and outside touches cannot close, from the
	  * dialog_ticket_book layout with the radio group hidden. Only the "No" button gets a
	  * listener, which dismisses the dialog.
	  */
	 public void AlertDialog(final Activity ac,String msg) 
	 {
		   	final AlertDialog.Builder builder =new AlertDialog.Builder(ac);
			LayoutInflater inflater =ac.getLayoutInflater();
			final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_ticket_book, null);
			final RadioGroup rb = (RadioGroup) layout.findViewById(R.id.rgTicket);
			final TextView txtLbl = (TextView) layout.findViewById(R.id.txtLbl);
			final TextView txtMsg = (TextView) layout.findViewById(R.id.txtMsg);
			final Button btnBook = (Button) layout.findViewById(R.id.btnBook);
			final Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
			builder.setView(layout).setCancelable(false);
			final AlertDialog alert =builder.create();
			alert.setCancelable(false);
			// The views belong to the inflated layout, so setting their text after show() still
			// updates the visible dialog.
			alert.show();
			txtLbl.setText("Alert!!!");
			txtMsg.setVisibility(View.VISIBLE);
			txtMsg.setText(msg);
			rb.setVisibility(View.GONE);
			btnBook.setText("Yes");
			btnCancel.setText("No");
			btnCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
	                 alert.dismiss(); 
				}
			});
	
	}
	/**
	 * Runs 30 ticks one second apart on a worker thread, with the bar's max matching the tick
	 * count. Every UI change is posted through handler because views may only be touched on the
	 * main thread. The counter shows 30-i, so i=0 shows 30 and i=29 shows 1.
	 */
	private void setMyProgressBar(final ProgressBar pb,final TextView tvWait,final TextView tvCounter) 
	{
			pb.setMax(30);
			Thread t= new Thread(new Runnable()
			{
				int i;
				String dots;
				@Override
				public void run() 
				{
					try 
					{
							for (i = 0; i < 30; i++) 
							{
		    	    				// Once an SMS has arrived, jumping to 29 makes this the last
		    	    				// pass of the loop.
		    	    				if(isMsgRcvd)
		    	    					i=29;
		    	    				 dots="";
		    	    				 // The dots cycle with i: 0 gives ".", 1 gives "..", 2 gives
		    	    				 // "..." and 3 gives "." again.
		    	    				 switch (i%3) 
		    	    				 {
			    	    				case 0 :dots=".";break;
			    	    				case 1 :dots="..";break;
			    	    				case 2 :dots="...";break;
		    	    				 }
				    	    		handler.post(new Runnable() 
				    	    		{
										@Override
										public void run() 
										{
											pb.setProgress(i);
											tvWait.setText("Please Wait"+ dots);
											tvCounter.setText(30-i+"");		        									
										}
									});
				    	    		Thread.sleep(1000);
		    	    			}	
		    	    			// After the loop, the text depends on whether the code arrived or
		    	    			// time ran out.
		    	    			if(isMsgRcvd)
		    	    			{
		    	    				handler.post(new Runnable() 
			    	    	    		{
											@Override
											public void run() 
											{
												tvWait.setText("Click Ok to Continue");
												tvCounter.setText("");
											}
										});
		    	    				return; 
		    	    			}
		    	    			handler.post(new Runnable() 
			    	    		{
									@Override
									public void run() 
									{
										tvWait.setText("We have sent you verification code." + "\n" + "Enter it here once you receive it.");
										tvCounter.setText("");
									}
								});
		    			
	    			} 
	    			catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		t.start();
	}
	
	
	/**
	 * Expects an object with a "Data" array and turns each element into a map holding only the
	 * given keys, with values trimmed. For example, {"Data":[{"a":" x "}]} with keys {"a"} gives
	 * [{a=x}]. A null input or "0", which Task returns when offline, yields an empty vector.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json,String[] keys) 
	{

		Vector<HashMap<String, String>> list;
		list = new Vector<HashMap<String, String>>();

		try 
		{

			if (json != null && !json.equalsIgnoreCase("0")) 
			{
				JSONObject jso = new JSONObject(json);
				JSONArray jArray = jso.getJSONArray("Data");
				for (int i = 0; i < jArray.length(); i++) 
				{

					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();

					for (int j = 0; j < keys.length; j++) 
					{
						map.put(keys[j], json_data.getString(keys[j]).trim());
					}

					list.add(map);
				}

			}
			else
				list = new Vector<HashMap<String, String>>();

		} 
		catch (Exception e) 
		{
			// A parse error or a missing key empties the list, so rows read before the failure are
			// never returned.
			list.clear();
		}
		return list;
	}
	
	
	/**
	 * Copies the last captured verifCode into editText.
	 */
	public void fillVerifCode()
	{
		editText.setText(verifCode);
	}
	/**
	 * Reacts only to SMS_RECEIVED broadcasts and rebuilds each message from the byte[] PDUs in the
	 * "pdus" extra.
	 */
	public class SmsRecvr extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
			{
				Log.i("**Tester**","verif sms rcvd");
				Bundle bundle = null;
				bundle = intent.getExtras();
				Object[] messages = (Object[]) bundle.get("pdus");
				SmsMessage[] sms = new SmsMessage[messages.length];
				for (int n = 0; n < messages.length; n++)
				{
					sms[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
	
				}
				try {

					for (SmsMessage msg : sms) 
					{

						Log.i("**Tester--",msg.getOriginatingAddress() + " : "+ msg.getMessageBody().toString());
						// Only senders whose address contains "LIONDC" are used. Setting isMsgRcvd
						// ends the countdown early.
						if (msg.getOriginatingAddress().contains("LIONDC")) 
						{
							isMsgRcvd=true;
							// the code sits at a fixed position in the message body
							verifCode = msg.getMessageBody().toString().substring(75, 79);
							fillVerifCode();
						}
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// On any failure, the code is cleared and the field is refreshed, so no stale
					// code is left in it.
					verifCode = "";
					fillVerifCode();
				}
				
			}
		}
	}
	
	class Task extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Disabling the button while the call runs prevents a second concurrent submit.
			// onPostExecute enables it again.
			btnReg.setEnabled(false);
			pb.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... key)
		{
			// "0" is returned for an unrecognised key or no connection, and it falls to the
			// generic failure branch.
			String json = "0";
			String[] param,vals;
			
			// The user ID is read from preferences again, so an empty string is sent when
			// KEY_UserID is missing.
			String myusrcdn  = ChangePassword_Activity.this.getApplicationContext().getSharedPreferences(ChangePassword_Activity.this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserID", "");
			try
			{
				if(key[0].equalsIgnoreCase("GetUserDet"))
				{
					param = new String[3];
					param[0] = "struserid";
					param[1] = "strOldpwd";
					param[2] = "strNewpwd";
					vals = new String[3];
					vals[0] = myusrcdn;
					vals[1] = strOldPwd;
					vals[2] = strPwd;
					// Connectivity is checked again because it can change between onRegister and
					// this background call.
					if(Shared.isNetConnected(getApplicationContext())) 
						json = WebSerice.soapCall(Server_Name, OPTPULLMSG, param, vals, "",ChangePassword_Activity.this);
					else
						json = "0";
				}
			}
			catch (Exception e)
			{
				// The exception text becomes the result, so it reaches the generic branch unless
				// it happens to contain one of the matched phrases.
				json = e.toString();
			}
			return json;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			pb.setVisibility(View.GONE);
			btnReg.setEnabled(true);
			// The reply is matched by substring, checking "Password Changed" before "InValid Old
			// Password". Anything else gives the generic message.
			if(result.contains("Password Changed"))
			{
				Toast.makeText(getApplicationContext(), "Password Changed", Toast.LENGTH_LONG).show();
				// This activity is finished, and VerifyActivity is then started in a new task.
				finish();
				Intent i=new Intent(ChangePassword_Activity.this,VerifyActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				
			}
			else if(result.contains("InValid Old Password"))
			{
				Shared.AlertDialog(ChangePassword_Activity.this, "InValid Old Password");
			}
			else
			{
				Shared.AlertDialog(ChangePassword_Activity.this, "Wrong User name and password...");
			}
		}
	}
	
	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() 
	{
        @Override
        public void onItemClick(AdapterView<?> a, View v, int i, long id) 
        { 
        }
	};
}
