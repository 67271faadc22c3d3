/*
 * Wraps an ID3 tag reader around a local MP3 path and hands out its tag fields. The constructor
 * opens the file only when the path does not begin with one of five stream schemes and contains
 * "sdcard/"; otherwise, or when opening throws, mp3 stays null. isNull reports that state, and
 * each getter except getPics checks it first, answering null for text or bytes and 0 for numbers.
 * getAlbum asks getPics for the type of the first embedded picture and then fetches that picture's
 * bytes.
 */
package com.belromex.netviewer.FileSystem;

import com.beaglebuddy.mp3.MP3;
import com.beaglebuddy.mp3.enums.PictureType;
import com.beaglebuddy.mp3.id3v23.ID3v23Frame;
import com.beaglebuddy.mp3.id3v23.frame_body.ID3v23FrameBodyAttachedPicture;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class MetaData
{
    private MP3 mp3 = null;

    public MetaData(String URL)
    {
    	try{
	        if(!URL.startsWith("http://") && 
	           !URL.startsWith("https://") &&
	           !URL.startsWith("rtsp://") &&
	           !URL.startsWith("rtp://") &&
	           !URL.startsWith("sdp://")){ // ссылки и потоки не рассматриваем
	    		if(URL.contains("sdcard/"))
	    		try{mp3 = new MP3(URL);}catch(IOException e){e.printStackTrace();}
	        }
    	}catch(Exception e){}
    }
    
    public boolean isNull(){
    	if(mp3==null) 
    		return true;
    	else 
    		return false;
    }
    
    /**
     * Precondition: mp3 must be non-null, since it is used here without a check; getAlbum makes
     * that check before calling. The result is null when the tag holds no picture frames.
     */
    public PictureType getPics(){ // Get Pics format
    	// An MP3 file can contain multiple pictures.
        @SuppressWarnings("unchecked")
        Vector<ID3v23Frame> pictureFrames = (Vector<ID3v23Frame>)mp3.getPictures();
        // take the type of the first embedded picture.
        PictureType PicType = null;
        for (ID3v23Frame pictureFrame : pictureFrames){
            ID3v23FrameBodyAttachedPicture body = (ID3v23FrameBodyAttachedPicture)pictureFrame.getBody();
            PicType = body.getPictureType();
            // Only the first frame is read, so the type of any later picture is ignored.
            break;
        }
        return PicType;
    }
    
    public byte[] getAlbum(){
    	if(!isNull()){
	    	PictureType pics=getPics();
	    	return mp3.getPicture(pics);
    	}else return null;
    }
    
    public String getTitle(){ // Song Name
    	if(!isNull())
    		return mp3.getTitle();
    	else return null;
    }
    
    public String getAlbumTitle(){
    	if(!isNull())
    		return mp3.getAlbum();
    	else return null;
    }
    
    public String getArtist(){
    	if(!isNull())
    		return mp3.getBand();
    	else return null;
    }
    
    /**
     * The numeric getters answer 0 when no file was opened, so that case looks the same as a tag
     * that really holds 0.
     */
    public int getYear(){
    	if(!isNull())
    		return mp3.getYear();
    	else return 0;
    }
    
    public String getText(){
    	if(!isNull())
    		return mp3.getLyrics();
    	else return null;
    }
    
    public String getPublisher(){
    	if(!isNull())
    		return mp3.getPublisher();
    	else return null;
    }
    
    public int getSize(){
    	if(!isNull())
    		return mp3.getAudioSize();
    	else return 0;
    }
    
    public int getDuration(){
    	if(!isNull())
    		return mp3.getAudioDuration();
    	else return 0;
    }
    
    public String getComments(){
    	if(!isNull())
    		return mp3.getComments();
    	else return null;
    }
    
    public int getRate(){
    	if(!isNull())
    		return mp3.getRating();
    	else return 0;
    }
}
