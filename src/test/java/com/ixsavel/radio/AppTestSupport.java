package com.ixsavel.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.player.PlayerService;
import com.ixsavel.radio.services.AdService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.AdServer;
import server.RadioBackend;

/**
 * Starts the stand-in backend and ad server, and launches the app as its manifest joins it. Robolectric, the
 * host here, creates no service on bindService: the app's services are created and handed to their binds.
 */
public abstract class AppTestSupport {

    protected RadioBackend backend;
    protected AdServer adServer;
    protected PlayerService playerService;
    protected AdService adService;

    @Before
    public void startServers() throws Exception {
        backend = new RadioBackend(RadioBackend.PORT);
        backend.start();
        adServer = new AdServer(AdServer.PORT);
        adServer.start();
    }

    @After
    public void stopServers() {
        backend.stop();
        adServer.stop();
    }

    protected MtgMainActivity launchMain() {
        playerService = bindable(PlayerService.class);
        adService = bindable(AdService.class);
        MtgMainActivity activity = Robolectric.buildActivity(MtgMainActivity.class).setup().get();
        idle(3000);
        return activity;
    }

    private <T extends Service> T bindable(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(serviceClass).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, serviceClass),
                new ComponentName(app, serviceClass), service.onBind(new Intent(app, serviceClass)));
        return service;
    }

    /** Runs the main looper while the app's background requests deliver to it. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }
}
