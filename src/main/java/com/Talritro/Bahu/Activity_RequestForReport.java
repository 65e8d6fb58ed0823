/*
 * Builds a screen where a user asks the server to prepare a report (STT certificate, ledger,
 * transaction, profit and loss or DP holding) for a date range, a financial year or, for DP
 * holding, an as-on year. On creation, LoadSpinner fetches per-user report parameters from the
 * "jSONGetReportParm" web method into listYr. That row decides which report names appear and how
 * many years each year spinner offers, and ValidateDT reads it again later, so checks on ranged
 * reports rely on that first call having returned a row. onOk checks the inputs and starts Task,
 * which collects the current selections, posts them through WebSerice.soapCall and shows the
 * returned reference number. Report names are compared by reference against the literals
 * LoadSpinner put into the adapter.
 */
package com.Talritro.Bahu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_RequestForReport extends SherlockFragmentActivity implements View.OnClickListener {
	 
	private EditText fromDateEtxt, toDateEtxt;
	private DatePickerDialog fromDatePickerDialog,toDatePickerDialog;
	private Spinner Spreport,SpAson;
	private Spinner Spyear;

    /**
     * "dd/MM/yyyy" is the on-screen form that ValidateDT parses and Dtos slices.
     */
    private SimpleDateFormat dateFormatter,dateFormatterDb;
    /**
     * RepItem holds the report names shown in Spreport; TmpYr and TmpAson hold the labels for the
     * financial-year and as-on spinners, rebuilt on each report selection.
     */
    private List<String> RepItem,TmpYr,TmpAson;
    private RadioButton rbtnperiod,rbtnyear;
    private String SOAP_ADDRESS_1 = "http://tradeserver.example/TradeMobile/service.asmx"; 
    
    /**
     * Web method name that Task passes to WebSerice.soapCall when submitting the request.
     */
    private String OPTPULLMSG ="jSONPostRequestForreport";
	private CheckBox chkcash,chkcurrency,chkfo;
	private TextView tvtitleCmpName,txtseg,txtASon;
	private ProgressBar pb;
	 /**
	  * Filled from the trtadeservername string resource in onCreate and passed as the server to
	  * both web calls.
	  */
	 private String Server_Name = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_requestforreport);
 		dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
 		dateFormatterDb = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Server_Name =getResources().getString(R.string.trtadeservername);
 		 
 		//custoom header start
 		Shared.myActionBar(this,R.layout.actionbar_main);
 		//custoom header end
 		
 		tvtitleCmpName=(TextView) findViewById(R.id.textViewLabel);
	    // The preference file is named after the package; an empty string is shown when no company
	    // name was stored.
	    String mycmpnm =getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), getApplicationContext().MODE_PRIVATE).getString("KEY_CompanyName","");
		tvtitleCmpName.setText(mycmpnm);
 		
        findViewsById();
        setDateTimeField();
        // Period mode is the starting state, so the year spinner stays disabled until the year
        // radio button is clicked; all three segments start checked.
        Spyear.setEnabled(false);
		rbtnperiod.setOnClickListener(this);
		rbtnperiod.setClickable(true);
		rbtnperiod.setChecked(true);
		
		rbtnyear.setOnClickListener(this);
		rbtnyear.setClickable(true);

		chkcash.setOnClickListener(this);
		chkcurrency.setOnClickListener(this);
		chkfo.setOnClickListener(this);
		chkcash.setChecked(true);
		chkcurrency.setChecked(true);
		chkfo.setChecked(true);
		// Starts the parameter download; Spreport has no items until it finishes.
		LoadSpinner();//call method for bind all spinner
 	}
    
    private void findViewsById() {
    	fromDateEtxt = (EditText) findViewById(R.id.etxt_fromdate);
        // TYPE_NULL stops the soft keyboard, so dates can only come from the picker dialogs opened
        // in onClick.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.requestFocus();
        toDateEtxt = (EditText) findViewById(R.id.etxt_todate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);
        Spreport=(Spinner)findViewById(R.id.spnreport);
        Spyear=(Spinner)findViewById(R.id.spyear);
        SpAson=(Spinner)findViewById(R.id.spyyyy);
        rbtnperiod=(RadioButton)findViewById(R.id.rdperiod);
        rbtnyear=(RadioButton)findViewById(R.id.rdyear);
        chkcash=(CheckBox)findViewById(R.id.chkcash);
        chkfo=(CheckBox)findViewById(R.id.chkfo);
        chkcurrency=(CheckBox)findViewById(R.id.chkcurrency);
        txtseg=(TextView)findViewById(R.id.txtsegment);
        txtASon=(TextView)findViewById(R.id.txtason);
        pb=(ProgressBar)findViewById(R.id.progressBarVerify);
    }

	@SuppressLint("SimpleDateFormat") 
    private void setDateTimeField() {
    	fromDateEtxt.setOnClickListener(this);
    	toDateEtxt.setOnClickListener(this);
         // Both dialogs open on today's date, and each callback writes the chosen day back as
         // dd/MM/yyyy. DatePicker months are zero-based like Calendar's, so they pass straight
         // into set.
         final Calendar newCalendar = Calendar.getInstance();
         
         fromDatePickerDialog = new DatePickerDialog(this, new OnDateSetListener() {
             public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                 Calendar newDate = Calendar.getInstance();
                 newDate.set(year, monthOfYear, dayOfMonth);
                 fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
             }

         },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
         toDatePickerDialog = new DatePickerDialog(this, new OnDateSetListener() {
             public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                 Calendar newDate = Calendar.getInstance();
                 newDate.set(year, monthOfYear, dayOfMonth);
                 toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
             }

         },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        
         
    }

     @Override
     public void onClick(View view) {
         // Views are matched by identity. The two radio buttons are toggled by hand here: period
         // mode enables the date fields and disables Spyear, and year mode does the reverse and
         // restores the date hints.
         if(view == fromDateEtxt) {
        	 fromDatePickerDialog.show();
         } else if(view == toDateEtxt) {
             toDatePickerDialog.show();
         } else if(view == rbtnperiod) {
        	 fromDateEtxt.setEnabled(true);
        	 toDateEtxt.setEnabled(true);
        	 rbtnperiod.setChecked(true);
        	 rbtnyear.setChecked(false);
        	 Spyear.setEnabled(false);
         }else if(view == rbtnyear) {
        	 Spyear.setEnabled(true);
        	 rbtnperiod.setChecked(false);
        	 rbtnyear.setChecked(true);
        	 fromDateEtxt.setEnabled(false);
        	 toDateEtxt.setEnabled(false);
        	 rbtnperiod.setChecked(false);
        	 toDateEtxt.setHint("To date");
        	 fromDateEtxt.setHint("From date");
        	 
         }
     }
     
     /**
      * Only period mode looks at dates. It needs both dates unless DP Holding is chosen, then an
      * empty ValidateDT message, then at least one segment for Profit & Loss; year mode applies
      * only the segment rule. Each branch starts Task only when a network connection is reported.
      */
     public void onOk(View v){
    	 // Computed before the mode check; in year mode the result is ignored.
    	 String StrMSG=ValidateDT();
    	 if(rbtnperiod.isChecked())
    	 {
    		 // getSelectedItem is compared by reference; it matches because the adapter holds the
    		 // same interned string literals that LoadSpinner added.
    		 if(fromDateEtxt.getText().toString().isEmpty()&& Spreport.getSelectedItem()!="DP Holding"){
   	    		Shared.AlertDialog(this,"Please Select From Date.");
   	    	}else if(rbtnperiod.isChecked() && toDateEtxt.getText().toString().isEmpty()&&Spreport.getSelectedItem()!="DP Holding"){
   	    		Shared.AlertDialog(this,"Please Select To Date.");
   	    	}else if((rbtnperiod.isChecked())&&( !StrMSG.isEmpty())){
   	    		Shared.AlertDialog(this, StrMSG);
   	    	}else if(Spreport.getSelectedItem()=="Profit & Loss"&&(chkcash.isChecked()==false&&chkcurrency.isChecked()==false&&chkfo.isChecked()==false)){
   	    		Shared.AlertDialog(this,"Select atleast one segment.");
   	    	}
   	    	else{
   	    		if (Shared.isNetConnected(getApplicationContext())) {
   	    				new Task().execute(new String[] {
   	            					"GetUserDet" });
   	    		}else {
   	            		Shared.AlertDialog(this,"Internet Connection required...");
   	            	}
   	    	}
    	 }else{
    		 if(Spreport.getSelectedItem()=="Profit & Loss"&&(chkcash.isChecked()==false&&chkcurrency.isChecked()==false&&chkfo.isChecked()==false)){
    			 Shared.AlertDialog(this,"Select atleast one segment.");
    		 }else if (Shared.isNetConnected(getApplicationContext())) {
 	    			 new Task().execute(new String[] {
 	        					"GetUserDet" });
 	    	}else{
	        	Shared.AlertDialog(this,"Internet Connection required...");
		    
	         }
    	 }
    	 
     }
     /**
      * Returns an empty string when the range is accepted or when either date is blank. Otherwise
      * it returns the message of the last check that failed, because each check overwrites
      * strreturn. The accepted bounds come from listYr and the current financial year.
      */
     public String ValidateDT(){
    	  SimpleDateFormat formatter; 
    	  Date FrDt,ToDt;
    	  String strFromdt,strTodt;
    	  String strreturn="";
    	  try{
    			if (!fromDateEtxt.getText().toString().isEmpty()&& !toDateEtxt.getText().toString().isEmpty()){
    				//checkin from date and to date
    	        	formatter = new SimpleDateFormat("dd/MM/yyyy");
    	        	strFromdt=fromDateEtxt.getText().toString();
    	        	strTodt=toDateEtxt.getText().toString();
        	        FrDt=formatter.parse(strFromdt);
        	        ToDt=formatter.parse(strTodt);
        	        
        	        // A From date after the To date fails first; later bound checks can replace
        	        // this message.
        	        if(FrDt.compareTo(ToDt)>0){
        	        	strreturn="Fromdate should not be less than To date";
        	        }
        	        // Calendar.MONTH is zero-based, so values 0 to 3 (January to April) count as
        	        // the previous year: in March of year Y, CurrentYr becomes Y-1.
        	        Calendar cc = Calendar.getInstance();
        	        int CurrentYr=cc.get(Calendar.YEAR);
        	        if(cc.get(Calendar.MONTH)<4){
        	        	CurrentYr=CurrentYr-1;
        	        }
        	        int iYear=0;
        	        // strSTT gives the number of years. strSTTCURRYR "Y" adds one year and keeps
        	        // CurrentYr, "N" keeps the count but steps CurrentYr back, and any other value
        	        // does both. With strSTT "3", "Y" and CurrentYr Y, the window is 01/04/(Y-4)
        	        // to 31/03/Y.
        	        if(Spreport.getSelectedItem()=="STT Certificate"){
        	        		iYear=Integer.parseInt(listYr.get(0).get("strSTT"));
        	        		if(listYr.get(0).get("strSTTCURRYR").equalsIgnoreCase("N")==false){
        	        			iYear++;
        	        		}
        	        		if(listYr.get(0).get("strSTTCURRYR").equalsIgnoreCase("Y")==false){
        	        			CurrentYr--;
        	        		}
        	        		// Bounds are built as dd/MM/yyyy strings so the same formatter can
        	        		// parse them; the window always runs from 1 April to 31 March.
        	        		strFromdt= "01/04/"+(CurrentYr-iYear);
        	        		strTodt= "31/03/"+CurrentYr;
        	        		if(formatter.parse(strFromdt).compareTo(FrDt)>0){
                	        	strreturn="Fromdate should not be less than "+strFromdt;
                	        }
                	        if(ToDt.compareTo(formatter.parse(strTodt))>0){
                	        	strreturn="Fromdate should not be greater than "+strTodt;
                	        }
        	        		if(formatter.parse(strTodt).compareTo(ToDt)<0){
                	        	strreturn="Todate should not be greater than "+strTodt;
                	        }
        	        		if(formatter.parse(strTodt).compareTo(FrDt)<0){
                	        	strreturn="Fromdate should not be less than "+strFromdt;
                	        }
        	        }else if(Spreport.getSelectedItem()=="Transaction"||Spreport.getSelectedItem()=="Ledger") {
        	        		// Ledger and Transaction share stLEDGER; with "3" and CurrentYr Y,
        	        		// both dates must fall between 01/04/(Y-3) and 31/03/Y. The value is
        	        		// parsed as a number, and "N" keeps the report out of the list.
        	        		iYear=Integer.parseInt(listYr.get(0).get("stLEDGER"));
    	        			strFromdt= "01/04/"+(CurrentYr-iYear);
    	        			strTodt= "31/03/"+CurrentYr;
    	        			if(formatter.parse(strFromdt).compareTo(FrDt)>0){
                	        	strreturn="Fromdate should not be less than "+strFromdt;
                	        }
                	        if(ToDt.compareTo(formatter.parse(strTodt))>0){
                	        	strreturn="Fromdate should not be greater than "+strTodt;
                	        }
        	        		if(formatter.parse(strTodt).compareTo(ToDt)<0){
                	        	strreturn="Todate should not be greater than "+strTodt;
                	        }
        	        		if(formatter.parse(strTodt).compareTo(FrDt)<0){
                	        	strreturn="Fromdate should not be less than "+strFromdt;
                	        }
        	        		
        	        }else if(Spreport.getSelectedItem()=="Profit & Loss"){
        	        	// Profit & Loss uses strPNL with the same window arithmetic as Ledger.
        	        	iYear=Integer.parseInt(listYr.get(0).get("strPNL"));
    	        			strFromdt= "01/04/"+(CurrentYr-iYear);
    	        			strTodt= "31/03/"+CurrentYr;
    	        			if(formatter.parse(strFromdt).compareTo(FrDt)>0){
                	        	strreturn="Fromdate should not be less than "+strFromdt;
                	        }
                	        if(ToDt.compareTo(formatter.parse(strTodt))>0){
                	        	strreturn="Fromdate should not be greater than "+strTodt;
                	        }
        	        		if(formatter.parse(strTodt).compareTo(ToDt)<0){
                	        	strreturn="Todate should not be greater than "+strTodt;
                	        }
        	        		if(formatter.parse(strTodt).compareTo(FrDt)<0){
                	        	strreturn="Fromdate should not be less than "+strFromdt;
                	        }
        	        }
    	        } 
    		}catch(ParseException e) {
    			e.printStackTrace();
    		}
    		
    	  return strreturn;
     }
     public void onCancel(View v){
     	finish();
     }
	/**
	 * Slices a dd/MM/yyyy string into yyyyMMdd: characters 6-9 give the year, 3-4 the month and
	 * 0-1 the day. It needs at least ten characters, so a blank field throws
	 * StringIndexOutOfBoundsException, which Task catches.
	 */
	public String Dtos(String dDate) {
		return ((String.valueOf(dDate.substring(6, 10))) + (dDate.substring(3, 5)) + (dDate.substring(0, 2)));
	}
    private void LoadSpinner() {
    	 // The stored user id is the only argument sent to "jSONGetReportParm".
    	 final String myusrid = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), getApplicationContext().MODE_PRIVATE).getString("KEY_UserID","");
         final String[] param = { "strUserid" };
         final String[] vals = { myusrid };
 		//override Async class
         class MyAsyncTask extends AsyncTask<String, Void, String>{
       			private Context mContext;
       			private String[] paramsTemp;
       			private String[] valsTemp;
      
       			public MyAsyncTask(Context context, String[] params, String[] vals) {
       					mContext = context;
       					paramsTemp = params;
       					valsTemp = vals;
       			}

       			protected void onPreExecute() {
       			      pb.setVisibility(View.VISIBLE);//show progress bar
       			}

       			@Override
       			protected String doInBackground(String... params) {
       					return WebSerice.soapSend(Server_Name, "jSONGetReportParm", param, vals);
       			}

       			protected void onPostExecute(String result) {
       					 pb.setVisibility(View.GONE);//hide progress bar 
       					 // Only the first Data row is read below; an empty or unparseable reply
       					 // leaves Spreport without an adapter.
       					 listYr =convertJsonStringToListOfHashMap(result, new String[] {"strSTT", "stLEDGER","strPNL", "strDPHLD","strSTTCURRYR" });
       					 if(listYr.size()!=0){
	       						RepItem=new ArrayList<String>();
	       						// A value of "N" hides the report. Any other value is later parsed
	       						// as a year count, so it must be numeric. Ledger and Transaction
	       						// both depend on stLEDGER.
	       						if(listYr.get(0).get("strSTT").equalsIgnoreCase("N")==false){
	       							RepItem.add("STT Certificate");
	       						}
	       						if(listYr.get(0).get("stLEDGER").equalsIgnoreCase("N")==false){
	       							RepItem.add("Ledger");
	       							RepItem.add("Transaction");
	       						}
	       						if(listYr.get(0).get("strPNL").equalsIgnoreCase("N")==false){
	       							RepItem.add("Profit & Loss");
	       						}
	       						if(listYr.get(0).get("strDPHLD").equalsIgnoreCase("N")==false){
	       							RepItem.add("DP Holding");
	       						}
	       						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Activity_RequestForReport.this, android.R.layout.simple_spinner_item, RepItem);
	       						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	       					
	       						Spreport.setAdapter(dataAdapter);
	       					
	       						// Each selection resets the optional widgets to the ranged layout,
	       						// adjusts them for the chosen report and rebuilds the year lists
	       						// from listYr.
	       						Spreport.setOnItemSelectedListener(new OnItemSelectedListener() {
	       							@Override
	       							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		       								int iYear=0;
		       								// shared by both year loops below
		       								int i=0;
		       								Calendar cc = Calendar.getInstance();
		    				        		int CurrentYr=cc.get(Calendar.YEAR);
		    				        		// Same financial-year rule as ValidateDT: January to
		    				        		// April belong to the previous year.
		    				        		if(cc.get(Calendar.MONTH)<4){
		    				        			CurrentYr=CurrentYr-1;
		    				        		}
	       									if(RepItem!=null||RepItem.size()!=0){
	       										txtseg.setVisibility(View.GONE);
	       										chkcash.setVisibility(View.GONE);
	       										chkfo.setVisibility(View.GONE);
	       										chkcurrency.setVisibility(View.GONE);
	       										txtASon.setVisibility(View.GONE);
	       										SpAson.setVisibility(View.GONE);
	       										rbtnperiod.setVisibility(View.VISIBLE);
	       										rbtnyear.setVisibility(View.VISIBLE);
	       										fromDateEtxt.setVisibility(View.VISIBLE);
	       										toDateEtxt.setVisibility(View.VISIBLE);
	       										Spyear.setVisibility(View.VISIBLE);
	       										if(Spreport.getSelectedItem()=="STT Certificate"){
	       											iYear=Integer.parseInt(listYr.get(0).get("strSTT"));
	       											if(listYr.get(0).get("strSTTCURRYR").equalsIgnoreCase("N")==false){
	       												iYear++;
	       							        		}
	       											if(listYr.get(0).get("strSTTCURRYR").equalsIgnoreCase("Y")==false){
	       												CurrentYr--;
	       							        		}
	       										}else if(Spreport.getSelectedItem()=="Ledger"||Spreport.getSelectedItem()=="Transaction") {
	       							        		// Unlike ValidateDT, the spinner starts one year
	       							        		// earlier for these reports. With stLEDGER "3" and
	       							        		// CurrentYr Y, it lists "(Y-1)-Y", "(Y-2)-(Y-1)" and
	       							        		// "(Y-3)-(Y-2)".
	       							        		iYear=Integer.parseInt(listYr.get(0).get("stLEDGER"));
	       						        			CurrentYr=CurrentYr-1;
	       										
	       										}else if(Spreport.getSelectedItem()=="Profit & Loss"){
	       											iYear=Integer.parseInt(listYr.get(0).get("strPNL"));
	       						        			CurrentYr=CurrentYr-1;
	       						        			// Segment check boxes are shown only for Profit &
	       						        			// Loss, matching the segment rule in onOk and the
	       						        			// segment list in Task.
	       						        			txtseg.setVisibility(View.VISIBLE);
	       											chkcash.setVisibility(View.VISIBLE);
	       											chkfo.setVisibility(View.VISIBLE);
	       											chkcurrency.setVisibility(View.VISIBLE);
	       										}else if(Spreport.getSelectedItem()=="DP Holding"){
	       											iYear=Integer.parseInt(listYr.get(0).get("strDPHLD"));
	       						        			CurrentYr=CurrentYr-1;
	       						        			// DP Holding swaps the date controls for the as-on
	       						        			// spinner and its label.
	       						        			rbtnperiod.setVisibility(View.GONE);
	       	       									rbtnyear.setVisibility(View.GONE);
	       	       									fromDateEtxt.setVisibility(View.GONE);
	       	       									toDateEtxt.setVisibility(View.GONE);
	       	       									Spyear.setVisibility(View.GONE);
	       	       									SpAson.setVisibility(View.VISIBLE);
	       	       									txtASon.setVisibility(View.VISIBLE);
	       											TmpAson=new ArrayList<String>();
	    	       								    // With strDPHLD "2" and a current financial year Y,
	    	       								    // CurrentYr is Y-1 here and the loop lists "Y" then
	    	       								    // "Y-1". Task appends "0331" to the chosen year.
	    	       								    for(; i<iYear;i++){
	    	       							    	   	TmpAson.add(Integer.toString((CurrentYr+1)));
	    	       							    	   	CurrentYr=CurrentYr-1;
	    	       							    	  
	    	       								    }
	    	       								 ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Activity_RequestForReport.this, android.R.layout.simple_spinner_item, TmpAson);
	    	       			       					
	    	       									SpAson.setAdapter(dataAdapter);
	    	       								}
	       							        	// Because i is shared, after the DP Holding loop it
	       							        	// already equals iYear, so this loop adds nothing;
	       							        	// Spyear is hidden in that case. For other reports
	       							        	// it adds iYear labels of the form "start-end",
	       							        	// newest first.
	       							        	TmpYr=new ArrayList<String>();
	    	       								for(; i<iYear;i++){
	    	       								   	TmpYr.add(CurrentYr+"-"+Integer.toString((CurrentYr+1)));
	    	       								   	CurrentYr=CurrentYr-1;
	    	       								}
	    	       								ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Activity_RequestForReport.this, android.R.layout.simple_spinner_item, TmpYr);
	    	       								Spyear.setAdapter(dataAdapter);
	       									}
		    								
	       							}

	       							@Override
	       							public void onNothingSelected(AdapterView<?> parent) {
	       							}
	       					});
       					}
       				}
        }
        // The argument passed to execute is not read; the task uses the arrays captured from this
        // method.
        MyAsyncTask asyncTask = new MyAsyncTask(getApplicationContext(), param, vals);
 		//pass the values in side the async class and start background task
        asyncTask.execute(new String[] {
                ""});
 			
 	 }
    /**
     * Unlike the Shared.AlertDialog calls, this dialog cannot be cancelled, and its OK button also
     * finishes the activity; Task uses it only once a request number is returned.
     */
    public void AlertDialog(Activity activity,String msg) {
 		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
 		LinearLayout layout=(LinearLayout)activity.getLayoutInflater().inflate(R.layout.dialog_alert,null);
 		TextView txtAlert=(TextView)layout.findViewById(R.id.txtAlert);
 		Button btnOk=(Button)layout.findViewById(R.id.btnOk);
 		
 		txtAlert.setText(msg);
 		builder.setView(layout).setCancelable(false);
 		final AlertDialog alert = builder.create();
 		alert.setCancelable(false);
 		alert.show();
 		
 		btnOk.setOnClickListener(new OnClickListener() 
 			{	
 					@Override
 					public void onClick(View v)
 					{
 						alert.dismiss();
 						finish();
 					}
 			});
 		
 	}
    /**
     * Expects an object whose "Data" array holds rows carrying every requested key; each row
     * becomes a map of trimmed string values. A null reply or "0" gives an empty list, and any
     * parse failure or missing key clears the list, so callers treat size zero as failure.
     */
    public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json, String[] keys) {
		 		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		 		try {
		 			if (json != null && !json.equalsIgnoreCase("0")) {
		 				JSONObject jObject = new JSONObject(json);
		 				JSONArray jArray = jObject.getJSONArray("Data");
		 				for (int i = 0; i < jArray.length(); ++i) {
		 					JSONObject json_data = jArray.getJSONObject(i);
		 					HashMap<String, String> map = new HashMap<String, String>();
		 					for (int j = 0; j < keys.length; ++j)
		 						map.put(keys[j], json_data.getString(keys[j]).trim());
		 					list.add(map);
		 				}
		 			}
		 		} catch (Exception e) {
		 			list.clear();
		 		}
		 		return list;
		 		}
    /**
     * Submits the report request. onOk starts it with the key "GetUserDet", the only key
     * doInBackground acts on.
     */
    class Task extends AsyncTask<String, String, String> {

 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			pb.setVisibility(View.VISIBLE);//show progress bar
  		}

 		@Override
 		protected String doInBackground(String... key) {
 			// this is is another thread in background
	        	String json = "0";
	        	String myusrcdn = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), getApplicationContext().MODE_PRIVATE).getString("KEY_UserID", "");
	        	 
	        	try {
		        		String strfromdt="";
		        		String strtodt="";
		        		String strreport = Spreport.getSelectedItem().toString();
		        			// Period mode sends both dates as yyyyMMdd.
		        			if(rbtnperiod.isChecked() && Spreport.getSelectedItem()!="DP Holding"){
		        				strfromdt=Dtos(fromDateEtxt.getText().toString());
		        				strtodt=Dtos(toDateEtxt.getText().toString());
		        			}
		        			if(rbtnyear.isChecked() && Spreport.getSelectedItem()!="DP Holding"){
		        				// Year labels have the form "abcd-efgh"; characters 0-4 and 7-8
		        				// give "abcd-gh", sent as the from value with an empty to value.
		        				strfromdt=Spyear.getSelectedItem().toString().substring(0,5)+Spyear.getSelectedItem().toString().substring(7,9);
		        				strtodt="";
		        			}
		        			// DP Holding ignores the mode and sends only the to value: the as-on
		        			// year plus "0331".
		        			if(Spreport.getSelectedItem()=="DP Holding"){
		        				strfromdt="";
		        				strtodt=SpAson.getSelectedItem().toString()+"0331";
		        			}
		        			String strlstsegment="";
		        			// Codes are joined in the order cash, currency, F&O: all three give
		        			// "C,K,F", cash alone gives "C," and currency alone gives "K,". Other
		        			// reports send an empty string.
		        			if(Spreport.getSelectedItem()=="Profit & Loss"){
		        					if(chkcash.isChecked()){
		        						strlstsegment="C,";
		        					}
		        					if(chkcurrency.isChecked()){
		        				            strlstsegment=strlstsegment+"K,";
		        			        }
		        					if(chkfo.isChecked()){
		        				            strlstsegment=strlstsegment+"F";
		        			        }
		        			}
			 	        	if (key[0].equalsIgnoreCase("GetUserDet")) {
			 			 		// to add parameter in array
			 			 		final String[] param = { "strUserid", "strreport","strFrDt","strTodt","StrLstSeg" };
			 			 		final String[] vals = { myusrcdn,strreport,strfromdt,strtodt,strlstsegment };
			 			 		// check interent connection
			 			 		if (Shared.isNetConnected(getApplicationContext())) {
								  	json = WebSerice.soapCall(Server_Name,
								  			OPTPULLMSG, param, vals, "", Activity_RequestForReport.this);
			 			 		}
			 			 		else{
			 			 			json="0";
			 			 		}
			 				}
	        	} catch (Exception e) {
	        		// The exception text is returned as the reply; it is not valid JSON, so
	        		// onPostExecute reports an error.
	        		json=e.toString();
	        	}
	        	return json;
 		}
  		// after thread finishing its jobs
 		@Override
 		protected void onPostExecute(String result) {
 				super.onPostExecute(result);
 				pb.setVisibility(View.GONE);//hide progress bar
 					if(result.isEmpty()==false){
 						// A ReqNo in the first Data row means the request was registered.
 						Tmpmsg=convertJsonStringToListOfHashMap(result,new String[]{"ReqNo"});
 						if(Tmpmsg.size()!=0){
 							AlertDialog(Activity_RequestForReport.this,"Your request has been registered with refrence No.["+Tmpmsg.get(0).get("ReqNo")+"] \nReport will be forwarded by your register Email-id.");
 						}else{
 							Shared.AlertDialog(Activity_RequestForReport.this,"Error on register request");
 						}
 					}else{
 						Shared.AlertDialog(Activity_RequestForReport.this,"Error on register request");
 					}
 			}
	 }
    /**
     * Parameter row from "jSONGetReportParm", written by LoadSpinner's onPostExecute and read by
     * the report listener and ValidateDT; it stays null until then.
     */
    private Vector<HashMap<String, String>> listYr;
	/**
	 * Parsed reply of the last submit, holding ReqNo.
	 */
	private Vector<HashMap<String, String>> Tmpmsg; 
}
