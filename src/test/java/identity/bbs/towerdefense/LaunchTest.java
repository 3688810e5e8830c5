/*
 * Launches the real activity and checks what the first launches leave behind: the level stored in
 * preferences, the game view laid out with a hidden ad beside it, and a single download ping. It
 * also checks that a stored level is read back, and that the taps from splash to title to main
 * menu copy the six sounds into the cache. Pings are caught by a small HTTP server on the local
 * machine that records each request path.
 */
package identity.bbs.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The launch, then the splash, title and main menu. */
public class LaunchTest extends GameTest {

    @Test
    public void firstLaunchStoresLevelPingsOnceAndLaysOutGameAndHiddenAd() throws Exception {
        // The server's handler thread adds to this list while the test thread reads it, so a
        // copy-on-write list is used.
        List<String> pings = new CopyOnWriteArrayList<>();
        HttpServer logger = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        logger.createContext("/", exchange -> {
            pings.add(exchange.getRequestURI().toString());
            // A response length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        logger.start();
        try {
            launch();
            assertEquals(1, prefs().getInt("LastLevel", 0));
            ViewGroup layout = activity.findViewById(R.id.drawLayout);
            assertEquals(2, layout.getChildCount());
            assertSame(game, layout.getChildAt(0));
            assertTrue(layout.getChildAt(1) instanceof AdView);
            assertEquals(View.INVISIBLE, activity.adView.getVisibility());
            assertTrue(game.lastAd != null && activity.adView.getChildCount() > 0);
            waitFor("the download ping", () -> !pings.isEmpty());

            // A second launch after the first has ended must send no further ping. The 500 ms
            // pause gives such a ping time to arrive if one were sent.
            endGame();
            launch();
            BBSGame.sleepDelay(500);
            assertEquals(List.of("/logger.aspx?app=tower"), pings);
        } finally {
            // Stopping the server frees the port even when an assertion fails.
            logger.stop(0);
        }
    }

    @Test
    public void storedLevelComesBack() {
        prefs().edit().putInt("LastLevel", 17).commit();
        launch();
        assertEquals(17, activity.availLevel);
    }

    @Test
    public void tapsLeadFromSplashThroughTitleToMainMenuAndLoadSounds() {
        launch();
        assertEquals(1, game.menu.directory);
        int drawn = screen().framesPosted;
        // Frames keep being posted on the splash with no input.
        waitFor("more frames", () -> screen().framesPosted > drawn + 5);
        tapTo(400, 240, 2);
        // The tap that leaves the splash copies each sound into the cache as a .wav file.
        File[] copies = activity.getCacheDir().listFiles((dir, name) -> name.endsWith(".wav"));
        assertEquals(6, copies.length);
        tapTo(400, 240, 3);
        // The main menu alone does not start a stage.
        assertFalse(game.started);
    }
}
