/*
 * Plays levels frame by frame through PhoneTest. It covers driving and turning, enemies bouncing
 * at the edge, damage from touches up to game over, keeping the best stars on parking, the
 * end-screen buttons, and that every level starts clear.
 */
package newpackage;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest extends PhoneTest {

    /** Puts the car, with the given damage, in the middle of the level's bay. */
    static void parkWithDamage(int damage) {
        canvas.car.damage = damage;
        // Averaging corners 0 and 3 gives the bay's middle when they are diagonal. The one frame
        // then runs the bay check, which awards 3 minus damage stars.
        canvas.car.x = (canvas.bayCorners[0].x + canvas.bayCorners[3].x) / 2;
        canvas.car.y = (canvas.bayCorners[0].y + canvas.bayCorners[3].y) / 2;
        frames(1);
    }

    @Test
    public void drivingMovesAndTurnsTheCar() {
        play(1);
        PlayerCar car = canvas.car;
        hold(Canvas.UP, 10);
        // Level 1 starts at x 0.4 facing 180 degrees. Speed grows by 0.001 a frame, so ten frames
        // move the car 0.055 to x 0.345 with y still zero.
        assertTrue(car.x < 0.35F);
        assertEquals(0.0F, car.y, 0.001F);
        assertTrue(car.glowOn);
        hold(Canvas.LEFT, 3);
        assertEquals(195.0F, car.angle, 0.001F);
        // Three turns of 5 degrees give 195. 195 * 166 / 360 is 89.9, which is cut to frame 89.
        assertEquals(89, car.frame);
        float x = car.x;
        // the reverse button, held by the pointer
        canvas.pointerPressed(14, 288);
        // Pixel 14,288 is world -0.88,-0.8, which is gair button 3. Reversing while facing 195
        // degrees pushes x up.
        frames(20);
        assertTrue(car.x > x);
        canvas.pointerReleased(14, 288);
        frames(60);
        // Friction takes 0.0005 a frame off a reverse speed of at most 0.01, so 60 frames bring
        // the car to a stop and turn off its glow.
        assertFalse(car.glowOn);
    }

    @Test
    public void enemiesMoveAndTurnBackAtTheEdge() {
        play(5);
        Enemy e = canvas.enemies[0];
        float y = e.y;
        frames(10);
        // Enemy 0 moves up 0.01 a frame. From 0.995 the next step passes 1 and flips dy; the
        // following step brings it back to 0.995 and keeps dy.
        assertEquals(y + 0.1F, e.y, 0.001F);
        e.y = 0.995F;
        frames(2);
        assertEquals(-0.01F, e.dy, 0.0F);
        assertEquals(0.0F, canvas.enemies[1].x + 100, 0.0F);
    }

    @Test
    public void eachTouchCostsOneDamageAndTheThirdEndsInGameOverWithTheTime() {
        play(1);
        PlayerCar car = canvas.car;
        car.place(-0.85F, 0.5F, 180.0F);
        // Driving left from -0.85 the car makes contact within 20 frames. A touch costs one damage
        // however long it lasts.
        hold(Canvas.UP, 20);
        assertEquals(1, car.damage);
        // Backing off takes the car out of the near zone, so touching resets and the next contact
        // counts again.
        hold(Canvas.DOWN, 10);
        hold(Canvas.UP, 40);
        assertEquals(2, car.damage);
        hold(Canvas.DOWN, 10);
        // An enemy of type 1 placed on the car hits on the next frame. This is the third damage,
        // which restarts blastFrame at 0.
        canvas.enemies[0].init(car.x, car.y, 0.0F, 0.0F, 1);
        canvas.levelStartTime = System.currentTimeMillis() - 65000;
        frames(1);
        assertEquals(3, car.damage);
        assertEquals(0, car.blastFrame);
        frames(20);
        assertEquals(5, GameConfig.state);
        // The blast still plays after 20 frames and ends within 30. Game over then keeps the
        // roughly 65 seconds played.
        frames(10);
        assertEquals(8, GameConfig.state);
        assertTrue(canvas.levelStartTime >= 65000 && canvas.levelStartTime < 70000);
    }

    @Test
    public void parkingCompletesTheLevelKeepsTheBestStarsAndOpensTheNext() {
        play(1);
        parkWithDamage(1);
        assertEquals(11, GameConfig.state);
        // One damage leaves two stars, kept both in records and in the store's slot for level 1.
        assertEquals(2, canvas.records[0]);
        assertEquals(2, new ScoreStore().getScore(1));
        tap(0.0F, -0.3F);
        frames(32);
        parkWithDamage(2);
        // The one-star result is lower, so it does not replace the saved two.
        assertEquals(2, canvas.records[0]);
        GameConfig.state = 10;
        // Level 1 now has a star, which opens the cell for level 2.
        tap(0.0F, 0.45F);
        assertEquals(15, GameConfig.state);
        assertEquals(2, canvas.level);
    }

    @Test
    public void retryNextAndMenuOnTheEndScreens() {
        play(3);
        parkWithDamage(0);
        // Button 3 on the level-complete screen moves to level 4, which starts at x -0.8.
        tap(0.33F, -0.3F);
        assertEquals(15, GameConfig.state);
        frames(32);
        assertEquals(4, canvas.level);
        assertEquals(-0.8F, canvas.car.x, 0.0F);
        GameConfig.state = 8;
        // Moving the car shows that retry from game over places it again at level 4's start.
        canvas.car.x = 0.0F;
        tap(0.0F, -0.3F);
        frames(32);
        assertEquals(4, canvas.level);
        assertEquals(-0.8F, canvas.car.x, 0.0F);
        GameConfig.state = 8;
        tap(-0.33F, -0.3F);
        assertEquals(3, GameConfig.state);
    }

    @Test
    public void theLastLevelLeadsToTheCongratulations() {
        play(18);
        parkWithDamage(0);
        // Level 18 equals the number of records, so parking there leads to state 12 instead of 11.
        assertEquals(12, GameConfig.state);
        assertEquals(3, canvas.records[17]);
    }

    @Test
    public void everyLevelStartsClearOfWallsAndAwayFromItsBay() {
        for (int level = 1; level <= 18; level++) {
            play(level);
            frames(1);
            // Still in play and undamaged after one frame, so the car neither touches anything nor
            // starts inside the bay.
            assertEquals("level " + level, 5, GameConfig.state);
            assertEquals("level " + level, 0, canvas.car.damage);
        }
    }
}
