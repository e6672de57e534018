/*
 * Plays a whole run headless and asserts nothing; the printed lines are its result. It sizes the
 * surface to the configured display's pixels, draws frames 16 ms apart and reports every 500
 * frames. It then pauses and resumes the activity.
 */
package com.bradetec.drossrun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, its host here: launches MainActivity with the options given
 * as system properties (landscape, character, head, festiveA/B/C, frames), plays the GL thread's
 * part on the activity's renderer and prints what a player would see change. Run it with
 * {@code mvn -q test -Dtest=GameStart -Dlandscape=2 -Dcharacter=1}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class GameStart {

    @Test
    public void run() {
        // Sends Android log output to the console beside the printed reports.
        ShadowLog.stream = System.out;
        // Integer.getInteger and Boolean.getBoolean read JVM system properties, so an unset option
        // gives 0 or false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_LANDSCAPE, Integer.getInteger("landscape", 0))
                .putExtra(MainActivity.EXTRA_CHARACTER, Integer.getInteger("character", 0))
                .putExtra(MainActivity.EXTRA_HEAD, Integer.getInteger("head", 0))
                .putExtra(MainActivity.EXTRA_FESTIVE_A, Boolean.getBoolean("festiveA"))
                .putExtra(MainActivity.EXTRA_FESTIVE_B, Boolean.getBoolean("festiveB"))
                .putExtra(MainActivity.EXTRA_FESTIVE_C, Boolean.getBoolean("festiveC"));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        GameRenderer renderer = controller.get().renderer;
        renderer.onSurfaceCreated(null, null);
        // The qualifiers fix the display, so displayMetrics gives the pixel size a device of that
        // shape would have.
        renderer.onSurfaceChanged(null, MainActivity.displayMetrics.widthPixels,
                MainActivity.displayMetrics.heightPixels);
        System.out.printf("landscape %d, character %d, head %d, night mode %b, scene ready %b, %dx%d%n",
                SkyRenderer.phaseIndex, DrossShader.characterIndex, DrossShader.headIndex,
                SnowRenderer.nightMode, GameRenderer.surfaceReady,
                GameRenderer.viewWidth, GameRenderer.viewHeight);
        // Defaults to 4000 frames, which is 64 seconds of game time at 16 ms each.
        int frames = Integer.getInteger("frames", 4000);
        for (int frame = 1; frame <= frames; frame++) {
            // Advancing Robolectric's clock by 16 ms gives every frame a timed step, as at 62.5
            // frames a second.
            SystemClock.sleep(16);
            renderer.onDrawFrame(null);
            if (frame % 500 == 0) {
                report(frame);
            }
        }
        System.out.println("the player leaves the game and comes back");
        // Idling the main looper afterwards runs any work that the pause and resume posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void report(int frame) {
        System.out.printf("frame %d: %.1f m, day phase %.3f, stage %d, sky (%.2f %.2f %.2f), lights %.2f%n",
                frame, MainActivity.distanceMeters, SkyRenderer.dayPhase, SkyRenderer.stage,
                SkyRenderer.skyColor[0], SkyRenderer.skyColor[1], SkyRenderer.skyColor[2],
                LightRenderer.lightIntensity);
        for (int i = 0; i < GameRenderer.entities.length; i++) {
            FoamEmitter platform = GameRenderer.entities[i];
            StringBuilder line = new StringBuilder(String.format("  platform %d [%.2f, %.2f]:",
                    i, platform.bounds.left, platform.bounds.left + platform.bounds.width));
            // Only the first zombieCount slots are listed.
            for (int j = 0; j < platform.zombieCount; j++) {
                Zombie zombie = platform.zombies[j];
                line.append(String.format(" zombie at %.2f facing %s;", zombie.bodyBox.left,
                        zombie.scale == 1 ? "right" : "left"));
            }
            System.out.println(line);
        }
    }
}
