/*
 * An HTTP client that gathers form parameters, headers, a timeout and an optional method, then
 * sends one request per fetch and returns the body as a string, a raw stream or a bitmap.
 * Parameters are appended as key=value& pairs, optionally AES-encrypted through TTEncrypt, and
 * written as the body of every non-GET request. When no method is set, ResponseCode tries POST,
 * PUT and DELETE in turn on fresh connections and stops at the first 200 answer. The connection is
 * kept in a field shared by getData, getStream and disconnect, so one instance serves one request
 * at a time.
 */
package milenix.ybmlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class TTPaser {

    private Context context;
    private int TimeOut = 0;
    /**
     * Fallback order, used only when setMethod was never called.
     */
    private String[] Method = new String[]{"POST","PUT","DELETE"};
    private String method;

    /**
     * Created by the first addFactor; until then it stays null and no body is written. It is never
     * cleared, so pairs build up across requests.
     */
    private StringBuffer sb = null;
    private HttpURLConnection urlConn = null;

    JSONObject json = null;

    private StringBuffer sBuffer = new StringBuffer();
    private HashMap<String, String> headers = new HashMap<String, String>();


    public TTPaser(Context context ) {
        this.context = context;
    }

    public void addFactor(String key , String value ,  boolean isEncript ) throws Exception {
        if (sb == null ) {sb = new StringBuffer(); }

        // Only spaces are escaped before the value is sent or encrypted: "a b" becomes "a%20b",
        // while '&' and '=' pass through unchanged.
        value = value.replace(" " , "%20");
        String result;

        if(isEncript) { result = key +  "=" + TTEncrypt.Encrypt(context  , value) + "&";}
        else { result = key +  "=" + value + "&"; }

        // Each pair ends with '&', so the body keeps a trailing one, as in "id=7&name=a%20b&".
        sb.append(result);
    }

    public void setMethod( String method ) {
        this.method = method;
    }

    private String getBody() {
        return json != null ? json.toString() : "";
    }

    //타임아웃 설정
    public void setTimeOut(int TimeOut) { this.TimeOut = TimeOut; }

    //헤더 설정
    public void setRequestHeader(String Key , String Value ) {

        headers.put(Key, Value);
    }

    public String getData(String url , boolean decrypt) throws Exception {
        URL Url = new URL(url);
        urlConn = (HttpURLConnection) Url.openConnection();
        urlConn.setDefaultUseCaches(false);

        // Zero, the default, leaves the connection's own timeouts in place; the value is in
        // milliseconds for both connect and read.
        if (TimeOut != 0 ) {
            urlConn.setConnectTimeout(TimeOut);
            urlConn.setReadTimeout(TimeOut);
        }

        String result = "";

        // Any status other than 200 returns "" without reading, while a failure inside the request
        // throws instead.
        if( ResponseCode() ) {
            BufferedReader reader;

            reader = new BufferedReader( new InputStreamReader(urlConn
                    .getInputStream(), "UTF-8"));

            String line = null;
            sBuffer.setLength(0);
            try {
                while ((line = reader.readLine()) != null) {
                    // Lines are trimmed and joined with no separator, so the response loses its
                    // line breaks, which also rejoins Base64 text that was wrapped over several
                    // lines.
                    sBuffer.append("" + line.trim());
                }
            } finally {
                reader.close();
                urlConn.disconnect();
            }
            // Decrypt expects the URL-encoded Base64 form that Encrypt produces.
            return  decrypt ? TTEncrypt.Decrypt(context  , sBuffer.toString()) : sBuffer.toString()  ;

        }
        return result;
    }

    public InputStream getStream(String url) throws Exception  {
        URL Url = new URL(url);
        urlConn = (HttpURLConnection) Url.openConnection();
        urlConn.setDefaultUseCaches(false);

        if (TimeOut != 0 ) {
            urlConn.setConnectTimeout(TimeOut);
            urlConn.setReadTimeout(TimeOut);
        }

        InputStream result = null ;

        // On a status other than 200 this returns null, and the connection stays open until
        // disconnect.
        if( ResponseCode() ) {
            // the caller reads the stream, then calls disconnect()
            result = urlConn.getInputStream();
            return result;
        }
        return result;
    }


    /**
     * Uses its own connection with no timeout, headers or body, so the request is a plain GET;
     * decodeStream returns null when the data is not an image.
     */
    public Bitmap getBitmap(String url) throws Exception  {
        URL Url = new URL(url);
        HttpURLConnection connection = (HttpURLConnection)Url.openConnection();
        connection.setDoInput(true);
        connection.connect();

        InputStream input = connection.getInputStream();
        Bitmap imgBitmap = BitmapFactory.decodeStream(input);
        input.close();
        connection.disconnect();

            return imgBitmap;
    }

    /**
     * Sends the request and reports whether the status was 200. With no method set it tries the
     * fallbacks in order: a server that rejects POST with 405 but accepts PUT gets two requests,
     * the second on a new connection, and urlConn ends as the PUT connection. With a method set,
     * it is upper-cased and only GET skips the body.
     */
    private boolean ResponseCode() throws Exception {
        if ( method == null ) {
            for (int i = 0; i < Method.length; i++) {
                if (i > 0) {
                    // a used connection takes no other method: the next one goes on a new connection
                    urlConn.disconnect();
                    urlConn = (HttpURLConnection) urlConn.getURL().openConnection();
                    if (TimeOut != 0 ) {
                        urlConn.setConnectTimeout(TimeOut);
                        urlConn.setReadTimeout(TimeOut);
                    }
                }
                // Headers are applied to each new connection, since request properties do not
                // carry over to the reopened one.
                for (String key : headers.keySet()) urlConn.setRequestProperty(key, headers.get(key));
                urlConn.setRequestMethod(Method[i]);

                if (!Method[i].equals("GET")) {
                    urlConn.setDoOutput(true);
                    OutputStream output = new BufferedOutputStream(
                            urlConn.getOutputStream());

                    if (sb != null)
                        output.write(sb.toString().getBytes("UTF-8"));

                    output.flush();
                    output.close();
                }

                // getResponseCode sends the request if it has not been sent yet and waits for the
                // status line.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                }

            }

        } else {
            for (String key : headers.keySet()) urlConn.setRequestProperty(key, headers.get(key));
            urlConn.setRequestMethod(method.toUpperCase());
            if(!method.toUpperCase().equals("GET") ) {
                urlConn.setDoOutput(true);
                OutputStream output = new BufferedOutputStream(
                        urlConn.getOutputStream());

                if (sb != null)
                    output.write(sb.toString().getBytes("UTF-8"));

                output.flush();
                output.close();
            }
            return urlConn.getResponseCode() == HttpURLConnection.HTTP_OK;
        }

        // Reached when all three methods answered with a status other than 200; urlConn then holds
        // the DELETE connection.
        return false;
    }

    /**
     * Ends the shared connection, which getStream leaves open; getBitmap's connection is separate
     * and not affected.
     */
    public void disconnect() {
        if(urlConn != null) {
            urlConn.disconnect();
        }
    }
}
