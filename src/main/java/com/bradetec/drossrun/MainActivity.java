package com.bradetec.drossrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;

/**
 * The game's one activity: a full-screen OpenGL ES 2.0 view drawn by GameRenderer, the globals
 * the GL classes read, the world's per-frame step and the interstitial ads.
 */
public class MainActivity extends Activity {

    /**
     * Launch extras choosing the run: the landscape (SkyRenderer.phaseIndex, 0 to 3), the
     * character (DrossShader.characterIndex, 0 or 1), the head (DrossShader.headIndex, 0 to 2) and
     * the three festive switches.
     */
    static final String EXTRA_LANDSCAPE = "landscape", EXTRA_CHARACTER = "character",
            EXTRA_HEAD = "head", EXTRA_FESTIVE_A = "festiveA", EXTRA_FESTIVE_B = "festiveB",
            EXTRA_FESTIVE_C = "festiveC";

    static final String INTERSTITIAL_AD_UNIT = "interstitial";
    /** Least time between two interstitials, in milliseconds of elapsed realtime. */
    static final long INTERSTITIAL_INTERVAL = 60000;

    /** Running speed in meters per second. */
    static final float RUN_SPEED = 5.0f;
    /** Zombie.walkPace: how fast the zombies walk. */
    static final float WALK_PACE = 1.0f;
    /** How far Zombie.walkFrame moves through the walk frames each frame. */
    static final float WALK_FRAME_STEP = 0.125f;
    /** The four platforms stand side by side on the ground, from this left edge. */
    static final float PLATFORM_LEFT = -5.0f, PLATFORM_WIDTH = 2.5f, PLATFORM_HEIGHT = 0.5f;

    /**
     * These are static, so they outlive any one activity and are shared with the GL classes;
     * lastInterstitialTime keeps the interval across relaunches.
     */
    static Context appContext;
    static DisplayMetrics displayMetrics;
    /** The display's scale as a GLSL float literal; shader sources paste it in as they load. */
    static String screenScaleText;
    static float distanceTimer;
    static float distanceMeters;
    static int distanceUpdateFlag;
    static boolean festiveSpecialA, festiveSpecialB, festiveSpecialC;
    static long lastInterstitialTime;

    /**
     * Null when no ad is ready; onResume only shows one when this is set.
     */
    t0.a_2 interstitialAd;
    GLSurfaceView glView;
    GameRenderer renderer;

    /** Uniform in [min, max). */
    static float randomFloat(float min, float max) {
        return min + (float) Math.random() * (max - min);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any GL class loads, since their shader sources read screenScaleText.
        appContext = getApplicationContext();
        displayMetrics = getResources().getDisplayMetrics();
        // String.valueOf always writes a decimal point for a float, so density 3 becomes "3.0",
        // which GLSL reads as a float rather than an int.
        screenScaleText = String.valueOf(displayMetrics.density);

        Intent intent = getIntent();
        // Missing extras fall back to 0 and false; the values are not range-checked here.
        SkyRenderer.phaseIndex = intent.getIntExtra(EXTRA_LANDSCAPE, 0);
        DrossShader.characterIndex = intent.getIntExtra(EXTRA_CHARACTER, 0);
        DrossShader.headIndex = intent.getIntExtra(EXTRA_HEAD, 0);
        festiveSpecialA = intent.getBooleanExtra(EXTRA_FESTIVE_A, false);
        festiveSpecialB = intent.getBooleanExtra(EXTRA_FESTIVE_B, false);
        festiveSpecialC = intent.getBooleanExtra(EXTRA_FESTIVE_C, false);
        // Runs before the view and its render thread exist, which call stepWorld each frame.
        startWorld();

        renderer = new GameRenderer();
        glView = new GLSurfaceView(this);
        // GLSurfaceView requires the client version to be set before setRenderer.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        setContentView(glView);

        loadInterstitialAd(new k0.f_2());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GLSurfaceView needs these calls from the activity's own onPause and onResume to stop and
        // restart its render thread.
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
        // With lastInterstitialTime still 0, the first show waits until elapsed realtime, counted
        // from boot, reaches 60 s.
        if (interstitialAd != null
                && SystemClock.elapsedRealtime() - lastInterstitialTime >= INTERSTITIAL_INTERVAL) {
            interstitialAd.c(this);
        }
    }

    void loadInterstitialAd(k0.f_2 request) {
        // The callback keeps this request, so a reload after dismissal reuses it.
        t0.a_2.a(this, INTERSTITIAL_AD_UNIT, request, new InterstitialLoadCallback(this, request));
    }

    /** Places the platforms side by side on the ground, fills each with its zombies, sets them walking. */
    static void startWorld() {
        for (int i = 0; i < GameRenderer.entities.length; i++) {
            FoamEmitter platform = GameRenderer.entities[i];
            // Left edges are -5 + i * 2.5: -5, -2.5, 0 and 2.5, so four platforms span -5 to 5.
            platform.reset(PLATFORM_LEFT + i * PLATFORM_WIDTH, 0.0f, PLATFORM_WIDTH, PLATFORM_HEIGHT);
            // Every platform is filled to the capacity of its zombies array.
            platform.zombieCount = platform.zombies.length;
            platform.spawnZombies();
        }
        Zombie.walkPace = WALK_PACE;
    }

    /** Moves the world one frame on; GameRenderer calls it before it draws each frame. */
    static void stepWorld() {
        // With no timed frame counted, distanceTimer is 0, and skipping the step avoids dividing
        // by it.
        if (distanceUpdateFlag > 0) {
            // Each frame counted since the last step added its rate, 1000 over its milliseconds,
            // to distanceTimer: one frame over its rate is its time in seconds.
            distanceMeters += RUN_SPEED * distanceUpdateFlag / distanceTimer;
            distanceTimer = 0;
            distanceUpdateFlag = 0;
        }
        SkyRenderer.updateSkyColors();
        ShapeProgram.updateColors();
        for (FoamEmitter platform : GameRenderer.entities) {
            platform.updateZombies(platform.zombieCount);
        }
        // The modulo keeps walkFrame in [0, yOffsets.length); at 0.125 a step, each walk frame
        // lasts eight frames.
        Zombie.walkFrame = (Zombie.walkFrame + WALK_FRAME_STEP) % TextureLoader.yOffsets.length;
    }
}
