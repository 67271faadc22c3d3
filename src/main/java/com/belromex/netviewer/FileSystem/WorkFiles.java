/*
 * Static file-system helpers: MIME lookup by extension, creating the app folders named in Utils,
 * deleting, renaming, splitting paths, sizing directories and formatting byte counts for display.
 * Each Prepare*Folder method checks first that its folder exists and calls mkdir only when it is
 * missing. The delete helpers differ in depth: DeleteAllFromFolder removes only direct children,
 * while DeleteFolder and deleteDir recurse. clearLocalStorage picks one of two localstorage
 * locations and clears only that one.
 */
package com.belromex.netviewer.FileSystem;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.belromex.netviewer.Impuls.Utils;
import com.belromex.netviewer.Tabs.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;

public class WorkFiles {
	/**
	 * The extension is taken from the URL by the platform's MimeTypeMap, and the result is
	 * whatever type the map knows for it.
	 */
	public static String getfastMimeType(String URL){
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
	    String ext = MimeTypeMap.getFileExtensionFromUrl(URL);
	    return myMime.getMimeTypeFromExtension(ext);
	}
	
    @Deprecated
    public static String getMimeType(String s_url){
        // Extensions that appear in none of the lists keep this empty string; "exe", for example,
        // returns "".
        String mime_t="";
        String ext = getFileExt(s_url);
        if(Utils.isEmpty(ext)) mime_t = "*/*";
        // AUDIO
        else if (ext.equalsIgnoreCase("mp3") ||
                ext.equalsIgnoreCase("m4a") || 
                ext.equalsIgnoreCase("wav") ||
                ext.equalsIgnoreCase("mid") ||
                ext.equalsIgnoreCase("ogg") ||
                ext.equalsIgnoreCase("flac")
                ) {
            mime_t = "audio/*";
        } 
        // VIDEO
        else if (ext.equalsIgnoreCase("3gp") ||
                ext.equalsIgnoreCase("m4a") ||
                ext.equalsIgnoreCase("wmv") ||
                ext.equalsIgnoreCase("mp4") ||
                ext.equalsIgnoreCase("mkv") ||
                ext.equalsIgnoreCase("webm")) {
            mime_t = "video/*";
        } 
        // IMAGES
        else if (ext.equalsIgnoreCase("jpg") || 
                ext.equalsIgnoreCase("gif") || 
                ext.equalsIgnoreCase("bmp") || 
                ext.equalsIgnoreCase("png")||
                ext.equalsIgnoreCase("tiff")||
                ext.equalsIgnoreCase("ico")||
                ext.equalsIgnoreCase("webp")||
                ext.equalsIgnoreCase("jpeg")) {
            mime_t = "image/*";
        }
        // TEXT
        else if (ext.equalsIgnoreCase("html") || 
                ext.equalsIgnoreCase("xml") ||
                ext.equalsIgnoreCase("js") ||
                ext.equalsIgnoreCase("shtml") ||
                ext.equalsIgnoreCase("php") ||
                ext.equalsIgnoreCase("doc") ||
                ext.equalsIgnoreCase("xls") ||
                
                ext.equalsIgnoreCase("pdf") ||
                ext.equalsIgnoreCase("xlsx") ||
                ext.equalsIgnoreCase("docx") ||
                
                ext.equalsIgnoreCase("txt") || 
                ext.equalsIgnoreCase("ini") || 
                ext.equalsIgnoreCase("htm") ||
                
                ext.equalsIgnoreCase("ppt") ||
                ext.equalsIgnoreCase("rtf") ||
                ext.equalsIgnoreCase("pps") ||
                ext.equalsIgnoreCase("pptx")||
                
                ext.equalsIgnoreCase("odt") ||
                ext.equalsIgnoreCase("ods") ||
                ext.equalsIgnoreCase("odp") ||
                
                ext.equalsIgnoreCase("sxw") ||
                ext.equalsIgnoreCase("sxc") ||
                ext.equalsIgnoreCase("sxi") ||
                ext.equalsIgnoreCase("wpd") ||
                
                ext.equalsIgnoreCase("csv") ||
                ext.equalsIgnoreCase("tsv")) {
            mime_t = "text/*";
        }
        // ZIP RAR 7ZIP/ISO
        else if (ext.equalsIgnoreCase("zip") || 
                ext.equalsIgnoreCase("rar") ||
                ext.equalsIgnoreCase("7zip") ||
                ext.equalsIgnoreCase("tar") ||
                ext.equalsIgnoreCase("lzma") ||
                ext.equalsIgnoreCase("iso")) {
            // Archives get the same wildcard as an empty extension.
            mime_t = "*/*";
        } 
        return mime_t;
    }
    
    /* Создание папки в файловой системе */
    public static boolean IO_CreateFolder(String folder_path){
        File Folder = new File(folder_path);
        // mkdir creates only the last path element and returns true only when it actually made the
        // folder, so an existing folder or a missing parent gives false.
        return Folder.mkdir();
    }
    
    /* Файл экзист ?*/
    public static boolean IO_CheckFExists(String FPATH){
        File file = new File(FPATH);
        return file.exists();
    }
    
    /* Удаление файла и т.п. */
    public static boolean IO_DeleteFile(String FPATH){
        File file = new File(FPATH);
        return file.delete();
    }
    
    public static boolean PrepareAppFolder(){
		// The || operator short-circuits, so mkdir runs only when the folder is absent; the result
		// is true if the folder existed or was just created.
		return IO_CheckFExists(Utils.app_folder) || IO_CreateFolder(Utils.app_folder);
	}
    
    public static void SaveStringDoc(String Text, String FileName){
        try{
            // The file goes into Utils.app_pages, and FileWriter without an append flag replaces
            // any earlier content.
            File gpxfile = new File(Utils.app_pages, FileName);
            FileWriter writer = new FileWriter(gpxfile);
            try {
                writer.append(Text);
                writer.flush();
            } finally { writer.close(); }
        }catch(Exception e){
        	MainActivity.LogInfo("<WorkFiles:SaveStringDoc>", e.getMessage());
        }
    }
    
    public static boolean PrepareMusicFolder(){
		return IO_CheckFExists(Utils.app_music) || IO_CreateFolder(Utils.app_music);
	}

    @Deprecated
	public static boolean PreparePluginsFolder(){
		return IO_CheckFExists(Utils.app_plugins) || IO_CreateFolder(Utils.app_plugins);
	}
    
    public static boolean PreparePagesFolder(){
		return IO_CheckFExists(Utils.app_pages) || IO_CreateFolder(Utils.app_pages);
	}
    
    public static boolean PrepareDownloadsFolder(){
		return IO_CheckFExists(Utils.app_download) || IO_CreateFolder(Utils.app_download);
	}
    
    public static boolean IO_FileRename(String OldName, String NewName){
    	File FileO = new File(OldName);
    	File FileN = new File(NewName);
    	Log.v("RENAME: ", FileO.getAbsolutePath());
    	Log.v("RENAME: ", FileN.getAbsolutePath());
    	// renameTo reports failure through a false return, not an exception; both absolute paths
    	// are logged first.
    	return FileO.renameTo(FileN);
    }
    
    // достаём из полного пути чистый путь. Без файла
    public static String getFilePath(String InFullPath){
    	File fl = new File(InFullPath);
    	// Keeps the absolute path up to the last separator: "/sdcard/a/b.txt" gives "/sdcard/a".
    	return (fl.getAbsolutePath().substring(0, fl.getAbsolutePath().lastIndexOf(File.separator)));
    }
    
    public static String getFileName(String InFullPath){ //  Достаём ИМЯ файла
    	File fl = new File(InFullPath);
    	return fl.getName();
    }
    
 // получаем расширение из строки
    public static String getFileExt(String str){
    	// Splits on a literal dot and returns the last piece: "a.tar.gz" gives "gz", "README"
    	// gives "README" because there is no dot to split on, and "a." gives "a" because split
    	// drops trailing empty pieces.
    	String[] s = str.split("\\.");
	    return s[s.length-1];
    }
    
    /* Предзагрузочная подготовка файла... Определение расширения и т.п. */
	// - URL-В, - На выходе сразу готовое имя файла.
	public static String getFileStringFromUrl(String url) throws Exception{
		String lastPathSegment=null;
		if(!Utils.isEmpty(url)){
			String key = "/";
			lastPathSegment = url.substring(url.lastIndexOf(key) + key.length());
			lastPathSegment=lastPathSegment.replaceAll(" ", "");
			if(!lastPathSegment.contains(".")) lastPathSegment=null;
			
		}
		return lastPathSegment;
	}
	
	// Удаляем всё что содержит папка.
	public static void DeleteAllFromFolder(String Folder){
		// Runs only when external storage is mounted and the folder exists; a non-empty subfolder
		// survives because File.delete cannot remove it.
		if (isSDAval())
		if(IO_CheckFExists(Folder)){
			File file = new File(Folder);
			String[] children = file.list();
		    for (int i = 0; i < children.length; i++)
		    {
		        new File(file, children[i]).delete();
		    }
		}
	}
	
    
    // Рекурсивное удаление файла или папки.
    public static void DeleteFolder(File fileOrDirectory) {
        // Depth-first, so each directory is already emptied when its own delete runs.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteFolder(child);

        fileOrDirectory.delete();
    }
    
    // Чистка Хранилища (Local Storage)
    public static void clearLocalStorage(Context c){
		// выбираем 2 возможных варианта расположения
		String NEW_FOLDER=Utils.app_folder+"localstorage";
		
		// When the folder under app_folder exists, only its direct children are deleted; otherwise
		// the copy in the cache directory, if present, is removed along with the folder itself.
		if(IO_CheckFExists(NEW_FOLDER)){
			DeleteAllFromFolder(NEW_FOLDER);
		}
		else {
			NEW_FOLDER=Utils.getCachedirPath(c)+"localstorage";
    		if(IO_CheckFExists(NEW_FOLDER)){
    			File fls = new File(NEW_FOLDER);
    			deleteDir(fls);
    		}
		}
    }
    
    public static long getDirSize(File dir) {
        // A directory that does not exist counts as 0; otherwise file lengths are summed and
        // subdirectories are added recursively.
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if(fileList[i].isDirectory()) result += getDirSize(fileList[i]); 
                else result += fileList[i].length(); 
            }
            return result;}
        return 0;
        }
    
    // Получаем размер файла, в любом виде.
    public static String getFileSize(long size) {
    	String kb=" kb"; String b=" bytes"; String mb=" mb"; String gb=" gb"; String tb=" tb";
    	String roz="0"+b;
    	
		if(size!= 0){
			// Zero gives "0 bytes" and a negative size gives "0" with no unit.
			if (size <= 0) roz= "0";
			else{
				final String[] units = new String[] {b, kb, mb, gb, tb};
				// The cast truncates log base 1024 down to a unit index: 1023 gives 0 ("1,023
				// bytes"), and 1536 gives 1.058 → 1, so 1536/1024 → "1.5 kb".
				int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
				// The pattern keeps at most one decimal and uses the default locale's grouping and
				// decimal marks.
				roz= new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + units[digitGroups];
			}
		}
		return roz;
	}
   
    // удаление каталога. + рекурсивное удаление.
    public static boolean deleteDir(File dir) {
        // A directory's children are removed first, and the method returns false at the first
        // failed child, leaving any remaining entries in place; a plain file goes straight to
        // delete.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if(children != null){
	            for (int i = 0; i < children.length; i++) {
	                boolean success = deleteDir(new File(dir, children[i]));
	                if (!success) {
	                    return false;
	                }
	            }
            }
        }
        return dir.delete();
        }

	public static boolean isSDAval(){
		boolean isExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as available; read-only media or any other state returns
		// false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        isExternalStorageAvailable = true;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        isExternalStorageAvailable = false;
		}
		return isExternalStorageAvailable;
	}
}
