/*
 * Shows one bill for an exchange, segment and date taken from the launching intent, first building
 * a header and then loading the bill rows on a background thread. The worker calls a SOAP method
 * with the user id, date, exchange and segment, and parses the reply's "Data" array into string
 * maps stored in the shared list field. Through the Handler made in onCreate, it posts the row
 * adjustments and adapter binding to the main thread. The second character of the "iKey" extra
 * controls the header text, the date format, the row layout and which columns are drawn. A word
 * filter rebuilds the same list in place from listAll.
 */
package com.Talritro.Bahu;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Sec_Billdetail extends SherlockFragmentActivity implements
		TextWatcher, View.OnClickListener
{
	private String SOAP_ADDRESS_1 = "http://tradeservice.example/TradeMobile/service.asmx";
	/**
	 * SOAP method name passed to soapSend in Getdata.
	 */
	private String OPTPULLMSG = "jSONGetBillDetail";
	/**
	 * Read from a string resource in onCreate before Getdata starts the worker that uses it as the
	 * server target.
	 */
	private String Server_Name = "";

	private String json;
	private ListView listbilldetail;
	private SimpleAdapter adapter;
	private Handler handler1;
	/**
	 * Written by the worker thread, then read on the main thread; the same Vector instance is
	 * handed to the adapter, so in-place changes show after a notify.
	 */
	private Vector<HashMap<String, String>> list;
	/**
	 * Source rows for filter; each map is read by its "search" key.
	 */
	private ArrayList<HashMap<String, String>> listAll;
	private HashMap<String, String> map;
	private TextView tvheader, tvsname, tvclosing, tvrowclosing, tvtitleCmpName;
	private EditText etsearchbox;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_sec_billdetail);

		Server_Name = getResources().getString(R.string.trtadeservername);
		listbilldetail = (ListView) findViewById(R.id.listviewbill);
		// Created on the UI thread in onCreate so runnables the worker posts to it run on the main
		// thread.
		handler1 = new Handler();
		registerForContextMenu(listbilldetail);

		tvsname = (TextView) findViewById(R.id.txtname);
		tvclosing = (TextView) findViewById(R.id.txtclosing);

		tvheader = (TextView) findViewById(R.id.textView1);
		String strheader = getIntent().getStringExtra("iDate");

		String strexchsegdesc = getIntent().getStringExtra("iexchsegdesc");
		String strexchseg = getIntent().getStringExtra("iKey");
		String strcdate = getIntent().getStringExtra("iCDate");

		// The segment is the key's second character, e.g. key "NC" gives "C" and appends "Cash";
		// an unmatched letter leaves the description unchanged.
		if (strexchseg.substring(1, 2).contains("C"))
		{
			strexchsegdesc = strexchsegdesc + " "
					+ "Cash";
		} else if (strexchseg.substring(1, 2).contains("F")) {
			strexchsegdesc = strexchsegdesc + " "
					+ "Equity";
		} else if (strexchseg.substring(1, 2).contains("K")) {
			strexchsegdesc = strexchsegdesc + " "
					+ "Currency";
		} else if (strexchseg.substring(1, 2).contains("X")) {
			strexchsegdesc = strexchsegdesc + " "
					+ "Commodities";
		}

		tvheader.setText(strexchsegdesc + " " + "Bill For " + " "
				+ strheader);

		// Cash bills relabel the name column, hide the closing column and overwrite the header so
		// it also carries the bracketed "iCDate" value.
		if (strexchseg.substring(1, 2).contains("C")) {
			tvsname.setText("Security");
			tvclosing.setVisibility(View.GONE);

			tvheader.setText(strexchsegdesc + " " + "Bill For " + " "
					+ strheader + "[" + strcdate + "]");
		}

		// Called after Server_Name and the list view are set, since the worker and the posted
		// runnable use both.
		Getdata();
		Shared.myActionBar(Activity_Sec_Billdetail.this,
				R.layout.actionbar_main);
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);
		String mycmpnm = getApplicationContext()
				.getSharedPreferences(
						getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE)
				.getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);

		// The listener body is empty, so tapping a row does nothing.
		listbilldetail.setOnItemClickListener(mListner);
	}

	AdapterView.OnItemClickListener mListner = new AdapterView.OnItemClickListener()
	{

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
		};
	};

	/**
	 * Each element of the "Data" array becomes one map holding the requested keys with trimmed
	 * values. A null reply or "0" yields an empty list. Any parse error, including one element
	 * missing a key, ends the loop.
	 */
	public Vector<HashMap<String, String>> convertJsonStringToListOfHashMap(String json,
			String[] keys)
	{

		Vector<HashMap<String, String>> list = new Vector<HashMap<String, String>>();

		try
		{
			if (json != null && !json.equalsIgnoreCase("0"))
			{

				JSONObject jObject = new JSONObject(json);

				JSONArray jArray = jObject.getJSONArray("Data");

				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject json_data = jArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();

					for (int j = 0; j < keys.length; j++)
						map.put(keys[j], json_data.getString(keys[j]).trim());

					list.add(map);
				}
			}
		} catch (Exception e)
		{

			// Cleared so a failure returns an empty list rather than the rows parsed before the
			// error.
			list.clear();

		}

		return list;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void Getdata()
	{
		// User id from app-private preferences; an empty string if it was never stored.
		String myusrid = getApplicationContext()
				.getSharedPreferences(
						getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE)
				.getString("KEY_UserID", "");
		// getView reads the map keys by name and does not consult these arrays.
		final String[] from = new String[]
			{ "smsname", "Qty", "tdrate", "lastclose", "drcr" };
		final int[] to = new int[]
			{ R.id.txtbillname, R.id.txtbillqty, R.id.txtclosing, R.id.txtdrcr};

		final String[] param = new String[]
			{ "strUserid", "strDate", "strExchange", "strSegment" };

		String strdate = getIntent().getStringExtra("iDate");
		String exchseg = getIntent().getStringExtra("iKey");
		// First character is the exchange, second the segment, e.g. "NF" gives exchange "N" and
		// segment "F".
		String strexch = exchseg.substring(0, 1);
		String strseg = exchseg.substring(1, 2);

		// Cash sends the date as received; other segments expect the day at positions 0–1, the
		// month at 3–4 and the year at 6–9.
		if (strseg.contains("C"))
		{

		} else
		{
			// reorder the date as yyyyMMdd for non-cash segments
			strdate = strdate.substring(6, 10)
					+ strdate.substring(3, 5)
					+ strdate.substring(0, 2);
		}

		final String[] vals = new String[]
			{ myusrid, strdate, strexch, strseg };

		Thread t1 = new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				// Blocking network call kept off the UI thread; the reply is kept in the json
				// field and logged.
				json = WebSerice.soapSend(Server_Name, OPTPULLMSG, param,
						vals);
				Log.i("Bg Json (CM)", "" + json);

				// TRXFLAG and sortorder are requested beyond the display keys because the posted
				// runnable and getView read them, so an element lacking either makes the whole
				// list empty.
				list = convertJsonStringToListOfHashMap(json,
						new String[]
							{ "smsname", "Qty", "tdrate", "lastclose", "drcr",
							"TRXFLAG","sortorder" });

				Looper.prepare();

				// With no rows no adapter is set, and the list view keeps whatever it showed
				// before.
				if (!list.isEmpty())
				{
					// handler1 is bound to the main looper, so the row edits and setAdapter below
					// run on the UI thread.
					handler1.post(new Runnable()
					{

						@Override
						public void run()
						{
							for (HashMap<String, String> map : list)
							{

								// Rows whose flag contains C or Z get quantity, rate and close
								// blanked; getView then shows them without parsing a rate.
								String strstatus = map.get("TRXFLAG");
								if (strstatus.contains("C")
										|| strstatus.contains("Z"))
								{
									map.put("Qty", "");
									map.put("tdrate", "");
									map.put("lastclose", "");
								}
							}

							// Same second-character test as onCreate chooses the cash row layout.
							if (getIntent().getStringExtra("iKey").substring(1, 2)
									.contains("C"))
							{
								SecBilldetail adapter = new SecBilldetail(
										getApplicationContext(), list,
										R.layout.row_cashbill, from,
										to);
								listbilldetail.setAdapter(adapter);

							} else
							{
								SecBilldetail adapter = new SecBilldetail(
										getApplicationContext(), list,
										R.layout.row_sec_billdeatil, from,
										to);
								listbilldetail.setAdapter(adapter);
							}
						}
					});

				}
			}
		});
		t1.start();
	}

	@Override
	public void onClick(View arg0)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Lower-cased so it compares against the lower-cased search text in filter.
		String srchTxt = etsearchbox.getText().toString().toLowerCase();
		filter(srchTxt);
	}

	/**
	 * An empty query restores every row. Otherwise the query is split on spaces and a row is kept
	 * only if every word starts its "search" text or follows a space in it. For example, "ab cd"
	 * matches "Abx Cdy" but not "xab cd". Kept rows stay in listAll order.
	 */
	public void filter(String charText)
	{
		// Cleared and refilled in place because the adapter holds this same instance.
		list.clear();
		if (charText.length() == 0)
		{
			list.addAll(listAll);
		} else
		{
			String value[] = charText.split(" ");
			for (HashMap<String, String> wp : listAll)
			{
				boolean yn = false;
				String search = wp.get("search").toString();
				for (int i = 0; i < value.length; i++)
				{
					if (search.toLowerCase().startsWith(value[i])
							|| search.toLowerCase().contains(
									" " + value[i]))
					{
						yn = true;
					} else
					{
						yn = false;
						// One unmatched word rejects the row, so later words need not be checked.
						break;
					}
				}
				if (yn == true)
					list.add(wp);
			}
		}
		// Redraws the list view from the refilled list.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		item.getItemId();
		return super.onContextItemSelected(item);
	}

	/**
	 * Adapter over the row maps; count, item and id follow list positions, with the id equal to
	 * the position.
	 */
	public class SecBilldetail extends BaseAdapter
	{

		private Context context;
		/**
		 * Holds the instance passed in rather than a copy of its contents.
		 */
		private Vector<HashMap<String, String>> list;
		private int layout;
		private String[] from;
		private int[] to;

		public SecBilldetail(Context context,
				Vector<HashMap<String, String>> list, int layout, String[] from,
				int[] to)
		{
			this.context = context;
			this.list = list;
			this.layout = layout;
			this.to = to;
			this.from = from;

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
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder = null;
			// A recycled row reuses the Holder cached in its tag, so the views are looked up only
			// once per inflated row.
			if (convertView == null)
			{

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(layout, null);

				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			// Cash rows fill three columns; other segments also fill the closing column.
			if (getIntent().getStringExtra("iKey").substring(1, 2)
					.contains("C"))
			{
				// Odd positions get the alternate colour and even ones white, e.g. 3 is
				// rowalternate and 4 is white. Both branches set a colour so a recycled row loses
				// its old one.
				if (position % 2 == 1)
				{
					holder.tvbillname.setBackgroundColor(getResources()
							.getColor(R.color.rowalternate));
					holder.tvbillqty.setBackgroundColor(getResources()
							.getColor(R.color.rowalternate));
					holder.tvdrcr.setBackgroundColor(getResources()
							.getColor(R.color.rowalternate));
				}
				else
				{
					holder.tvbillname.setBackgroundColor(getResources()
							.getColor(R.color.white));
					holder.tvbillqty.setBackgroundColor(getResources()
							.getColor(R.color.white));
					holder.tvdrcr.setBackgroundColor(getResources()
							.getColor(R.color.white));
				}

				// Runs after the striping so a sortorder of "9" turns the row blue whatever its
				// position.
				if (list.get(position).get("sortorder").equalsIgnoreCase("9"))
				{
					holder.tvbillname.setBackgroundColor(getResources()
							.getColor(R.color.blue));
					holder.tvbillqty.setBackgroundColor(getResources()
							.getColor(R.color.blue));
					holder.tvdrcr.setBackgroundColor(getResources()
							.getColor(R.color.blue));
				}

				holder.tvbillname.setText(list.get(position).get("smsname"));
				// A non-empty quantity is shown with its rate to two decimals on the next line,
				// e.g. Qty "10" and tdrate "123.456" show "10" then "@123.46". Blanked rows show
				// only the empty values.
				if (!list.get(position).get("Qty").isEmpty())
				{
					double dblrate = Double.parseDouble(list.get(position).get(
							"tdrate"));
					holder.tvbillqty.setText(list.get(position)
							.get("Qty")
							+ "\n"
							+ "@"
							+ String.format("%.2f", dblrate));
				} else
				{
					holder.tvbillqty.setText(list.get(position)
							.get("Qty")
							+ "\n" + list.get(position).get("tdrate"));
				}

				holder.tvdrcr.setText(list.get(position).get("drcr"));

			} else
			{
				if (position % 2 == 1)
				{
					holder.tvbillname.setBackgroundColor(getResources()
							.getColor(R.color.rowalternate));
					holder.tvbillqty.setBackgroundColor(getResources()
							.getColor(R.color.rowalternate));
					holder.tvclosing.setBackgroundColor(getResources()
							.getColor(R.color.rowalternate));
					holder.tvdrcr.setBackgroundColor(getResources()
							.getColor(R.color.rowalternate));
				} else
				{
					holder.tvbillname.setBackgroundColor(getResources()
							.getColor(R.color.white));
					holder.tvbillqty.setBackgroundColor(getResources()
							.getColor(R.color.white));
					holder.tvclosing.setBackgroundColor(getResources()
							.getColor(R.color.white));
					holder.tvdrcr.setBackgroundColor(getResources()
							.getColor(R.color.white));
				}

				if (list.get(position).get("sortorder").equalsIgnoreCase("9"))
				{
					holder.tvbillname.setBackgroundColor(getResources()
							.getColor(R.color.blue));
					holder.tvbillqty.setBackgroundColor(getResources()
							.getColor(R.color.blue));
					holder.tvclosing.setBackgroundColor(getResources()
							.getColor(R.color.blue));
					holder.tvdrcr.setBackgroundColor(getResources()
							.getColor(R.color.blue));
				}

				holder.tvbillname.setText(list.get(position).get("smsname"));
				// Same quantity and rate formatting as the cash branch.
				if (!list.get(position).get("Qty").isEmpty())
				{
					double dblrate = Double.parseDouble(list.get(position).get(
							"tdrate"));
					holder.tvbillqty.setText(list.get(position)
							.get("Qty")
							+ "\n"
							+ "@"
							+ String.format("%.2f", dblrate));

				} else
				{
					holder.tvbillqty.setText(list.get(position)
							.get("Qty")
							+ "\n" + list.get(position).get("tdrate"));
				}

				// Closing price is shown only for non-cash segments, where that column stays
				// visible.
				holder.tvclosing.setText(list.get(position).get("lastclose"));
				holder.tvdrcr.setText(list.get(position).get("drcr"));

			}

			return convertView;
		}

		public class Holder
		{

			public EditText etreq;
			int ref;
			public TextView tvbillname, tvbillqty, tvdrcr, tvclosing;

			/**
			 * Looks up the four text views by id once when a row is inflated.
			 */
			public Holder(View row)
			{

				tvbillname = (TextView) row
						.findViewById(R.id.txtbillname);
				tvbillqty = (TextView) row.findViewById(R.id.txtbillqty);
				tvclosing = (TextView) row.findViewById(R.id.txtclosing);
				tvdrcr = (TextView) row.findViewById(R.id.txtdrcr);

			}

		}

	}

}
