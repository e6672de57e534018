/*
 * Drives SkyRenderer's day cycle and ShapeProgram's colors through fixed phases, then checks the
 * blended palettes, the light ramp and the stage steps. dawn resets every static the cycle reads,
 * so each test starts at phase 0 with no distance run.
 */
package com.bradetec.drossrun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DayCycleTest {

    @Before
    public void dawn() {
        MainActivity.distanceMeters = 0;
        SkyRenderer.dayPhase = 0;
        SkyRenderer.phaseProgress = 0;
        SkyRenderer.phaseLimit = 0;
        SkyRenderer.stage = 0;
        SkyRenderer.phaseIndex = 0;
        LightRenderer.lightIntensity = 0;
        SnowRenderer.nightMode = false;
    }

    @Test
    public void nothingMovesBeforeEightMeters() {
        // Just under 8 meters, a hundred updates leave phase and progress at 0 and the sky at its
        // starting color.
        MainActivity.distanceMeters = 7.99f;
        for (int i = 0; i < 100; i++) {
            SkyRenderer.updateSkyColors();
        }
        assertEquals(0f, SkyRenderer.dayPhase, 0f);
        assertEquals(0f, SkyRenderer.phaseProgress, 0f);
        assertArrayEquals(new float[] {0.6f, 0.84f, 1.0f, 0f}, SkyRenderer.skyColor, 1e-6f);
    }

    @Test
    public void dayAndNightPalettesBlendThroughThePhase() {
        // With distanceMeters at 0 the phase stays where it is set, so each update only blends
        // colors for that phase.
        SkyRenderer.dayPhase = 0.5f;
        SkyRenderer.updateSkyColors();
        assertEquals(0.62f, SkyRenderer.skyColor[0], 1e-6f);
        assertEquals(0.95f, SkyRenderer.fogColor[1], 1e-6f);
        // The ShapeProgram colors are checked right after the sky update for the same phase.
        ShapeProgram.initShaders();
        ShapeProgram.updateColors();
        assertArrayEquals(new float[] {0.95f, 0.9f, 0.625f}, ShapeProgram.outputColorA, 1e-6f);
        assertArrayEquals(new float[] {0.786765f, 0.751470f, 0.794610f}, ShapeProgram.outputColorC, 1e-5f);

        SkyRenderer.dayPhase = 1.5f;
        SkyRenderer.updateSkyColors();
        assertEquals(0.47f, SkyRenderer.skyColor[0], 1e-6f);
        assertEquals(0.7f, SkyRenderer.fogColor[0], 1e-6f);

        // nightMode switches to another palette, so the same phase 0.5 gives different sky and fog
        // reds.
        SnowRenderer.nightMode = true;
        SkyRenderer.dayPhase = 0.5f;
        SkyRenderer.updateSkyColors();
        assertEquals(0.7125f, SkyRenderer.skyColor[0], 1e-6f);
        assertEquals(0.95f, SkyRenderer.fogColor[0], 1e-6f);
        ShapeProgram.initShaders();
        ShapeProgram.updateColors();
        assertArrayEquals(new float[] {0.82875f, 0.79f, 0.775f}, ShapeProgram.outputColorA, 1e-6f);
        SkyRenderer.dayPhase = 2f;
        SkyRenderer.updateSkyColors();
        assertArrayEquals(new float[] {0.297f, 0.3135f, 0.33f, 0f}, SkyRenderer.skyColor, 1e-6f);
    }

    @Test
    public void afterNoonTheLightsRampAndTheStageChanges() {
        // At 10 meters and phase 1, a single update moves the stage to 2, sets phaseLimit to 2 and
        // starts lightIntensity at 1/1024.
        MainActivity.distanceMeters = 10;
        SkyRenderer.dayPhase = 1.0f;
        SkyRenderer.updateSkyColors();
        assertEquals(2, SkyRenderer.stage);
        assertEquals(2, SkyRenderer.phaseLimit);
        assertEquals(1f / 1024f, LightRenderer.lightIntensity, 0f);
        // the hold of phaseLimit 2 keeps the phase still until phaseProgress reaches it
        for (int i = 0; i < 2048; i++) {
            SkyRenderer.updateSkyColors();
        }
        // So 2048 more updates move the phase just 1/1024 past 1.
        assertEquals(1f + 1f / 1024f, SkyRenderer.dayPhase, 1e-6f);
        for (int i = 0; i < 1100; i++) {
            SkyRenderer.updateSkyColors();
        }
        // Another 1100 updates reach phase 2 exactly, along with stage 3 and lights near full.
        assertEquals(2f, SkyRenderer.dayPhase, 0f);
        assertEquals(3, SkyRenderer.stage);
        assertTrue(LightRenderer.lightIntensity > 0.99f);

        SkyRenderer.dayPhase = 1.75f;
        // shineAmount follows the landscape: at phase 1.75 it is 0.5 for landscape 1 and 0 for
        // landscape 2.
        SkyRenderer.phaseIndex = 1;
        ShapeProgram.updateColors();
        assertEquals(0.5f, ShapeProgram.shineAmount, 1e-6f);
        SkyRenderer.phaseIndex = 2;
        ShapeProgram.updateColors();
        assertEquals(0f, ShapeProgram.shineAmount, 0f);
    }
}
