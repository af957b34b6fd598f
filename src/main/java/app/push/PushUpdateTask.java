/*
 * Sends this device's push settings to the app server in the background and applies the server's
 * reply. runUpdate builds a query from the stored push token, the decoded user id, the alarm flag
 * and the withdraw check, stores the flag locally, then parses the XML reply. When the first
 * server element has isok="1", each server entry's date and flag become a ServerEntry in the
 * static results list. A withdraw value of Y clears the stored login and all cookies.
 */
package app.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.CookieManager;

import com.flarelane.i_2;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.common.HttpRequest;
import app.common.PrefsUtil;

public class PushUpdateTask extends AsyncTask<Void, Void, Void> {
    /**
     * Shared by every task instance. It is cleared just before each request, so it holds at most
     * the entries of the latest run.
     */
    private static ArrayList results;
    private Context context;
    private String msgFlag;
    private final String withdrawCheck;

    public PushUpdateTask(Context context, String msgFlag, String withdrawCheck) {
        this.context = context;
        this.msgFlag = msgFlag;
        this.withdrawCheck = withdrawCheck;
    }

    public static synchronized ArrayList getResults() {
        if (results == null) {
            results = new ArrayList();
        }
        return results;
    }

    protected Void runUpdate(Void... params) {
        HttpRequest httpRequest = new HttpRequest(this.context);
        try {
            // A flag longer than six characters is cut to its first six. A shorter one makes
            // substring throw, and the outer catch logs it, so no request is sent and results keep
            // their old contents.
            if (this.msgFlag.length() != 6) {
                this.msgFlag = this.msgFlag.substring(0, 6);
            }
            String encodedUserId = PrefsUtil.getPref(this.context, "user_id", "com.PelmeRa", "");
            StringBuilder deviceIdBuilder = new StringBuilder();
            deviceIdBuilder.append("DeviceId=");
            deviceIdBuilder.append(URLEncoder.encode(PrefsUtil.getPref(this.context, "push_token", "com.PelmeRa", ""), "UTF-8"));
            String deviceIdParam = deviceIdBuilder.toString();
            StringBuilder userIdBuilder = new StringBuilder();
            userIdBuilder.append("&UserId=");
            // user_id is stored Base64-encoded and is sent as decoded UTF-8 text, URL-encoded.
            userIdBuilder.append(URLEncoder.encode(new String(Base64.decode(encodedUserId, Base64.DEFAULT), "UTF-8"), "UTF-8"));
            String userIdParam = userIdBuilder.toString();
            StringBuilder flagBuilder = new StringBuilder();
            flagBuilder.append("&msg_flag=");
            // A 0 is appended to the flag, so a stored 110101 goes out as msg_flag=1101010.
            flagBuilder.append(this.msgFlag);
            flagBuilder.append("0");
            String flagParam = flagBuilder.toString();
            StringBuilder withdrawBuilder = new StringBuilder();
            withdrawBuilder.append("&withdraw_chk=");
            withdrawBuilder.append(this.withdrawCheck);
            String withdrawParam = withdrawBuilder.toString();
            // The flag is saved before the request, so it stays stored even when the request or
            // parsing fails. The reply may overwrite it below.
            PrefsUtil.setStringPref(this.context, "alarm_setting", "com.PelmeRa", this.msgFlag);
            getResults().clear();
            InputStream stream = httpRequest.open("https://www.appserver.example/vodmobile/push_update.asp?" + deviceIdParam + "&Platform=1&AppId=YOUR_APP_ID" + userIdParam + flagParam + withdrawParam);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            XPath xPath = XPathFactory.newInstance().newXPath();
            // The entries array is sized from the number of server elements. The isok test reads
            // only the first one; a reply with none makes that lookup null, and the outer catch
            // ends the run.
            NodeList serverNodes = (NodeList) xPath.evaluate("//server", document, XPathConstants.NODESET);
            ServerEntry[] entries = new ServerEntry[serverNodes.getLength()];
            if (((Node) xPath.evaluate("//server", document, XPathConstants.NODE)).getAttributes().getNamedItem("isok").getTextContent().trim().equals("1")) {
                try {
                    NodeList dateNodes = (NodeList) xPath.evaluate("//server/date", document, XPathConstants.NODESET);
                    NodeList flagNodes = (NodeList) xPath.evaluate("//server/flag", document, XPathConstants.NODESET);
                    NodeList withdrawNodes = (NodeList) xPath.evaluate("//server/withdraw", document, XPathConstants.NODESET);
                    // The date, flag and withdraw lists are indexed together with the server list.
                    // If one is shorter, item(i) is null and the inner catch stops the loop,
                    // leaving the later entries null.
                    for (int i = 0; i < serverNodes.getLength(); i++) {
                        if (entries[i] == null) {
                            entries[i] = new ServerEntry();
                        }
                        // An empty date ends the run at once: nothing is added to the cleared
                        // results, but the finally block still disconnects.
                        if (dateNodes.item(i).getTextContent().trim().equals("")) {
                            return null;
                        }
                        entries[i].date = dateNodes.item(i).getTextContent().trim();
                        entries[i].flag = flagNodes.item(i).getTextContent().trim();
                        // Each entry rewrites alarm_setting, so the last entry decides it. For
                        // example, flags 111111 then 000001 leave 000001 stored.
                        if (withdrawNodes.item(i).getTextContent().trim().equals("Y")) {
                            // Withdrawn account: turn off alarms and clear the stored login
                            PrefsUtil.setStringPref(this.context, "alarm_setting", "com.PelmeRa", "000000");
                            PrefsUtil.removePref(this.context, "com.PelmeRa", "token");
                            PrefsUtil.removePref(this.context, "com.PelmeRa", "user_id");
                            i_2.l(this.context);
                            CookieManager.getInstance().removeAllCookies(null);
                        } else {
                            PrefsUtil.setStringPref(this.context, "alarm_setting", "com.PelmeRa", entries[i].flag);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when the inner try failed part way, so results may receive partly
                // filled or null entries.
                for (int i = 0; i < serverNodes.getLength(); i++) {
                    getResults().add(entries[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpRequest.disconnect();
        }
        return null;
    }

    private class ServerEntry {
        public String date;
        public String flag;

        private ServerEntry() {
        }
    }

    protected void finishUpdate(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runUpdate(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishUpdate(result);
    }
}
