// Replacement for the beaglebuddy MP3 tag reader (com.beaglebuddy.mp3), which no registry serves:
// the members FileSystem.MetaData calls, reading the file's real ID3 tags through mp3agic.
package com.beaglebuddy.mp3;

import com.beaglebuddy.mp3.enums.PictureType;
import com.beaglebuddy.mp3.id3v23.ID3v23Frame;
import com.beaglebuddy.mp3.id3v23.frame_body.ID3v23FrameBodyAttachedPicture;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.ID3v2PictureFrameData;
import com.mpatric.mp3agic.Mp3File;

import java.io.IOException;
import java.util.Vector;

public class MP3 {
	private final Mp3File file;
	/** The ID3v2 tag, or null when the file has only an ID3v1 tag or none. */
	private final ID3v2 v2;
	/** The tag the text fields come from: ID3v2 first, else ID3v1, else null. */
	private final ID3v1 tag;

	public MP3(String path) throws IOException {
		try {
			file = new Mp3File(path);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		v2 = file.hasId3v2Tag() ? file.getId3v2Tag() : null;
		tag = v2 != null ? v2 : file.hasId3v1Tag() ? file.getId3v1Tag() : null;
	}

	/** One frame for each attached picture (APIC) of the ID3v2 tag. */
	public Vector<ID3v23Frame> getPictures() {
		Vector<ID3v23Frame> pictures = new Vector<ID3v23Frame>();
		ID3v2FrameSet set = v2 == null ? null : v2.getFrameSets().get("APIC");
		if (set == null) return pictures;
		for (ID3v2Frame frame : set.getFrames()) {
			try {
				ID3v2PictureFrameData data = new ID3v2PictureFrameData(v2.hasUnsynchronisation(), frame.getData());
				pictures.add(new ID3v23Frame(new ID3v23FrameBodyAttachedPicture(
						PictureType.valueOf(data.getPictureType()), data.getImageData())));
			} catch (Exception e) {
				// a damaged picture frame is left out
			}
		}
		return pictures;
	}

	/** The image of the first picture of that type, or null. */
	public byte[] getPicture(PictureType type) {
		for (ID3v23Frame frame : getPictures()) {
			ID3v23FrameBodyAttachedPicture body = (ID3v23FrameBodyAttachedPicture) frame.getBody();
			if (body.getPictureType() == type) return body.getImage();
		}
		return null;
	}

	public String getTitle() {
		return tag == null ? null : tag.getTitle();
	}

	public String getAlbum() {
		return tag == null ? null : tag.getAlbum();
	}

	/** The band (ID3v2 TPE2), or the lead artist when no band is given. */
	public String getBand() {
		String band = v2 == null ? null : v2.getAlbumArtist();
		if (band == null && tag != null) band = tag.getArtist();
		return band;
	}

	/** The year as a number, 0 when missing or not a number. */
	public int getYear() {
		try {
			return Integer.parseInt(tag.getYear().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String getLyrics() {
		return v2 == null ? null : v2.getLyrics();
	}

	public String getPublisher() {
		return v2 == null ? null : v2.getPublisher();
	}

	/** Bytes of audio between the tags. */
	public int getAudioSize() {
		return file.getEndOffset() - file.getStartOffset() + 1;
	}

	/** Length in seconds. */
	public int getAudioDuration() {
		return (int) file.getLengthInSeconds();
	}

	public String getComments() {
		return tag == null ? null : tag.getComment();
	}

	/** The popularimeter rating, 0 when none. */
	public int getRating() {
		return v2 == null || v2.getWmpRating() < 0 ? 0 : v2.getWmpRating();
	}
}
