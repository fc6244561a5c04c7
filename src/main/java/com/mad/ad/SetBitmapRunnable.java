/*
 * Holds a bitmap handed to setImageBitmap before the view had a width, and replays that call when
 * onLayout runs it. If the width is still zero, the call defers itself again.
 */
package com.mad.ad;

import android.graphics.Bitmap;

/**
 * Classe usata nel momento dell'aggiornamento delle dimensioni della view, prima di settare il bitmap nella stessa
 *
 */
final class SetBitmapRunnable implements Runnable {

	private ZoomableImageView view;
	
	/* Bitmap privato */
	private Bitmap bitmap;
	
	/**
	 * Costruttore
	 * 
	 * @param newBitmap Bitmap da assegnare al bitmap contenuto all'interno della View
	 */
	SetBitmapRunnable(final ZoomableImageView imageView, final Bitmap newBitmap) {
		this.view = imageView;
		this.bitmap = newBitmap;
	}
	
	@Override
	public final void run() {
		view.setImageBitmap(bitmap);
	}
}
