/*
 * Shows a title and an optional detail passed as HTML in intent extras, under the stored company
 * name, with a left sliding menu built by Shared. A search icon switches the header to a text box
 * and forces the keyboard open. Back first closes the menu, then leaves search mode, and only
 * after that leaves the screen.
 */
package com.Talritro.Bahu;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.example.classes.Shared;
import com.example.classes.SlideListAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class ComingSoonActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	private SlidingMenu menu;
	private ListView slLeft;
	private ImageView imgSearch;
	private Button btnEvent, btnFeedback, btnGallery, btnMsg;
	private TextView txtTitle, txtDetail, txtName;
	private EditText edtSearch;
	private String title, detail;
	private TextView tvtitleCmpName;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coming_soon);
		// Kept because onSearch shows the keyboard and onBackPressed hides it.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Shared.myActionBar(this, R.layout.actionbar_main);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		txtName = (TextView) findViewById(R.id.textViewLabel);
		imgSearch = (ImageView) findViewById(R.id.imgSearch);

		// Uses the same view id as txtName, so hiding txtName in search mode also hides the
		// company name.
		tvtitleCmpName = (TextView) findViewById(R.id.textViewLabel);
		String mycmpnm = getApplicationContext()
				.getSharedPreferences(getApplicationContext().getPackageName(),
						Context.MODE_PRIVATE)
				.getString("KEY_CompanyName", "");
		tvtitleCmpName.setText(mycmpnm);
		edtSearch.setHintTextColor(getResources().getColor(R.color.white));

		txtTitle = (TextView) findViewById(R.id.textTitle);
		txtDetail = (TextView) findViewById(R.id.textDetail);
		// A missing extra becomes an empty string, so Html.fromHtml never gets null and the
		// isEmpty check below can run.
		title = (getIntent().getStringExtra("title") == null) ? "" : getIntent()
				.getStringExtra("title");
		detail = (getIntent().getStringExtra("detail") == null) ? "" : getIntent()
				.getStringExtra("detail");
		txtTitle.setText(Html.fromHtml(title));
		// Without a detail the layout's own text stays.
		if (!detail.isEmpty())
			txtDetail.setText(Html.fromHtml(detail));

		menu = Shared.mySlideMenu(ComingSoonActivity.this, SlidingMenu.LEFT,
				R.layout.slide_layout);
		slLeft = (ListView) findViewById(R.id.listViewSlideLeft);
		ArrayList<HashMap<String, Object>> slList = Shared.getSlidingList(
				getApplicationContext(), "longList", "");
		SlideListAdapter adapter = new SlideListAdapter(getApplicationContext(),
				slList, R.layout.row_slide_menu);
		slLeft.setAdapter(adapter);
		// The slide menu starts closed, with the content showing.
		if (menu != null)
			menu.showContent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume passes this window and the menu to Shared again and reattaches the slide
		// list's click listener.
		Shared sh = new Shared(ComingSoonActivity.this);
		sh.setWindow(ComingSoonActivity.this);
		sh.setlMenu(menu);

		slLeft.setOnItemClickListener(new Shared(ComingSoonActivity.this).slideListListnerDynamic);
	}

	public void onSlide(View v) {
		menu.toggle();
	}

	/**
	 * Replaces the icon and label with the search box, focuses it and forces the soft keyboard
	 * open.
	 */
	public void onSearch(View v) {
		imgSearch.setVisibility(View.GONE);
		txtName.setVisibility(View.GONE);
		edtSearch.setVisibility(View.VISIBLE);
		edtSearch.requestFocus();
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing())
			menu.showContent();
		else {
			// The icon is hidden only while in search mode, so its visibility tells whether back
			// should close the search or leave the screen.
			if (imgSearch.getVisibility() == View.GONE) {
				imgSearch.setVisibility(View.VISIBLE);
				txtName.setVisibility(View.VISIBLE);
				edtSearch.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
			} else
				super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

	}
}
