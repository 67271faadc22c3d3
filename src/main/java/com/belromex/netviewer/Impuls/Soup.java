package com.belromex.netviewer.Impuls;

import android.text.Html;
import android.text.Spanned;

import com.belromex.netviewer.Tabs.MainActivity;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * Обёртка для работы с внешней либой "JSoup".
 */
public class Soup
{
    /**
     * Static, so every Soup instance and getSuggest share one document, and each new fetch
     * replaces it for all of them.
     */
    private static Document doc = null;  // Ссылка на исходный документ...
    public static int linker_size = 0;   // Размер линков на сайте. Записываем размер возвращаемого массива, и кол-во найденного.
    
    /**
     * The string getters return this value instead of null when there is no document.
     */
    public static String SoupErr = "SoupFail"; // Все возвраты будут иметь текстовый вид. Даже если хрень какая получится.
    public static String SoupOK = "SoupOK";    // это - типом: пытаемся подключиться... Если всё ок, то "SoupOK" будет.
    private static String[] suggest = new String[5];
    
    public static String[] counters = new String[5]; // так же, тут будет массив счётчиков, для сортировки...
    
    public static String HtmlFromWebView="";    // А это будет то,что мы насобираем из вебвью, и кинем в сочительню...
    
    public Soup (String URL){
    	// A failed fetch leaves doc as it was, so isNull reflects the last successful fetch rather
    	// than this URL.
    	try{ doc = Jsoup.connect(URL).get(); } catch (IOException e) { }
    	/*
        Steps to get Document:
        1. Get connection by passing url to connection. -> (conn)
        2. do a GET request, get document (doc)
        */
        // Из Коннекта Просто Получаем документ.
    }
    
    public boolean isNull(){
    	if(doc==null) return true;
    	else return false;
    }
    
    public String getDocumentHtml(){
    	if(doc!=null)
    		return doc.html();
    	else return SoupErr;
    }
    
    public  String getDocumentTitle(){
    	if(doc!=null)
    		return doc.title();
    	else return SoupErr;
    }
    
    public  String getDocumentText(){
    	if(doc!=null)
    		return doc.text();
    	else return SoupErr;
    }
    
    public void removeDocument(){
    	if(doc!=null)
    		doc.remove();
    }
    
    public Document getOwnDocument(){
    	if(doc!=null)
    		return doc.ownerDocument();
    	else return null;
    }
    
    public String getOwnText(){
    	if(doc!=null)
    		return doc.ownText();
    	else return SoupErr;
    }
    
    /* Получаем первую Ссылку документа URL */
    public String getFirstUrl(){
    	if(doc!=null){
    		Element first = doc.select("a").first();
    		// "abs:href" resolves the link against the document's base URL.
    		return first != null ? first.attr("abs:href") : SoupErr;
    	}
    	else return SoupErr;
    }
    
    /* Метод по получению List Suggest */
    public  static String[] getListSuggest(){
    	// Returns the shared array itself, which the next getSuggest overwrites.
    	return suggest;
    }
    
    /**
     * Suggestions and counters are paired by index, up to five. A missing index is logged, and its
     * slot keeps the value from an earlier call.
     */
    public static String getSuggest(String URL){ // Саджест.
    	try{ doc = Jsoup.connect(URL).get(); } catch (IOException e) { return SoupErr; }
    	if(doc!=null){
            Elements sugg_listE = doc.select("suggestion[data]");
            Elements sugg_listC = doc.select("num_queries[int]");
            for (int i = 0; i < 5; i++) {
            	try{
	                Element link = sugg_listE.get(i);
	                suggest[i] = link.attr("data");
	                Element counter = sugg_listC.get(i);
	                counters[i]= counter.attr("int");
            	}catch(Exception e){ MainActivity.LogInfo("<Soup get Suggest>", "Fail: "+e.getMessage()); }
            }
            SortSuggest(); // тут - просто сортируем по счётчикам.
            return SoupOK;    
    	}else return SoupErr;
    }
    
    // тупая сортировка: most asked first, each suggestion moving with its counter.
    public static void SortSuggest(){
    	int i;
    	for(int pass=0;pass<5;pass++)
    	for(i=0;i<5;i++)
    		try{
	   	      int element1 = Integer.parseInt(counters[i]);
	   	      int element2 =Integer.parseInt(counters[i+1]);
	   	      if(element1<element2){
	   	    	  //меняем (если что)
	   	    	  String tmp_val=counters[i];
	   	    	  counters[i] = counters[i+1];
	   	    	  counters[i+1] = tmp_val;
	   	    	  tmp_val=suggest[i];
	   	    	  suggest[i] = suggest[i+1];
	   	    	  suggest[i+1] = tmp_val;
	   	      }
    		}catch(Exception e){}
    }
    
    
    public static Spanned getTextFromHtml(String inhtml){
    	return Html.fromHtml(inhtml);
    }
    
    /* Лучший метод по получению ссылок */
    public  String[] getSiteLinks( String c_URL){ // На выходе получаем массив с линками. Не более 15
    	// Takes at most the first 15 links. A link not containing c_URL becomes SoupErr in its
    	// slot, so positions match page order. linker_size is updated for all callers.
    	if(doc!=null){
	        String[] Linker = null;
	        Elements linkers = doc.select("a[href]");
	        linker_size = linkers.size();
	        if(linker_size>15){
	        	linker_size=15;
	        }
	        Linker = new String[linker_size];
	        for (int i = 0; i < (linker_size); i++) { 
	            String getted_link = linkers.get(i).attr("abs:href");
	            if(getted_link.contains(c_URL)){ 
	            	Linker[i]=getted_link;
	            }else Linker[i]=SoupErr;
	        }
	        return Linker;
    	}else return null;
    }
}
