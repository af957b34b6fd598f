// Server stand-in, the host setting: sends the app's http/https calls to hosts ending in
// ".example" to the local stand-in server (http://127.0.0.1:<server.redirect.port>, same path and
// query); every other URL goes to the JDK's own handlers.
package server;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class HostRedirect extends URLStreamHandler {
    private final URL template;
    private final URL http;

    private HostRedirect(URL template, URL http) {
        this.template = template;
        this.http = http;
    }

    /**
     * Points ".example" hosts at 127.0.0.1:port. The factory is set once per JVM (Robolectric loads
     * this class in several class loaders, so the guard is a system property); the port is read
     * from the system property server.redirect.port on each connection, so a later call moves it.
     */
    public static synchronized void install(int port) throws IOException {
        System.setProperty("server.redirect.port", String.valueOf(port));
        if (System.getProperty("server.redirect.installed") != null) return;
        // Made before the factory exists, so they and URLs made from them keep the JDK handlers.
        URL http = new URL("http://x.invalid/");
        URL https = new URL("https://x.invalid/");
        URL.setURLStreamHandlerFactory(p -> p.equals("http") ? new HostRedirect(http, http)
                : p.equals("https") ? new HostRedirect(https, http) : null);
        System.setProperty("server.redirect.installed", "true");
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return target(u).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
        return target(u).openConnection(proxy);
    }

    @Override
    protected int getDefaultPort() {
        return template.getDefaultPort();
    }

    private URL target(URL u) throws IOException {
        if (u.getHost().endsWith(".example")) {
            return new URL(http, "http://127.0.0.1:" + System.getProperty("server.redirect.port") + u.getFile());
        }
        return new URL(template, u.toString());
    }
}
