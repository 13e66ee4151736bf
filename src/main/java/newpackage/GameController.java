package newpackage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The rules and the input of the game. MainCanvas draws each screen through drawImage and hands
 * every key and pointer event here; the buttons of a screen are its selections 1, 2, ... in the
 * order that paint highlights them.
 */
public final class GameController {

    MainCanvas canvas;
    int frameCount;
    float introCarX;
    float scale = 1.0F;
    boolean crackOneVisible;
    boolean crackTwoVisible;
    boolean crackAtCarVisible;
    float crackOneX;
    float crackOneY;
    float crackTwoX;
    float crackTwoY;
    /**
     * Driving input held down by arrow keys or the gair buttons.
     */
    boolean forward;
    boolean reverse;
    boolean left;
    boolean right;
    /**
     * True while the car touches a wall or an enemy, so that one touch costs one damage.
     */
    boolean touching;
    /**
     * The page of the level select, nine levels a page.
     */
    int levelPage;

    GameController(MainCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Draws the image centred at world x, y, where -1..1 spans the screen and y points up.
     */
    final void drawImage(Graphics g, Image img, float x, float y) {
        g.drawImage(img, (int) ((x + 1.0F) * 0.5F * GameConfig.screenWidthF), (int) ((1.0F - y) * 0.5F * GameConfig.screenHeightF), Graphics.HCENTER | Graphics.VCENTER);
    }

    static void prepareScreen(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    final void drawHudText(Graphics g, String s, float x, float y) {
        drawDigits(g, canvas.fontDigits, s, x, y);
    }

    final void drawBoardText(Graphics g, String s, float x, float y) {
        drawDigits(g, canvas.menuNumbers, s, x, y);
    }

    /**
     * Draws '0'-'9' and ':' from an 11-cell font, the first character centred at x, y.
     */
    private void drawDigits(Graphics g, Image[] font, String s, float x, float y) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            Image img = font[c == ':' ? 10 : c - '0'];
            drawImage(g, img, x, y);
            x += img.getWidth() * 2.0F / GameConfig.screenWidthF;
        }
    }

    /**
     * The centres of the current screen's buttons; selection n is at index n - 1.
     */
    private float[][] buttons() {
        switch (GameConfig.state) {
            case 3:
                return new float[][]{{0.88F, -0.4F}, {0.88F, -0.8F}, {0.88F, 0.8F}};
            case 4:
                return new float[][]{{-0.88F, 0.8F}, {-0.33F, -0.3F}, {0.0F, -0.3F}, {0.33F, -0.3F}};
            case 5:
                // pause, then the gair buttons: forward, reverse, right, left
                return new float[][]{{0.88F, 0.8F}, {-0.88F, -0.4F}, {-0.88F, -0.8F}, {0.88F, -0.8F}, {0.58F, -0.8F}};
            case 7:
            case 9:
                return new float[][]{{-0.88F, 0.8F}};
            case 8:
            case 12:
                return new float[][]{{-0.33F, -0.3F}, {0.0F, -0.3F}};
            case 11:
            case 14:
                return new float[][]{{-0.33F, -0.3F}, {0.0F, -0.3F}, {0.33F, -0.3F}};
            case 10:
                // back, previous page, next page, then the nine level cells of the page
                float[][] b = new float[12][];
                b[0] = new float[]{-0.88F, 0.8F};
                b[1] = new float[]{-0.88F, -0.8F};
                b[2] = new float[]{0.88F, -0.8F};
                for (int i = 0; i < 9; i++) {
                    b[i + 3] = new float[]{-0.5F + (i % 3) * 0.5F, 0.45F - (i / 3) * 0.4F};
                }
                return b;
            default:
                return new float[0][];
        }
    }

    /**
     * The button under a screen pixel, or 0. A button covers the highlight drawn over it.
     */
    private int buttonAt(int px, int py) {
        float[][] b = buttons();
        for (int i = 0; i < b.length; i++) {
            float bx = (b[i][0] + 1.0F) * 0.5F * GameConfig.screenWidthF;
            float by = (1.0F - b[i][1]) * 0.5F * GameConfig.screenHeightF;
            if (Math.abs(px - bx) <= canvas.iconSelect.getWidth() / 2 && Math.abs(py - by) <= canvas.iconSelect.getHeight() / 2) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Action 0 press, 1 drag, 2 release. A press highlights a button, the release on it acts;
     * in play the gair buttons drive while pressed.
     */
    final void handlePointer(int action, int x, int y) {
        int b = buttonAt(x, y);
        if (GameConfig.state == 5 && action != 1) {
            forward = action == 0 && b == 2;
            reverse = action == 0 && b == 3;
            right = action == 0 && b == 4;
            left = action == 0 && b == 5;
        }
        if (action == 0) {
            canvas.selection = b;
        } else if (action == 2 && b != 0 && b == canvas.selection) {
            act(b);
        }
    }

    final void handleTitleKey(int key, int action) {
        menuKey(key, action);
    }

    final void handleSettingsKey(int key, int action) {
        menuKey(key, action);
    }

    final void handleInfoKey(int key, int action) {
        menuKey(key, action);
    }

    final void handleEndScreenKey(int key, int action) {
        menuKey(key, action);
    }

    final void handlePauseScreenKey(int key, int action) {
        menuKey(key, action);
    }

    final void handleLevelSelectKey(int key, int action) {
        menuKey(key, action);
    }

    /**
     * On a press, arrows move the highlight round the screen's buttons and FIRE acts.
     */
    private void menuKey(int key, int action) {
        if (action != 1) {
            return;
        }
        int count = buttons().length;
        switch (canvas.getGameAction(key)) {
            case Canvas.UP:
            case Canvas.LEFT:
                canvas.selection = canvas.selection <= 1 ? count : canvas.selection - 1;
                break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
                canvas.selection = canvas.selection % count + 1;
                break;
            case Canvas.FIRE:
                act(canvas.selection);
                break;
        }
    }

    /**
     * Arrows drive while held (action 1 press, 2 release); FIRE pauses.
     */
    final void handleGameKey(int key, int action) {
        boolean held = action == 1;
        switch (canvas.getGameAction(key)) {
            case Canvas.UP:
                forward = held;
                break;
            case Canvas.DOWN:
                reverse = held;
                break;
            case Canvas.LEFT:
                left = held;
                break;
            case Canvas.RIGHT:
                right = held;
                break;
            case Canvas.FIRE:
                if (held) {
                    act(1);
                }
                break;
        }
    }

    /**
     * What button n of the current screen does.
     */
    private void act(int n) {
        MainCanvas m = canvas;
        switch (GameConfig.state) {
            case 3:
                if (n == 1) {
                    show(4);
                } else if (n == 2) {
                    show(10);
                } else if (n == 3) {
                    m.exitApp();
                }
                break;
            case 4:
                if (n == 1) {
                    show(3);
                } else if (n == 2) {
                    // soundEnabled 1 is on; 2 is off, since a stored 0 loads as on
                    GameConfig.soundOn = !GameConfig.soundOn;
                    m.soundEnabled = GameConfig.soundOn ? 1 : 2;
                    m.saveRecord(m.soundEnabled, 0);
                    if (!GameConfig.soundOn) {
                        m.releaseResources();
                    }
                } else if (n == 3) {
                    show(9);
                } else if (n == 4) {
                    show(7);
                }
                break;
            case 7:
            case 9:
                if (n == 1) {
                    show(4);
                }
                break;
            case 5:
                if (n == 1) {
                    show(14);
                    m.levelStartTime = System.currentTimeMillis() - m.levelStartTime;
                }
                break;
            case 8:
            case 11:
            case 12:
            case 14:
                if (n == 1) {
                    show(3);
                } else if (n == 2) {
                    startLevel();
                } else if (n == 3 && GameConfig.state == 14) {
                    show(5);
                    m.levelStartTime = System.currentTimeMillis() - m.levelStartTime;
                } else if (n == 3) {
                    m.level++;
                    startLevel();
                }
                break;
            case 10:
                int lastPage = m.records.length / 9 - 1;
                if (n == 1) {
                    show(3);
                } else if (n == 2 && levelPage > 0) {
                    levelPage--;
                } else if (n == 3 && levelPage < lastPage) {
                    levelPage++;
                } else if (n >= 4 && isOpen(levelPage * 9 + n - 3)) {
                    m.level = levelPage * 9 + n - 3;
                    startLevel();
                }
                break;
        }
    }

    /**
     * Every screen change clears the highlight and the held driving input.
     */
    private void show(int state) {
        GameConfig.state = state;
        canvas.selection = 0;
        forward = reverse = left = right = touching = false;
    }

    private void startLevel() {
        show(15);
        canvas.beginIntro();
    }

    /**
     * Level 1 is always open, level n once level n - 1 has a star.
     */
    private boolean isOpen(int n) {
        return n == 1 || canvas.records[n - 2] > 0;
    }

    final void drawLevelSelect(Graphics g) {
        MainCanvas m = canvas;
        prepareScreen(g);
        drawImage(g, m.background, 0.0F, 0.0F);
        float[][] b = buttons();
        drawImage(g, m.backButton, b[0][0], b[0][1]);
        drawImage(g, m.levelNextButtons[1], b[1][0], b[1][1]);
        drawImage(g, m.levelNextButtons[0], b[2][0], b[2][1]);
        for (int i = 3; i < b.length; i++) {
            int n = levelPage * 9 + i - 2;
            String s = String.valueOf(n);
            drawImage(g, m.levelBox, b[i][0], b[i][1]);
            drawBoardText(g, s, b[i][0] - (s.length() - 1) * m.menuNumbers[0].getWidth() / GameConfig.screenWidthF, b[i][1] + 0.04F);
            if (!isOpen(n)) {
                drawImage(g, m.levelLock, b[i][0], b[i][1]);
            }
            for (int star = 0; star < m.records[n - 1]; star++) {
                drawImage(g, m.levelStar, b[i][0] + (star - 1) * 0.12F, b[i][1] - 0.09F);
            }
        }
        if (m.selection > 0) {
            drawImage(g, m.iconSelect, b[m.selection - 1][0], b[m.selection - 1][1]);
        }
    }

    /**
     * One frame of play: enemies move, the car turns, speeds up and moves, touches cost damage,
     * the blast ends in game over and the bay ends the level.
     */
    final void updateGame() {
        MainCanvas m = canvas;
        PlayerCar c = m.car;
        for (int i = 0; i < m.enemies.length; i++) {
            Enemy e = m.enemies[i];
            if (e.type != 0) {
                e.x += e.dx;
                e.y += e.dy;
                if (e.x < -1.0F || e.x > 1.0F) {
                    e.dx = -e.dx;
                }
                if (e.y < -1.0F || e.y > 1.0F) {
                    e.dy = -e.dy;
                }
            }
        }
        if (c.damage >= 3) {
            // the car is wrecked: once the blast has played, the game is over with the time played
            if (c.blastFrame >= 7) {
                show(8);
                m.levelStartTime = System.currentTimeMillis() - m.levelStartTime;
            }
            return;
        }
        if (left) {
            c.turn(c.wheelAngle);
        }
        if (right) {
            c.turn(-c.wheelAngle);
        }
        if (forward) {
            c.velocity = Math.min(c.velocity + c.accel, c.maxSpeed);
        } else if (reverse) {
            c.velocity = Math.max(c.velocity - c.accel, -c.maxSpeed / 2);
        } else if (Math.abs(c.velocity) <= c.friction) {
            c.velocity = 0;
        } else {
            c.velocity -= c.velocity > 0 ? c.friction : -c.friction;
        }
        float oldX = c.x;
        float oldY = c.y;
        c.x += (float) Math.cos(Math.toRadians(c.angle)) * c.velocity;
        c.y += (float) Math.sin(Math.toRadians(c.angle)) * c.velocity;
        c.glowOn = c.velocity != 0;
        // half the car's size in world units
        float hw = m.carFrames[c.frame].getWidth() / GameConfig.screenWidthF;
        float hh = m.carFrames[c.frame].getHeight() / GameConfig.screenHeightF;
        // near: within one frame's move of something, so a touch lasts until the car is clear
        float reach = c.maxSpeed;
        boolean hit = false;
        boolean near = false;
        for (int i = 0; i < m.obstacles.length && !hit; i++) {
            float dx = Math.abs(m.obstacles[i].x - c.x);
            float dy = Math.abs(m.obstacles[i].y - c.y);
            near |= dx < hw + reach && dy < hh + reach;
            hit = dx < hw && dy < hh;
        }
        for (int i = 0; i < m.enemies.length && !hit; i++) {
            Enemy e = m.enemies[i];
            float dx = Math.abs(e.x - c.x);
            float dy = Math.abs(e.y - c.y);
            near |= e.type != 0 && dx < 2 * hw + reach && dy < 2 * hh + reach;
            hit = e.type != 0 && dx < 2 * hw && dy < 2 * hh;
        }
        if (hit) {
            c.x = oldX;
            c.y = oldY;
            c.velocity = 0;
            if (!touching) {
                crash(c);
            }
        }
        touching = hit || touching && near;
        float minX = 1.0F, maxX = -1.0F, minY = 1.0F, maxY = -1.0F;
        for (int i = 0; i < m.bayCorners.length; i++) {
            minX = Math.min(minX, m.bayCorners[i].x);
            maxX = Math.max(maxX, m.bayCorners[i].x);
            minY = Math.min(minY, m.bayCorners[i].y);
            maxY = Math.max(maxY, m.bayCorners[i].y);
        }
        if (c.x - hw >= minX && c.x + hw <= maxX && c.y - hh >= minY && c.y + hh <= maxY) {
            int stars = 3 - c.damage;
            if (stars > m.records[m.level - 1]) {
                m.records[m.level - 1] = stars;
                m.saveRecord(stars, m.level);
            }
            show(m.level == m.records.length ? 12 : 11);
        }
    }

    /**
     * One damage: the first two leave a crack where they happened, the third cracks the car and
     * starts the blast.
     */
    private void crash(PlayerCar c) {
        c.damage++;
        if (c.damage == 1) {
            crackOneVisible = true;
            crackOneX = c.x;
            crackOneY = c.y;
        } else if (c.damage == 2) {
            crackTwoVisible = true;
            crackTwoX = c.x;
            crackTwoY = c.y;
        } else {
            crackAtCarVisible = true;
            c.blastFrame = 0;
            canvas.resumeBlastMusic();
        }
    }

    /**
     * Draws the live particles, moves them and lets them die at the end of their lifespan.
     */
    final void drawEffects(Graphics g) {
        Particle[] ps = canvas.particles;
        for (int i = 0; i < ps.length; i++) {
            Particle p = ps[i];
            if (p.visible) {
                drawImage(g, canvas.smokeImages[p.index], p.posX, p.posY);
                p.posX += p.velocityX;
                p.posY += p.velocityY;
                if (++p.tick >= p.lifespan) {
                    p.visible = false;
                }
            }
        }
    }

    /**
     * Starts a burst of twelve particles flying out from x, y, each in another smoke colour.
     */
    final void spawnStarEffect(float x, float y) {
        Particle[] ps = canvas.particles;
        int n = 0;
        for (int i = 0; i < ps.length && n < 12; i++) {
            if (!ps[i].visible) {
                ps[i].reset(x, y, n * 30);
                ps[i].index = n % canvas.smokeImages.length;
                n++;
            }
        }
    }
}
