/*
 * Checks the app server for the latest version, store link, notices, a database source and
 * banners, and passes the results to an UpdateListener. start stores the ids, creates a
 * MessageHandler on the calling thread and runs checkVersion on a new thread, which downloads and
 * parses the XML. The worker puts each result into a shared field and sends a message code.
 * MessageHandler then reads that field and calls the listener, so callbacks run on the thread that
 * called start. The parts go out in the order notice, update, banners, done, with a one-second
 * pause after each message, and done is sent after a failure too.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.common.HttpRequest;

public class UpdateChecker {
    /**
     * Static, so all instances and getLatestVersion share it. It keeps its default until a reply
     * carries a non-empty latestVer.
     */
    private static String latestVersion = "1.0.0";
    private static String storeUrl = "";
    private Handler handler;
    private Thread thread;
    private final String versionCheckUrl = "https://www.appserver.example/mobile/version/version_chk.asp";
    private final String osMessage = "최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.";
    /**
     * Priority order for notices. getNoticeList keeps notices in this order and handleNotice sends
     * only the first, so ids not listed here are never shown.
     */
    private String[] noticeIds = {"0004", "0003", "0006", "0005", "0002"};
    public String appId = null;
    public String store = null;
    private String platform = "0003";
    /**
     * Set only inside isVersionOutdated, which runs only when the reply has notices and the OS
     * check passes.
     */
    public boolean updateRequired = false;
    /**
     * notices, updates and bannerNodes are written on the worker thread just before their message
     * is sent, and read when MessageHandler handles that message.
     */
    private ArrayList notices = null;
    private UpdateListener listener;
    private ArrayList updates = null;
    private NodeList bannerNodes = null;
    private final int MSG_NOTICE = 0;
    private final int MSG_UPDATE = 1;
    private final int MSG_BANNER = 2;
    private final int MSG_DONE = 3;
    /**
     * Runs on the worker thread. Any exception from the download or parsing still ends with
     * onDone, through sendDone.
     */
    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            try {
                UpdateChecker.this.checkVersion();
            } catch (Exception e) {
                e.printStackTrace();
                UpdateChecker.this.sendDone();
            }
        }
    };
    private Context context;

    private class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_NOTICE:
                    UpdateChecker.this.showNotice(UpdateChecker.this.notices);
                    return;
                case MSG_UPDATE:
                    UpdateChecker.this.listener.onUpdateResult(UpdateChecker.this.updates);
                    return;
                case MSG_BANNER:
                    UpdateChecker.this.listener.onBanners(UpdateChecker.this.bannerNodes);
                    return;
                case MSG_DONE:
                    UpdateChecker.this.listener.onDone();
                    return;
                default:
                    return;
            }
        }
    }

    public interface UpdateListener {
        void onBanners(NodeList banners);

        void onDone();

        void onNoticeDialog(HashMap params);

        void onUpdateResult(ArrayList updateInfo);

        void onVersionResult(boolean required, String appVersion);
    }

    /**
     * storeUrl is static, so each new instance resets the link every instance returns, until a
     * reply sets it again.
     */
    public UpdateChecker(Context context, UpdateListener listener) {
        this.context = context;
        storeUrl = "market://details?id=" + context.getPackageName();
        this.listener = listener;
    }

    private String buildUrl() {
        return versionCheckUrl + "?appid=" + this.appId + "&store=" + this.store + "&platform=" + this.platform;
    }

    private void checkVersion() throws Exception {
        HttpRequest httpRequest = new HttpRequest(this.context);
        InputStream stream = httpRequest.open(buildUrl());
        if (stream == null) {
            throw new Exception("통신오류");
        }
        try {
            parseStream(stream);
        } finally {
            httpRequest.disconnect();
        }
    }

    /**
     * Any read or parse failure, including a missing element in parseDocument, is rethrown as one
     * generic exception after its trace is printed.
     */
    private void parseStream(InputStream inputStream) throws Exception {
        try {
            parseDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream));
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("파싱 오류");
        }
    }

    /**
     * Needs at least one latestVer and one store_url element. Without either, item(0) is null and
     * the run ends through checkTask with only onDone.
     */
    private void parseDocument(Document document) {
        String latestVersionText = document.getElementsByTagName("latestVer").item(0).getTextContent();
        String storeUrlText = document.getElementsByTagName("store_url").item(0).getTextContent();
        if (!TextUtils.isEmpty(latestVersionText)) {
            latestVersion = latestVersionText;
        }
        if (!TextUtils.isEmpty(storeUrlText)) {
            storeUrl = storeUrlText;
        }
        // Each part is sent only when its lookup returns non-null, so the listener may get any
        // subset of notice, update and banner before onDone.
        ArrayList noticeList = getNoticeList(document);
        if (noticeList != null) {
            handleNotice(noticeList);
        }
        NodeList sourceDbNodes = getSourceDbNodes(document);
        if (sourceDbNodes != null) {
            handleUpdate(sourceDbNodes);
        }
        NodeList banners = getBannerNodes(document);
        if (banners != null) {
            handleBanners(banners);
        }
        sendDone();
    }

    /**
     * Returns null when there are no notices, when the OS is below osver_min (a long toast is
     * shown instead), or when filtering leaves nothing.
     */
    private ArrayList getNotices(Document document) {
        ArrayList result = new ArrayList();
        NodeList noticeNodes = document.getElementsByTagName("notice");
        if (noticeNodes.getLength() == 0) {
            return null;
        }
        // This is the only call to isVersionOutdated, so onVersionResult fires only for replies
        // that have notices on a supported OS.
        if (!isOsSupported(document)) {
            this.handler.post(() -> Toast.makeText(this.context, osMessage, Toast.LENGTH_LONG).show());
            return null;
        } else if (!isVersionOutdated(document)) {
            // Notices 0005 and 0006 are only shown when an update is required
            for (int i = 0; i < noticeNodes.getLength(); i++) {
                Element element = (Element) noticeNodes.item(i);
                String noticeId = element.getElementsByTagName("noticeid").item(0).getTextContent();
                if (!noticeId.equals("0005") && !noticeId.equals("0006")) {
                    result.add(element);
                }
            }
            if (result.size() == 0) {
                return null;
            }
            return result;
        } else {
            for (int i = 0; i < noticeNodes.getLength(); i++) {
                Element element = (Element) noticeNodes.item(i);
                if (!element.getElementsByTagName("noticeid").item(0).getTextContent().equals("")) {
                    result.add(element);
                }
            }
            if (result.size() == 0) {
                return null;
            }
            return result;
        }
    }

    /**
     * The list holds the id, then the message. The id is parsed as a number, so 0005 becomes type
     * 5. Types 2 and 3 add start, and 4 adds isFinish. Type 5 adds an update button with a later
     * button and returnToMarket true. Type 6 adds an update button, isFinish and returnToMarket
     * false. Any other type gets only the message and the confirm button.
     */
    private void showNotice(ArrayList notice) {
        HashMap params = new HashMap();
        int noticeType = Integer.parseInt((String) notice.get(0));
        String message = (String) notice.get(1);
        String buttonText = "확인";
        if (noticeType == 2 || noticeType == 3) {
            params.put("start", "true");
        } else if (noticeType != 4) {
            String updateText = "업데이트";
            if (noticeType == 5) {
                buttonText = updateText;
                params.put("returnToMarket", "true");
                params.put("storeUrl", storeUrl);
                params.put("negaBtn", "나중에");
            } else if (noticeType == 6) {
                buttonText = updateText;
                params.put("isFinish", "true");
                params.put("returnToMarket", "false");
                params.put("storeUrl", storeUrl);
            }
        } else {
            params.put("isFinish", "true");
        }
        params.put("noticeMsg", message);
        params.put("posiBtn", buttonText);
        this.listener.onNoticeDialog(params);
    }

    public void start(String store, String appId) {
        this.store = store;
        this.appId = appId;
        startCheck();
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so start must be called from a
     * thread that has one, such as the main thread.
     */
    private void startCheck() {
        this.handler = new MessageHandler();
        this.thread = new Thread(this.checkTask);
        this.thread.start();
    }

    /**
     * Needs a source_db element and non-empty text in the document's first version element, which
     * need not lie inside that source_db.
     */
    private NodeList getSourceDbNodes(Document document) {
        NodeList sourceDbNodes = document.getElementsByTagName("source_db");
        NodeList versionNodes = document.getElementsByTagName("version");
        if (sourceDbNodes.getLength() != 0 && versionNodes.item(0).getTextContent().length() != 0) {
            return sourceDbNodes;
        }
        return null;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }

    public static String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Scans the whole list and keeps the last match, so with duplicate ids the later node wins. An
     * empty id never matches.
     */
    private Node findNoticeById(String noticeId, ArrayList noticeList) {
        Node node = null;
        for (int i = 0; i < noticeList.size(); i++) {
            Node candidate = (Node) noticeList.get(i);
            String candidateId = ((Element) candidate).getElementsByTagName("noticeid").item(0).getTextContent();
            if (candidateId.equals(noticeId) && candidateId.length() != 0) {
                node = candidate;
            }
        }
        return node;
    }

    /**
     * The field is set before its message so the handler reads the new value. The one-second sleep
     * then holds the worker before its next step. Any other code sends nothing but still sleeps.
     */
    private void sendMessage(ArrayList data, int what) {
        try {
            if (what == MSG_NOTICE) {
                this.notices = data;
                this.handler.sendEmptyMessage(MSG_NOTICE);
            } else if (what == MSG_UPDATE) {
                this.updates = data;
                this.handler.sendEmptyMessage(MSG_UPDATE);
            } else if (what == MSG_DONE) {
                this.handler.sendEmptyMessage(MSG_DONE);
            }
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendBanners(NodeList banners) {
        try {
            this.bannerNodes = banners;
            this.handler.sendEmptyMessage(MSG_BANNER);
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If appver contains a dot, versionName and appver are compared part by part; otherwise appver
     * is read as an integer and compared with versionCode. Each path that finishes posts
     * onVersionResult with whether the app is older.
     */
    private boolean isVersionOutdated(Document document) {
        int versionCode = 0;
        int serverVersionCode = 0;
        boolean outdated = false;
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            String versionName = packageInfo.versionName;
            String serverAppVersion = document.getElementsByTagName("appver").item(0).getTextContent();
            if (serverAppVersion.contains(".")) {
                Version currentVersion = new Version(versionName);
                Version serverVersion = new Version(serverAppVersion);
                // Example: versionName 1.2 against appver 1.10 compares 2 with 10, gets -1, and
                // reports that an update is required.
                if (currentVersion.compareVersion(serverVersion) == -1) {
                    this.updateRequired = true;
                    this.handler.post(() -> this.listener.onVersionResult(true, serverAppVersion));
                    return this.updateRequired;
                } else if (currentVersion.compareVersion(serverVersion) == 1) {
                    this.updateRequired = false;
                    this.handler.post(() -> this.listener.onVersionResult(false, serverAppVersion));
                    return this.updateRequired;
                } else {
                    this.updateRequired = false;
                    this.handler.post(() -> this.listener.onVersionResult(false, serverAppVersion));
                    return this.updateRequired;
                }
            } else {
                serverVersionCode = Integer.parseInt(serverAppVersion);
                boolean isOlder = versionCode < serverVersionCode;
                this.updateRequired = isOlder;
                this.handler.post(() -> this.listener.onVersionResult(isOlder, serverAppVersion));
                return this.updateRequired;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures here do not notify the listener. A failure before the integer parse
            // completes leaves serverVersionCode at 0, so the result is false.
            if (versionCode < serverVersionCode) {
                outdated = true;
            }
            this.updateRequired = outdated;
            return outdated;
        }
    }

    /**
     * The constructor accepts only digits separated by single dots, such as 1.10.2, and throws on
     * anything else.
     */
    public class Version implements Comparable {
        private String value;

        public Version(String value) {
            if (value == null) {
                throw new IllegalArgumentException("Version can not be null");
            } else if (value.matches("[0-9]+(\\.[0-9]+)*")) {
                this.value = value;
            } else {
                throw new IllegalArgumentException("Invalid version format");
            }
        }

        /**
         * Missing parts count as 0, so 1.0 equals 1.0.0, and a null other gives 1. Parts compare
         * as integers, so 1.10 is newer than 1.9.
         */
        public int compareVersion(Version other) {
            if (other == null) {
                return 1;
            }
            String[] parts = getValue().split("\\.");
            String[] otherParts = other.getValue().split("\\.");
            int max = Math.max(parts.length, otherParts.length);
            for (int i = 0; i < max; i++) {
                int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
                int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
                if (part < otherPart) {
                    return -1;
                }
                if (part > otherPart) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public int compareTo(Object other) {
            return compareVersion((Version) other);
        }

        public final String getValue() {
            return this.value;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            if (getClass() != other.getClass()) {
                return false;
            }
            return compareVersion((Version) other) == 0;
        }
    }

    private NodeList getBannerNodes(Document document) {
        NodeList banners = document.getElementsByTagName("banner");
        NodeList bannerIdNodes = document.getElementsByTagName("bannerid");
        if (banners.getLength() != 0 && bannerIdNodes.item(0).getTextContent().length() != 0) {
            return banners;
        }
        return null;
    }

    private void handleBanners(NodeList banners) {
        sendBanners(banners);
    }

    private void handleUpdate(NodeList sourceDbNodes) {
        ArrayList updateInfo = new ArrayList();
        Element element = (Element) sourceDbNodes.item(0);
        String version = element.getElementsByTagName("version").item(0).getTextContent();
        String url = element.getElementsByTagName("url").item(0).getTextContent();
        updateInfo.add(0, version);
        updateInfo.add(1, url);
        sendMessage(updateInfo, MSG_UPDATE);
    }

    private void sendDone() {
        sendMessage(null, MSG_DONE);
    }

    /**
     * Sends only the first, highest-priority notice, as a list of its id then its message, which
     * showNotice reads by index.
     */
    private void handleNotice(ArrayList noticeNodes) {
        ArrayList notice = new ArrayList();
        Element element = (Element) noticeNodes.get(0);
        String noticeId = element.getElementsByTagName("noticeid").item(0).getTextContent();
        String message = element.getElementsByTagName("message").item(0).getTextContent();
        notice.add(0, noticeId);
        notice.add(1, message);
        sendMessage(notice, MSG_NOTICE);
    }

    // Orders the notices by priority of noticeIds
    private ArrayList getNoticeList(Document document) {
        ArrayList filtered = getNotices(document);
        ArrayList result = new ArrayList();
        if (filtered != null) {
            // Example: filtered notices with ids 0002 and 0003 come out as 0003 then 0002.
            for (String noticeId : this.noticeIds) {
                Node node = findNoticeById(noticeId, filtered);
                if (node != null) {
                    result.add(node);
                }
            }
        }
        if (result.isEmpty()) {
            return null;
        }
        return result;
    }

    /**
     * An empty osver_min means no limit. Otherwise it is an API level: 26 fails on a device at SDK
     * 24.
     */
    private boolean isOsSupported(Document document) {
        String minOsVersion = document.getElementsByTagName("osver_min").item(0).getTextContent();
        if (minOsVersion.length() == 0) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Integer.parseInt(minOsVersion)) {
            return true;
        }
        return false;
    }
}
