/*
 * Collects helpers used across the app's screens: static SQLite lookups of the stored user row,
 * dialog and action bar builders, screen-size and connectivity checks, date formatting,
 * preference-backed timestamps and push-notification registration. The navigation drawer is built
 * in two halves: getSlidingList assembles a list of maps whose "shCode" entries depend on the menu
 * string stored through SetMenulist, and the instance listener slideListListnerDynamic turns a
 * tapped map's shCode into an activity launch. That listener needs both a context and an activity;
 * the Activity constructor sets both, while the Context constructor needs setWindow afterwards.
 * Static fields hold session-wide values such as filters, the menu string and the typeface, so
 * they are shared by every instance.
 */
package com.example.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Talritro.Bahu.Activity_Bills;
import com.Talritro.Bahu.Activity_Payin;
import com.Talritro.Bahu.Activity_Profile;
import com.Talritro.Bahu.Activity_RequestForReport;
import com.Talritro.Bahu.Activity_contactUs;
import com.Talritro.Bahu.Activity_sharepayoutreq;
import com.Talritro.Bahu.Collateral_Activity;
import com.Talritro.Bahu.ComingSoonActivity;
import com.Talritro.Bahu.Holding_Activity;
import com.Talritro.Bahu.LedgerListActivity;
import com.Talritro.Bahu.MainActivity;
import com.Talritro.Bahu.MarginShortfall_Activity;
import com.Talritro.Bahu.Outstanding_Actvity;
import com.Talritro.Bahu.R;
import com.Talritro.Bahu.Request_Activity;
import com.Talritro.Bahu.Transaction_Filter;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Mixes static utilities, which need only the Context passed in, with instance members that depend
 * on the activity and context fields set at construction.
 */
public class Shared {
    public Activity window;
    /**
     * Kept for callers through setlMenu; nothing in this class reads it back.
     */
    public SlidingMenu lMenu;
    public String imgUrl;
    /**
     * Written by the download thread in getLogoImage and read after that thread is joined; null
     * means nothing was downloaded or the download failed.
     */
    public ByteArrayBuffer baf;

    public static Boolean isExiting=false;
    public static Boolean showAlert=true;
    public static Boolean isRegisterFR=true;
    public static  Typeface tf;
    public static String Filter;
    public static String contactFilter;
    public static ArrayList<String>Notifytitle;
    public static String memID="";
    public static String memTyp="";
    public static String nSmjID="";
    public static String selSamajID="1";
    public static String defSamajID="1";
    public static String pullScnd="";
    public static String strcontactus="";
    public static String strpayin="";
    /**
     * Written only by SetMenulist and read by getSlidingList to decide which optional drawer
     * entries appear; while it is null, none of them are added.
     */
    private static String MenuList;

    /**
     * Used by slideListListnerDynamic to start activities and play transitions; it stays null
     * under the Context constructor until setWindow is called.
     */
    private Activity activity;
    /**
     * Application context under the Activity constructor, or the context as given under the
     * Context constructor; intents built in the drawer listener use it as their source.
     */
    private Context context;
    private String SOAP_ADDRESS_1="http://brokerhost.example/TradeMobile/service.asmx";
    private int UsrTyp;
    private String OPTPULLMSG="jSONPostFundRequest";
    /**
     * Passed to both GCM registration calls in registerForGCM.
     */
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private  String Server_Name="";
    public static Boolean isImporting = false;
    public static ArrayList<HashMap<String, Object>> sList;

    public static String getFilter() {
        return Filter;
    }


    public static void setFilter(String filter) {
        Filter = filter;
    }

    public static String getContactFilter() {
        return contactFilter;
    }

    /**
     * Maps a message category to a drawable, ignoring case, for example "equity" gives
     * R.drawable.equity; any unlisted category falls back to the logo, and a null category throws.
     */
    public static int getIdFrmCat(String cat) {
        int id = R.drawable.logo;

        // The GENERAL branch returns the same drawable as the default, so only the other four
        // names change the result.
        if (cat.equalsIgnoreCase("GENERAL"))
            id = R.drawable.logo;
        else if (cat.equalsIgnoreCase("EQUITY"))
            id = R.drawable.equity;
        else if (cat.equalsIgnoreCase("COMMODITY"))
            id = R.drawable.intra_trade;
        else if (cat.equalsIgnoreCase("CURRENCY"))
            id = R.drawable.rupee;
        else if (cat.equalsIgnoreCase("Staff"))
            id = R.drawable.staff;
        return id;
    }

    /**
     * Loads the typeface into the static tf on every construction, so all screens share the most
     * recently loaded instance.
     */
    public Shared(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        tf = Typeface.createFromAsset(context.getAssets(), "segoeuisl.ttf");
    }

    /**
     * Leaves activity and the typeface unset, so the drawer listener cannot be used from an
     * instance built this way until setWindow supplies an activity.
     */
    public Shared(Context context) {
        this.context = context;
    }


    /**
     * Builds a plain, cancelable alert with a single OK button that only dismisses it.
     */
    public static void showDialog(Activity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Alert");
        builder.setMessage(msg);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Looks up the local key of the user whose UsrID matches, returning the first row's _id, or ""
     * when no row matches.
     */
    public static String getPK_UsrId(Context context, String UsrID) {
        DatabaseHandler dbh = new DatabaseHandler(context);
        MySqliteDb.getInstance(dbh);
        String key_usrid = "";
        SQLiteDatabase sqldb = dbh.getReadableDatabase();
        // The value goes in as a bound "?" argument rather than being joined into the SQL text.
        Cursor c = sqldb.query("usrmst", new String[]{"_id"},
                "UsrID" + "=?", new String[]{UsrID}, null, null, null);
        // Only the first matching row is used, even if several share the same UsrID.
        if (c.getCount() > 0) {
            c.moveToFirst();
            key_usrid = c.getString(0);
        }
        c.close();
        return key_usrid;
    }

    public static void setContactFilter(String mContactFilter) {
        contactFilter = mContactFilter;
    }

    /**
     * Changes both the JVM default locale and the base context's resources, so text loaded from
     * resources after this call uses the new language; views that already show text keep it until
     * they reload.
     */
    public static void setLanguage(Activity activity, String languageToLoad) {
        Locale locale = new Locale(languageToLoad);
        // Locale.setDefault also affects formatters that take the default locale, such as the
        // SimpleDateFormat instances in getMsgDt_simp.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns the _id of the first row in usrmst with no filter.
     */
    public static String getUsrID(Context context) {
        String Pk_Usrid = "";
        DatabaseHandler dbh = new DatabaseHandler(context);
        SQLiteDatabase db = MySqliteDb.getInstance(dbh);
        try {
            // Any database error is caught and printed, so callers receive "" instead of an
            // exception.
            Cursor c = db.query("usrmst", new String[]{"_id"}, null, null,
                    null, null, null);
            // An empty table or a null column both give "".
            if (c.getCount() > 0) {
                c.moveToFirst();
                if (c.getString(0) == null)
                    Pk_Usrid = "";
                else
                    Pk_Usrid = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Pk_Usrid;
    }

    /**
     * Same lookup pattern as getUsrID but reads the UsrTyp column of the first row; an empty
     * table, a null value or an error gives "".
     */
    public static String getMemType(Context context) {
        String memTyp = "";
        DatabaseHandler dbh = new DatabaseHandler(context);
        SQLiteDatabase db = MySqliteDb.getInstance(dbh);
        try {
            Cursor c = db.query("usrmst", new String[]{"UsrTyp"}, null, null,
                    null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                if (c.getString(0) == null)
                    memTyp = "";
                else
                    memTyp = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memTyp;
    }

    /**
     * Must be called before getSlidingList for the optional drawer entries to appear; the value
     * persists statically until replaced.
     */
    public static void SetMenulist(String strmenu)
    {
        Shared.MenuList=strmenu;
    }

    /**
     * Shows the dialog_alert layout with the message; the dialog cannot be cancelled by back or an
     * outside tap, so the OK button is the only way to close it.
     */
    public static void AlertDialog(Activity activity, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_alert, null);
        TextView txtAlert = (TextView) layout.findViewById(R.id.txtAlert);
        Button btnOk = (Button) layout.findViewById(R.id.btnOk);

        txtAlert.setText(msg);

        // Cancelable is set on the builder and again on the created dialog; both keep back presses
        // from closing it.
        builder.setView(layout).setCancelable(false);
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();

        // The listener is attached after show(), which works because the buttons belong to the
        // layout already inflated above.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Reuses the dialog_ticket_book layout as a yes/no prompt by hiding its radio group and
     * relabelling its two buttons.
     */
    public static void AlertDialogYn(Activity activity, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_ticket_book, null);

        TextView txtmsg = (TextView) layout.findViewById(R.id.txtMsg);
        RadioGroup rb = (RadioGroup) layout.findViewById(R.id.rgTicket);
        Button btnYes = (Button) layout.findViewById(R.id.btnBook);
        Button btnNo = (Button) layout.findViewById(R.id.btnCancel);

        // GONE removes the radio group from the layout entirely, so the message takes its place.
        rb.setVisibility(View.GONE);
        txtmsg.setVisibility(View.VISIBLE);
        btnYes.setText("Yes");
        btnNo.setText("No");
        txtmsg.setText(msg);


        builder.setView(layout).setCancelable(false);
        final AlertDialog alert = builder.create();

        alert.setCancelable(false);
        alert.show();
        // Both buttons only dismiss the dialog and report nothing back to the caller.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Configures the activity's support action bar to show the given custom layout with an up
     * arrow and no title, and returns the bar so the caller can reach the custom view.
     */
    public static ActionBar myActionBar(SherlockFragmentActivity window, int layout) {
        ActionBar mActionBar = window.getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        // setDisplayOptions with a single flag replaces the whole option mask, clearing the title
        // and home flags set just above; the next line must come after it to restore home-as-up.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Order matters: calling this before setDisplayOptions would have its flag wiped out.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setCustomView(layout);
        return mActionBar;
    }

    /**
     * Width of the default display in pixels, read through the WindowManager system service.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Sets only activity, not context; an instance built from a Context needs this before its
     * drawer listener is used.
     */
    public void setWindow(Activity window) {
        activity = window;
    }

    /**
     * Stores the menu on the instance for callers; mySlideMenu does not call this itself.
     */
    public void setlMenu(SlidingMenu lMenu) {
        this.lMenu = lMenu;
    }

    /**
     * Returns false when there is no active network at all, and true only when the active one
     * reports it is connected.
     */
    public static Boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Builds a SlidingMenu attached to the activity, opened from the given side and showing the
     * given layout as the menu.
     */
    public static SlidingMenu mySlideMenu(Activity window, int side, int layout) {
        SlidingMenu menu = new SlidingMenu(window);
        menu.setMode(side);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // The content stays visible by a quarter of the screen width while the menu is open; for
        // example, a 1080 px wide screen gives an offset of 270 px, leaving the menu 810 px wide.
        menu.setBehindOffset(Shared.getScreenWidth(window.getApplicationContext()) / 4);
        menu.setShadowWidth(15);
        menu.setFadeDegree(0.35f);
        // SLIDING_CONTENT slides only the activity's content area, leaving the window decor in
        // place.
        menu.attachToActivity(window, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(layout);
        return menu;
    }

    /**
     * Builds the drawer entries in a fixed order, each a map of "text", "res" (drawable id),
     * "shCode" (the key slideListListnerDynamic switches on) and "dUrl". For example, typ "" with
     * listTyp "" and MenuList "FUNDS,ContactUs" gives Home, the seven fixed entries, Fund Payout
     * and Contact Us, ten in all. Both typ and listTyp must be non-null.
     */
    public static ArrayList<HashMap<String, Object>> getSlidingList(Context context, String listTyp,String typ)
    {

        ArrayList<HashMap<String, Object>> slList = new ArrayList<HashMap<String, Object>>();
        // Home is added only when typ is empty, so callers pass a non-empty typ to leave it out.
        if (typ.isEmpty()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", "Home");
            map.put("res", R.drawable.home);
            map.put("shCode", "Home");
            map.put("dUrl", "");
            slList.add(map);
        }

        // These seven entries are always present, whatever the menu string holds.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("text", "Ledger");
        map.put("res", R.drawable.ledger);
        map.put("shCode", "LedBal");
        map.put("dUrl", "");
        slList.add(map);

        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("text", "Transaction");
        map1.put("res", R.drawable.trans);
        map1.put("shCode", "Trancation");
        map1.put("dUrl", "");
        slList.add(map1);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("text", "Holding");
        map2.put("res", R.drawable.holding);
        map2.put("shCode", "Holding");
        map2.put("dUrl", "");
        slList.add(map2);

        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("text", "Outstanding");
        map3.put("res", R.drawable.outstan);
        map3.put("shCode", "OStanding");
        map3.put("dUrl", "");
        slList.add(map3);

        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("text", "Collateral");
        map4.put("res", R.drawable.collateral);
        map4.put("shCode", "Collateral");
        map4.put("dUrl", "");
        slList.add(map4);

        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("text", "Margin Shortfall");
        map5.put("res", R.drawable.margin);
        map5.put("shCode", "Shortfall");
        map5.put("dUrl", "");
        slList.add(map5);

        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("text", "Bills");
        map6.put("res", R.drawable.bills);
        map6.put("shCode", "bill");
        map6.put("dUrl", "");
        slList.add(map6);

        // Each optional entry depends on a case-sensitive substring match against MenuList, so
        // "funds" would not enable Fund Payout.
        if(MenuList!=null){

            // The checks are independent, so every key found adds its entry, in this order,
            // whatever order the keys have in MenuList.
            if(MenuList.contains("FUNDS")){
                HashMap<String, Object> map7 = new HashMap<String, Object>();
                map7.put("text", "Fund Payout");
                map7.put("res", R.drawable.sharepayoutreq);
                map7.put("shCode", "Fund");
                map7.put("dUrl","");
                slList.add(map7);
            }
            if(MenuList.contains("Request")){
                HashMap<String, Object> map7 = new HashMap<String, Object>();
                map7.put("text", "Request For Reoprt");
                map7.put("res", R.drawable.reqreport);
                map7.put("shCode", "report");
                map7.put("dUrl","");
                slList.add(map7);
            }
            if(MenuList.contains("SHARES")){
                HashMap<String, Object> map7 = new HashMap<String, Object>();
                map7.put("text", "Share Payout");
                map7.put("res", R.drawable.sharepayout);
                map7.put("shCode", "Share");
                map7.put("dUrl", "");
                slList.add(map7);
            }
            if(MenuList.contains("Payindetail")){
                HashMap<String, Object> map7 = new HashMap<String, Object>();
                map7.put("text", "Pay-In Details");
                map7.put("res", R.drawable.payind);
                map7.put("shCode", "Payin");
                map7.put("dUrl", "");
                slList.add(map7);
            }
            if(MenuList.contains("ContactUs")){
                HashMap<String, Object> map7 = new HashMap<String, Object>();
                map7.put("text", "Contact Us");
                map7.put("res", R.drawable.contactusnew);
                map7.put("shCode", "contactus");
                map7.put("dUrl", "");
                slList.add(map7);
            }

        }

        // The Update entry is always last; unlike typ, listTyp is compared ignoring case.
        if(listTyp.equalsIgnoreCase("UpdateVersion"))
        {
            HashMap<String,Object> map7=new HashMap<String,Object>();
            map7.put("text","Update");
            map7.put("res",R.drawable.update);
            map7.put("shCode","Updt");
            map7.put("dUrl","");
            slList.add(map7);
        }

        return slList;
    }


    /**
     * Reads the tapped item's map and starts the activity that matches its shCode, comparing
     * case-insensitively; any code matched by no branch, including "Updt", opens
     * ComingSoonActivity. Each launch plays the right-in/right-out transition.
     */
    public AdapterView.OnItemClickListener slideListListnerDynamic=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            HashMap<String,Object> map= (HashMap<String,Object>)adapterView.getItemAtPosition(position);
            // The adapter's items must be the maps built by getSlidingList; a missing "shCode" key
            // throws.
            String shCode=map.get("shCode").toString().trim();

            // The branches are tested top to bottom and the first case-insensitive match wins.
            if(shCode.equalsIgnoreCase("Home"))
            {
                Intent intent=new Intent(activity,MainActivity.class);
                // CLEAR_TASK together with NEW_TASK wipes the task and makes the main screen its
                // only activity; combined with CLEAR_TOP alone, as here, CLEAR_TASK has no effect.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);

                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
            else if(shCode.equalsIgnoreCase("myprf"))
            {
                Intent i = new Intent(Shared.this.context, Activity_Profile.class);
                // The other destinations are started with NEW_TASK and no clearing flags, so they
                // sit on top of the current screen and back returns to it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
            else if(shCode.equalsIgnoreCase("LedBal"))
            {

                Intent i = new Intent(Shared.this.context, LedgerListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
            else if(shCode.equalsIgnoreCase("Holding"))
            {

                Intent i = new Intent(Shared.this.context, Holding_Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }
            else if(shCode.equalsIgnoreCase("Collateral"))
            {

                Intent i = new Intent(Shared.this.context, Collateral_Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }
            else if(shCode.equalsIgnoreCase("Shortfall"))
            {

                Intent i = new Intent(Shared.this.context, MarginShortfall_Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }
            else if(shCode.equalsIgnoreCase("OStanding"))
            {

                Intent i = new Intent(Shared.this.context, Outstanding_Actvity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }
            else if(shCode.equalsIgnoreCase("Trancation"))
            {

                Intent i = new Intent(Shared.this.context, Transaction_Filter.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }


            else if(shCode.equalsIgnoreCase("Fund"))
            {

                Intent i = new Intent(Shared.this.context, Request_Activity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }
            else if(shCode.equalsIgnoreCase("Share"))
            {

                Intent i = new Intent(Shared.this.context, Activity_sharepayoutreq.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }

            else if(shCode.equalsIgnoreCase("Payin"))
            {

                Intent i = new Intent(Shared.this.context, Activity_Payin.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }
            else if(shCode.equalsIgnoreCase("contactus"))
            {

                Intent i = new Intent(Shared.this.context, Activity_contactUs.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }

            else if(shCode.equalsIgnoreCase("bill"))
            {

                Intent i = new Intent(Shared.this.context, Activity_Bills.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }
            else if(shCode.equalsIgnoreCase("report"))
            {

                Intent i = new Intent(Shared.this.context, Activity_RequestForReport.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }

          else if(shCode.equalsIgnoreCase("share"))
            {

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT,
                        "Enjoy & Welcome" + "\n Trade Mobile\n" + "From:\n\n"
                                +"http://www.brokerhost.example/TradeWeb/login.aspx");

                share.setType("text/plain");
                activity.startActivity(Intent.createChooser(share,"Share to.."));

            }
          else
            {

                Intent i = new Intent(Shared.this.context, ComingSoonActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

            }

        }
    };


    /**
     * Formats a message timestamp in milliseconds relative to today: the time such as "3:05 PM"
     * when it falls today, "Yesterday" for the calendar day before, and otherwise day and short
     * month such as "05-Mar".
     */
    public static String getMsgDt_simp(Long date) {
        SimpleDateFormat sdftime = new SimpleDateFormat("h:mm a");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        Long today = Calendar.getInstance().getTimeInMillis();

        // Formatting to a date-only string and parsing it back below strips the time of day,
        // giving midnight of each day so the two can be compared as whole days.
        String strMsgDt = sdf.format(new Date(date));
        String strToday = sdf.format(new Date(today));

        Long mnMSgDate = Long.valueOf(0);
        Long mnToday = Long.valueOf(0);
        try {
            // On a parse failure both values stay 0, so the message counts as today and is shown
            // as a time.
            mnMSgDate = sdf.parse(strMsgDt).getTime();
            mnToday = sdf.parse(strToday).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Equal midnights mean the same calendar day in the device time zone.
        if (mnMSgDate.longValue() == mnToday.longValue()) {
            strMsgDt = sdftime.format(new Date(date));
        } else if (Math.round((mnToday - mnMSgDate) / (1000 * 60 * 60 * 24.0)) == 1) {
            strMsgDt = "Yesterday";
        } else {
            // The month name comes from the default locale, so it follows any change made by
            // setLanguage.
            SimpleDateFormat sdfs = new SimpleDateFormat("dd-MMM");
            strMsgDt = sdfs.format(new Date(date));
        }

        return strMsgDt;
    }


    /**
     * Reads the stored last-update time from the package-named preferences, defaulting to 24 hours
     * before now when nothing has been saved.
     */
    public static Long getLupDt(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in an int before it is widened for the
        // subtraction.
        Long lupDt = prefs.getLong("KEY_Lupdt", System.currentTimeMillis() - (1000 * 60 * 60 * 24));
        return lupDt;
    }

    /**
     * commit() writes synchronously, so a getLupDt call right after this sees the new value.
     */
    public static void setLupDt(Context context, Long lupDt) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
        // Shares the "KEY_Lupdt" key with getLupDt; both must use the same preferences name and
        // key.
        prefs.edit().putLong("KEY_Lupdt", lupDt).commit();
    }

    /**
     * Downloads the bytes at the given URL and returns them, or null when the URL is null or empty
     * or any exception occurs. The call blocks until the download ends, because the worker thread
     * is joined before returning.
     */
    public byte[] getLogoImage(String imgurl) {
        imgUrl = imgurl;
        baf = null;
        // The network request runs on a separate thread because Android rejects network I/O on the
        // main thread; the instance fields imgUrl and baf carry the input and output across
        // threads.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Null or empty URLs skip the request entirely, leaving baf null so the method
                // returns null.
                if (imgUrl != null && !imgUrl.isEmpty()) {
                    try {
                        URL url = new URL(imgUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(false);
                        urlConnection.connect();

                        InputStream inputStream;
                        // For status 400 and above the error body is read instead, so an error
                        // page's bytes are returned rather than null.
                        if (urlConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                            inputStream = urlConnection.getErrorStream();
                        } else {
                            inputStream = urlConnection.getInputStream();
                        }

                        BufferedInputStream bis = new BufferedInputStream(inputStream);
                        baf = new ByteArrayBuffer(500);
                        int c;
                        // Reads one byte at a time into a buffer that grows from 500 bytes as
                        // needed.
                        while ((c = bis.read()) != -1) {
                            baf.append((byte) c);
                        }
                        bis.close();
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        baf = null;
                        Log.d("ImageManager", "Error: " + e.toString());
                    }
                }
            }
        });
        // Starting and then immediately joining makes the calling thread wait for the download to
        // finish.
        t.start();
        try {
            // An interrupted join is only printed; baf may then still be null or only partly
            // filled.
            t.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // toByteArray copies only the bytes appended so far.
        return baf != null ? baf.toByteArray() : null;
    }

    /**
     * Registers the device for push messages and returns the registration token, or "" when
     * offline or when an error occurs before a token is received.
     */
    public static String registerForGCM(Activity activity) {
        String TokenId = "";
        try {
            // When offline it shows a toast and returns "" without touching GCM.
            if (Shared.isNetConnected(activity)) {
                GCMRegistrar.checkDevice(activity);
                GCMRegistrar.checkManifest(activity);
                activity.registerReceiver(mHandleMessageReceiver, new IntentFilter(
                        PUSH_NOTIFICATION_RECEIVED));

                TokenId = GCMRegistrar.getRegistrationId(activity);
                // GCMRegistrar.register is asked for a new registration only when no id is stored;
                // the result arrives asynchronously and is not the value returned here.
                if (TokenId.equals("")) {
                    GCMRegistrar.register(activity, Shared.SENDER_ID);
                }
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
                // The returned value always comes from GoogleCloudMessaging.register, which
                // overwrites any id read above.
                TokenId = gcm.register(Shared.SENDER_ID);
            } else {
                // Toasts need a UI-capable context, which the Activity argument supplies.
                Toast.makeText(activity, "Please connect internet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TokenId;
    }

    /**
     * Action string of the broadcast that registerForGCM's receiver listens for.
     */
    public static final String
            PUSH_NOTIFICATION_RECEIVED ="PUSH_NOTIFICATION_RECEIVED_FOR_MASTER";
    public static final String EXTRA_GCM_MESSAGE = "message";

    /**
     * Static receiver registered by registerForGCM; it reads the "message" extra but does nothing
     * further with it, and throws if the intent carries no extras.
     */
    private static final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString(EXTRA_GCM_MESSAGE);
        }
    };

    /**
     * True when more than 24 hours have passed since the time stored under "KEY_FEEDBACK"; with
     * nothing stored the default of 0 makes it true.
     */
    public static boolean isFeedback(Context context)
    {
        boolean isFeedback=false;

        SharedPreferences prefs=context.getSharedPreferences(context.getPackageName(),context.MODE_PRIVATE);
        long fTime=prefs.getLong("KEY_FEEDBACK",0);

        // The comparison is strictly greater, so exactly 86,400,000 ms since the stored time still
        // gives false.
        if((System.currentTimeMillis()-fTime)>(1000 * 60 * 60 * 24))
        {
            isFeedback=true;
        }
        else
        {
            isFeedback=false;
        }
        return isFeedback;
    }
}
