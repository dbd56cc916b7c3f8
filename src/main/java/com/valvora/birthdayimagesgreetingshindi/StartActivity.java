/*
 * Shows the start screen: a grid of other apps listed by a remote JSON service, a start button
 * that opens MainActivity, a rate button and a native banner ad. While the isFirstRun preference
 * is true or absent, onCreate opens PrivacyPolicyActivity and finishes instead. Otherwise it calls
 * loadCachedApps, which fills the shared appItems list from SharedPreferences when the stored date
 * equals today, and calls fetchAppsFromServer when it does not. A successful fetch rewrites the
 * stored list, date and app info, rebuilds appItems, refreshes AppListAdapter and then lets
 * showUpdateDialog read the stored app info to offer another app or an update. AppListAdapter
 * draws each AppItem, loading its icon through the process-wide VolleyManager singleton.
 */
package com.valvora.birthdayimagesgreetingshindi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.valvora.birthdayimagesgreetingshindi.content.AppActions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {

    /**
     * Keys in the preferences file named after the app: DATE_KEY holds the day of the last stored
     * fetch in the default-locale date format, APP_DATA_KEY the raw apps JSON array text, and
     * APP_INFO_KEY the app_info object as text.
     */
    public static String DATE_KEY = "date";
    public static String APP_DATA_KEY = "appData";
    public static String APP_INFO_KEY = "appInfo";
    /**
     * Base of the list request; fetchAppsFromServer appends the app name, CONTACT_EMAIL and the
     * package as path segments, in that order, and then ".json".
     */
    public static String API_URL = "https://api.example/admin/api/getAllApplications/";
    public static String CONTACT_EMAIL = "developer@mail.example";

    /**
     * AppListAdapter keeps this same list object, so every add or clear here changes what the grid
     * shows once the adapter redraws or is notified.
     */
    private List<AppItem> appItems = new ArrayList<AppItem>();
    private AppListAdapter adapter;
    GridView appGrid;
    ProgressBar loader;
    Button startButton;
    Button rateButton;
    Intent intent;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    JSONObject appInfo;
    AppActions appHelper;
    RequestQueue requestQueue;
    String selectedPackage;
    String cachedAppsJson;
    /**
     * Used as the SharedPreferences file name, so all keys above live in a file per app name.
     */
    String appName = "";
    String appCode = "";
    private NativeBannerAd nativeBannerAd;

    /**
     * Compares formatted date strings, so the cache is used only on the calendar day it was
     * stored. For example, a stored value equal to today's text reads the cache, while a missing
     * value or yesterday's text triggers a fetch. Items are added here before the grid is first
     * drawn, so no adapter notification follows.
     */
    private void loadCachedApps() {
        String cachedDate = prefs.getString(DATE_KEY, null);
        String now = DateFormat.getDateInstance().format(new Date());

        if (cachedDate == null || !cachedDate.equals(now)) {
            fetchAppsFromServer();
        } else {
            // On the cache path the spinner is hidden before parsing, since any fetch started
            // below hides it again in its own callbacks.
            loader.setVisibility(View.GONE);
            cachedAppsJson = prefs.getString(APP_DATA_KEY, null);
            // An empty stored string counts as no cache and goes to the server.
            if (cachedAppsJson.length() > 0) {
                try {
                    JSONArray cachedAppsArray = new JSONArray(cachedAppsJson);
                    for (int i = 0; i < cachedAppsArray.length(); i++) {
                        JSONObject obj = cachedAppsArray.getJSONObject(i);
                        JSONObject appKey = null;
                        // An empty element or an empty Application object stops the loop and
                        // fetches anew. Items added before it stay in appItems until the fetch's
                        // success clears them.
                        if (obj.length() > 0) {
                            appKey = obj.getJSONObject("Application");
                            if (appKey.length() > 0) {
                                AppItem item = new AppItem();
                                item.setName(appKey.getString("name"));
                                item.setIconUrl(appKey.getString("icon"));
                                item.setPackageName(appKey.getString("package_name"));
                                appItems.add(item);
                            }else{
                                fetchAppsFromServer();
                                break;
                            }
                        }else{
                            fetchAppsFromServer();
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // Putting null removes both keys, so the next date check fails and the broken
                    // JSON is fetched again instead of re-read.
                    editor.putString(APP_DATA_KEY, null);
                    editor.putString(DATE_KEY, null);
                    editor.commit();
                }
            }else{
                fetchAppsFromServer();
            }
        }
    }

    /**
     * Builds the request URL and queues a GET on requestQueue. Volley delivers both callbacks on
     * the main thread, where they change views, appItems and the preferences.
     */
    private void fetchAppsFromServer() {
        // The ".json" suffix is appended to the built string, so it ends up after the package
        // segment.
        String finalUrl = Uri.parse(API_URL).buildUpon().appendPath(Uri.encode(appHelper.getAppName())).appendPath(Uri.encode(CONTACT_EMAIL)).appendPath(Uri.encode(appHelper.getAppPackage())).build().toString() + ".json";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, finalUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loader.setVisibility(View.GONE);
                try {
                    String result = response.getString("status");
                    // A "fail" status returns before any stored data, list or dialog is touched,
                    // leaving the cached grid as it was.
                    if (result.equals("fail")) {
                        return;
                    }
                    JSONArray appsArray = response.getJSONArray("apps");
                    // An empty array also returns early, so the stored list and its date keep
                    // their old values.
                    if (appsArray.length() > 0) {
                        JSONObject appKey;

                        // app_info is optional; when it is absent the earlier stored info stays,
                        // and showUpdateDialog uses that.
                        if (response.has("app_info")) {
                            appInfo = response.getJSONObject("app_info");
                            editor.putString(APP_INFO_KEY, appInfo.toString());
                        }
                        // Stored in the same format loadCachedApps compares against, so a fetch
                        // today makes later starts today read the cache.
                        String now = DateFormat.getDateInstance().format(new Date());
                        editor.putString(APP_DATA_KEY, appsArray.toString());
                        editor.putString(DATE_KEY, now);
                        // showUpdateDialog reads APP_INFO_KEY back from prefs, so the info must be
                        // stored before the dialog is built below.
                        editor.commit();

                        // The server's list replaces whatever the cache had put on the grid.
                        appItems.clear();
                        for (int i = 0; i < appsArray.length(); i++) {
                            JSONObject obj = appsArray.getJSONObject(i);
                            appKey = obj.getJSONObject("Application");
                            AppItem item = new AppItem();
                            item.setName(appKey.getString("name"));
                            item.setIconUrl(appKey.getString("icon"));
                            item.setPackageName(appKey.getString("package_name"));
                            appItems.add(item);
                        }
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    // A parse failure part way through leaves the items added so far; the adapter
                    // is still notified and the dialog still checked.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                showUpdateDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the spinner is hidden; any cached items stay in the
                // grid.
                loader.setVisibility(View.GONE);
            }
        });
        requestQueue.add(jsObjRequest);
    }

    /**
     * A non-empty alternative_package takes priority and shows a dialog whose Install opens that
     * package's store page. Otherwise a current_version_code above 2 shows an update dialog for
     * this app's own package. For example, "3" shows it, while "2" or "" shows nothing. Titles
     * come from extra_settings; any missing key throws JSONException, which is printed, and no
     * dialog appears.
     */
    private void showUpdateDialog() {
        try {
            String cachedAppinfo = prefs.getString(APP_INFO_KEY, null);

            if (cachedAppinfo != null && !cachedAppinfo.equals("")) {
                JSONObject infoObj = new JSONObject(cachedAppinfo);
                JSONObject settings = infoObj.getJSONObject("extra_settings");
                final String curVerCode = infoObj.getString("current_version_code");
                final String alterPack = infoObj.getString("alternative_package");
                final String alterMsg = infoObj.getString("alternative_message");

                if (alterPack != null && !alterPack.equals("")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    // setCancelable(false) means only the two buttons close the dialog; back
                    // presses and outside taps do not.
                    builder.setTitle(settings.getString("app_removal_title")).setMessage(alterMsg).setCancelable(false).setPositiveButton("Install", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            appHelper.openStore(alterPack);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                } else if (!curVerCode.equals("") && !curVerCode.equals(null) && !curVerCode.equals("null")) {
                    // The text is parsed as a decimal integer and must be greater than 2 for the
                    // update prompt.
                    if (Integer.parseInt(curVerCode) > 2) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setTitle(settings.getString("app_update_title")).setMessage(settings.getString("app_update_message")).setCancelable(false).setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                appHelper.openStore(appHelper.getAppPackage());
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because getAppName is needed below to pick the preferences file.
        appHelper = new AppActions(this);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        AudienceNetworkAds.initialize(this);
        appGrid = findViewById(R.id.app_list);
        loader = findViewById(R.id.app_loader);
        startButton = findViewById(R.id.start);
        rateButton = findViewById(R.id.rate);

        appName = appHelper.getAppName();
        appCode = appHelper.getAppCode();
        prefs = getSharedPreferences(appName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // On this path the queue, adapter, listeners and ad are never set up, and finish closes
        // this screen behind the privacy screen.
        if (prefs.getBoolean("isFirstRun", true)) {
            startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
            finish();
        } else {
            // The queue must exist before loadCachedApps, which may call fetchAppsFromServer.
            requestQueue = Volley.newRequestQueue(this);
            // The adapter must exist before any fetch response arrives, since onResponse calls
            // adapter.notifyDataSetChanged.
            adapter = new AppListAdapter(this, appItems);
            appGrid.setAdapter(adapter);
            loadCachedApps();

            appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position indexes the same list the adapter draws, so it matches the
                    // tapped cell.
                    AppItem selectedApp = appItems.get(position);
                    selectedPackage = selectedApp.getPackageName();

                    // A JSON null package name comes out of getString as the text "null", so it is
                    // skipped like an empty one.
                    if (selectedPackage.equals("") || selectedPackage.equals("null")) {
                        return;
                    } else {
                        // The market scheme opens an installed store app; when no app handles it,
                        // ActivityNotFoundException falls back to the store's web page for the
                        // same package.
                        Uri uri = Uri.parse("market://details?id=" + selectedPackage);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // The store screen is kept off the history stack and opened as a separate
                        // document task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedPackage)));
                        }
                    }

                }
            });

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });

            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appHelper.rateApp();
                }
            });

            // Any exception while creating or loading the ad is swallowed, so the screen works
            // without it. On success, onAdLoaded adds the rendered 120-pixel-high view to the
            // start_native container.
            try {
                nativeBannerAd = new NativeBannerAd(this, getString(R.string.start_native_banner));
                nativeBannerAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d("adError", adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        View adView =
                                NativeBannerAdView.render(
                                        StartActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                        LinearLayout adContainer = findViewById(R.id.start_native);
                        adContainer.addView(adView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

                nativeBannerAd.loadAd();
            } catch (Exception e) {

            }


        }
    }

    @Override
    protected void onDestroy() {
        // The ad is null when creation threw, so it is destroyed only if it exists.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Holds one grid entry, filled from an Application object's name, icon and package_name. As an
     * inner class, each instance keeps a reference to its StartActivity.
     */
    public class AppItem {
        private String name;
        private String iconUrl;
        private String packageName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Feeds the shared appItems list to the grid; item ids are just positions.
     */
    public class AppListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List<AppItem> items;
        ImageLoader imageLoader;

        public AppListAdapter(Activity activity, List<AppItem> items) {
            this.activity = activity;
            this.items = items;
            // Fetch the ImageLoader
            imageLoader = VolleyManager.getInstance(
                    activity.getApplicationContext()).getImageLoader();
        }

        @Override
        public int getCount() {
            // The count is read live from the shared list, so it follows clears and adds at the
            // next redraw.
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The inflater is fetched on first use and then kept.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled cell is reused as is; a new one is inflated with no parent, and every
            // field is set again below.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.app_list, null);

            // Fetched again if null, so a cell can still load its icon.
            if (imageLoader == null)
                imageLoader = VolleyManager.getInstance(
                        activity.getApplicationContext()).getImageLoader();
            NetworkImageView thumbNail = convertView.findViewById(R.id.thumbnail);
            TextView title = convertView.findViewById(R.id.title);

            // getting Imagedata
            AppItem item = items.get(position);
            // The icon is loaded through the shared ImageLoader, which checks its in-memory
            // LruCache before the network.
            thumbNail.setImageUrl(item.getIconUrl(), imageLoader);
            title.setText(item.getName());
            return convertView;
        }
    }

    /**
     * A single instance per process holds a request queue with a 10 MiB disk cache and an
     * ImageLoader whose memory cache keeps up to 20 bitmaps. The first caller's context is the one
     * kept.
     */
    public static class VolleyManager {

        private static VolleyManager instance;
        private static Context context;
        private RequestQueue requestQueue;
        private ImageLoader imageLoader;

        private VolleyManager(Context context) {
            // The context must be set before getRequestQueue runs, because that reads its cache
            // directory.
            this.context = context;

            this.requestQueue = getRequestQueue();
            this.imageLoader = new ImageLoader(this.requestQueue,
                    new ImageLoader.ImageCache() {
                        // With the default entry size of one, the limit of 20 counts bitmaps, not
                        // bytes.
                        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }
                    });
        }

        /**
         * Synchronized so concurrent first calls build only one instance; later context arguments
         * are ignored.
         */
        public static synchronized VolleyManager getInstance(Context context) {
            if (instance == null) {
                instance = new VolleyManager(context);
            }
            return instance;
        }

        public RequestQueue getRequestQueue() {
            if (requestQueue == null) {
                // A disk cache of 10 * 1024 * 1024 = 10,485,760 bytes in the app's cache
                // directory.
                DiskBasedCache cache = new DiskBasedCache(this.context.getCacheDir(), 10 * 1024 * 1024);
                HurlStack network = new HurlStack();
                BasicNetwork basicNetwork = new BasicNetwork(network);

                requestQueue = new RequestQueue(cache, basicNetwork);
                // The queue starts its dispatcher threads here; without start, queued requests
                // would never be sent.
                requestQueue.start();
            }
            return requestQueue;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }
    }
}
