// Stand-in for the web servers that the app reaches (the version address, ringtone files and
// photos): serves the files of one folder over HTTP on 127.0.0.1 at a free port. The tests and the
// start use it; the app never names it.
package sunucu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class Web_Sunucusu {
    private final HttpServer sunucu;

    public Web_Sunucusu(final File klasor) throws IOException {
        sunucu = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sunucu.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange istek) throws IOException {
                File dosya = new File(klasor, istek.getRequestURI().getPath());
                if (dosya.isFile()) {
                    byte[] icerik = Files.readAllBytes(dosya.toPath());
                    istek.sendResponseHeaders(200, icerik.length);
                    try (OutputStream cikis = istek.getResponseBody()) {
                        cikis.write(icerik);
                    }
                } else {
                    istek.sendResponseHeaders(404, -1);
                }
                istek.close();
            }
        });
        sunucu.start();
    }

    /** The address of a file of the folder. */
    public String adres(String dosya_adi) {
        return "http://127.0.0.1:" + sunucu.getAddress().getPort() + "/" + dosya_adi;
    }

    public void durdur() {
        sunucu.stop(0);
    }
}
