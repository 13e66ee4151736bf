package newpackage;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Parking in MicroEmulator's Headless mode on a 240x320 screen, once per test class (each
 * class has a JVM of its own), stops the repaint thread and drives MainCanvas a frame at a time.
 */
public abstract class PhoneTest {

    static MIDlet midlet;
    static MainCanvas canvas;
    static Graphics screen;

    @BeforeClass
    public static void startPhone() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "newpackage.Parking"});
        midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 500 && (canvas == null || canvas.thread == null); i++) {
            Thread.sleep(20);
            canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
        }
        canvas.stopThread();
        Thread.sleep(100);
        screen = Image.createImage(240, 320).getGraphics();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(screen);
        }
    }

    /** A pointer press and release at world x, y (-1..1, y up). */
    static void tap(float x, float y) {
        int px = (int) ((x + 1) * 120);
        int py = (int) ((1 - y) * 160);
        canvas.pointerPressed(px, py);
        canvas.pointerReleased(px, py);
    }

    static void key(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /** Holds a key down for n frames. */
    static void hold(int gameAction, int n) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        frames(n);
        canvas.keyReleased(canvas.getKeyCode(gameAction));
    }

    /** Sets the level and plays its drive-in until play begins. */
    static void play(int level) {
        canvas.level = level;
        canvas.beginIntro();
        frames(32);
    }
}
