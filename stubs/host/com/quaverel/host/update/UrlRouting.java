// Host side (stands in for the network's name resolution): sends the app's https/http URLs for the
// update server's hosts (e.g. https://updates.example/...) to the local UpdateServer on 127.0.0.1,
// keeping path and query, without changing the app's code. Other hosts go to the JDK's own handlers.
package com.quaverel.host.update;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Locale;

/**
 * One URLStreamHandlerFactory per JVM. Robolectric may load this class once per sandbox class loader,
 * so the installed state and the routes live in System properties, which every loader shares:
 * {@code quaverel.host.update.factory} marks the factory as installed and
 * {@code quaverel.host.update.route.<host>} = {@code 127.0.0.1:<port>} routes a host.
 */
public final class UrlRouting {

    static final String INSTALLED = "quaverel.host.update.factory";
    static final String ROUTE = "quaverel.host.update.route.";

    private UrlRouting() {
    }

    /** Installs the factory if no copy of this class has done it yet in this JVM. */
    public static void install() {
        synchronized (System.getProperties()) {
            if (System.getProperty(INSTALLED) != null) {
                return;
            }
            // URLs made before the factory keep the JDK's handlers: the routed handlers open their
            // connections through them (new URL(context, spec) inherits the context's handler).
            URL httpContext;
            URL httpsContext;
            try {
                httpContext = new URL("http://127.0.0.1/");
                httpsContext = new URL("https://127.0.0.1/");
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            URL.setURLStreamHandlerFactory(new Factory(httpContext, httpsContext));
            System.setProperty(INSTALLED, "installed");
        }
    }

    /** Sends http and https URLs naming host to 127.0.0.1:port (null port: the host is no longer routed). */
    public static void route(String host, Integer port) {
        String key = ROUTE + host.toLowerCase(Locale.ROOT);
        if (port == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, "127.0.0.1:" + port);
        }
    }

    static String target(String host) {
        return host == null ? null : System.getProperty(ROUTE + host.toLowerCase(Locale.ROOT));
    }

    private static final class Factory implements URLStreamHandlerFactory {
        private final URL httpContext;
        private final URL httpsContext;

        Factory(URL httpContext, URL httpsContext) {
            this.httpContext = httpContext;
            this.httpsContext = httpsContext;
        }

        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if ("http".equalsIgnoreCase(protocol)) {
                return new Handler(httpContext, httpContext, 80);
            }
            if ("https".equalsIgnoreCase(protocol)) {
                return new Handler(httpsContext, httpContext, 443);
            }
            return null; // the JDK's own handler
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final URL defaultContext;
        private final URL httpContext;
        private final int defaultPort;

        Handler(URL defaultContext, URL httpContext, int defaultPort) {
            this.defaultContext = defaultContext;
            this.httpContext = httpContext;
            this.defaultPort = defaultPort;
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            String target = target(u.getHost());
            if (target == null) {
                URL direct = new URL(defaultContext, u.toExternalForm());
                return p == null ? direct.openConnection() : direct.openConnection(p);
            }
            // A plain HttpURLConnection to the local server, same path and query.
            URL local = new URL(httpContext, "http://" + target + u.getFile());
            return local.openConnection(Proxy.NO_PROXY);
        }
    }
}
