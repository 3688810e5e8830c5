/*
 * Tests the options, the pause menu, the back key, the exit and saved progress. The options test
 * runs with the live loop: it taps, polls with waitFor, and reads label colours straight from the
 * drawn bitmap. The other tests stop the loop and step it with frames, click and settle. Exits go
 * through System.exit, which a SecurityManager turns into an exception so that the test can check
 * the exit status.
 */
package identity.bbs.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import org.junit.Test;

import java.security.Permission;

/** Options, the pause menu, the back key, exit and saved progress. */
public class MenuTest extends GameTest {

    /**
     * Opaque ARGB values, as Bitmap.getPixel returns them.
     */
    private static final int GRAY = 0xFF808080;
    private static final int BLACK = 0xFF000000;

    /** Whether a pixel of the colour lies in the options item's label, SOUND, MUSIC or VIBRA. */
    private boolean labelHas(int item, int colour) {
        // Item 1 sits in the right column at x 569, y 265, and items 0 and 2 sit at x 231. The
        // scan covers 100 by 20 pixels, from x - 50 and y.
        int x = item == 1 ? 569 : 231, y = 195 + 70 * item;
        for (int px = x - 50; px < x + 50; px++)
            for (int py = y; py < y + 20; py++)
                if (screen().screen.getPixel(px, py) == colour) return true;
        return false;
    }

    @Test
    public void optionsToggleSoundMusicAndVibraAndBackReturnsToTheMainMenu() {
        mainMenu();
        tapTo(569, 320, 4);
        assertTrue(labelHas(0, BLACK) && !labelHas(0, GRAY));
        tap(231, 215);
        waitFor("sound off", () -> !game.sounds);
        waitFor("sound in gray", () -> labelHas(0, GRAY));
        tap(569, 285);
        waitFor("music off", () -> !game.music);
        // Waits longer than the 500 ms double-click time, so the next tap counts as a separate
        // click.
        BBSGame.sleepDelay(600);
        tap(231, 355);
        waitFor("vibra off", () -> !game.vibration);
        waitFor("all in gray", () -> labelHas(1, GRAY) && labelHas(2, GRAY) && !labelHas(1, BLACK));
        BBSGame.sleepDelay(600);
        tap(231, 215);
        waitFor("sound on", () -> game.sounds);
        waitFor("sound in black", () -> labelHas(0, BLACK) && !labelHas(0, GRAY));
        // The BACK item at the bottom right leads back to the main menu, directory 3.
        tapTo(740, 452, 3);
    }

    private void settle() {
        // Sixty frames move the clock 1.8 s, enough for a menu slide to end. The redraw then lays
        // out the hit areas of the menu now shown.
        frames(60);
        game.forceDraw();
    }

    @Test
    public void pauseMenuGoesOnResetsTheStageOrGoesBackToTheMainMenu() {
        playStage(1);
        click(700, 470);
        settle();
        assertEquals(5, game.menu.directory);
        set("credits", 123);
        click(231, 250);
        settle();
        assertNull("GO ON", game.menu);
        assertTrue(game.started);
        assertEquals(123, (int) get("credits"));

        // During play, the back key opens the pause menu.
        back();
        settle();
        click(569, 320);
        settle();
        assertFalse("RESET", game.started);
        assertTrue(game.allLoaded);
        click(400, 240);
        assertTrue(game.started);
        // RESET reloads the stage, so the credits return to the 200 that stage 1 starts with.
        assertEquals(200, (int) get("credits"));

        click(700, 470);
        settle();
        click(740, 452);
        settle();
        assertEquals("BACK", 3, game.menu.directory);
        assertFalse(game.started);
        // Going back to the main menu also leaves the map's tile set not ready.
        assertFalse(game.tileSet.ready);
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Turns System.exit into an exception that carries the status.
            throw new SecurityException("exit " + status);
        }
    }

    private void assertEndsTheProgram(Runnable action) {
        // Unlike GameTest's other helpers, this one replaces a JVM-wide setting for the duration
        // of the action.
        System.setSecurityManager(new NoExit());
        try {
            action.run();
            // Reached only when the action returned without trying to exit.
            fail("the program goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removes the manager even when the action failed, so that later tests run without it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void backKeyClosesTheTowerMenuFirstAndStepsBackThroughTheMenus() {
        playStage(1);
        // Opens the tower menu on the hill at cell (7, 6).
        doubleClick(7 * 30 + 10, 6 * 30 + 10);
        // The first back press only closes the tower menu and opens no pause menu.
        back();
        assertFalse(get("tmenu"));
        assertNull(game.menu);
        back();
        assertEquals(5, game.menu.directory);
        settle();
        back();
        settle();
        assertNull("pause -> resume", game.menu);

        // Each pair is a directory and the one that back leads to: options and packs lead to the
        // main menu, and levels lead to packs. The 80 frames let the slide finish.
        int[][] steps = {{4, 3}, {6, 3}, {7, 6}};
        for (int[] step : steps) {
            game.menu = new BBSMenu(game);
            game.menu.directory = step[0];
            back();
            frames(80);
            assertEquals(step[1], game.menu.directory);
        }
        // On the splash, the title and the main menu, back ends the program with status 0.
        for (int directory = 1; directory <= 3; directory++) {
            game.menu.directory = directory;
            assertEndsTheProgram(this::back);
        }
    }

    @Test
    public void exitInTheMainMenuEndsTheProgram() {
        launch();
        stopLoop();
        game.menu.directory = 3;
        game.forceDraw();
        // The EXIT item shares its place at (740, 452) with BACK in the other menus.
        assertEndsTheProgram(() -> click(740, 452));
    }

    @Test
    public void menuSlidesOutSwitchesAndComesBackAndIgnoresRequestsMidway() {
        launch();
        stopLoop();
        BBSMenu menu = game.menu;
        menu.directory = 3;
        game.forceDraw();
        // A tap between the items leaves the menu at rest.
        click(400, 250);
        assertEquals("a tap beside the items", 0, menu.state);
        menu.slide(game, 4, 1);
        // Asked while the first slide is running, this second request is ignored.
        menu.slide(game, 6, 1);
        while (menu.state == 1) menu.doAction(game);
        // State 3 is the return leg: the directory switched to 4 while the menu was at x -1600.
        assertEquals(3, menu.state);
        assertEquals(4, menu.directory);
        assertEquals(-1600, menu.x);
        while (menu.state == 3) menu.doAction(game);
        assertEquals(0, menu.x);
        // The slide back ends at x 0 with the menu active again.
        assertTrue(menu.active);
    }

    @Test
    public void leavingSavesTheLevelReleasesSoundsClearsTheCacheAndFinishes() {
        launch();
        // Loaded directly, since no tap has happened.
        game.loadSounds();
        assertEquals(6, activity.getCacheDir().listFiles().length);
        activity.availLevel = 7;
        // Pausing and stopping the activity saves availLevel as LastLevel, deletes the cached
        // sounds, finishes the activity and stops the loop.
        controller.pause().stop();
        assertEquals(7, prefs().getInt("LastLevel", 0));
        assertEquals(0, activity.getCacheDir().listFiles().length);
        assertTrue(activity.isFinishing());
        assertFalse(game.alive);
        launch();
        assertEquals(7, activity.availLevel);
    }
}
