// Part of the beaglebuddy replacement (see com.beaglebuddy.mp3.MP3): the body of an attached
// picture (APIC) frame.
package com.beaglebuddy.mp3.id3v23.frame_body;

import com.beaglebuddy.mp3.enums.PictureType;

public class ID3v23FrameBodyAttachedPicture {
	private final PictureType pictureType;
	private final byte[] image;

	public ID3v23FrameBodyAttachedPicture(PictureType pictureType, byte[] image) {
		this.pictureType = pictureType;
		this.image = image;
	}

	public PictureType getPictureType() {
		return pictureType;
	}

	public byte[] getImage() {
		return image;
	}
}
