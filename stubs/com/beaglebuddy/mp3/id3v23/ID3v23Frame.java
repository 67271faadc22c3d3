// Part of the beaglebuddy replacement (see com.beaglebuddy.mp3.MP3): one ID3v2 frame and its body.
package com.beaglebuddy.mp3.id3v23;

public class ID3v23Frame {
	private final Object body;

	public ID3v23Frame(Object body) {
		this.body = body;
	}

	public Object getBody() {
		return body;
	}
}
