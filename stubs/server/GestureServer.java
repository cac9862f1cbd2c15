// Stand-in for the gesture-recognition WebSocket service of the Obleno SDK's shake detector
// (detector.WebSocketShakeDetector, at the zero-config's <gr-service-settings><service-endpoint-url>). Per connection
// it takes the device report (proto.AdInfo) as the first binary frame and then the sensor samples
// (proto.TimedEventsMessage: x, y, z and the event time in ns), and answers the text frame "ShakeDetected" when the
// samples make a shake by the rule of the SDK's own native detector (AccelShakeDetector): over at least 0.25 s of
// the samples of the last 0.5 s, three quarters have an acceleration above 15 m/s². It decodes the frames by their
// protobuf field numbers (not with the SDK's classes) and records them for tests.
// Start: new GestureServer(GestureServer.PORT).start() ... stop(); or java server.GestureServer [port].
package server;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GestureServer extends WebSocketServer {

    public static final int PORT = 18085;

    private static final double THRESHOLD = 15;
    private static final long WINDOW_NANOS = 500000000L;
    private static final long SHAKE_NANOS = 250000000L;

    /** A protobuf message read by field number: varints and fixed values as Long, length-delimited ones as byte[]. */
    public static class Message {
        public final Map<Integer, List<Object>> fields = new LinkedHashMap<>();

        Message(byte[] data) throws IOException {
            CodedInputByteBufferNano in = CodedInputByteBufferNano.newInstance(data);
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                Object value;
                // wire types: 0 varint, 1 fixed 64 bits, 2 length-delimited, 5 fixed 32 bits
                switch (tag & 7) {
                    case 0: value = in.readRawVarint64(); break;
                    case 1: value = in.readRawLittleEndian64(); break;
                    case 2: value = in.readBytes(); break;
                    case 5: value = (long) in.readRawLittleEndian32(); break;
                    default: throw new IOException("unexpected wire type in tag " + tag);
                }
                fields.computeIfAbsent(tag >>> 3, k -> new ArrayList<>()).add(value);
            }
        }

        public String string(int field) {
            return fields.containsKey(field) ? new String((byte[]) fields.get(field).get(0), StandardCharsets.UTF_8) : null;
        }

        public long number(int field) {
            return fields.containsKey(field) ? (Long) fields.get(field).get(0) : 0;
        }

        public double doubleValue(int field) {
            return Double.longBitsToDouble(number(field));
        }

        public List<Message> messages(int field) throws IOException {
            List<Message> messages = new ArrayList<>();
            for (Object value : fields.getOrDefault(field, new ArrayList<>())) {
                messages.add(new Message((byte[]) value));
            }
            return messages;
        }
    }

    /** One sample of a TimedEventsMessage: TimedEvent 3 = time (ns), 4, 5, 6 = x, y, z. */
    public static class Sample {
        public final long nanos;
        public final double x;
        public final double y;
        public final double z;

        Sample(Message event) {
            nanos = event.number(3);
            x = event.doubleValue(4);
            y = event.doubleValue(5);
            z = event.doubleValue(6);
        }

        boolean aboveThreshold() {
            return x * x + y * y + z * z > THRESHOLD * THRESHOLD;
        }
    }

    private final CountDownLatch started = new CountDownLatch(1);
    private final List<Message> deviceReports = new ArrayList<>();
    private final List<Sample> samples = new ArrayList<>();
    private final List<String> origins = new ArrayList<>();
    private final Map<WebSocket, List<Sample>> windows = new LinkedHashMap<>();
    private int detections;

    public GestureServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new GestureServer(port).start();
        System.out.println("GestureServer on ws://127.0.0.1:" + port + "/");
    }

    /** Starts the server and waits until it listens. */
    @Override
    public void start() {
        super.start();
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void stop() {
        try {
            super.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket connection, ClientHandshake handshake) {
        origins.add(handshake.getFieldValue("Origin"));
    }

    @Override
    public synchronized void onMessage(WebSocket connection, ByteBuffer frame) {
        byte[] data = new byte[frame.remaining()];
        frame.get(data);
        try {
            Message message = new Message(data);
            if (!windows.containsKey(connection)) {
                // the first frame of a connection is the device report
                deviceReports.add(message);
                windows.put(connection, new ArrayList<Sample>());
                return;
            }
            List<Sample> window = windows.get(connection);
            for (Message event : message.messages(1)) {
                Sample sample = new Sample(event);
                samples.add(sample);
                window.add(sample);
                while (window.size() > 1 && sample.nanos - window.get(0).nanos > WINDOW_NANOS) {
                    window.remove(0);
                }
                int above = 0;
                for (Sample s : window) {
                    above += s.aboveThreshold() ? 1 : 0;
                }
                if (sample.nanos - window.get(0).nanos >= SHAKE_NANOS && above * 4 >= window.size() * 3) {
                    window.clear();
                    detections++;
                    connection.send("ShakeDetected");
                }
            }
        } catch (IOException e) {
            connection.close(1003, "not a protobuf message: " + e.getMessage());
        }
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
    }

    @Override
    public synchronized void onClose(WebSocket connection, int code, String reason, boolean remote) {
        windows.remove(connection);
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        e.printStackTrace();
    }

    /** The device reports (AdInfo) got so far, oldest first. */
    public synchronized List<Message> getDeviceReports() {
        return new ArrayList<>(deviceReports);
    }

    /** The sensor samples got so far, oldest first. */
    public synchronized List<Sample> getSamples() {
        return new ArrayList<>(samples);
    }

    /** The Origin header of each connection. */
    public synchronized List<String> getOrigins() {
        return new ArrayList<>(origins);
    }

    /** How often the server has answered "ShakeDetected". */
    public synchronized int getDetections() {
        return detections;
    }
}
