/*
 * Shows the holdings of one account passed in by the launching screen, fetched from a SOAP service
 * on a background thread. Getdata reads the user ID from shared preferences and the iDementAc
 * intent extra and sends both. It parses the reply's Data array into list while adding every row's
 * valuation into TotValuation. When rows arrive, a runnable posted to the main-thread handler
 * binds them through Holdingllist, whose getView formats each row and colours it by position,
 * holding type and total marker. Search filtering follows the summary screen, but tapping a row
 * does nothing.
 */
package com.Talritro.Bahu;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class Holding_Detail_Activity  extends SherlockFragmentActivity  implements TextWatcher, View.OnClickListener{

	private TextView txtName,txtheaderName, txtMobNo,txtCity, txtShCd,txtCreditSum, txtDebitSum;
	private DecimalFormat format,formatDec;
	/**
	 * Sum of valuation values across parsed rows; it starts at 0 and is only added to in
	 * convertJsonStringToListOfHashMap.
	 */
	private double TotValuation=0;
	private double cr =0, dr =0;
	private EditText etsearchbox;
	private ImageButton search;
	private ListView listLedger;
	private ImageView imgAdd;
	private LinearLayout ledgertotSum;
	private String mBOID;
	
	private boolean  bledgerNm, bledgerShNm,bledgerCity, bledgerMob, bledgercr,bledgerdr,chkL;
	private int index,top,acctypeposi;
	private TextView tvtitleCmpName,tvValuation;
	
	private HashMap<String, String> map;
	private SharedPreferences prefUsrID;
	private ArrayList<NameValuePair> paramList;
	private DatabaseHandler dbh ;
	private SQLiteDatabase db;
	private Handler handler1;
	private ArrayList<HashMap<String , String >> listAll;
	private Vector<HashMap<String, String>> list;
	private ActionBar mActionBar;
	private SimpleAdapter adapter;
	
	private String SOAP_ADDRESS_1 = "http://trade-service.example/TradeMobile/service.asmx";
	/**
	 * Operation name passed to WebSerice.soapSend in Getdata.
	 */
	private String OPTPULLMSG = "jSONGetDPHolding";
	private AdapterView.AdapterContextMenuInfo info;
	private String Server_Name="";
	private String json;
	private String [] from = {"hld_isin_code","sc_company_name","hld_ac_pos","sc_security_rate","valuation","BType"};
	private int[] to = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitity_holding_detail);
		format = new DecimalFormat("##,##,##,##,###.00");
		listLedger= (ListView) findViewById(R.id.listViewholding);

		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Built on the main thread so that the runnable Getdata posts to it can touch the
		// ListView.
		handler1 = new Handler();
		registerForContextMenu(listLedger);
		Server_Name=getResources().getString(R.string.trtadeservername);
		// Runs before tvValuation and the action bar are set up; the result reaches the list only
		// through a posted runnable, which runs after onCreate returns.
		Getdata();  
		tvValuation=(TextView) findViewById(R.id.txtvalue);
		Shared.myActionBar(this,R.layout.actionbar_main);
		
		tvtitleCmpName=(TextView)findViewById(R.id.textViewLabel);
		String mycmpnm=getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		listLedger.setOnItemClickListener(mListner);
	}

	/**
	 * Same parsing as the summary screen, plus a running sum: each row's valuation, already
	 * trimmed, is parsed with Double.valueOf and added to TotValuation. Example: rows with
	 * valuation "100.50" and " 20 " add 120.5. A value that is not a number throws, lands in the
	 * catch and empties the returned list.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json,String [] keys)
    {
    	Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();

        try {
        	if(json !=null){
        		if(!json.equalsIgnoreCase("0")){
        			
        		JSONObject jsonObj = new JSONObject(json);
    			JSONArray jArray=jsonObj.getJSONArray("Data");
		
				    for(int i=0; i<jArray.length(); i++) {
				           JSONObject json_data =jArray.getJSONObject(i);
				           HashMap<String, String> map= new HashMap<String, String>();
				           
				           for(int j=0;j<keys.length;j++)
				           {
				        	   map.put(keys[j], json_data.getString(keys[j]).trim());
				        	   // running total of all rows' valuation
				        	   if(keys[j].equals("valuation"))
				        	   {
				        		   double tmpVal=Double.valueOf(json_data.getString(keys[j]).trim());
				        		   TotValuation=TotValuation+tmpVal;
				        	   }
				            }
				            list.add(map);
				            
				            }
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

	
	private void Getdata()
	{
		final String mycltid=getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getString("KEY_UserID", "");
		 // Holding_Activity opens this screen only for rows with a non-empty BOId, passed under
		 // this key.
		 final String   mBOID_acno=getIntent().getStringExtra("iDementAc");
		// Parameter names pair by index with vals.
		String[] param = new String[] {"struserid","strDematActNo"};
		final String[] vals = new String[] { mycltid,mBOID_acno };
		Thread t1 = new Thread(new Runnable(){
			public void run(){
		
				json = WebSerice.soapSend(Server_Name,OPTPULLMSG, param, vals);
				Log.i ( "Bg Json (CM)", ""+ json);
				
				// All seven keys are required in every row; a row missing any of them empties the
				// whole result.
				list= convertJsonStringToListOfHashMap(json,new String[] {"hld_isin_code","sc_company_name","hld_ac_pos","bt_description","sc_security_rate","valuation","BType"});
		
				Looper.prepare();
				if(!list.isEmpty()){
					handler1.post(new Runnable() {
						
						public void run() {
							// getView fills each row itself from the row maps, using
							// R.layout.row_holding_detail for new rows.
							Holdingllist adapter=new Holdingllist(getApplicationContext(),list, R.layout.row_holding_detail, from, to);
				listLedger.setAdapter(adapter);
				}
			});
			
				}
			}
		});	
		t1.start();
		
	}
	

	@Override
	public void onClick(View v) {
		
		// Rebinds list with the ledger row layout through a plain SimpleAdapter.
		adapter = new SimpleAdapter(getApplicationContext(), list, R.layout.row_ledger_list, from, to);  
		listLedger.setAdapter(adapter);
		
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
		String  srchTxt=etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);
	}
	
	 /**
	  * Same word filtering as the summary screen: each space-separated word must start the row's
	  * search value or follow a space inside it, ignoring case.
	  */
	 public void filter(String charText) {
		 list.clear();
		    if (charText.length() == 0) {
		    	list.addAll(listAll);
		    } 
		    else
		    {     
		    	String[] value = charText.split(" ");
				for (HashMap<String, String> wp : listAll) 
				{
					String search=wp.get("search").toString();
					boolean yn = false;
					for (int i = 0; i < value.length; i ++) 
			        { 
			          if (search.toLowerCase().startsWith(value[i]) || search.toLowerCase().contains(" "+value[i]))
			           yn = true; 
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
		  
		  return super.onContextItemSelected(item);
		}

	
	

	AdapterView.OnItemClickListener mListner= new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		}
	};
	
	
	
	/**
	 * Adapter over the parsed holding rows that builds three text cells per row, reading each
	 * field by key name and reusing inflated rows through Holder tags.
	 */
	public class Holdingllist extends BaseAdapter {

	    private Context context;
	    private Vector<HashMap<String, String>> list;
	    private int layout;
	    private String[] from;
	    private int[] to;

    

    public Holdingllist(Context context, Vector<HashMap<String, String>> list, int layout,String[] from,int[] to) {
	        this.context = context;
	        this.list = list;
	        this.layout = layout;
	        this.to=to;
	        this.from=from;
	    }
    
    public void setNotifyOnChange(boolean b) {
		
	}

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
	        // The position doubles as the ID, since rows carry no stable key of their own.
	        return position;
	    }

    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	Holder holder;
	    	// Inflate and look up the three cells only for a new row; a recycled row carries its
	    	// Holder in the tag.
	    	if(convertView ==null)
	    	{
	    		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		convertView=inflater.inflate(layout,null);
	    		holder =new Holder(convertView);
	    		convertView.setTag(holder);
	    		
	    	}
	    	else
	    	{
				holder = (Holder) convertView.getTag();
	    	  
	    	}
 

	 			// Colours are set on every call, in both branches, because a recycled row keeps
	 			// the colours of the row it last showed. Odd positions get the alternate colour,
	 			// so position 3 is shaded and position 4 is white.
	 			if (position%2==1)
	 			{
	 				holder.tvisin.setBackgroundColor(getResources().getColor(R.color.rowalternate));
	 				holder.tvqty.setBackgroundColor(getResources().getColor(R.color.rowalternate));
	 				holder.tvvalue.setBackgroundColor(getResources().getColor(R.color.rowalternate));
	 			}
	 			else
	 			{
	 				holder.tvisin.setBackgroundColor(getResources().getColor(R.color.white));
	 				holder.tvqty.setBackgroundColor(getResources().getColor(R.color.white));
	 				holder.tvvalue.setBackgroundColor(getResources().getColor(R.color.white));
	 			}
	 			String strcompname="";
	 			// Company names longer than 45 characters are cut to their first 45, so a
	 			// 50-character name loses its last 5.
	 			if(list.get(position).get("sc_company_name").length()>45)
	 			{
	 				strcompname=list.get(position).get("sc_company_name").substring(0,45);
	 			}
	 			else
	 			{
	 				strcompname=list.get(position).get("sc_company_name");
	 			}
	 			holder.tvisin.setText(strcompname +"\n"+list.get(position).get("hld_isin_code"));
	 			// Quantity on the first line and "@" plus the rate on the second, so quantity 10
	 			// at rate 25.5 shows as 10 over @25.5.
	 			holder.tvqty.setText(list.get(position).get("hld_ac_pos") +"\n"+("@")+list.get(position).get("sc_security_rate"));
	 			holder.tvvalue.setText(list.get(position).get("valuation"));
	 			
	 			// Runs after the alternating colours, so any holding type other than Beneficiary
	 			// (ignoring case) turns the row red at any position and adds the type in brackets
	 			// to the name line.
	 			if(!list.get(position).get("BType").equalsIgnoreCase("Beneficiary"))
	 			{
	 				holder.tvisin.setBackgroundColor(getResources().getColor(R.color.red));
	 				holder.tvqty.setBackgroundColor(getResources().getColor(R.color.red));
	 				holder.tvvalue.setBackgroundColor(getResources().getColor(R.color.red));
	 				holder.tvisin.setText(strcompname +"\n"+list.get(position).get("hld_isin_code")+"["+list.get(position).get("BType")+"]");
	 				
	 			}

	 			// Checked last, so a total row's colour overrides both the alternating and the red
	 			// colours; the first cell is blanked and the middle cell shows Total, while the
	 			// value cell keeps the row's valuation.
	 			if(list.get(position).get("hld_isin_code").equalsIgnoreCase("Total"))
	 			{
	 				holder.tvisin.setBackgroundColor(getResources().getColor(R.color.rowtotalbgcolor));
	 				holder.tvqty.setBackgroundColor(getResources().getColor(R.color.rowtotalbgcolor));
	 				holder.tvvalue.setBackgroundColor(getResources().getColor(R.color.rowtotalbgcolor));
	 				holder.tvisin.setText("");
	 				holder.tvqty.setText("Total ");
	 			}
	 			
	
	        return convertView;
	    }


/**
 * Caches the three cell views found once per inflated row, so getView does not search the view
 * tree again.
 */
public class Holder 
{
	public TextView tvisin;
	public TextView tvqty;
	public TextView tvvalue;
	int ref;
	public  EditText etreq;

	
	public Holder( View row) 
	{
		this.tvisin = (TextView) row.findViewById(R.id.txtISIN);
		this.tvqty= (TextView) row.findViewById(R.id.txtqty);
		this.tvvalue = (TextView) row.findViewById(R.id.txtvalue);
   
	}
}
}
	

}
