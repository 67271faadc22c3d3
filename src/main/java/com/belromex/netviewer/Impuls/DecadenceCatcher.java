/*
 * Uncaught-exception handler that appends crash reports to a log file and can pass each exception
 * on to the handler that was the default when it was built. The constructor records the app
 * version, that earlier handler and the report folder: Utils.app_folder when PrepareAppFolder
 * succeeds, otherwise the app's data directory. uncaughtException writes the time, Android and app
 * versions, the thread and the full cause chain, but only while external storage is mounted; it
 * then calls the earlier handler either way. ReadCrashLog looks for the log at those two locations
 * and returns up to 400 of its lines.
 */
package com.belromex.netviewer.Impuls;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.belromex.netviewer.FileSystem.WorkFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

// Обработчик необработанных исключений: дописывает отчёт в лог-файл.
public final class DecadenceCatcher implements Thread.UncaughtExceptionHandler {
	/**
	 * The name has no format specifier, so String.format in uncaughtException returns it unchanged
	 * and every report lands in this one file.
	 */
	public static final String LOG_NAME = "error_log.omg"; // Главный лог...
    private final DateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
    private final DateFormat fileFormatter = new SimpleDateFormat("dd-MM-yy");

    private final Thread.UncaughtExceptionHandler previousHandler;
    /**
     * These defaults stay in place when the package lookup throws NameNotFoundException.
     */
    private String versionName = "0";
    private int versionCode = 0;

    private final String stacktraceDir;
    public DecadenceCatcher(Context context, boolean callPrevHandler) {
        PackageManager mPackManager = context.getPackageManager();
        try {
            PackageInfo mPackInfo = mPackManager.getPackageInfo(context.getPackageName(), 0);
            versionName = mPackInfo.versionName;
            versionCode = mPackInfo.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            // Do nothing.
        }
        if (callPrevHandler) {
            // The earlier handler is captured at construction, so this instance must be built
            // before it replaces the default handler if chaining is wanted.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        } else {
            previousHandler = null;
        }
        
        if(WorkFiles.PrepareAppFolder()){
        	stacktraceDir=Utils.app_folder;
        }else stacktraceDir = "/data/data/" + context.getPackageName() + "/";
    }

    /**
     * inContext chains to the earlier handler; reportOnlyHandler only writes the report.
     */
    static DecadenceCatcher inContext(Context context) {
        return new DecadenceCatcher(context, true);
    }

    static DecadenceCatcher reportOnlyHandler(Context context) {
        return new DecadenceCatcher(context, false);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String state = Environment.getExternalStorageState();
        Date dumpTime = new Date(System.currentTimeMillis());
        // Without mounted storage no report is written, but chaining below still happens.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            
        	final StringBuilder report = new StringBuilder();
            // The three leading newlines separate this report from earlier ones in the same
            // appended file.
            report.append("\n\n\n")
                    .append(formatter.format(dumpTime))
                    .append("\n")
                    .append("Android : "+Integer.toString(Utils.getAndroidVer())+"\n")
                    .append(String.format("Version: %s (%d)\n", versionName, versionCode))
                    .append(t.toString())
                    .append("\n");
            
            processThrowable(e, report);
            
            File stacktrace = new File(stacktraceDir,
                    String.format(LOG_NAME, fileFormatter.format(dumpTime)));
            File dumpdir = stacktrace.getParentFile();
            // If the parent folder neither exists nor can be made, the report is dropped.
            if (dumpdir.isDirectory() || dumpdir.mkdirs()) {
                FileWriter writer = null;
                try {
                    // The true flag opens the file in append mode, so reports pile up rather than
                    // replace each other.
                    writer = new FileWriter(stacktrace, true);
                    writer.write(report.toString());
                } catch (IOException ioe) {
                    // Not much to do here.
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ioe) {
                            // Not much to do here.
                        }
                    }
                }
            }
        }
        // The report is written before the earlier handler runs.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
    
    /* и тут вывод в Тридлог Дек-файла.*/
    public static String ReadCrashLog(Context c){
    	File logfl;
    	// These are the two folders the constructor can choose, and path1 is checked first.
    	String path1=Utils.app_folder+LOG_NAME;
    	String path2="/data/data/" + c.getPackageName() + "/"+LOG_NAME;
    	// The array holds 500 entries, but the loop stops after 400 lines, so later lines are
    	// never read.
    	String[] result= new String[500];
    	
			if(WorkFiles.IO_CheckFExists(path1)){
				logfl = new File(path1);
			}else if(WorkFiles.IO_CheckFExists(path2)){
				logfl = new File(path2);
			}else return "";
			
			
        String r = "";
        try {
            	BufferedReader is = new BufferedReader(new FileReader(logfl));
	            int i = 0;
	            Log.e("omega_error", "---------------------------------------");
	            String c_line;
            while (((c_line = is.readLine()) != null)&& i < 400) {
                result[i] = c_line;
                Log.e("omega_error -> String:", c_line);
                i++;
            }
            Log.e("omega_error", "---------------------------------------");
            is.close();
        } catch (Exception err) {
        }

        // Each kept line is prefixed with a newline, so a non-empty result starts with "\n".
        for(int i=0; i<400; i++){
	        if(result[i]!=null) 
	        	r=r+"\n"+result[i];
        }
        
        /* если лог длиннее 1300 символов - создаём файлы лога (если их нет) */
        if(r.length() > 1300){
        	File fl1=new File(path1);
        	File fl2=new File(path2);
        	try {
				// createNewFile leaves an existing file untouched, so only a missing file at
				// either path gets created, empty.
				fl1.createNewFile();
				fl2.createNewFile();
			} catch (IOException e) {
			}
        }
        
        return r;
    }

    private void processThrowable(Throwable t, StringBuilder report){
    	// Recursion ends at a null cause; each cause's section follows its parent's, with the
    	// outermost exception first.
    	if (t == null) { return; } 
    	StackTraceElement[] trace = t.getStackTrace();
    	
    	// The same data also goes to Logcat.
    	Log.v("Exception: ", t.getClass().getName());
    	Log.v("Message: ", String.valueOf(t.getMessage()));
    	Log.v("Stack trace: ", "OMEGA_DECADENCE");
    	for (StackTraceElement line : trace){
    		Log.v("Print: ", line.toString());
    	}
    	
    	
    	report.append("Exception: ").append(t.getClass().getName()).append("\n");
    	// A null message is appended as the text "null".
    	report.append("Message: ").append(t.getMessage()).append("\n");
    	report.append("Stacktrace:\n");
    	for (StackTraceElement trace_elem : trace) {
    		report.append("\t").append(trace_elem.toString()).append("\n");
    	}
    	processThrowable(t.getCause(), report);
    }
}
