/*
 * Static helpers for the browser: storage paths and scheme prefixes, SharedPreferences wrappers,
 * URL checks and string trimming, device and app queries, and download and page-saving flows. A
 * download runs from getFileFromUrl into a FileLoader task and CreateLoadNotify, whose own thread
 * polls the static FileLoader.CurrentProgress until it reaches 100. Page saving runs through
 * SavePage and the private DownloadPage task, which shows a blocking dialog, writes the page off
 * the UI thread, then reports the result. Apart from those, the only shared state touched is
 * FileManager's static fields, set by startFileManager, and History.hindex, read by
 * CompareHistoryURL.
 */
package com.belromex.netviewer.Impuls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.RemoteViews;

import com.belromex.netviewer.Browser.DownloadM;
import com.belromex.netviewer.Browser.FileManager;
import com.belromex.netviewer.Browser.History;
import com.belromex.netviewer.FileSystem.FileLoader;
import com.belromex.netviewer.FileSystem.WorkFiles;
import com.belromex.netviewer.R;
import com.belromex.netviewer.Tabs.MainActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
	
	/**
	 * Resolved once, when the class loads; every folder constant below is built from it, so they
	 * are fixed for the life of the process.
	 */
	public static final String SD_CARD=Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String app_folder=SD_CARD+"/Omega/";
	public static final String app_download=SD_CARD+"/Omega/Downloads/";
	public static final String app_pages=SD_CARD+"/Omega/Pages/";
	public static final String app_music=SD_CARD+"/Omega/Music/";
	@Deprecated
	public static final String app_plugins=SD_CARD+"/Omega/Extensions";
	
	public static final String MyApplications="market://search?q=pub:ExampleDeveloper";
	public static final String MySite="http://devsite.example";
	public static final String MyPackage="com.belromex.netviewer.pro";
	public static final String MyApp="market://details?id=com.belromex.netviewer";
	public static final String MyAppPro="market://details?id=com.belromex.netviewer.pro";
	
	//GOOGLE-сервисы поиска и просмотрщики для Intent-ов
	public static final String SEARCH_URL = "http://google.com/search?q=";
	/**
	 * Callers append the query text directly after q=, so it has to be URL-encoded first.
	 */
	public static final String SEARCH_SUGGEST_URL = "http://google.com/complete/search?output=toolbar&q=";
	/**
	 * The address of the document to view is appended after url=; it should be encoded so that its
	 * own query does not merge with the viewer's.
	 */
	public static final String docs_google="https://docs.google.com/gview?embedded=true&url=";
	public static final String docs_zoho="https://viewer.zoho.com/docs/urlview.do?url=";
	
	//Проверка протоколов для полученного URLа
	public static final String proto_http="http://";
	public static final String proto_https="https://";
	public static final String proto_about="about:";
	public static final String proto_javas="javascript:";
	public static final String proto_file="file:///";
	public static final String proto_market="market://";
	public static final String proto_omega="omega:";
	public static final String proto_pomega="omega://";
	public static final String proto_youtube="vnd.youtube:";
	//WTAI-протоколы
	public static final String proto_WTAI="wtai://wp/";
	public static final String proto_WTAI_MC=proto_WTAI+"mc;";
    public static final String proto_WTAI_AP=proto_WTAI+"ap;";
    public static final String proto_WTAI_SD=proto_WTAI+"sd;";
    //Протоколы потокового медиа
    public static final String proto_rtp="rtp://";
    public static final String proto_rtsp="rtsp://";
    public static final String proto_sdp="sdp://";
    //Остальные
    public static final String proto_ftp="ftp://";
    
	/**
	 * The application context is passed, so the scan request is not tied to the lifetime of the
	 * calling activity.
	 */
	public static void startScanner(Context c,String file){
		MediaScannerConnection.scanFile(c.getApplicationContext(), new String[]{file}, null, null);
	}
	
	/**
	 * A network that is still connecting counts as online; no active network gives false.
	 */
	public static boolean isOnline(Context c) {
	    ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * The file manager reads its start folder and mode from static fields, not from Intent extras,
	 * so both must be set before the activity starts. Without external storage, only a message is
	 * shown.
	 */
	public static void startFileManager(Context c,int mode, String root){
		if(WorkFiles.isSDAval()==true){
			FileManager.ROOT=root;
			FileManager.ACTIVITY_MODE=mode;
	 		Intent act_man = new Intent(c, FileManager.class);
	 		c.startActivity(act_man);	
		}else MainActivity.ShowInfo(c, c.getString(R.string.app_error_sd));
 	}
	
	/**
	 * commit() writes synchronously and blocks until the value is on disk; the other write helpers
	 * below do the same.
	 */
	public static void PrefWriteBool(Context c,String preffile, String param, boolean val){
		SharedPreferences prefs = c.getSharedPreferences(preffile, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(param, val);
		ed.commit();
	}
	
	public static void PrefWriteString(Context c,String preffile, String param, String val){
		SharedPreferences prefs = c.getSharedPreferences(preffile, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(param, val);
		ed.commit();
	}
	
	public static void PrefWriteInt(Context c,String preffile, String param, int val){
		SharedPreferences prefs = c.getSharedPreferences(preffile, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(param, val);
		ed.commit();
	}
	
	/**
	 * The default is returned only when the key is absent; a key stored under another type makes
	 * getBoolean throw ClassCastException.
	 */
	public static boolean PrefReadBool(Context c,String file, String param, boolean deflt){
		boolean val = deflt;
		SharedPreferences shared=c.getSharedPreferences(file, Context.MODE_PRIVATE);
		return shared.getBoolean(param, val);
	}
	public static String PrefReadString(Context c,String file, String param, String deflt){
		
		SharedPreferences shared=c.getSharedPreferences(file,Context.MODE_PRIVATE);
		return shared.getString(param, deflt);
	}
	
	public static int PrefReadInt(Context c,String file, String param, int deflt){
		int val = deflt;
		SharedPreferences shared=c.getSharedPreferences(file, Context.MODE_PRIVATE);
		return shared.getInt(param, val);
	}
	
	public static boolean PrefReadDefaultB(Context c,String param, boolean dflt){
		SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(c);
		return prfs.getBoolean(param, dflt);
	}
	
	/**
	 * type picks which one of the three values is written, compared ignoring case, so "boolean"
	 * and "BOOLEAN" both work. Any other type writes nothing, and the commit still runs.
	 */
	public static void PrefWriteDefault(Context c,String param,String type, boolean val_b, String val_s, int val_i){
		SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor ed_s=prfs.edit();
        if(type.equalsIgnoreCase("String"))ed_s.putString(param, val_s); 
        if(type.equalsIgnoreCase("Boolean"))ed_s.putBoolean(param, val_b);
        if(type.equalsIgnoreCase("int"))ed_s.putInt(param, val_i);
        ed_s.commit();
	}
	
	/**
	 * Posts a progress notification at once, then starts a thread that re-posts it every 600 ms
	 * while FileLoader.CurrentProgress is below 100. Once it reaches 100, the notification is
	 * removed. The loop's only exit is that progress value, so it depends on the loader driving it
	 * to 100.
	 */
	public static void CreateLoadNotify(final Context c, final String FileUrl) {
			Intent intent = new Intent(c, com.belromex.netviewer.Tabs.MainActivity.class);
			final PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, 0);
			final Notification notification = new Notification(R.drawable.network,c.getString(R.string.app_start_loading), System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			final RemoteViews contentView = new RemoteViews(c.getPackageName(),R.layout.notificator);
			notification.contentView = contentView;
			notification.contentIntent = pendingIntent;
			notification.contentView.setImageViewResource(R.id.network, R.drawable.network);
			notification.contentView.setTextViewText(R.id.status_text, c.getString(R.string.app_dwnld_msg));
			notification.contentView.setTextViewText(R.id.filename_text, "...");
			notification.contentView.setProgressBar(R.id.status_progress, 100, FileLoader.CurrentProgress, false);
			final NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(42, notification);
			Thread download = new Thread() {
				public void run() {
					while (FileLoader.CurrentProgress<100) {
						try {
							Thread.sleep(600);
						}catch (InterruptedException e) {
							MainActivity.LogInfo("<Loadings:Thread download>", e.getMessage());
						}
						notificationManager.notify(42,notification);
						notification.contentView.setTextViewText(R.id.status_text,c.getString(R.string.pl_input_4)+ FileLoader.CurrentProgress+"%");
						// The name is stripped by decodeInetString. If that leaves nothing, for
						// example a name made only of digits, the raw file name is shown instead.
						String nameoffile=Utils.decodeInetString(WorkFiles.getFileName(FileUrl));
						if(Utils.isEmpty(nameoffile))nameoffile=WorkFiles.getFileName(FileUrl);
						notification.contentView.setTextViewText(R.id.filename_text,
								c.getString(R.string.app_dwnld_title)+nameoffile);
						contentView.setProgressBar(R.id.status_progress,100, FileLoader.CurrentProgress, false);
					}
					notificationManager.cancel(42);
				}
			};
		download.start();
		MainActivity.ShowInfo(c, c.getString(R.string.app_download_ok));
		}
	
	/**
	 * The shortcut relaunches MainActivity with the page address in the LINK_SHORTCUT extra.
	 * Without both a URL and a title, only an error message is shown.
	 */
	public static void InstallShortcut(Context c,String url, String title){
		if(!isEmpty(url)&&!isEmpty(title)){
		Intent shortcutIntent = new Intent(c, com.belromex.netviewer.Tabs.MainActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.putExtra("LINK_SHORTCUT",url);
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,title);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
		Intent.ShortcutIconResource.fromContext(c, R.drawable.gray_icon));
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		c.sendBroadcast(addIntent);
		} else MainActivity.ShowInfo(c, c.getString(R.string.app_operation_err));
	}
	
	public static String getDate(){
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int chis = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, hence the 1 added; HOUR is the 12-hour clock. Fields are not
		// zero-padded, so 14:05:09 appears as "2:5:9".
		int hour = cal.get(Calendar.HOUR);
		int min = cal.get(Calendar.MINUTE);
		int seconds = cal.get(Calendar.SECOND);
		return Integer.toString(year)+"/"+Integer.toString(mon)+"/"+Integer.toString(chis)+" "
				+Integer.toString(hour)+":"+Integer.toString(min)+":"+Integer.toString(seconds);
	}
	
	/**
	 * The pattern matches the layout written by getDate. SimpleDateFormat ignores the count of
	 * pattern letters for numeric fields when parsing, so unpadded values such as "5" still parse.
	 * On a parse failure, the time of the call is returned.
	 */
	public static Date ConvertDate(String dateString){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		Date convertedDate = new Date();
		try {
			convertedDate = dateFormat.parse(dateString);
		} catch (ParseException e) { }
		System.out.println(convertedDate);
		return convertedDate;
	}
	
	public static String enc(String txt){
		String encoded = "";
		if(isEmpty(txt))return encoded;
		try{
			// Base64.DEFAULT wraps lines and adds a trailing newline. Any failure gives "", as null
			// or empty input does.
			encoded =  Base64.encodeToString(txt.getBytes(),Base64.DEFAULT);
		}catch (Exception e) { }
		return encoded;
    }
    	
    /**
     * Bytes are turned into a String with the platform default charset, the same one enc uses to
     * encode.
     */
    public static String dec(String text){
		String decoded = "";
		if(isEmpty(text))return decoded;
		try{
			decoded= new String(Base64.decode(text,Base64.DEFAULT));
		}catch (Exception e) {	}
		return decoded;
    }
    
    /*Программа декодирования URL-строк*/
    @Deprecated
    public static String fastUrlDecode(String inFrom) {
        byte[] a = null;
        try {
            a = inFrom.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            return null;
        }
        int b;
        int c;
        int outp = 0;
        for (int inp = 0, inp2max = a.length; inp < inp2max; inp++) {
            switch (a[inp]) {
            case '%':
                b = a[++inp] - 0x30;
                c = a[++inp] - 0x30;
                // Hex digits '0'-'9' minus 0x30 give 0-9. 'A'-'F' give 17-22, and subtracting 7
                // maps them to 10-15; 'a'-'f' give 42-47 then, and 32 less maps them too.
                if (b > 9) {
                    b -= 7;
                }
                if (b > 15) {
                    b -= 32;
                }
                if (c > 9) {
                    c -= 7;
                }
                if (c > 15) {
                    c -= 32;
                }
                a[outp++] = (byte) ((b << 4) | c);
                break;
            case '+':
                a[outp++] = ' ';
                break;
            default:
                a[outp++] = a[inp];
                break;
            }
        }
        try {
            return new String(a, 0, outp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
    
    /**
     * Removes spaces, '+', '%' and every digit, which drops the hex left over from escapes.
     * Example: "my%20file1.txt" becomes "my20file1.txt" after '%' goes, then "myfile.txt".
     */
    public static String decodeInetString(String inetsource){
     	String str=inetsource.replaceAll(" ", "");
    	String st=str.replaceAll("\\+", "");
    	String a=st.replaceAll("\\%", "");
    	for(int i=0;i<10;i++)a=a.replaceAll(Integer.toString(i), "");
    	return a;
    }
    
    /*Программа для получения IP-адреса, назначенного роутером Wi-Fi сети*/
    public static String getWifiIp(Context c) {
	    WifiManager wifi = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifi.getConnectionInfo();
	    int ip = wifiInfo.getIpAddress();
	    return String.format("%d.%d.%d.%d",(ip & 0xff),(ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff));
	}
    
    /*Программа для проверки присутствия данного URL среди хранящихся в Истории*/
    public static int CompareHistoryURL(Context c,int mode,String test){
    	int res = 0;
    	if(mode==1){
    	// Indices 0 to History.hindex - 1 are scanned. Each entry is compared with the full string
    	// and with its getHost form, ignoring case.
    	for(int i=0;i<History.hindex;i++){
    		if(History.getLinkElementFromIndex(c, i).equalsIgnoreCase(test)){
    			res=1;break;
    		}else if (History.getLinkElementFromIndex(c, i).equalsIgnoreCase(getHost(test))) {
    			res=1;break;
    		}
    	}
    	return res;
    	}if (mode==2){
    		for(int i=0;i<History.hindex;i++){
        		if(History.getTitleElementFromIndex(c, i).equalsIgnoreCase(test)){
        			res=1;break;
        		}else if (History.getTitleElementFromIndex(c, i).equalsIgnoreCase(getHost(test))) {
        			res=1;break;
        		}
        	}
    		return res;
    	}else return res;
    }
    
    /**
     * The link array is logged entry by entry, and entries equal to Soup.SoupErr are tagged
     * invalid. A null result from Soup logs nothing.
     */
    public static void getLinksInterface(String URL){
		int linker_size=Soup.linker_size;
		String[] linkStrings=new String[linker_size];
		Soup jsoup=new Soup(URL);
		linkStrings=jsoup.getSiteLinks(URL);
		if(linkStrings!=null){
		for(int i=0;i<linker_size;i++){
			if(!linkStrings[i].equalsIgnoreCase(Soup.SoupErr)){
				Log.v("GETTER: " ,linkStrings[i]);
			}else Log.v("GETTER invalid: " ,linkStrings[i]);
		}}
	}
    
    /**
     * True for null, "", or a single space; longer all-blank strings count as non-empty.
     */
    public static boolean isEmpty(String str){
    	return(str==null || str.equalsIgnoreCase("")
    			||str.equalsIgnoreCase(" ") ||str.length()==0);
    }
    
    public static boolean isValidNetUrl(String url){
    	return ((url.startsWith(proto_http))
        		|| (url.startsWith(proto_https))
        		|| (url.startsWith(proto_WTAI))||
        		(url.startsWith(proto_rtsp))||
    			(url.startsWith(proto_rtp))||
    			(url.startsWith(proto_sdp))||
    			(url.startsWith(proto_ftp)))&&
        		(url.contains("."))&&!url.contains(" ");
    }
    
    public static boolean isValidUrl(String url_to_fix){
		return(
				(url_to_fix.contains(".")&& !url_to_fix.contains(" "))?
				(
				(url_to_fix.startsWith(proto_http))
				||(url_to_fix.startsWith(proto_WTAI))
				
				//Để load website(của trang web) https
				||(url_to_fix.startsWith(proto_https))
				
				||(url_to_fix.startsWith(proto_file))
				||(url_to_fix.startsWith(proto_about))
				||(url_to_fix.startsWith(proto_omega))
				||(url_to_fix.startsWith(proto_pomega))
				||(url_to_fix.startsWith(proto_youtube))
				||(url_to_fix.startsWith(proto_rtsp))
				||(url_to_fix.startsWith(proto_rtp))
				||(url_to_fix.startsWith(proto_sdp))
				||(url_to_fix.startsWith(proto_ftp))
				||(url_to_fix.startsWith(proto_javas))
				||(url_to_fix.startsWith(proto_market))
				) 
				:(url_to_fix.startsWith(proto_about)
				||(url_to_fix.startsWith(proto_javas))
				||(url_to_fix.startsWith(proto_omega))
				||(url_to_fix.startsWith(proto_pomega)))
			);
	}
    
    public static String getHost(String Url) {
		String[] s = Url.split("\\://");
		return s[s.length-1];
	}
    
    /**
     * Sp is a regular expression, and split drops trailing empty pieces, so "a/b/" with "/" gives
     * "b".
     */
    public static String getStringAfterPart(String Sp,String complete){
		String[] s = complete.split(Sp);
		return s[s.length-1];
	}

	/*Загрузка файла по полученному URL*/
	public static void getFileFromUrl(Context c, String url) {
		try{
		// Rebuilding from protocol, host, port and path drops any user info, query and fragment.
		// If the URL is malformed, the original string is used unchanged.
		URL oracle = new URL(url);
		String prot=oracle.getProtocol();
		String host=oracle.getHost()+(oracle.getPort()!=-1?":"+oracle.getPort():"");
		String path=oracle.getPath();
		url=prot+"://"+host+path;
		Log.v("GETURL",url);
		} catch (MalformedURLException e) {}
		String t=null;
		try {
			// Only a non-empty result from this probe lets the download start. A thrown exception
			// leaves t null, so the error message path is taken.
			t = WorkFiles.getFileStringFromUrl(url);
		} catch (Exception e) {
			MainActivity.LogInfo("<GetFileFromUrl>", e.getMessage());
		}
			if(!isEmpty(t)){
				// The loader is started before the notification, so the polling thread reads
				// progress from a task that is already running. The address is then recorded in
				// the download list.
				if(WorkFiles.PrepareAppFolder()){
					FileLoader loader =  new FileLoader();
					loader.execute(url);
					CreateLoadNotify(c,url);
					DownloadM.addItemToList(c, url);	
				}				
		}else MainActivity.ShowInfo(c, c.getString(R.string.app_ext_err));
	}
	
	
	/**
	 * Returns the Content-Type header, such as "text/html; charset=utf-8". It is "" on any
	 * connection error and may be null when the server sends no type.
	 */
	public static String getSiteType(String url_a){
		 String contentType="";
		 try {
                URL url = new URL(url_a);
                URLConnection connection = url.openConnection();
                connection.connect();
                contentType = connection.getContentType();
				
            }catch (Exception e) { }
			return contentType;
	 }
	 
	/**
	 * Each list item fades in over 50 ms while sliding down from one of its own heights above. The
	 * 0.5 delay starts each next item half an animation duration after the previous one.
	 */
	public static LayoutAnimationController getListViewAnimation(){
		Animation animation=null;
		AnimationSet set = new AnimationSet(true);
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, 
		        Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(200);
		set.addAnimation(animation);
		
		LayoutAnimationController controller =new LayoutAnimationController(set, 0.5f);	
		
		return controller;
	}
	
	/**
	 * True when at least one activity with the default category can handle the intent. Checking
	 * first avoids ActivityNotFoundException on startActivity.
	 */
	public static boolean checkForApp(Intent i,Context c){
		List<ResolveInfo> resolveInfos = c.getPackageManager().queryIntentActivities(i,PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfos.size()>0;
	}
	
	/** Opens a store link, or says that no app opens it when no store app is installed. */
	public static void OpenStoreLink(Context c, String link){
		try {
			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			MainActivity.ShowInfo(c, c.getString(R.string.app_installed_fail));
		}
	}

	/**
	 * The context is not used; a normal-weight serif face is always returned.
	 */
	public static Typeface getFont(Context c){
		return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	}
	
	/**
	 * True for the screen-size value 4 or SCREENLAYOUT_SIZE_LARGE; small and normal screens give
	 * false.
	 */
	public static boolean isTablet(Context context) {
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	public static String getCachedirPath(Context c){
		return c.getCacheDir().getAbsolutePath();
	}
	
	/**
	 * getMethod finds only public methods, inherited ones included. On any failure the error is
	 * logged and null is returned, so callers must check for null.
	 */
	public static Method CallMethod(Class c,String method,Class <?> ... args){
		Method p=null;
		try {
			p = c.getMethod(method, args);
			p.setAccessible(true);
		} catch (Throwable e) {
			MainActivity.LogInfo("<CallMethod>", e.getMessage());
		}
		return p;
	}
	
    /**
     * Either side over 20 px rescales to exactly 20x20 without keeping the aspect ratio, so 32x16
     * becomes 20x20. Smaller bitmaps are returned as they are.
     */
    public static Bitmap OptimizeFavIconSize(Bitmap b){   	
   	 int h=b.getHeight();
   	 int w=b.getWidth();
   	 if(h>20||w>20){
   	 return Bitmap.createScaledBitmap(b, 20, 20, true);
   	 }else return b;
    }
	
	public static int getAndroidVer(){
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * An empty string is returned if the package lookup fails; getAppBuild below does the same
	 * with versionCode as text.
	 */
	public static String getAppVer(Context c){
		String v="";
		try {
			v= c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnf) {}
		return v;
	}
	
	public static String getAppBuild(Context c){
		String b="";
		try {
			b= Integer.toString(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException nnf) {}
		return b;
	}
	
	/**
	 * Returns the entry one step behind the current page in a copy of the back/forward list, that
	 * is, the page a Back press would open.
	 */
	public static String getLastUrl(WebCore v){
		String url="";
		WebBackForwardList mWebBackForwardList = v.copyBackForwardList();		
		WebHistoryItem mCurrentPage = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()-1);	
		// On the first entry there is none, and the result stays empty.
		if (mCurrentPage != null) url=mCurrentPage.getUrl();
		return url;
	}
	
	public static String getShortHost(String url) {
		
		String s="";
		if(url==null||url.length()==0)return s;
		
		// find the double slash in the url
	    int doubleslash=url.indexOf("//");
	    if (doubleslash == -1) {
	    	doubleslash=0;
	    }else doubleslash += 2;

	    // find the next single slash
		int end = url.indexOf('/', doubleslash);

		// if no other slash was found
		if (end < 0) end = url.length();

		// return the rest
		return url.substring(doubleslash,end);
	}
    
    /** Сохранение страницы */
    public static void SavePage(Context c, String url, String title){
    	// The task runs on AsyncTask's executor; the URL vararg is unused because the address is
    	// held in a field.
    	DownloadPage dl=new DownloadPage(c,url,title);
    	dl.execute();
    }
    
    private static class DownloadPage extends AsyncTask<URL, Integer, Long> {
    	private Context context;
    	private ProgressDialog mProgressDialog;
    	private String link;
    	private String link_title;
        public DownloadPage(Context ccxt, String url, String title) {
        	context=ccxt;
        	link=url;
        	link_title=title;
        }
        /**
         * Runs on the UI thread before doInBackground, and the dialog cannot be dismissed by the
         * user. onPostExecute cancels it once the work ends.
         */
        protected void onPreExecute() {
			mProgressDialog=ProgressDialog.show(context,null, context.getString(R.string.app_wait), true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
        /**
         * Returns 1 after the page is fetched, both folders are ready and SaveStringDoc has been
         * called. An empty page or an unprepared folder returns 0.
         */
        protected Long doInBackground(URL... urls) {
        	long l=0;

			String page_code=PageSaver.getPage(link);
			if(!Utils.isEmpty(page_code)){
				if(WorkFiles.PrepareAppFolder()&&WorkFiles.PreparePagesFolder()){
	    		WorkFiles.SaveStringDoc(page_code,pageFileName(link_title)+".html");
	    		l=1;		
	    	}    		
			}
        return l;
        }
        
        /**
         * Slashes of both kinds become '_' so the title cannot name a sub-folder: "a/b\c" gives
         * "a_b_c". A null title returns null, and the concatenation in doInBackground then gives
         * the file name "null.html".
         */
        private static String pageFileName(String title) {
        	if(title==null)return null;
        	return title.replace('/', '_').replace('\\', '_');
        }
        
        /**
         * Runs on the UI thread. The Long is unboxed for the comparison with 1, and any other
         * value reports a save error.
         */
        protected void onPostExecute(Long result) {
        	if(mProgressDialog!=null) mProgressDialog.cancel();
            if(result==1)
    		MainActivity.ShowInfo(context,context.getString(R.string.app_page_endsave));
    		else MainActivity.ShowInfo(context, context.getString(R.string.app_err_save_file));
        }
    }
    
}
