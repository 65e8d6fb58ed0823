/*
 * Main screen that builds a menu grid and a left sliding menu from lists supplied by Shared, then
 * rebuilds both once a background SOAP call returns the menu names allowed for the stored user ID.
 * onCreate draws the grid at once from local data and starts GetMenu. GetMenu's onPostExecute
 * passes the parsed names to Shared.SetMenulist and rebinds both adapters. Back presses close the
 * side menu first, then may show a feedback dialog, and otherwise finish. A separate Yes/No dialog
 * starts Task, whose reply can update the user type, mute flag and message-deletion days in
 * preferences and in the usrmst table.
 */
package com.Talritro.Bahu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.DatabaseHandler;
import com.example.classes.MySqliteDb;
import com.example.classes.Shared;
import com.example.classes.SlideListAdapter;
import com.example.classes.WebSerice;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SherlockFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener{
	private DatabaseHandler dbh;
	private SQLiteDatabase db;
	private SharedPreferences sharedPreferences;
	private int delDays;
	private GridView mGridView;
	private SlidingMenu menu;
	private ListView slLeft;
	private MyReceiver mReceiver;
	private ArrayList<HashMap<String, Object>> gList;
	private boolean isSelMode = false;
	private boolean isMute = true;
	private String frm = "";
	private TextView textViewRd,tvtitleCmpName;
	private int unReadMsg;
	private EditText edtSearch;
	private TextView txtName,txtAdv;
	private ImageView imgSearch;
	private Vector<HashMap<String, String>> list;
	private String listtype;
	InputMethodManager imm;
	private ArrayList<NameValuePair> paramList;
	
	private Boolean isNewVerAvailable = false;
	
	private String SOAP_ADDRESS_1 = "http://trade.example/TradeMobile/service.asmx";
	private String OPTPULLMSG = "jSONChkMenu";
	private String Server_Name ="";

	/**
	 * Both buttons of the feedback dialog share this listener, and the view id picks the action;
	 * each path checks connectivity first and shows a toast when offline.
	 */
	View.OnClickListener rateFeedbackListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String packageNm = getApplicationContext().getPackageName();
			if (v.getId() == R.id.fdlayout_btnFeedback) {
				if (Shared.isNetConnected(getApplicationContext())) {
					String url = "http://community.example/feedback.aspx?MemID=" + Shared.memID;
					Intent i = new Intent(getApplicationContext(), WebActivity.class);
					// The intent is started from the application context rather than an activity,
					// which Android only allows when FLAG_ACTIVITY_NEW_TASK is set.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("frm", "feedback");
					i.putExtra("Url", url);
					startActivity(i);
				} else
					Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
			}
			if (v.getId() == R.id.fdlayout_btnRate) {
				if (Shared.isNetConnected(getApplicationContext())) {
					// Opens the store listing for this app's own package name, then finishes this
					// activity.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNm));
					startActivity(intent);
					finish();
				} else
					Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		dbh = new DatabaseHandler(getApplicationContext());
		// The database instance comes from MySqliteDb wrapping this handler; Task.onPostExecute
		// later updates usrmst through it.
		db = MySqliteDb.getInstance(dbh);
		Server_Name=getResources().getString(R.string.trtadeservername);
		mGridView =(GridView) findViewById(R.id.gridView);
		 txtAdv=(TextView) findViewById(R.id.txtAdv);
		textViewRd = (TextView) findViewById(R.id.textViewRd);
		// GetMenu runs in the background, so setGridList on the next line draws the grid
		// immediately with the current list; GetMenu redraws it when the server answers.
		new GetMenu().execute("GetUserDet");
		setGridList();
		Shared.myActionBar(this, R.layout.actionbar_main);
		tvtitleCmpName=(TextView)findViewById(R.id.textViewLabel);
		// The company name is read from preferences named after the package and defaults to an
		// empty title if it was never saved.
		String mycmpnm = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE).getString("KEY_CompanyName", "");	
		tvtitleCmpName.setText(mycmpnm);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		// txtName is the same textViewLabel view as tvtitleCmpName; the label and search icon
		// start visible and the search box hidden, which onFocusChange restores whenever the box
		// loses focus.
		txtName = (TextView) findViewById(R.id.textViewLabel);
		imgSearch = (ImageView) findViewById(R.id.imgSearch);
		txtName.setVisibility(View.VISIBLE);
		imgSearch.setVisibility(View.VISIBLE);
		edtSearch.setVisibility(View.GONE);
		edtSearch.setHintTextColor(getResources().getColor(R.color.white));
		edtSearch.setOnFocusChangeListener(this);
		
		// The null check near the end of onCreate guards showContent in case no sliding menu is
		// returned here.
		menu = Shared.mySlideMenu(this, SlidingMenu.LEFT, R.layout.slide_layout);

		slLeft = (ListView)findViewById(R.id.listViewSlideLeft);
		
		// With isNewVerAvailable false, listtype resolves to "longList"; setGridList makes the
		// same choice again.
		listtype= isNewVerAvailable ? "UpdateVersion" : "longList";
		// An empty third argument gives the side-menu list bound to row_slide_menu, while
		// setGridList passes "main" for the grid rows.
		ArrayList<HashMap<String, Object>> slList = Shared.getSlidingList(getApplicationContext(), listtype,"");
		SlideListAdapter adapter = new SlideListAdapter(getApplicationContext(), slList, R.layout.row_slide_menu);
		slLeft.setAdapter(adapter);
		try
		{
			// A failed backup is only logged, so the screen still finishes setting up.
			backupDatabase();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		if(menu != null)
		{
			// Starts with the side menu closed and the content showing.
			menu.showContent();
		}
		txtAdv.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try {
			// The member type is re-read on every resume, so changes made on other screens apply
			// when this one returns.
			Shared.memTyp = Shared.getMemType(getApplicationContext());
			Shared sh = new Shared(this);
			sh.setWindow(this);
			sh.setlMenu(menu);
			// The side menu's item clicks go to the listener on a new Shared instance, the same
			// kind of listener setGridList gives the grid.
			slLeft.setOnItemClickListener(new Shared(this).slideListListnerDynamic);
			
			// A nonzero unread count is written into the badge; zero hides the badge.
			if (unReadMsg != 0)
				textViewRd.setText(String.valueOf(unReadMsg));
			else
				textViewRd.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout click handler that sends the cancel button through the same back logic.
	 */
	public void selCancel(View v) {
		this.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Order matters: an open side menu is closed first; only with it closed can the feedback
		// dialog or finish() happen.
		if(menu.isMenuShowing())
		{
			menu.showContent();	
		}
		else if(Shared.isFeedback(getApplicationContext()))
		{
			showFeedbackDialog();
		}
		else
		{
			finish();
		}
	}

	public void showFeedbackDialog() {
		// The moment the dialog is shown is stored under KEY_FEEDBACK before it opens.
		getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putLong("KEY_FEEDBACK", System.currentTimeMillis()).commit();
		View layout = getLayoutInflater().inflate(R.layout.dialog_feedback, null);
		layout.findViewById(R.id.fdlayout_btnFeedback).setOnClickListener(rateFeedbackListner);
		layout.findViewById(R.id.fdlayout_btnRate).setOnClickListener(rateFeedbackListner);
		new AlertDialog.Builder(this).setView(layout).show();
	}
	
	public void setBackView(Button btn1, Button btn2, Button btn3, Button btn4) {
		
	}

	/**
	 * Rebuilds the grid from Shared's current list, so calling it after Shared.SetMenulist shows
	 * the server's menu.
	 */
	private void setGridList() {
		listtype= isNewVerAvailable ? "UpdateVersion" : "longList";
		gList = Shared.getSlidingList(getApplicationContext(), listtype,"main");
		SlideListAdapter sListAdapter = new SlideListAdapter(getApplicationContext(), gList, R.layout.row_main_menu);
		mGridView.setAdapter(sListAdapter);
		mGridView.setOnItemClickListener(new Shared(this).slideListListnerDynamic);
	}

	/**
	 * Expects a JSON object holding a "Data" array and turns each element into a map of the
	 * requested keys with trimmed string values. For {"Data":[{"Menu":" A,B "}]} and keys
	 * {"Menu"}, it returns one map with Menu = "A,B". A null input or "0" gives an empty list.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json, String[] keys) {
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();	
		try {
			if(json != null && !json.equalsIgnoreCase("0")) {

				JSONObject jRoot = new JSONObject(json);
				JSONArray jArray = jRoot.getJSONArray("Data");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);

					HashMap<String, String> map = new HashMap<String, String>();
					for(int j = 0; j < keys.length; j++) {
						map.put(keys[j], json_data.getString(keys[j]).trim());
					}
					list.add(map);
				}
			}
		}
		catch(Exception e) {
			// Any parse error or missing key empties the list, so callers get every row or none,
			// never a partial result.
			list.clear();
		}
		return list;
	}

	/**
	 * Layout click handler that opens or closes the sliding menu.
	 */
	public void onSlide(View v){
		menu.toggle();
	}

	/**
	 * Layout click handler that moves to VerifyActivity and closes this screen.
	 */
	public void onFinish(View v) {
		Intent i = new Intent(this,VerifyActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public void onClick(View v) {
		// Tapping txtAdv opens the profile screen; other views are ignored.
		if (v.getId()==R.id.txtAdv){
			Intent i = new Intent(this, Activity_Profile.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		
	}
	
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("MainActivity.Notification"))
			{
			}
		}
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the search box loses focus, the title and search icon come back, the box is hidden
		// and the soft keyboard is closed.
		if (!hasFocus) {
			if (v == edtSearch) {
				imgSearch.setVisibility(View.VISIBLE);
				txtName.setVisibility(View.VISIBLE);
				edtSearch.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			}
		}
	}

	/**
	 * Copies databases/piotrademob.db to files/trademob.db. It does nothing if the files directory
	 * is not writable or the source file is missing.
	 */
	private void backupDatabase() throws Exception 
	{
		
			File filesDir = getApplicationContext().getFilesDir();
		    if (filesDir.canWrite()) 
		    {
		        String currentDBPath = "piotrademob.db";
		        String backupDBPath = "trademob.db";
		        // The databases folder is derived from the files path: "/data/data/pkg/files" has
		        // "files" removed, becoming "/data/data/pkg/", and "/databases/" is appended.
		        File currentDB = new File(getApplicationContext().getFilesDir().getPath().replace("files","") + "/databases/", currentDBPath);
		       
		        File backupDB = new File(filesDir, backupDBPath);

		        if (currentDB.exists()) {
		            FileChannel src = new FileInputStream(currentDB).getChannel();
		            // FileOutputStream truncates any earlier backup, so each launch overwrites it
		            // with a fresh copy.
		            FileChannel dst = new FileOutputStream(backupDB).getChannel();
		            // Copies src.size() bytes starting from position 0, which is the whole source
		            // file.
		            dst.transferFrom(src, 0, src.size());
		            src.close();
		            dst.close();
		        }
		    }
	}


	/**
	 * Reuses the ticket-booking dialog layout as a Yes/No prompt by hiding its radio group and
	 * relabelling the buttons. The dialog is not cancelable, so only the buttons close it.
	 */
	public void AlertDialog(Activity activity, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_ticket_book, null);
		final RadioGroup rb = (RadioGroup) layout.findViewById(R.id.rgTicket);
		TextView txtLbl = (TextView) layout.findViewById(R.id.txtLbl);
		TextView txtMsg = (TextView) layout.findViewById(R.id.txtMsg);
		final Button btnBook = (Button) layout.findViewById(R.id.btnBook);
		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		builder.setView(layout).setCancelable(false);
		final AlertDialog alert = builder.create();
		alert.setCancelable(false); 
		alert.show();
		txtLbl.setText("Alert!!!");
		txtMsg.setVisibility(View.VISIBLE);
		txtMsg.setText(msg);
		rb.setVisibility(View.GONE);
		btnBook.setText("Yes");
		btnCancel.setText("No");
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		btnBook.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On Yes the keyboard is hidden and the dialog dismissed before the request
				// starts; offline, a Shared alert is shown instead.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				alert.dismiss();
				if (Shared.isNetConnected(getApplicationContext())) {
					// A non-empty frm sends Task.onPostExecute into its code-reply branch.
					frm ="code";
					new Task().execute("GetCode");
				} else
					Shared.AlertDialog(MainActivity.this, "Internet Connection required...");
			}
		});
	}
	
	/**
	 * The request runs only for the "PullSecond" key with a connection; otherwise the result stays
	 * "0", and an exception's text becomes the result.
	 */
	class Task extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... key) {
			String json = "0";
			try {
				if (key[0].equalsIgnoreCase("PullSecond")) {
					if (Shared.isNetConnected(getApplicationContext())) {
						json = WebSerice.getData(new ArrayList<NameValuePair>(), "http://community.example/PullSecond.aspx");
					}
				}
			} catch (Exception e) {
				json = e.toString();
			}
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With frm set, "-1" prompts to register again and finishes, "0" opens VerifyActivity
			// with a slide animation, and any other reply is read as a JSON array whose first
			// object holds the settings. frm is cleared in the first two cases.
			if (!frm.isEmpty()) {			
				if (result.equals("-1")) {
					frm = "";
					AlertDialog(MainActivity.this, "Your No. is already registered on other device.\nRegister again?");
					finish();
				} else if (result.equals("0")){
					frm = "";
					Intent i = new Intent(getApplicationContext(), VerifyActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
					finish();
				} else {
					try {
						JSONObject jObj = new JSONArray(result).getJSONObject(0);
						ContentValues cv = new ContentValues();
						cv.put("UsrTyp", jObj.getString("UsrType"));
						SharedPreferences spr = getSharedPreferences(getPackageName(), MODE_PRIVATE);
						
						// A Mute value of "0" turns muting off; any other value turns it on.
						if (jObj.getString("Mute").equals("0")) {
							spr.edit().putBoolean("isMute", false).commit(); 
						} else {
							spr.edit().putBoolean("isMute", true).commit();
						}
						spr.edit().putInt("delDays", jObj.getInt("MsgDelDay")).commit();
						// The user type is written to the usrmst row with _id 1. If parsing fails
						// partway, preference writes made before the failure stay in place.
						db.update("usrmst", cv, "_id = 1", null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (result != null && !result.toLowerCase().contains("error")) {
					
				}
			}
		}
	}
	
	 /**
	  * Fetches the allowed menu for the KEY_UserID stored in preferences. Offline the result is
	  * "0", and on error it is the exception text; both convert to an empty list.
	  */
	 class GetMenu extends AsyncTask<String, String, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String...key) {

				String json ="0";
				
				String myusrcdn = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE).getString("KEY_UserID", "");

				try
				{
            	if (key[0].equalsIgnoreCase("GetUserDet"))
				{
            		String[] param = {"struserid" };
        			String[] vals = { myusrcdn };
        			if (Shared.isNetConnected(getApplicationContext()))
					{
        				json = WebSerice.soapCall(Server_Name, OPTPULLMSG, param, vals,"",MainActivity.this);
        				
        			} else
        				json = "0";

				}
				}
				catch (Exception e)
				{						
					json = e.toString();
				}
				
				return json;
			}
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				
				list = convertJsonStringToListOfHashMap(result, new String[]{"Menu"});
				if (!list.isEmpty()) {
					for (HashMap<String, String> map : list) {
						// Splits the comma-separated Menu value and passes its bracketed list form
						// to Shared: "Home,Ledger" becomes "[Home, Ledger]". If several Data rows
						// arrive, the last call wins.
						List<String> Menulist = Arrays.asList(map.get("Menu").split(","));
						
						Shared.SetMenulist(Menulist.toString());
			    
				}
				
			}
				// Both menus are rebuilt whether or not the call succeeded, using the listtype
				// chosen in onCreate.
				setGridList();
				slLeft.setAdapter(new SlideListAdapter(getApplicationContext(), Shared.getSlidingList(getApplicationContext(), listtype, ""), R.layout.row_slide_menu));
				}
	 }
	    	
}
