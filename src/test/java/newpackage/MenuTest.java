/*
 * Drives the menus from the title screen, where each test begins with no button highlighted. It
 * covers the sound switch and its saved value, the two screens reached from settings, and the
 * level select's locks and page turns.
 */
package newpackage;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends PhoneTest {

    @Before
    public void title() {
        GameConfig.state = 3;
        canvas.selection = 0;
    }

    @Test
    public void soundSwitchIsSavedAndReadBackAtStart() throws Exception {
        // Title button 1 opens settings (state 4). Settings button 2 flips the sound switch and
        // saves it as record 0.
        tap(0.88F, -0.4F);
        assertEquals(4, GameConfig.state);
        tap(-0.33F, -0.3F);
        assertFalse(GameConfig.soundOn);
        // what the store holds, not what is in memory, counts at the next start
        GameConfig.soundOn = true;
        new MainCanvas(midlet);
        assertFalse(GameConfig.soundOn);
        // with sound on, a restart keeps the saved stars and the store's 19 slots
        GameConfig.state = 4;
        tap(-0.33F, -0.3F);
        // Saves two stars for level 1. Record 0 holds the sound switch, so levels use records 1
        // and up.
        canvas.saveRecord(2, 1);
        new MainCanvas(midlet);
        assertTrue(GameConfig.soundOn);
        assertEquals(2, new ScoreStore().getScore(1));
        assertEquals(19, new ScoreStore().store.getNumRecords());
    }

    @Test
    public void helpAndAboutAndBackWithKeysAndPointer() {
        // From selection 0, LEFT wraps to the last of the title's three buttons, then steps back
        // to 2 and then 1.
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        key(Canvas.LEFT);
        assertEquals(1, canvas.selection);
        key(Canvas.FIRE);
        assertEquals(4, GameConfig.state);
        assertEquals(0, canvas.selection);
        // Settings buttons 4 and 3 open states 7 and 9.
        tap(0.33F, -0.3F);
        assertEquals(7, GameConfig.state);
        tap(-0.88F, 0.8F);
        assertEquals(4, GameConfig.state);
        tap(0.0F, -0.3F);
        assertEquals(9, GameConfig.state);
        // Screens 7 and 9 have one button, back, at the same spot as settings button 1, so two
        // taps there return to the title.
        tap(-0.88F, 0.8F);
        tap(-0.88F, 0.8F);
        assertEquals(3, GameConfig.state);
    }

    @Test
    public void levelSelectRefusesALockedLevelAndStartsAnOpenOne() {
        tap(0.88F, -0.8F);
        assertEquals(10, GameConfig.state);
        // The second cell of the first page is level 2, which stays locked while level 1 has no
        // star.
        tap(0.0F, 0.45F);
        assertEquals(10, GameConfig.state);
        // The next page shows levels 10 to 18, and its first cell, level 10, is locked too.
        tap(0.88F, -0.8F);
        tap(-0.5F, 0.45F);
        assertEquals(10, GameConfig.state);
        tap(-0.88F, -0.8F);
        // Pixels 60,88 and 180,88 are the cells of levels 1 and 3. A release on another button
        // than the one pressed does nothing.
        canvas.pointerPressed(60, 88);
        canvas.pointerReleased(180, 88);
        assertEquals(10, GameConfig.state);
        tap(-0.5F, 0.45F);
        // State 15 is the drive-in. After 32 frames play (state 5) starts with the car at level
        // 1's start.
        assertEquals(15, GameConfig.state);
        frames(32);
        assertEquals(5, GameConfig.state);
        assertEquals(1, canvas.level);
        assertEquals(0.4F, canvas.car.x, 0.0F);
        assertEquals(0.0F, canvas.car.y, 0.0F);
    }
}
