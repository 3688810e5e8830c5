/*
 * Covers the level-pack and level menus. One test runs the live loop from the main menu through a
 * pack and a level to the loader, where a tap starts the stage. The other stops the loop, sets
 * availLevel and clicks to check that packs and levels above it stay locked.
 */
package identity.bbs.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Level packs, levels and the loading screen. */
public class LevelsTest extends GameTest {

    @Test
    public void startPackAndLevelOpenTheLoaderAndATapStartsTheStage() {
        mainMenu();
        // Directory 6 lists the packs and directory 7 the levels of the chosen pack. The tap at
        // (100, 80) picks the first level.
        tapTo(231, 250, 6);
        tapTo(100, 240, 7);
        tap(100, 80);
        waitFor("the loaded stage", () -> game.allLoaded && game.loader != null);
        // The stage text is filled only once the loader has been drawn, so the test waits for it.
        waitFor("the loader drawn", () -> ReflectionHelpers.getField(game.loader, "stageText") != null);
        assertEquals("START STAGE 1", ReflectionHelpers.getField(game.loader, "stageText"));
        assertEquals(16, (int) ReflectionHelpers.getField(game.loader, "percentage"));
        assertEquals(1, game.stage);
        tap(400, 240);
        waitFor("the stage", () -> game.started);
        assertNull(game.loader);
    }

    /** Shows a menu directory at rest, drawn once so that its hit areas are laid out. */
    private void menuAt(int directory, int availLevel) {
        launch();
        stopLoop();
        activity.availLevel = availLevel;
        game.menu.directory = directory;
        game.forceDraw();
    }

    @Test
    public void lockedPacksAndLevelsCannotBeChosen() {
        // With availLevel 10, the pack at (300, 240) ignores the tap and the menu stays at state
        // 0. At 11, the same tap starts the slide, state 1.
        menuAt(6, 10);
        click(300, 240);
        assertEquals(0, game.menu.state);
        activity.availLevel = 11;
        click(300, 240);
        assertEquals(1, game.menu.state);

        menuAt(7, 11);
        // Switching gamePack by reflection needs a redraw so that the level hit areas match the
        // new pack.
        ReflectionHelpers.setField(game.menu, "gamePack", 2);
        game.forceDraw();
        click(300, 80);
        assertEquals(0, game.menu.state);
        click(100, 80);
        // State 2 means a level was taken, here stage 11. This is the first level of pack 2, and
        // the one at (300, 80) stays locked.
        assertEquals(2, game.menu.state);
        assertEquals(11, (int) ReflectionHelpers.getField(game.menu, "startStage"));
    }
}
