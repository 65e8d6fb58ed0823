/*
 * Shows the user's holdings returned by the "jSONGetBenHolding" service, with a footer giving
 * their total valuation. onCreate inflates the footer, starts Getdata, sets the header text from
 * the stored company name, and adds the footer to the list. Getdata's worker thread parses eight
 * fields per row, and convertJsonStringToListOfHashMap adds each "valuation" into TotValuation
 * along the way. A posted runnable then installs a Holdindlyinglist adapter and writes the total
 * into the footer. Holdindlyinglist draws each holding in four text views, with alternating
 * backgrounds and red rows for types other than "Beneficiary Holding".
 */
package com.Talritro.Bahu;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.Shared;
import com.example.classes.WebSerice;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class lying_detail_activity extends SherlockFragmentActivity implements TextWatcher, View.OnClickListener {

	private ListView lstviewhld;
	private EditText etsearchbox;
	private SimpleAdapter adapter;

	private TextView tvtitleCmpName;

	private TextView txtheaderName;
	private TextView txttotal;

	private DecimalFormat format;

	/**
	 * Added to during parsing and not reset there, so each parse adds onto the value already held.
	 */
	private double TotValuation = 0;
	private Vector<HashMap<String, String>> list;

	private ArrayList<HashMap<String, String>> listAll;

	private Handler handler1;
	private String SOAP_ADDRESS_1 = "";
	/**
	 * Operation name sent with Server_Name to WebSerice.soapSend.
	 */
	private String OPTPULLMSG = "jSONGetBenHolding";
	private String Server_Name = "";
	private String json;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_lying);

		Server_Name = getResources().getString(R.string.trtadeservername);
		lstviewhld = (ListView) findViewById(R.id.listViewholding);
		txtheaderName = (TextView) findViewById(R.id.textView1);

		lstviewhld.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Created on the UI thread before Getdata starts, so the worker's posts run on that
		// thread.
		handler1 = new Handler();
		registerForContextMenu(lstviewhld);

		// Footer holding the total valuation, added once the list is set up
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; it is attached to the list at the end of onCreate.
		View footerView = inflater.inflate(R.layout.footer_lyingholding , null, false);

		// Found through footerView rather than the activity, because the footer is not yet part of
		// the window.
		txttotal = (TextView) footerView.findViewById(R.id.txtTotalvalue);

		Getdata();
		Shared.myActionBar(lying_detail_activity.this, R.layout.actionbar_main);
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);

		String packName = getApplicationContext().getPackageName();

		Context mycontext = getApplicationContext();

		SharedPreferences pref1 = mycontext.getSharedPreferences(packName, Context.MODE_PRIVATE);

		String mycmpnm = pref1.getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);

		// Header text uses the same "KEY_CompanyName" preference, "" when none is stored.
		txtheaderName.setText("Lying with " + mycmpnm
				+ " for various Reasons");
		lstviewhld.setOnItemClickListener(mListner);
		// onCreate finishes before the worker's posted runnable can run on this thread, so the
		// footer is added before setAdapter is called.
		lstviewhld.addFooterView(footerView);
	
	}

	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long k) {
		}
	};

	/**
	 * Same row parsing as the other screens, plus a running sum of the "valuation" field. For
	 * example, rows valued "100.50" and "20" add 120.5 to TotValuation. A null response or "0"
	 * returns an empty list without touching the total.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(
			String json, String[] valuesStr) {
		String tmpStr = "";
		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();
		try {
			if (json == null || json.equalsIgnoreCase("0")) {
				list.clear();
				return list;
			}
			JSONObject jOb = new JSONObject(json);

			// Rows are delivered in the "Data" array
			JSONArray jArray = jOb.getJSONArray("Data");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);

				HashMap<String, String> map = new HashMap<String, String>();
				double tmpVal = 0;
				for (int k = 0; k < valuesStr.length; k++) {
					tmpStr = json_data.getString(valuesStr[k]).trim();
					// Running total of all valuations for the footer
					if (valuesStr[k].equals("valuation")) {
						// Double.valueOf throws on a non-numeric valuation; the catch then empties
						// the list, but sums already added to TotValuation remain.
						tmpVal = Double.valueOf(json_data.getString(
								valuesStr[k]).trim());
						TotValuation += tmpVal;
					}
					map.put(valuesStr[k], tmpStr);

				}

				list.add(map);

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

	private void Getdata() {
		String packName = getApplicationContext().getPackageName();
		Context mycontext = getApplicationContext();
		SharedPreferences pref = mycontext.getSharedPreferences(packName, Context.MODE_PRIVATE);
		String myusrid = pref.getString("KEY_UserID", "");

		// A single parameter: the stored user id, "" if none is saved.
		String[] param = { "struserid" };
		String[] vals = { myusrid };

		Thread t = new Thread(new Runnable() {
			public void run() {
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param, vals);
				Log.i("Bg Json (CM)", "" + json);

				// All eight keys must be present in every row, or the parse fails and no rows are
				// shown.
				list = convertJsonStringToListOfHashMap(
						json,
						new String[] { "dm_scripcd", "dm_isin", "ss_name",
								"se_stlmnt", "bh_bserate", "valuation", "qty",
								"bh_type" });

				Looper.prepare();
				// With no rows, neither the adapter nor the footer total is set.
				if (!list.isEmpty()) {
					handler1.post(new Runnable() {
						@Override
						public void run() {

							Holdindlyinglist adapter = new Holdindlyinglist(
									getApplicationContext(), list,
									R.layout.row_lying_list);

							lstviewhld.setAdapter(adapter);
							// "%.02f" rounds to two decimals, e.g. 1234.5 becomes "1234.50", using
							// the default locale's separator.
							txttotal.setText(String.format("%.02f",
									TotValuation));
						}
					});
				}

			}
		});
		t.start();
	}

	@Override
	public void onClick(View arg0) {
		// Rebuilds the adapter over the current list without refetching; the footer total is left
		// unchanged.
		Holdindlyinglist adapter = new Holdindlyinglist(getApplicationContext(), list,
				R.layout.row_lying_list);
		lstviewhld.setAdapter(adapter);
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
	 * Keeps a row from listAll only when every space-separated query term starts its "search" text
	 * or one of its words; empty text restores every row.
	 */
	public void filter(String charText) {
		list.clear();
		if (charText.length() == 0) {

			list.addAll(listAll);

		} else {

			String[] value = charText.split(" ");
			boolean yn = false;
			for (HashMap<String, String> wp : listAll) {

				String search = wp.get("search").toString();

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
		item.getItemId();
		return super.onContextItemSelected(item);
	}

	/**
	 * Adapter over the vector passed in, holding a reference to it; a row's id is its position.
	 */
	public class Holdindlyinglist extends BaseAdapter {
		private Context context;

		private Vector<HashMap<String, String>> list;
		private int layout;

		public Holdindlyinglist(Context context,
				final Vector<HashMap<String, String>> list, int layout) {
			this.context = context;
			this.list = list;
			this.layout = layout;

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

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;

			// Recycled rows reuse the Holder stored in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layout, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {

				holder = (Holder) convertView.getTag();
			}

			// Both branches set every background because a recycled view keeps its previous
			// colour, including red. Odd positions get rowalternate and even ones white.
			if (position % 2 == 1) {

				holder.tvisin.setBackgroundColor(getResources().getColor(
						R.color.rowalternate));
				holder.tvqty.setBackgroundColor(getResources().getColor(
						R.color.rowalternate));
				holder.tvvalue.setBackgroundColor(getResources().getColor(
						R.color.rowalternate));
				holder.tvstlmnt.setBackgroundColor(getResources().getColor(
						R.color.rowalternate));
			} else {

				holder.tvisin.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.tvqty.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.tvvalue.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.tvstlmnt.setBackgroundColor(getResources().getColor(
						R.color.white));
			}

			// First cell shows "name  [code]" with the ISIN on the next line; the second shows the
			// quantity with "@rate" beneath.
			holder.tvisin.setText(list.get(position).get("ss_name") + "  ["
					+ list.get(position).get("dm_scripcd") + "]" + "\n"
					+ list.get(position).get("dm_isin"));
			holder.tvqty.setText(list.get(position).get("qty") + "\n" + "@"
					+ list.get(position).get("bh_bserate"));
			holder.tvvalue.setText(list.get(position).get("valuation"));
			holder.tvstlmnt.setText(list.get(position).get("se_stlmnt"));
			// Rows other than beneficiary holdings are highlighted in red
			if (!(list.get(position).get("bh_type")
					.equalsIgnoreCase("Beneficiary Holding"))) {
				holder.tvisin
						.setBackgroundColor(getResources().getColor(R.color.red));
				holder.tvqty.setBackgroundColor(getResources().getColor(
						R.color.red));
				holder.tvvalue.setBackgroundColor(getResources().getColor(
						R.color.red));
				holder.tvstlmnt.setBackgroundColor(getResources().getColor(
						R.color.red));

				// Replaces the text set above so that the holding type appears in brackets after
				// the ISIN.
				holder.tvisin.setText(list.get(position).get("ss_name") + " ["
						+ list.get(position).get("dm_scripcd") + "] " + "\n"
						+ list.get(position).get("dm_isin") + "["
						+ list.get(position).get("bh_type") + "]");
			}

			return convertView;
		}

		/**
		 * Caches the four text views a row fills, found once by id when the row is inflated.
		 */
		public class Holder {
			public EditText etreq;
			public TextView tvisin, tvqty, tvvalue, tvstlmnt;

			int ref;

			public Holder(View row) {

				tvisin = (TextView) row.findViewById(R.id.txtISIN);
				tvqty = (TextView) row.findViewById(R.id.txtqty);
				tvvalue = (TextView) row.findViewById(R.id.txtvalue);
				tvstlmnt = (TextView) row.findViewById(R.id.txtStlmnt);

			}
		}
	}
}
