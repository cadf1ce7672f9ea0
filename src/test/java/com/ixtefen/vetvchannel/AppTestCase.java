package com.ixtefen.vetvchannel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.ixtefen.vetvchannel.activities.IjkPlayerActivity;
import com.ixtefen.vetvchannel.applications.VetvApplication;
import com.ixtefen.vetvchannel.fragments.BaseFragment;
import com.ixtefen.vetvchannel.stubs.StubServers;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the stand-in servers are up, and the app's static state, which
 * Robolectric keeps between tests, starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private final AtomicInteger mPendingRequests = new AtomicInteger();

    @Before
    public void startStubsAndResetState() throws Exception {
        StubServers.start();
        // Robolectric grants none of the manifest's permissions by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        setStatic(WebServicesManager.class, "mInstance", null);
        setStatic(UiUtil.class, "mWaitingDialog", null);
        setStatic(IjkPlayerActivity.class, "mTwitchUrl", null);
        for (String list : new String[] {"mLiveChannels", "mSchedules", "mScheduleChannels", "mScheduleDates"}) {
            setStatic(BaseFragment.class, list, null);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, as the app's answers arrive from the
     * stand-ins; fails after 15 s.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Counts the app's requests not yet answered, those chained from an answer included; call it
     * before they are sent.
     */
    protected void countRequests() {
        VetvApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                mPendingRequests.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                mPendingRequests.decrementAndGet();
            }
        });
    }

    /**
     * Runs the main looper until every counted request is answered.
     */
    protected void waitForAnswers() {
        waitUntil(() -> mPendingRequests.get() == 0);
    }
}
