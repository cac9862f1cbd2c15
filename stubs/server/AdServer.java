// Stand-in for the Obleno ad servers that the SDK (com.obleno) reaches. For now the zero-config server
// (https://zc.obleno.com/sdk/<configName>.xml, which SdkSettings.requestZeroConfig fetches from SdkSettings.zcBaseUrl):
// GET /sdk/<name>.xml answers stubs/data/zc/<name>.xml. Point the SDK here with
// SdkSettings.zcBaseUrl = "http://127.0.0.1:18081/sdk/". Every request is recorded (StandInServer).
// Start: new AdServer(AdServer.PORT).start() ... stop(); or java server.AdServer [port] [dataDir].
package server;

import java.io.File;
import java.io.IOException;

public class AdServer extends StandInServer {

    public static final int PORT = 18081;

    public AdServer(int port) {
        this(port, new File("stubs/data"));
    }

    public AdServer(int port, File dataDir) {
        super(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        new AdServer(port, dataDir).start();
        System.out.println("AdServer on http://127.0.0.1:" + port + "/ serving " + dataDir);
    }

    @Override
    protected Response answer(Request request) throws Exception {
        if ("GET".equals(request.method) && request.path.matches("/sdk/[^/]+\\.xml")) {
            File file = dataFile("zc/" + request.path.substring("/sdk/".length()));
            return file == null ? notFound(request) : new Response(200, "text/xml; charset=utf-8", readText(file));
        }
        return notFound(request);
    }
}
