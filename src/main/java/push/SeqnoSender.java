package push;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports that a push was opened: a GET of pageview_insert.asp with the push's seqno.
 */
public class SeqnoSender extends Thread {
    private final String seqno;

    public SeqnoSender(String seqno) {
        this.seqno = seqno;
    }

    @Override
    public void run() {
        try {
            // A non-numeric seqno throws here and nothing is sent.
            URL url = new URL("https://www.pageview.example/mobile/pageview/pageview_insert.asp?appid=0001&pagecode=0003&detailcode=" + Integer.parseInt(seqno) + "&platform=0003");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setUseCaches(false);
            InputStream is = con.getInputStream();
            while (is.read() != -1) {
            }
            is.close();
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
