package com.mad.ad.simple;

import com.mad.ad.AdResponseStatus;

/**
 * Banner listener interface.
 */
public interface BannerLayout$AdListener {
	public void onGetResponse(AdResponseStatus response);

	public void onReady();

	public void onClick();

	public void onExpand();

	public void onExpandClose();

	public void onResize();

	public void onResizeClose();
}
