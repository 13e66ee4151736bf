/*
 * Checks that the pause screen (state 14) does not count paused time as played time. Also checks
 * that pausing the app mid-play pauses, saves the stars and lets play continue.
 */
package newpackage;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest extends PhoneTest {

    @Test
    public void pauseAndContinueKeepTheTimePlayed() throws Exception {
        play(1);
        // Fakes five seconds of play. Pausing turns levelStartTime into the time elapsed so far.
        canvas.levelStartTime = System.currentTimeMillis() - 5000;
        key(Canvas.FIRE);
        assertEquals(14, GameConfig.state);
        assertTrue(canvas.levelStartTime >= 5000 && canvas.levelStartTime < 5100);
        Thread.sleep(300);
        // Continue turns the elapsed time back into a start time, so the 300 ms spent paused are
        // not counted.
        tap(0.33F, -0.3F);
        assertEquals(5, GameConfig.state);
        long played = System.currentTimeMillis() - canvas.levelStartTime;
        assertTrue(played >= 5000 && played < 5200);
        tap(0.88F, 0.8F);
        assertEquals(14, GameConfig.state);
        tap(-0.33F, -0.3F);
        assertEquals(3, GameConfig.state);
    }

    @Test
    public void pauseAppDuringPlayPausesSavesAndTheScreenStillMoves() throws Exception {
        play(1);
        canvas.records[5] = 2;
        ((Parking) midlet).pauseApp();
        assertEquals(14, GameConfig.state);
        assertEquals(2, new ScoreStore().getScore(6));
        tap(0.33F, -0.3F);
        float x = canvas.car.x;
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        Thread.sleep(500);
        canvas.stopThread();
        // No frames call runs here, so the canvas's own thread moved the car. stopThread halts
        // that thread.
        assertTrue(canvas.car.x < x);
    }
}
