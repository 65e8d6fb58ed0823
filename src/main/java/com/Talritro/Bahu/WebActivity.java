/*
 * Hosts one in-app web page whose start address and mode come from the launching intent's "Url"
 * and "frm" extras, inside a screen with an action bar, a sliding side menu and a search field.
 * The nested WebViewClient routes special links: phone and mail links go to other apps, PDF links
 * are shown or downloaded, and "img:" links open an image upload dialog. In that dialog each image
 * slot starts a camera or gallery pick, onActivityResult feeds the result to updateDialogBox, and
 * the upload button sends every picked image as a SOAP call on a worker thread. Background threads
 * touch views only through the handler created in onCreate.
 */
package com.Talritro.Bahu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.example.classes.Shared;
import com.example.classes.SlideListAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebActivity extends SherlockFragmentActivity 
{
	private WebView wv;
	private ProgressBar pb;
	private SlidingMenu menu;
	private ListView slLeft;
	private TextView txtName;
	private InputMethodManager imm;
	private EditText edtSearch;
	// Static fields, so they are shared by every instance: opening another WebActivity overwrites
	// the mode and start URL that this one's back handling and share text read.
	public static String frm,url="";
	private ImageView imgSearch;
	private ProgressBar pbAlert;
	private Context mContext;
	// Images picked in the current upload dialog, in slot order; replaced on each "img:" link and
	// cleared after an upload run.
	private ArrayList<Uri> uriList;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// The Handler below must be created here on the main thread, because the download and
		// upload threads post all their view work through it.
		mContext=this;
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		transparent=getResources().getColor(R.color.transparent);
		pb=(ProgressBar) findViewById(R.id.progressBar1);
		wv=(WebView) findViewById(R.id.webView1);

		Shared.myActionBar(this,R.layout.actionbar_main);
		edtSearch=(EditText) findViewById(R.id.edtSearch);
		txtName=(TextView) findViewById(R.id.textViewLabel);
		imgSearch=(ImageView) findViewById(R.id.imgSearch);
		txtName.setVisibility(View.VISIBLE);
		imgSearch.setVisibility(View.GONE);
		edtSearch.setVisibility(View.GONE);
		edtSearch.setHintTextColor(getResources().getColor(R.color.white));

		menu=Shared.mySlideMenu(this,SlidingMenu.LEFT,R.layout.slide_layout);
		slLeft=(ListView) findViewById(R.id.listViewSlideLeft);
		ArrayList<HashMap<String, Object>> slList=Shared.getSlidingList(getApplicationContext(), "longList", "");
		SlideListAdapter adapter=new SlideListAdapter(getApplicationContext(), slList, R.layout.row_slide_menu);
		slLeft.setAdapter(adapter);

		handler=new Handler();
		if (menu!=null) {
			menu.showContent();
		}

		// frm selects the mode: "photo" turns on zoom and shows the share item, "Club" and
		// "Member" add the guest checks; null behaves like any other value.
		frm=getIntent().getStringExtra("frm");
		url=getIntent().getStringExtra("Url");

		if (frm!=null && frm.equalsIgnoreCase("photo")) {
			wv.getSettings().setBuiltInZoomControls(true);
		}
		else if (frm != null && frm.equalsIgnoreCase("feedback")) {
			wv.getSettings().setBuiltInZoomControls(false);
		}
		else {
			wv.getSettings().setBuiltInZoomControls(false);
		}


		// A member type of "3" is handled as a guest: in "Member" mode the page is never loaded,
		// and the dialog sends the user to MainActivity and closes this screen.
		if (frm != null && frm.equalsIgnoreCase("Member") && Shared.memTyp.equals("3")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Alert");
			builder.setMessage("You are guest user!");
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(WebActivity.this, MainActivity.class);
					startActivity(i);
					dialog.dismiss();
					WebActivity.this.finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			// A non-null savedInstanceState makes showWebView restore the saved history instead of
			// loading url again.
			showWebView(url, savedInstanceState);
		}
	}

	//Code for File Browser
	private ValueCallback<Uri> mUploadMessage;
	// Request code for picks started by the WebView's own file input; its result goes back to
	// mUploadMessage.
	private final static int FILECHOOSER_RESULTCODE=1;
	// Request code for picks started from an upload dialog slot; its result goes to
	// updateDialogBox.
	private final static int FILECHOOSER_RESULTCODE1=2;
        
	private AlertDialog alert;
	private ImageButton selBtn;
	private Button btn;
	private ArrayList<ImageButton> btnList=new ArrayList<ImageButton>();
	private View alertView;
	private PendingIntent contentIntent; 
	private Handler handler;
	private JSONObject jObj;
	private ImageView imgLogo;
	// Written by the upload thread and read by the runnable it posts; holds the last server reply
	// or the text of the exception that stopped the run.
	private Object response=null;
	private Button btnCncl;
	// Camera output target set by setImgClickIntent, used when the camera result carries no data
	// URI.
	private Uri imageUri;
	private File f;

	// Controls how links load in the WebView; it is installed in showWebView after the first load
	// has started.
	public class myWebClient extends WebViewClient 
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			pb.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);

			// In "Club" mode a guest who opens a URL containing both "SingleClub=" and "Type=2"
			// gets a dialog and is sent back one page.
			if (frm!=null && frm.equalsIgnoreCase("Club")) {
				if (url.contains("SingleClub=")) {
					if(url.contains("Type=2")){
						if (Shared.memTyp.equals("3")){
							Shared.showDialog(WebActivity.this, "You are guest user!");
							wv.goBack();
						}
					}
				}
			}


		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
				// Every branch returns true, so the WebView never navigates by itself: special
				// schemes go to other apps or to dialogs, and all other URLs are loaded again in
				// this same view.
				if (url.startsWith("tel:"))
				{ 
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); 
					startActivity( intent );
					return true;
				} 
				else if(url.startsWith("mailto:")) 
				{
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url)); 
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "User Feedback");  
					startActivity(Intent.createChooser(emailIntent, "Send email...")); 
					return true;
				} 
				else if(url.startsWith("img:")) 
				{
					uriList=new ArrayList<Uri>();
					jObj=null;
					try {
						// The JSON starts after the four-character "img:" prefix; if it fails to
						// parse, jObj stays null and showImgUpload still opens the dialog with a
						// null tag.
						jObj=new JSONObject(url.substring(4));
					} catch (JSONException e) {

						e.printStackTrace();
					}
					showImgUpload(jObj);
					
					return true;
				} 
				else if(url.endsWith(".pdf?view=1")) 
				{
					//Show the PDF through the Google Docs viewer
					String doc="<iframe src='http://docs.google.com/viewer?url="+url.substring(0,url.length()-7)+"&embedded=true' width='100%' height='100%' style='border: none;'></iframe>";
					// Cutting 7 characters removes "?view=1", so "a/b.pdf?view=1" becomes
					// "a/b.pdf"; the iframe passes that address to an external viewer page, so no
					// local PDF app is needed.
					view.loadData(doc, "text/html", "UTF-8");
					return true;
				}
				else if(url.endsWith(".pdf?download=1")) 
				{
					// Cutting 11 characters removes "?download=1", so "a/b.pdf?download=1" is
					// downloaded as "a/b.pdf"; the transfer runs on its own thread.
					downloadPdf(url.substring(0, url.length()-11), "Downloading PDF");
					return true;
				}
			view.loadUrl(url);
			return true;
		}
		public void onPageFinished(WebView view, String url) 
		{
			pb.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
			// Any load error replaces the page with the message page bundled in the app's assets.
			view.loadUrl("file:///android_asset/message.aspx.htm");
		}
	}
	
	// Answers file inputs in web pages with an image-only picker built once per client.
	public class myWebChromeClient extends WebChromeClient {

		Intent chooser;

		public myWebChromeClient(){
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			chooser=Intent.createChooser(i, "File Chooser");

		}
		/**
		 * Each overload stores the callback and starts the same chooser; the accept type and
		 * capture hints are ignored, so the picker always offers images.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;

			startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;

			startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
		}
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
			mUploadMessage = uploadMsg;  
			startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try{
		if(requestCode==FILECHOOSER_RESULTCODE){
			// Without a stored callback there is nobody to give the result to, so it is dropped.
			if (mUploadMessage == null)
				return;
			Uri uri =  (resultCode==RESULT_OK) ? intent.getData() : null;
			// A null value is sent when the pick was cancelled, so the page's file input is
			// released; the callback is then cleared so it is used only once.
			mUploadMessage.onReceiveValue(uri);

			mUploadMessage = null;
		}
		// The camera app writes to imageUri and may return no intent at all, so the result falls
		// back to that file when no data URI comes back.
		if (requestCode == FILECHOOSER_RESULTCODE1 && resultCode == RESULT_OK) {
			//A camera app returns no data; its photo is in the output file imageUri
			Uri result=(intent != null && intent.getData() != null) ? intent.getData() : imageUri;

			if (result != null) {

				Log.i("Sam", "dialoguebox updated");
				updateDialogBox(result);

			}
		}
		}
		catch(Exception e){

			// Any failure while handling a result, including a null upload JSON in
			// updateDialogBox, ends here as a toast and leaves the dialog as it was.
			Toast.makeText(getApplicationContext(), "Error Selecting Image, Try again", Toast.LENGTH_LONG).show();
		}
	}

	// Shows the chosen image on the tapped slot, records its URI and, when allowed, adds one more
	// empty slot; it enables the upload button, which stays disabled until at least one image is
	// picked.
	private void updateDialogBox(Uri result){
		LinearLayout llMain=(LinearLayout)alertView.findViewById(R.id.dialog_imgUpload_llMain);

		// ImageFilePath resolves the content URI to a file path; the preview is decoded at a
		// reduced size of about 150 by 150 pixels so a large photo does not load in full.
		File file=new File(ImageFilePath.getPath(getApplicationContext(), result));
		
		/*****Sizing the image according to ImageView*****/
		Bitmap scaledOriginal=ImageFilePath.decodeSampledBitmapFromResource(file.getPath(), 150, 150);
		
		selBtn.setImageBitmap(scaledOriginal);


		//A slot that already holds an image takes the new one in its place
		int slot=llMain.indexOfChild(selBtn);
		// The slot's position in llMain is matched against uriList, which holds while slots sit at
		// the start of the layout in pick order: with two images picked, re-tapping slot 1
		// replaces entry 1, while tapping the empty slot at index 2 appends.
		boolean isNew=slot>=uriList.size();
		if(isNew)
			uriList.add(result);
		else
			uriList.set(slot, result);
		//Offer another image slot unless the slot was filled before or the type allows a single image
		if(isNew && !jObj.optString("typ").equalsIgnoreCase("2") && uriList.size()<5)
		{
			ImageButton ib=new ImageButton(WebActivity.this);
			ib.setId(btnList.size());
			LinearLayout.LayoutParams parms=new LinearLayout.LayoutParams(150,150);
			parms.gravity=Gravity.CENTER_HORIZONTAL;
			ib.setLayoutParams(parms);
			ib.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ib.setImageResource(R.drawable.addimg);
			// The new slot is inserted before the layout's last child, so whatever sits at the end
			// stays last.
			llMain.addView(ib,llMain.getChildCount()-1);
			ib.setOnClickListener(selectClickListner);
			
		}
		Button btnUpld=(Button) alertView.findViewById(R.id.dialog_imgUpload_btnUpload);
		btnUpld.setEnabled(true);
	}
	View.OnClickListener selectClickListner=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The tapped slot is kept in selBtn so updateDialogBox knows where to put the picked
			// image.
			selBtn=(ImageButton) v;
			if(!btnList.contains(selBtn))
				btnList.add(selBtn);
			


			// From Ice Cream Sandwich on, the chooser also offers camera apps that save into
			// imageUri; earlier versions get a gallery pick only.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				final Intent chooserIntent=setImgClickIntent();
				startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE1);

			} else {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				Intent chooser=Intent.createChooser(i, "File Chooser");
				startActivityForResult(chooser, FILECHOOSER_RESULTCODE1);
			}

		}
	};
	View.OnClickListener upldClickListner=new View.OnClickListener() 
	{
		@Override
		public void onClick(final View v) 
		{
			// Cancel is disabled so the dialog cannot be closed while the upload runs; the posted
			// runnable closes it when all images are done.
			btnCncl.setEnabled(false);
			Thread t=new Thread(new Runnable() {

				@Override
				public void run() 
				{
					handler.post(new Runnable() {
						@Override
						public void run() {
							pbAlert.setVisibility(View.VISIBLE);
						}
					});
					try
					{
						// One SOAP call per picked image, sent in order; the first exception ends
						// the loop, so later images are not sent, and the toast shows the
						// exception text.
						for (Uri u:uriList) 
						{
							// The tag is the JSON set on the upload button in showImgUpload; a
							// null tag or a missing or non-numeric "ptyp" throws here and ends the
							// run.
							JSONObject jObj=(JSONObject)v.getTag();
							String NAMESPACE = "http://tempuri.org/";
							String METHOD_NAME = "UploadIshanPhoto";
							String SOAP_ACTION= "http://tempuri.org/UploadIshanPhoto";
							
							SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
							String typ = jObj.optString("typ");
							String pid = jObj.optString("check");
							String styp = jObj.optString("styp");
							int ptyp = Integer.parseInt(jObj.optString("ptyp")); 
							PropertyInfo pi;
							pi=new PropertyInfo();
							pi.setName("pID");
							pi.setValue(pid);
							pi.setType(String.class);
							request.addProperty(pi); 
							
							File file=new File(ImageFilePath.getPath(mContext, u));
							// Spaces are removed from the file name before it is sent as
							// imageName.
							String fName=file.getName().replace(" ", "");
							//--------Adding Image name to SoapObject-------
							pi=new PropertyInfo();
							pi.setName("imageName");
							pi.setValue(fName);
							pi.setType(String.class);
							request.addProperty(pi);
							
							//--------adding FileLength to SoapObject------
							pi=new PropertyInfo();
							pi.setName("fileLength");
							pi.setValue(file.length());
							pi.setType(Integer.class);
							request.addProperty(pi);
							
							//--------adding position to SoapObject----
							pi=new PropertyInfo();
							pi.setName("Position");
							pi.setValue(ptyp);
							pi.setType(Integer.class);
							request.addProperty(pi);
							
							//---------adding PhotoType to SoapObject-----
							pi=new PropertyInfo();
							pi.setName("PhotoTyp");
							pi.setValue(typ);
							pi.setType(String.class);
							request.addProperty(pi);
							
							//--------------imageStream adding to SoapObject----
							pi=new PropertyInfo();
							pi.setName("imageStreamPath");
							// getImageStream returns the image as a Base64 XML text, an empty
							// string if memory ran out, or null on other errors; it is sent either
							// way.
							pi.setValue(getImageStream(u));
							pi.setType(String.class);
							request.addProperty(pi);
							
							SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
							// The dotNet flag makes ksoap2 use the element style that .NET web
							// services expect.
							envelope.dotNet = true;
							envelope.enc="UTF-16";
							envelope.setOutputSoapObject(request);
							
							// The service address comes from a string resource; the call blocks
							// this worker thread until the reply arrives.
							HttpTransportSE httpTransport = new HttpTransportSE(getString(R.string.photouploadservername));
							httpTransport.call(SOAP_ACTION, envelope);
							response = envelope.getResponse();
							Log.i("response", ""+response);
						}
					}
					catch (Exception e) 
					{
						response=e.toString();
					}
					// The list is cleared whether or not the run succeeded, so a new dialog starts
					// empty.
					uriList.clear();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, response.toString(), Toast.LENGTH_LONG).show();
							pbAlert.setVisibility(View.GONE);
							alert.dismiss();
						}
					});
				}
			});
			t.start();
		}
	};

	// Runs on every resume, so the window setup, the menu binding and the slide list listener are
	// renewed each time the screen returns.
	protected void onResume()
	{
		super.onResume();
		Shared s =new Shared(this);
		s.setWindow(this);
		s.setlMenu(menu);
		slLeft.setOnItemClickListener(new Shared(this).slideListListnerDynamic);
	}


	// Called from a layout click handler; opens or closes the sliding menu.
	public void onSlide(View v) 
	{
		menu.toggle();
	}


	// Replaces the title and search icon with the search field and forces the soft keyboard open.
	public void onSearch(View v) 
	{
		imgSearch.setVisibility(View.GONE);
		txtName.setVisibility(View.GONE);
		edtSearch.setVisibility(View.VISIBLE);
		edtSearch.requestFocus();
		imm.toggleSoftInput(imm.SHOW_FORCED, 0);
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView history so showWebView can restore it when the activity is recreated.
		wv.saveState(outState);
		super.onSaveInstanceState(outState);
	}
	private int dPercent;
	private Notification notif;
	private RemoteViews rv;
	private File file;
	private ProgressDialog pd;
	private NotificationManager notifManager;

	private int transparent;
	
	// Sets up the WebView and loads the start page or restores the saved history.
	private void showWebView(String url,Bundle savedInstanceState)
	{
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadsImagesAutomatically(true);
		
		wv.getSettings().setAppCacheEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK shows a cached copy even if it is stale; the Reload menu item
		// clears the cache to force a fresh load.
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		String appCachePath = getCacheDir().getAbsolutePath();
		wv.getSettings().setAppCachePath(appCachePath);
        
		wv.getSettings().setAllowFileAccess(true);

		if(savedInstanceState!=null)wv.restoreState(savedInstanceState);
		else wv.loadUrl(url);
		wv.setWebViewClient(new myWebClient());
		wv.setWebChromeClient(new myWebChromeClient());

	}
	// Posts a custom notification with a progress bar at 0 of 100 under id 1001; dwnldPdf later
	// updates and cancels that same id.
	public void showNotif() {
		notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		rv = new RemoteViews(getPackageName(), R.layout.progressbar_notification);
		rv.setProgressBar(R.id.ProgNotifProgressBar, 100, 0, false);
		rv.setTextViewText(R.id.ProgNotifTitle, "Lions Club");

		Intent i = new Intent();
		PendingIntent.getActivity(WebActivity.this, 0, i, 0); 
		contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, i,PendingIntent.FLAG_ONE_SHOT);
		notif=new Notification(R.drawable.splash_logo, "Downloading pdf", System.currentTimeMillis());
		notif.contentView=rv;
		notif.contentIntent=contentIntent;

		notifManager.notify(1001, notif);
	}

	//Downloads the file into Lions/Pdf with a progress notification
	private void dwnldPdf(String url,String title)
	{

		// The notification and a non-cancelable spinner are posted to the main thread because this
		// method runs on a worker thread.
		handler.post(new Runnable() {
			public void run() 
			{		
				showNotif();

				pd= new ProgressDialog(WebActivity.this);
				pd.setTitle(title);
				pd.setMessage(" Please Wait . . .");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(false);
				pd.show();

			}

		});

		try
		{
			// An empty URL skips the transfer, but the code after the try still runs its
			// completion block.
			if(!url.isEmpty())
			{
				// A timestamp query makes each request URL unique, so caches do not answer with an
				// old copy.
				java.net.URL url1 = new URL(url + "?" + System.currentTimeMillis());
				HttpURLConnection urlConnection = (HttpURLConnection)url1.openConnection();

				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();	

				File folder = new File(Environment.getExternalStorageDirectory() +"/Lions/Pdf/");


				if (!folder.exists()) {folder.mkdirs();}


				// The name keeps its leading slash, so "a/b.pdf" gives "/b.pdf", and File resolves
				// that inside the Pdf folder; an older copy with that name is deleted first.
				file = new File(folder, url.substring(url.lastIndexOf('/')));

				if(file.exists()){
					file.delete();
				}
				Log.i("**Max Img URL**" ,url);

				FileOutputStream fileOutput = new FileOutputStream(file);
				InputStream inputStream;
				urlConnection.getInputStream();	
				int status = urlConnection.getResponseCode();
				if(status==404){

					file.delete();
				}
				// For status 400 and above the error body is read instead and is written to the
				// file like a normal body.
				if (status >= HttpURLConnection.HTTP_BAD_REQUEST)
					inputStream = urlConnection.getErrorStream();
				else
					inputStream = urlConnection.getInputStream();
				byte[] buffer = new byte[1024];
				int totalSize = urlConnection.getContentLength();
				int downloadedSize = 0;
				int bufferLength =0;

				Boolean isFirst=true;

				while (( bufferLength = inputStream.read(buffer))>0 ) 
				{
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;   
					// With a total of 2,048 bytes and 1,024 read, the percent is 50; an unknown
					// length (-1) keeps it at 0, so only one update is posted.
					dPercent=totalSize>0 ? (int)(downloadedSize*100L/totalSize) : 0;

					//Update the notification once per 10% step
					if(dPercent %10==0)
					{
						// isFirst lets only the first read inside a multiple of ten post an
						// update, and it is reset once the percent moves off that multiple, so 10,
						// 10, 11, 20 posts for 10 and 20; a jump that skips a multiple posts
						// nothing for it.
						if(isFirst)
						{
							isFirst=false;
							Log.i("NotifProg",""+dPercent);
							handler.post(new Runnable() {
								public void run() 
								{
									notif.contentView.setProgressBar(R.id.ProgNotifProgressBar,100, dPercent, false);
									notifManager.notify(1001, notif);
								}
							});
						}
					}
					else
						isFirst=true;                
				}

				inputStream.close();
				fileOutput.flush();
				fileOutput.close();

			}

		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// On failure the spinner and progress notification are removed and no completion
			// notification is shown.
			handler.post(new Runnable() {
				public void run() 
				{
					pd.dismiss();
					notifManager.cancel(1001);
				}

			});
			return;
		}

		// On success the progress notification is replaced by one under id 1000 that opens the
		// saved file with a PDF viewer when tapped.
		handler.post(new Runnable() {
			public void run() 
			{

				pd.dismiss();
				notifManager.cancel(1001);	
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.fromFile(file), "application/pdf");
				PendingIntent pIntent = PendingIntent.getActivity(WebActivity.this, 0, intent, 0); 
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(true);
				builder.setSmallIcon(R.drawable.splash_logo);

				builder.setContentTitle("Lions Club");
				builder.setContentIntent(pIntent);
				builder.setDefaults(Notification.DEFAULT_ALL);
				builder.setContentText("Downloading completed");
				notifManager.notify(1000, builder.build());

			}
		});


	}

	// Starts dwnldPdf on a new thread only when the network is connected; otherwise nothing
	// happens and no message is shown.
	private void downloadPdf(final String pdfUrl, final String title)
	{
		Thread t=new Thread(new Runnable() 
		{				
			@Override
			public void run() 
			{

				if(Shared.isNetConnected(getApplicationContext()))
				{
					dwnldPdf(pdfUrl,title);
				}
			}
		});

		t.start();
	}

	//code for show Dialog box
	private void showImgUpload(JSONObject jObj)
	{
		// Builds the upload dialog for one "img:" link, with a single empty slot and a disabled
		// upload button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Image");
		LayoutInflater factory =(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		alertView = factory.inflate(com.Talritro.Bahu.R.layout.dialog_imgupload,null);

		pbAlert=(ProgressBar)alertView.findViewById(R.id.dialog_imgUpload_pbMain);
		ImageButton ib0=(ImageButton) alertView.findViewById(R.id.dialog_ib0);

		pbAlert.setVisibility(View.GONE);
		ib0.setOnClickListener(selectClickListner);

		btnCncl=(Button) alertView.findViewById(R.id.dialog_imgUpload_btnCancel);
		Button btnUpld=(Button) alertView.findViewById(R.id.dialog_imgUpload_btnUpload);
		btnUpld.setOnClickListener(upldClickListner);
		// The parsed JSON travels on the button's tag; the upload listener reads "typ", "check",
		// "styp" and "ptyp" from it.
		btnUpld.setTag(jObj);
		btnUpld.setEnabled(false);
		// The dialog ignores back and outside taps, so only Cancel or the end of an upload closes
		// it.
		builder.setCancelable(false);
		builder.setView(alertView);
		alert=builder.create();
		btnCncl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.show();

	}
	
	//Function is used to convert a picture to a Base64 XML payload
		private String getImageStream(Uri u)
		{
			// Decodes the full image file, compresses it as JPEG at quality 70, Base64-encodes it
			// and wraps it in an XML document with one base64Binary element.
			String result = null;
			try
			{
				File file=new File(ImageFilePath.getPath(mContext, u));
				System.gc();
	    		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
	    		
	    		ByteArrayOutputStream stream=new ByteArrayOutputStream();
	    		bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				byte[] ab = stream.toByteArray();
				bmp.recycle();
				System.gc();
				result=Base64.encodeToString(ab, Base64.DEFAULT);
				result="<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<base64Binary>"+result.toString()+"</base64Binary>";
				
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.e("log_tag", "Error converting result "+e.toString());
			}
			catch (OutOfMemoryError e) 
			{
				e.printStackTrace();
				// Running out of memory returns an empty string; any other error, such as a file
				// that does not decode, leaves the result null.
				result="";
				Log.e("EWN", "Out of memory error catched");
			}
			return result;
		}
		//Function is used to get the byte from input stream
		public byte[] getBytes(InputStream inputStream) throws IOException 
		{
			// Reads until read returns -1 and returns all bytes; the stream is not closed here.
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
			return byteBuffer.toByteArray();
		}
		//Function for getting bytes from bitmap-------------
		public byte[] getBytesFromBitmap(Bitmap bitmap)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Compresses at quality 100, so the bytes are a JPEG at highest quality, unlike the 70
			// used for uploads.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			return stream.toByteArray();
		}
		
		
	// Code to return an Intent on Image Clicked
		private Intent setImgClickIntent()  
		{
			// Creates a time-named JPEG target under the Lions folder and keeps it in f and
			// imageUri, so a camera result without data can still be found.
			File imageStorageDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "Lions");
			if (!imageStorageDir.exists ()) {imageStorageDir.mkdirs ();}
			// Create a FILE for saving an image
			File file = new File(imageStorageDir + File.separator + "IMG_"+String.valueOf(System.currentTimeMillis()) + ".jpg");
			f = file;  
			imageUri = Uri.fromFile(file);

			Intent fileIntent;		

			List<Intent> cameraIntents = new ArrayList<Intent>();
			//Finding choices for which app to open
			final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			PackageManager packageManager = this.getPackageManager();
			List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

			// Every app that handles image capture gets its own intent aimed at that app with
			// imageUri as output, and these are added as extra choices in the gallery chooser.
			for(ResolveInfo res : listCam) 
			{
				String packageName = res.activityInfo.packageName;
				final Intent i=new Intent(captureIntent);
				i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				i.setPackage(packageName);
				i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				cameraIntents.add(i);
			}
			fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
			fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
			fileIntent.setType("image/*");
			Intent chooserIntent = Intent.createChooser(fileIntent, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] { }));
			return chooserIntent;
		}

	/**
	 * All Action bar Related Code
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// Devices from Ice Cream Sandwich on without a hardware menu key get detail_menu1; all
		// others get detail_menu2.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{

			if(!ViewConfiguration.get(this).hasPermanentMenuKey())
				inflater.inflate(R.menu.detail_menu1, menu);
			else 
				inflater.inflate(R.menu.detail_menu2, menu);
		}
		else
			inflater.inflate(R.menu.detail_menu2, menu);           

		//***share option only for photos***//
		MenuItem item1=menu.findItem(R.id.detail_menu_share);
		if(frm!=null && frm.equalsIgnoreCase("photo"))item1.setVisible(true);else item1.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.detail_menu_Reload:
			if(!Shared.isNetConnected(getApplicationContext()))
			{
				Shared.AlertDialog(this, "Internet Connection required");
			}
			else
			{
				// Clearing the cache is needed because the page loads from cache first; without
				// network only an alert is shown.
				wv.clearCache(true);
				wv.reload();
			}
			return super.onOptionsItemSelected(item);	
		case R.id.detail_menu_share:
			Intent i = new Intent();
			i.setAction(Intent.ACTION_SEND);
			// Shares the start URL from the intent, not the page currently shown.
			i.putExtra(Intent.EXTRA_TEXT, "Lions Club\nGallery\n\n"+url+"\n"+getResources().getString(R.string.sharetext));
			i.setType("text/plain");
			startActivity(Intent.createChooser(i, "Share to.."));
			return super.onOptionsItemSelected(item);
		case R.id.detail_menu_exit:
			// Closes this screen and then brings up the home screen.
			finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * End Action bar Related Code
	 */

	/**
	 * Back button code
	 */
	public void onBack(View v)
	{
		// Skips this class's onBackPressed, so the menu check and web history are ignored and the
		// screen closes.
		super.onBackPressed();
	}


	@Override
	public void onBackPressed() {

		try
		{
			// Order matters: an open side menu is closed first, then web history is used; the
			// screen closes when there is no history, no network, or the page is back at the start
			// URL.
			if (menu.isMenuShowing()) 
			{
				menu.showContent();
			}

			else if (wv.canGoBack()) 
			{
				if (!Shared.isNetConnected(getApplicationContext())) {
					super.onBackPressed();
					overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
				}

				else if(wv.getUrl().equalsIgnoreCase(url))
				{
					super.onBackPressed();
					overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
				}
				else 
				{
					wv.goBack();
				}
			}
			else
			{
				super.onBackPressed();
				overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
			}

		}
		catch(Exception e)
		{
			// Any exception, such as a null current URL, is caught here, so that back press does
			// nothing.
			e.printStackTrace();
		}
	}
}
