/*
 * Static holder for app-wide mutable state and request or result codes shared between screens,
 * such as the push flag, the pending file-chooser callback and the camera image URI.
 */
package com.PelmeRa.etc;

import android.net.Uri;
import android.webkit.ValueCallback;

public class Value {
	public static String mUrl = "";
	public static String mParam = "";
	/**
	 * YBMReceiver sets this to true only when it actually posts a push notification.
	 */
	public static boolean ispush = false;
	public static int currentView = -1;

	//Settings
	public static boolean needUpdate = false;
	public static String pageUrl = "";
	public static String latestVersion = "1.0.0";
	public static final int REQUEST_SETTING = 0;

	//FCM
	public static final int RESULT_PUSH = 2;
	public static final int REQUEST_PUSH = 2;
	
	//Custom Popup Window
	public static final int REQUEST_DIALOG_AGREE = 1000;
	
	public static int mStatusColor;
	
	//FileChooser
	public static Uri cameraImageUri;
	public static ValueCallback mFilePathCallback;

	/**
	 * Codes 2001 to 2004, together with PERMISSION_CAMERA at 2000, are all distinct, so results
	 * for these requests cannot be confused with each other.
	 */
	public static final int FILECHOOSER_NORMAL_REQ_CODE = 2001;
	public static final int FILECHOOSER_LOLLIPOP_REQ_CODE = 2002;
	public static final int FILECHOOSER_CHILDWEB = 2003;

	//Permission
	public static final int PERMISSION_CAMERA = 2000;

	public static final int FILECHOOSER_CAMERA = 2004;

}
