/*
 * Callback for a tap on the image, through onTap, which GestureListener checks for via the view's
 * listener field. The interface also carries string constants: HTML tag names, a url key, audio,
 * video and image file extensions, and the tel, sms, mailto and market URI schemes.
 */
package com.mad.ad;

public interface TapListener {

	public String TAG_SCRIPT = "script";
	
	public String TAG_DIV = "div";
	
	public String TAG_HTML = "html";
	
	public String URL_KEY = "url";
	
	public String VIDEO_EXT_3GP = ".3gp";
	
	public String VIDEO_EXT_MP4 = ".mp4";
	
	public String AUDIO_EXT_MP3 = ".mp3";
	
	public String AUDIO_EXT_OGG = ".ogg";
	
	public String AUDIO_EXT_WAV = ".wav";
	
	public String IMAGE_EXT_GIF = ".gif";
	
	public String IMAGE_EXT_JPEG = ".jpeg";
	
	public String IMAGE_EXT_JPG = ".jpg";
	
	public String IMAGE_EXT_BMP = ".bmp";
	
	public String IMAGE_EXT_PNG = ".png";
	
	public String SCHEME_TEL = "tel";
	
	public String SCHEME_SMS = "sms";
	
	public String SCHEME_MAILTO = "mailto";
	
	public String SCHEME_MARKET = "market";

	public String VIDEO_EXT_3GP_ALT = ".3gp";
	
	public String VIDEO_EXT_MP4_ALT = ".mp4";
	
	/**
	 * Click sull'immagine
	 */
	void onTap();
}
