/*
 * Plays stage 1, and stage 40 for the end of the war, with the loop stopped, and checks scrolling,
 * the cursor, the tower menu and its prices, wave timing, tank motion, tower aim and damage,
 * credits, victory and defeat. Map cells are 30 pixels, and a tap at cell * 30 + 10 lands inside a
 * cell while the map is unscrolled. Some tests build Towers and Tanks on their own to check aim
 * and movement. Others set private fields such as energy, attackOrder or tanks to reach a case
 * directly.
 */
package identity.bbs.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

/** The shipped stage 1: map, towers, waves, victory and defeat. */
public class StageTest extends GameTest {

    /**
     * Pixels per map cell. Route points sit at cell * 30 + 16.
     */
    private static final int CELL = 30;

    private int credits() {
        return get("credits");
    }

    private Tanks[] tanks() {
        return get("tanks");
    }

    private void goButton() {
        click(790, 470);
    }

    /** Double taps a cell, then taps the tower type's part of the menu twice. */
    private void build(int cx, int cy, int type) {
        // The menu opens at (mx, my), which are set when it is drawn. Type t has the t-th 40-pixel
        // slot, so a tap at mx + 40t - 20 hits its middle, for example mx + 100 for type 3. The
        // first click selects the type and the second builds it.
        doubleClick(cx * CELL + 10, cy * CELL + 10);
        game.forceDraw();
        int mx = get("mx"), my = get("my");
        click(mx + type * 40 - 20, my + 20);
        click(mx + type * 40 - 20, my + 20);
    }

    @Test
    public void dragScrollsInsideTheMapAndATapMovesTheCursor() {
        playStage(1);
        touch(MotionEvent.ACTION_DOWN, 400, 240);
        touch(MotionEvent.ACTION_MOVE, 300, 200);
        game.doTouch();
        // Dragging 100 pixels left and 40 up scrolls the map to (160, 80).
        assertEquals(160, game.tileSet.x);
        assertEquals(80, game.tileSet.y);
        // This drag back would go past the left and top edges, so the offset stops at (0, 0).
        touch(MotionEvent.ACTION_MOVE, 700, 450);
        game.doTouch();
        touch(MotionEvent.ACTION_UP, 700, 450);
        // The release comes straight after the drag, before the double-click time, so it is not
        // taken as a tap.
        assertFalse("a quick release after a drag is no tap", game.clicked);
        game.moved = false;
        assertEquals(0, game.tileSet.x);
        assertEquals(0, game.tileSet.y);

        BBSSprite cursor = get("curs");
        click(7 * CELL + 10, 6 * CELL + 10);
        frames(1);
        assertEquals(7, (int) get("curx"));
        assertEquals(6, (int) get("cury"));
        // On a hill the cursor sprite shows frame 1, and off the hills at (3, 3) it shows frame 0.
        assertEquals(1, cursor.seq);
        click(3 * CELL + 10, 3 * CELL + 10);
        frames(1);
        assertEquals(0, cursor.seq);
    }

    @Test
    public void doubleTapOnAHillOpensTheMenuAndASecondTapOnATypeBuildsIt() {
        playStage(1);
        doubleClick(7 * CELL + 10, 6 * CELL + 10);
        assertTrue(get("tmenu"));
        game.forceDraw();
        int mx = get("mx"), my = get("my");
        // mx + 60 is the middle of the slot for type 2.
        click(mx + 60, my + 20);
        assertEquals(2, (int) get("tselect"));
        assertTrue(get("tmenu"));
        click(mx + 60, my + 20);
        assertFalse(get("tmenu"));
        assertEquals(1, (int) get("towercount"));
        // Stage 1 starts with 200 credits, so a type 2 tower costs 100.
        assertEquals(100, credits());
        Towers[] towers = get("towers");
        assertEquals(2, towers[0].type);
        // The tower is drawn 2 pixels into its cell: 7 * 30 + 12 = 222.
        assertEquals(7 * CELL + 12, towers[0].x);
    }

    @Test
    public void towerMenuRules() {
        playStage(1);
        doubleClick(3 * CELL + 10, 3 * CELL + 10);
        assertFalse("no menu off the hills", get("tmenu"));

        build(7, 6, 4);
        // Type 4 costs 300, more than the 200 in hand, so nothing is built and nothing is paid.
        assertEquals("300 is too dear", 0, (int) get("towercount"));
        assertEquals(200, credits());

        doubleClick(7 * CELL + 10, 6 * CELL + 10);
        click(700, 400);
        assertFalse("a tap outside closes it", get("tmenu"));

        build(7, 6, 3);
        assertEquals(1, (int) get("towercount"));
        // Type 3 costs 200 and spends all the credits.
        assertEquals(0, credits());
        doubleClick(7 * CELL + 10, 6 * CELL + 10);
        assertFalse("a built hill holds no second tower", get("tmenu"));

        long lastAttack = get("lastAttack");
        // Once the credits run out, lastAttack is moved back so that the 60 s wave timer has only
        // 1.5 s left: now - 58500, give or take 600 ms.
        assertEquals("out of credits, the next wave comes in 1.5 s", game.currentTimeMillis - 58500, lastAttack, 600);
        // Sixty frames are 1.8 s, past the 1.5 s.
        frames(60);
        assertTrue(get("underAttack"));
        doubleClick(9 * CELL + 10, 5 * CELL + 10);
        assertFalse("no building during a wave", get("tmenu"));
    }

    @Test
    public void goCallsTheWaveAndTanksLeaveOneByOneAndDriveTheRoadToTheBase() {
        playStage(1);
        frames(20);
        // Twenty frames are 600 ms, so the 60 s countdown shows 59.
        assertEquals("2 TANK ATTACK 59 SEC", get("messageText"));
        goButton();
        // Sixteen frames are 480 ms after GO. The 17th, at 510 ms, passes the 0.5 s delay.
        frames(16);
        assertFalse(get("underAttack"));
        frames(1);
        assertTrue("the wave comes 0.5 s after GO", get("underAttack"));
        assertEquals(2, tanks().length);
        assertTrue(tanks()[0].engaged);
        // 182 frames are 5460 ms after the wave began. The second tank leaves on the next frame.
        frames(182);
        assertFalse("the next tank leaves 5460 ms later", tanks()[1].launched);
        frames(1);
        assertTrue(tanks()[1].launched);

        int[][] route = get("route");
        // The route starts at cell (0, 2) and ends at cell (27, 16). Each step moves at most one
        // cell on either axis.
        assertEquals(0 * CELL + 16, route[0][0]);
        assertEquals(2 * CELL + 16, route[0][1]);
        assertEquals(27 * CELL + 16, route[route.length - 1][0]);
        assertEquals(16 * CELL + 16, route[route.length - 1][1]);
        for (int i = 1; i < route.length; i++) {
            assertTrue(Math.abs(route[i][0] - route[i - 1][0]) <= CELL && Math.abs(route[i][1] - route[i - 1][1]) <= CELL);
        }
        Tanks first = tanks()[0];
        while (first.engaged) frames(1);
        assertEquals(route[route.length - 1][0], first.x);
        assertEquals(route[route.length - 1][1], first.y);
        // After the first tank reaches the end, 40 more frames let its hit on the base land.
        frames(40);
        assertEquals("the base is hit", 1, (int) get("energy"));
    }

    @Test
    public void tanksMoveAPixelAStepAndFaceTheirWay() {
        int[][] route = {{10, 10}, {12, 10}, {12, 12}, {10, 10}};
        Tanks tank = new Tanks();
        assertFalse("a tank waits until engaged", tank.doAction(route));
        tank.engaged = true;
        // One pixel per call: the tank goes from (10, 10) to (11, 10) heading right, which is
        // angle 2. Later it heads down at angle 4, then diagonally up and left at angle 7. Six
        // calls cover the three 2-pixel legs.
        tank.doAction(route);
        assertEquals(11, tank.x);
        assertEquals(2, tank.angle);
        tank.doAction(route);
        tank.doAction(route);
        assertEquals(4, tank.angle);
        tank.doAction(route);
        tank.doAction(route);
        assertEquals(7, tank.angle);
        assertTrue("the last point is reached", tank.doAction(route));
        assertFalse(tank.engaged);
    }

    private Towers tower(int type) {
        // A tower at (400, 300) built with the game's loaded sprites and timed from the current
        // game clock.
        return new Towers(400, 300, type, get("towers1"), get("bullet"), get("blast"), game.currentTimeMillis);
    }

    private Tanks tankAt(int x, int y) {
        Tanks tank = new Tanks();
        tank.x = x;
        tank.y = y;
        // Both flags are needed for the tank to count as a live target.
        tank.engaged = tank.launched = true;
        return tank;
    }

    @Test
    public void towersTurnToAndShootTheNearestTankInRange() {
        playStage(1);
        Towers laser = tower(3);
        // Measured from the tower at (400, 300), near is about 152 pixels away, far 170 and out
        // 220. Only the nearest one takes the 3-point hit.
        Tanks far = tankAt(400, 130), near = tankAt(550, 326), out = tankAt(400, 520);
        Tanks[] wave = {far, out, near};
        laser.doAction(game, true, wave, 0, 0);
        assertEquals(997, near.energy);
        assertEquals(1000, far.energy);
        assertEquals(1000, out.energy);
        laser.doAction(game, false, wave, 0, 0);
        assertEquals("no shots between waves", 997, near.energy);

        Towers gun = tower(1);
        gun.doAction(game, true, new Tanks[] {tankAt(550, 326)}, 0, 0);
        // Angles go clockwise in eighths: 0 is up, 2 is right, 5 is down and to the left.
        assertEquals(2, gun.angle);
        gun.doAction(game, true, new Tanks[] {tankAt(400, 176)}, 0, 0);
        assertEquals(0, gun.angle);
        gun.doAction(game, true, new Tanks[] {tankAt(300, 426)}, 0, 0);
        assertEquals(5, gun.angle);
        // With no tanks, the gun turns toward the cursor at cell (20, 10), which is about (600,
        // 300) and due right of the tower.
        gun.doAction(game, true, new Tanks[0], 20, 10);
        assertEquals("without a target it faces the cursor", 2, gun.angle);
    }

    @Test
    public void shotsDamageTanksAndAKillPays() {
        playStage(1);
        Tanks weak = tankAt(500, 300);
        weak.energy = 5;
        Towers laser = tower(3);
        // The first 3-point shot leaves 2 energy and pays nothing. The second kills and returns 35
        // credits. The third finds the tank no longer engaged.
        assertEquals(0, laser.doAction(game, true, new Tanks[] {weak}, 0, 0));
        assertEquals(35, laser.doAction(game, true, new Tanks[] {weak}, 0, 0));
        assertFalse(weak.engaged);
        assertEquals(0, laser.doAction(game, true, new Tanks[] {weak}, 0, 0));

        int[][] road = {{520, 300}, {900, 300}};
        Tanks moving = tankAt(520, 300);
        moving.angle = 2;
        game.currentTimeMillis = 0;
        Towers heavy = tower(4);
        // The moving tank and the clock advance together, so shots fired at the tank along the
        // road can land on it.
        for (int i = 0; i < 80; i++) {
            game.currentTimeMillis += 30;
            moving.doAction(road);
            heavy.doAction(game, true, new Tanks[] {moving}, 0, 0);
        }
        assertTrue(moving.energy < 1000);
        // Every hit takes 180 energy, so the lost energy is a multiple of 180.
        assertEquals("heavy gun shots take 180", 0, (1000 - moving.energy) % 180);
    }

    @Test
    public void killsPayCreditsLessTwoAWaveAndTheWaveEndsWhenAllTanksAreDone() {
        playStage(1);
        build(7, 6, 3);
        goButton();
        frames(20);
        int before = credits();
        while ((boolean) get("underAttack")) frames(1);
        assertEquals(0, (int) get("energy"));
        // The two tanks of the wave are killed for 33 credits each, and the base is never hit.
        assertEquals(before + 2 * 33, credits());
        long lastAttack = get("lastAttack");
        // lastAttack is set within 30 ms of the frame in which the last tank was done.
        assertEquals("the next wave is timed from the end of this one", game.currentTimeMillis, lastAttack, 30);
    }

    @Test
    public void allWavesOverIsVictoryAndATapLoadsAndUnlocksTheNextStage() {
        playStage(1);
        build(7, 6, 3);
        int waves = 0;
        // GO is pressed whenever no wave is running, so the waves come one after another until the
        // state leaves 0.
        while ((int) get("state") == 0) {
            if (!(boolean) get("underAttack")) {
                goButton();
                waves++;
            }
            frames(20);
        }
        assertEquals(3, waves);
        assertEquals(2, (int) get("state"));
        assertEquals(0, (int) get("energy"));
        frames(20);
        assertEquals("VICTORY", get("centerText"));
        click(400, 240);
        // The tap after VICTORY loads stage 2 and unlocks it in availLevel. The next tap starts it
        // with stage 2's credits from creditsA.
        assertEquals(2, game.stage);
        assertEquals(2, activity.availLevel);
        assertTrue(game.allLoaded);
        click(400, 240);
        assertTrue(game.started);
        assertEquals(creditsOfStage2(), credits());
    }

    private int creditsOfStage2() {
        return ((int[]) get("creditsA"))[1];
    }

    @Test
    public void afterTheLastStageTheWarIsFinishedAndATapBringsTheMainMenu() {
        playStage(40);
        set("attackOrder", 6);
        frames(20);
        assertEquals("WAR FINISHED", get("centerText"));
        assertEquals("GAME COMPLETED", get("messageText"));
        click(400, 240);
        assertEquals(3, game.menu.directory);
        assertFalse(game.started);
    }

    @Test
    public void aFifthHitByTheLastTankOfTheLastWaveIsStillADefeat() {
        playStage(1);
        set("energy", 4);
        set("attackOrder", 2);
        goButton();
        frames(20);
        set("tanks", new Tanks[] {tanks()[0]});
        while ((int) get("state") == 0) frames(1);
        // State 1 is defeat even though the last wave is over.
        assertEquals(1, (int) get("state"));
    }

    @Test
    public void theFifthHitBlowsTheBaseUpAndATapReloadsTheStage() {
        playStage(1);
        while ((int) get("state") == 0) {
            if (!(boolean) get("underAttack")) goButton();
            frames(20);
            // With no towers, stage 1 must never reach victory, state 2.
            assertTrue("victory without towers", (int) get("state") != 2);
        }
        assertEquals(5, (int) get("energy"));
        // Seventy frames after the fifth hit, the base sprite shows frame 1 but no text yet. Fifty
        // more frames bring up DEFEATED.
        frames(70);
        game.forceDraw();
        assertEquals("the base shows destroyed", 1, ((BBSSprite) get("hq")).seq);
        assertEquals("", get("centerText"));
        frames(50);
        assertEquals("DEFEATED", get("centerText"));
        // The first tap reloads stage 1. The second starts it with energy and attackOrder back at
        // 0.
        click(400, 240);
        frames(1);
        assertEquals(1, game.stage);
        assertTrue(game.allLoaded);
        click(400, 240);
        assertTrue(game.started);
        assertEquals(0, (int) get("energy"));
        assertEquals(0, (int) get("attackOrder"));
    }
}
