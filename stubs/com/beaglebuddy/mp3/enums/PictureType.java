// Part of the beaglebuddy replacement (see com.beaglebuddy.mp3.MP3): the ID3v2 picture types, in
// the order of their numbers in the ID3v2.3 standard.
package com.beaglebuddy.mp3.enums;

public enum PictureType {
	OTHER, FILE_ICON, OTHER_FILE_ICON, FRONT_COVER, BACK_COVER, LEAFLET_PAGE, MEDIA, LEAD_ARTIST,
	ARTIST, CONDUCTOR, BAND, COMPOSER, LYRICIST, RECORDING_LOCATION, DURING_RECORDING,
	DURING_PERFORMANCE, MOVIE_SCREEN_CAPTURE, BRIGHT_COLORED_FISH, ILLUSTRATION, BAND_LOGO,
	PUBLISHER_LOGO;

	/** The type of that number; an unknown number counts as OTHER. */
	public static PictureType valueOf(int number) {
		return number >= 0 && number < values().length ? values()[number] : OTHER;
	}
}
