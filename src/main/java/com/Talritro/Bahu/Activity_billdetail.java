/*
 * Shows a user's bills for one segment (the "iKey" extra) and one year. getYear fetches the year
 * list and fills the spinner. Choosing a year starts Task, which only checks for an empty result,
 * and Getdata, which loads the rows on a worker thread and posts them to the main thread for
 * binding to Billdetail. The shared fields loads, list, tmpYear and isFirstTime tie these paths
 * together. Tapping a row opens Activity_Sec_Billdetail with that row's dates and segment.
 */
package com.Talritro.Bahu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_billdetail extends SherlockFragmentActivity implements View.OnClickListener, TextWatcher{
	private TextView tvtitleCmpName,tvstlment;
	/**
	 * Year strings in spinner order, filled by getYear's onPostExecute; Task reads index 1 when
	 * the first entry is selected, so it relies on this list being set first.
	 */
	private List<String> tmpYear;
	private TextView tvloading,tvheader;
	private Spinner spYr;
	private Handler handler1;
	private ListView listbilldetail;
	/**
	 * list holds the rows bound to the ListView and is replaced by each accepted Getdata result;
	 * listYr holds the parsed year rows keyed by "cYEar".
	 */
	private Vector<HashMap<String, String>> list,listYr;
	private HashMap<String, String> map ;
	private ProgressBar pb;
	private String json;
	private SimpleAdapter adapter;
	private EditText etsearchbox;
	private ArrayList<HashMap<String, String>> listAll;
	private String SOAP_ADDRESS_1 = "http://broker.example/mobile/service.asmx";
	private  String OPTPULLMSG = "jSONGetBillsN";
	private String[] from={"billdate","exchsegdesc","billamount","exchseg"};
	private int[] to={R.id.txbilldate,R.id.txtbillexchseg,R.id.txtbillamount};
	/**
	 * Set to false after the first successful bind; until then, reselecting spinner position 0
	 * does not reload.
	 */
	private boolean isFirstTime=true;
	/** Counts Getdata calls, so that only the latest call's rows are bound. */
	private int loads;
	/**
	 * Read from a string resource in onCreate and passed to every web service call made by this
	 * screen.
	 */
	private String Server_Name="";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_billdetail);
		// Must be set before getYear and Task start, since their background work reads
		// Server_Name.
		Server_Name=getResources().getString(R.string.trtadeservername);
		listbilldetail=(ListView)findViewById(R.id.listViewbill);
		handler1 = new Handler();
		registerForContextMenu(listbilldetail);
		pb=(ProgressBar)findViewById(R.id.progressBarVerify);
		tvheader=(TextView)findViewById(R.id.textView1);
		String strheader=getIntent().getStringExtra("iCashSegment");
		tvheader.setText(strheader);
		spYr=(Spinner)findViewById(R.id.spineerYr);
		// The year request runs first; its result fills the spinner and starts the bill loads.
		getYear();
		new Task().execute("GetUserDet");
		
		Shared.myActionBar(Activity_billdetail.this, R.layout.actionbar_main);
		tvtitleCmpName=(TextView)findViewById(R.id.textViewLabel);
		SharedPreferences pref = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),MODE_PRIVATE);
		String mycmpnm = pref.getString("KEY_CompanyName", ""); // getting String
		tvtitleCmpName.setText(mycmpnm);
		tvstlment=(TextView)findViewById(R.id.txtbilldate);
		// A segment key containing "C" marks settlement-dated bills; the row binding and click
		// handler use the same test.
		if(getIntent().getStringExtra("iKey").contains("C"))
		{
		tvstlment.setText("Settlement\nDate");	
		}
		listbilldetail.setOnItemClickListener(mListner);
		
	}

	/**
	 * Expects a root object with a "Data" array and turns each element into a map of the given
	 * keys with trimmed string values. For example, {"Data":[{"a":" x "}]} with keys {"a"} gives
	 * one map with a="x". Null or "0" gives an empty list. Any parse error, or any key missing
	 * from any element, clears the list, so a partial result is never returned.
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
	 * Pairs param and vals by index (user id, segment, year); an empty tempYear is sent when
	 * position 0 is reselected after the first bind.
	 */
	private void Getdata(final String tempYear) {

		SharedPreferences pref = this.getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(),MODE_PRIVATE);
		final String myusrid = pref.getString("KEY_UserID", ""); 
		final String strSegment= this.getIntent().getStringExtra("iKey");
		final String[] param = new String[]{"strUserid","strSegment","strYear"};
		final String[] vals = new String[]{myusrid,strSegment,tempYear};
		// Captured on the main thread. If two years are chosen in a row, loads becomes 2 and the
		// first thread, holding load=1, is dropped when its rows arrive.
		final int load=++loads;
		Thread t1=new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Blocking network call, so it runs on this worker thread rather than the main
				// thread.
				String json=WebSerice.soapSend(Server_Name,OPTPULLMSG,param,vals);
					
				Log.i("Bg Json (CM)", ""+json);
				// All six keys must be present in every row, or the parser returns an empty list.
				final Vector<HashMap<String, String>> list=convertJsonStringToListOfHashMap(json,new String[]{"billdate","exchsegdesc","billamount","exchseg","stlmnt","TradeType"});
				Looper.prepare();

				// An empty result posts nothing, so the rows already on screen stay as they are.
				if(!list.isEmpty()) 
				{
					
					handler1.post(new Runnable() 
					{
						@Override
						public void run()
						{
							// A later year's load has started: these rows are not for the year shown.
							if(load!=loads)
								return;
							// The field is replaced so that filter works on the rows actually
							// shown.
							Activity_billdetail.this.list=list;
							Billdetail adapter = new Billdetail(getApplicationContext(), list, R.layout.row_billdetail,from,to);
							listbilldetail.setAdapter(adapter);
							isFirstTime=false;
						}
					});
				}
				
			}
			
		});
		t1.start();
		
	}
	
	/**
	 * Requests the list of years for this user and segment, with strYear left empty.
	 */
	private void getYear() {
		
		SharedPreferences pref = this.getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(),MODE_PRIVATE);
		final String myusrid = pref.getString("KEY_UserID", ""); 
		final String strSegment= this.getIntent().getStringExtra("iKey");
		final String[] param = new String[]{"strUserid","strSegment","strYear"};
		final String[] vals = new String[]{myusrid,strSegment,""};
			
		  // loads the available years into the year spinner
		  final class MyAsyncTask extends AsyncTask<String, Void, String>
		  {
			  private Context mContext;
			  private String[] paramsTemp,valsTemp;
			  public MyAsyncTask(Context context, String[] params, String[] vals)
			  {
			   mContext = context;
			   paramsTemp=params;
			   valsTemp=vals;
			  }

			  @Override
			  protected void onPreExecute()
			  {
				  pb.setVisibility(ProgressBar.VISIBLE);
			  }

			  @Override
			  protected void onPostExecute(String result)
			  {
			   pb.setVisibility(ProgressBar.GONE);
			   String lvYr = result;
			   // Parsing a "0" result also yields an empty list, so the spinner is left unset and
			   // the alert below ends the screen.
			   listYr=convertJsonStringToListOfHashMap(lvYr,new String[]{"cYEar"});
				if(lvYr.equalsIgnoreCase("0"))
				{
					AlertDialog(Activity_billdetail.this, "No record found!");	
				}
				
				 // The spinner and its listener are set up only when at least one year came back.
				 if(listYr.size()!= 0)
				 {
					 tmpYear = new ArrayList<String>();               
					  for(int i=0;i<listYr.size();i++)
					  { 
						  tmpYear.add(listYr.get(i).get("cYEar"));   
					  }
					 
					 ArrayAdapter<String> dataAdapter= new ArrayAdapter<String>(Activity_billdetail.this, android.R.layout.simple_spinner_item, tmpYear);
		             dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		             spYr.setAdapter(dataAdapter);
		             spYr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							
							// Any entry other than the first loads that year's bills and reruns
							// the empty-result check.
							if(position!=0)
							{
								if(tmpYear!=null || tmpYear.size()!=0)
								{
									
										String year= spYr.getSelectedItem().toString();
										new Task().execute("GetUserDet");
										Getdata(year);
										
								}
							}
							else
							{
								// The listener also fires for the spinner's initial selection.
								// isFirstTime stops that from repeating the load started below
								// until a first bind has happened.
								if(!isFirstTime)
								{
									Getdata("");
								}
							}
						}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
					});
		             // Right after setAdapter the selection is position 0, so the first year's
		             // bills load here using the actual year string.
		             if(spYr.getSelectedItemPosition()==0)
		             {
		            	 String year= spYr.getSelectedItem().toString();
		            	 new Task().execute("GetUserDet");
		            	Getdata(year);
		             }
				 }
			  }

			  @Override
			  protected String doInBackground(String... params)
			  {
			  	// Sends the enclosing method's param and vals to the jSONGetBillsYear operation;
			  	// the execute argument is not read.
			  	return WebSerice.soapSend(Server_Name,"jSONGetBillsYear",param,vals);
			  }
		  }

		  new MyAsyncTask(getApplicationContext(), param,vals).execute("");
			
	}
	
	/**
	 * Shows a custom non-cancelable dialog whose OK button dismisses it and finishes the activity,
	 * so every "No record found!" ends this screen.
	 */
	public void AlertDialog( Activity a,String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		LayoutInflater inflater = a.getLayoutInflater();
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_alert, null);
		TextView txtAlert=(TextView)layout.findViewById(R.id.txtAlert);
		Button btnOk=(Button)layout.findViewById(R.id.btnOk);
		
		txtAlert.setText(msg);
		
		builder.setView(layout).setCancelable(false);
		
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
	 * Each row item is the map from Billdetail.getItem. For "C" segments, iDate gets the
	 * settlement date; otherwise it gets the bill date. iCDate always gets billdate, and exchseg
	 * becomes the next screen's iKey.
	 */
	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			String strdate;
			if(getIntent().getStringExtra("iKey").contains("C"))
			{
				strdate=(String) ((HashMap) parent.getItemAtPosition(position)).get("stlmnt");
			}
			else
			{
				strdate=(String) ((HashMap) parent.getItemAtPosition(position)).get("billdate");
			}
			String strexchseg=(String) ((HashMap) parent.getItemAtPosition(position)).get("exchseg");
			String strexchsegdesc=(String) ((HashMap) parent.getItemAtPosition(position)).get("exchsegdesc");
			String strcdate=(String) ((HashMap) parent.getItemAtPosition(position)).get("billdate");		
			Intent i = new Intent(Activity_billdetail.this,Activity_Sec_Billdetail.class);
			i.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);

			i.putExtra("iDate",strdate);
			i.putExtra("iKey",strexchseg);
			i.putExtra("iexchsegdesc",strexchsegdesc);
			i.putExtra("iCDate",strcdate);

			startActivity(i);
		}

	};
	
	
		@Override
		public void onClick(View v) {
		}
  /**
   * Adapter over the bill maps, drawing the date, segment description and amount of each row into
   * three text views.
   */
  public class Billdetail extends BaseAdapter
  {
  	private Context context;
  	private Vector<HashMap<String, String>> list;
  	private int layout;
  	private String[] from;
  	private int[] to;

  	public Billdetail(Context context, Vector<HashMap<String, String>> list, int layout,String[] from,int[] to)
  	{
  		this.context = context;
  		this.list = list;
  		this.layout = layout;
  		this.to=to;
  		this.from=from;
  		
  	}
  	
  	/**
  	 * Caches a row's text views; it is stored as the view's tag so that recycled rows skip
  	 * findViewById.
  	 */
  	public class Holder
  	{
  		public TextView tvdate;
  		public TextView tvexch;
  		public TextView tvamt;
  		public EditText etreq;
  		int ref;

  		public Holder(View row)
  		{
  			tvdate=(TextView)row.findViewById(R.id.txbilldate);
			tvexch=(TextView)row.findViewById(R.id.txtbillexchseg);
			tvamt=(TextView)row.findViewById(R.id.txtbillamount);
  		}
  	}

  	@Override
  	public int getCount()
  	{
  		return list.size();
  	}

  	@Override
  	public Object getItem(int position)
  	{		
  		return list.get(position);
  	}


  	@Override
  	public long getItemId(int position) {
  		return position;
  	}

  	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {

  		Holder holder = null;
  		// A new row is inflated only when the ListView offers no recycled view.
  		if(convertView == null)
  		{
  			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  			convertView = inflater.inflate(layout, null);
  			holder = new Holder(convertView);
  			convertView.setTag(holder);
			
  		}
  		else
  		{
  			holder = (Holder)convertView.getTag();	
  			
  		}
			// Both branches set all three colors because a recycled view keeps its old color. For
			// example, position 3 gets rowalternate and position 4 gets white.
			if(position%2==1)
  			{
				holder.tvdate.setBackgroundColor(getResources().getColor(R.color.rowalternate));
				holder.tvexch.setBackgroundColor(getResources().getColor(R.color.rowalternate));
				holder.tvamt.setBackgroundColor(getResources().getColor(R.color.rowalternate));
			}
			else
			{
				holder.tvdate.setBackgroundColor(getResources().getColor(R.color.white));
				holder.tvexch.setBackgroundColor(getResources().getColor(R.color.white));
				holder.tvamt.setBackgroundColor(getResources().getColor(R.color.white));
  			}
  		
		// "C" segments show the settlement date above the bill date. Otherwise a TradeType of
		// "[Trade]" shows the bill date alone, and any other value adds "Only M2M".
		if(getIntent().getStringExtra("iKey").contains("C"))
		{
			holder.tvdate.setText(""+list.get(position).get("stlmnt")+"\n"+list.get(position).get("billdate"));
  		}
		else
		{
		if(list.get(position).get("TradeType").equalsIgnoreCase("[Trade]"))
			holder.tvdate.setText(list.get(position).get("billdate"));
		else
			holder.tvdate.setText(""+list.get(position).get("billdate")+"\n"+"Only M2M");
		}
		holder.tvexch.setText(list.get(position).get("exchsegdesc"));
  		holder.tvamt.setText(list.get(position).get("billamount"));


  		return convertView;

  	}

  	
  }

  /**
   * Fetches the selected year's bills with soapCall only to check for "0". Its result is never
   * bound; binding is done by Getdata.
   */
  class Task extends  AsyncTask<String, String, String>
  {
  	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pb.setVisibility(ProgressBar.VISIBLE);
	}


	@Override
	protected String doInBackground(String... key) {

		// Starts as "0" so that any key other than "GetUserDet" is treated as no record.
		String json="0";
		SharedPreferences pref = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(),MODE_PRIVATE);
		String myusrcdn = pref.getString("KEY_UserID", ""); // getting String

		try {

			if(key[0].equalsIgnoreCase("GetUserDet")){

				String year= spYr.getSelectedItem().toString();
				// first spinner entry: query with the second year in the list
				if(spYr.getSelectedItemPosition()==0)
					year=tmpYear.get(1).toString();

				final String strSegment= getIntent().getStringExtra("iKey");
				String[] param = new String[]{"strUserid","strSegment","strYear"};
				String[] vals = new String[]{myusrcdn,strSegment,year}; 
				// When offline the result stays "0", which shows the alert and so finishes the
				// activity.
				if(Shared.isNetConnected(getApplicationContext()))
				{
					json=WebSerice.soapCall(Server_Name,OPTPULLMSG,param,vals,"",Activity_billdetail.this);
					Log.i("Bg Json (CM)", ""+json);
				}
				else
					json="0";
			}
		} catch (Exception e) {
			// The exception text never equals "0", so a failed call shows no alert.
			json=e.toString();
		}
		return json;
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		pb.setVisibility(ProgressBar.GONE);
		if(result.equals("0")){

			
			AlertDialog(Activity_billdetail.this, "No record found!");
		}
	}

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
 * Rebuilds list from listAll. Every space-separated term must match the start of the lowercased
 * "search" value, or the start of a word inside it. For a value of "cash market", the text "ca ma"
 * keeps the row, while "ca x" drops it at the first miss. Empty text restores all rows, and the
 * adapter is then told to redraw.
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

}
