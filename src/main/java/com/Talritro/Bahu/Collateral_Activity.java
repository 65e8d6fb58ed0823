/*
 * Shows the signed-in user's collateral holdings as a list. onCreate starts Task, which checks
 * connectivity and calls the collateral service with the user id from shared preferences. If the
 * reply is "0", a blocking alert closes the screen. Any other reply makes GetData repeat the
 * request on a plain thread, turn the "Data" array into maps and post a Colletrallist adapter to
 * the UI thread through handler1. The list and json fields are written on that worker thread and
 * read by the adapter and filter on the UI thread.
 */
package com.Talritro.Bahu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

////////////////////////////////////////////////////////////////////////////////////
//Description:-getting the collateral details and display the data in list view  //
//////////////////////////////////////////////////////////////////////////////////


public class Collateral_Activity extends SherlockFragmentActivity implements
		View.OnClickListener, TextWatcher {

	private ListView listLedger;
	private ProgressBar pb;
	private String Server_Name="";
	private String json;
	private Vector<HashMap<String, String>> list;
	private ArrayList<HashMap<String, String>> listAll;
	/**
	 * Assigned only by onClick; filter calls notifyDataSetChanged on this adapter, not on the
	 * Colletrallist set by GetData.
	 */
	private volatile SimpleAdapter adapter;
	private EditText etsearchbox;
	private String OPTPULLMSG="jSONGetCollateral";
	private TextView tvtitleCmpName;
	private AdapterView.AdapterContextMenuInfo info;
	private Handler handler1;
	/**
	 * Keys for columns, paired by index with the view ids in to: ScripCode goes to colScrCode, Qty
	 * to colQty, and so on.
	 */
	private String[] from = { "ScripCode", "Qty","Value","NetValue" };
	private int[] to = { R.id.colScrCode, R.id.colQty, R.id.colValue,R.id.colNetVal};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collateral);
		Server_Name=getResources().getString(R.string.trtadeservername);
		listLedger = (ListView) findViewById(R.id.listViewcollatral);
		pb = (ProgressBar) findViewById(R.id.progressBarVerify);
		listLedger.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Created on the main thread in onCreate, so GetData's worker thread can post list updates
		// through it to the UI thread.
		handler1 = new Handler();
		registerForContextMenu(listLedger);
		Shared.myActionBar(this, R.layout.actionbar_main);
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);
		//get company name from shared preferance
		String mycmpnm = getApplicationContext()
				.getSharedPreferences(getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE)
				.getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		new Task().execute("GetUserDet");
	}

	/**
	 * Returns one map per element of the reply's "Data" array, holding only the requested keys,
	 * with values trimmed. A null or "0" reply gives an empty vector. Any parse error clears the
	 * result, so the method returns every row or none. For example, if the second of three
	 * elements lacks "HairCut", getString throws and an empty vector is returned.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(
			String json, String[] keys) {
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try {
			if (json == null || json.equalsIgnoreCase("0")) {
			} else {
				JSONObject obj = new JSONObject(json);
				JSONArray jArray = obj.getJSONArray("Data");

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < keys.length; j++) {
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

	/**
	 * The dialog cannot be cancelled with back or an outside tap. Its only way out is the OK
	 * button, which dismisses it and finishes this activity.
	 */
	public void AlertDialog(Activity activity, String msg) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

		LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.dialog_alert, null);
		TextView txtAlert = (TextView) layout.findViewById(R.id.txtAlert);
		final Button btnOk = (Button) layout.findViewById(R.id.btnOk);
		txtAlert.setText(msg);
		alertBuilder.setView(layout).setCancelable(false);
		final AlertDialog alert = alertBuilder.create();
		alert.setCancelable(false);
		alert.show();
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Makes a second service call with the same "struserid" parameter. Rows carry seven keys
	 * because Colletrallist shows the name, rate and haircut beside the four mapped columns.
	 */
	private void GetData() {
		final String mycusrcd = getApplicationContext()
				.getSharedPreferences(getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE).getString("KEY_UserID", "");
		final String param[] = { "struserid" };
		final String vals[] = { mycusrcd };
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param,
						vals);
				Log.i("Bg Json (CM)", "" + json);
				list = convertJsonStringToListOfHashMap(json, new String[] { "ScripCode", "ScripName", "Qty", "rate", "Value", "HairCut", "NetValue" });
				Looper.prepare();
				// The list is built off the main thread, but the adapter must be attached on the
				// UI thread, so it is handed over through handler1.
				handler1.post(new Runnable() {
					public void run() {
						Colletrallist adapter=new Colletrallist(getApplicationContext(),list, R.layout.row_collateral_list, from, to);
						listLedger.setAdapter(adapter);
					}
				});
			}
		});
		t1.start();
	}

	/**
	 * Rebinds the list with a SimpleAdapter that copies the four from keys into the matching to
	 * views of each ledger row.
	 */
	public void onClick(View view) {
		adapter = new SimpleAdapter(getApplicationContext(), list,
				R.layout.row_ledger_list, from, to);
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
		String srchTxt = etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);

	}

	/**
	 * Rebuilds list from listAll. An empty query restores every row. Otherwise the query is split
	 * on spaces, and a row is kept only if each term begins its "search" text or follows a space
	 * in it. For example, "ab cd" keeps "abx cdy" but drops "xab cd", because "ab" neither starts
	 * that text nor follows a space.
	 */
	public void filter(String charText) {
		list.clear();
		if (charText.length() == 0) {
			list.addAll(listAll);
		} else {
			String value[] = charText.split(" ");
			for (HashMap<String, String> wp : listAll) {
				String search = wp.get("search").toString();
				boolean yn = false;
				for (int i = 0; i < value.length; i++) {
					if (search.toLowerCase().startsWith(value[i])
							|| search.toLowerCase().contains(" " + value[i])) {
						yn = true;
					} else {
						yn = false;
						break;
					}
				}
				if (yn) {
					list.add(wp);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// No context menu items are handled here, so every selection goes to the superclass.
		switch (item.getItemId()) {
		default:
			return super.onContextItemSelected(item);
		}
	}
	/**
	 * Adapter for collateral rows. It reads directly from the vector it was given, so changes to
	 * that vector show on the next redraw.
	 */
	public class Colletrallist extends BaseAdapter {
		
		private Vector<HashMap<String, String>> list;
		private Context context;
		private int layout;
		private int[] to;
		private String[] from;
		public Colletrallist(Context context,
				Vector<HashMap<String, String>> list, int layout,
				String[] from, int[] to) {
			this.context = context;
			this.list = list;
			this.layout = layout;
			this.to = to;
			this.from = from;
		}

		public void setNotifyOnChange(boolean b) {

		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the four cell views of one row, so findViewById runs once per inflated row rather
		 * than on every bind.
		 */
		public class Holder {
			int ref;
			public TextView tvscripcd, tvqty, tvvalue, tvhaircut,tvnetval;
			public TextView tvrate;

			public EditText etreq;
			public Holder(View row) {
				tvscripcd = (TextView) row.findViewById(R.id.colScrCode);
				tvqty = (TextView) row.findViewById(R.id.colQty);
				tvvalue = (TextView) row.findViewById(R.id.colValue);
				tvnetval = (TextView) row.findViewById(R.id.colNetVal);
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Double dblvalue,dblnetvalue;
			
			Holder holder = null;
			
			// Rows are recycled: a new row is inflated only when no old view is passed in, and the
			// holder travels with it in the view tag.
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layout, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Odd rows get the alternate colour and even rows white. Every cell is set each time
			// because a recycled view keeps the colours of its last row.
			if (position % 2 == 1) {
				holder.tvvalue.setBackgroundColor(getResources().getColor(
						R.color.rowalternate));
				holder.tvnetval.setBackgroundColor(getResources().getColor(
						R.color.rowalternate));
				holder.tvscripcd.setBackgroundColor(getResources().getColor(
						R.color.rowalternate));
				holder.tvqty.setBackgroundColor(getResources().getColor(
						R.color.rowalternate));
			} else {
				holder.tvvalue.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.tvnetval.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.tvscripcd.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.tvqty.setBackgroundColor(getResources().getColor(
						R.color.white));
			}
			holder.ref = position;
			// Value and NetValue must parse as numbers. "%.0f" rounds to whole units, so 1234.56
			// is shown as "1235".
			dblvalue=Double.parseDouble(list.get(position).get("Value"));
			dblnetvalue=Double.parseDouble(list.get(position).get("NetValue"));
			if(!(list.get(position).get("ScripCode").equalsIgnoreCase("Total")))
			{
				// Each cell stacks two lines. For ScripCode "ABC", Qty "10", rate "50", Value
				// "500.4" and HairCut "20", the cells read "ABC" over its name, "10" over "@50",
				// "500" over "-20%", and the rounded net value.
				holder.tvscripcd.setText(list.get(position).get("ScripCode") + "\n"+ list.get(position).get("ScripName"));
				holder.tvqty.setText(list.get(position).get("Qty") + "\n" + "@"+ list.get(position).get("rate"));
				holder.tvvalue.setText(String.format("%.0f",dblvalue) + "\n" + "-"+ list.get(position).get("HairCut")+"%");
				holder.tvnetval.setText(String.format("%.0f",dblnetvalue));
			}
			else if(list.get(position).get("ScripCode").equalsIgnoreCase("Total"))
			{
				holder.tvvalue.setBackgroundColor(getResources().getColor(
						R.color.rowtotalbgcolor));
				holder.tvnetval.setBackgroundColor(getResources().getColor(
						R.color.rowtotalbgcolor));
				holder.tvscripcd.setBackgroundColor(getResources().getColor(
						R.color.rowtotalbgcolor));
				holder.tvqty.setBackgroundColor(getResources().getColor(
						R.color.rowtotalbgcolor));
				holder.tvscripcd.setText("");
				holder.tvqty.setText(list.get(position).get("ScripCode"));
				holder.tvvalue.setText(String.format("%.0f",dblvalue));
				holder.tvnetval.setText(String.format("%.0f",dblnetvalue));
			}
			return convertView;

		}

	}
	class Task extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... key) {
			String json = "0";
			String mycusrcd = getApplicationContext()
					.getSharedPreferences(
							getApplicationContext().getPackageName(),
							Context.MODE_PRIVATE).getString("KEY_UserID",
							"");
			try {
				int i = 0;
				if (key[i++].equalsIgnoreCase("GetUserDet")) {
					final String param[] = { "struserid" };
					final String vals[] = { mycusrcd };
					if (Shared.isNetConnected(getApplicationContext())) {
						json = WebSerice.soapCall(Server_Name, OPTPULLMSG,
								param, vals, "",Collateral_Activity.this);
						Log.i("Bg Json (CM)", "" + json);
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
			// Only a literal "0" counts as empty. This reply is used only as that check, and the
			// rows shown come from the request GetData makes.
			if (result.equals("0"))
				AlertDialog(Collateral_Activity.this,
						"No record found!");
			else {
				GetData();
			}

		}
	}
}
