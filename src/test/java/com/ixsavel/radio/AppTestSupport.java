package com.ixsavel.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixsavel.radio.activities.MtgMainActivity;
import com.ixsavel.radio.dto.RadioStation;
import com.ixsavel.radio.fragments.ListeningsFragment;
import com.ixsavel.radio.fragments.StationListFragment;
import com.ixsavel.radio.helpers.SharedPreferenceHelper;
import com.ixsavel.radio.player.PlayerService;
import com.ixsavel.radio.services.AdService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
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
    private ActivityController<MtgMainActivity> main;
    /** The services other than PlayerService and AdService that runServiceCommands() created, by class name. */
    private final Map<String, Service> startedServices = new HashMap<>();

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

    /** Drops the app's LocalBroadcastManager, a static singleton that would hand this test's broadcasts to the next test's receivers too. */
    @After
    public void dropLocalBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Serves the backend from a copy of stubs/data, whose folder it returns, so that a test can change its files. */
    protected File backendOnDataCopy() throws IOException {
        Path from = Paths.get("stubs/data");
        Path to = Files.createTempDirectory("radio-data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        backend.stop();
        backend = new RadioBackend(RadioBackend.PORT, to.toFile());
        backend.start();
        return to.toFile();
    }

    /** Replaces text in a file of the backend's data (a copy, see {@link #backendOnDataCopy()}). */
    protected static void replaceIn(File file, String target, String replacement) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), text.replace(target, replacement).getBytes(StandardCharsets.UTF_8));
    }

    protected MtgMainActivity launchMain() {
        return launchMain(null);
    }

    /** Launches MtgMainActivity with this intent (a link, say), or as the launcher does when it is null. */
    protected MtgMainActivity launchMain(Intent intent) {
        playerService = bindable(PlayerService.class);
        adService = bindable(AdService.class);
        main = Robolectric.buildActivity(MtgMainActivity.class, intent).setup();
        idle(3000);
        return main.get();
    }

    /** Launches the app a second time, as a returning user: the first run stored the backend's settings (catch-up, podcasts, favourite channels). */
    protected MtgMainActivity launchMainAgain() {
        return launchMainAgain(null);
    }

    /** Launches the app a second time (see {@link #launchMainAgain()}), this time with the given intent. */
    protected MtgMainActivity launchMainAgain(Intent intent) {
        launchMain();
        main.pause().stop().destroy();
        // the first run's live list takes the backend's default favourites only if its settings came in before its
        // stations (the order of two requests): the second run, with the settings stored, takes them in any case
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove(SharedPreferenceHelper.KEY_FAVORITES).apply();
        // the first run's services end with it, so that the second run's are the only ones
        playerService.onDestroy();
        adService.onDestroy();
        return launchMain(intent);
    }

    /** Recreates the launched MtgMainActivity, as a rotation of the screen does, and returns the new one. */
    protected MtgMainActivity recreateMain() {
        main.recreate();
        idle(1000);
        return main.get();
    }

    /** The screen on top in the main container. */
    protected static Fragment shownFragment(MtgMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_main_fragment);
    }

    /** Taps the tab of the listen screen with this title, and returns its page. */
    protected static Fragment selectListenTab(MtgMainActivity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                idle(500);
                ViewPager pager = activity.findViewById(R.id.listeningsPager);
                return ((ListeningsFragment.SectionsPagerAdapter) pager.getAdapter()).getItem(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Taps the row at this position of a list or grid (headers count), as a finger would. */
    protected static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle(1500);
    }

    private <T extends Service> T bindable(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(serviceClass).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, serviceClass),
                new ComponentName(app, serviceClass), service.onBind(new Intent(app, serviceClass)));
        return service;
    }

    /**
     * Runs the service starts and stops that the app asked for since the last call, as the system would (Robolectric only
     * records them): the bound PlayerService and AdService get onStartCommand; any other service is created on its
     * first start, gets onStartCommand, and is destroyed when it is stopped.
     */
    protected void runServiceCommands() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = name.equals(PlayerService.class.getName()) ? playerService
                    : name.equals(AdService.class.getName()) ? adService : startedServices.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                startedServices.put(name, service);
            }
            service.onStartCommand(intent, 0, startedServices.size());
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            Service service = startedServices.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.onDestroy();
            }
        }
    }

    /** Taps the station in the live station list, as a finger would. */
    protected static void tapLiveStation(MtgMainActivity activity, long stationId) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StationListFragment) {
                ListView list = ((StickyListHeadersListView) fragment.getView().findViewById(R.id.listView)).getWrappedList();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (((RadioStation) list.getAdapter().getItem(i)).getId() == stationId) {
                        list.performItemClick(null, i, list.getAdapter().getItemId(i));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("station " + stationId + " is not in the live list");
    }

    /** A finger drag from right to left over the view (to the next page of a pager). */
    protected static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.08f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
    }

    /** Runs the main looper like {@link #idle(long)}, until the condition holds or the time is up. */
    protected static void idleUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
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
