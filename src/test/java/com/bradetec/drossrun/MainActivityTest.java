/*
 * Launches MainActivity under Robolectric to check that the extras reach the renderer statics and
 * that 300 drawn frames move the zombies, the distance and the sky. It also checks how
 * interstitials load, show on resume and reload. freshRun resets the statics a run changes, since
 * they persist between tests, and adsServeAgain clears t0.a_2.loadFailure and showFailure after
 * each test.
 */
package com.bradetec.drossrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshRun() {
        DrossShader.posX = 0;
        MainActivity.distanceMeters = 0;
        MainActivity.lastInterstitialTime = 0;
        SkyRenderer.dayPhase = 0;
        SkyRenderer.phaseProgress = 0;
        SkyRenderer.phaseLimit = 0;
    }

    @After
    public void adsServeAgain() {
        t0.a_2.loadFailure = null;
        t0.a_2.showFailure = null;
    }

    /** Notes every request the game loads an interstitial with. */
    public static class RecordingActivity extends MainActivity {
        /**
         * Requests are kept in load order so the test can compare them by identity.
         */
        final List<k0.f_2> requests = new ArrayList<>();

        @Override
        void loadInterstitialAd(k0.f_2 request) {
            requests.add(request);
            // Calls through so the real load still happens after recording.
            super.loadInterstitialAd(request);
        }
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void startOpensTheGameAndSetsTheWorldGoing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_LANDSCAPE, 3)
                .putExtra(MainActivity.EXTRA_HEAD, 2)
                .putExtra(MainActivity.EXTRA_FESTIVE_C, true);
        MainActivity activity = launch(intent).get();
        // The content view's first child must be the GL surface view.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GLSurfaceView);
        assertEquals(3, SkyRenderer.phaseIndex);
        // No character extra was given, so getIntExtra's default of 0 is used.
        assertEquals(0, DrossShader.characterIndex);
        assertEquals(2, DrossShader.headIndex);
        assertTrue(MainActivity.festiveSpecialC);
        assertEquals(String.valueOf(MainActivity.displayMetrics.density), MainActivity.screenScaleText);
        float startSky = SkyRenderer.skyColor[2];

        GameRenderer renderer = activity.renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1920, 1080);
        // There are three zombies per platform, indexed z/3 for the platform and z%3 for the slot,
        // so zombie 5 is platform 1, slot 2.
        int zombies = GameRenderer.entities.length * 3;
        float[] start = new float[zombies];
        float[] facing = new float[zombies];
        boolean[] turned = new boolean[zombies];
        for (int z = 0; z < zombies; z++) {
            Zombie zombie = GameRenderer.entities[z / 3].zombies[z % 3];
            start[z] = zombie.bodyBox.left;
            facing[z] = zombie.scale;
        }
        for (int frame = 0; frame < 300; frame++) {
            SystemClock.sleep(16);
            renderer.onDrawFrame(null);
            for (int z = 0; z < zombies; z++) {
                // Any frame whose scale differs from the starting one marks that zombie as having
                // turned.
                turned[z] |= GameRenderer.entities[z / 3].zombies[z % 3].scale != facing[z];
            }
        }

        for (int z = 0; z < zombies; z++) {
            FoamEmitter platform = GameRenderer.entities[z / 3];
            Zombie zombie = platform.zombies[z % 3];
            assertEquals(3, platform.zombieCount);
            assertTrue(zombie.alive);
            assertTrue(zombie.bodyBox.left != start[z]);
            assertTrue("zombie " + z + " turned", turned[z]);
            // After 300 frames each body still lies within its platform's bounds.
            assertTrue(zombie.bodyBox.left >= platform.bounds.left);
            assertTrue(zombie.bodyBox.left + zombie.bodyBox.width <= platform.bounds.left + platform.bounds.width);
        }
        // 300 frames of 16 ms at 5 m/s is about 24 m, past the 8 m before which the day cycle
        // stays still.
        assertTrue(MainActivity.distanceMeters > 8);
        assertTrue(SkyRenderer.dayPhase > 0);
        assertTrue(SkyRenderer.skyColor[2] != startSky);
    }

    @Test
    public void interstitialLoadsShowsOnResumeAndReloadsAfterDismissal() {
        ActivityController<RecordingActivity> controller =
                Robolectric.buildActivity(RecordingActivity.class).setup();
        RecordingActivity activity = controller.get();
        t0.a_2 first = activity.interstitialAd;
        assertNotNull(first);

        // Sleeping the whole interval puts at least 60000 ms since lastInterstitialTime, so
        // onResume's check passes.
        SystemClock.sleep(MainActivity.INTERSTITIAL_INTERVAL);
        controller.pause().resume();
        // After the show, the test expects the time stamped to now and the held ad cleared.
        assertEquals(SystemClock.elapsedRealtime(), MainActivity.lastInterstitialTime);
        assertNull(activity.interstitialAd);

        // Idling runs the reload, which must bring a new ad object.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.interstitialAd);
        assertNotSame(first, activity.interstitialAd);
        assertEquals(2, activity.requests.size());
        // The reload must reuse the same request object the first load used.
        assertSame(activity.requests.get(0), activity.requests.get(1));
    }

    @Test
    public void interstitialKeptOrDroppedWhenItCannotShow() {
        ActivityController<MainActivity> controller =
                launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity activity = controller.get();
        t0.a_2 kept = activity.interstitialAd;
        // inside the interval since the last one, nothing shows
        SystemClock.sleep(MainActivity.INTERSTITIAL_INTERVAL);
        // 1000 ms is less than INTERSTITIAL_INTERVAL's 60000, so onResume's check fails even
        // though the clock moved a full interval.
        MainActivity.lastInterstitialTime = SystemClock.elapsedRealtime() - 1000;
        controller.pause().resume();
        assertSame(kept, activity.interstitialAd);
        assertEquals(SystemClock.elapsedRealtime() - 1000, MainActivity.lastInterstitialTime);

        // a show that fails drops the ad and loads none
        t0.a_2.showFailure = "internal error";
        // A full interval again, so onResume tries to show.
        SystemClock.sleep(MainActivity.INTERSTITIAL_INTERVAL);
        controller.pause().resume();
        // Idling lets the failure's callback run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.interstitialAd);

        // a load that fails leaves no ad
        t0.a_2.loadFailure = "no fill";
        // A fresh launch while loads fail ends with interstitialAd still null.
        assertNull(launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get().interstitialAd);
    }
}
