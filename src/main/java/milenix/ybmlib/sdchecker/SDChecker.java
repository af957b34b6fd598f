/*
 * Asks a version-check server, on a background thread, about notices, a database version, banners,
 * the minimum OS and the latest app version for one app and store, and passes what it finds to an
 * SDVersionCheck listener. start builds the query and launches the worker, which downloads and
 * parses the XML. The worker then hands each result to MyHandler by storing it in a shared field
 * and sending a message of the matching kind, pausing a second after each send. The handler runs
 * the listener callbacks on the thread that called start, in the order notice, database, banner,
 * then normal start. A network or parse failure goes straight to normal start, while
 * compareVersion is called directly from the worker inside needUpdate.
 */
package milenix.ybmlib.sdchecker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milenix.ybmlib.TTPaser;

public class SDChecker {

    private Context             mContext;
    private SDVersionCheck      mValueCheckListener;
    /**
     * Base address only; urlAtParameter appends the appid, store and platform query parameters to
     * it.
     */
    private static final String kVersionCheckUrl = "https://www.versioncheck.example/mobile/version/version_chk.asp";
    /**
     * Message kinds: the msg.what values MyHandler switches on, each paired with the field
     * moveToHandler fills just before sending.
     */
    private static final int    kVersionAlert    = 0;
    private static final int    kDatabaseAlert   = 1;
    private static final int    kBannerAlert     = 2;
    private static final int    kNormalStart     = 3;
    private static final String kNotSupportMsg   = "최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.";

    /**
     * Priority order for notices: sortNotification walks these ids in this order and only the
     * first result is shown, so with 0002 and 0003 both present, 0003 wins; ids not listed here
     * are never shown.
     */
    private String[] noticeOrders = { "0004", "0003", "0006", "0005", "0002" };
    private Handler  mHandler;

    /**
     * Set by start and sent as the appid and store query parameters.
     */
    public String applicationID   = null;
    public String storeID         = null;

    /**
     * Fixed platform code sent with every request.
     */
    private String platform  = "0003";

    public int     noticeKind   = 0;
    /**
     * Last result of needUpdate, written on the worker thread.
     */
    public boolean needToUpdate = false;

    /**
     * Payloads written by the worker thread right before the matching message is sent and read
     * later by MyHandler on its own thread.
     */
    private ArrayList<String> notiInfoArr = null;
    private ArrayList<String> databaseArr = null;
    private NodeList          bannerNodeList = null;
    private Thread            mThread;

    private SDChecker() {
    }

    public SDChecker( Context context, SDVersionCheck delegate ) {
        this.mContext = context;
        this.mValueCheckListener = delegate;
    }

    /**
     * Must be called on a thread with a Looper, because MyHandler is created with the no-argument
     * constructor in connectVersionValidataServer and binds to the calling thread; each call makes
     * a new handler and a new worker thread.
     */
    public void start(String stoID, String appID ) {
        storeID = stoID;
        applicationID   = appID;
        connectVersionValidataServer();
    }

    /**
     * Worker body: any exception from the download or from parsing, including the wrapped parse
     * error, still ends in a normal-start message, so the listener gets sdCheckNormalStartListener
     * on failure too.
     */
    private Runnable   webThread = new Runnable() {

        @Override
        public void run() {
            try {
                webStreaming();
            } catch ( Exception e ) {
                e.printStackTrace();
                raisedNormalStart();
            }
        }

    };

    private void connectVersionValidataServer() {
        mHandler = new MyHandler();
        mThread = new Thread( webThread );
        mThread.start();
    }

    /**
     * Runs on the looper of the thread that created it and turns each message kind into one
     * listener call, reading the field moveToHandler set; kVersionAlert goes through
     * checkAlertKind first to build the button map.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );

            switch ( msg.what ) {
            case kVersionAlert:
                checkAlertKind( notiInfoArr );
                break;
            case kDatabaseAlert:
                mValueCheckListener.sdCheckShowDatabaseInfo( databaseArr );
                break;
            case kBannerAlert:
                mValueCheckListener.sdCheckShowBannerInfo( bannerNodeList );
                break;
            case kNormalStart:
                mValueCheckListener.sdCheckNormalStartListener();
                break;
            }
        }

    }

    /**
     * Opens a GET with caching off and parses the body through xmlParser; disconnect runs in the
     * finally block even when parsing throws, while a connection failure throws from
     * getInputStream and reaches webThread's catch.
     */
    private void webStreaming() throws Exception {
        TTPaser paser = new TTPaser( mContext );

        URL url = new URL( urlAtParameter() );
        InputStream xmlStream = null;
        HttpURLConnection conn = null;
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setDefaultUseCaches(false);
    
        xmlStream = conn.getInputStream();
        if ( xmlStream == null ) {
            throw( new Exception( "통신오류" ) );
        }
        try {
            xmlParser( xmlStream );
        } finally {
            conn.disconnect();
        }
    }
    
    /**
     * Concatenates the values as given, e.g. appID A1 and stoID S2 give the base URL plus
     * ?appid=A1&store=S2&platform=0003.
     */
    private String urlAtParameter() {
        String parameter = "?appid=" + applicationID + "&store=" + storeID
                + "&platform=" + platform;
        String changeUrl = kVersionCheckUrl + parameter;

        return changeUrl;
    }

    /**
     * Any failure while building the parser, parsing or analysing is logged and rethrown as one
     * generic exception, which webThread turns into a normal start.
     */
    private void xmlParser( InputStream xml ) throws Exception {

        DocumentBuilderFactory docBF = null;
        DocumentBuilder docB = null;
        Document doc = null;
        try {

            docBF = DocumentBuilderFactory.newInstance();
            try {
                // With this feature on, any response that contains a DOCTYPE fails to parse;
                // parsers without the feature throw ParserConfigurationException, which is ignored
                // so parsing still goes ahead.
                docBF.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            } catch ( ParserConfigurationException e ) {
                // parser does not offer this feature
            }
            docB = docBF.newDocumentBuilder();
            doc = docB.parse( xml );

            analysisXML( doc );
        } catch ( Exception e ) {
            e.printStackTrace();

            throw( new Exception( "파싱 오류" ) );
        }
    }

    /**
     * Each section is optional, and a null from its finder skips that callback; normal start is
     * sent last. Since every send is followed by a one-second sleep, a response with a notice, a
     * database and a banner takes about four seconds to get through here.
     */
    private void analysisXML( Document xmlDoc ) {
        // 공지
        ArrayList<Node> tmpArr = sortNotification( xmlDoc );
        if ( tmpArr != null ) {
            raisedNotification( tmpArr );
        }

        // 데이터베이스 버전 체크
        NodeList tmpNodeList = dictionanyDatabase( xmlDoc );
        if ( tmpNodeList != null ) {
            raisedDatabase( tmpNodeList );
        }

        tmpNodeList = nodeListBanner( xmlDoc );
        if ( tmpNodeList != null ) {
            raisedBanner( tmpNodeList );
        }
        
        raisedNormalStart();
    }

    /**
     * Takes the highest-priority notice, index 0 of the sorted list, and sends the texts of its
     * first noticeid and first message as a two-item list [id, message].
     */
    private void raisedNotification( ArrayList<Node> array ) {
        ArrayList<String> notiInfo = new ArrayList<String>();

        Element element = (Element) array.get( 0 );
        NodeList noticeIdNodes = element.getElementsByTagName( "noticeid" );
        NodeList messageNodes = element.getElementsByTagName( "message" );

        String noticeidStr = noticeIdNodes.item( 0 ).getTextContent();
        String messageStr = messageNodes.item( 0 ).getTextContent();
        notiInfo.add( 0, noticeidStr );
        notiInfo.add( 1, messageStr );
        moveToHandler( notiInfo, kVersionAlert );
    }

    private void raisedNormalStart() {
        moveToHandler( null, kNormalStart );
    }
    
    /**
     * Reads the first source_db element's first version and url texts into the two-item list
     * [version, url] for sdCheckShowDatabaseInfo.
     */
    private void raisedDatabase( NodeList array ) {
        ArrayList<String> databaseInfo = new ArrayList<String>();

        Element element = (Element) array.item( 0 );
        NodeList versionNodes = element.getElementsByTagName( "version" );
        NodeList urlNodes = element.getElementsByTagName( "url" );

        String versionStr = versionNodes.item( 0 ).getTextContent();
        String urlStr = urlNodes.item( 0 ).getTextContent();
        databaseInfo.add( 0, versionStr );
        databaseInfo.add( 1, urlStr );
        moveToHandler( databaseInfo, kDatabaseAlert );
    }

    private void raisedBanner( NodeList array ) {
        moveToHandler( array );
    }

    /**
     * Stores the payload in the field the handler reads, then sends the kind; a kind other than
     * the three handled here sends nothing but still sleeps. The one-second sleep gives the
     * handler time to read the field before the worker overwrites it with the next result, and an
     * interrupt during the sleep is only logged.
     */
    private void moveToHandler( ArrayList<String> array, int kind ) {
        try {
            if ( kind == kVersionAlert ) {
                notiInfoArr = array;
                mHandler.sendEmptyMessage( kVersionAlert );
            } else if ( kind == kDatabaseAlert ) {
                databaseArr = array;
                mHandler.sendEmptyMessage( kDatabaseAlert );
            } else if( kind == kNormalStart ) {
            	mHandler.sendEmptyMessage( kNormalStart );
            }
            // pause so the handler gets to each message in turn
            Thread.sleep( 1000 );
        } catch ( Exception e ) {
        	e.printStackTrace();
        }

    }

    /**
     * Banner counterpart of the method above: the whole NodeList goes into bannerNodeList,
     * followed by the same one-second pause.
     */
    private void moveToHandler( NodeList nodeListBanner ) {
        try {
            bannerNodeList = nodeListBanner;
            mHandler.sendEmptyMessage( kBannerAlert );
            Thread.sleep( 1000 );
        } catch ( Exception e ) {
        	e.printStackTrace();
        }
    }

    // the notice id decides which buttons and actions the alert gets
    private void checkAlertKind( ArrayList<String> array ) {
        HashMap<String, String> btnInfo = new HashMap<String, String>();

        // Ids arrive zero-padded, so parseInt turns 0004 into 4; an id that is not a number makes
        // parseInt throw here on the handler thread.
        int kind = Integer.parseInt( array.get( 0 ) );
        String message = array.get( 1 );
        String posiAction = "";
        String negaAction = "";
        String posiBtn = "";
        String negaBtn = "";

        // Ids 4 and 3 get only an OK negaAction that finishes. Id 6 gets only an update negaAction that
        // goes to the store. Id 5 offers update or later. Anything else gets OK, then next.
        if ( kind == 4 || kind == 3 ) {
            posiAction = "";
            negaAction = "finish";
            posiBtn = "";
            negaBtn = "확인";
        } else if ( kind == 6 ) {
            posiAction = "store";
            negaAction = "";
            posiBtn = "업데이트";
            negaBtn = "";
        } else if ( kind == 5 ) {
            posiAction = "store";
            negaAction = "next";
            posiBtn = "업데이트";
            negaBtn = "나중에";
        } else {
            posiAction = "next";
            negaAction = "";
            posiBtn = "확인";
            negaBtn = "";
        }

        // An empty string marks a side with no button or action, e.g. id 0006 yields the update
        // posiBtn with an empty negaBtn and negaAction.
        btnInfo.put( "noticeMsg", message );
        btnInfo.put( "posiBtn", posiBtn );
        btnInfo.put( "negaBtn", negaBtn );
        btnInfo.put( "posiAction", posiAction );
        btnInfo.put( "negaAction", negaAction );

        mValueCheckListener.sdCheckShowAlertNoticeInfo( btnInfo );
    }

    /**
     * Returns every banner element, or null when there are none or when the first bannerid text is
     * empty; that id check uses the first bannerid anywhere in the document, not one inside each
     * banner.
     */
    private NodeList nodeListBanner( Document xmlDoc ) {
        NodeList checkBannerNode = xmlDoc.getElementsByTagName( "banner" );
        NodeList checkBannerID = xmlDoc.getElementsByTagName( "bannerid" );

        if ( checkBannerNode.getLength() == 0 ) {
            return null;
        }

        if ( checkBannerID.item( 0 ).getTextContent().length() == 0 ) {
            return null;
        } else {
            return checkBannerNode;
        }
    }

    /**
     * Returns every source_db element, or null when there are none or when the document's first
     * version element, wherever it sits, has empty text.
     */
    private NodeList dictionanyDatabase( Document xmlDoc ) {

        NodeList checkSourceDB = xmlDoc.getElementsByTagName( "source_db" );
        NodeList checkVersion = xmlDoc.getElementsByTagName( "version" );

        if ( checkSourceDB.getLength() == 0 ) {
            return null;
        }

        if ( checkVersion.item( 0 ).getTextContent().length() == 0 ) {
            return null;
        } else {
            return checkSourceDB;
        }

    }

    /**
     * Reorders the filtered notices by noticeOrders, taking at most one node per listed id, e.g.
     * notices 0002, 0009 and 0004 give [0004, 0002]; returns null rather than an empty list.
     */
    private ArrayList<Node> sortNotification( Document document ) {
        ArrayList<Node> tmpArr = arrayNotification( document );
        ArrayList<Node> notiSortArr = new ArrayList<Node>();

        Node tmpNode = null;
        if ( tmpArr != null ) {
            for ( String noticeId : noticeOrders ) {
                tmpNode = lineUpNotice( noticeId, tmpArr );
                if ( tmpNode != null ) {
                    notiSortArr.add( tmpNode );
                }
            }
        }

        if ( notiSortArr.isEmpty() == true ) {
            return null;
        } else {
            return notiSortArr;
        }
    }

    /**
     * Scans the whole list and keeps the last node whose first noticeid text equals the wanted id,
     * so with duplicate ids the later one wins; returns null when none matches.
     */
    private Node lineUpNotice( String noticeId, ArrayList<Node> array ) {
        Node tmpNode = null;

        for ( int i = 0; i < array.size(); i++ ) {
            Node node = array.get( i );
            String noticeIdStr = ( (Element) node ).getElementsByTagName( "noticeid" )
                    .item( 0 ).getTextContent();
            if ( noticeIdStr.equals( noticeId ) == true && noticeIdStr.length() != 0 ) {
                tmpNode = node;
            }
        }

        return tmpNode;
    }

    /**
     * Gathers candidate notices after two gates: an unmet minimum OS posts a toast through the
     * handler and drops all notices, and the app-version check decides whether update notices 0005
     * and 0006 are kept. needUpdate, and so compareVersion, runs only when there is at least one
     * notice and the OS check passes.
     */
    private ArrayList<Node> arrayNotification( Document document ) {
        ArrayList<Node> notiArray = new ArrayList<Node>();
        NodeList noticeList = document.getElementsByTagName( "notice" );

        if ( noticeList.getLength() == 0 ) {
            return null;
        }

        if ( supportOS( document ) == false ) {
            mHandler.post( () -> Toast.makeText( mContext, kNotSupportMsg, Toast.LENGTH_LONG ).show() );
            return null;
        }

        if ( needUpdate( document ) == false ) {
            // No update needed: update notices 0005 and 0006 are dropped and every other notice is
            // kept, even one with an empty id.
            for ( int i = 0; i < noticeList.getLength(); i++ ) {
                Element node = (Element) noticeList.item( i );
                String noticeId = node.getElementsByTagName( "noticeid" ).item( 0 )
                        .getTextContent();

                if ( noticeId.equals( "0005" ) == true
                        || noticeId.equals( "0006" ) == true ) {
                    continue;
                } else {
                    notiArray.add( node );
                }
            }
        } else {
            // Update needed: every notice with a non-empty id is kept, update notices included.
            for ( int i = 0; i < noticeList.getLength(); i++ ) {
                Element node = (Element) noticeList.item( i );

                String noticeID = node.getElementsByTagName( "noticeid" ).item( 0 )
                        .getTextContent();

                if ( noticeID.equals( "" ) == false ) {
                    notiArray.add( node );
                }

            }
        }

        if ( notiArray.size() == 0 ) {
            return null;
        }

        return notiArray;
    }

    /**
     * An empty first osver_min means no minimum; otherwise it is read as an API level, e.g. 21
     * passes on devices with SDK_INT 21 or higher.
     */
    private boolean supportOS( Document document ) {
        boolean returnVal = false;

        NodeList nodeList = document.getElementsByTagName( "osver_min" );
        String supportOS = nodeList.item( 0 ).getTextContent();

        if ( supportOS.length() == 0 ) {
            return true;
        } else {
            int osVer = Integer.parseInt( supportOS );
            if ( Build.VERSION.SDK_INT >= osVer ) {
                returnVal = true;
            }
        }

        return returnVal;
    }
    
    /**
     * Compares the installed app with the first appver text and reports the outcome through
     * compareVersion before returning it. A server value with a dot is compared part by part with
     * versionName, e.g. installed 1.2 against 1.10 gives -1, so an update is needed; otherwise it
     * is parsed as an integer and compared with versionCode, e.g. 12 against 15 needs an update.
     */
    private boolean needUpdate( Document document) {
        int serverVersion = 0;
        int myAppVersion = 0;
        
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo( mContext.getPackageName(), 0 );
            myAppVersion = pi.versionCode;
            String myAppVersionName = pi.versionName;
            
            NodeList appVerNodeList = document.getElementsByTagName( "appver" );
            String serverAppVersionName = appVerNodeList.item( 0 ).getTextContent();
            
            if( serverAppVersionName.contains( "." ) == true) {
                VersionCompare installedVersion = new VersionCompare( myAppVersionName );
                VersionCompare serverVersionCompare = new VersionCompare( serverAppVersionName );
                if( installedVersion.compareTo( serverVersionCompare ) == -1 ) {
                    needToUpdate = true;
                    mValueCheckListener.compareVersion( needToUpdate, serverAppVersionName );
                    return needToUpdate;
                } else if( installedVersion.compareTo( serverVersionCompare ) == 1 ) {
                    needToUpdate = false;
                    mValueCheckListener.compareVersion( needToUpdate, serverAppVersionName );
                    return needToUpdate;
                } else {
                    needToUpdate = false;
                    mValueCheckListener.compareVersion( needToUpdate, serverAppVersionName );
                    return needToUpdate;
                }
            } else {
                serverVersion = Integer.parseInt( serverAppVersionName );
                if( myAppVersion < serverVersion ) {
                    needToUpdate = true;
                    mValueCheckListener.compareVersion( needToUpdate, serverAppVersionName );
                    return needToUpdate;
                } else {
                    needToUpdate = false;
                    mValueCheckListener.compareVersion( needToUpdate, serverAppVersionName );
                    return needToUpdate;
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        
        // Reached only after an exception; the ints hold whatever was set before it, so the result
        // is false when the server number was never parsed.
        needToUpdate = myAppVersion < serverVersion;
        return needToUpdate;
    }
    
    /**
     * Dotted numeric version compared part by part as integers, with the shorter one padded by
     * zeros, so 1.2 equals 1.2.0 and 1.10 is above 1.9.
     */
    public class VersionCompare implements Comparable<VersionCompare> {

        private String version;

        public final String get() {
            return this.version;
        }

        /**
         * Accepts only digit groups joined by single dots, e.g. 1.2.3 passes while 1.2-beta and
         * 1..2 throw; inside needUpdate that exception lands in its catch.
         */
        public VersionCompare( String version ) {
            if ( version == null )
                throw new IllegalArgumentException( "Version can not be null" );
            if ( !version.matches( "[0-9]+(\\.[0-9]+)*" ) )
                throw new IllegalArgumentException( "Invalid version format" );
            this.version = version;
        }

        @Override
        public int compareTo( VersionCompare that ) {
            // A null argument counts as the smaller version.
            if ( that == null )
                return 1;
            String[] thisParts = this.get().split( "\\." );
            String[] thatParts = that.get().split( "\\." );
            int length = Math.max( thisParts.length, thatParts.length );
            for ( int i = 0; i < length; i++ ) {
                // A digit group too large for an int makes parseInt throw NumberFormatException.
                int thisPart = i < thisParts.length ? Integer.parseInt( thisParts[i] ) : 0;
                int thatPart = i < thatParts.length ? Integer.parseInt( thatParts[i] ) : 0;
                if ( thisPart < thatPart )
                    return -1;
                if ( thisPart > thatPart )
                    return 1;
            }
            return 0;
        }

        @Override
        public boolean equals( Object that ) {
            if ( this == that )
                return true;
            if ( that == null )
                return false;
            if ( this.getClass() != that.getClass() )
                return false;
            return this.compareTo( (VersionCompare) that ) == 0;
        }

    }
    
    /**
     * Callbacks the caller supplies; all of them except compareVersion run through MyHandler on
     * the thread that called start, and compareVersion runs on the worker thread.
     */
    public interface SDVersionCheck {
        void sdCheckShowAlertNoticeInfo( HashMap<String, String> btnInfo );

        void sdCheckShowBannerInfo( NodeList array );

        void sdCheckShowDatabaseInfo( ArrayList<String> array );
        
        /**
         * mustBeUpdate is true only when the installed version is older than the server's.
         */
        void compareVersion( boolean mustBeUpdate, String version );
        
        void sdCheckNormalStartListener();
    }

}
