/*
 * Builds the game scene under Robolectric by launching MainActivity and calling onSurfaceCreated
 * as the GL thread would. It then checks which programs and textures exist for each landscape,
 * character, head and festive choice, how a resize sets the projection and how frames count time.
 * buildScene zeroes the optional programs first because these statics outlive one activity, so a
 * zero afterwards shows that run skipped them.
 */
package com.bradetec.drossrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {

    /** Launches a run with these choices and builds its scene, as the GL thread would. */
    private static GameRenderer buildScene(int landscape, int character, int head, boolean festiveA) {
        LightRenderer.shaderProgram = 0;
        FlameRenderer.shaderProgram = 0;
        ShadowMap.program = 0;
        ShadowMap.framebuffers[0] = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_LANDSCAPE, landscape)
                .putExtra(MainActivity.EXTRA_CHARACTER, character)
                .putExtra(MainActivity.EXTRA_HEAD, head)
                .putExtra(MainActivity.EXTRA_FESTIVE_A, festiveA);
        // setup takes the activity through create, start and resume, so onCreate has already read
        // the extras and made the renderer.
        GameRenderer renderer = Robolectric.buildActivity(MainActivity.class, intent).setup().get().renderer;
        renderer.onSurfaceCreated(null, null);
        return renderer;
    }

    @Test
    public void sceneBuildsAndResizes() throws Exception {
        // Zeroing the ids first means any nonzero id afterwards was made by this build.
        java.util.Arrays.fill(TextureLoader.textureIds, 0);
        GameRenderer.surfaceReady = false;
        GameRenderer renderer = buildScene(0, 0, 0, false);
        assertTrue(GameRenderer.surfaceReady);
        for (int id : TextureLoader.textureIds) {
            assertNotEquals(0, id);
        }
        for (int program : new int[] {DrossShader.programId, ShapeProgram.programId, SkyRenderer.shaderProgram,
                FoamEmitter.program, Zombie.shaderProgram, Zombie.secondaryProgram,
                BloodParticles.particleProgram, BloodParticles.textureProgram, LightRenderer.shaderProgram}) {
            assertNotEquals(0, program);
        }

        renderer.onSurfaceChanged(null, 1920, 1080);
        assertEquals(1920, GameRenderer.viewWidth);
        assertEquals(1080, GameRenderer.viewHeight);
        assertEquals(1920f / 1080f, GameRenderer.aspectRatio, 1e-6f);
        // projectionMatrix is private, so reflection reads it.
        Field field = GameRenderer.class.getDeclaredField("projectionMatrix");
        field.setAccessible(true);
        float[] projection = (float[]) field.get(null);
        // x from -2.5 ratio to 2.5 ratio and y from 0 to 5 fill the clip square
        assertEquals(1 / (2.5f * GameRenderer.aspectRatio), projection[0], 1e-6f);
        assertEquals(2 / 5f, projection[5], 1e-6f);
        // Entry 13 is the y translation: with y running from 0 to 5, -1 maps y 0 to the bottom of
        // clip space.
        assertEquals(-1f, projection[13], 1e-6f);
    }

    @Test
    public void sceneFollowsLandscapeCharacterAndHead() {
        buildScene(1, 0, 1, false);
        // For character 0, head 2's offset checked below is twice head 1's 0.0859375.
        assertEquals(0, LightRenderer.shaderProgram);
        assertFalse(SnowRenderer.nightMode);
        assertEquals(0.0859375f, DrossShader.headOffset, 0f);

        buildScene(2, 0, 2, false);
        assertTrue(SnowRenderer.nightMode);
        assertNotEquals(0, LightRenderer.shaderProgram);
        assertEquals(0, FlameRenderer.shaderProgram);
        assertEquals(0, ShadowMap.program);
        assertEquals(0.171875f, DrossShader.headOffset, 0f);

        buildScene(0, 0, 0, false);
        assertFalse(SnowRenderer.nightMode);
        assertEquals(0f, DrossShader.headOffset, 0f);
        buildScene(0, 1, 0, true);
        // Landscape 0 with festive A and character 1 turns night on and builds the shadow map and
        // flame programs.
        assertTrue(SnowRenderer.nightMode);
        assertNotEquals(0, ShadowMap.program);
        assertNotEquals(0, ShadowMap.framebuffers[0]);
        assertNotEquals(0, FlameRenderer.shaderProgram);
        assertEquals(0.34375f, DrossShader.headOffset, 0f);

        buildScene(3, 1, 0, false);
        assertFalse(SnowRenderer.nightMode);
        // Landscape 3 with character 1 builds the flame program without night or a shadow map.
        assertEquals(0, ShadowMap.program);
        assertNotEquals(0, FlameRenderer.shaderProgram);
    }

    @Test
    public void nightFrameFlipsBurnMaskAndCountsOnlyTimedFrames() {
        GameRenderer renderer = buildScene(2, 1, 0, false);
        renderer.onSurfaceChanged(null, 1920, 1080);
        // Sleeping 16 ms on Robolectric's clock gives each frame a measured time.
        SystemClock.sleep(16);
        renderer.onDrawFrame(null);
        int read = ShadowMap.readIndex;
        SystemClock.sleep(16);
        renderer.onDrawFrame(null);
        // Each timed night frame flips which shadow buffer is read.
        assertEquals(1 - read, ShadowMap.readIndex);
        assertEquals(1, MainActivity.distanceUpdateFlag);
        // One 16 ms frame adds its rate, 1000/16 = 62.5, to distanceTimer.
        assertEquals(1000f / 16f, MainActivity.distanceTimer, 1e-4f);
        MainActivity.distanceMeters = 0;
        float snowTime = SnowRenderer.snowTime;

        // a frame in the same millisecond adds nothing to the counters, but still draws
        renderer.onDrawFrame(null);
        // The read index flips back even so, because the frame still draws.
        assertEquals(read, ShadowMap.readIndex);
        assertEquals(0, MainActivity.distanceUpdateFlag);
        assertEquals(0f, MainActivity.distanceTimer, 0f);
        // This frame's step turned the earlier counts into distance, 5 × 1 / 62.5 = 0.08 m, which
        // is RUN_SPEED × 0.016.
        assertEquals(MainActivity.RUN_SPEED * 0.016f, MainActivity.distanceMeters, 1e-6f);
        // Snow time still moves by its fixed 0.01953125 on every drawn frame.
        assertEquals(snowTime + 0.01953125f, SnowRenderer.snowTime, 0f);
    }
}
