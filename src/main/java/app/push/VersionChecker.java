/*
 * Asks the app server for the latest version on its own thread and reports the result through the
 * given Handler. When the first server element has isok="1", the first latestVer text is compared
 * with the built-in version. Message 0 means this build is current; message 1 means it is older,
 * the server said not ok, or something failed.
 */
package app.push;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.common.HttpRequest;

public class VersionChecker extends Thread {
    private final Context context;
    private final Handler handler;

    public VersionChecker(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    // True when the built-in version 2.1.1 is the same as or newer than the given one
    private boolean isUpToDate(String latestVersion) {
        int[] current = new int[3];
        int[] latest = new int[3];
        // Both strings need at least three dot-separated numeric parts. A shorter or non-numeric
        // latest version throws here, and run then sends message 1.
        for (int i = 0; i < 3; i++) {
            current[i] = Integer.parseInt("2.1.1".split("\\.")[i]);
            latest[i] = Integer.parseInt(latestVersion.split("\\.")[i]);
        }
        if (current[0] > latest[0]) {
            return true;
        }
        // Only an equal major with an equal minor reaches the patch test. For example, latest
        // 2.1.0 gives true, 2.2.0 and 3.0.0 give false, and 2.0.9 skips this and returns true
        // below.
        if (current[0] != latest[0] || current[1] <= latest[1]) {
            return current[0] == latest[0] && current[1] == latest[1] && current[2] >= latest[2];
        }
        return true;
    }

    @Override
    public void run() {
        super.run();
        HttpRequest httpRequest = new HttpRequest(this.context);
        try {
            InputStream stream = httpRequest.open("https://www.appserver.example/mobile/version/version_chk.asp" + ("?appid=0001&store=0000&platform=0003"));
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            XPath xPath = XPathFactory.newInstance().newXPath();
            NamedNodeMap attributes = ((Node) xPath.evaluate("//server", document, XPathConstants.NODE)).getAttributes();
            if (attributes.getNamedItem("isok").getTextContent().trim().equals("1")) {
                String latestVersion = ((NodeList) xPath.evaluate("//server/app_info/latestVer", document, XPathConstants.NODESET)).item(0).getTextContent().trim();
                if (isUpToDate(latestVersion)) {
                    this.handler.sendEmptyMessage(0);
                } else {
                    this.handler.sendEmptyMessage(1);
                }
            } else {
                this.handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure is reported the same way as an older version, so the handler cannot tell
            // the two apart.
            this.handler.sendEmptyMessage(1);
        } finally {
            httpRequest.disconnect();
        }
    }
}
