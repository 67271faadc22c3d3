/*
 * Builds and drives one browser tab: it inflates the tab layout, wires the address bar, the
 * nine-slot express panel, the navigation buttons and the in-page search bar, and configures a
 * WebCore web view from shared preferences. The constructor calls init, which ends with
 * ReadSettings; that applies the preference groups and then ResumeProc, which installs the NChrome
 * and NWebClient callbacks, shows one-time dialogs and lets OnResumeLoadProc pick the start page.
 * Several fields tie the pieces together. Text_url_str holds the full address while the field
 * shows only a host, and LoadingPageNow drives the go/stop icon. The static CurrentString carries
 * the long-pressed target into whichever context menu item is picked later. Network and disk work
 * runs on plain threads and AsyncTasks, which post visible changes back through runOnUiThread.
 */
package com.belromex.netviewer.Tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.belromex.netviewer.Browser.About;
import com.belromex.netviewer.Browser.BookMarkEditor;
import com.belromex.netviewer.Browser.CustomComponents.IconContextMenu;
import com.belromex.netviewer.Browser.DataManager;
import com.belromex.netviewer.Browser.ExpressEditor;
import com.belromex.netviewer.Browser.Extensions;
import com.belromex.netviewer.Browser.FileManager;
import com.belromex.netviewer.Browser.Hints;
import com.belromex.netviewer.Browser.History;
import com.belromex.netviewer.Browser.Menu_Action;
import com.belromex.netviewer.Browser.Menu_Tools;
import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.Impuls.DecadenceCatcher;
import com.belromex.netviewer.Impuls.Soup;
import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Impuls.VideoV;
import com.belromex.netviewer.Impuls.WebCore;
import com.belromex.netviewer.Players.AudioStreamPlayer;
import com.belromex.netviewer.Players.MSPlayer;
import com.belromex.netviewer.Players.VideoStreamPlayer;
import com.belromex.netviewer.Pref;
import com.belromex.netviewer.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Serves as the single click listener for every button it wires, so onClick tells them apart by
 * comparing view identity; long clicks, keys and text changes use separate anonymous listeners.
 */
public class Tab implements OnClickListener, OnTouchListener {

    /**
     * Root of the inflated tab layout; every findViewById in this class searches under it, so
     * views from other tabs are never touched.
     */
    View main_view;
    /**
     * Cast to Activity for runOnUiThread, IconContextMenu and the AdView, so the context passed to
     * the constructor must be an Activity.
     */
    Context context_this;

    /**
     * Static, so it is shared by all tabs: each Show...Menu method stores its target here before
     * showing a dialog, and the menu callback reads it only when an item is tapped, so opening
     * another menu first replaces the value.
     */
    public static String CurrentString;
    final String AD_UNIT_ID_GOES_HERE = "YOUR_AD_UNIT_ID";

    private LinearLayout mainL;
    private RelativeLayout Layout_Browser;
    private RelativeLayout Layout_Express;
    /**
     * Shows the host part of the current address, while Text_url_str keeps the full text that
     * navigation uses.
     */
    private AutoCompleteTextView url_str;
    public EditText search_field;
    private ProgressBar progressBar;
    public ImageButton BSearchPrev;
    public ImageButton BSearchNext;
    public ImageButton BSearchHide;
    private ImageButton BHome;
    private ImageButton BRefresh;
    private ImageButton BAddBkm;
    private ImageButton BSearch;
    private ImageButton BSavePage;
    private ImageButton BBack;
    private ImageButton BPrev;
    private ImageButton BMenu;
    private ImageButton BAutonome;
    private ImageButton BShowExpress;
    public ImageButton go_to;
    private ImageButton ExpressBtn1;
    private ImageButton ExpressBtn2;
    private ImageButton ExpressBtn3;
    private ImageButton ExpressBtn4;
    private ImageButton ExpressBtn5;
    private ImageButton ExpressBtn6;
    private ImageButton ExpressBtn7;
    private ImageButton ExpressBtn8;
    private ImageButton ExpressBtn9;
    private ImageButton ExpressButtonHome;
    private ImageButton ExpressButtonPref;
    private ImageButton ExpressButtonVoice;
    private ImageButton Scroller;

    /**
     * The page view of this tab; public so other code, for example onCreateWindow of another tab,
     * can hand it to a WebViewTransport.
     */
    public WebCore mWebView;
    private HorizontalScrollView scrollV;
    /**
     * Start address chosen by ReadSettingsStart and loaded by OnResumeLoadProc; it is left unset
     * when the start preference names only the express panel.
     */
    private String HLURL;
    private String LastURL;
    /**
     * Written by the favicon thread started in onPageStarted and read on the UI thread in
     * onPageFinished, so it can still hold the icon of an earlier page if that thread has not
     * finished.
     */
    private Bitmap current_fav_icon;

    /**
     * Reassigned for each keystroke that qualifies for suggestions; earlier threads are not
     * stopped and may finish later.
     */
    private Thread Suggest;
    private ClipboardManager clipboard;
    private boolean MinimizeTraffic;
    /**
     * Set to 1 by ReadSettingAddrBar when the autocomplete preference contains "Google"; only then
     * does typing start the suggestion thread.
     */
    private int UseGoogle;
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Gates both the custom JavaScript dialogs in NChrome and the scheme handling in
     * shouldOverrideUrlLoading; when false those callbacks return false and the WebView keeps its
     * own behaviour.
     */
    private boolean UseRedir;
    /**
     * Read by CheckWifi and the omega:ip command; ReadSettingsFirst forces it to true whenever
     * pref_wifi_exists is set.
     */
    private boolean WiFi;
    public boolean ExpressPanelShowed;
    /**
     * Makes WebViewZoomNow zoom in only once per search session; hiding the search bar resets it
     * so the next search zooms again.
     */
    private boolean zoomed=false;
    private boolean search_started=false;
    private boolean Incognito;
    private boolean HardwareAcc = true;
    public boolean SaveCookies;
    /**
     * Tracks the state omega:block last set through setBlockNetworkLoads, so each command flips
     * it.
     */
    private boolean NetBlocked=false;
    /**
     * Set to 1 just before restoring saved search text so the single onTextChanged that setText
     * fires skips SearchInText; the watcher then resets it to 0.
     */
    private int get_search=0;
    /**
     * Express slot (1 to 9) whose menu is open; the menu callback reads it when an item is picked.
     */
    public int AnyID=0;
    /**
     * Public 1/0 flags that mirror whether the address bar and the old-style search bar are
     * visible.
     */
    public int AddrStringVisible=1;
    public int SearchVis=0;
    /**
     * 1 while a page is loading, 0 otherwise; the go button stops loading when it is 1 and
     * navigates or refreshes when it is 0.
     */
    private int LoadingPageNow=0;

    /**
     * Full address text behind url_str; updated by the url_str watcher and overwritten by
     * setAddressString.
     */
    private String Text_url_str="";

    private LinearLayout LlayoutAd1;

    private AdView adView1;
    /**
     * Posts JavaScriptInterface work to the UI thread; onProgressChanged posts the same mRunnable
     * through its own new Handler instead.
     */
    private Handler mHandler = new Handler();
    /**
     * Hides the ad container; onProgressChanged schedules it a minute after each completed load
     * while ads are visible.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            UnloadAd();
        }
    };

    /**
     * Shift key-down event dispatched to the page as the last fallback in SelectText.
     */
    private final KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);

    @SuppressWarnings("deprecation")
    public Tab(Context tabMain) {
        // Must be set before init, which resolves system services and resources through it.
        context_this = tabMain;

        // Inflated with no parent, so the caller attaches the view returned by getMainView to its
        // own container.
        main_view = LinearLayout.inflate(context_this, R.layout.main, null);
        init();
    }

    public View getMainView() {
        return main_view;
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Uses the older android.text.ClipboardManager, which supports only plain text through
        // setText and getText.
        clipboard = (ClipboardManager) context_this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clears the one-time flags of the mobile-data and Wi-Fi dialogs on each tab creation;
        // ConnectionChecker and CheckWifi set them again once they have shown their dialog, so
        // each dialog can appear at most once per tab.
        Utils.PrefWriteBool(context_this, "Traffic", "ShowEconQuery", false);
        Utils.PrefWriteBool(context_this, "ShowDialogOnWiFi", "Query", false);

        // Keeps the soft keyboard hidden when the tab opens; SearchStart and ShowKeyBoardUrlString
        // later switch the mode to visible.
        MainActivity.thisActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Layout_Browser = (RelativeLayout) main_view.findViewById(R.id.RelativeBrowser);
        Layout_Express = (RelativeLayout) main_view.findViewById(R.id.RelativeExpress);

        //Ad
        adView1 = new AdView((Activity) (main_view.getContext()), AdSize.BANNER, AD_UNIT_ID_GOES_HERE);
        // Container that holds the banner; LoadAd and UnloadAd toggle its visibility, and
        // onPageStarted and onProgressChanged test it.
        LlayoutAd1 = (LinearLayout) main_view.findViewById(R.id.linearLayoutAd1);
        // The banner is attached and requested only when traffic saving is off and
        // MainActivity.kk_activate is false; otherwise the container stays empty but its
        // visibility is still toggled.
        boolean EcTraff = Utils.PrefReadDefaultB(context_this, "pref_traffic", false);
        // Load an ad into the AdMob banner view.
        if (!EcTraff && !MainActivity.kk_activate) {
            LlayoutAd1.addView(adView1);
            adView1.loadAd(new AdRequest());
        }

        mainL = (LinearLayout) main_view.findViewById(R.id.mainLayout1);

        scrollV = (HorizontalScrollView) main_view.findViewById(R.id.horizontalScrollView1);

        // Each express slot button opens its stored link on click through ExpressLinkGo and opens
        // the slot menu on long click; the slot number is hard-coded per button.
        ExpressBtn1 = (ImageButton) main_view.findViewById(R.id.ExpressBtn1);
        ExpressBtn1.setOnClickListener(this);
        ExpressBtn2 = (ImageButton) main_view.findViewById(R.id.ExpressBtn2);
        ExpressBtn2.setOnClickListener(this);
        ExpressBtn3 = (ImageButton) main_view.findViewById(R.id.ExpressBtn3);
        ExpressBtn3.setOnClickListener(this);
        ExpressBtn4 = (ImageButton) main_view.findViewById(R.id.ExpressBtn4);
        ExpressBtn4.setOnClickListener(this);
        ExpressBtn5 = (ImageButton) main_view.findViewById(R.id.ExpressBtn5);
        ExpressBtn5.setOnClickListener(this);
        ExpressBtn6 = (ImageButton) main_view.findViewById(R.id.ExpressBtn6);
        ExpressBtn6.setOnClickListener(this);
        ExpressBtn7 = (ImageButton) main_view.findViewById(R.id.ExpressBtn7);
        ExpressBtn7.setOnClickListener(this);
        ExpressBtn8 = (ImageButton) main_view.findViewById(R.id.ExpressBtn8);
        ExpressBtn8.setOnClickListener(this);
        ExpressBtn9 = (ImageButton) main_view.findViewById(R.id.ExpressBtn9);
        ExpressBtn9.setOnClickListener(this);

        ExpressButtonHome = (ImageButton) main_view.findViewById(R.id.HomeExpressBtn);
        ExpressButtonHome.setOnClickListener(this);

        ExpressButtonVoice = (ImageButton) main_view.findViewById(R.id.VoiceExpressBtn);
        ExpressButtonVoice.setOnClickListener(this);

        ExpressButtonPref = (ImageButton) main_view.findViewById(R.id.SettingsExpressBtn);
        ExpressButtonPref.setOnClickListener(this);
        Log.v("CATCH ERROR","DO ok");

        // Each long-click handler returns true so the same gesture does not also fire the click
        // that would open the link.
        ExpressBtn1.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ShowExpressPanelDialog(1);
                return true;
            }
        });
        ExpressBtn2.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ShowExpressPanelDialog(2);
                return true;
            }
        });
        ExpressBtn3.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ShowExpressPanelDialog(3);
                return true;
            }
        });
        ExpressBtn4.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ShowExpressPanelDialog(4);
                return true;
            }
        });
        ExpressBtn5.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ShowExpressPanelDialog(5);
                return true;
            }
        });
        ExpressBtn6.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ShowExpressPanelDialog(6);
                return true;
            }
        });
        ExpressBtn7.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ShowExpressPanelDialog(7);
                return true;
            }
        });
        ExpressBtn8.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ShowExpressPanelDialog(8);
                return true;
            }
        });
        ExpressBtn9.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                ShowExpressPanelDialog(9);
                return true;
            }
        });

        // Previous, next and hide buttons of the in-page search bar; they stay hidden until
        // SearchStart shows them.
        BSearchPrev = (ImageButton) main_view.findViewById(R.id.btn_search_prev);
        BSearchPrev.setOnClickListener(this);

        BSearchNext = (ImageButton) main_view.findViewById(R.id.btn_search_next);
        BSearchNext.setOnClickListener(this);

        BSearchHide = (ImageButton) main_view.findViewById(R.id.btn_search_hide);
        BSearchHide.setOnClickListener(this);

        BBack = (ImageButton) main_view.findViewById(R.id.ButtonBack);
        BBack.setOnClickListener(this);

        BPrev = (ImageButton) main_view.findViewById(R.id.ButtonPrev);
        BPrev.setOnClickListener(this);

        BHome = (ImageButton) main_view.findViewById(R.id.ButtonHome);
        BHome.setOnClickListener(this);

        BRefresh = (ImageButton) main_view.findViewById(R.id.ButtonRefresh);
        BRefresh.setOnClickListener(this);

        BAddBkm = (ImageButton) main_view.findViewById(R.id.ButtonAddBkm);
        BAddBkm.setOnClickListener(this);

        BSearch = (ImageButton) main_view.findViewById(R.id.ButtonSearch);
        BSearch.setOnClickListener(this);

        BMenu = (ImageButton) main_view.findViewById(R.id.ButtonTools);
        BMenu.setOnClickListener(this);

        BAutonome = (ImageButton) main_view.findViewById(R.id.ButtonAutonome);
        BAutonome.setOnClickListener(this);

        BSavePage = (ImageButton) main_view.findViewById(R.id.ButtonSavePage);
        BSavePage.setOnClickListener(this);

        BShowExpress = (ImageButton) main_view.findViewById(R.id.ButtonShowExpress);
        BShowExpress.setOnClickListener(this);

        // Combined go, refresh and stop button; its icon follows LoadingPageNow and is switched in
        // onPageStarted, onProgressChanged and onPageFinished.
        go_to = (ImageButton) main_view.findViewById(R.id.btn_go);
        go_to.setOnClickListener(this);
        // Long press starts voice input only when some activity answers the speech recognition
        // intent; if none does it returns false so default long-click handling still runs. The
        // result goes to MainActivity under VOICE_RECOGNITION_REQUEST_CODE.
        go_to.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                boolean handled = false;
                PackageManager pm = context_this.getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(
                        new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
                if (activities.size() != 0) {
                    go_to.setImageResource(R.drawable.rec);
                    startVoiceRecognitionActivity();
                    handled = true;
                }
                return handled;
            }
        });

        search_field = (EditText) main_view.findViewById(R.id.search_in_text);
        // Runs a find-all on each edit of the search field, apart from the one programmatic
        // restore flagged by get_search.
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (get_search != 1) {
                    SearchInText(s.toString());
                } else { get_search = 0; }
            }
        };
        search_field.addTextChangedListener(tw);
        search_field.setMaxLines(1);
        search_field.setTypeface(Utils.getFont(context_this));
        // Restores the last query saved when the search bar was hidden, so reopening search shows
        // the previous text.
        String sr = Utils.PrefReadString(context_this,"search_res","search","");
        if (!Utils.isEmpty(sr)) {
            // The flag must be set before setText, because setText calls onTextChanged at once and
            // would otherwise start a search on a page that is not yet loaded.
            get_search = 1;
            search_field.setText(sr);
        }

        // Enter is consumed on both key-down and key-up, but the search runs only on key-down, so
        // one press advances one match.
        search_field.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        SearchNext();
                        HideKeyBoardUrlString();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // The search bar starts hidden; SearchStart shows it on older versions and the hide button
        // hides it again.
        search_field.setVisibility(View.GONE);
        BSearchNext.setVisibility(View.GONE);
        BSearchPrev.setVisibility(View.GONE);
        BSearchHide.setVisibility(View.GONE);

        try{mWebView.clearMatches();}
        catch(Exception e) {}

        url_str = (AutoCompleteTextView) main_view.findViewById(R.id.autocomplete_addr);

        // Wraps the hint in small tags so the placeholder is drawn in a smaller font than typed
        // text.
        url_str.setHint(Html.fromHtml("<small>" + context_this.getString(R.string.app_hint_addr) + "</small>"));

        try {
            url_str.setSelectAllOnFocus(true);
        } catch (Exception e) { }

        MainActivity.LogInfo("ReadSettingAddrBar()","read");
        // Fills the address autocomplete, so it must run after url_str is found and before the
        // user can type.
        ReadSettingAddrBar();
        MainActivity.LogInfo("ReadSettingAddrBar()","end");

        url_str.setTypeface(Utils.getFont(context_this));
        HideKeyBoardSearchString();

        // Enter in the address bar hides the keyboard and loads the full typed text; key-up is
        // consumed but ignored so one press loads once.
        url_str.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        HideKeyBoardUrlString();
                        // getAddressString returns Text_url_str, which the watcher below keeps
                        // equal to the typed text.
                        StartLoadFromUrl(getAddressString());
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Mirrors typed text into Text_url_str and starts Google suggestions for input that is not
        // a URL.
        TextWatcher url_s = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the setText inside setAddressString, which is
                // why that method sets Text_url_str again afterwards.
                Text_url_str = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Suggestions start in beforeTextChanged, so each keystroke spawns a thread; the
                // thread reads Text_url_str whenever it runs, which may already include the new
                // character.
                if (UseGoogle == 1 && !MinimizeTraffic) {
                    if (!Utils.isValidUrl(s.toString())) {
                        Suggest = new Thread(new Runnable() {
                            public void run() {
                                getGoogleSuggest();
                            }
                        });
                        // Priority 1 is Thread.MIN_PRIORITY, so suggestion fetching yields to page
                        // and UI work.
                        Suggest.setPriority(1);
                        Suggest.start();
                    }
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {}
        };
        url_str.addTextChangedListener(url_s);

        // Long press builds a six-item menu (copy, paste, clear, page info, send, shortcut); item
        // ids 1 to 6 match the order of the context_menu_url_str array.
        url_str.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                MainActivity.iconContextMenu  = new IconContextMenu((Activity) context_this, MainActivity.CONTEXT_MENU_URL_STR);

                String[] arr = context_this.getResources().getStringArray(R.array.context_menu_url_str);
                Resources res = context_this.getResources();

                MainActivity.iconContextMenu.addItem(res, arr[0], R.drawable.copy, 1);
                MainActivity.iconContextMenu.addItem(res, arr[1], R.drawable.paste, 2);
                MainActivity.iconContextMenu.addItem(res, arr[2], R.drawable.clear_ico, 3);
                MainActivity.iconContextMenu.addItem(res, arr[3], R.drawable.info, 4);
                MainActivity.iconContextMenu.addItem(res, arr[4], R.drawable.send, 5);
                MainActivity.iconContextMenu.addItem(res, arr[5], R.drawable.link_go, 6);

                MainActivity.iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
                    public void onClick(int menuId) {
                        switch (menuId) {
                            case 1:
                                // Copies the full address, not the host that the field displays.
                                clipboard.setText(getAddressString());
                                MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_copyok));
                                break;
                            case 2:
                                // Pasted text goes through setAddressString, so the field shows
                                // only its host while the full text is kept for loading.
                                if (clipboard.getText() != null) { setAddressString(clipboard.getText().toString()); }
                                break;
                            case 3:
                                // Clears the address and asks for the keyboard so a new address
                                // can be typed straight away.
                                setAddressString("");
                                ShowKeyBoardUrlString();
                                break;
                            case 4:
                                String link = getTHISUrl();
                                int id;
                                if (link.contains("https://")) {
                                    id = R.drawable.sec_on;
                                } else { id = R.drawable.sec_off; }
                                Drawable d = context_this.getResources().getDrawable(id);
                                String title = mWebView.getTitle();
                                if (title == null) { title = context_this.getString(R.string.app_unknown); }
                                new AlertDialog.Builder(context_this).setTitle(context_this.getString(R.string.app_pageinfo))
                                        .setMessage(title +"\nURL:\n"+link)
                                        .setIcon(d)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialoginterface, int i) {}
                                        }).show();
                                break;
                            case 5:
                                // Shares the current page URL as plain text through any app that
                                // accepts ACTION_SEND.
                                if (getTHISUrl() != null) {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, getTHISUrl());
                                    sendIntent.setType("text/plain");
                                    MainActivity.thisActivity.startActivity(sendIntent);
                                    MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                                } else {
                                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_snd_content));
                                }
                                break;
                            case 6:
                                // Passes the current URL and title, each with its fallback, to
                                // Utils.InstallShortcut.
                                Utils.InstallShortcut(context_this, getTHISUrl(),getTHISTitle());
                                break;
                        }
                    }
                });
                // The menu is stored in MainActivity.iconContextMenu and shown through showDialog
                // with the matching id, so MainActivity must build its dialog from that field.
                MainActivity.thisActivity.showDialog(MainActivity.CONTEXT_MENU_URL_STR);
                return true;
            }
        });
        // Picking a dropdown entry loads the entry text itself, whether it came from history
        // hosts, popular sites or suggestions.
        url_str.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                StartLoadFromUrl(parent.getItemAtPosition(pos).toString());
                HideKeyBoardUrlString();
            }
        });
        // Tapping the field stops loading and swaps the displayed host for the full address so it
        // can be edited, with the cursor placed at the end.
        url_str.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                StopLoading();
                url_str.setText(Text_url_str);
                url_str.setSelection(url_str.getText().length());
                go_to.setImageResource(R.drawable.refresh);
            }
        });

        // Every WebSettings call below and in ReadSettingsFirst depends on this assignment.
        mWebView = (WebCore) main_view.findViewById(R.id.webview);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Process.setThreadPriority(int) changes the calling thread, here the UI thread, to a
        // higher priority than default.
        android.os.Process.setThreadPriority(-4);

        mWebView.getSettings().setAllowFileAccess(true);
        // Content access is only set when Utils.getAndroidVer reports a version above 10.
        if (Utils.getAndroidVer() > 10) {mWebView.getSettings().setAllowContentAccess(true); }


        // The plugins path is set only when WorkFiles.PreparePluginsFolder succeeds.
        if (WorkFiles.PreparePluginsFolder()) {
            mWebView.getSettings().setPluginsPath(Utils.app_plugins);
        }

        if (Utils.getAndroidVer() > 10) {
            mWebView.getSettings().setDomStorageEnabled(true);
        }

        // The scroll button is handed to WebCore, which decides when to show it; onClick pages up
        // or down using WebCore.scroll_state and hides it again.
        Scroller = (ImageButton) main_view.findViewById(R.id.Scroller);
        Scroller.setOnClickListener(this);
        Scroller.setVisibility(View.GONE);
        mWebView.setScroller(Scroller);

        mWebView.getSettings().setBuiltInZoomControls(true);

        progressBar = (ProgressBar) main_view.findViewById(R.id.pr_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        //check content
        if (AudioStreamPlayer.AudioPlay) {
            Intent act_pl = new Intent(context_this, MSPlayer.class);
            MainActivity.thisActivity.startActivity(act_pl);
            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }

        // Handles content the WebView cannot show: non-attachment responses first go to an outside
        // viewer, and the rest are sorted by file extension into document, package, video, audio
        // or plain download handling.
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // regionMatches with ignoreCase compares the first 10 characters with
                // "attachment", so "Attachment; filename=a.zip" counts as an attachment and skips
                // the viewer step.
                if ( contentDisposition == null
                        || !contentDisposition.regionMatches(true,0, "attachment", 0, 10) )
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), mimetype);
                    ResolveInfo info = context_this.getPackageManager().resolveActivity(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        // If the best match for the intent is this very activity, it is not
                        // started, so the download does not return to the browser.
                        ComponentName myName = MainActivity.thisActivity.getComponentName();
                        if ( !myName.getPackageName().equals(info.activityInfo.packageName)
                                || !myName.getClassName().equals(info.activityInfo.name) )
                        {
                            try {
                                MainActivity.thisActivity.startActivity(intent);
                                // Returns only after the viewer starts; if it is missing, the
                                // exception is printed and the extension checks below run instead.
                                return;
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                // Human-readable size used in every dialog message below.
                String lng = WorkFiles.getFileSize(contentLength);
                MainActivity.LogInfo("Content Catcher","Start");

                // Extension tests are case-sensitive, so "report.PDF" skips this branch. Documents
                // already served from the Google docs host show no dialog, since the viewer would
                // only reload them.
                if (url.endsWith(".doc") || url.endsWith(".docx") ||
                        url.endsWith(".pdf") || url.endsWith(".xls")
                        || url.endsWith(".xlsx")) {
                    if (!url.contains("://docs.google.com")) {
                        new AlertDialog.Builder(context_this).setIcon(R.drawable.network)
                                .setTitle(context_this.getString(R.string.app_detect_doc))
                                .setMessage(context_this.getString(R.string.app_file_size) + lng)
                                .setNegativeButton(R.string.app_exit_n, null)
                                .setNeutralButton(context_this.getString(R.string.app_download_doc),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Utils.getFileFromUrl(context_this, url);
                                            }
                                        }).setPositiveButton(R.string.app_open_doc,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String docs = ReadSettingViewDocs();
                                        mWebView.loadUrl(docs+url);
                                    }
                                }).show();
                    }
                } else if (url.endsWith(".apk")) {
                    // Package files get a dialog that cannot be cancelled, offering only a dismiss
                    // button and a download.
                    new AlertDialog.Builder(context_this).setIcon(R.drawable.warn)
                            .setCancelable(false)
                            .setTitle(context_this.getString(R.string.app_detect_apk))
                            .setMessage(context_this.getString(R.string.app_file_size) + lng)
                            .setMessage(context_this.getString(R.string.app_detect_apk_sub_f)+"\n"+context_this.getString(R.string.app_detect_apk_sub_s))
                            .setPositiveButton(R.string.app_exit_n, null)
                            .setNeutralButton(context_this.getString(R.string.app_download_doc),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utils.getFileFromUrl(context_this,url);
                                        }
                                    }).show();
                } else if (url.endsWith(".mp4") || url.endsWith(".3gp") ||
                        url.endsWith(".ts") || url.endsWith(".mkv")) {
                    // Video can be downloaded or streamed in VideoStreamPlayer, which gets the
                    // address in the "video_path" extra.
                    new AlertDialog.Builder(context_this).setIcon(R.drawable.network)
                            .setTitle(context_this.getString(R.string.app_detect_video))
                            .setMessage(context_this.getString(R.string.app_file_size) + lng)
                            .setNegativeButton(R.string.app_exit_n, null)
                            .setNeutralButton(context_this.getString(R.string.app_download_doc),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utils.getFileFromUrl(context_this,url);
                                        }
                                    }).setPositiveButton(R.string.app_open_doc,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent vd =new Intent(context_this,VideoStreamPlayer.class);
                                    vd.putExtra("video_path",url);
                                    MainActivity.thisActivity.startActivity(vd);
                                    MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter,
                                            R.anim.zoom_exit); }
                            }).show();
                } else if (url.endsWith(".mp3") || url.endsWith(".MP3") ||
                        url.endsWith(".flac") || url.endsWith(".mid") ||
                        url.endsWith(".OGG") || url.endsWith(".ogg") || url.endsWith(".wav")) {
                    // Audio is opened by placing the address in the static FileManager.FILE_OPEN
                    // before MSPlayer starts, so the player must read that field.
                    new AlertDialog.Builder(context_this).setIcon(R.drawable.network)
                            .setTitle(context_this.getString(R.string.app_detect_music))
                            .setMessage(context_this.getString(R.string.app_file_size) + lng)
                            .setNegativeButton(R.string.app_exit_n, null)
                            .setNeutralButton(context_this.getString(R.string.app_download_doc),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utils.getFileFromUrl(context_this,url);
                                        }
                                    }).setPositiveButton(R.string.app_open_doc,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    FileManager.FILE_OPEN = url;
                                    Intent as = new Intent(context_this, MSPlayer.class);
                                    MainActivity.thisActivity.startActivity(as);
                                    MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter,
                                            R.anim.zoom_exit);
                                }
                            }).show();
                } else {
                    // Other types download directly only when a positive length was reported; a
                    // length of 0 or -1 does nothing.
                    if (contentLength > 0) { Utils.getFileFromUrl(context_this, url); }
                }
            }

        });

        // Taking focus on press and release lets the keyboard reach page form fields; returning
        // false leaves scrolling and clicks to the WebView.
        mWebView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) { v.requestFocus(); } break;
                }
                return false;
            }
        });

        // Picks a menu from the hit-test type: images, e-mail, geo, phone, unknown (select text or
        // view source) and links. The checks are separate ifs, but one result has one type, so one
        // menu opens; the method always returns true.
        mWebView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                HitTestResult hitTestResult = mWebView.getHitTestResult();
                if (hitTestResult.getType() == HitTestResult.IMAGE_TYPE || hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    ShowWebImageMenu(hitTestResult.getExtra());
                }
                if (hitTestResult.getType() == HitTestResult.EMAIL_TYPE) { ShowEmailContextMenu(hitTestResult.getExtra()); }
                // The address is URI-encoded into a map query, e.g. "1 Main St" becomes
                // "geo:0,0?q=1%20Main%20St".
                if (hitTestResult.getType() == HitTestResult.GEO_TYPE) { ShowGeoContextMenu("geo:0,0?q=" + Uri.encode(hitTestResult.getExtra())); }
                if (hitTestResult.getType() == HitTestResult.PHONE_TYPE) {
                    // Tablets get a notice instead of the call menu.
                    if (!Utils.isTablet(context_this)) {
                        ShowPhoneContextMenu(hitTestResult.getExtra());
                    } else {
                        MainActivity.ShowInfo(context_this,context_this.getString(R.string.app_tabl_depr)+"\n"+context_this.getString(R.string.app_tabl_depr2));
                    }
                }
                if (hitTestResult.getType() == HitTestResult.UNKNOWN_TYPE) {
                    MainActivity.iconContextMenu  = new IconContextMenu((Activity) context_this, MainActivity.CONTEXT_MENU_WEB_SUB);
                    String[] arr = context_this.getResources().getStringArray(R.array.context_menu_unk);
                    Resources res = context_this.getResources();
                    MainActivity.iconContextMenu.addItem(res, arr[0], R.drawable.select_text, 1);
                    MainActivity.iconContextMenu.addItem(res, arr[1], R.drawable.html, 2);
                    MainActivity.iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
                        public void onClick(int menuId) {
                            switch (menuId) {
                                case 1:
                                    SelectText();
                                    break;
                                case 2:
                                    // Source view needs the markup captured by the HTMLOUT prompt
                                    // after the last page finished; without it an error notice is
                                    // shown.
                                    if (!Utils.isEmpty(Soup.HtmlFromWebView)) {
                                        // Loading as text/plain makes the WebView show the markup
                                        // as text instead of rendering it.
                                        mWebView.loadDataWithBaseURL("x-data://base", Soup.HtmlFromWebView, "text/plain", "UTF-8", null);
                                    } else { MainActivity.ShowInfo(context_this,context_this.getString(R.string.app_operation_err)); }
                                    break;
                            }
                        }
                    });
                    MainActivity.thisActivity.showDialog(MainActivity.CONTEXT_MENU_WEB_SUB);
                }
                // Plain links and image links get the link menu; an image link also opened the
                // image menu above, since SRC_IMAGE_ANCHOR_TYPE is checked there.
                if (hitTestResult.getType() == HitTestResult.SRC_ANCHOR_TYPE ||
                        hitTestResult.getType() == HitTestResult.ANCHOR_TYPE) {
                    ShowWebContextMenu(hitTestResult.getExtra());
                }
                return true;
            }
        });

        // Settings are applied last, after every view field is assigned, because ResumeProc
        // restyles the buttons and may load the start page.
        ReadSettings();

        // startSync needs the CookieSyncManager instance made in ReadSettingsFirst under the same
        // condition.
        if (SaveCookies && !Incognito) {
            CookieSyncManager.getInstance().startSync();
        }
        MainActivity.LogInfo("READER","end");
    }

    /**
     * Public so preferences can be applied again later; the order is fixed and ends with
     * ResumeProc, which also replaces the chrome and view clients and may start loading.
     */
    public void ReadSettings() {
        MainActivity.LogInfo("READER","start");
        ReadSettingsFlash();
        ReadSettingsFirst();
        ReadSettingsEncode();
        ReadSettingsTextSize();
        ReadSettingsUseragent();
        ResumeProc();
    }

    /**
     * Entry point for every navigation in this class; it hides the express panel, ignores empty
     * input and runs the connection check before loading.
     */
    public void StartLoadFromUrl(String address) {
        if (ExpressPanelShowed) { HideExpressPanel(); }
        url_str.clearFocus();
        if (!Utils.isEmpty(address)) {
            MainActivity.LogInfo("StartLoadFromUrl", "begin: " + address);
            // The connection check only shows dialogs and never blocks, so the load below runs
            // either way; local file URLs skip it.
            if (!address.startsWith("file:///")) { ConnectionChecker(address); }
            LoadFromURL(address);
            MainActivity.LogInfo("StartLoadFromUrl", "end ");
        } else { MainActivity.LogInfo("StartLoadFromUrl", "Null address "); }
    }

    @Deprecated
    private void LoadFromURL(String address) {
        if (Utils.isValidUrl(address)) {
            if (address.startsWith("ftp://")) {
                String s = "http://" + Utils.getHost(address);
                setAddressString(s);
                mWebView.loadUrl(s);
            } else if (address.contains("%"))  {
                // A failed decode leaves tmp null, and URLUtil.guessUrl then repairs the raw
                // input.
                String tmp=null;
                try{
                    tmp = URLDecoder.decode(address, "UTF-8");
                }catch (Exception e) {}

                if (tmp != null) {
                    mWebView.loadUrl(tmp);
                } else {
                    mWebView.loadUrl(URLUtil.guessUrl(address));
                }
            } else if (address.startsWith("omega:")) {
                // Commands do not load a page, so StopLoading resets the progress bar and
                // LoadingPageNow afterwards.
                OmegaProto(address);
                StopLoading();
            } else {
                mWebView.loadUrl(address);
                // Only this branch sets the loading flag at once; for the others onPageStarted
                // sets it when the load actually begins.
                LoadingPageNow=1;
            }
        } else if (address.startsWith("file:////") || address.startsWith("file://")) {
            final String s = "file:///" + Utils.getHost(address);
            mWebView.loadUrl(s);
        } else if (!address.contains(".")) {
            mWebView.loadUrl("http://google.com/search?q="+address);
        } else if (!address.contains(" ")) {
            String s = "http://" + address;
            mWebView.loadUrl(s);
        } else {
            mWebView.loadUrl("http://google.com/search?q="+address);
        }
    }

    /**
     * Cookies are cleared only when they were being kept; with saving off or in incognito the call
     * does nothing.
     */
    public void RemoveCookies() {
        if (SaveCookies && !Incognito) {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * Dispatches every click by comparing the view with the stored button fields; the ifs are
     * independent, but each view matches one field.
     */
    public void onClick(View v) {
        if (v == ExpressBtn1) { ExpressLinkGo(1); }
        if (v == ExpressBtn2) { ExpressLinkGo(2); }
        if (v == ExpressBtn3) { ExpressLinkGo(3); }
        if (v == ExpressBtn4) { ExpressLinkGo(4); }
        if (v == ExpressBtn5) { ExpressLinkGo(5); }
        if (v == ExpressBtn6) { ExpressLinkGo(6); }
        if (v == ExpressBtn7) { ExpressLinkGo(7); }
        if (v == ExpressBtn8) { ExpressLinkGo(8); }
        if (v == ExpressBtn9) { ExpressLinkGo(9); }
        // Both home buttons load MainActivity.HomeURL, which ReadSettingsFirst reads from
        // pref_edit_homepage.
        if (v == ExpressButtonHome) { StartLoadFromUrl(MainActivity.HomeURL); }
        // Same voice check as the go button long press, but with no return value to report.
        if (v == ExpressButtonVoice) {
            PackageManager pm = context_this.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
            if (activities.size() != 0) {
                go_to.setImageResource(R.drawable.rec);
                startVoiceRecognitionActivity();
            }
        }
        if (v == ExpressButtonPref) {
            Intent act_start = new Intent(context_this, Pref.class);
            MainActivity.thisActivity.startActivity(act_start);
            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        // WebCore.scroll_state selects the direction, 1 pages down and 0 pages up; any other value
        // only hides the button.
        if (v == Scroller) {
            if (WebCore.scroll_state == 1) {
                mWebView.pageDown(true);
            } else if(WebCore.scroll_state == 0) {
                mWebView.pageUp(true);
            }
            Scroller.setVisibility(View.GONE);
        }
        // Hiding the bar also clears highlights and saves the query under "search_res", which init
        // restores in the next tab.
        if (v == BSearchHide) {
            search_field.setVisibility(View.GONE);
            BSearchNext.setVisibility(View.GONE);
            BSearchPrev.setVisibility(View.GONE);
            BSearchHide.setVisibility(View.GONE);
            SearchVis=0;
            zoomed = false;
            try {mWebView.clearMatches();} catch (Exception e) {}
            Utils.PrefWriteString(context_this, "search_res", "search", search_field.getText().toString());
        }
        if (v == BSearchNext) {
            SearchNext();
        }
        if (v == BSearchPrev) {
            SearchNextToBack();
        }
        // When there is no back history and the start preference contains "Express panel", back
        // opens the express panel instead.
        if (v == BBack) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                String regular = PreferenceManager.getDefaultSharedPreferences(context_this).getString("pref_list_load_first", "Express panel");
                if (regular.contains("Express panel")) {
                    ShowExpressPanel();
                }
            }
        }
        if (v == BPrev) {
            if (mWebView.canGoForward()) { mWebView.goForward(); }
        }
        if (v == BHome) { StartLoadFromUrl(MainActivity.HomeURL); }

        if (v == BRefresh) { Refresh(); }

        if (v == BSearch) { SearchStart(); }

        if (v == BShowExpress) { ShowExpressPanel(); }

        // Saving is skipped while the express panel covers the page; errors are swallowed, and a
        // missing title becomes the unknown-page string.
        if (v == BSavePage) {
            if (!ExpressPanelShowed) {
                try {
                    String title = mWebView.getTitle();
                    if (Utils.isEmpty(title)) {
                        title = context_this.getString(R.string.app_unknown);
                    }
                    Utils.SavePage(context_this, getTHISUrl(), title);
                } catch (Exception e) {}
            }
        }

        // BookMarkEditor reads its input from static fields, so they must be set before the
        // activity starts.
        if (v == BAddBkm) {
            BookMarkEditor.EditThis = false;
            BookMarkEditor.b_title = mWebView.getTitle();
            BookMarkEditor.b_url = getTHISUrl();
            Intent act_booksm = new Intent(context_this, BookMarkEditor.class);
            MainActivity.thisActivity.startActivity(act_booksm);
            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }

        if (v == BMenu) { ShowMainContextMenu(); }

        // Opens the file manager in offline mode on the saved-pages folder.
        if (v == BAutonome) {
            Utils.startFileManager(context_this, FileManager.ACTIVITY_MODE_OFFLINER, Utils.app_pages);
            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }

        if (v == go_to) {
            if (LoadingPageNow == 0) {
                if (!Utils.isEmpty(getAddressString())) {
                    if (Utils.isEmpty(mWebView.getUrl())) {
                        StartLoadFromUrl(getAddressString());
                    } else {
                        StopLoading();
                        if (!getAddressString().equalsIgnoreCase(getTHISUrl())) {
                            StartLoadFromUrl(getAddressString());
                            go_to.setImageResource(R.drawable.stop);
                        } else {
                            Refresh();
                        }
                    }
                } else {
                    if (!Utils.isEmpty(mWebView.getUrl())) {
                        Refresh();
                    }
                }
            } else {
                StopLoading();
                go_to.setImageResource(R.drawable.refresh);
            }
            HideKeyBoardUrlString();
        }
    }

    /**
     * Requests focus on press or release when the view lacks it, with a short "click!" notice, and
     * returns false so the view still handles the touch.
     */
    public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_DOWN : {
                if (!v.hasFocus()) {
                    MainActivity.ShowInfo(context_this, "click!");
                    v.requestFocus();
                }
                break;
            }
        }
        return false;
    }

    /**
     * Runs on the Suggest thread: it fetches suggestions for non-URL text through Soup.getSuggest,
     * then builds a new adapter on the UI thread from Soup.getListSuggest.
     */
    private void getGoogleSuggest() {
        String query = "";
        try { query = getAddressString(); } catch (Exception e) {}

        // Text that already passes Utils.isValidNetUrl is not sent for suggestions.
        if (!Utils.isValidNetUrl(query)) {
            // Spaces become plus signs, e.g. "new york" becomes "new+york".
            query = query.replaceAll(" ", "+");
            try {
                // getBytes uses the platform charset and the bytes are then read as ISO-8859-1, so
                // each encoded byte becomes one character; with UTF-8, "é" becomes two characters.
                query = new String(query.getBytes(), "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                Log.e("Encoding","conversion", e);
            }
            // The fetch happens on this worker thread; only the adapter swap runs on the UI
            // thread.
            Soup.getSuggest("http://google.com/complete/search?output=toolbar&q=" + query);
            ((Activity) context_this).runOnUiThread(new Runnable() {
                public void run() {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context_this, R.layout.autocomplete, Soup.getListSuggest());
                    url_str.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Sets the default text encoding that the WebView uses for pages that do not declare one.
     */
    private void SetEncode(String encode) { mWebView.getSettings().setDefaultTextEncodingName(encode); }

    /**
     * Reads the main preferences and applies them to the WebView settings and the activity window;
     * incognito overrides the password, form, cookie, cache and geolocation choices.
     */
    @SuppressWarnings("deprecation")
    private void ReadSettingsFirst() {

        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context_this);

        MinimizeTraffic = prfs.getBoolean("pref_traffic",false);
        boolean WakeLock = prfs.getBoolean("pref_wake",true);
        // HomeURL is static, so reading settings in any tab changes the home page for all tabs.
        MainActivity.HomeURL = prfs.getString("pref_edit_homepage","http://google.com");
        WiFi = prfs.getBoolean("WiFi", false);
        boolean PageFit = prfs.getBoolean("pref_fit_pages", false);
        boolean PopupWindow = prfs.getBoolean("pref_popup_w", true);
        boolean UseJS = prfs.getBoolean("pref_javascript", true);
        UseRedir = prfs.getBoolean("pref_redirect", true);
        boolean GEOLocation = prfs.getBoolean("pref_geo", false);
        Incognito = prfs.getBoolean("pref_incognito", false);
        boolean CacheEnable = prfs.getBoolean("pref_cache", false);
        boolean SavePass = prfs.getBoolean("pref_data_pass", true);
        boolean SaveForms = prfs.getBoolean("pref_data_forms", true);
        SaveCookies = prfs.getBoolean("pref_data_cookies", true);
        boolean BottomPanel = prfs.getBoolean("pref_panel", false);
        HardwareAcc = prfs.getBoolean("pref_tr_hardware", true);
        boolean TroubleWiFi = prfs.getBoolean("pref_wifi_exists", true);
        boolean LightTouch = prfs.getBoolean("pref_tr_lighttouch", true);

        // Light touch is only switched on; turning the preference off leaves the current setting
        // unchanged.
        if (LightTouch) {
            mWebView.getSettings().setLightTouchEnabled(true);
        }
        // The acceleration flag is set on the activity window, which affects every tab; turning it
        // off only gives this WebView a software layer, on versions above 10.
        if (HardwareAcc) {
            MainActivity.thisActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            if (Utils.getAndroidVer() > 10) {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        // When pref_wifi_exists is set it overrides the WiFi preference, so Wi-Fi prompts stay
        // possible.
        if (TroubleWiFi) { WiFi = true; }

        // Incognito always turns password saving off, whatever the preference says.
        if (SavePass && !Incognito) {
            mWebView.getSettings().setSavePassword(true);
        } else {
            mWebView.getSettings().setSavePassword(false);
        }
        // CookieSyncManager.createInstance must run before any getInstance call; init and the page
        // callbacks use the instance made here.
        if (SaveCookies && !Incognito) {
            CookieSyncManager.createInstance(context_this);
        }
        if (SaveForms && !Incognito) {
            mWebView.getSettings().setSaveFormData(true);
        } else {
            mWebView.getSettings().setSaveFormData(false);
        }
        // Cache on: app cache up to 8 * 1048576 = 8,388,608 bytes (8 MiB) in the app cache
        // directory, plus database storage and LOAD_CACHE_ELSE_NETWORK, which uses cached copies
        // even if stale.
        if (CacheEnable && !Incognito) {
            String appCachePath = MainActivity.thisActivity.getApplicationContext().getCacheDir().getAbsolutePath();
            if (Utils.getAndroidVer() > 6) {
                mWebView.getSettings().setAppCacheMaxSize(8 * 1048576);
                mWebView.getSettings().setAppCachePath(appCachePath);
                mWebView.getSettings().setAppCacheEnabled(true);
            }
            mWebView.getSettings().setDatabaseEnabled(true);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // With storage available and the app folder ready, the database path moves to
            // Utils.app_folder; the app cache path is set again to the same cache directory.
            if (WorkFiles.isSDAval()) {
                if (WorkFiles.PrepareAppFolder()) {
                    String app_folder = Utils.app_folder;
                    if (Utils.getAndroidVer() > 6) {
                        mWebView.getSettings().setAppCachePath(appCachePath);
                    }
                    mWebView.getSettings().setDatabasePath(app_folder);
                }
            }
        } else {
            // Cache off: no database, no app cache, and LOAD_NO_CACHE so every resource comes from
            // the network.
            mWebView.getSettings().setDatabaseEnabled(false);
            if (Utils.getAndroidVer() > 6) {
                mWebView.getSettings().setAppCacheEnabled(false);
            }
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // Page fit pairs overview mode with wide viewport so pages load zoomed out to their full
        // width.
        if (PageFit) {
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
        } else {
            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setUseWideViewPort(false);
        }
        // When pref_popup_w is true, pop-ups are blocked: scripts cannot open windows and multiple
        // windows are off, so onCreateWindow is not reached.
        if (PopupWindow) {
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            mWebView.getSettings().setSupportMultipleWindows(false);
        } else {
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
        }
        if (UseJS) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        } else {
            mWebView.getSettings().setJavaScriptEnabled(false);
        }
        // With the bottom panel on, the browser area gets a 55-pixel bottom margin, in raw pixels
        // since setMargins takes pixels, leaving room for the scroll panel.
        if (BottomPanel) {
            RelativeLayout Rbrowser = (RelativeLayout) main_view.findViewById(R.id.RBrowser);
            LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            lp.setMargins(0,0,0,55);
            Rbrowser.setLayoutParams(lp);
            scrollV.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout Rbrowser = (RelativeLayout) main_view.findViewById(R.id.RBrowser);
            LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            lp.setMargins(0,0,0,0);
            Rbrowser.setLayoutParams(lp);
            scrollV.setVisibility(View.GONE);
        }
        // The keep-screen-on flag is only added here, on the activity window shared by all tabs.
        if (WakeLock) { MainActivity.thisActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }

        // Geolocation needs the preference on, incognito off and a version above 7; its database
        // goes to the app folder if ready, otherwise to the package databases directory.
        if (!GEOLocation) {
            mWebView.getSettings().setGeolocationEnabled(false);
        } else {
            if (!Incognito) {
                if (Utils.getAndroidVer() > 7) {
                    mWebView.getSettings().setGeolocationEnabled(true);
                    if (WorkFiles.isSDAval()) {
                        if (WorkFiles.PrepareAppFolder()) {
                            mWebView.getSettings().setGeolocationDatabasePath(Utils.app_folder);
                        } else {
                            mWebView.getSettings().setGeolocationDatabasePath("/data/data/" + "com.belromex.netviewer" + "/databases/");
                        }
                    } else {
                        mWebView.getSettings().setGeolocationDatabasePath("/data/data/" + "com.belromex.netviewer" + "/databases/");
                    }
                }
            }
        }

        progressBar.setVisibility(View.GONE);

        // In incognito, every pass clears cache, history and form data.
        if (!Incognito) {
            if (CacheEnable && Utils.getAndroidVer() > 6) {
                mWebView.getSettings().setAppCacheEnabled(true);
            }
        } else {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearFormData();
            if (Utils.getAndroidVer() > 6) {
                mWebView.getSettings().setAppCacheEnabled(false);
            }
        }

        // Traffic saving blocks network images only; text and scripts still load.
        if (MinimizeTraffic) {
            mWebView.getSettings().setBlockNetworkImage(true);
        } else {
            mWebView.getSettings().setBlockNetworkImage(false);
        }
    }

    /**
     * Chooses the start view: "Home page" or "Last page" sets HLURL and hides the express panel,
     * while "Express panel" shows it unless MainActivity.Restored is set. These are contains
     * checks, so a value matching several applies each in turn.
     */
    private void ReadSettingsStart() {
        String regular = PreferenceManager.getDefaultSharedPreferences(context_this).getString("pref_list_load_first", "Express panel");
        if (regular.contains("Home page")) {
            HLURL = MainActivity.HomeURL;
            MainActivity.LogInfo("Read start page","Home page");
            HideExpressPanel();
        }
        if (regular.contains("Last page")) {
            // The last address is read per tab index from preferences.
            LastURL = getLastSeansUrl();
            HLURL = LastURL;
            MainActivity.LogInfo("Read start page","Last page");
            HideExpressPanel();
        }
        if (regular.contains("Express panel")) {
            if (!MainActivity.Restored) {
                ShowExpressPanel();
            }
        }
    }

    /**
     * Plugin mode from a substring match: "On" enables plugins unless traffic saving is on, "Off"
     * disables them, "OnDemand" enables on demand. "OnDemand" also contains "On", so the first
     * branch runs too and the third then overrides it.
     */
    private void ReadSettingsFlash() {
        String regular = PreferenceManager.getDefaultSharedPreferences(context_this).getString("pref_flash_opt_sel", "");
        if (regular.contains("On")){
            if (!MinimizeTraffic) {
                mWebView.getSettings().setPluginsEnabled(true);
                if (Utils.getAndroidVer() > 7) {
                    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                }
            }
        }
        if (regular.contains("Off")){
            mWebView.getSettings().setPluginsEnabled(false);
            if (Utils.getAndroidVer() > 7) {
                mWebView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            }
        }
        if (regular.contains("OnDemand")){
            mWebView.getSettings().setPluginsEnabled(true);
            if (Utils.getAndroidVer() > 7) {
                mWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            }
        }
    }

    /**
     * Each label sets its charset; "Auto" and an empty value leave the WebView default alone.
     */
    private void ReadSettingsEncode() {
        String regular = PreferenceManager.getDefaultSharedPreferences(context_this).getString("pref_list_1", "");
        if (regular.contains("Auto")){}
        if (regular.contains("UTF-8")){SetEncode("utf-8");}
        if (regular.contains("ISO-8859-1")){SetEncode("iso-8859-1");}
        if (regular.contains("GBK")){SetEncode("gbk");}
        if (regular.contains("Big5")){SetEncode("big5");}
        if (regular.contains("ISO-2022-JP")){SetEncode("iso-2022-jp");}
        if (regular.contains("SHIFT JIS")){SetEncode("shift jis");}
        if (regular.contains("EUC-JP")){SetEncode("euc-jp");}
    }

    /**
     * Returns the viewer prefix that is put before document URLs; with no preference saved, the
     * default is the Google docs viewer.
     */
    private String ReadSettingViewDocs() {
        String docs_serv = "https://docs.google.com/gview?embedded=true&url=";
        String regular = PreferenceManager.getDefaultSharedPreferences(context_this).getString("pref_list_docs_view", docs_serv);
        if (regular.contains("Google docs")){ docs_serv = "https://docs.google.com/gview?embedded=true&url=";}
        if (regular.contains("Zoho")){docs_serv = "https://viewer.zoho.com/docs/urlview.do?url="; }
        return docs_serv;
    }

    /**
     * The labels do not overlap as substrings ("Larger" against "Largest", "Smaller" against
     * "Smallest"), so at most one size applies; an empty value leaves the size unchanged.
     */
    private void ReadSettingsTextSize() {
        String regular = PreferenceManager.getDefaultSharedPreferences(context_this).getString("pref_list_text_size", "");
        if (regular.contains("Larger")){
            mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
        }
        if (regular.contains("Largest")){
            mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        }
        if (regular.contains("Normal")){
            mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }
        if (regular.contains("Smaller")){
            mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        }
        if (regular.contains("Smallest")){
            mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        }
    }

    /**
     * Substring checks run in order and the last match wins, so a value containing "Opera Mini"
     * first sets the Opera string and then the Opera Mini one.
     */
    private void ReadSettingsUseragent() {
        String regular = PreferenceManager.getDefaultSharedPreferences(context_this).getString("pref_useragent", "");
        if (regular.contains("Android")) {mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");}
        if (regular.contains("Chrome")) {mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");}
        if (regular.contains("Firefox")) {mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; rv:21.0) Gecko/20100101 Firefox/21.0");}
        if (regular.contains("IOS")) {mWebView.getSettings().setUserAgentString("Mobile/7A341 Safari/528.16 AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us)");}
        if (regular.contains("Opera")) {mWebView.getSettings().setUserAgentString("Opera/9.80 (Windows NT 6.1) Presto/2.12.388 Version/12.15"); }
        if (regular.contains("Opera Mini")) {mWebView.getSettings().setUserAgentString("Opera/9.80 (Android; Opera\nMini/7.5.32193/28.3126; U)\nPresto/2.8.119 Version/11.1010");}
        if (regular.contains("Internet Explorer")) {mWebView.getSettings().setUserAgentString("Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; Trident/6.0)");}
        if (regular.contains("Safari")) {mWebView.getSettings().setUserAgentString("Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5355d Safari/8536.25");}
    }

    /**
     * Fills a 500-entry autocomplete array by mode. "History" takes the host of each history slot.
     * "Combined" takes History.hindex history hosts, then popular sites, then empty strings; with
     * hindex 3 and two sites, entries 0 to 2 are hosts, 3 and 4 sites, 5 to 499 "". "PopSites"
     * uses the site list alone, and "Google" turns suggestions on.
     */
    private void ReadSettingAddrBar() {
        String regular = PreferenceManager.getDefaultSharedPreferences(context_this).getString("pref_list_autocomplete", "Google");
        String[] arr = new String[500];
        if (regular.contains("History")) {
            for (int i = 0; i < 500; i++) {
                String target_str = Utils.getHost(History.getLinkElementFromIndex(context_this, i));
                arr[i] = target_str;
            }
        }
        if (regular.contains("Google")) { UseGoogle = 1; }
        if (regular.contains("Combined")) {
            int popi=0;
            String[] pop = context_this.getResources().getStringArray(R.array.site_array);
            for (int i = 0; i < 500; i++) {
                if (i<History.hindex) {
                    String target_str = Utils.getHost(History.getLinkElementFromIndex(context_this,i));
                    arr[i] = target_str;
                } else if (i<500 && popi < pop.length) {
                    arr[i] = pop[popi];
                    popi++;
                } else { arr[i] = ""; }
            }
        }
        if (regular.contains("PopSites")) {
            arr = context_this.getResources().getStringArray(R.array.site_array);
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>
                        (context_this, android.R.layout.simple_dropdown_item_1line, arr);
        url_str.setAdapter(adapter);
    }

    /** Returns whether the bitmap was fetched and written to path. */
    private boolean StoreBitmap(String from_url, String path, boolean no_icon) {
        // Downloads a bitmap and writes it to path, as JPEG for saved images (no_icon true) or PNG
        // for favicons, both at quality 100. It runs on worker threads, so notices go through
        // runOnUiThread.
        try{
            // A failed fetch gives null, and compress then throws inside the inner try, so the
            // error notice appears and false is returned.
            Bitmap bitmap = DownloadBitmap(from_url);
            try{
                FileOutputStream out = new FileOutputStream(path);
                try {
                    if (no_icon) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                } finally { out.close(); }
                // Runs the media scanner on the written file, so a saved image can show up in
                // gallery apps.
                Utils.startScanner(context_this, path);

                // Only saved images report success with the folder name; favicon writes stay
                // silent.
                if (no_icon) {
                    try{
                        ((Activity) context_this).runOnUiThread(new Runnable() {
                            public void run() { MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_imagesaved) + "\n" + Utils.app_folder);}
                        });
                    }
                    catch(Exception e1) {
                        MainActivity.LogInfo("<StoreBitmap>", e1.getMessage());
                    }
                }
                return true;
            }catch (Exception e1) {
                MainActivity.LogInfo("<StoreBitmap>", e1.getMessage());
                ShowInfoOnUiThread("Error: " + e1.toString());
            }
        }catch (IOException e1) {
            MainActivity.LogInfo("<StoreBitmap>", e1.getMessage());
            ShowInfoOnUiThread("Error: " + e1.toString());
        }
        return false;
    }

    /** Shows a failed fetch's error on the UI thread: the favicon threads fetch bitmaps too. */
    private void ShowInfoOnUiThread(final String text) {
        ((Activity) context_this).runOnUiThread(new Runnable() {
            public void run() { MainActivity.ShowInfo(context_this, text); }
        });
    }

    /**
     * Fetches a URL with the Apache HttpClient and decodes the body; it returns null on any
     * failure, including out of memory, and decodeStream also returns null for non-image data. A
     * bad argument is only logged, while other failures also show a notice.
     */
    private Bitmap DownloadBitmap(String fileUrl) throws IOException {
        try {
            // Converting through URL and URI rejects malformed addresses before any request is
            // sent.
            HttpGet httpRequest = new HttpGet(new URL(fileUrl).toURI());
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpRequest);
            // BufferedHttpEntity reads the whole body into memory, so the decoder gets a
            // repeatable stream.
            BufferedHttpEntity buffer = new BufferedHttpEntity(response.getEntity());
            return BitmapFactory.decodeStream(buffer.getContent());
        } catch (IllegalArgumentException e) {
            MainActivity.LogInfo("<DownloadBitmap>", e.getMessage());
        } catch (URISyntaxException e) {
            MainActivity.LogInfo("<DownloadBitmap>", e.getMessage());
            ShowInfoOnUiThread(e.toString());
        } catch (OutOfMemoryError e) {
            ShowInfoOnUiThread(e.toString());
        } catch (Exception e) {
            ShowInfoOnUiThread(e.toString());
        }
        return null;
    }

    /**
     * Image menu: save it, save then open it in a new tab, or set it as wallpaper; the target
     * address is kept in CurrentString for the callback.
     */
    private void ShowWebImageMenu(String current_url) {
        CurrentString = current_url;
        MainActivity.iconContextMenu  = new IconContextMenu((Activity) context_this, MainActivity.CONTEXT_MENU_WEB_IMG);

        String[] arr = context_this.getResources().getStringArray(R.array.context_menu_web_image);
        Resources res = context_this.getResources();

        MainActivity.iconContextMenu.addItem(res, arr[0], R.drawable.save_pic, 1);
        MainActivity.iconContextMenu.addItem(res, arr[1], R.drawable.show_pic, 2);
        MainActivity.iconContextMenu.addItem(res, arr[2], R.drawable.wallpaper, 3);

        MainActivity.iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            public void onClick(int menuId) {
                switch (menuId) {
                    case 1:
                        if (WorkFiles.isSDAval()) {
                            // Saves with a wait notice and does not open the file afterwards.
                            DownloadImage downloadImage = new DownloadImage(context_this,CurrentString,true,false);
                            downloadImage.execute();
                        } else { MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_error_sd)); }
                        break;
                    case 2:
                        // Showing needs storage and a network address, because the saved file is
                        // opened from the app folder; otherwise the storage error is shown.
                        if (WorkFiles.isSDAval() && Utils.isValidNetUrl(CurrentString)) {
                            DownloadImage downloadImage = new DownloadImage(context_this,CurrentString,true,true);
                            downloadImage.execute();
                        } else { MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_error_sd)); }
                        break;
                    case 3:
                        // The image is fetched off the UI thread, which may not use the network.
                        new Thread(new Runnable() { public void run() {
                        try{
                            // Wallpaper needs a connection and a network address; a failed
                            // download reports the image failure notice instead.
                            if (Utils.isOnline(context_this) && Utils.isValidNetUrl(CurrentString)) {
                                Bitmap mBitmap = DownloadBitmap(CurrentString);
                                if (mBitmap != null) {
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(MainActivity.thisActivity.getApplicationContext());
                                    // setBitmap can throw IOException, which the catch below turns
                                    // into the same failure notice.
                                    myWallpaperManager.setBitmap(mBitmap);
                                } else {ShowInfoOnUiThread(context_this.getString(R.string.app_imagefail));}
                            } else { ShowInfoOnUiThread(context_this.getString(R.string.app_imagefail)); }
                        }
                        catch(IOException e1) {
                            MainActivity.LogInfo("<SaveBitmapThread>", e1.getMessage());
                            ShowInfoOnUiThread(context_this.getString(R.string.app_imagefail));
                        }
                        }}).start();
                        break;
                }
            }
        });
        MainActivity.thisActivity.showDialog(MainActivity.CONTEXT_MENU_WEB_IMG);
    }

    /**
     * Link menu: open in new tab, open here, copy, download, send, select text; the link is kept
     * in CurrentString for the callback.
     */
    private void ShowWebContextMenu(String current_url) {
        CurrentString = current_url;
        MainActivity.iconContextMenu  = new IconContextMenu((Activity) context_this, MainActivity.CONTEXT_MENU_WEB);

        String[] arr = context_this.getResources().getStringArray(R.array.context_menu_web);
        Resources res = context_this.getResources();

        MainActivity.iconContextMenu.addItem(res, arr[0], R.drawable.tab_go, 1);
        MainActivity.iconContextMenu.addItem(res, arr[1], R.drawable.link, 2);
        MainActivity.iconContextMenu.addItem(res, arr[2], R.drawable.copy, 3);
        MainActivity.iconContextMenu.addItem(res, arr[3], R.drawable.downl, 4);
        MainActivity.iconContextMenu.addItem(res, arr[4], R.drawable.send, 5);
        MainActivity.iconContextMenu.addItem(res, arr[5], R.drawable.select_text, 6);

        MainActivity.iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            public void onClick(int menuId) {
                switch (menuId) {
                    case 1:
                        // addNewTab is called first, then the tab is reached through
                        // MainActivity.TabIndex and tabInterface.thisGetTab to hide its panel and
                        // start the load.
                        MainActivity.addNewTab(context_this);
                        MainActivity.tabInterface.getTabFromList(MainActivity.TabIndex).HideExpressPanel();
                        MainActivity.tabInterface.thisGetTab().StartLoadFromUrl(CurrentString);
                        break;
                    case 2:
                        StartLoadFromUrl(CurrentString);
                        break;
                    case 3:
                        clipboard.setText(CurrentString);
                        MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_copyok));
                        break;
                    case 4:
                        // Only addresses that pass Utils.isValidUrl are downloaded; others are
                        // ignored.
                        if (Utils.isValidUrl(CurrentString)) {
                            Utils.getFileFromUrl(context_this, CurrentString);
                        }
                        break;
                    case 5:
                        // The check tests the current page URL, but the text sent is the
                        // long-pressed link.
                        if (getTHISUrl() != null) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, CurrentString);
                            sendIntent.setType("text/plain");
                            MainActivity.thisActivity.startActivity(sendIntent);
                            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        } else {
                            MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_snd_content));
                        }
                        break;
                    case 6:
                        SelectText();
                        break;
                }
            }
        });
        MainActivity.thisActivity.showDialog(MainActivity.CONTEXT_MENU_WEB);
    }

    /**
     * Opens the Menu_Tools activity; no page data is passed.
     */
    public void ShowMainContextMenu() {
        Intent act_tools = new Intent(context_this, Menu_Tools.class);
        MainActivity.thisActivity.startActivity(act_tools);
    }

    /**
     * Single-item menu that opens a geo: URI in a map app, if one can handle it.
     */
    private void ShowGeoContextMenu(String current_geo) {
        CurrentString = current_geo;
        MainActivity.iconContextMenu  = new IconContextMenu((Activity) context_this, MainActivity.CONTEXT_MENU_GEO);

        String[] arr = context_this.getResources().getStringArray(R.array.context_menu_geo);
        Resources res = context_this.getResources();

        MainActivity.iconContextMenu.addItem(res, arr[0], R.drawable.geo, 1);

        MainActivity.iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            public void onClick(int menuId) {
                switch (menuId) {
                    case 1:
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CurrentString));
                        // Utils.checkForApp is tested first, so a missing app shows a notice
                        // instead of ActivityNotFoundException.
                        if (Utils.checkForApp(mapIntent, context_this)) {
                            MainActivity.thisActivity.startActivity(mapIntent);
                            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        } else {
                            MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_installed_fail));
                        }
                        break;
                }
            }
        });
        MainActivity.thisActivity.showDialog(MainActivity.CONTEXT_MENU_GEO);
    }

    /**
     * Phone menu: open the dialer with the number, or add a contact through the older
     * Contacts.People provider.
     */
    private void ShowPhoneContextMenu(String current_phone) {
        CurrentString = current_phone;
        MainActivity.iconContextMenu  = new IconContextMenu((Activity) context_this, MainActivity.CONTEXT_MENU_PHONE);

        String[] arr = context_this.getResources().getStringArray(R.array.context_menu_phone);
        Resources res = context_this.getResources();

        MainActivity.iconContextMenu.addItem(res, arr[0], R.drawable.call, 1);
        MainActivity.iconContextMenu.addItem(res, arr[1], R.drawable.add_contact, 2);

        MainActivity.iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            public void onClick(int menuId) {
                switch (menuId) {
                    case 1:
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CurrentString));
                        MainActivity.thisActivity.startActivity(dialIntent);
                        MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        break;
                    case 2:
                        // The contact is inserted with the fixed name "Name" and the number in the
                        // "phone" extra.
                        Intent addContactIntent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        addContactIntent.putExtra(Contacts.People.NAME, "Name");
                        addContactIntent.putExtra("phone", CurrentString);
                        MainActivity.thisActivity.startActivity(addContactIntent);
                        break;
                }
            }
        });
        MainActivity.thisActivity.showDialog(MainActivity.CONTEXT_MENU_PHONE);
    }

    /**
     * E-mail menu: compose to the address with a preset subject and body, share the address as
     * text, or add a contact.
     */
    private void ShowEmailContextMenu(String current_mail) {
        CurrentString = current_mail;
        MainActivity.iconContextMenu  = new IconContextMenu((Activity) context_this, MainActivity.CONTEXT_MENU_MAIL);

        String[] arr = context_this.getResources().getStringArray(R.array.context_menu_email);
        Resources res = context_this.getResources();

        MainActivity.iconContextMenu.addItem(res, arr[0], R.drawable.send, 1);
        MainActivity.iconContextMenu.addItem(res, arr[1], R.drawable.mail_send, 2);
        MainActivity.iconContextMenu.addItem(res, arr[2], R.drawable.add_contact, 3);

        MainActivity.iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            public void onClick(int menuId) {
                switch (menuId) {
                    case 1:
                        Intent it = new Intent(Intent.ACTION_SEND);
                        it.putExtra(Intent.EXTRA_EMAIL, new String[] {CurrentString});
                        it.putExtra(Intent.EXTRA_SUBJECT, context_this.getString(R.string.app_intent_mail_sub));
                        it.putExtra(Intent.EXTRA_TEXT, context_this.getString(R.string.app_intent_mail_text));
                        it.setType("text/plain");
                        MainActivity.thisActivity.startActivity(it);
                        MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        break;
                    case 2:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, CurrentString);
                        sendIntent.setType("text/plain");
                        MainActivity.thisActivity.startActivity(sendIntent);
                        MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        break;
                    case 3:
                        // On tablets the contact option shows the same notice used for phone
                        // numbers.
                        if (!Utils.isTablet(context_this)) {
                            Intent addContactIntent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                            addContactIntent.putExtra(Contacts.People.NAME, "Name: " + CurrentString);
                            addContactIntent.putExtra("email", CurrentString);
                            MainActivity.thisActivity.startActivity(addContactIntent);
                            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        } else {
                            MainActivity.ShowInfo(context_this,context_this.getString(R.string.app_tabl_depr)+"\n"+context_this.getString(R.string.app_tabl_depr2));
                        }
                        break;
                }
            }
        });
        MainActivity.thisActivity.showDialog(MainActivity.CONTEXT_MENU_MAIL);
    }

    /**
     * Opens Menu_Action with the current page title and URL as the "Title" and "Url" extras.
     */
    public void ShowContextMenu() {
        Intent act_act = new Intent(context_this, Menu_Action.class);
        act_act.putExtra("Title",mWebView.getTitle());
        act_act.putExtra("Url",getTHISUrl());
        MainActivity.thisActivity.startActivity(act_act);
    }

    /**
     * "EMPTY" marks an unused slot, so an empty or "EMPTY" link opens the editor instead of
     * loading anything.
     */
    private void ExpressLinkGo(int id) {
        String link = getExpressLink(id);
        if (!Utils.isEmpty(link) && !link.equalsIgnoreCase("EMPTY")) {
            HideExpressPanel();
            StartLoadFromUrl(getExpressLink(id));
        } else {
            ShowExpressPanelEditor(id);
        }
    }

    /**
     * Links are stored per slot under "link" plus the slot number, e.g. slot 3 uses "link3", with
     * "EMPTY" as the default.
     */
    private String getExpressLink(int id){
        String StringResult = Utils.PrefReadString(context_this, "ExpressLinks", "link"+Integer.toString(id), "EMPTY");
        MainActivity.LogInfo("EXPRESS link get","readed: "+StringResult+" id: "+id);
        return StringResult;
    }

    /**
     * Clearing resets the slot icon to the add image and stores "EMPTY"; both paths then reload
     * icons for all nine slots.
     */
    public void SaveExpressLink(String link, int id, boolean clear) {
        if (clear) {
            getExpressButton(id).setImageResource(R.drawable.exp_add);
            Utils.PrefWriteString(context_this, "ExpressLinks", "link" + Integer.toString(id), "EMPTY");
        } else {
            Utils.PrefWriteString(context_this, "ExpressLinks", "link" + Integer.toString(id), link);
        }
        LoadIconList();
    }

    private void LoadIconList() {
        for (int i=1; i<10; i++) {
            String link = getExpressLink(i);
            if (link!=null) {
                if (!link.equalsIgnoreCase("EMPTY") && !Utils.isEmpty(link)) {
                    if (link.startsWith("http://") || link.startsWith("https://")) {
                        new LoadFIcon(context_this, i, "http://" + Utils.getShortHost(link)).execute();
                    } else {
                        if (link.startsWith("omega:") || link.startsWith("omega://")) {
                            getExpressButton(i).setImageResource(R.drawable.web_unknown);
                        } else {
                            getExpressButton(i).setImageResource(R.drawable.web_unknown);
                        }
                    }
                }
            }
        }
    }

    /**
     * Slot menu: edit, clear or show the link; AnyID records the slot because the callback runs
     * after this method returns.
     */
    private void ShowExpressPanelDialog(int id) {
        AnyID=id;
        CurrentString = getExpressLink(AnyID);
        MainActivity.iconContextMenu  = new IconContextMenu((Activity) context_this, MainActivity.CONTEXT_MENU_EXPANEL);

        String[] arr = context_this.getResources().getStringArray(R.array.express_editor_menu);
        Resources res = context_this.getResources();

        MainActivity.iconContextMenu.addItem(res, arr[0], R.drawable.edit, 1);
        MainActivity.iconContextMenu.addItem(res, arr[1], R.drawable.clear_ico, 2);
        MainActivity.iconContextMenu.addItem(res, arr[2], R.drawable.info, 3);

        MainActivity.iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            public void onClick(int menuId) {
                switch (menuId) {
                    case 1:
                        ShowExpressPanelEditor(AnyID);
                        break;
                    case 2:
                        SaveExpressLink("EMPTY", AnyID, true);
                        break;
                    case 3:
                        String link = getExpressLink(AnyID);
                        new AlertDialog.Builder(context_this).setMessage(link)
                                .setPositiveButton("OK", null).show();
                        break;
                }
            }
        });
        MainActivity.thisActivity.showDialog(MainActivity.CONTEXT_MENU_EXPANEL);
    }

    /**
     * ExpressEditor reads the slot from its static Edited field; OnResumeLoadProc reloads icons
     * only while that field is 0.
     */
    private void ShowExpressPanelEditor(int ID) {
        ExpressEditor.Edited = ID;
        Intent act_exp = new Intent(context_this, ExpressEditor.class);
        MainActivity.thisActivity.startActivity(act_exp);
    }

    /**
     * Maps a slot number to its button; numbers outside 1 to 9 give null.
     */
    private ImageButton getExpressButton(int id){
        return (id==1) ? ExpressBtn1 :
                (id==2) ? ExpressBtn2 :
                        (id==3) ? ExpressBtn3 :
                                (id==4) ? ExpressBtn4 :
                                        (id==5) ? ExpressBtn5 :
                                                (id==6) ? ExpressBtn6 :
                                                        (id==7) ? ExpressBtn7 :
                                                                (id==8) ? ExpressBtn8 :
                                                                        (id==9) ? ExpressBtn9 : null;
    }

    /**
     * Stops the WebView and resets LoadingPageNow and the progress bar; callers switch the go icon
     * themselves.
     */
    public void StopLoading() {
        mWebView.stopLoading();
        LoadingPageNow = 0;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the express panel so the reload is visible, and checks the connection first unless the
     * page is a local file.
     */
    public void Refresh() {
        if (ExpressPanelShowed) { HideExpressPanel(); }
        String url = getTHISUrl();
        if (!url.startsWith("file:///")) {
            ConnectionChecker(url);
        }
        mWebView.reload();
    }

    /**
     * Applies deletion requests left in DataManager's static flags, then clears each flag so each
     * deletion runs once; it is called from the AfterManangeData task.
     */
    public void DeleteUserData() {
        if (DataManager.DeleteCache) {
            WorkFiles.deleteDir(context_this.getCacheDir());
            DataManager.DeleteCache = false;
        }
        if (DataManager.DeleteCookie) {
            RemoveCookies();
            DataManager.DeleteCookie = false;
        }
        if (DataManager.DeleteFormData) {
            mWebView.clearFormData();
            DataManager.DeleteFormData = false;
        }
    }

    /**
     * Resumes WebView timers, calls onResume on versions above 10, and chooses the start view.
     * HLURL loads only when the express panel is hidden, no load is running and the tab was not
     * restored.
     */
    private void OnResumeLoadProc() {
        mWebView.resumeTimers();
        if (Utils.getAndroidVer() > 10) {
            mWebView.onResume();
        }
        ReadSettingsStart();
        // Icons are reloaded only while the panel is visible and no slot is being edited.
        if (ExpressEditor.Edited == 0 && ExpressPanelShowed) {
            LoadIconList();
        }
        if (!ExpressPanelShowed && LoadingPageNow != 1 && !MainActivity.Restored ) {
            StartLoadFromUrl(HLURL);
        }
    }

    /**
     * Applies the night or day theme to the layout and buttons, installs fresh chrome and view
     * clients, shows the one-time Wi-Fi and hints dialogs, then runs OnResumeLoadProc and starts
     * the user-data deletion task.
     */
    private void ResumeProc() {
        if (Utils.PrefReadDefaultB(context_this, "pref_night_mode", false)) {
            mainL = (LinearLayout) main_view.findViewById(R.id.mainLayout1);
            mainL.setBackgroundResource(R.drawable.background_dark);
            go_to.setBackgroundResource(R.drawable.btn_style_night);
            BSearchPrev.setBackgroundResource(R.drawable.btn_style_night);
            BSearchNext.setBackgroundResource(R.drawable.btn_style_night);
            BSearchHide.setBackgroundResource(R.drawable.btn_style_night);
            BBack.setBackgroundResource(R.drawable.btn_style_night);
            BPrev.setBackgroundResource(R.drawable.btn_style_night);
            ExpressBtn1.setBackgroundResource(R.drawable.btn_express_night);
            ExpressBtn2.setBackgroundResource(R.drawable.btn_express_night);
            ExpressBtn3.setBackgroundResource(R.drawable.btn_express_night);
            ExpressBtn4.setBackgroundResource(R.drawable.btn_express_night);
            ExpressBtn5.setBackgroundResource(R.drawable.btn_express_night);
            ExpressBtn6.setBackgroundResource(R.drawable.btn_express_night);
            ExpressBtn7.setBackgroundResource(R.drawable.btn_express_night);
            ExpressBtn8.setBackgroundResource(R.drawable.btn_express_night);
            ExpressBtn9.setBackgroundResource(R.drawable.btn_express_night);
            ExpressButtonHome.setBackgroundResource(R.drawable.btn_express_night);
            ExpressButtonPref.setBackgroundResource(R.drawable.btn_express_night);
            ExpressButtonVoice.setBackgroundResource(R.drawable.btn_express_night);
        } else {
            mainL = (LinearLayout) main_view.findViewById(R.id.mainLayout1);
            mainL.setBackgroundResource(R.drawable.background_light);
            mainL.setBackgroundResource(R.drawable.background_light);
            go_to.setBackgroundResource(R.drawable.btn_style);
            BSearchPrev.setBackgroundResource(R.drawable.btn_style);
            BSearchNext.setBackgroundResource(R.drawable.btn_style);
            BSearchHide.setBackgroundResource(R.drawable.btn_style);
            BBack.setBackgroundResource(R.drawable.btn_style);
            BPrev.setBackgroundResource(R.drawable.btn_style);
            ExpressBtn1.setBackgroundResource(R.drawable.btn_express);
            ExpressBtn2.setBackgroundResource(R.drawable.btn_express);
            ExpressBtn3.setBackgroundResource(R.drawable.btn_express);
            ExpressBtn4.setBackgroundResource(R.drawable.btn_express);
            ExpressBtn5.setBackgroundResource(R.drawable.btn_express);
            ExpressBtn6.setBackgroundResource(R.drawable.btn_express);
            ExpressBtn7.setBackgroundResource(R.drawable.btn_express);
            ExpressBtn8.setBackgroundResource(R.drawable.btn_express);
            ExpressBtn9.setBackgroundResource(R.drawable.btn_express);
            ExpressButtonHome.setBackgroundResource(R.drawable.btn_express);
            ExpressButtonPref.setBackgroundResource(R.drawable.btn_express);
            ExpressButtonVoice.setBackgroundResource(R.drawable.btn_express);
        }
        // A new NChrome and NWebClient are made on every call, so callback state such as the
        // cached video poster starts empty again.
        mWebView.setWebChromeClient(new NChrome());
        mWebView.setWebViewClient(new NWebClient());

        boolean ShowHints = Utils.PrefReadBool(context_this, "Hints_v2", "pref_hints", false);
        boolean ShowWifiQuery = Utils.PrefReadBool(context_this, "WiFi","ShowWifiQuery", false);
        // The Wi-Fi question cannot be dismissed and is marked as shown as soon as it is
        // displayed; the answer is stored as "WiFi" through PrefWriteDefault.
        if (!ShowWifiQuery) {
            new AlertDialog.Builder(context_this).setTitle(context_this.getString(R.string.app_has_wifi))
                    .setCancelable(false)
                    .setPositiveButton(R.string.app_exit_y,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Utils.PrefWriteDefault(context_this, "WiFi", "Boolean", true, null, 0);
                                }
                            })
                    .setNegativeButton(R.string.app_exit_n, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Utils.PrefWriteDefault(context_this, "WiFi", "Boolean", false, null, 0);
                        }
                    }).show();
            Utils.PrefWriteBool(context_this, "WiFi","ShowWifiQuery", true);
        }
        // On first run tablets are first offered the bottom panel, and accepting it stores
        // pref_panel and opens the hints; phones go straight to the hints.
        if (!ShowHints) {
            if (Utils.isTablet(context_this)) {
                new AlertDialog.Builder(context_this).setIcon(R.drawable.network)
                        .setTitle(context_this.getString(R.string.app_panel_on))
                        .setMessage(context_this.getString(R.string.app_panel_detect1)+"\n"+
                                context_this.getString(R.string.app_panel_detect2))
                        .setNegativeButton(context_this.getString(R.string.app_exit_n), null)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // pref_panel is written through Utils.PrefWriteDefault and also
                                // straight into the default preferences below.
                                Utils.PrefWriteDefault(context_this, "pref_panel", "boolean", true, null, 0);
                                scrollV.setVisibility(View.VISIBLE);
                                SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context_this);
                                SharedPreferences.Editor ed_s = prfs.edit();
                                ed_s.putBoolean("pref_panel",true);
                                ed_s.commit();
                                ShowListOfHints();
                            }
                        }).show();
            } else {
                ShowListOfHints();
            }
            // Marking hints as shown happens at once, before the user answers the tablet dialog.
            ShowHints = true;
            Utils.PrefWriteBool(context_this, "Hints_v2", "pref_hints", ShowHints);
        }

        OnResumeLoadProc();

        // A fresh task is made on each resume; execute throws if a task is reused, and that is
        // caught and logged.
        AfterManangeData DeleteAfterData = new  AfterManangeData();
        try {
            DeleteAfterData.execute();
        } catch(Exception e) {
            MainActivity.LogInfo("<AfterManangeData>",e.getMessage());
            MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_thread)+"in ManangerDataThread \n"+e.getCause().toString());
        }
    }

    public void ShowListOfHints() {
        // Hints reads its starting hint from the static N_HINT, so the list starts from the first
        // hint.
        Hints.N_HINT = 1;
        Intent hnts = new Intent(context_this, Hints.class);
        MainActivity.thisActivity.startActivity(hnts);
        MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @SuppressWarnings("deprecation")
    private void SelectText() {
        MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_select_text));
        try{
            WebView.class.getMethod("selectText").invoke(mWebView);
        } catch (Exception e0) {
            try {
                Method m = WebView.class.getMethod("emulateShiftHeld", (Class[]) null);
                m.setAccessible(true);
                m.invoke(mWebView,(Object[])null);
            } catch (Exception e) {
                MainActivity.LogInfo("<SelectTextError>", e.getMessage());
                e.printStackTrace();
                shiftPressEvent.dispatch(mWebView);
            }
        }
    }

    /**
     * Reads the selection through a method looked up by Utils.CallMethod; if invoking it fails,
     * the placeholder " =( " is returned.
     */
    private String getSelectedText() {
        String str=" =( ";
        Method m = Utils.CallMethod(WebView.class, "getSelection");
        m.setAccessible(true);
        try {
            str = (String)m.invoke(mWebView);
        } catch (Throwable ignored) {
            MainActivity.LogInfo("<getSelectedText>", ignored.getMessage());
            ignored.printStackTrace();
        }
        return str;
    }

    // Asks the user for HTTP authentication credentials
    private void showHttpAuthentication(final HttpAuthHandler handler, final String host,
                                        final String realm, String title, String name, String password, int focusId) {
        // Prefills saved username and password if given. With no title, host replaces "%s1" and
        // realm "%s2" in the app_auth text. Every path, OK, negative or cancel, answers the
        // handler, so the request never stays pending.
        LayoutInflater factory = LayoutInflater.from(context_this);
        final View v = factory.inflate(R.layout.http_authentication, null);
        if (name != null) { ((EditText) v.findViewById(R.id.username_edit)).setText(name);}
        if (password != null) { ((EditText) v.findViewById(R.id.password_edit)).setText(password);}
        String titleText = title;
        if (titleText == null) {
            titleText = MainActivity.thisActivity.getText(R.string.app_auth)
                    .toString()
                    .replace("%s1",host)
                    .replace("%s2",realm);
        }
        final AlertDialog dialog = new AlertDialog.Builder(context_this)
                .setTitle(titleText)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(v)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String nm = ((EditText) v.findViewById(R.id.username_edit)).getText().toString();
                        String pw = ((EditText) v.findViewById(R.id.password_edit)).getText().toString();
                        handler.proceed(nm, pw);
                    }})
        .setNegativeButton(R.string.app_exit_n, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                handler.cancel();
            }})
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
            }}).create();
        // Sets the soft input mode before show so the keyboard opens with the dialog.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // focusId is looked up in the dialog; 0 means the username field gets focus.
        if (focusId != 0) {
            dialog.findViewById(focusId).requestFocus();
        } else {
            v.findViewById(R.id.username_edit).requestFocus();
        }
    }

    //main chrome
    private class NChrome extends WebChromeClient {

        /**
         * Default video poster, decoded from resources on first request and then reused by this
         * client.
         */
        private Bitmap mDefaultVideoPoster;

        /**
         * Hands the full-screen video view to VideoV through its static video_v field before
         * starting that activity, which must read the field.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            super.onShowCustomView(view, callback);
            VideoV.video_v = view;
            Intent dlg = new Intent(context_this, VideoV.class);
            MainActivity.thisActivity.startActivity(dlg);
            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }

        /**
         * Opens a new tab and hands its WebView to the transport; sendToTarget then sends the new
         * window's content there. Returning true tells the WebView the window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            MainActivity.addNewTab(context_this);
            MainActivity.tabInterface.getTabFromList(MainActivity.TabIndex).HideExpressPanel();
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(MainActivity.tabInterface.thisGetTab().mWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public Bitmap getDefaultVideoPoster()
        {
            if (mDefaultVideoPoster == null) {
                mDefaultVideoPoster = BitmapFactory.decodeResource(
                        context_this.getResources(), R.drawable.default_video_poster);
            }
            return mDefaultVideoPoster;
        }

        //upload and shared files

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            MainActivity.thisActivity.startActivityForResult(Intent.createChooser(i, context_this.getString(R.string.app_select_file)), MainActivity.FILECHOOSER_RESULTCODE);
        }

        /**
         * One-argument form of the chooser, forwarded with an empty accept type.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) { openFileChooser(uploadMsg, ""); }

        /**
         * Asks once per request; yes grants and no or cancel denies, each with retain false so
         * nothing is remembered and the next request asks again.
         */
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(context_this).setIcon(R.drawable.geo)
                    .setTitle(origin)
                    .setPositiveButton(R.string.app_exit_y,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, true, false);
                                }
                            })
                    .setNegativeButton(R.string.app_exit_n,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, false, false);
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    }).show();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles longer than 17 characters are cut to 17 plus "...", e.g. a 25-character title
            // shows as 20 characters. The caption is picked through tabInterface.thisTab().
            if(!Utils.isEmpty(title)) {
                String s = (title.length() > 17)?(title.substring(0, 17)+ "..."):title;
                MainActivity.tabCaptionInterface.getCaptionFromList(MainActivity.tabInterface.thisTab()).setText(s);
            }
        }

        /**
         * Grants twice the estimated size, e.g. a 5 MB estimate gets a 10 MB quota.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        //#progress bar
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the load counts as finished: cookies sync, ad hiding is scheduled 60000 ms
            // (one minute) later if ads are visible, and the bar, loading flag and go icon reset.
            // Each finished load posts another delayed hide.
            progressBar.setProgress(progress);
            if (progress == 100) {
                if (SaveCookies) {
                    CookieSyncManager.getInstance().sync();
                }
                if (LlayoutAd1.getVisibility() == View.VISIBLE) {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(mRunnable,60000);
                }
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                LoadingPageNow=0;
                go_to.setImageResource(R.drawable.refresh);
            }
        }

        //#alerts ****************************************************************
        //js prompt
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result)
        {
            // The "HTMLOUT" prompt injected in onPageFinished carries the page markup in
            // defaultValue; it is stored and confirmed without any dialog.
            if ("HTMLOUT".equals(message)) {
                new JavaScriptInterface().processHTML(defaultValue);
                result.confirm();
                return true;
            }
            // With UseRedir off, returning false leaves the prompt to the WebView's default
            // handling.
            if (UseRedir) {
                LayoutInflater factory = LayoutInflater.from(context_this);
                final View v = factory.inflate(R.layout.js_prompt, null);
                ((TextView) v.findViewById(R.id.prompt_message_text)).setText(message);
                ((EditText) v.findViewById(R.id.prompt_input_field)).setText(defaultValue);
                new AlertDialog.Builder(context_this)
                        .setTitle(url)
                        .setView(v)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String value = ((EditText) v.findViewById(R.id.prompt_input_field)).getText().toString();
                                        result.confirm(value);
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).show();
                return true;
            } else {
                return false;
            }
        }

        //js alert
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            // The alert is shown but the result is confirmed at once, so the script continues
            // without waiting for OK.
            if (UseRedir) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle(url).setMessage(message)
                        .setPositiveButton("OK", null).setCancelable(true).show();
                result.confirm();
                return true;
            } else {
                return false;
            }
        }

        //js unload
        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result)
        {
            // The page stays or unloads depending on OK (confirm) or Cancel (cancel); the dialog
            // is not marked uncancellable.
            if (UseRedir) {
                new AlertDialog.Builder(context_this)
                        .setTitle(url).setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                }).create().show();
                return true;
            } else {
                return false;
            }
        }

        //js confirm
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Confirm dialog: OK confirms and Cancel cancels; with UseRedir off the WebView
            // handles it.
            if (UseRedir) {
                new AlertDialog.Builder(context_this)
                        .setTitle(url).setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                }).create().show();
                return true;
            } else {
                return false;
            }
        }
        //#aleret end *************************************************************
    }

    /**
     * Not added to the WebView here; processHTML is called straight from onJsPrompt, and
     * clickOnAndroid posts a call to the page function wave() through mHandler.
     */
    private class JavaScriptInterface {
        public void processHTML(String html) {
            // Empty markup is ignored, so the last non-empty capture stays available for the
            // view-source item.
            if (!Utils.isEmpty(html)) {
                Soup.HtmlFromWebView = html;
            }
        }
        public void clickOnAndroid() {
            mHandler.post(new Runnable() {
                public void run() {
                    mWebView.loadUrl("javascript:wave()");
                }
            });
        }
    }

    /** NWeb Client Main **/
    private class NWebClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Credentials saved in the WebView for this host and realm are used only when both
            // parts are present; otherwise the user is asked.
            String[] credentials = mWebView.getHttpAuthUsernamePassword(host, realm);
            String username = null;
            String password = null;
            if (credentials != null && credentials.length == 2) {
                username = credentials[0];
                password = credentials[1];
            }
            if (username != null && password != null) {
                handler.proceed(username, password);
            } else {
                showHttpAuthentication(handler, host, realm, null, null, null, 0);
            }
        }

        /**
         * Adds one warning row for each problem flag set on the certificate error, then asks
         * whether to continue, view the certificate or cancel; cancelling the dialog also cancels
         * the load.
         */
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            LayoutInflater factory = LayoutInflater.from(context_this);
            final View warningsView = factory.inflate(R.layout.ssl_warnings, null);
            LinearLayout placeholder = (LinearLayout) warningsView.findViewById(R.id.placeholder);
            if (error.hasError(SslError.SSL_UNTRUSTED)) {
                LinearLayout ll = (LinearLayout) factory.inflate(R.layout.ssl_warning, null);
                ((TextView) ll.findViewById(R.id.warning)).setText(R.string.ssl_untrusted);
                placeholder.addView(ll);
            }
            if (error.hasError(SslError.SSL_IDMISMATCH)) {
                LinearLayout ll = (LinearLayout) factory.inflate(R.layout.ssl_warning, null);
                ((TextView) ll.findViewById(R.id.warning)).setText(R.string.ssl_mismatch);
                placeholder.addView(ll);
            }
            if (error.hasError(SslError.SSL_EXPIRED)) {
                LinearLayout ll = (LinearLayout) factory.inflate(R.layout.ssl_warning, null);
                ((TextView) ll.findViewById(R.id.warning)).setText(R.string.ssl_expired);
                placeholder.addView(ll);
            }
            if (error.hasError(SslError.SSL_NOTYETVALID)) {
                LinearLayout ll = (LinearLayout) factory.inflate(R.layout.ssl_warning, null);
                ((TextView) ll.findViewById(R.id.warning)).setText(R.string.ssl_not_yet_valid);
                placeholder.addView(ll);
            }
            new AlertDialog.Builder(context_this)
                    .setTitle(context_this.getString(R.string.security_warning))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(warningsView)
                    .setPositiveButton(R.string.ssl_continue,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    handler.proceed();
                                }
                            })
                    .setNeutralButton(R.string.view_certificate,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Shows the certificate, then the warning again for the choice.
                                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_ssl_show) + "\n" + error.getCertificate());
                                    // Showing the certificate calls this method again, which
                                    // builds a new dialog so the user can still decide.
                                    onReceivedSslError(view, handler, error);
                                }
                            })
                    .setNegativeButton(R.string.app_exit_n,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    handler.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            handler.cancel();
                        }
                    })
                    .show();
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, final Message continueMsg) {
            // Cancels the redirect chain first, then tells the user.
            cancelMsg.sendToTarget();
            new AlertDialog.Builder(context_this).setMessage(context_this.getString(R.string.app_many_redir))
                    .setPositiveButton("OK", null).show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Error notices appear only in debug mode, switched by omega:debug; each matching code
            // shows its own notice.
            if (MainActivity.DebugMode) {
                if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_AUTHENTICATION");
                }
                if (errorCode == WebViewClient.ERROR_BAD_URL) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_BAD_URL");
                }
                if (errorCode == WebViewClient.ERROR_CONNECT) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_CONNECT");
                }
                if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_FAILED_SSL_HANDSHAKE");
                }
                if (errorCode == WebViewClient.ERROR_FILE) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_FILE");
                }
                if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_FILE_NOT_FOUND");
                }
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_HOST_LOOKUP");
                }
                if (errorCode == WebViewClient.ERROR_IO) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_IO");
                }
                if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_PROXY_AUTHENTICATION");
                }
                if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_REDIRECT_LOOP");
                }
                if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_TIMEOUT");
                }
                if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_TOO_MANY_REQUESTS");
                }
                if (errorCode == WebViewClient.ERROR_UNKNOWN) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_UNKNOWN");
                }
                if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_UNSUPPORTED_AUTH_SCHEME");
                }
                if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_on_page) + " ERROR_UNSUPPORTED_SCHEME");
                }

            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // Each new page shows the ad container again if the timed hide had removed it.
            if (LlayoutAd1.getVisibility() == View.GONE) {
                LoadAd();
            }
            ShowAddressBar();
            if (SaveCookies) {
                // resetSync pushes back the next cookie sync while the page loads;
                // onProgressChanged syncs when it finishes.
                CookieSyncManager.getInstance().resetSync();
            }
            if (WorkFiles.isSDAval()) {
                Thread SaveIconThread = new Thread(new Runnable() {
                    public void run() { current_fav_icon = FuckinFavicon("http://" + Utils.getShortHost(url)); }
                });
                SaveIconThread.setPriority(10);
                SaveIconThread.start();
            }
            // The address bar is updated on every start, including redirects, through
            // setAddressString.
            if (url != null) {
                setAddressString(url);
            }
            progressBar.setVisibility(View.VISIBLE);
            // Marks the tab as loading so the go button acts as stop, and shows the progress bar.
            LoadingPageNow = 1;
            go_to.setImageResource(R.drawable.stop);
            MainActivity.LogInfo("onPageStarted","end loading...");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            MainActivity.LogInfo("onPageFinished","end loading start...");
            // Triggers the HTMLOUT prompt that NChrome.onJsPrompt intercepts; the value is the
            // html element's inner markup wrapped in head tags.
            mWebView.loadUrl("javascript:prompt('HTMLOUT', '<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            LoadingPageNow = 0;
            // The icon fetched since onPageStarted, if any, is resized and shown at the left of
            // the address field.
            if (current_fav_icon != null) {
                current_fav_icon = Utils.OptimizeFavIconSize(current_fav_icon);
                Drawable d = new BitmapDrawable(current_fav_icon);
                url_str.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                go_to.setImageResource(R.drawable.refresh);
            }

            // A new task is made for every finished page; it takes the current URL and title
            // inside doInBackground, not the url argument.
            HistoryThread thread_history = new HistoryThread();
            try {
                thread_history.execute(url);
            }catch (Exception e) {
                MainActivity.LogInfo("<HistoryThread>", e.getMessage());
                MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_err_thread)+e.getMessage());
            }
            MainActivity.LogInfo("onPageFinished","end loading end...");
            go_to.setImageResource(R.drawable.refresh);
            super.onPageFinished(view, url);
        }

        /**
         * Returns true when the URL was handled here and false to let the WebView load it. Video
         * watch links and market links go to outside apps; streaming links go to a player if one
         * exists. With UseRedir, wtai, mailto, geo and tel links get special handling and
         * everything else is loaded into this view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            boolean Result = true;

            // Video watch links never load in the page: an installed app opens them, otherwise a
            // notice is shown.
            if (url.startsWith("http://www.youtube.com/watch") || url.startsWith("http://m.youtube.com/watch") || url.startsWith("vnd.youtube:")) {
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (Utils.checkForApp(mapIntent, context_this)) {
                    MainActivity.thisActivity.startActivity(mapIntent);
                    MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                } else {
                    MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_installed_fail));
                }
                MainActivity.LogInfo("Content Catcher","End");
                Result = true;
            } else {
                if (url.startsWith("market://")) {
                    Utils.OpenStoreLink(MainActivity.thisActivity, url);
                    Result = true;
                } else {
                    // Streaming links open in an outside player only if one exists; otherwise they
                    // fall through to the UseRedir handling below.
                    if (url.startsWith("rtsp://") || url.startsWith("rtp://") || url.startsWith("sdp://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (Utils.checkForApp(intent, context_this)) {
                            MainActivity.thisActivity.startActivity(intent);
                            return true;
                        }
                    }
                    if (UseRedir) {
                        if (url.startsWith("wtai://wp/")) {
                            if (url.startsWith("wtai://wp/mc;")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("tel:" + url.substring("wtai://wp/mc;".length())));
                                MainActivity.thisActivity.startActivity(intent);
                                return true;
                            }
                            if (url.startsWith("wtai://wp/sd;")) { return false; }
                            if (url.startsWith("wtai://wp/ap;")) { return false; }
                        }
                        // mailto, geo and tel links open this class's menus and return true, so
                        // the WebView does not load them; on tablets tel links return false
                        // instead.
                        if (url.startsWith("mailto:")) { ShowEmailContextMenu(MailTo.parse(url).getTo()); }
                        else if (url.startsWith("geo:0,0?q=")) { ShowGeoContextMenu(url); }
                        else if (url.startsWith("tel:")) {
                            if (!Utils.isTablet(context_this)){
                                ShowPhoneContextMenu(url.substring("tel:".length()));
                            } else {
                                MainActivity.ShowInfo(context_this,context_this.getString(R.string.app_tabl_depr)+"\n"+context_this.getString(R.string.app_tabl_depr2));
                                Result = false;
                            }
                        }
                        else{
                            // Loading the URL here and returning true keeps navigation inside this
                            // view instead of leaving it to the default handling.
                            mWebView.loadUrl(url);
                        }
                    } else {
                        // With UseRedir off every remaining link is loaded by the WebView itself.
                        Result = false;
                    }
                }
            }

            return Result;
        }
    }
    /** Thread's **/

    public class HistoryThread extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            params[0] = getTHISUrl();
            String ttl = mWebView.getTitle();
            if (params[0] != null && ttl != null && !Incognito) {

                History.h_elements_count = History.getHistoryCounter(context_this);

                if ( Utils.CompareHistoryURL(context_this,1,params[0]) == 0 &&
                      Utils.CompareHistoryURL(context_this,2,ttl) == 0) {
                         //history
                         if (History.h_elements_count >= History.hindex) {History.h_elements_count=0;}

                         // History is a ring of History.hindex slots: when the counter reaches
                         // hindex it wraps to 0 before writing, e.g. with hindex 100 a counter of
                         // 100 writes slot 0 and then stores 1.
                         History.setLinkElement(context_this, params[0], History.h_elements_count);
                         History.setTitleElement(context_this, ttl, History.h_elements_count);

                         //next element
                         History.h_elements_count++;
                         //output
                         History.setHistoryCounter(context_this, History.h_elements_count);

                }//end compare
            }
            return null;
        }

    }

    public class AfterManangeData extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Deletion runs on the task's worker thread; DeleteUserData resets each request flag
            // after use.
            DeleteUserData();
            return null;
        }
    }

    /** THREADS END*/

    private class DownloadImage extends AsyncTask<URL, Integer, Long> {
        /**
         * Context used for the wait notice; the other notices use the enclosing tab's context.
         */
        private Context context;
        private String url_img;
        /**
         * Whether to show the wait notice before starting, and whether to open the saved file in a
         * new tab afterwards.
         */
        private boolean ShowDialog = true;
        private boolean OpenFile = false;

        public DownloadImage(Context ccxt, String url, boolean show_dialog, boolean open) {
            context = ccxt;
            url_img = url;
            ShowDialog = show_dialog;
            OpenFile = open;
        }

        @Override
        protected void onPreExecute() {
            if (ShowDialog) {
                MainActivity.ShowInfo(context, context.getString(R.string.app_wait));
            }
        }

        @Override
        protected Long doInBackground(URL... urls) {
            long result = 0;
            if (Utils.isOnline(context_this) && Utils.isValidNetUrl(url_img)) {
                File fl = new File(url_img);
                result = StoreBitmap(url_img, Utils.app_folder + fl.getName(), true) ? 1 : 0;
            } else {
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Long result) {
            if (result == 1) {
                MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_imagesaved));
                if (OpenFile) {
                    File fl = new File(url_img);
                    MainActivity.addNewTab(context_this);
                    MainActivity.tabInterface.getTabFromList(MainActivity.TabIndex).HideExpressPanel();
                    MainActivity.tabInterface.getTabFromList(MainActivity.TabIndex).StartLoadFromUrl("file:///" + Utils.app_folder + fl.getName());
                }
            } else {
                MainActivity.ShowInfo(context_this, context_this.getString(R.string.app_imagefail));
            }
        }
    }

    /**
     * Fetches a favicon for one express slot in the background, behind a modal progress dialog
     * that cannot be cancelled.
     */
    private class LoadFIcon extends AsyncTask<URL, Integer, Long> {
        private Context context;
        private ProgressDialog mProgressDialog;
        private String address;
        private int slot;
        private Bitmap pic;

        public LoadFIcon(Context cnxt, int id, String url) {
            context = cnxt;
            address = url;
            slot = id;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user, so onPostExecute must close it.
            mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.app_wait), true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Long doInBackground(URL... urls) {
            // The fetch runs on the task thread; pic is read only in onPostExecute, after the
            // thread finishes.
            pic = FuckinFavicon(address);
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // A missing icon falls back to the unknown-site image so the slot never keeps a stale
            // picture.
            if (pic != null) {
                getExpressButton(slot).setImageBitmap(pic);
            } else {
                getExpressButton(slot).setImageResource(R.drawable.web_unknown);
            }
            if (mProgressDialog!=null) {
                mProgressDialog.cancel();
            }
        }
    }

    /**
     * Caches favicons as the short host plus ".ico" in Utils.app_folder. A cached file is decoded;
     * otherwise, if online, "/favicon.ico" of page_url is fetched and saved as PNG then decoded,
     * and offline gives the bundled unknown icon. A failed fetch leaves no file, so null is
     * returned.
     */
    private Bitmap FuckinFavicon(String page_url) {
        Bitmap img = null;
        String file_ico = Utils.getShortHost(page_url)+".ico";
        String file_sd = Utils.app_folder+file_ico;
        if (!WorkFiles.IO_CheckFExists(file_sd)) {
            if (Utils.isOnline(context_this)) {
                try{
                    StoreBitmap(page_url+"/favicon.ico", file_sd, false);
                    img = BitmapFactory.decodeFile(file_sd);
                } catch (Exception e) { MainActivity.LogInfo("<FuckinFavIcon>", e.getMessage());}
            } else {
                img = BitmapFactory.decodeResource(context_this.getResources(), R.drawable.web_unknown);
            }
        } else {
            try{
                if (WorkFiles.IO_CheckFExists(file_sd)) {
                    img = BitmapFactory.decodeFile(file_sd);
                } else {
                    img = BitmapFactory.decodeResource(context_this.getResources(), R.drawable.web_unknown);
                }
            }catch(Exception e) {}
        }
        return img;
    }

    /**
     * Falls back to the unknown-page string when the WebView has no title yet.
     */
    public String getTHISTitle() {
        String title = mWebView.getTitle();
        if (Utils.isEmpty(title)) { title = context_this.getString(R.string.app_unknown); }
        return title;
    }

    /**
     * Falls back to MainActivity.HomeURL when the WebView has no URL, such as before the first
     * load.
     */
    public String getTHISUrl() {
        String url_t = mWebView.getUrl();
        if (url_t == null) { url_t = MainActivity.HomeURL; }
        return url_t;
    }

    /**
     * Online, it re-reads the traffic preference and asks once whether to save traffic on mobile
     * data. Offline, it shows a lost-connection dialog with settings and retry, unless CheckWifi
     * returns 0 after showing its own Wi-Fi prompt.
     */
    private void ConnectionChecker(final String url) {
        if (Utils.isOnline(context_this)) {
            MinimizeTraffic = PreferenceManager.getDefaultSharedPreferences(context_this).getBoolean("pref_traffic",false);

            boolean ShowEconTrafficDialog = Utils.PrefReadBool(context_this, "Traffic", "ShowEconQuery", false);
            if (!MinimizeTraffic && UseMobileNet() && !ShowEconTrafficDialog) {
                new AlertDialog.Builder(context_this).setIcon(R.drawable.network)
                        .setTitle(context_this.getString(R.string.app_hint_use_mobile))
                        .setMessage(context_this.getString(R.string.app_hint_use_mobile_sub))
                        .setNegativeButton(context_this.getString(R.string.app_exit_n), null)
                        .setPositiveButton(context_this.getString(R.string.app_exit_y),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Utils.PrefWriteDefault(context_this,"pref_traffic", "Boolean", true, null, 0);
                                    }
                                }).show();
                Utils.PrefWriteBool(context_this, "Traffic", "ShowEconQuery", true);
            }
        } else {
            if (CheckWifi() != 0) {
                new AlertDialog.Builder(context_this).setIcon(R.drawable.network)
                        .setTitle(context_this.getString(R.string.app_lost_conn))
                        .setMessage(context_this.getString(R.string.app_connect))
                        .setPositiveButton("OK", null)
                        .setNegativeButton(context_this.getString(R.string.app_open_net_sett),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Opens the phone settings screen by explicit class
                                            // name; failures are only printed.
                                            Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                                            intent.setClassName("com.android.phone", "com.android.phone.Settings");
                                            MainActivity.thisActivity.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                        .setNeutralButton(context_this.getString(R.string.app_req_again),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry stops any current load and loads the same address
                                        // straight into the WebView, without another connection
                                        // check.
                                        StopLoading();
                                        mWebView.loadUrl(url);
                                    }
                                })
                        .show();
            }
        }
    }

    /**
     * True when Wi-Fi is neither connected nor available while mobile data is available, i.e. the
     * page would use mobile data.
     */
    private boolean UseMobileNet() {
        ConnectivityManager connMgr = (ConnectivityManager) context_this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return !(wifi.isConnectedOrConnecting() && wifi.isAvailable()) && mobile.isAvailable();
    }

    /**
     * Returns 0 only when it has just shown the enable-Wi-Fi prompt, which appears when the WiFi
     * flag is set, Wi-Fi is off and the prompt has not been shown before; every other path returns
     * 1.
     */
    private int CheckWifi() {
        if (WiFi) {
            final WifiManager wifi =
                    (WifiManager) context_this.getSystemService(Context.WIFI_SERVICE);
            boolean ShowWifiQuery = Utils.PrefReadBool(context_this, "ShowDialogOnWiFi", "Query", false);

            if (!wifi.isWifiEnabled() && !ShowWifiQuery) {
                new AlertDialog.Builder(context_this).setIcon(R.drawable.network)
                        .setMessage(context_this.getString(R.string.app_wifi_notify)+"\n"+context_this.getString(R.string.app_wifi_notify_sub))
                        .setNegativeButton(context_this.getString(R.string.app_exit_n), null)
                        .setPositiveButton(context_this.getString(R.string.app_exit_y),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // setWifiEnabled switches on the device radio, which needs
                                        // the Wi-Fi state permission.
                                        wifi.setWifiEnabled(true);
                                    }
                                }).show();
                Utils.PrefWriteBool(context_this, "ShowDialogOnWiFi", "Query", true);
                return 0;
            }
        }
        return 1;
    }

    private void startVoiceRecognitionActivity() {
        // Uses the web-search language model with the prompt text "Omega"; the result goes to
        // MainActivity under VOICE_RECOGNITION_REQUEST_CODE.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Omega");
        MainActivity.thisActivity.startActivityForResult(intent, MainActivity.VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Only toggles the container's visibility; the banner was requested once in init.
     */
    public void LoadAd() { LlayoutAd1.setVisibility(View.VISIBLE); }

    public void UnloadAd() { LlayoutAd1.setVisibility(View.GONE); }

    //address bar
    public void HideAddressBar() { url_str.setVisibility(View.GONE); AddrStringVisible = 0; go_to.setVisibility(View.GONE); }

    /**
     * Shows the go button and address field together and sets AddrStringVisible to 1.
     */
    public void ShowAddressBar() { go_to.setVisibility(View.VISIBLE); url_str.setVisibility(View.VISIBLE); AddrStringVisible = 1; }

    //Express panel
    public void HideExpressPanel() { ExpressPanelShowed = false; Layout_Express.setVisibility(View.GONE); Layout_Browser.setVisibility(View.VISIBLE); }

    /**
     * The express panel and the browser area swap visibility, so only one shows at a time.
     */
    public void ShowExpressPanel() { ExpressPanelShowed = true; Layout_Express.setVisibility(View.VISIBLE); Layout_Browser.setVisibility(View.GONE); }

    //input string
    public void setAddressString(String txt) {
        if(!Utils.isEmpty(txt)) {
            url_str.setText(Utils.getHost(txt));
            Text_url_str = txt;
        } else {
            Text_url_str = "";
            url_str.setText(Text_url_str);
        }
    }

    /**
     * Returns the full address, not the host shown in the field.
     */
    private String getAddressString() { return Text_url_str; }

    private void HideKeyBoardUrlString() {
        InputMethodManager imm = (InputMethodManager)context_this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so it has no effect while the field is not attached.
        imm.hideSoftInputFromWindow(url_str.getWindowToken(), 0);
    }

    private void HideKeyBoardSearchString() {
        InputMethodManager imm = (InputMethodManager)context_this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_field.getWindowToken(), 0);
    }

    private void ShowKeyBoardUrlString() {
        // Only changes the window's input mode; it does not request focus or open the keyboard
        // directly.
        MainActivity.thisActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    //search string find in page
    private void WebViewZoomNow() {
        // Zooms in once with the close zoom density, so the first match is easier to see.
        if(!zoomed) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            mWebView.zoomIn();
            zoomed=true;
        }
    }

    private void SearchNext() {
        // Before a search has started it opens the search UI; after that it moves to the next
        // match, forward or backward.
        if (search_started) {
            HideKeyBoardSearchString();
            mWebView.findNext(true);
            WebViewZoomNow();
        } else { SearchStart(); }
    }

    private void SearchNextToBack() {
        if (search_started) {
            HideKeyBoardSearchString();
            mWebView.findNext(false);
            WebViewZoomNow();
        } else { SearchStart(); }
    }

    public void SearchStart() {
        // On versions above 10 the WebView's built-in find bar is used and search_started stays
        // false, so the next and previous buttons call SearchStart again.
        if (Utils.getAndroidVer() > 10) {
            mWebView.showFindDialog("", true);
        } else {
            // On older versions the custom search bar takes the place of the address bar.
            search_started = true;
            search_field.setVisibility(View.VISIBLE);
            BSearchNext.setVisibility(View.VISIBLE);
            BSearchPrev.setVisibility(View.VISIBLE);
            BSearchHide.setVisibility(View.VISIBLE);
            HideAddressBar();
            SearchVis = 1;
            search_field.requestFocus();
            MainActivity.thisActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // Setting the same text fires the watcher, which runs SearchInText again to highlight
            // the existing query.
            search_field.setText(search_field.getText().toString());
            ShowKeyBoardUrlString();
        }
    }

    private void SearchInText(String text) {
        // findAll highlights every match; setFindIsUp is then called by reflection to show the
        // highlights, and any failure, including a missing method, is caught as Throwable and
        // logged.
        mWebView.findAll(text);
        Method m = Utils.CallMethod(WebView.class, "setFindIsUp", boolean.class);
        try {
            m.invoke(mWebView, true);
        } catch (Throwable ignored) {
            MainActivity.LogInfo("<SearchInText>", ignored.getMessage());
            ignored.printStackTrace();
        }
    }
    //end search

    private String getLastSeansUrl() {
        // The last address is stored per tab under "url_num" plus the current tab index, e.g. tab
        // 2 uses "url_num2", with a fixed start address as the default.
        LastURL = Utils.PrefReadString(context_this, "LastSeansUrl", "url_num"+Integer.toString(MainActivity.tabInterface.thisTab()), "http://browser-start.example");
        return LastURL;
    }

    public void setLastSeansUrl(String url) {
        // Written under the current tab's index, so it must be called while this tab is the
        // current one.
        Utils.PrefWriteString(context_this,"LastSeansUrl", "url_num"+Integer.toString(MainActivity.tabInterface.thisTab()), url);
    }

    private void OmegaProto(String type) {
        //Settings
        if(type.startsWith("omega:config") || type.startsWith("omega://config")) {
            Intent act_pl = new Intent(context_this, Pref.class);
            MainActivity.thisActivity.startActivity(act_pl);
            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        //Extensions
        if(type.startsWith("omega:extensions") || type.startsWith("omega://extensions")) {
            Intent act_pl = new Intent(context_this, Extensions.class);
            MainActivity.thisActivity.startActivity(act_pl);
        }
        //Hints
        if(type.startsWith("omega:hints") || type.startsWith("omega://hints")) {
            ShowListOfHints();
        }
        //Error log
        if(type.startsWith("omega:openlog") || type.startsWith("omega://openlog")) {
            // The error log is opened as a local file when it exists in the app folder; otherwise
            // a notice is shown.
            String logpath = Utils.app_folder + DecadenceCatcher.LOG_NAME;
            if (WorkFiles.IO_CheckFExists(logpath)) {
                mWebView.loadUrl("file:///"+logpath);
            } else {
                MainActivity.ShowInfo(context_this,"Error log file empty!");
            }
        }
        //Scale Zoom
        if(type.startsWith("omega:scale") || type.startsWith("omega://scale")) {
            // Initial scale 1 and the far zoom density show the page zoomed all the way out.
            mWebView.setInitialScale(1);
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        //WiFi
        if(type.startsWith("omega:wifi") || type.startsWith("omega://wifi")) {
            // Runs the Wi-Fi check, which can show the enable prompt only once per flag reset.
            CheckWifi();
        }
        //Help
        if(type.startsWith("omega:omega") || type.startsWith("omega://omega")) {
            // Shows the command names as a help list; openlog and openapp are handled but not
            // listed.
            MainActivity.ShowInfo(context_this,
                    "omega:config\n"+
                    "omega:extensions\n"+
                    "omega:ver\n"+
                    "omega:debug\n"+
                    "omega:home\n"+
                    "omega:license\n"+
                    "omega:hints\n"+
                    "omega:ip\n"+
                    "omega:rss\n"+
                    "omega:wifi\n"+
                    "omega:hardware\n"+
                    "omega:find\n"+
                    "omega:block\n"+
                    "omega:scale\n"+
                    "omega:omega"
            );
        }
        //About
        if(type.startsWith("omega:ver") || type.startsWith("omega://ver")) {
            Intent act_pl = new Intent(context_this, About.class);
            MainActivity.thisActivity.startActivity(act_pl);
            MainActivity.thisActivity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        //Block
        if(type.startsWith("omega:block") || type.startsWith("omega://block")) {
            // On versions above 7, toggles blocking of all network loads and records the new state
            // in NetBlocked.
            if (Utils.getAndroidVer() > 7) {
                if (NetBlocked) {
                    mWebView.getSettings().setBlockNetworkLoads(false);
                    NetBlocked = false;
                } else {
                    mWebView.getSettings().setBlockNetworkLoads(true);
                    NetBlocked = true;
                }
            }
        }
        //Find
        if(type.startsWith("omega:find") || type.startsWith("omega://find")) {
            // The text Utils.getStringAfterPart returns for the escaped "=" pattern is passed to
            // WebView.findAddress, and the result is shown.
            String res = WebView.findAddress(Utils.getStringAfterPart("\\=", type));
            MainActivity.ShowInfo(context_this,res);
        }
        //App data
        if(type.startsWith("omega:openapp") || type.startsWith("omega://openapp")) {
            // Opens the file manager on the package's private data directory.
            Utils.startFileManager(context_this, FileManager.ACTIVITY_MODE_OPENFILE, "/data/data/"+context_this.getPackageName()+"/");
        }
        //Control hardware (3d accl)
        if(type.startsWith("omega:hardware") || type.startsWith("omega://hardware")) {
            // Toggles acceleration: on sets the window flag, off gives the WebView a software
            // layer, both only on versions above 10; the dialog shows the new state.
            String state = context_this.getString(R.string.pref_on);
            if (!HardwareAcc) {
                state = context_this.getString(R.string.pref_on);
                HardwareAcc = true;
                if (Utils.getAndroidVer() > 10) {
                    MainActivity.thisActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            , WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }
            } else {
                state = context_this.getString(R.string.pref_off);
                HardwareAcc = false;
                if (Utils.getAndroidVer() > 10) {
                    mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            new AlertDialog.Builder(context_this).setTitle(context_this.getString(R.string.pref_hardware_ac))
                    .setMessage(context_this.getString(R.string.pref_hardware_ac_state)+"\n"+state)
                    .setPositiveButton("OK", null).show();
        }
        //Enable debug
        if(type.startsWith("omega:debug") || type.startsWith("omega://debug")) {
            // Toggles MainActivity.DebugMode, which decides whether onReceivedError shows notices,
            // and shows the new state.
            String debug_state = "";
            if (!MainActivity.DebugMode) { MainActivity.DebugMode = true; } else { MainActivity.DebugMode = false; }
            if (MainActivity.DebugMode) { debug_state = context_this.getString(R.string.pref_on); } else { debug_state = context_this.getString(R.string.pref_off); }
            new AlertDialog.Builder(context_this).setMessage("Debug "+debug_state).setPositiveButton("OK", null).show();
        }
        //Home page
        if(type.startsWith("omega:home") || type.startsWith("omega://home")) {
            StartLoadFromUrl(MainActivity.HomeURL);
        }
        //License
        if(type.startsWith("omega:license") || type.startsWith("omega://license")) {
            // Loads the fixed license address through the normal load path.
            StartLoadFromUrl("http://browser-start.example/index/license/0-5");
        }
        //Subscribe
        if(type.startsWith("omega:rss") || type.startsWith("omega://rss")) {
            StartLoadFromUrl("http://www.google.com/reader/view");
        }
        //My IP local
        if(type.startsWith("omega:ip") || type.startsWith("omega://ip")) {
            // Shows the Wi-Fi address only while the WiFi flag is set; otherwise the command does
            // nothing.
            if (WiFi) {
                new AlertDialog.Builder(context_this).setTitle(context_this.getString(R.string.app_you_ip))
                        .setMessage(Utils.getWifiIp(context_this))
                        .setPositiveButton("OK", null).show();
            }
        }
    }
}
