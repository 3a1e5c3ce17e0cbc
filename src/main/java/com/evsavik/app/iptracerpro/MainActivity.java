/*
 * Looks up location details for an IP address from the ip-api JSON endpoint and shows them in a
 * details panel. Both lookup paths set the shared url field and then start a new GetIpDetails
 * task: the own-IP button uses the bare endpoint, and search appends the typed address. The task
 * fetches and parses on a background thread into the activity's fields, then onPostExecute either
 * fills the text views or reports failure. The map button later reads the stored lat and lon,
 * while the remaining buttons open a Play Store page or a share sheet.
 */
package com.evsavik.app.iptracerpro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Base endpoint, used bare for the own-IP lookup; search() appends "/" plus the typed address.
     */
    private final String myurl = "http://ip-api.com/json";
    private ProgressDialog pDialog;
    EditText ipTxt;
    Button mapbtn;
    Button ipbtn;
    TextView moreBtn, shareBtn;
    LinearLayout detailsBox;
    Button searchBtn;
    Typeface typeface;
    /**
     * Request target read by GetIpDetails.doInBackground. It outlives a single lookup, so each
     * path must set it before calling execute().
     */
    String url = myurl;
    /**
     * Value of the response's "status" key. It is null when there is no result yet or parsing
     * failed, and onPostExecute shows results only when it equals "success".
     */
    String status;
    /**
     * Parsed response fields, written on the background thread and read on the UI thread by
     * onPostExecute and openBrowser. They keep their last values until a later parse overwrites
     * them.
     */
    String ip, country, countrycode, region,regionname, city, postalcode, timezone, isp, org,provider, lat, lon;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Icon font: the fa_* string resources are glyphs in it, so each view whose text uses them
        // needs this typeface set.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        ipbtn = findViewById(R.id.ipbtn);
        mapbtn = findViewById(R.id.mapbtn);
        detailsBox = findViewById(R.id.detailsbox);
        ipTxt = findViewById(R.id.ipip);
        moreBtn = findViewById(R.id.btn_more);
        shareBtn = findViewById(R.id.btn_share);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        searchBtn = findViewById(R.id.searchbtn);

        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();

        ipbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden while the lookup runs so it cannot be tapped again; onPostExecute shows
                // it again only on failure.
                ipbtn.setVisibility(View.GONE);
                // Reset because an earlier search() may have left a specific address in url.
                url=myurl;
                new GetIpDetails().execute();
            }
        });

        mapbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBrowser();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        shareBtn.setTypeface(typeface);
        moreBtn.setTypeface(typeface);
        searchBtn.setTypeface(typeface);
        ipbtn.setTypeface(typeface);
        mapbtn.setTypeface(typeface);
        shareBtn.setText(getString(R.string.fa_share_alt));
        moreBtn.setText(getString(R.string.fa_android));
        searchBtn.setText(getString(R.string.fa_search));
        ipbtn.setText(getString(R.string.fa_search) + " FIND MY IP");
        mapbtn.setText(getString(R.string.fa_map_marker) + " SHOW IP LOCATION");
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreProducts();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

    }

    void moreProducts(){

        Intent intent= new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));
        startActivity(intent);

    }
    void shareApp() {

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "Hey I am using "+getString(R.string.app_name)+". Check out at: https://play.google.com/store/apps/details?id=" + getPackageName());
        share.setType("text/plain");
        startActivity(share);

    }

    void openBrowser(){

        // Coordinates come back as strings, so lat 51.5 and lon -0.12 give a URL ending in
        // place/51.5,-0.12.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/maps/place/" + lat+","+lon)));

    }

    void search(){

        // This local shadows the field ip, which only the task sets.
        String ip=ipTxt.getText().toString().trim();
        // Blank or whitespace-only input starts no request and gives no feedback.
        if(ip.length()>0){

            url=myurl+"/"+ip;
            new GetIpDetails().execute();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs one lookup: onPreExecute blocks the UI with a dialog, doInBackground fetches and parses
     * url into the activity fields, and onPostExecute renders the result. An AsyncTask can execute
     * only once, so callers create a new instance for each lookup.
     */
    private class GetIpDetails extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
            // Cleared so that a result from an earlier lookup cannot make this one look
            // successful.
            status = null;

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            // A null body from HttpHandler is treated as a network failure.
            if (jsonStr != null) {
                try {
                    JSONObject ipDetails = new JSONObject(jsonStr);

                    // getString throws JSONException when a key is absent, so a response missing
                    // any one of these keys lands in the catch.
                    status = ipDetails.getString("status");
                    if(status.equals("success")) {

                        ip = ipDetails.getString("query");
                        country = ipDetails.getString("country");
                        countrycode = ipDetails.getString("countryCode");
                        region = ipDetails.getString("region");
                        regionname = ipDetails.getString("regionName");
                        city = ipDetails.getString("city");
                        postalcode = ipDetails.getString("zip");
                        timezone = ipDetails.getString("timezone");
                        isp = ipDetails.getString("isp");
                        org = ipDetails.getString("org");
                        provider = ipDetails.getString("as");
                        lat = ipDetails.getString("lat");
                        lon = ipDetails.getString("lon");
                    }

                } catch (final JSONException e) {
                    // Needed because status may already be "success" when a later key such as
                    // "lat" is missing. Without this reset, onPostExecute would show a mix of new
                    // and old fields.
                    status = null;
                    e.printStackTrace();
                }
            } else {
                // Toasts must run on the UI thread. Status stays null here, so onPostExecute also
                // shows its own failure toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get data from server. Check network connection",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Putting the constant first makes a null status count as failure instead of throwing.
            if("success".equals(status)){
                ((TextView) findViewById(R.id.txtip)).setText("Public IP : "+ip);
                ((TextView) findViewById(R.id.txtisp)).setText("ISP : "+isp);
                ((TextView) findViewById(R.id.txtcity)).setText("City : "+city);
                ((TextView) findViewById(R.id.txtcountry)).setText("Country : "+country);
                ((TextView) findViewById(R.id.txtcountrycode)).setText("Country Code : "+countrycode);
                ((TextView) findViewById(R.id.txtpostalcode)).setText("Postal Code : "+postalcode);
                ((TextView) findViewById(R.id.txtorg)).setText("Organization : "+org);
                ((TextView) findViewById(R.id.txtprovider)).setText("Provider : "+provider);
                ((TextView) findViewById(R.id.txtregion)).setText("Region : "+region);
                ((TextView) findViewById(R.id.txtregionname)).setText("Region Name : "+regionname);
                ((TextView) findViewById(R.id.txttimezone)).setText("Time Zone : "+timezone);
                detailsBox.setVisibility(LinearLayout.VISIBLE);
                // The map button appears only here, once lat and lon hold a parsed result.
                mapbtn.setVisibility(Button.VISIBLE);
            }
            else{
                Toast.makeText(MainActivity.this,"Unable to find your ip",Toast.LENGTH_SHORT).show();
                // Brings back the own-IP button hidden on click so the user can retry.
                ipbtn.setVisibility(Button.VISIBLE);
            }
        }

    }

}
