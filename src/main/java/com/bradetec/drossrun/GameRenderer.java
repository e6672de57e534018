/*
 * Draws each game frame with OpenGL ES 2.0, reading nearly all of its input from static fields of
 * other classes. onSurfaceCreated loads textures, picks the head offset, decides whether snow and
 * the shadow map are used, and builds every shader program. onSurfaceChanged sets the viewport and
 * an orthographic projection. onDrawFrame advances the world once, updates frame timing and snow
 * counters, then draws fixed layers in order: background, sky, foam quads, zombies, blood, player,
 * flame and snow. The four FoamEmitter entries in entities hold the zombies that every zombie and
 * blood pass walks.
 */
package com.bradetec.drossrun;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Every field is static, so the matrices, emitters and counters outlive any one renderer instance
 * and are shared with any code that reads them.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

    /**
     * Set false at the start of onSurfaceCreated and true only after every texture and program for
     * this surface has been built.
     */
    static boolean surfaceReady;
    /**
     * Width divided by height. It is first taken from the display metrics in onSurfaceCreated,
     * then replaced with the real surface size in onSurfaceChanged, and it is passed to the snow
     * shader.
     */
    static float aspectRatio;
    /**
     * Kept so the full-screen viewport can be restored after the shadow pass.
     */
    static int viewWidth, viewHeight;

    /**
     * Holds the start timestamp of the previous frame, but inside onDrawFrame it briefly holds the
     * elapsed milliseconds instead.
     */
    static long lastFrameTime = SystemClock.uptimeMillis();
    /**
     * Orthographic view-projection shared by every pass. It stays all zeros until onSurfaceChanged
     * fills it.
     */
    private static final float[] projectionMatrix = new float[16];
    /**
     * Scratch model matrix for the rotated small sky quad, reused each frame rather than
     * allocated.
     */
    private static final float[] tempMatrix = new float[16];
    /**
     * Receives projection times model for the small sky quad. It is uploaded in place of
     * projectionMatrix for that one draw.
     */
    private static final float[] smallQuadMatrix = new float[16];
    /**
     * Fixed at four emitters. Every foam, zombie and blood loop in onDrawFrame walks all of them.
     */
    static final FoamEmitter[] entities = new FoamEmitter[4];

    /**
     * Counts calls to onSurfaceCreated, one for each GL surface created.
     */
    static int surfaceCreateCount;

    static {
        // Filling every slot here means the draw loops never meet a null emitter.
        for (int i=0; i<entities.length; i++) {
            entities[i] = new FoamEmitter();
        }
        surfaceCreateCount = 0;
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        // Runs before any drawing, so every draw below reads the state left after this call
        // returns.
        MainActivity.stepWorld();

        // Elapsed milliseconds since the previous frame's timestamp. For example, a previous value
        // of 1000 and a current uptime of 1016 gives 16.
        lastFrameTime = SystemClock.uptimeMillis() - lastFrameTime;
        if (lastFrameTime != 0) {
            // Adds the frame rate implied by the elapsed time, so 16 ms adds 62.5. The zero check
            // keeps 1000/0, which is Infinity in float division, out of distanceTimer.
            // distanceUpdateFlag counts only the frames that added something.
            MainActivity.distanceTimer += (1000.0f / lastFrameTime);
            MainActivity.distanceUpdateFlag++;
        }
        // Stores the new timestamp. The next frame's elapsed time therefore covers the rest of
        // this frame's drawing plus the next stepWorld call.
        lastFrameTime = SystemClock.uptimeMillis();

        // snap the snow drift to a fixed step
        SnowRenderer.snowSpread = (DrossShader.posX * 0.015f) - ((DrossShader.posX * 0.015f) % 0.009765625f);
        // Advances by a fixed amount each frame, so the snow's motion follows frame rate rather
        // than wall time. 0.01953125 is 5/256.
        SnowRenderer.snowTime += 0.01953125f;
        // snowSpread was snapped down to a multiple of 0.009765625. With posX 10, 0.15 minus (0.15
        // % step) gives 0.146484375. Java's % keeps the dividend's sign, so a negative posX snaps
        // toward zero. The snapped value accumulates here every frame.
        SnowRenderer.snowOffset += SnowRenderer.snowSpread;

        // ------------------------------------------ shadow map update pass
        if (SnowRenderer.nightMode && DrossShader.characterIndex == 1) {
            // The shadow pass runs before anything else because the snow pass at the end samples
            // its texture. Binding framebuffer 0 and restoring the full viewport afterwards
            // returns later passes to the screen, whatever target the pass used.
            ShadowMap.renderPass(projectionMatrix);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
        }

        // Only the color buffer is cleared, so which layer covers which depends entirely on the
        // order of the draws below.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // --------------------------------- mosaico
        GLES20.glUseProgram(ShapeProgram.programId);
        // The x uniform is 0 for this wide quad and shineSpeed for the long quad. The first draw
        // uses colors A/B with shineAmount, and the second uses C/D with no stars.
        GLES20.glUniformMatrix4fv(ShapeProgram.viewProjLocation, 1, false, projectionMatrix, 0);
        GLES20.glUniform1f(ShapeProgram.xLocation, 0.0f);
        GLES20.glUniform3fv(ShapeProgram.blackLocation, 1, ShapeProgram.outputColorB, 0);
        GLES20.glUniform3fv(ShapeProgram.whiteLocation, 1, ShapeProgram.outputColorA, 0);
        GLES20.glUniform1f(ShapeProgram.starsLocation, ShapeProgram.shineAmount);
        // onSurfaceCreated passes 0 for the sky image, 1 for the landscape and 2 for sprites to
        // loadTexture, which matches the indices bound in this method.
        final int[] textures = TextureLoader.textureIds;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Every sampler in this method reads unit 0, except the snow pass's shadow sampler on unit
        // 1.
        GLES20.glUniform1i(ShapeProgram.textureLocation, 0);
        GLES20.glEnableVertexAttribArray(ShapeProgram.texCoordLocation);
        GLES20.glEnableVertexAttribArray(ShapeProgram.posLocation);
        // A stride of 8 bytes is two packed floats. These FloatBuffer pointers are client-side
        // arrays, which only work while no GL_ARRAY_BUFFER is bound. For that reason every VBO
        // pass below unbinds buffer 0 when it finishes.
        GLES20.glVertexAttribPointer(ShapeProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, ShapeProgram.wideQuadTexCoordBuffer);
        GLES20.glVertexAttribPointer(ShapeProgram.posLocation, 2, GLES20.GL_FLOAT, false, 8, ShapeProgram.wideQuadBuffer);
        // Four vertices in a triangle strip make one quad. Every quad draw in this method uses
        // this form.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // --------------------------------- shapes
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        // Blending stays on through the shapes, sky and lightning passes and is switched off
        // before the foam.
        GLES20.glEnable(GLES20.GL_BLEND);
        // The long quad is drawn only when snow mode is off.
        if (!SnowRenderer.nightMode) {
            GLES20.glUniform3fv(ShapeProgram.blackLocation, 1, ShapeProgram.outputColorD, 0);
            GLES20.glUniform3fv(ShapeProgram.whiteLocation, 1, ShapeProgram.outputColorC, 0);
            GLES20.glUniform1f(ShapeProgram.starsLocation, 0.0f);
            GLES20.glUniform1f(ShapeProgram.xLocation, ShapeProgram.shineSpeed);
            GLES20.glVertexAttribPointer(ShapeProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, ShapeProgram.longQuadTexCoordBuffer);
            GLES20.glVertexAttribPointer(ShapeProgram.posLocation, 2, GLES20.GL_FLOAT, false, 8, ShapeProgram.longQuadBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        // Each pass disables the attribute arrays it enabled, so the next program does not start
        // with stale arrays enabled.
        GLES20.glDisableVertexAttribArray(ShapeProgram.texCoordLocation);
        GLES20.glDisableVertexAttribArray(ShapeProgram.posLocation);

        // --------------------------------- sky, clouds and moon
        GLES20.glUseProgram(SkyRenderer.shaderProgram);
        // No texture is rebound here, so both sky draws and the small quad sample textures[1],
        // which the shapes pass bound.
        GLES20.glUniformMatrix4fv(SkyRenderer.viewProjLocation, 1, false, projectionMatrix, 0);
        GLES20.glEnableVertexAttribArray(SkyRenderer.texCoordLocation);
        GLES20.glEnableVertexAttribArray(SkyRenderer.posLocation);
        // Kept in a local because the lightning pass reuses the same positions.
        final FloatBuffer bigQuadForeground = SkyRenderer.bigQuadBuffer;
        GLES20.glVertexAttribPointer(SkyRenderer.posLocation, 2, GLES20.GL_FLOAT, false, 8, bigQuadForeground);
        GLES20.glUniform1f(SkyRenderer.xOffsetLocation, SkyRenderer.horizonOffset);
        GLES20.glUniform3fv(SkyRenderer.colorLocation, 1, SkyRenderer.fogColor, 0);
        // The color uniform gets fogColor and the fog uniform gets skyColor with an alpha of 0.5.
        // The second draw uses the same quad with cloudOffset, texCoordBuffers[0] and an alpha of
        // 0.15.
        GLES20.glUniform4f(SkyRenderer.fogLocation, SkyRenderer.skyColor[0], SkyRenderer.skyColor[1], SkyRenderer.skyColor[2], 0.5f);
        GLES20.glVertexAttribPointer(SkyRenderer.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.texCoordBuffers[1]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glUniform1f(SkyRenderer.xOffsetLocation, SkyRenderer.cloudOffset);
        GLES20.glUniform4f(SkyRenderer.fogLocation, SkyRenderer.skyColor[0], SkyRenderer.skyColor[1], SkyRenderer.skyColor[2], 0.15f);
        GLES20.glVertexAttribPointer(SkyRenderer.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.texCoordBuffers[0]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Only this phase draws the extra small quad. smallQuadMatrix is built as projection ×
        // translate × rotate, so the quad is rotated about its own origin before it is moved.
        if (SkyRenderer.phaseIndex == 3) { // oeste
            Matrix.setIdentityM(tempMatrix, 0);
            // The quad moves to x = ambientLevel, y = 0.75 + shadeLevel, and rotateM turns it by
            // glowAmount degrees about z, so 90 gives a quarter turn.
            Matrix.translateM(tempMatrix, 0, SkyRenderer.ambientLevel, 0.75f + SkyRenderer.shadeLevel, 0.0f);
            Matrix.rotateM(tempMatrix, 0, SkyRenderer.glowAmount, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMM(smallQuadMatrix, 0, projectionMatrix, 0, tempMatrix, 0);
            // This replaces the program's view-projection uniform. The sky program is not used
            // again this frame, and the next frame sets projectionMatrix again at the start of the
            // sky pass.
            GLES20.glUniformMatrix4fv(SkyRenderer.viewProjLocation, 1, false, smallQuadMatrix, 0);
            GLES20.glVertexAttribPointer(SkyRenderer.posLocation, 2, GLES20.GL_FLOAT, false, 8, SkyRenderer.smallQuadBuffer);
            GLES20.glVertexAttribPointer(SkyRenderer.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.texCoordBuffers[4]);
            // Reset to 0 so the cloud scroll applied just before does not shift this quad.
            GLES20.glUniform1f(SkyRenderer.xOffsetLocation, 0.0f);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisableVertexAttribArray(SkyRenderer.texCoordLocation);
        GLES20.glDisableVertexAttribArray(SkyRenderer.posLocation);

        // --------------------------------- lightning
        if (SkyRenderer.dayPhase > 1.0f && SkyRenderer.phaseIndex != 1) {
            GLES20.glUseProgram(LightRenderer.shaderProgram);
            GLES20.glUniformMatrix4fv(LightRenderer.viewProjLocation, 1, false, projectionMatrix, 0);
            GLES20.glUniform1f(LightRenderer.xOffsetLocation, SkyRenderer.cloudOffset);
            // Intensity is scaled by 0.025, so an intensity of 40 reaches 1.0. The quad scrolls
            // with the clouds through cloudOffset.
            GLES20.glUniform1f(LightRenderer.timeLocation, LightRenderer.lightIntensity * 0.025f);
            GLES20.glUniform1i(LightRenderer.textureLocation, 0);
            GLES20.glEnableVertexAttribArray(LightRenderer.texCoordLocation);
            GLES20.glEnableVertexAttribArray(LightRenderer.posLocation);
            GLES20.glVertexAttribPointer(LightRenderer.posLocation, 2, GLES20.GL_FLOAT, false, 8, bigQuadForeground);
            GLES20.glVertexAttribPointer(LightRenderer.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.texCoordBuffers[2]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(LightRenderer.texCoordLocation);
            GLES20.glDisableVertexAttribArray(LightRenderer.posLocation);
        }

        // --------------------------------- foam
        GLES20.glDisable(GLES20.GL_BLEND);
        // Foam quads are drawn with blending off, so they overwrite what lies beneath them.
        // textures[1] is still bound.
        GLES20.glUseProgram(FoamEmitter.program);
        GLES20.glUniformMatrix4fv(FoamEmitter.viewProjLoc, 1, false, projectionMatrix, 0);
        GLES20.glUniform1i(FoamEmitter.textureLoc, 0);
        GLES20.glUniform3fv(FoamEmitter.lightLoc, 1, SkyRenderer.fogColor, 0);
        GLES20.glEnableVertexAttribArray(FoamEmitter.texCoordLoc);
        GLES20.glEnableVertexAttribArray(FoamEmitter.posLoc);
        GLES20.glVertexAttribPointer(FoamEmitter.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.texCoordBuffers[3]);
        GLES20.glVertexAttribPointer(FoamEmitter.posLoc, 2, GLES20.GL_FLOAT, false, 8, FoamEmitter.coordBuffer);
        for (int i=0; i<entities.length; i++) {
            // One shared quad in coordBuffer is placed per emitter by this uniform: left, top,
            // width and phase.
            GLES20.glUniform4f(FoamEmitter.movLoc, entities[i].bounds.left, entities[i].bounds.top, entities[i].bounds.width, entities[i].phase);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisableVertexAttribArray(FoamEmitter.texCoordLoc);
        GLES20.glDisableVertexAttribArray(FoamEmitter.posLoc);

        // Switches to the sprite texture and turns blending back on for every character pass.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureLoader.textureIds[2]);
        GLES20.glEnable(GLES20.GL_BLEND);
        if (DrossShader.characterIndex == 1) {
            // secondary zombies
            GLES20.glUseProgram(Zombie.secondaryProgram);
            // This program draws alive zombies only when characterIndex is 1. The alive loop of
            // the main program further down runs only for 0.
            GLES20.glUniformMatrix4fv(Zombie.secondaryViewProjLocation, 1, false, projectionMatrix, 0);
            GLES20.glUniform1i(Zombie.secondaryTextureLocation, 0);
            GLES20.glUniform3fv(Zombie.secondaryLightLocation, 1, SkyRenderer.fogColor, 0);
            // Alive zombies get burnShift as the height value, and the splatter loop resets it to
            // 0.
            GLES20.glUniform1f(Zombie.heightLocation, Zombie.burnShift);
            GLES20.glEnableVertexAttribArray(Zombie.secondaryPosLocation);
            GLES20.glEnableVertexAttribArray(Zombie.secondaryTexCoordLocation);
            // Positions here are four floats per vertex, a stride of 16 bytes, unlike the
            // two-float buffers used elsewhere.
            GLES20.glVertexAttribPointer(Zombie.secondaryPosLocation, 4, GLES20.GL_FLOAT, false, 16, Zombie.hitBoxBuffer);
            GLES20.glVertexAttribPointer(Zombie.secondaryTexCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.atlasBuffers[3]);
            for (int i=0; i<entities.length; i++) {
                // (int)Zombie.walkFrame is used as an index into yOffsets, so walkFrame must stay
                // within that array's length.
                GLES20.glUniform3f(Zombie.secondaryTexiLocation, TextureLoader.yOffsets[(int)Zombie.walkFrame], entities[i].baseX, entities[i].baseY);
                // Only the first zombieCount zombies of each emitter are visited. Entries beyond
                // it are ignored even if their flags are set.
                for (int j=0; j<entities[i].zombieCount; j++) {
                    if (entities[i].zombies[j].alive) {
                        // Sends the body's horizontal center, its top, scale and moveSpeed. For
                        // example, left 1.0 and width 0.4 give x 1.2.
                        GLES20.glUniform4f(Zombie.secondaryMovLocation,
                                entities[i].zombies[j].bodyBox.left + entities[i].zombies[j].bodyBox.width * 0.5f,
                                entities[i].zombies[j].bodyBox.top,
                                entities[i].zombies[j].scale,
                                entities[i].zombies[j].moveSpeed);
                        // Each zombie carries its own three-float burnRegion, which is uploaded
                        // before its draw.
                        GLES20.glUniform3fv(Zombie.burnedLocation, 1, entities[i].zombies[j].burnRegion, 0);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    }
                }
            }
            // splatter and jumps
            GLES20.glUniform1f(Zombie.heightLocation, 0.0f);
            for (int i=0; i<entities.length; i++) {
                // splatterOffset takes the place of the walk-frame offset for this loop.
                GLES20.glUniform3f(Zombie.secondaryTexiLocation, TextureLoader.splatterOffset, entities[i].baseX, entities[i].baseY);
                for (int j=0; j<entities[i].zombieCount; j++) {
                    // This selects zombies that are neither alive nor dead, an in-between state
                    // drawn with splatterOffset.
                    if (!entities[i].zombies[j].alive && !entities[i].zombies[j].dead) {
                        GLES20.glUniform4f(Zombie.secondaryMovLocation,
                                entities[i].zombies[j].bodyBox.left + entities[i].zombies[j].bodyBox.width * 0.5f,
                                entities[i].zombies[j].bodyBox.top,
                                entities[i].zombies[j].scale,
                                entities[i].zombies[j].moveSpeed);
                        GLES20.glUniform3fv(Zombie.burnedLocation, 1, entities[i].zombies[j].burnRegion, 0);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    }
                }
            }
            GLES20.glDisableVertexAttribArray(Zombie.secondaryPosLocation);
            GLES20.glDisableVertexAttribArray(Zombie.secondaryTexCoordLocation);
        }

        // primera linea de zombies
        GLES20.glUseProgram(Zombie.shaderProgram);
        GLES20.glUniformMatrix4fv(Zombie.viewProjLocation, 1, false, projectionMatrix, 0);
        GLES20.glUniform1i(Zombie.textureLocation, 0);
        GLES20.glUniform3fv(Zombie.lightLocation, 1, SkyRenderer.fogColor, 0);
        GLES20.glEnableVertexAttribArray(Zombie.texCoordLocation);
        GLES20.glEnableVertexAttribArray(Zombie.posLocation);
        GLES20.glVertexAttribPointer(Zombie.posLocation, 2, GLES20.GL_FLOAT, false, 8, Zombie.bodyBuffer);
        GLES20.glVertexAttribPointer(Zombie.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.atlasBuffers[3]);
        // vivos
        if (DrossShader.characterIndex == 0)  {
            // Reached only when characterIndex is 0, because for 1 the secondary program drew the
            // alive zombies. Any other value draws no alive zombies.
            for (int i=0; i<entities.length; i++) {
                // Sends two components here, with no base Y, unlike the three-component call in
                // the secondary pass.
                GLES20.glUniform2f(Zombie.texiLocation, TextureLoader.yOffsets[(int)Zombie.walkFrame], entities[i].baseX);
                for (int j=0; j<entities[i].zombieCount; j++) {
                    if (entities[i].zombies[j].alive) {
                        // Sends three components: no moveSpeed and no burn data.
                        GLES20.glUniform3f(Zombie.movLocation,
                                entities[i].zombies[j].bodyBox.left + entities[i].zombies[j].bodyBox.width * 0.5f,
                                entities[i].zombies[j].bodyBox.top,
                                entities[i].zombies[j].scale);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    }
                }
            }
        }
        // muertos
        GLES20.glVertexAttribPointer(Zombie.posLocation, 2, GLES20.GL_FLOAT, false, 8, Zombie.bodyWideBuffer);
        // Dead zombies use the wide body quad and atlasBuffers[5], with the frame offset fixed at
        // 0.
        GLES20.glVertexAttribPointer(Zombie.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.atlasBuffers[5]);
        for (int i=0; i<entities.length; i++) {
            GLES20.glUniform2f(Zombie.texiLocation, 0, entities[i].baseX);
            for (int j=0; j<entities[i].zombieCount; j++) {
                if (entities[i].zombies[j].dead) {
                    // Uses a fixed left + 0.9 rather than the body center. The player body and the
                    // blood overlay use the same 0.9, so they line up with this quad.
                    GLES20.glUniform3f(Zombie.movLocation, entities[i].zombies[j].bodyBox.left + 0.9f, entities[i].zombies[j].bodyBox.top, entities[i].zombies[j].scale);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
            }
        }
        // duck legs
        GLES20.glUniform2f(Zombie.texiLocation, 0, 0);
        // Legs use a zero texture offset and no emitter base.
        GLES20.glVertexAttribPointer(Zombie.posLocation, 2, GLES20.GL_FLOAT, false, 8, Zombie.crouchBuffer);
        GLES20.glVertexAttribPointer(Zombie.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.atlasBuffers[7]);
        for (int i=0; i<entities.length; i++) {
            for (int j=0; j<entities[i].zombieCount; j++) {
                // Legs are drawn for non-alive zombies with a positive frameIndex. The ducked
                // upper body below uses frameIndex == -1, so a single zombie never draws both.
                if (!entities[i].zombies[j].alive && entities[i].zombies[j].frameIndex > 0) {
                    // Legs are placed from legBox, centered the same way as the body.
                    GLES20.glUniform3f(Zombie.movLocation,
                            entities[i].zombies[j].legBox.left + entities[i].zombies[j].legBox.width * 0.5f,
                            entities[i].zombies[j].legBox.top,
                            entities[i].zombies[j].scale);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
            }
        }
        // upper bod ducked
        if (MainActivity.festiveSpecialC) {
            // The ducked upper body is drawn only when festiveSpecialC is set. Otherwise zombies
            // with frameIndex -1 draw no upper body in this pass.
            GLES20.glVertexAttribPointer(Zombie.posLocation, 2, GLES20.GL_FLOAT, false, 8, Zombie.standBuffer);
            GLES20.glVertexAttribPointer(Zombie.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.atlasBuffers[8]);
            for (int i=0; i<entities.length; i++) {
                for (int j=0; j<entities[i].zombieCount; j++) {
                    if (!entities[i].zombies[j].alive && entities[i].zombies[j].frameIndex == -1) {
                        // Placed from topBox, centered horizontally.
                        GLES20.glUniform3f(Zombie.movLocation,
                                entities[i].zombies[j].topBox.left + entities[i].zombies[j].topBox.width * 0.5f,
                                entities[i].zombies[j].topBox.top,
                                entities[i].zombies[j].scale);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    }
                }
            }
        }
        // dross body
        if (!DrossShader.isGameOver && !DrossShader.isSoundOn) {
            // The player body is drawn here only while both flags are false. The opposite case
            // draws the player with DrossShader near the end, so exactly one of the two runs each
            // frame.
            GLES20.glUniform3f(Zombie.movLocation,
                    DrossShader.playerBox.left + 0.9f,
                    DrossShader.playerBox.top, 1.0f);
            // Texture row comes from spriteRowOffset, with x offset 0.
            GLES20.glUniform2f(Zombie.texiLocation, 0, DrossShader.spriteRowOffset);
            GLES20.glVertexAttribPointer(Zombie.posLocation, 2, GLES20.GL_FLOAT, false, 8, DrossShader.backQuadBuffer);
            GLES20.glVertexAttribPointer(Zombie.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.atlasBuffers[1]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisableVertexAttribArray(Zombie.texCoordLocation);
        GLES20.glDisableVertexAttribArray(Zombie.posLocation);

        // blood textured
        GLES20.glUseProgram(BloodParticles.textureProgram);
        // The blood overlay program still samples the sprite texture bound on unit 0.
        GLES20.glUniformMatrix4fv(BloodParticles.textureViewProjLoc, 1, false, projectionMatrix, 0);
        GLES20.glUniform1i(BloodParticles.textureLoc, 0);
        GLES20.glUniform3fv(BloodParticles.lightLoc, 1, SkyRenderer.fogColor, 0);
        GLES20.glEnableVertexAttribArray(BloodParticles.texCoordLoc);
        GLES20.glEnableVertexAttribArray(BloodParticles.posLoc);
        GLES20.glVertexAttribPointer(BloodParticles.posLoc, 2, GLES20.GL_FLOAT, false, 8, BloodParticles.quadBuffer);
        GLES20.glVertexAttribPointer(BloodParticles.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.atlasBuffers[6]);
        // Dead zombies get the blood texture overlay, with bloodFade passed as the fourth
        // component.
        for (int i=0; i<entities.length; i++) {
            for (int j=0; j<entities[i].zombieCount; j++) {
                GLES20.glUniform1f(BloodParticles.texiLoc, entities[i].baseX);
                if (entities[i].zombies[j].dead) {
                    // The fourth component carries the zombie's bloodFade, and x uses the same
                    // left + 0.9 as the dead body quad.
                    GLES20.glUniform4f(BloodParticles.textureMovLoc, entities[i].zombies[j].bodyBox.left + 0.9f,
                            entities[i].zombies[j].bodyBox.top, entities[i].zombies[j].scale, entities[i].zombies[j].bloodFade);
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
            }
        }
        if (!DrossShader.isGameOver && !DrossShader.isSoundOn) {
            GLES20.glUniform1f(BloodParticles.texiLoc, DrossShader.spriteRowOffset);
            // Only the player swaps to atlasBuffers[2]. The next frame points back at
            // atlasBuffers[6] before the zombie loop.
            GLES20.glVertexAttribPointer(BloodParticles.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.atlasBuffers[2]);
            // The fourth component is lastTime rather than a fade value.
            GLES20.glUniform4f(BloodParticles.textureMovLoc, DrossShader.playerBox.left + 0.9f, DrossShader.playerBox.top, 1.0f, DrossShader.lastTime);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisableVertexAttribArray(BloodParticles.texCoordLoc);
        GLES20.glDisableVertexAttribArray(BloodParticles.posLoc);
        // The particle passes below draw with blending off.
        GLES20.glDisable(GLES20.GL_BLEND);

        // blood shapes
        GLES20.glUseProgram(BloodParticles.particleProgram);
        GLES20.glUniformMatrix4fv(BloodParticles.particleViewProjLoc, 1, false, projectionMatrix, 0);
        GLES20.glEnableVertexAttribArray(BloodParticles.dataLoc);
        // With a VBO bound, the final 0 in the pointer call is a byte offset into that buffer.
        // Stride 0 means packed four-float vertices.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, BloodParticles.vbos[0]);
        GLES20.glVertexAttribPointer(BloodParticles.dataLoc, 4, GLES20.GL_FLOAT, false, 0, 0);
        for (int i=0; i<entities.length; i++) {
            // Color is fogColor multiplied by the emitter's tint, once per emitter here and once
            // per zombie in the second loop.
            GLES20.glUniform3f(BloodParticles.colorLoc, SkyRenderer.fogColor[0] * entities[i].tint[0], SkyRenderer.fogColor[1] * entities[i].tint[1], SkyRenderer.fogColor[2] * entities[i].tint[2]);
            for (int j=0; j<entities[i].zombieCount; j++) {
                // Zombies that are not attacking use VBO 0 and a point size parameter of 15.
                // Attacking ones below use VBO 1 with 6.
                if (entities[i].zombies[j].dead && !entities[i].zombies[j].attacking) {
                    GLES20.glUniform1f(BloodParticles.offsetLoc, entities[i].zombies[j].phase);
                    // x = left + 1.125, y = top + 0.15, z = jumpHeight, w = 15.
                    GLES20.glUniform4f(BloodParticles.particleMovLoc, entities[i].zombies[j].bodyBox.left + 1.125f,
                            entities[i].zombies[j].bodyBox.top + 0.15f, entities[i].zombies[j].jumpHeight, 15.0f);
                    // The point count is the float count divided by four, so 400 floats give 100
                    // points. vbos[0] must hold at least that many vec4 values.
                    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, BloodParticles.particleData.length / 4);
                }
            }
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, BloodParticles.vbos[1]);
        GLES20.glVertexAttribPointer(BloodParticles.dataLoc, 4, GLES20.GL_FLOAT, false, 0, 0);
        for (int i=0; i<entities.length; i++) {
            for (int j=0; j<entities[i].zombieCount; j++) {
                GLES20.glUniform3f(BloodParticles.colorLoc, SkyRenderer.fogColor[0] * entities[i].tint[0], SkyRenderer.fogColor[1] * entities[i].tint[1], SkyRenderer.fogColor[2] * entities[i].tint[2]);
                if (entities[i].zombies[j].dead && entities[i].zombies[j].attacking) {
                    // Only a scale of exactly -1.0 takes the first branch. For left 2.0 that gives
                    // 3.125, while any other scale gives 2.725.
                    GLES20.glUniform4f(BloodParticles.particleMovLoc,
                            (entities[i].zombies[j].scale == -1.0f) ? entities[i].zombies[j].bodyBox.left + 1.125f : entities[i].zombies[j].bodyBox.left + 0.725f,
                            entities[i].zombies[j].bodyBox.top + 0.15f, entities[i].zombies[j].jumpHeight, 6.0f);
                    GLES20.glUniform1f(BloodParticles.offsetLoc, entities[i].zombies[j].phase);
                    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, BloodParticles.particleData2.length / 4);
                }
            }
        }
        // Also requires the player's top to be above -1.0.
        if (!DrossShader.isGameOver && DrossShader.playerBox.top > -1.0f && !DrossShader.isSoundOn) {
            GLES20.glUniform1f(BloodParticles.offsetLoc, 0);
            // Only the red channel is set, scaled by fogColor[0]. Green and blue are 0.
            GLES20.glUniform3f(BloodParticles.colorLoc, 1.0f * SkyRenderer.fogColor[0], 0, 0);
            // z carries bgScale rather than a jump height.
            GLES20.glUniform4f(BloodParticles.particleMovLoc, DrossShader.playerBox.left + 0.7f,
                    DrossShader.playerBox.top + 0.15f, DrossShader.bgScale, 6.0f);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, BloodParticles.particleData2.length / 4);
        }
        GLES20.glDisableVertexAttribArray(BloodParticles.dataLoc);
        // Unbinding here keeps the client-side FloatBuffer pointers at the start of the next frame
        // reading from client memory.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // --------------------------------- player final position
        if (DrossShader.isGameOver || DrossShader.isSoundOn) {
            // Used when the game is over or the sound flag is on. Body, head and cape are drawn in
            // one quad using three texture offsets.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glUseProgram(DrossShader.programId);
            GLES20.glUniformMatrix4fv(DrossShader.viewProjLocation, 1, false, projectionMatrix, 0);
            GLES20.glUniform1i(DrossShader.textureLocation, 0);
            GLES20.glUniform3fv(DrossShader.lightLocation, 1, SkyRenderer.fogColor, 0);
            GLES20.glEnableVertexAttribArray(DrossShader.texCoordLocation);
            GLES20.glEnableVertexAttribArray(DrossShader.posLocation);
            GLES20.glVertexAttribPointer(DrossShader.texCoordLocation, 2, GLES20.GL_FLOAT, false, 8, TextureLoader.atlasBuffers[0]);
            // Parity of bgScrollX / 2. For 3, 1.5 % 2 truncates to 1 and gives 0. For 5, 2.5 % 2 =
            // 0.5 truncates to 0 and gives 0.001953125. The result is the mov z component.
            final float bodyFlip = ((int)(DrossShader.bgScrollX * 0.5f % 2.0f) == 1) ? 0 : 0.001953125f;
            // (int)bgScrollX indexes xOffsets, so bgScrollX must be non-negative and below that
            // array's length.
            GLES20.glUniform2f(DrossShader.texiLocation, TextureLoader.xOffsets[(int)DrossShader.bgScrollX], DrossShader.spriteRowOffset); // body
            GLES20.glUniform2f(DrossShader.texi2Location, DrossShader.headOffset + DrossShader.bgScrollY, DrossShader.spriteRowOffset + 0.375f); // head
            // Head and cape share the row spriteRowOffset + 0.375. The head x is headOffset +
            // bgScrollY, and the cape x is bgScrollY × scrollScale + 0.2578125.
            GLES20.glUniform2f(DrossShader.texi3Location, DrossShader.bgScrollY * DrossShader.scrollScale + 0.2578125f, DrossShader.spriteRowOffset + 0.375f); // cape
            GLES20.glUniform3f(DrossShader.movLocation, DrossShader.playerBox.left + DrossShader.playerBox.width * 0.5f, DrossShader.playerBox.top, bodyFlip);
            GLES20.glVertexAttribPointer(DrossShader.posLocation, 2, GLES20.GL_FLOAT, false, 8, DrossShader.frontQuadBuffer); // head and cape quad
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(DrossShader.texCoordLocation);
            GLES20.glDisableVertexAttribArray(DrossShader.posLocation);
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // --------------------------------- flame jet
        if (DrossShader.characterIndex == 1) {
            // Only reached with characterIndex 1, the only case where onSurfaceCreated builds the
            // flame program.
            if (FlameRenderer.flameActive) {
                // Uses the same parity test as bodyFlip. A step of 0.01875 is added to y when the
                // parity is even.
                final float flameFlip = ((int)(DrossShader.bgScrollX * 0.5f % 2.0f) == 1) ? 0 : 0.01875f;
                GLES20.glUseProgram(FlameRenderer.shaderProgram);
                GLES20.glUniformMatrix4fv(FlameRenderer.viewProjLocation, 1, false, projectionMatrix, 0);
                // x starts 0.01875 past the player's right edge, so left 1.0 and width 0.5 give
                // 1.51875. y sits at 51.04% of the height. z is flameTime and w is spread times
                // fade.
                GLES20.glUniform4f(FlameRenderer.movLocation, DrossShader.playerBox.left + DrossShader.playerBox.width + 0.01875f,
                        DrossShader.playerBox.top + DrossShader.playerBox.height * 0.5104f + flameFlip, FlameRenderer.flameTime, FlameRenderer.flameSpread * FlameRenderer.flameFade);
                GLES20.glUniform3fv(FlameRenderer.attrLocation, 1, FlameRenderer.flameParams, 0);
                GLES20.glEnableVertexAttribArray(FlameRenderer.dataLocation);
                // flameVboIndex selects which VBO to read. flamePointCount is the number of points
                // drawn from it.
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, FlameRenderer.vboIds[FlameRenderer.flameVboIndex]);
                // Four packed floats per point are read from offset 0 of the bound VBO.
                GLES20.glVertexAttribPointer(FlameRenderer.dataLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glDrawArrays(GLES20.GL_POINTS, 0, FlameRenderer.flamePointCount);
                GLES20.glDisableVertexAttribArray(FlameRenderer.dataLocation);
                // Unbinds so that later client-side pointers are not read as VBO offsets.
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            }
        }

        // --------------------------------- snow
        if (SnowRenderer.nightMode) {
            // Runs only when onSurfaceCreated set nightMode and called initSnow.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glUseProgram(SnowRenderer.shaderProgram);
            GLES20.glUniform3fv(SnowRenderer.lightLocation, 1, SkyRenderer.fogColor, 0);
            GLES20.glUniformMatrix4fv(SnowRenderer.viewProjLocation, 1, false, projectionMatrix, 0);
            GLES20.glEnableVertexAttribArray(SnowRenderer.posLocation);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, SnowRenderer.snowVboId[0]);
            // Snow vertices are three floats each, read from the bound VBO.
            GLES20.glVertexAttribPointer(SnowRenderer.posLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glUniform1f(SnowRenderer.timeLocation, SnowRenderer.snowTime);
            GLES20.glUniform1f(SnowRenderer.ratioLocation, aspectRatio);
            GLES20.glUniform1f(SnowRenderer.offsetLocation, SnowRenderer.snowOffset);
            GLES20.glUniform1i(SnowRenderer.textureLocation, 0); // pass unit number
            // The shadow texture goes on unit 1. Switching back to unit 0 afterwards keeps the
            // next frame's glBindTexture calls on the unit every other sampler reads.
            if (DrossShader.characterIndex == 1) {
                // bind shadow map texture
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                // readIndex chooses which of the shadow textures the snow samples.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ShadowMap.shadowTextures[ShadowMap.readIndex]); // sets to TEXTURE_2D target on unit[1]
                GLES20.glUniform1i(SnowRenderer.burnedLocation, 1); // pass unit number
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
            // Each snow particle is three floats, matching the three-component attribute.
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, SnowRenderer.snowParticles.length / 3);
            GLES20.glDisableVertexAttribArray(SnowRenderer.posLocation);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            // Leaving blending off means the next frame's background quad draws opaque.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        // Stored for the viewport reset after the shadow pass.
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The cast makes this float division. For example, 1920 × 1080 gives 1.777….
        float ratio = (float) width / height;
        aspectRatio = ratio;
        // The visible height is always 5 units (y from 0 to 5), while the width is 5 × ratio,
        // centered on x = 0. With ratio 16/9, x spans about ±4.44.
        Matrix.orthoM(projectionMatrix, 0, -2.5f*ratio, 2.5f*ratio, 0.0f, 5.0f, -1.0f, 1.0f);
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Marks setup as in progress until the final line of this method.
        surfaceReady = false;
        surfaceCreateCount++;
        // Provisional ratio from the display metrics. onSurfaceChanged replaces it with the real
        // surface size.
        aspectRatio = (float) MainActivity.displayMetrics.widthPixels / MainActivity.displayMetrics.heightPixels;
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Standard alpha blending for every pass that turns blending on.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The second argument is the index later read from TextureLoader.textureIds in
        // onDrawFrame.
        TextureLoader.loadTexture(R.drawable.sprites, 2);
        TextureLoader.loadTexture(R.drawable.cielo, 0);
        // Phases 0 to 3 each load one landscape, and phase 0 uses the snowy buildings when
        // festiveSpecialB is set. Any other phase leaves slot 1 unloaded.
        if (SkyRenderer.phaseIndex == 0) {
            TextureLoader.loadTexture((!MainActivity.festiveSpecialB) ? R.drawable.paisaje_edificios : R.drawable.paisaje_edificios_nieve, 1);
        } else if (SkyRenderer.phaseIndex == 1) {
            TextureLoader.loadTexture(R.drawable.paisaje_montana, 1);
        } else if (SkyRenderer.phaseIndex == 2) {
            TextureLoader.loadTexture(R.drawable.paisaje_nieve, 1);
        } else if (SkyRenderer.phaseIndex == 3) {
            TextureLoader.loadTexture(R.drawable.paisaje_oeste, 1);
        }
        // Asks the VM for a collection after loading the images. The VM is free to ignore the
        // request.
        System.gc();

        // headOffset is the texture x offset for the head in the final player pass. The values
        // are multiples of 0.0859375 (11/128).
        if (DrossShader.characterIndex == 1) {
            // Character 1 always uses 0.34375, which is four steps of 0.0859375. A headIndex
            // outside 0 to 2 keeps the previous headOffset.
            DrossShader.headOffset = 0.34375f;
        } else {
            if (DrossShader.headIndex == 0) {
                DrossShader.headOffset = 0.0f;
            } else if (DrossShader.headIndex == 1) {
                DrossShader.headOffset = 0.0859375f;
            } else if (DrossShader.headIndex == 2) {
                DrossShader.headOffset = 0.171875f;
            }
        }

        // The head and cape x offsets in the final player pass start from zero again.
        DrossShader.bgScrollY = 0.0f;
        // Snow runs in phase 2, or in phase 0 with festiveSpecialA set. The shadow map is built
        // only when characterIndex is also 1, matching the guards in onDrawFrame.
        if (SkyRenderer.phaseIndex == 2 || (SkyRenderer.phaseIndex == 0 && MainActivity.festiveSpecialA)) {
            // nightMode controls the shadow, shapes and snow branches in onDrawFrame, so it is set
            // here before any frame is drawn.
            SnowRenderer.nightMode = true;
            SnowRenderer.initSnow();
            if (DrossShader.characterIndex == 1) {
                ShadowMap.createShaders();
                ShadowMap.createTargets();
            }
        } else {
            SnowRenderer.nightMode = false;
        }
        // All programs are rebuilt on every surface creation, because program ids from an earlier
        // GL context are not valid in a new one.
        DrossShader.initShaders();
        ShapeProgram.initShaders();
        SkyRenderer.initShaders();
        FoamEmitter.initPlatformShaders();
        Zombie.initProgram();
        Zombie.initSecondaryProgram();
        BloodParticles.initParticleProgram();
        BloodParticles.initTextureProgram();
        // Mirrors the lightning guard in onDrawFrame, which never draws in phase 1.
        if (SkyRenderer.phaseIndex != 1) {
            LightRenderer.initLightShader();
        }
        if (DrossShader.characterIndex == 1) {
            FlameRenderer.initFlameShader();
        }
        // Dithering is turned off for every later draw on this surface.
        GLES20.glDisable(GLES20.GL_DITHER);
        // Set only after every texture and program above has been built.
        surfaceReady = true;
    }

}
