/*
 * Checks how a platform places and moves its zombies. Spawning keeps each body inside the
 * platform. updateZombies walks living zombies, turns them at the edges, shifts all of them with
 * the world's scroll and keeps their other boxes following the body. fill resets the scroll and
 * the pace, then refills a platform spanning x 1 to 3.5 with three zombies before each test.
 */
package com.bradetec.drossrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoamEmitterTest {

    private final FoamEmitter platform = new FoamEmitter();

    @Before
    public void fill() {
        DrossShader.posX = 0;
        Zombie.walkPace = 1;
        platform.reset(1, 0, 2.5f, 0.5f);
        platform.zombieCount = 3;
        platform.spawnZombies();
    }

    private static void assertBoxesFollow(Zombie zombie) {
        float body = zombie.bodyBox.left;
        assertEquals(body, zombie.headBox.left, 0f);
        assertEquals(body, zombie.legBox.left, 0f);
        // The top box sits 0.3 right of the body when facing right (scale 1) and 0.6 right
        // otherwise.
        assertEquals(body + (zombie.scale == 1 ? 0.3f : 0.6f), zombie.topBox.left, 1e-6f);
    }

    @Test
    public void zombiesSpawnInsideTheirPlatform() {
        for (int round = 0; round < 50; round++) {
            platform.spawnZombies();
            for (Zombie zombie : platform.zombies) {
                assertTrue(zombie.alive);
                // The platform spans 1 to 3.5, and spawns stay 0.1 inside either side, giving 1.1
                // to 3.4.
                assertTrue(zombie.bodyBox.left >= 1.1f);
                assertTrue(zombie.bodyBox.left + zombie.bodyBox.width <= 3.4f + 1e-6f);
                assertEquals(0.5f, zombie.bodyBox.top, 0f);
                assertEquals(2.1f, zombie.headBox.top, 1e-6f);
                assertBoxesFollow(zombie);
            }
        }
    }

    @Test
    public void zombiesWalkTurnAtTheEdgesAndShiftWithTheScroll() {
        Zombie walker = platform.zombies[0], atEdge = platform.zombies[1], fallen = platform.zombies[2];
        walker.bodyBox.left = 2;
        walker.scale = -1;
        atEdge.bodyBox.left = 3.5f - atEdge.bodyBox.width - 0.01f;
        atEdge.scale = 1;
        fallen.bodyBox.left = 2;
        fallen.alive = false;
        platform.updateZombies(3);
        // With pace 1 and no scroll, a left-facing walker moves 0.015 left in one update.
        assertEquals(2 - 0.015f, walker.bodyBox.left, 1e-6f);
        assertEquals(-1f, walker.scale, 0f);
        // This zombie is too close to the right edge to step, so it stays put and turns to face
        // left.
        assertEquals(3.5f - atEdge.bodyBox.width - 0.01f, atEdge.bodyBox.left, 1e-6f);
        assertEquals(-1f, atEdge.scale, 0f);
        // A dead zombie does not walk.
        assertEquals(2f, fallen.bodyBox.left, 0f);

        // facing sets the side boxes' offsets, and every box follows the body
        assertEquals(walker.bodyBox.left + 0.4f, walker.armBox.left, 1e-6f);
        assertEquals(walker.bodyBox.left, walker.centerBox.left, 0f);
        assertBoxesFollow(walker);
        walker.scale = 1;
        platform.updateZombies(3);
        assertEquals(walker.bodyBox.left + 1f, walker.armBox.left, 1e-6f);
        assertEquals(walker.bodyBox.left + 1f, walker.centerBox.left, 1e-6f);
        assertBoxesFollow(walker);

        // the world scrolls under them, dead or alive
        DrossShader.posX = 10;
        float before = fallen.bodyBox.left;
        platform.updateZombies(3);
        // Scrolling to posX 10 shifts even the dead zombie 0.15 left in one update.
        assertEquals(before - 0.15f, fallen.bodyBox.left, 1e-6f);
    }
}
