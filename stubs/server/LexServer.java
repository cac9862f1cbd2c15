// Stand-in for the Amazon Lex runtime that the SDK's Lex speech detector (speech.LexDetector) posts the recorded
// audio to: POST /bot/<botName>/alias/<botAlias>/user/<userId>/content (PostContent), reached through the endpoint
// of the client stand-in stubs/com/amazonaws/services/lexrts/AmazonLexRuntimeClient. It recognises no speech: the
// audio it gets becomes no text (no x-amz-lex-input-transcript), unless a test has set the phrase that the audio is
// heard as. A request without audio is refused (400), as Lex does. Every request is recorded (StandInServer).
// Start: new LexServer(LexServer.PORT).start() ... stop(); or java server.LexServer [port].
package server;

import java.io.File;
import java.io.IOException;

public class LexServer extends StandInServer {

    public static final int PORT = 18086;

    /** The phrase that the audio is heard as; null: the audio gives no text. */
    public volatile String phrase;

    public LexServer(int port) {
        super(port, new File("stubs/data"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new LexServer(port).start();
        System.out.println("LexServer on http://127.0.0.1:" + port + "/");
    }

    @Override
    protected Response answer(Request request) {
        if (!"POST".equals(request.method) || !request.path.matches("/bot/[^/]+/alias/[^/]+/user/[^/]+/content")) {
            return notFound(request);
        }
        if (request.body.isEmpty()) {
            return text(400, "BadRequestException: no audio");
        }
        Response response = new Response(200, "text/plain; charset=utf-8", "");
        String heard = phrase;
        return heard == null ? response : response.header("x-amz-lex-input-transcript", heard);
    }
}
