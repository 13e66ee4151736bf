/*
 * Sixty-two frames turn the logo (state 0) into the title. Title button 3 then exits, and the
 * bridge stops reporting this MIDlet.
 */
package newpackage;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends PhoneTest {

    @Test
    public void logoTurnsIntoTitleAndExitEndsTheGame() {
        assertEquals(0, GameConfig.state);
        frames(62);
        assertEquals(3, GameConfig.state);
        tap(0.88F, 0.8F);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
