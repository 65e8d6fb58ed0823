/*
 * Signs a user in against a remote service and keeps known accounts in the local `usrmst` table.
 * On start it fetches the company name for the title and lists stored users from the table. A user
 * can tap a stored user or type a client code and password. Each request runs in `Task`, whose
 * `onPostExecute` reads the shared field `frm` to decide how to handle the reply. That means
 * saving credentials, inserting or deleting the table row, or showing an error before opening
 * `MainActivity`. An SMS receiver is active between `onResume` and `onPause` and copies a code
 * from a matching message into `verifCode`.
 */
package com.Talritro.Bahu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.InputFilter;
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

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.DatabaseHandler;
import com.example.classes.MySqliteDb;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields `flag`, `frm`, `strMob`, `strPwd`, `frmUsrId` and `frmUsrPwd` are set on the UI
 * thread before a `Task` starts, then read in its background and post-execute steps. Starting a
 * second task before the first finishes overwrites what the first will read.
 */
public class VerifyActivity extends SherlockFragmentActivity {
	private TextView tvtitle;
	private EditText edtMob,edtMobPwd,editText;
	private String strMob;
	private String strPwd;
	private CheckBox chkTerms;
	private TextView txtTerms;
	private Button btnReg;
	/**
	 * This is set only by the SMS receiver and read by the progress thread to end its countdown
	 * early.
	 */
	private Boolean isMsgRcvd=false;
	private Boolean isEdit=false;
	private ProgressBar pb;
	private Handler handler,handler1;
	private String flag="0";
	/**
	 * This tells `onPostExecute` which request produced the reply: "CmpNm", "Verify" or
	 * "OnClickVerify".
	 */
	private String frm="";
	private SmsRecvr mSmsRcvr;
	private String verifCode;
	private InputMethodManager imm;
	private DatabaseHandler dbh;
	private SQLiteDatabase db;
	private String code="",ver,emi,editFlg="0",frmUsrId="",frmUsrPwd="";
	/**
	 * There is one map per `usrmst` row, with keys `uid`, `usrcode`, `usrname`, `usrtype` and
	 * `UsrPwd`. It is rebuilt whenever `getAllUserData` runs.
	 */
	private ArrayList<HashMap<String, String>> Usrlist;
	private HashMap<String, String> map;
	private ListView listviewUsr;
	private SimpleAdapter adapter;
	private String SOAP_ADDRESS_1 = "http://tradeservice.example/TradeMobile/service.asmx";
	private String OPTPULLMSG = "jSONGetUserProfile";
	private String SOAP_ADDRESS_CMP_1 = "http://tradeservice.example/TradeMobile/service.asmx";
	private String OPTPULLMSG_CMP = "jSONGetParameter";
	private String Server_Name = "";
	private Vector<HashMap<String, String>> list;
	private ArrayList<NameValuePair> paramList;
	/**
	 * `from` and `to` pair up by index, so each list row shows only the `usrname` value in
	 * `R.id.ledUsrNm`.
	 */
	private String[] from = { "usrname" };
	private int[] to = { R.id.ledUsrNm };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		Shared.myActionBar(this, R.layout.actionbar_blank);

		/**** Get Databse ****/
		dbh = new DatabaseHandler(getApplicationContext());
		// `getAllUserData` later replaces `db` with `dbh.getReadableDatabase()`, so the inserts
		// and deletes in `onPostExecute` use that handle.
		db = MySqliteDb.getInstance(dbh);
		handler = new Handler();
		handler1 = new Handler();
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Server_Name = getResources().getString(R.string.trtadeservername);
		ver = String.valueOf(pinfo.versionCode);
		
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		pb = (ProgressBar) findViewById(R.id.progressBarVerify);
		edtMob = (EditText) findViewById(R.id.editTextMobNo);
		edtMobPwd = (EditText) findViewById(R.id.editTextPasword);
		tvtitle = (TextView) findViewById(R.id.textViewLabel);
		chkTerms = (CheckBox) findViewById(R.id.checkBoxTerms);
		btnReg = (Button) findViewById(R.id.btnReg);
		edtMob.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the keyboard for both fields keeps it closed when the screen opens, even if a
		// text field takes focus.
		imm.hideSoftInputFromWindow(edtMob.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(edtMobPwd.getWindowToken(), 0);
		/**** Get Company Name ****/
		if (Shared.isNetConnected(getApplicationContext())) {
			flag = "0";
			frm = "CmpNm";
			new Task().execute(new String[] { "GetCmpNm" });
		} else {
			Shared.AlertDialog(this, "Internet Connection required...");
		}

		listviewUsr=(ListView)findViewById(R.id.listviewUsr);
		listviewUsr.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		registerForContextMenu(listviewUsr);
		
		// This must run before the check below, because it is what assigns `Usrlist`.
		getAllUserData();
		listviewUsr.setOnItemClickListener(mListner);
		// With no stored users, no adapter is set and the list stays empty.
		if(!Usrlist.isEmpty())
		{
			handler1.post(new Runnable() {
				
				@Override
				public void run() {
					adapter = new SimpleAdapter(getApplicationContext(),
							Usrlist, R.layout.row_userlist,from,
							to);
					listviewUsr.setAdapter(adapter);
					
				}
			});
		}
		// Until the company-name request answers, the title shows the name saved by an earlier
		// run, or nothing the first time.
		String packageName = this.getApplicationContext().getPackageName();
		SharedPreferences prefs = this.getApplicationContext().getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		String mycmpnm = prefs.getString("KEY_CompanyName", "");
		tvtitle.setText(mycmpnm);
		
	}

	AdapterView.OnItemClickListener mListner=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id sent to the service comes from the `usrtype` entry of the row map, which is
			// read from column 3 of `usrmst`.
			frmUsrId=(((HashMap<String, String>) parent.getItemAtPosition(position))).get("usrtype"); 	
			frmUsrPwd=((HashMap<String, String>) parent.getItemAtPosition(position)).get("UsrPwd");
			flag="0";
			frm="OnClickVerify";
			new Task().execute(new String[]{"GetUserData"});
			
		}
	};
	@Override
	protected void onResume() {
		super.onResume();

		// A new receiver is made and registered on each resume, and `onPause` unregisters it. SMS
		// codes are therefore only caught while the screen is in front.
		mSmsRcvr = new SmsRecvr();
		IntentFilter mFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(mSmsRcvr, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mSmsRcvr);
	}

	/**** On Regiseter Clicked ****/
	public void onRegister(View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		strMob = edtMob.getText().toString().trim();
		strPwd = edtMobPwd.getText().toString().trim();
		// Empty fields are checked in order, so only the first missing one is reported. No request
		// is sent until both are filled.
		if (strMob.isEmpty()) {
			Shared.AlertDialog(this, "Please type client code.");
		} else if (strPwd.isEmpty()) {
			Shared.AlertDialog(this, "Please type password.");
		}
		else {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (Shared.isNetConnected(getApplicationContext())) {

				flag = "0";
				frm = "Verify";
				new Task().execute(new String[] { "GetUserDet" });
			} else {
				Shared.AlertDialog(this, "Internet Connection required...");
			}
		}

	}
	/**
	 * Columns are read by position: 0, 1, 2, 3 and 6. Changing the column order of `usrmst` would
	 * move values under the wrong keys. A null column becomes the text "null" through the `"" +`
	 * concatenation.
	 */
	private ArrayList<HashMap<String, String>> getAllUserData() {
		this.Usrlist = new ArrayList();
		db = dbh.getReadableDatabase();
		Cursor cursor = this.db.query("usrmst", null, null, null, null, null,
				null);
		// On an empty table, `moveToFirst` leaves the cursor after the last row, so the loop body
		// never runs and the list stays empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			this.map = new HashMap();
			this.map.put("uid", "" + cursor.getString(0));
			this.map.put("usrcode", "" + cursor.getString(1));
			this.map.put("usrname", "" + cursor.getString(2));
			this.map.put("usrtype", "" + cursor.getString(3));
			this.map.put("UsrPwd", "" + cursor.getString(6));
			this.Usrlist.add(this.map);
			cursor.moveToNext();
		}

		cursor.close();
		return this.Usrlist;
	}
	/**
	 * This builds a Yes/No dialog from the ticket-booking layout with the radio group hidden. Only
	 * "No" has a listener, which dismisses the dialog. The dialog cannot be cancelled by back or
	 * an outside tap, because both the builder and the dialog are set not cancellable.
	 */
	public void AlertDialog(Activity a, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(a);
		LayoutInflater inflater = a.getLayoutInflater();
		LinearLayout l = (LinearLayout) inflater.inflate(
				R.layout.dialog_ticket_book, null);
		final RadioGroup rb = (RadioGroup) l.findViewById(R.id.rgTicket);
		TextView txtLbl = (TextView) l.findViewById(R.id.txtLbl);
		TextView txtMsg = (TextView) l.findViewById(R.id.txtMsg);
		Button btnBook = (Button) l.findViewById(R.id.btnBook);
		Button btnCancel = (Button) l.findViewById(R.id.btnCancel);
		alert.setView(l).setCancelable(false);
		final AlertDialog al = alert.create();
		al.setCancelable(false);
		al.show();
		txtLbl.setText("Alert!!!");
		txtMsg.setVisibility(View.VISIBLE);
		txtMsg.setText(msg);
		rb.setVisibility(View.GONE);
		btnBook.setText("Yes");
		btnCancel.setText("No");
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				al.dismiss();
			}
		});
	}

	/**** My Progress bar ****/
	private void setMyProgressBar(final ProgressBar pb,
			final TextView tvWait, final TextView tvCounter) {
		// progress bar loader
		pb.setMax(30);

		// The countdown runs for up to 30 one-second ticks on its own thread. Each tick posts a UI
		// update through `handler`, showing the progress, a cycle of one to three dots and the
		// seconds left. For example, at `i = 4` it shows "Please Wait.." and 26.
		Thread t = new Thread(new Runnable() {
			int i;
			String dots;

			@Override
			public void run() {
				try {
					for (i = 0; i < 30; i++) {
						// Jumping `i` to 29 makes this the last pass. The bar then shows full and
						// the counter shows 1 before the loop exits.
						if (isMsgRcvd)
							i = 29;
						dots = "";
						switch (i % 3) {
						case 0:
							dots = ".";
							break;
						case 1:
							dots = "..";
							break;
						case 2:
							dots = "...";
							break;
						default:
							break;
						}
						// The posted runnable reads `i` and `dots` when it runs, not when it is
						// posted, so it shows whatever values the fields hold at that moment.
						handler.post(new Runnable() {

							@Override
							public void run() {
								pb.setProgress(i);
								tvWait.setText("Please Wait" + dots);
								tvCounter.setText("" + (30 - i));
							}
						});
						Thread.sleep(1000);
					}
					// The final text depends on whether a matching SMS arrived during the
					// countdown.
					if (isMsgRcvd) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								tvWait.setText("Click Ok to Continue");
								tvCounter.setText("");
							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								tvWait.setText("We have sent you verification code.\nEnter it here once you receive it.");
								tvCounter.setText("");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	/**
	 * Each element of the `Data` array becomes one map holding only the keys in `from`, with
	 * trimmed values.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(
			String jsonString, String[] from) {
		Vector<HashMap<String, String>> result = new Vector<HashMap<String, String>>();
		try {
			// A null reply or the literal "0", which `doInBackground` returns when offline, gives
			// an empty result without parsing.
			if ((jsonString == null) || jsonString.equalsIgnoreCase("0")) {

			} else {
				JSONObject jObject = new JSONObject(jsonString);
				
				JSONArray jArray = jObject.getJSONArray("Data");

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < from.length; j++) {
						map.put(from[j], json_data.getString(from[j]).trim());
					}
					result.add(map);
				}
			}
		} catch (Exception e) {
			// Any parse failure empties the whole result, including a missing `Data` array or any
			// requested key absent from any element. Callers therefore get all rows or none.
			result.clear();
		}

		return result;
	}

	/**** Fill Verification Code ****/
	public void fillVerifCode() {
		// The sign-in screen has no field for the code, so there may be none to fill.
		if (this.editText != null)
			this.editText.setText(verifCode);
	}

	/**** SMS RECEIVER CLASS ****/
	public class SmsRecvr extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The broadcast extras carry raw PDUs, and each one is turned into an `SmsMessage`.
			// Multi-part messages arrive as several PDUs and are checked one part at a time.
			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
				Log.i("**Verify**", "verif sms rcvd");
				Bundle extras = intent.getExtras();
				Object[] messages = (Object[]) extras.get("pdus");
				SmsMessage[] sms = new SmsMessage[messages.length];
				for (int n = 0; n < messages.length; n++) {
					sms[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
				}
				try {
					for (SmsMessage msg : sms) {
						Log.i("**Verify--", String.valueOf(msg.getOriginatingAddress()));
						// the verification code sits at a fixed offset in the sender's message
						if (msg.getOriginatingAddress().contains("LIONDC")) {
							isMsgRcvd = true;
							// This takes characters 75 to 78, which is four characters. A body
							// shorter than 79 characters throws, and the catch below then clears
							// the code.
							verifCode = msg.getMessageBody().toString()
									.substring(75, 79);
							fillVerifCode();
						}
					}
				} catch (Exception e) {
					// On any failure the code is reset to empty and pushed to the field, so a
					// stale value is not left showing.
					e.printStackTrace();
					verifCode = "";
					fillVerifCode();
				}
			}
		}
	}

	/**** ASYNC TASK FOR USER GET ****/
	class Task extends AsyncTask<String, String, String> {

		/**
		 * The register button stays disabled from here until `onPostExecute`, so the user cannot
		 * start a second task from that button while one runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnReg.setEnabled(false);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... key) {
			// "0" is the reply when the key matches no branch or the device is offline. The
			// converter treats it as an empty result.
			String reply = "0";

			try {
				if (key[0].equalsIgnoreCase("GetUserDet")) {
					String[] param = { "struserid", "strpwd" };
					String[] vals = { strMob, strPwd };
					if (Shared.isNetConnected(getApplicationContext())) {
						reply = WebSerice.soapCall(Server_Name, OPTPULLMSG, param, vals,
								"", VerifyActivity.this);
					} else {
						reply = "0";
					}
				}
				else if (key[0].equalsIgnoreCase("GetCmpNm")) {
					String[] param = { "strParmcd"};
					String[] vals = { "COMPANYNAME"};
					if (Shared.isNetConnected(getApplicationContext())) {
						reply = WebSerice.soapCall(Server_Name, OPTPULLMSG_CMP, param, vals,
								"", VerifyActivity.this);
						
					} else {
						reply = "0";
					}
				}
				else if (key[0].equalsIgnoreCase("GetUserData")) {
					String[] param = { "struserid", "strpwd" };
					String[] vals = { frmUsrId, frmUsrPwd};
					if (Shared.isNetConnected(getApplicationContext())) {
						reply = WebSerice.soapCall(Server_Name, OPTPULLMSG, param, vals,
								"", VerifyActivity.this);
					} else {
						reply = "0";
					}
				}

			} catch (Exception e) {
				// The exception text becomes the reply. It matches none of the success patterns,
				// so it falls through to the error branches.
				reply = e.toString();
			}

			return reply;
		}

		@Override
		protected void onPostExecute(String reply) {

			super.onPostExecute(reply);
			pb.setVisibility(View.GONE);
			btnReg.setEnabled(true);

			SharedPreferences.Editor editor;
			// Credentials are saved before the reply is checked, so a rejected sign-in still
			// overwrites `KEY_UserID` and `KEY_UserPwd`.
			if (frm.equals("OnClickVerify")) {
				SharedPreferences prefs = getSharedPreferences(
						"com.Talritro.Bahu", Context.MODE_PRIVATE);
				editor = prefs.edit();
				editor.putString("KEY_UserID", frmUsrId);
				editor.putString("KEY_UserPwd", frmUsrPwd);

				editor.commit();
			}
			else if (frm.equals("Verify"))
			{
				SharedPreferences prefs = getSharedPreferences(
						"com.Talritro.Bahu", Context.MODE_PRIVATE);
				editor = prefs.edit();
				editor.putString("KEY_UserID", strMob);
				editor.putString("KEY_UserPwd", strPwd);
				editor.commit();
			}
			// The parse succeeds only if every element of `Data` has all four keys. A company-name
			// reply or an error message gives an empty list and moves on to the `else if` chain.
			list = convertJsonStringToListOfHashMap(reply,
					new String[] {"CompanyName","cm_cd",
		    		 "cm_Name","cm_mobile" });
			if(!list.isEmpty())
			{
			   for(HashMap<String, String> item:list)
			    {
				  String CmpNm=item.get("CompanyName");
				  String CmpCd=item.get("cm_cd");
				  String CmpName=item.get("cm_Name");
				  String CmpMobile=item.get("cm_mobile");
				  
				  ContentValues cv = new ContentValues();
					// An empty result from `getPK_UsrId` is taken here to mean the account has no
					// local row yet.
					String myUsrid=Shared.getPK_UsrId(VerifyActivity.this, CmpCd);
					cv.put("UsrID", CmpCd);
					cv.put("Name", CmpName);
					cv.put("UsrTyp", "admin");
					cv.put("UsrPwd", strPwd);
					cv.put("CmpName", CmpNm);
					cv.put("UsrMob", CmpMobile);
					// Every branch inside the loop starts `MainActivity` and finishes. So with
					// several `Data` rows, the first one decides the outcome.
					if (frm.equals("OnClickVerify")) {
						Intent i = new Intent(VerifyActivity.this,
								MainActivity.class);
						startActivity(i);
						
						overridePendingTransition(R.anim.anim_right_in,R.anim.anim_right_out);
						finish();
					}
					else {
						if (chkTerms.isChecked()) {
							// With the terms box checked, an existing row is left as is. Otherwise
							// a new row is inserted, replacing any row it conflicts with.
							if(myUsrid.length()>0)
						   {
							   	Intent i = new Intent(VerifyActivity.this,
										MainActivity.class);
								startActivity(i);
								
								overridePendingTransition(R.anim.anim_right_in,R.anim.anim_right_out);
								finish();
						   }
						   else
						   {
							    db.insertWithOnConflict("usrmst", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
							    Intent i = new Intent(VerifyActivity.this,
										MainActivity.class);
								startActivity(i);
								
								overridePendingTransition(R.anim.anim_right_in,R.anim.anim_right_out);
								finish();
						   }
							
						} else {
							
							// With the box unchecked, the stored row whose `_id` matches is
							// removed. If no row exists, `myUsrid` is empty and the delete matches
							// nothing.
							db.delete("usrmst", "_id" + "=?",
							          new String[] { myUsrid });
							Intent i = new Intent(VerifyActivity.this,
									MainActivity.class);
							startActivity(i);
							
							overridePendingTransition(R.anim.anim_right_in,R.anim.anim_right_out);
							finish();
						}
					}
				}
			}
			else if(reply.contains("Value"))
			{
				list = convertJsonStringToListOfHashMap(reply,
						new String[] {"Value"});
					for(HashMap<String, String> item:list)
					{
						String CmpNm=item.get("Value");
						// If the array holds several entries, each one overwrites the stored name
						// and the title, so the last one wins.
						editor = getSharedPreferences("com.Talritro.Bahu", Context.MODE_PRIVATE)
				            .edit();
				        editor.putString("KEY_CompanyName", CmpNm);
				        editor.commit();
				        tvtitle.setText(CmpNm);
					}
			}
			else if(reply.contains("InValid Password/PAN NO"))
			{
				if (frm.equals("OnClickVerify")) {
					Shared.AlertDialog(VerifyActivity.this, "InValid Password.");
					// The stored row for the rejected account is deleted and the list rebuilt. A
					// wrong saved password therefore removes that user from the list.
					String myUsrid=Shared.getPK_UsrId(VerifyActivity.this, frmUsrId);
					db.delete("usrmst", "_id" + "=?",
	                           new String[] { myUsrid });
					/*** Update user list***/
					getAllUserData();
					handler1.post(new Runnable() {
						
						@Override
						public void run() {
							adapter = new SimpleAdapter(getApplicationContext(),
									Usrlist, R.layout.row_userlist,from,
									to);
							listviewUsr.setAdapter(adapter);
							
						}
					});
				}
				else
				{
					Shared.AlertDialog(VerifyActivity.this, "InValid Password.");
				}
			}
			else if(frm.equals("Verify"))
			{
			   // Only a typed sign-in gets this message. A failed company-name request ends
			   // silently.
			   Shared.AlertDialog(VerifyActivity.this, "Wrong User name and password...");
			}
			
            
		}
	}
	
}
