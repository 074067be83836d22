/*
 * The host's part of the start and the tests: it starts the stand-in servers of stubs/ once in
 * this JVM and routes every http and https host the app names to them, on this machine.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Host {
    /** The version the update server holds; the app starts at 0 ("OLFVersion"). */
    public static final int UPDATE_VERSION = 2;
    private static StubServer server;
    /** Every address the app opened, as it named it. */
    public static final List<String> requested = new CopyOnWriteArrayList<>();

    public static synchronized StubServer servers() throws IOException {
        if (server == null) {
            server = new StubServer(new File("src/main/assets"), UPDATE_VERSION);
            final URL base = new URL("http://127.0.0.1:" + server.port() + "/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            requested.add(url.toString());
                            return new URL(base, url.getFile()).openConnection();
                        }
                    });
        }
        return server;
    }
}
