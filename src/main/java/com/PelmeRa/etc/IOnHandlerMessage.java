/*
 * Callback contract that BaseHandler uses to pass each received Message onward.
 */
package com.PelmeRa.etc;

import android.os.Message;

public interface IOnHandlerMessage {
	public void handleMessage(Message msg);
}
