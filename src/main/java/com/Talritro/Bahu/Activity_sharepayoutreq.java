/*
 * Lets the signed-in user check their share holdings and register or cancel a share payout request
 * through one SOAP operation. onCreate starts VerifySharerequest with the view flag. Its reply
 * handler does one of three things: it offers to delete a pending request, closes the screen, or
 * calls Getdata, which fetches holdings on a worker thread and hands them to the Sharerequesttlist
 * adapter. Quantities typed into rows are written back into the shared row maps. Register then
 * runs Task, which sends one request for each row with a positive quantity. The strflag field
 * carries the current mode, both into each call and into the branch taken on its reply.
 */
package com.Talritro.Bahu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_sharepayoutreq extends SherlockFragmentActivity implements TextWatcher, View.OnClickListener {
	private LinearLayout linalyshare;
	private ListView listsharereq;
	private Button btnReg;
	private EditText edtreq,etsearchbox;
	private HashMap<String, String> map;
	/**
	 * Holds the holdings rows and is replaced on each Getdata. The same Vector goes to the
	 * adapter, so quantities edited in the rows are the values Task later reads.
	 */
	private Vector<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listAll;

	private Boolean isMsgRcvd = false;
	private Boolean isEdit = false;

	private TextView tvtitleCmpName;
	private Handler handler,handler1;
	private ProgressBar pb;
	/**
	 * strflag is set to "V" in onCreate, to "P" by onRegister and Task, and to "D" by the Yes
	 * button. It is sent as strFlag and tested in VerifySharerequest.onPostExecute.
	 */
	private String flag="0",frm="";

	private String SOAP_ADDRESS_1 = "http://tradeservice.example/TradeMobile/service.asmx";
		
	/**
	 * Operation name used by every call. View, register and delete differ only in the strFlag
	 * value and the scrip and quantity values.
	 */
	private String OPTPULLMSG = "jSONPostShareRequest";

	private String json;
	/**
	 * strtmpreq and strtmpscrpcd are written only in Task's loop. View and delete calls send
	 * whatever they hold, which is unset before any register attempt.
	 */
	private String Server_Name = "", strflag, strtmpreq, strtmpscrpcd;

	/**
	 * The adapter binds rows by key names inside getView, not through these arrays.
	 */
	private String[] from = { "bh_scripcd","bh_Scripname","bh_isin", "bh_qty","bh_valuation", "ReqQty", };
	private int[] to = { R.id.txtscripcd, R.id.txtscriname, R.id.txtqty,R.id.txtvalue, R.id.edtreq };
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharepayoutreq);
		
		// Every SOAP call passes Server_Name, so it must be loaded before any task starts.
		Server_Name=getResources().getString(R.string.trtadeservername);
		
		linalyshare = (LinearLayout) findViewById(R.id.llshrereqmain);
		listsharereq = (ListView) findViewById(R.id.listViewsharereq);
		registerForContextMenu(listsharereq);
		// Created on the main thread, so runnables that Getdata's worker posts here run on the UI
		// thread.
		handler1 = new Handler();
		btnReg = (Button) findViewById(R.id.btnReg);
		// Stays hidden until the first view reply arrives.
		btnReg.setVisibility(View.GONE);
		pb = (ProgressBar) findViewById(R.id.progressBarVerify);
		Shared.myActionBar(this, R.layout.actionbar_main);
		tvtitleCmpName=(TextView)findViewById(R.id.textViewLabel);
		SharedPreferences myPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),MODE_PRIVATE);
		String mycmpnm=myPrefs.getString("KEY_CompanyName","");
		tvtitleCmpName.setText(mycmpnm);		
		
		listsharereq.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The view reply decides whether holdings are loaded at all, so the flag must be set
		// before execute.
		strflag="V";
		new VerifySharerequest().execute("View");

		
		
	}

	public void onRegister(View v){
		// Task sends only rows whose stored ReqQty is positive; a value counts only once its field
		// has lost focus.
		strflag="P";
		new Task().execute("GetUserDet");
		
	}

	/**
	 * Non-cancelable yes/no dialog, so the user must choose. Yes starts a delete with flag "D",
	 * and No dismisses the dialog and closes the screen.
	 */
	public void AlertDialogYn(final Activity context,String msg) {
		 
		// Building Alert Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Share Request !!");

		LinearLayout mcont = (LinearLayout) context.getLayoutInflater()
				.inflate(R.layout.fundrequest_dialog, null);
		final TextView txtmsg = (TextView) mcont.findViewById(R.id.txtMessage);
		final Button btnyes = (Button) mcont.findViewById(R.id.btnYes);
		final Button btnno = (Button) mcont.findViewById(R.id.btnNo);
		
		txtmsg.setText(msg);
		txtmsg.setVisibility(View.VISIBLE);
		btnyes.setText("Yes");
		btnno.setText("No");
		btnno.setBackgroundColor(getResources().getColor(R.color.blue));

		builder.setView(mcont).setCancelable(false);

		final AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
		btnyes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before execute so the background call carries the delete flag; the message
				// follows the delete reply.
				strflag="D";
				new VerifySharerequest().execute("Delete");
				alert.dismiss();
			}
		});  
		
		btnno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				finish();
			}
		});  
	}
	
	/**
	 * One-button dialog whose OK always calls finish(), so every message shown here ends the
	 * screen.
	 */
	public void AlertDialog(final Activity context,String msg) {
			 
			// Building Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			LinearLayout mcont = (LinearLayout) context.getLayoutInflater()
					.inflate(R.layout.dialog_alert, null);
			final TextView txtAlert = (TextView) mcont.findViewById(R.id.txtAlert);
			final Button btnOk = (Button) mcont.findViewById(R.id.btnOk);
			
			txtAlert.setText(msg);
			
			builder.setView(mcont).setCancelable(false);

			final AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					finish();
				}
			});  
	}

	/**
	 * Expects an object with a "Data" array and copies the named columns of each element, trimmed.
	 * For example, {"Data":[{"ErrorMG":"Y,Saved"}]} with column ErrorMG gives one map, ErrorMG to
	 * "Y,Saved". Null, "0" or unparsable text gives an empty Vector.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String jsonstring, String[] Colnm){
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		JSONObject jsonResponse;
		try {
			if(jsonstring!=null && !jsonstring.equalsIgnoreCase("0")){
				jsonResponse = new JSONObject(jsonstring);
				JSONArray jArray = jsonResponse.getJSONArray("Data");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < Colnm.length; j++){
						// getString throws when a column is absent, and the catch clears the list.
						// One incomplete element therefore yields an empty result, never a partial
						// one.
						map.put(Colnm[j], json_data.getString(Colnm[j]).trim());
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
	/**
	 * Starts a worker thread that fetches holdings with a fixed "V" flag and returns at once; the
	 * rows arrive later through handler1.
	 */
	private String Getdata(){
		String strreturn="";
		SharedPreferences myPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),MODE_PRIVATE);
		String myusrid=myPrefs.getString("KEY_UserID","");
		
		final String[] param = new String[] { "struserid","strFlag", };
		final String[] vals = new String[] {  myusrid,"V" };
		
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				// Uses soapSend rather than soapCall and does no connectivity check here. The
				// reply is stored in the shared json field.
				json = WebSerice.soapSend(Server_Name,OPTPULLMSG, param, vals);
			
				Log.i("Bg Json (CM)ssssss", "" + json);
				list = convertJsonStringToListOfHashMap(json, new String[] { "bh_scripcd", "bh_Scripname","bh_isin","bh_qty","bh_valuation", "ReqQty", });
				Looper.prepare();
				// When the reply gives no rows, nothing is posted and the list keeps its previous
				// adapter, if any.
				if (!list.isEmpty()) {
					handler1.post(new Runnable() {
						
						public void run() {
							Sharerequesttlist adapter = new Sharerequesttlist(getApplicationContext(),
									list, R.layout.row_sharepayoutreq, from, to);
							listsharereq.setAdapter(adapter);
							btnReg.setVisibility(View.VISIBLE);
						}
					});
					
				}
			}
		});
		t1.start();
		
		
		// Always returns the empty string before the fetch finishes, so callers cannot use it for
		// the result.
		return strreturn ;
	}
	/**
	 * Adapter over the activity's row Vector. Each row shows code and ISIN, name, holding,
	 * valuation and an editable request quantity that is saved back into its map.
	 */
	public class Sharerequesttlist extends BaseAdapter {
		private Cursor cursor;
		private Context context;
		private Vector<HashMap<String, String>> list;
		private int layout;
		private double dblreq;
		private int[] to;
		private String[] from;
		private String strscrpcd;
		private String SOAP_ADDRESS_1 = "http://tradeservice.example/TradeMobile/service.asmx";
		private String OPTPULLMSG = "";

		private String Server_Name = "";
		
		public Sharerequesttlist(Context c,  Vector<HashMap<String, String>> list, int layout,String[] from, int[] to) {
			this.context = c;
			this.list = list;
			this.layout = layout;
			this.to = to;
			this.from = from;
		}
		public void setNotifyOnChange(boolean b) {}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			View row = v;
			Holder holder = null;
			
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent. The Holder stored in the tag lets a recycled row
				// skip the view lookups.
				row = inflater.inflate(layout, null);
				
				holder = new Holder(row);
				row.setTag(holder);
			}
			else{
				holder = (Holder) row.getTag();
			}

			holder.ref=position;
			holder.tvscripcd.setText(list.get(position).get("bh_scripcd")+ "\n"+ list.get(position).get("bh_isin"));
			holder.tvscripname.setText((list.get(position).get("bh_Scripname")));
			holder.tvqty.setText((list.get(position).get("bh_qty")));
			holder.tvvalue.setText((list.get(position).get("bh_valuation")));
			holder.etreq.setText((list.get(position).get("ReqQty")));
			
			holder.etreq.requestFocus();
			// The listener is set again on every bind, so a recycled row writes to the position it
			// currently shows. A value is saved only when the field loses focus.
			holder.etreq.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						
						// Assumes the EditText's direct parent is a LinearLayout that also holds
						// txtqty.
						LinearLayout myll=(LinearLayout) v.getParent();
						EditText ReqQty=(EditText) myll.findViewById(R.id.edtreq);
						TextView qty=(TextView) myll.findViewById(R.id.txtqty);
						// Holding 100 with 150 entered shows the alert, resets the field to 100,
						// and stores "100" in the row map. An empty field is stored as no request.
						if (!ReqQty.getText().toString().isEmpty() && Double.parseDouble(ReqQty.getText().toString()) > Double.parseDouble(qty.getText().toString())) {
							Shared.AlertDialog(Activity_sharepayoutreq.this,
									"Request quantity  should not be greater than holding quantity");
							ReqQty.setText(qty.getText().toString());
						}
						list.get(position).put("ReqQty",ReqQty.getText().toString());
					}						
				}
			});
			return row;
		}

		public class Holder {
			int ref;
			public TextView tvscripcd;
			public TextView tvscripname;
			public TextView tvisin;
			public TextView tvqty;
			public TextView tvreq;
			public EditText etreq;
			public TextView tvvalue;
			

			/**
			 * Looks up the bound views once per inflated row; getView reuses them through the tag.
			 */
			public Holder(View row) {
				this.tvscripcd = (TextView) row.findViewById(R.id.txtscripcd);
				this.tvscripname = (TextView) row.findViewById(R.id.txtscriname);
				this.tvqty = (TextView) row.findViewById(R.id.txtqty);
				this.tvvalue = (TextView) row.findViewById(R.id.txtvalue);
				this.etreq = (EditText) row.findViewById(R.id.edtreq);
			}
		}
	}
	
	
	/**
	 * Registers payout requests on a background thread; its reply handler shows the outcome.
	 */
	class Task extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnReg.setEnabled(false);
			pb.setVisibility(View.VISIBLE);
			btnReg.setVisibility(View.GONE);
			// The list is hidden here, and onPostExecute brings back only the button.
			listsharereq.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... key) {
			String json = "0";
			SharedPreferences myPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),MODE_PRIVATE);
			String myusrcdn=myPrefs.getString("KEY_UserID","");
		
			try {

				if (key[0].equalsIgnoreCase("GetUserDet")) {
					// If no holdings were ever loaded, list is still null. The resulting exception
					// text is returned and reported as an error.
					for (int i=0;i<list.size();i++){
						strflag="P";
						strtmpreq = list.get(i).get("ReqQty");
						strtmpscrpcd=list.get(i).get("bh_scripcd");
						// an empty request quantity counts as no request for this scrip
						int Inttmpreq=strtmpreq.equals("") ? 0 : Integer.valueOf(strtmpreq);
						
						if(!strtmpreq.equals("") && Inttmpreq>0){
							final String[] param = new String[] { "struserid",
									"strFlag", "strscripcd", "strQty" };
							final String[] vals = new String[] { myusrcdn, strflag, strtmpscrpcd, strtmpreq };
							Log.i("befor save massage", " "+ strtmpreq);
							if (Shared.isNetConnected(getApplicationContext())) {
								// json is overwritten on each call, so only the last row's reply
								// is judged. If no row qualifies it stays "0", which parses to no
								// rows and is reported as an error.
								json = WebSerice.soapCall(Server_Name, OPTPULLMSG, param,vals, "", Activity_sharepayoutreq.this);
							} else {
								json = "0";
							}
						}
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
				pb.setVisibility(View.GONE);
				btnReg.setVisibility(View.VISIBLE);
				// A reply whose ErrorMG status is "Y" is taken as success.
				Vector<HashMap<String, String>> reply = convertJsonStringToListOfHashMap(result, new String[] { "ErrorMG" });
				// Only the text before the first comma is compared. "Y,Saved" gives "Y", which
				// counts as success, while "N,..." or an empty reply counts as failure.
				if (!reply.isEmpty() && reply.get(0).get("ErrorMG").split(",")[0].equals("Y")) {
					AlertDialog(Activity_sharepayoutreq.this, "Your request has been registered");
				} else {
					Shared.AlertDialog(Activity_sharepayoutreq.this,"Error on register request");
				}		
		}
	}
	
	/**
	 * Performs the view and delete calls; the reply handler picks the next screen state using
	 * strflag.
	 */
	class VerifySharerequest extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnReg.setEnabled(false);
			pb.setVisibility(View.VISIBLE);
			btnReg.setVisibility(View.GONE);
			listsharereq.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... key) {
			String json = "0";
			SharedPreferences myPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),MODE_PRIVATE);
			String myusrcdn=myPrefs.getString("KEY_UserID","");
		
			try {
				// Any other key skips the call and leaves the result "0".
				if (key[0].equalsIgnoreCase("View") || key[0].equalsIgnoreCase("Delete")) {
					final String[] param = new String[] { "struserid",
							"strFlag", "strscripcd", "strQty" };
					// Both calls send strtmpscrpcd and strtmpreq. These hold the last values
					// Task's loop looked at, or nothing if it never ran.
					final String[] vals = new String[] { myusrcdn, strflag, strtmpscrpcd, strtmpreq };
					if (Shared.isNetConnected(getApplicationContext())) {
					json = WebSerice.soapCall(Server_Name, OPTPULLMSG, param,vals, "", Activity_sharepayoutreq.this);
					} else {
						json = "0";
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
				pb.setVisibility(View.GONE);
				btnReg.setVisibility(View.VISIBLE);
				// Controls are restored before branching, so they are usable again whatever the
				// reply.
				btnReg.setEnabled(true);
				listsharereq.setVisibility(View.VISIBLE);
				listsharereq.setFocusable(true);
				// After a delete, an ErrorMG status without "N" means the request was deleted; any
				// other reply is an error. While viewing, an ErrorMG status of "Y" means a request is
				// already pending, so cancelling it is offered. A reply of "0" means no reply or no
				// network and closes the screen through AlertDialog. Any other reply loads holdings.
				Vector<HashMap<String, String>> reply = convertJsonStringToListOfHashMap(result, new String[] { "ErrorMG" });
				// Example: "Y,Pending" gives status "Y", and a reply with no parsable rows gives
				// "".
				String status = reply.isEmpty() ? "" : reply.get(0).get("ErrorMG").split(",")[0];
				if (strflag == "D") {
					AlertDialog(Activity_sharepayoutreq.this, status.isEmpty() || status.contains("N") ? "Error on delete request" : "Your request has been deleted.");
				}
				else if (status.equals("Y") && strflag == "V" ) {
					AlertDialogYn(Activity_sharepayoutreq.this, "Share Payout Request  are already pending wish to cancel this request ?");
				}
				else if(result.equals("0")){
					AlertDialog(Activity_sharepayoutreq.this, "Holding Not Found");
				}
				else{
					Getdata();
				}
		}
	}
	
		/**
		 * Runs a 30-second countdown on a worker thread, ticking once a second. Each tick posts
		 * the progress value, cycling dots and remaining seconds, and a final text depends on
		 * isMsgRcvd.
		 */
		private void setMyProgressBar(final ProgressBar pb,
			final TextView tvWait, final TextView tvCounter) {

		pb.setMax(30);
		Thread t = new Thread(new Runnable() {
			String dots;
			int i;

			public void run() {
				try {

					for (i = 0; i < 30; i++) {
						// Once a message has arrived, jumping to 29 makes this the last tick, so
						// the loop ends after one more second.
						if (isMsgRcvd) {
							i = 29;
						}
						// Example: i = 4 gives 4 % 3 = 1, so ".." is shown with counter 26.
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
							dots="";
							break;
						}
						// The posted runnable reads the shared i and dots when it runs, not when
						// it is posted.
						handler.post(new Runnable() {
							public void run() {
								pb.setProgress(i);
								tvWait.setText("Please Wait" + dots);
								tvCounter.setText("" + (30 - i));
							}

						});
						Thread.sleep(1000);
					}
					if (isMsgRcvd) {
						handler.post(new Runnable() {
							public void run() {
								tvWait.setText("Click Ok to Continue");
								tvCounter.setText("");
							}

						});
					} else {
						handler.post(new Runnable() {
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

	@Override
	public void onClick(View v) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * Rebuilds list from listAll. A row is kept only if every space-separated term starts its
	 * lowercased "search" text or follows a space in it, and an empty query restores all rows.
	 */
	public void filter(String charText) {
		list.clear();
		if (charText.length() == 0) {
			list.addAll(listAll);
		} else {
				// split the search string to work with
				String [] value = charText.split(" ");

				for (HashMap<String, String> wp : listAll) {
					String search = wp.get("search").toString();

					boolean yn = false;
					for(int i = 0; i < value.length; i++){
						// Example: terms "ab" and "cd" keep "abx cdy" but drop "xab cd", because
						// "ab" neither starts it nor follows a space.
						if((search.toLowerCase().startsWith(value[i])
								|| search.toLowerCase().contains(" " + value[i]))){
							yn = true;
						}
						else{
							yn = false;
							break;
						}
					}
					if (yn) {
						list.add(wp);
					}									
				}				
			}
			// The list is changed in place, so the adapter must be notified for the view to show
			// the new rows.
			adapter.notifyDataSetChanged();
		}
	
	AdapterView.OnItemClickListener mListner=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			
			
		}
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is read, but the selection is left to the superclass.
		item.getItemId();
        return super.onContextItemSelected(item);
        }

	
	
}
