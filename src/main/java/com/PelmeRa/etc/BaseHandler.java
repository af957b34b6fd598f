/*
 * Forwards each Message this Handler receives to an IOnHandlerMessage held only through a
 * WeakReference, so the handler does not keep a collected receiver alive and skips messages once
 * it is gone.
 */
package com.PelmeRa.etc;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BaseHandler extends Handler {
	private final WeakReference<IOnHandlerMessage> mHandlerActivity;

	public BaseHandler(IOnHandlerMessage activity){
		mHandlerActivity = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		IOnHandlerMessage activity = mHandlerActivity.get();
		if (null == activity) {
			return;
		}

		activity.handleMessage(msg);
	}
}
