/*
 * Checks the ad banner's timing and the way sounds, music and vibration follow their options. Most
 * tests stop the loop thread and then step the game from the test thread with GameTest's frames
 * and click. Each frames(1) moves the game clock by 30 ms, so frame counts below turn into
 * milliseconds. Game fields are read and written by name through reflection, so renaming one
 * breaks these tests only when they run. The @Before hook has to run before any player is created,
 * because the players read their media info when given a source.
 */
package identity.bbs.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The ad banner, sounds, music and vibration. */
public class AdSoundTest extends GameTest {

    /** The host's part: the players may prepare and play what the game hands them. */
    @Before
    public void playableMedia() {
        // Gives every data source a 1000 ms duration and no preparation delay, so each player the
        // game prepares is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The banner's offset from its resting place, which is negative while the banner is hidden or
     * sliding.
     */
    private int adScroll() {
        return get("adScroll");
    }

    @Test
    public void anAdSlidesInStaysTwentySecondsSlidesOutAndANewOneIsRequested() {
        playStage(1);
        View ad = activity.adView;
        AdRequest first = get("lastAd");
        // The first frame after the stage starts finds a loaded ad and starts the slide in, with
        // adDirection 1.
        frames(1);
        assertEquals(1, (int) get("adDirection"));
        int[] steps = {-64, -32, -16, -8, -4, -2, -1};
        for (int step : steps) {
            frames(2);
            assertEquals("halves every 60 ms", step, adScroll());
        }
        // Visibility and padding are set by posts to the UI thread, so they show only after the
        // looper has run.
        idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(320, (int) get("bannerWidth"));
        assertEquals("at the right edge", 800 - 320, ad.getPaddingLeft());
        assertEquals(21, ad.getPaddingTop());

        // 20000 / 30 is 666 in integer division. The 1 + 14 + 650 frames so far come to 19950 ms,
        // just under the 20 s stay, so the banner is still in place.
        frames(20000 / 30 - 16);
        assertEquals(-1, adScroll());
        // Four more frames bring the clock to 20070 ms, past the stay, and the slide out begins.
        frames(4);
        assertEquals(-1, (int) get("adDirection"));
        // Fourteen frames, the same count as the slide in, take the banner all the way out to
        // -128.
        frames(14);
        assertEquals(-128, adScroll());
        idle();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        // A fresh AdRequest replaces the one sent at launch once the banner is gone.
        assertNotSame(first, get("lastAd"));
        assertEquals("the new ad has loaded", 1, activity.adView.getChildCount());
    }

    @Test
    public void withNoAdLoadedTheCheckComesAgainEightSecondsLater() {
        playStage(1);
        // With no child view, the banner counts as not loaded, and the first check leaves
        // adDirection at 0.
        activity.adView.removeAllViews();
        frames(1);
        assertEquals(0, (int) get("adDirection"));
        activity.adView.loadAd(new AdRequest());
        idle();
        // The 265 frames put the clock 7950 ms past the failed check. Two more frames reach 8010
        // ms, and the next check finds the ad.
        frames(8000 / 30 - 1);
        assertEquals(0, (int) get("adDirection"));
        frames(2);
        assertEquals(1, (int) get("adDirection"));
    }

    private MediaPlayer player(int id) {
        // Maps raw resource ids to their players. The map is filled on the first tap, and a lookup
        // gives null before then.
        Map<Integer, MediaPlayer> players = get("soundMap");
        return players.get(id);
    }

    private ShadowVibrator vibrator() {
        // The Robolectric shadow records whether the vibrator is running and for how long it was
        // last asked to run.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void firstTapLoadsTheSoundsAndEffectsMusicAndVibrationObeyTheirOptions() {
        launch();
        // The tap that leaves the splash loads the six players.
        tapTo(400, 240, 2);
        assertEquals(6, ((Map<?, ?>) get("soundMap")).size());
        // Stopping the loop lets playSound and the frames below run only on the test thread.
        stopLoop();
        idle();
        game.sounds = false;
        game.playSound(R.raw.fire);
        assertFalse(player(R.raw.fire).isPlaying());
        game.sounds = true;
        game.playSound(R.raw.fire);
        assertTrue(player(R.raw.fire).isPlaying());

        game.music = false;
        startStage(1);
        // The GO button at the bottom right calls the wave early.
        click(790, 470);
        frames(20);
        assertTrue(get("underAttack"));
        assertFalse(player(R.raw.attack).isPlaying());
        game.music = true;
        set("underAttack", false);
        frames(1);
        assertTrue("the next wave's music", player(R.raw.attack).isPlaying());

        Tanks first = ((Tanks[]) get("tanks"))[0];
        while (first.engaged) frames(1);
        assertTrue(vibrator().isVibrating());
        assertEquals(250, vibrator().getMilliseconds());
    }

    private long loops() {
        // Counts the live loop threads whose game field is this test's game, so threads from other
        // tests are not counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof AllThreads && t.isAlive() && ReflectionHelpers.getField(t, "game") == game).count();
    }

    @Test
    public void aSurfaceThatComesBackRunsOneLoopAndItsSoundsPlayAgain() {
        launch();
        tapTo(400, 240, 2);
        // As on a phone, a released player refuses every later call.
        shadowOf(player(R.raw.fire)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        SurfaceHolder display = game.getHolder();
        game.surfaceDestroyed(display);
        game.surfaceCreated(display);
        // Destroying and recreating the surface must leave exactly one loop thread, not the old
        // one beside a new one.
        assertEquals(1, loops());
        tapTo(400, 240, 2);
        stopLoop();
        idle();
        // player() looks soundMap up again, so this checks whatever player the map holds after the
        // surface came back.
        game.playSound(R.raw.fire);
        assertTrue(player(R.raw.fire).isPlaying());
    }

    @Test
    public void warningBeforeTheWaveAndSwitchingAnOptionOnPlaysIt() {
        playStage(1);
        idle();
        click(790, 470);
        frames(1);
        // One frame after GO the warning already plays, while the wave itself is not yet under
        // way.
        assertTrue("the warning", player(R.raw.underattack).isPlaying());
        assertFalse(get("underAttack"));

        game.vibration = false;
        game.vibrate(500);
        assertFalse(vibrator().isVibrating());

        // A fresh menu at directory 4 shows the options. forceDraw lays out the item hit areas
        // that the clicks below rely on.
        game.menu = new BBSMenu(game);
        game.menu.directory = 4;
        game.sounds = game.music = false;
        game.forceDraw();
        // Switching SOUND on plays a fire sound at once.
        click(231, 215);
        assertTrue(player(R.raw.fire).isPlaying());
        // The MUSIC item toggles, so the first click starts the attack music and the second stops
        // it.
        click(569, 285);
        assertTrue(player(R.raw.attack).isPlaying());
        click(569, 285);
        assertFalse("music off stops it", player(R.raw.attack).isPlaying());
        // Switching VIBRA on gives a 200 ms vibration.
        click(231, 355);
        assertTrue(game.vibration);
        assertEquals(200, vibrator().getMilliseconds());
    }
}
