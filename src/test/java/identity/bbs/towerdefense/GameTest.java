package identity.bbs.towerdefense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Launches the real activity on the display stand-in and drives it as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    ActivityController<TowerDefense> controller;
    TowerDefense activity;
    Stage game;

    void launch() {
        controller = Robolectric.buildActivity(TowerDefense.class).setup();
        activity = controller.get();
        game = (Stage) activity.drawView;
        waitFor("the loop thread", () -> game.menu != null && screen().framesPosted > 0);
    }

    ShadowGameSurface screen() {
        return Shadow.extract(game);
    }

    /** Stops the loop thread, so that a test may drive the game's own methods itself. */
    void stopLoop() {
        game.alive = false;
        Thread loop = ReflectionHelpers.getField(game, "gameThread");
        try {
            loop.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void endGame() {
        if (game != null) stopLoop();
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Waits for the loop thread, running the UI thread's posts meanwhile. */
    void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            BBSGame.sleepDelay(20);
        }
    }

    /** Runs what is posted to the UI thread. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches and taps through the splash and the title screen. */
    void mainMenu() {
        launch();
        tapTo(400, 240, 2);
        tapTo(400, 240, 3);
    }

    /** Taps until the menu shows the wanted directory, at rest. */
    void tapTo(int x, int y, int directory) {
        waitFor("the menu at rest", () -> game.menu != null && game.menu.state == 0);
        tap(x, y);
        waitFor("menu " + directory, () -> game.menu != null && game.menu.directory == directory && game.menu.state == 0);
    }

    int time;

    /** Loads stage n as the level menu does, stops the loop, and starts the stage with a tap. */
    void playStage(int n) {
        launch();
        stopLoop();
        startStage(n);
    }

    /** On a stopped loop: closes the menu, loads stage n and starts it with a tap. */
    void startStage(int n) {
        game.menu = null;
        game.stage = n;
        game.setLevel();
        click(400, 240);
    }

    /** Passes of the game loop, driven here with the game clock moved on 30 ms a pass. */
    void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.currentTimeMillis += 30;
            time = time + 30 > 120000 ? 0 : time + 30;
            game.doAnimation(time);
        }
    }

    /** A tap that the driven game takes as a single click once the double-click time is over. */
    void click(int x, int y) {
        tap(x, y);
        game.currentTimeMillis += 501;
        game.doTouch();
        game.clicked = false;
    }

    void doubleClick(int x, int y) {
        tap(x, y);
        tap(x, y);
        game.doTouch();
        game.dblclicked = false;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TowerDefense", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    <T> T get(String field) {
        return (T) ReflectionHelpers.getField(game, field);
    }

    void set(String field, Object value) {
        ReflectionHelpers.setField(game, field, value);
    }
}
