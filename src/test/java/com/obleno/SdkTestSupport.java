package com.obleno;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;
import com.obleno.sdk.OblenoSDKError;
import com.obleno.sdk.OblenoSDKServer;
import com.obleno.sdk.csapi.AdRequestParameters;
import com.obleno.sdk.csapi.AdResponse;
import com.obleno.sdk.csapi.DFPAdRequestParameters;
import com.obleno.sdk.csapi.handlers.AdMultiRequestHandlerInterface;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.AdServer;
import server.StandInServer;

/**
 * Starts the stand-in ad server before the app (MtgRadioApplication initialises the SDK against it in its onCreate),
 * runs the main looper in step with the clock while the SDK works in the background, and requests ads as a caller
 * of the SDK does.
 */
public abstract class SdkTestSupport {

    protected static AdServer adServer;
    private static int firstRequest;

    /** What an ad request's handler got, and on which thread. */
    protected static class Answer {
        public ArrayList<AdResponse> responses;
        public OblenoSDKError error;
        public Thread thread;
    }

    @BeforeClass
    public static void startAdServer() throws Exception {
        adServer = new AdServer(AdServer.PORT);
        adServer.start();
    }

    @AfterClass
    public static void stopAdServer() {
        adServer.stop();
    }

    @Before
    public void markRequests() {
        firstRequest = adServer.getRequests().size();
    }

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Initialises the SDK as an app that requests ads does: with an Obleno ad server (AdRequestLoader asks for a host
     * of .obleno.com), reached through the stand-in as the SDK's proxy.
     */
    protected static void initialiseWithProxy() throws Exception {
        OblenoSDK.initialize(RuntimeEnvironment.getApplication(), OblenoSDKServer.createHTTPServer("ads.obleno.com"), new OblenoSDKConfig());
        OblenoSDK.getAdsLoader().setProxy("127.0.0.1", AdServer.PORT);
        await(5000, () -> logged("Do dance, here's our zero config!"));
    }

    /** Requests ads through the SDK's AdsLoader and waits for its handler. */
    protected static Answer requestAds(AdRequestParameters parameters) throws Exception {
        Answer answer = new Answer();
        OblenoSDK.getAdsLoader().requestAd(parameters, handler(answer));
        await(10000, () -> answer.thread != null);
        return answer;
    }

    protected static Answer requestAds(DFPAdRequestParameters parameters) throws Exception {
        Answer answer = new Answer();
        OblenoSDK.getAdsLoader().requestAd(parameters, handler(answer));
        await(10000, () -> answer.thread != null);
        return answer;
    }

    private static AdMultiRequestHandlerInterface handler(final Answer answer) {
        return new AdMultiRequestHandlerInterface() {
            @Override
            public void onMultiResponseReady(ArrayList<AdResponse> adResponses) {
                answer.responses = adResponses;
                answer.thread = Thread.currentThread();
            }

            @Override
            public void onResponseError(OblenoSDKError error) {
                answer.error = error;
                answer.thread = Thread.currentThread();
            }
        };
    }

    /** Runs the main looper, its clock keeping pace with the wall clock, until the condition holds or the time is up. */
    protected static boolean await(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        return condition.call();
    }

    /** Runs the main looper for the time, its clock keeping pace with the wall clock. */
    protected static void runFor(long millis) throws Exception {
        await(millis, () -> false);
    }

    /** Whether the SDK has logged a message containing the text. */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The requests that the ad server got during this test on a path starting with the given one. */
    protected static List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> found = new ArrayList<>();
        for (StandInServer.Request request : adServer.getRequests().subList(firstRequest, adServer.getRequests().size())) {
            if (request.path.startsWith(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** How many requests the ad server got during this test on the path with the parameter's value. */
    protected static int requestCount(String path, String param, String value) {
        int count = 0;
        for (StandInServer.Request request : requests(path)) {
            count += value.equals(request.param(param)) ? 1 : 0;
        }
        return count;
    }
}
