/*
 * Gathers the app's named constants: the database file names, download locations and database
 * directory, preference keys for login, sort order, pop-ups and local push scheduling, labels for
 * buttons, categories and views, record keys for score and receipt data, and the counts of push
 * times per day and days per week. Fields declared in an interface are implicitly public, static
 * and final, so a class that implements PrefKey can use these names unqualified. Nothing here is
 * computed: every value is a compile-time constant inlined into the code that reads it.
 */
package com.PelmeRa.vals;

public interface PrefKey {
	
	/**
	 * DBNAME is the live database file and TEMP_DBNAME a second file name beside it; both are
	 * plain file names with no directory part.
	 */
	public static final String DBNAME = "brandappdb.sqlite";
	public static final String TEMP_DBNAME = "brandappdb_temp.sqlite";
	/**
	 * FILE_URL names a zip archive, while MP3_URL ends with a slash so an audio file name can be
	 * appended directly.
	 */
	public static final String FILE_URL = "https://download.example:444/solution/android/brandappvoca/brandappdb.zip";
	/**
	 * Ends with a slash, so ROOT_DIR + DBNAME forms a full file path without adding a separator.
	 */
	public static final String ROOT_DIR = "/data/data/com.PelmeRa/databases/";
	public static final String MP3_URL = "https://download.example:444/solution/android/brandappvoca/mp3/";
	
	/**
	 * Preference keys for login options, sort order of known and unknown word lists, and location;
	 * the stored text of each key must stay unchanged to keep finding values saved under it.
	 */
	public static final String AUTO_LOGIN = "auto_login";
	public static final String SAVE_ID = "save_id";
	public static final String SUCCEED = "succeed";
	public static final String KNOWN_ORDER_BY = "known_order_by";
	public static final String UNKNOWN_ORDER_BY = "unknown_order_by";
	public static final String LOCATION = "location";
	
	public static final String MAIN_POP_SHOW = "main_pop_show";
	public static final String LOCALPUSH_START = "local_push_start";
	
	/**
	 * Button labels; BTN_EBOOK is the only one in this group with visible text.
	 */
	public static final String BTN_WORD_SETTING = "";
	public static final String BTN_EXPAN = "";
	public static final String BTN_E4U = "";
	public static final String BTN_SETTING = "";
	public static final String BTN_EBOOK = "eBook";
	public static final String BTN_ETS_BOOK = "";
	public static final String BTN_ALARM_1 = "";
	public static final String BTN_ALARM_2 = "";
	public static final String BTN_ALARM_3 = "";
	public static final String BTN_ALARM_4 = "";
	public static final String BTN_TOEICMAIN_RECEIPT_CHANGE = "";
	public static final String BTN_TOEICMAIN_RECEIPT_CANCEL = "";
	public static final String BTN_SW_TOEICMAIN_RECEIPT_CANCEL = "";
	public static final String BTN_SW_TOEICMAIN_RECEIPT_CONFIRM_CHANGE = "";
	public static final String BTN_TIMER_SETTING = "";
	
	/**
	 * Category labels, grouped by the screen areas the button names refer to.
	 */
	public static final String CAT_MAIN = "";
	public static final String CAT_WORD = "";
	public static final String CAT_SETTING = "";
	public static final String CAT_TOEICMAIN = "";
	public static final String CAT_SW_TOEICMAIN = "";
	public static final String CAT_TIMER = "";
	
	/**
	 * View labels, one per screen; VIW_INTRO is the only one with visible text.
	 */
	public static final String VIW_INTRO = "intro";
	public static final String VIW_WORD = "";
	public static final String VIW_SEARCH = "";
	public static final String VIW_TOEICMAIN = "";
	public static final String VIW_TOEICMAIN_DAY_SELECT = "";
	public static final String VIW_TOEICMAIN_RECEIPT_INFO = "";
	public static final String VIW_TOEICMAIN_RECEIPT_CENTER = "";
	public static final String VIW_TOEICMAIN_RECEIPT_CONFIRM_INFO = "";
	public static final String VIW_TOEICMAIN_RECEIPT_CONFIRM = "";
	public static final String VIW_TOEICMAIN_SCORE = "";
	public static final String VIW_SW_TOEICMAIN_SCORE = "";
	public static final String VIW_SW_TOEICMAIN_RECEIPTINFO = "";
	public static final String VIW_SW_TOEICMAIN_RECEIPT_CENTER = "";
	public static final String VIW_SW_TOEICMAIN_RECEIPT_CONFIRM_INFO = "";
	public static final String VIW_SW_TOEICMAIN_RECEIPT_CONFIRM = "";
	public static final String VIW_SW_TOEICMAIN_SELECT_TIME = "";
	public static final String VIW_TIMER = "";
	
	/**
	 * Record keys; SW is a one-character flag value, and the score, receipt and calendar keys each
	 * have a separate SW and TOEIC form.
	 */
	public static final String _ID = "";
	public static final String MAIN_KEY = "";  
	public static final String SW = "1";
	public static final String TOEIC = "";
	public static final String SWSCORE = "swscore"; 
	public static final String SWRECEIPT = "swreceipt"; 
	public static final String SWRECEIPTCHECK = "swreceiptcheck"; 
	public static final String TOIECSCORE = "toeicscore";
	public static final String TOIECRECEIPT = "toeicreceipt";
	public static final String TOIECRECEIPTCHECK = "toeicreceiptcheck";
	public static final String TOIECCALENDAR = "toeiccalendar";
	
	/**
	 * The constant suffix is one lower than the key suffix: LOCALPUSH_TIME0 is stored as
	 * "localpush_time1", so slot index i maps to key suffix i + 1.
	 */
	public static final String LOCALPUSH_TIME0 = "localpush_time1";
	public static final String LOCALPUSH_TIME1 = "localpush_time2";
	public static final String LOCALPUSH_TIME2 = "localpush_time3";
	public static final String LOCALPUSH_TIME3 = "localpush_time4";
	public static final String LOCALPUSH_TIME4 = "localpush_time5";
	
	/**
	 * Same off-by-one naming as the time keys: LOCALPUSH_TIME_SEND2 is stored as
	 * "localpush_time_send3".
	 */
	public static final String LOCALPUSH_TIME_SEND0 = "localpush_time_send1";
	public static final String LOCALPUSH_TIME_SEND1 = "localpush_time_send2";
	public static final String LOCALPUSH_TIME_SEND2 = "localpush_time_send3";
	public static final String LOCALPUSH_TIME_SEND3 = "localpush_time_send4";
	public static final String LOCALPUSH_TIME_SEND4 = "localpush_time_send5";
	
	/**
	 * Display options for local push: level, and whether meanings and example meanings are hidden
	 * or shown in the word view, list and pop-up.
	 */
	public static final String LOCALPUSH_LEVEL = "localpush_level";
	public static final String LOCALPUSH_VOCA_MEANING_HIDE = "localpush_voca_meaning_hide";
	public static final String LOCALPUSH_LIST_MEANING_SHOW = "localpush_list_meaning_show";
	public static final String LOCALPUSH_POP_MEANING_SHOW = "localpush_pop_meaning_show";
	public static final String LOCALPUSH_POP_EXMAPLE_MEANING_SHOW = "localpush_pop_exmaple_meaning_show";
	public static final String LOCALPUSH_GUIDE_IMG = "localpush_guide_img";
	
	public static final String ALARM_SETTING = "alarm_setting";
	public static final String ALLALARM_SETTING = "allalarm_setting";
	
	public static final int LOCALPUSH_TIME_VALUE = 100000;
	public static final String LOCALPUSH_TIME_NUMBER = "localpush_time_number";
	public static final String LOCALPUSH_VOCA_DATA = "localpush_voca_data";
	
	/**
	 * MAX_TIME_COUNT equals the five LOCALPUSH_TIME keys, and DAY_OF_TIME_COUNT equals the seven
	 * day-of-week keys below.
	 */
	public static final int MAX_TIME_COUNT = 5;
	public static final int DAY_OF_TIME_COUNT = 7;
	
	/**
	 * Numbered 1 for Sunday through 7 for Saturday, the same order as java.util.Calendar's
	 * DAY_OF_WEEK values.
	 */
	public static final String LOCALPUSH_DAYOFWEEK1 = "sunday";
	public static final String LOCALPUSH_DAYOFWEEK2 = "monday";
	public static final String LOCALPUSH_DAYOFWEEK3 = "tuesday";
	public static final String LOCALPUSH_DAYOFWEEK4 = "wendsday";
	public static final String LOCALPUSH_DAYOFWEEK5 = "thursday";
	public static final String LOCALPUSH_DAYOFWEEK6 = "friday";
	public static final String LOCALPUSH_DAYOFWEEK7 = "saturday";
	
}
