/*
 * Runs the game's full-screen canvas: the constructor loads the images and MIDI tracks, then the
 * run loop asks for a repaint about every 25 ms. Each paint draws, into an off-screen buffer,
 * whichever screen the shared GameConfig.state selects, then copies the buffer to the display. Key
 * and pointer events go to GameController's handlers, and paint calls its updateGame and drawing
 * helpers, which reach the images and entities stored here through its canvas field. Each level is
 * built by setupLevel from a hard-coded spawn table plus a mask image whose pixels become obstacle
 * points and bay corners in a -1..1 world space. The sound setting and an array of records persist
 * as 4-byte integers in the record store that ScoreStore holds.
 */
package newpackage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas implements Runnable {

    private MIDlet midlet;
    /**
     * The four players are created in one try in the constructor, so a failure on one leaves it
     * and every player after it null.
     */
    private Player bgPlayer;
    private Player winPlayer;
    private Player gameOverPlayer;
    private Player blastPlayer;
    /**
     * Created in the constructor; paint and the input methods hand each frame and event to it.
     */
    private GameController game = null;
    private ScoreStore store;
    /**
     * Set to this in the constructor before loadImages runs, and loadImages passes it to
     * PlayerCar.
     */
    private static MainCanvas instance;
    /**
     * Created on the first paint at the GameConfig screen size and then reused; each frame is
     * drawn here and copied to the screen in one call.
     */
    private Image backBuffer;
    /**
     * Highlighted button on the current screen; each screen's switch in paint maps small values to
     * button positions and draws no highlight for any other value, including 0.
     */
    int selection = 0;
    Image logo;
    Image background;
    Image[] smokeImages;
    Image carLight;
    Image carGlow;
    Image[][] oppImages;
    Image[] chereterFrames;
    Image[] chereterTurned;
    Image[] meterImages;
    Image[] fontDigits;
    Image[] menuNumbers;
    Image[] blastFrames;
    Image[] soundIcons;
    Image aboutUs;
    Image backButton;
    Image exitButton;
    Image helpButton;
    Image[] levelNextButtons;
    Image menuButton;
    Image nextButton;
    Image pauseButton;
    Image continueButton;
    Image retryButton;
    Image helpScreen;
    Image timeScoreBoard;
    Image settingsButton;
    Image levelBox;
    Image levelLock;
    Image levelStar;
    Image loadingImage;
    Image aboutImage;
    Image boardImage;
    Image congratulationImage;
    Image gameOverImage;
    Image gamePausedImage;
    Image levelCompleteImage;
    Image levelImage;
    Image keyImage;
    Image[] gairImages;
    Image pressImage;
    Image fourImage;
    Image fiveImage;
    Image levelStarImage;
    Image settingImage;
    Image starBoardImage;
    Image splashImage;
    Image iconSelect;
    Image[] carFrames;
    Image crackImage;
    /**
     * Current level, 1 to 18 in setupLevel's switch; it also picks the l<level>.png background and
     * the b<level>.png mask.
     */
    int level = 1;
    /**
     * Persisted in slot 0; loadSavedData turns a stored 0 into 1, and only 1 sets
     * GameConfig.soundOn.
     */
    int soundEnabled = 1;
    /**
     * Eighteen ints, saved to slots 1 to 18 by saveState and read back by loadSavedData.
     */
    int[] records = new int[18];
    int spareCounter = 0;
    /**
     * The three star counters start at 5 and, in the end screens of paint, count down the reveal
     * of each star; setupLevel resets them for every level.
     */
    float starScaleA = 5.0F;
    float starScaleB = 5.0F;
    float starScaleC = 5.0F;
    /**
     * Instant the level began, in ms; hideNotify replaces it with the elapsed ms when play is
     * interrupted.
     */
    long levelStartTime = System.currentTimeMillis();
    /**
     * World positions of the mask's obstacle pixels, filled by setupLevel.
     */
    Vector2[] obstacles;
    /**
     * Four corners taken from pure red mask pixels; the Vector2 objects are made once and
     * setupLevel only overwrites their x and y.
     */
    Vector2[] bayCorners;
    Particle[] particles;
    PlayerCar car;
    Enemy[] enemies;
    /**
     * Counts title-screen paints up to 15 before the buttons appear; nothing in this class resets
     * it, so a later return to the title shows the buttons at once.
     */
    int introTimer;
    /**
     * The thread running run, recorded so stopThread can interrupt it.
     */
    Thread thread;

    /**
     * Full-screen mode is set before getWidth and getHeight are read, so GameConfig gets the
     * full-screen size that toWorldX, toWorldY and the back buffer depend on. An exception while
     * building the controller, the store or the images skips the rest, including setting state 0.
     */
    public MainCanvas(MIDlet mid) {
        this.midlet = mid;
        instance = this;
        setFullScreenMode(true);
        GameConfig.screenWidth = getWidth();
        GameConfig.screenHeight = getHeight();
        GameConfig.screenWidthF = GameConfig.screenWidth;
        GameConfig.screenHeightF = GameConfig.screenHeight;
        try {
            game = new GameController(this);
            store = new ScoreStore();
            loadImages();
            try {
                bgPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                winPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gw.mid"), "audio/midi");
                gameOverPlayer = Manager.createPlayer(getClass().getResourceAsStream("/go.mid"), "audio/midi");
                blastPlayer = Manager.createPlayer(getClass().getResourceAsStream("/blast.mid"), "audio/midi");
            } catch (MediaException e) {
            } catch (IOException e) {
            }
            // State 0 is the logo screen, which paint shows for 60 paints before moving to the
            // title state 3.
            GameConfig.state = 0;
        } catch (Exception e) {
        }
    }

    /**
     * The whole body is one try, so the first exception that escapes (for example getWidth on a
     * null image) skips every later step, including creating car, enemies and particles and
     * reading saved data. loadImage and transformImage themselves return null instead of throwing.
     */
    private void loadImages() {
        try {
            background = loadImage("l11.png");
            logo = loadImage("logo.jpg");
            smokeImages = new Image[10];
            smokeImages[0] = loadImage("smoke2.png");
            // each further smoke image is the first one tinted with a random colour
            for (int i = 1; i < smokeImages.length; i++) {
                smokeImages[i] = smokeImages[0];
                // nextInt(255) yields 0 to 254 for each channel.
                int r = GameConfig.random.nextInt(255);
                int g = GameConfig.random.nextInt(255);
                int b = GameConfig.random.nextInt(255);
                // Each tinted copy reads its pixels from smokeImages[0], because index i was just
                // set to it, so every copy has the same shape and alpha.
                int[] pixels = new int[smokeImages[i].getWidth() * smokeImages[i].getHeight()];
                smokeImages[i].getRGB(pixels, 0, smokeImages[i].getWidth(), 0, 0, smokeImages[i].getWidth(), smokeImages[i].getHeight());
                for (int p = 0; p < pixels.length; p++) {
                    // Keeps the alpha byte and replaces RGB with one flat colour; the arithmetic
                    // shift keeps the sign, so shifting back restores the top byte exactly. For
                    // example 0x80123456 with r, g, b = 10, 20, 30 becomes 0x800A141E.
                    pixels[p] = ((pixels[p] >> 24) << 24) + (r << 16) + (g << 8) + b;
                }
                // Passing true keeps the per-pixel alpha carried in the array.
                smokeImages[i] = Image.createRGBImage(pixels, smokeImages[i].getWidth(), smokeImages[i].getHeight(), true);
            }
            aboutUs = loadImage("aboutus.png");
            backButton = loadImage("back.png");
            exitButton = loadImage("exit.png");
            helpButton = loadImage("helpbtn.png");
            helpScreen = loadImage("Help.png");
            timeScoreBoard = loadImage("time-n-score.png");
            levelNextButtons = new Image[2];
            levelNextButtons[0] = loadImage("level_next.png");
            // Index 1 is the same button mirrored, so one file serves both variants.
            levelNextButtons[1] = transformImage(levelNextButtons[0], Sprite.TRANS_MIRROR);
            menuButton = loadImage("menu.png");
            nextButton = loadImage("next.png");
            pauseButton = loadImage("pausad.png");
            continueButton = loadImage("play_continue.png");
            retryButton = loadImage("retry.png");
            settingsButton = loadImage("Settingbtn.png");
            soundIcons = new Image[2];
            soundIcons[0] = loadImage("sound-off.png");
            soundIcons[1] = loadImage("sound-on.png");
            levelBox = loadImage("level-box.png");
            levelLock = loadImage("level-lock.png");
            levelStar = loadImage("level_selection_star.png");
            loadingImage = loadImage("loading2.png");
            aboutImage = loadImage("about.png");
            pressImage = loadImage("press.png");
            fourImage = loadImage("four.png");
            fiveImage = loadImage("five.png");
            boardImage = loadImage("board.png");
            congratulationImage = loadImage("congratulation.png");
            gameOverImage = loadImage("game-over.png");
            gamePausedImage = loadImage("game-paused.png");
            levelCompleteImage = loadImage("Level-Complete.png");
            levelStarImage = loadImage("Level-ster.png");
            settingImage = loadImage("Setting.png");
            starBoardImage = loadImage("star-board.png");
            splashImage = loadImage("splash.jpg");
            keyImage = loadImage("key.png");
            levelImage = loadImage("Level.png");
            gairImages = new Image[4];
            gairImages[0] = loadImage("gair.png");
            // Four orientations of one image; in the game screen paint puts indices 0 and 1 on the
            // left edge and 3 and 2 on the right.
            gairImages[1] = transformImage(gairImages[0], Sprite.TRANS_MIRROR_ROT180);
            gairImages[2] = transformImage(gairImages[0], Sprite.TRANS_MIRROR_ROT90);
            gairImages[3] = transformImage(gairImages[0], Sprite.TRANS_MIRROR_ROT270);
            carLight = loadImage("carlight.png");
            carGlow = loadImage("car_glow.png");
            iconSelect = loadImage("icon_select.png");
            // Transform for each column of oppImages. TRANS_NONE leaves the image as loaded, so column
            // 0 is an unchanged copy of opp<i>.png.
            int[] angles = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};
            // Rows come from opp0.png to opp3.png. In paint, type 1 uses [0][0], type 2 [1][1],
            // type 3 [2][3] and type 4 [3][2].
            oppImages = new Image[4][4];
            for (int i = 0; i < oppImages.length; i++) {
                oppImages[i][0] = loadImage(new StringBuffer().append("opp").append(i).append(".png").toString());
                for (int j = 0; j < oppImages[i].length; j++) {
                    oppImages[i][j] = transformImage(oppImages[i][0], angles[j]);
                }
            }
            chereterFrames = new Image[8];
            chereterTurned = new Image[8];
            Image chereterImg = loadImage("chereter.png");
            for (int i = 0; i < chereterFrames.length; i++) {
                // Cuts the strip into 8 slices: slice i starts at i * w / 8 and is w / 8 wide,
                // with integer division. A 400-pixel strip gives 50-pixel slices at 0, 50, ...,
                // 350; widths that are not a multiple of 8 leave a few columns out.
                chereterFrames[i] = Image.createImage(chereterImg, (i * chereterImg.getWidth()) / chereterFrames.length, 0, chereterImg.getWidth() / chereterFrames.length, chereterImg.getHeight(), Sprite.TRANS_NONE);
                // The turned copies are what enemy types 6, 7, 12, 14, 15 and 16 draw.
                chereterTurned[i] = transformImage(chereterFrames[i], Sprite.TRANS_ROT90);
            }
            blastFrames = new Image[7];
            Image blastImg = loadImage("Blast.png");
            for (int i = 0; i < blastFrames.length; i++) {
                // Same slicing with 7 frames; paint steps through them while car.blastFrame is
                // below 7.
                blastFrames[i] = Image.createImage(blastImg, (i * blastImg.getWidth()) / blastFrames.length, 0, blastImg.getWidth() / blastFrames.length, blastImg.getHeight(), Sprite.TRANS_NONE);
            }
            meterImages = new Image[4];
            for (int i = 0; i < meterImages.length; i++) {
                // meter0.png is the gauge drawn on every game frame; indices 1 to 3 are picked by
                // car.damage % 3 + 1.
                meterImages[i] = loadImage(new StringBuffer().append("meter").append(i).append(".png").toString());
            }
            // 166 frames: 83 loaded from 0.png to 82.png, then 83 flipped copies.
            carFrames = new Image[166];
            Image[] flipped = new Image[carFrames.length / 2];
            for (int i = 0; i < carFrames.length / 2; i++) {
                carFrames[i] = loadImage(new StringBuffer().append(i).append(".png").toString());
                // A mirror followed by a half turn, which amounts to a vertical flip.
                flipped[i] = transformImage(carFrames[i], Sprite.TRANS_MIRROR_ROT180);
            }
            // the second half of the frames are the mirrored first half in reverse order
            int idx = carFrames.length / 2;
            for (int i = carFrames.length / 2; i < carFrames.length; i++) {
                idx--;
                // Frame 83 + k is the flipped copy of frame 82 - k: frame 83 uses flipped[82] and
                // frame 165 uses flipped[0], so the second half runs back through the loaded
                // frames.
                carFrames[i] = flipped[idx];
            }
            // Scaled to 80 percent both ways, so a 50 by 50 source becomes 40 by 40; a null crack
            // image throws here and ends loadImages.
            crackImage = shrinkImage(loadImage("crack.png"), 0.8F, 0.8F);
            loadFonts();
            // instance already equals this, set by the constructor before this method ran.
            car = new PlayerCar(instance);
            bayCorners = new Vector2[4];
            for (int i = 0; i < bayCorners.length; i++) {
                bayCorners[i] = new Vector2(0.0F, 0.0F);
            }
            // Six enemy slots; setupLevel parks them all and then activates the ones a level
            // names.
            enemies = new Enemy[6];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Enemy();
            }
            // A fixed pool of 200 particles, each given the controller.
            particles = new Particle[200];
            for (int i = 0; i < particles.length; i++) {
                particles[i] = new Particle(game);
            }
            for (int i = 0; i < records.length; i++) {
                records[i] = 0;
            }
            // Replaces the zeroed defaults above with whatever the store holds.
            loadSavedData();
            // Only a new store is cleared, so saved settings and stars outlast a restart.
            if (store.store.getNumRecords() == 0) {
                // 19 equals slot 0 for sound plus the 18 record slots that saveState writes.
                store.clearScores(19);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Two digit strips of 11 slices each, cut the same way as the sprite strips. There is no try
     * here, so a failed load gives a null image and the slicing throws out to the catch in
     * loadImages.
     */
    private void loadFonts() {
        fontDigits = new Image[11];
        Image fontImg = loadImage("fontstrip.png");
        for (int i = 0; i < fontDigits.length; i++) {
            fontDigits[i] = Image.createImage(fontImg, (i * fontImg.getWidth()) / fontDigits.length, 0, fontImg.getWidth() / fontDigits.length, fontImg.getHeight(), Sprite.TRANS_NONE);
        }
        menuNumbers = new Image[11];
        Image menuImg = loadImage("menu_Numbars.png");
        for (int i = 0; i < menuNumbers.length; i++) {
            menuNumbers[i] = Image.createImage(menuImg, (i * menuImg.getWidth()) / menuNumbers.length, 0, menuImg.getWidth() / menuNumbers.length, menuImg.getHeight(), Sprite.TRANS_NONE);
        }
    }

    /**
     * Starts the state 15 loading screen: the intro car starts at the left edge x = -1, and
     * resetting frameCount makes paint call setupLevel on the 10th paint that follows.
     */
    final void beginIntro() {
        GameConfig.state = 15;
        game.introCarX = -1.0F;
        game.frameCount = 0;
    }

    /**
     * Resets the crack flags and enemies, places the car and the level's enemies, loads the
     * background and mask, and turns the mask's pixels into obstacles and bayCorners. A level
     * outside 1 to 18 matches no case, so the car keeps its last placement and every enemy stays
     * parked.
     */
    final void setupLevel() {
        GameConfig.state = 15;
        game.crackAtCarVisible = false;
        game.crackTwoVisible = false;
        game.crackOneVisible = false;
        for (int i = 0; i < enemies.length; i++) {
            // An off-screen position with type 0 parks a slot; paint's enemy switch has no case
            // for 0, so a parked slot draws nothing.
            enemies[i].init(-100.0F, -100.0F, 0.0F, 0.0F, 0);
        }
        // Slots not named in a case stay parked; level 17 is the one case that uses all six.
        switch (level) {
            case 1:
                car.place(0.4F, 0.0F, 180.0F);
                break;
            case 2:
                car.place(0.4F, -0.9F, 90.0F);
                break;
            case 3:
                car.place(0.4F, -0.9F, 90.0F);
                break;
            case 4:
                car.place(-0.8F, -0.7F, 360.0F);
                break;
            case 5:
                car.place(-0.8F, -0.9F, 360.0F);
                enemies[0].init(0.43F, -0.8F, 0.0F, 0.01F, 1);
                break;
            case 6:
                car.place(-0.8F, 0.4F, 360.0F);
                break;
            case 7:
                car.place(-0.8F, 0.3F, -90.0F);
                enemies[1].init(0.5F, 0.8F, 0.0F, -0.01F, 4);
                break;
            case 8:
                car.place(0.4F, 0.4F, -90.0F);
                enemies[0].init(0.43F, -0.8F, 0.0F, 0.01F, 1);
                break;
            case 9:
                car.place(0.8F, 0.9F, -180.0F);
                enemies[0].init(0.35F, 0.4F, 0.01F, 0.0F, 2);
                break;
            case 10:
                car.place(-0.2F, -0.7F, 360.0F);
                break;
            case 11:
                car.place(0.85F, 0.6F, 260.0F);
                enemies[0].init(-0.78F, -0.8F, 0.0F, 0.01F, 1);
                enemies[2].init(-0.68F, -0.17F, 0.01F, -0.0F, 7);
                break;
            case 12:
                car.place(-0.7F, -0.9F, 90.0F);
                enemies[0].init(0.7F, 0.6F, -0.01F, 0.0F, 3);
                enemies[1].init(0.18F, 0.0F, 0.0F, -0.01F, 5);
                break;
            case 13:
                car.place(0.45F, -0.8F, 180.0F);
                enemies[0].init(0.7F, 0.8F, -0.01F, 0.0F, 3);
                enemies[1].init(-0.9F, -0.8F, 0.01F, 0.0F, 2);
                enemies[2].init(-0.5F, 0.7F, 0.005F, -0.005F, 8);
                enemies[3].init(0.58F, -0.7F, 0.005F, -0.005F, 9);
                break;
            case 14:
                car.place(0.2F, -0.2F, 90.0F);
                enemies[0].init(0.7F, 0.8F, -0.01F, 0.0F, 3);
                enemies[1].init(-0.9F, -0.7F, 0.01F, 0.0F, 2);
                enemies[2].init(0.3F, 0.3F, 0.01F, -0.0F, 7);
                enemies[3].init(0.5F, -0.2F, 0.005F, -0.005F, 11);
                break;
            case 15:
                car.place(0.7F, -0.95F, 90.0F);
                enemies[1].init(-0.7F, 0.47F, 0.05F, -0.0F, 12);
                enemies[2].init(-0.7F, -0.2F, -0.05F, -0.0F, 12);
                break;
            case 16:
                car.place(0.0F, -0.6F, 90.0F);
                enemies[0].init(0.4F, -0.0F, -0.0F, -0.005F, 13);
                break;
            case 17:
                car.place(0.8F, 0.8F, -180.0F);
                enemies[2].init(0.7F, -0.05F, -0.01F, 0.0F, 3);
                enemies[1].init(-0.9F, 0.05F, 0.01F, 0.0F, 2);
                enemies[3].init(0.7F, -0.75F, -0.01F, 0.0F, 3);
                enemies[0].init(-0.9F, 0.85F, 0.01F, 0.0F, 2);
                enemies[4].init(-0.3F, 0.4F, 0.005F, -0.0F, 14);
                enemies[5].init(0.5F, -0.4F, 0.005F, -0.0F, 15);
                break;
            case 18:
                car.place(0.9F, 0.5F, 90.0F);
                enemies[0].init(0.7F, -0.87F, -0.01F, 0.0F, 3);
                enemies[1].init(-0.6F, 0.2F, 0.0F, -0.005F, 16);
                enemies[2].init(-0.3F, -0.5F, 0.005F, -0.008F, 17);
                break;
        }
        // Both file names follow level, so level 7 loads l7.png and b7.png. A missing background
        // leaves null, while a missing mask makes countOpaquePixels throw out of this method,
        // which has no try.
        background = loadImage(new StringBuffer().append("l").append(level).append(".png").toString());
        Image obstacleImg = loadImage(new StringBuffer().append("b").append(level).append(".png").toString());
        // The array is sized as opaque pixels minus four, one for each bay corner. A map with
        // fewer than four opaque pixels makes the size negative, and the allocation throws. Extra
        // red pixels leave trailing null entries. Fewer than four red pixels leaves more obstacle
        // pixels than slots.
        obstacles = new Vector2[countOpaquePixels(obstacleImg) - 4];
        // invIdx fills obstacles and pixIdx fills bayCorners; both rise in row-major scan order,
        // top row first.
        int invIdx = 0;
        int pixIdx = 0;
        int w = obstacleImg.getWidth();
        int h = obstacleImg.getHeight();
        int[] pixels = new int[w * h];
        // The buffer's stride is w, so pixel (x, y) is at y * w + x.
        obstacleImg.getRGB(pixels, 0, w, 0, 0, w, h);
        // pure red pixels mark the bay's corners, every other opaque pixel is an obstacle
        for (int y = 0; y < obstacleImg.getHeight(); y++) {
            for (int x = 0; x < obstacleImg.getWidth(); x++) {
                int color = pixels[y * w + x];
                if (color != 0) {
                    // -65536 is 0xFFFF0000, fully opaque pure red; any other shade or alpha counts
                    // as an obstacle.
                    if (color == -65536) {
                        // Only the first four red pixels in scan order become corners; later ones
                        // are skipped, yet each was counted in the array size.
                        if (bayCorners.length > pixIdx) {
                            Vector2 sp = bayCorners[pixIdx++];
                            // Mask pixel coordinates are divided by the screen size, not the
                            // mask's, so points land where they are drawn only when the mask
                            // matches the screen size.
                            sp.x = toWorldX(x);
                            sp.y = toWorldY(y);
                        }
                    } else {
                        if (obstacles.length <= invIdx) {
                            // This break ends only the current row; later rows are still scanned,
                            // so red corners further down are still recorded.
                            break;
                        }
                        obstacles[invIdx] = new Vector2(toWorldX(x), toWorldY(y));
                        invIdx++;
                    }
                }
            }
        }
        // The level clock starts here, on the 10th intro paint, so the remaining intro paints
        // count toward level time.
        levelStartTime = System.currentTimeMillis();
        starScaleA = 5.0F;
        starScaleB = 5.0F;
        starScaleC = 5.0F;
    }

    /**
     * Maps a pixel column to world x: 0 gives -1, the centre 0 and the right edge 1. On a 240-wide
     * screen, x = 60 gives (0.25 - 0.5) * 2 = -0.5.
     */
    private static float toWorldX(float px) {
        return (((px / GameConfig.screenWidthF) - 0.5F) * 2.0F);
    }

    /**
     * Same for rows with the sign flipped, so world y grows upward: row 0 gives 1 and the bottom
     * edge -1. On a 320-high screen, row 80 gives (0.25 - 0.5) * -2 = 0.5.
     */
    private static float toWorldY(float py) {
        return (((py / GameConfig.screenHeightF) - 0.5F) * -2.0F);
    }

    /**
     * Counts every pixel whose ARGB value is non-zero, which means anything but fully transparent
     * black. The red bay corners are included.
     */
    private static int countOpaquePixels(Image img) {
        int count = 0;
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int color = pixels[y * w + x];
                if (color != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A player that is PREFETCHED, the state stop() leaves it in and the one it returns to after
     * playing to the end, is closed and rebuilt from the resource, so play starts over rather than
     * resuming. paint calls this on every game frame; once the player is STARTED the call does
     * nothing. With sound off nothing happens, and a track already playing keeps playing.
     */
    public final void resumeBgMusic() {
        try {
            if (GameConfig.soundOn) {
                if (bgPlayer != null && bgPlayer.getState() == Player.PREFETCHED) {
                    bgPlayer.deallocate();
                    bgPlayer.close();
                    bgPlayer = Manager.createPlayer(getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                }
                if (bgPlayer.getState() != Player.STARTED) {
                    bgPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * stop leaves the player PREFETCHED, which the next resume call takes as its cue to rebuild
     * it; any exception is swallowed.
     */
    public final void pauseBgMusic() {
        try {
            bgPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Same rebuild-then-start steps as resumeBgMusic, for gw.mid, which paint plays on states 11
     * and 12.
     */
    public final void resumeWinMusic() {
        try {
            if (GameConfig.soundOn) {
                if (winPlayer != null && winPlayer.getState() == Player.PREFETCHED) {
                    winPlayer.deallocate();
                    winPlayer.close();
                    winPlayer = Manager.createPlayer(getClass().getResourceAsStream("/gw.mid"), "audio/midi");
                }
                if (winPlayer.getState() != Player.STARTED) {
                    winPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops gw.mid; paint calls this on every game frame so only the background track plays there.
     */
    public final void pauseWinMusic() {
        try {
            winPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as resumeBgMusic, for go.mid, which paint plays on state 8.
     */
    public final void resumeGameOverMusic() {
        try {
            if (GameConfig.soundOn) {
                if (gameOverPlayer != null && gameOverPlayer.getState() == Player.PREFETCHED) {
                    gameOverPlayer.deallocate();
                    gameOverPlayer.close();
                    gameOverPlayer = Manager.createPlayer(getClass().getResourceAsStream("/go.mid"), "audio/midi");
                }
                if (gameOverPlayer.getState() != Player.STARTED) {
                    gameOverPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops go.mid, called from the game, end and pause screens of paint and from
     * releaseResources.
     */
    public final void pauseGameOverMusic() {
        try {
            gameOverPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as resumeBgMusic, for blast.mid; no code in this class calls it, while paint's
     * end screens stop it.
     */
    public final void resumeBlastMusic() {
        try {
            if (GameConfig.soundOn) {
                if (blastPlayer != null && blastPlayer.getState() == Player.PREFETCHED) {
                    blastPlayer.deallocate();
                    blastPlayer.close();
                    blastPlayer = Manager.createPlayer(getClass().getResourceAsStream("/blast.mid"), "audio/midi");
                }
                if (blastPlayer.getState() != Player.STARTED) {
                    blastPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void pauseBlastMusic() {
        try {
            blastPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Forwards a key to the current screen's handler with 1 for a press. States 7 and 9 share a
     * handler, as do 8 and 12 and 11 and 14; state 0 and any unlisted state, including the loading
     * state 15, drop the key.
     */
    protected final void keyPressed(int code) {
        GameController g = game;
        int k = code;
        switch (GameConfig.state) {
            case 0:
                return;
            case 3:
                g.handleTitleKey(k, 1);
                return;
            case 4:
                g.handleSettingsKey(k, 1);
                return;
            case 5:
                g.handleGameKey(k, 1);
                return;
            case 7:
            case 9:
                g.handleInfoKey(k, 1);
                return;
            case 8:
            case 12:
                g.handleEndScreenKey(k, 1);
                return;
            case 10:
                g.handleLevelSelectKey(k, 1);
                return;
            case 11:
            case 14:
                g.handlePauseScreenKey(k, 1);
        }
    }

    /**
     * Mirrors keyPressed with 2 for a release, so a handler sees both halves of a key under one
     * state unless the state changes in between.
     */
    protected final void keyReleased(int code) {
        GameController g = game;
        int k = code;
        switch (GameConfig.state) {
            case 0:
                return;
            case 3:
                g.handleTitleKey(k, 2);
                return;
            case 4:
                g.handleSettingsKey(k, 2);
                return;
            case 5:
                g.handleGameKey(k, 2);
                return;
            case 7:
            case 9:
                g.handleInfoKey(k, 2);
                return;
            case 8:
            case 12:
                g.handleEndScreenKey(k, 2);
                return;
            case 10:
                g.handleLevelSelectKey(k, 2);
                return;
            case 11:
            case 14:
                g.handlePauseScreenKey(k, 2);
        }
    }

    /**
     * Pointer events carry 0 for press, 1 for drag and 2 for release; unlike keys they are passed
     * on in every state, with no state check here.
     */
    public final void pointerPressed(int x, int y) {
        game.handlePointer(0, x, y);
    }

    protected final void pointerDragged(int x, int y) {
        game.handlePointer(1, x, y);
    }

    public final void pointerReleased(int x, int y) {
        game.handlePointer(2, x, y);
    }

    /**
     * Each paint is also a simulation step: frameCount goes up once per call and times the logo,
     * intro, sprite animation and blast, and the game state calls updateGame. States change from
     * inside the switch, so the new screen draws on the next paint.
     */
    public final void paint(Graphics g) {
        if (backBuffer == null) {
            backBuffer = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        }
        // Cleared to black first, because screens such as the logo and intro draw over only part
        // of the buffer.
        Graphics gfx = backBuffer.getGraphics();
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, getWidth(), getHeight());
        GameController gc = game;
        Graphics dg = gfx;
        gc.frameCount++;
        switch (GameConfig.state) {
            case 0:
                gc.drawImage(dg, gc.canvas.logo, 0.0F, 0.0F);
                // frameCount is reset on leaving, so the logo stays up for 60 paints, about 1.5 s
                // given the 25 ms sleep in run.
                if (gc.frameCount > 60) {
                    GameConfig.state = 3;
                    gc.frameCount = 0;
                }
                break;
            case 3:
                Graphics dg2 = dg;
                gc.drawImage(dg2, gc.canvas.splashImage, 0.0F, 0.0F);
                if (gc.canvas.introTimer < 15) {
                    gc.canvas.introTimer++;
                } else {
                    gc.drawImage(dg2, gc.canvas.settingsButton, 0.88F, -0.4F);
                    gc.drawImage(dg2, gc.canvas.continueButton, 0.88F, -0.8F);
                    gc.drawImage(dg2, gc.canvas.exitButton, 0.88F, 0.8F);
                }
                // Highlight positions match the three buttons: 1 settings, 2 continue, 3 exit.
                switch (gc.canvas.selection) {
                    case 1:
                        gc.drawImage(dg2, gc.canvas.iconSelect, 0.88F, -0.4F);
                        break;
                    case 2:
                        gc.drawImage(dg2, gc.canvas.iconSelect, 0.88F, -0.8F);
                        break;
                    case 3:
                        gc.drawImage(dg2, gc.canvas.iconSelect, 0.88F, 0.8F);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                Graphics dg3 = dg;
                GameController.prepareScreen(dg3);
                gc.drawImage(dg3, gc.canvas.background, 0.0F, 0.0F);
                gc.drawImage(dg3, gc.canvas.boardImage, 0.0F, 0.0F);
                gc.drawImage(dg3, gc.canvas.settingImage, -0.03F, 0.32F);
                gc.drawImage(dg3, gc.canvas.pressImage, 0.0F, -0.5F);
                gc.drawImage(dg3, gc.canvas.backButton, -0.88F, 0.8F);
                // The sound icon previews the toggle: while the sound button (selection 2) is
                // highlighted it shows the opposite of the current setting; soundIcons[1] means on
                // and [0] off.
                if (GameConfig.soundOn) {
                    if (gc.canvas.selection != 2) {
                        gc.drawImage(dg3, gc.canvas.soundIcons[1], -0.33F, -0.3F);
                    } else {
                        gc.drawImage(dg3, gc.canvas.soundIcons[0], -0.33F, -0.3F);
                    }
                } else if (gc.canvas.selection == 2) {
                    gc.drawImage(dg3, gc.canvas.soundIcons[1], -0.33F, -0.3F);
                } else {
                    gc.drawImage(dg3, gc.canvas.soundIcons[0], -0.33F, -0.3F);
                }
                gc.drawImage(dg3, gc.canvas.aboutUs, 0.0F, -0.3F);
                gc.drawImage(dg3, gc.canvas.helpButton, 0.33F, -0.3F);
                switch (gc.canvas.selection) {
                    case 1:
                        gc.drawImage(dg3, gc.canvas.iconSelect, -0.88F, 0.8F);
                        break;
                    case 2:
                        gc.drawImage(dg3, gc.canvas.iconSelect, -0.33F, -0.3F);
                        break;
                    case 3:
                        gc.drawImage(dg3, gc.canvas.iconSelect, 0.0F, -0.3F);
                        break;
                    case 4:
                        gc.drawImage(dg3, gc.canvas.iconSelect, 0.33F, -0.3F);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                Graphics dg4 = dg;
                GameController.prepareScreen(dg4);
                gc.drawImage(dg4, gc.canvas.background, 0.0F, 0.0F);
                gc.drawEffects(dg4);
                // Each game paint stops the win and game-over tracks and starts the background
                // track if it is not already playing.
                gc.canvas.pauseWinMusic();
                gc.canvas.pauseGameOverMusic();
                gc.canvas.resumeBgMusic();
                if (gc.canvas.car.glowOn) {
                    // glowPulse bounces between about 0.2 and 1.5 in 0.05 steps: the step turns to
                    // -0.05 once the value exceeds 1.5 and to 0.05 once it falls below 0.2.
                    if (gc.canvas.car.glowPulse > 1.5D) {
                        gc.canvas.car.glowPulseStep = -0.05F;
                    }
                    if (gc.canvas.car.glowPulse < 0.2D) {
                        gc.canvas.car.glowPulseStep = 0.05F;
                    }
                    gc.canvas.car.glowPulse += gc.canvas.car.glowPulseStep;
                    // The glow sits ahead of the car along its angle in degrees, with a larger
                    // factor on y: at angle 0 it is offset 0.036 * scale in x only, at 90 by 0.06
                    // * scale in y only.
                    float gx = gc.canvas.car.x + ((float) Math.cos(Math.toRadians(gc.canvas.car.angle))) * 0.06F * gc.scale * 0.6F;
                    float gy = gc.canvas.car.y + ((float) Math.sin(Math.toRadians(gc.canvas.car.angle))) * 0.1F * gc.scale * 0.6F;
                    gc.drawImage(dg4, gc.canvas.carGlow, gx, gy);
                }
                gc.drawImage(dg4, gc.canvas.carFrames[gc.canvas.car.frame], gc.canvas.car.x, gc.canvas.car.y);
                // Crack overlays show only while damage is above 0, and each one also needs its
                // own flag.
                if (gc.canvas.car.damage > 0) {
                    if (gc.crackOneVisible) {
                        gc.drawImage(dg4, gc.canvas.crackImage, gc.crackOneX, gc.crackOneY);
                    }
                    if (gc.crackTwoVisible) {
                        gc.drawImage(dg4, gc.canvas.crackImage, gc.crackTwoX, gc.crackTwoY);
                    }
                    if (gc.crackAtCarVisible) {
                        gc.drawImage(dg4, gc.canvas.crackImage, gc.canvas.car.x, gc.canvas.car.y);
                    }
                }
                // Seven frames, the index advancing whenever frameCount is a multiple of 4, so
                // most frames hold for 4 paints and the first may show for fewer. At 7 or above
                // nothing is drawn.
                if (gc.canvas.car.blastFrame < 7) {
                    gc.drawImage(dg4, gc.canvas.blastFrames[gc.canvas.car.blastFrame], gc.canvas.car.x, gc.canvas.car.y);
                    if (gc.frameCount % 4 == 0) {
                        gc.canvas.car.blastFrame++;
                    }
                }
                for (int i = 0; i < gc.canvas.enemies.length; i++) {
                    // Type picks the sprite; type 0 and unlisted values draw nothing. Animated
                    // types show frame frameCount % 8, one step per paint; the turned set uses
                    // chereterFrames.length as the modulus, which equals its own length of 8.
                    switch (gc.canvas.enemies[i].type) {
                        case 1:
                            gc.drawImage(dg4, gc.canvas.oppImages[0][0], gc.canvas.enemies[i].x, gc.canvas.enemies[i].y);
                            break;
                        case 2:
                            gc.drawImage(dg4, gc.canvas.oppImages[1][1], gc.canvas.enemies[i].x, gc.canvas.enemies[i].y);
                            break;
                        case 3:
                            gc.drawImage(dg4, gc.canvas.oppImages[2][3], gc.canvas.enemies[i].x, gc.canvas.enemies[i].y);
                            break;
                        case 4:
                            gc.drawImage(dg4, gc.canvas.oppImages[3][2], gc.canvas.enemies[i].x, gc.canvas.enemies[i].y);
                            break;
                        case 5:
                        case 13:
                            gc.drawImage(dg4, gc.canvas.chereterFrames[gc.frameCount % gc.canvas.chereterFrames.length], gc.canvas.enemies[i].x, gc.canvas.enemies[i].y);
                            break;
                        case 6:
                        case 7:
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                            gc.drawImage(dg4, gc.canvas.chereterTurned[gc.frameCount % gc.canvas.chereterFrames.length], gc.canvas.enemies[i].x, gc.canvas.enemies[i].y);
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 17:
                        case 18:
                            gc.drawImage(dg4, gc.canvas.chereterFrames[gc.frameCount % gc.canvas.chereterFrames.length], gc.canvas.enemies[i].x, gc.canvas.enemies[i].y);
                            break;
                    }
                }
                gc.drawImage(dg4, gc.canvas.meterImages[0], -0.84F, 0.83F);
                // damage 0, 1 and 2 show meter1 to meter3; damage 3 wraps back to meter1.
                gc.drawImage(dg4, gc.canvas.meterImages[(gc.canvas.car.damage % 3) + 1], -0.84F, 0.88F);
                // Elapsed 125000 ms gives mins 2 and secs 5, shown as 02:05; minutes of 10 or more
                // get no padding, and seconds wrap at 60 while minutes keep growing.
                long diff = System.currentTimeMillis() - gc.canvas.levelStartTime;
                int mins = (int) (diff / 60000);
                String timeStr = new StringBuffer().append(mins).append(":").toString();
                if (mins < 10) {
                    timeStr = new StringBuffer().append("0").append(mins).append(":").toString();
                }
                int secs = ((int) (diff / 1000)) % 60;
                if (secs < 10) {
                    timeStr = new StringBuffer().append(timeStr).append("0").append(secs).toString();
                } else {
                    timeStr = new StringBuffer().append(timeStr).append(secs).toString();
                }
                gc.drawHudText(dg4, timeStr, -0.9F, 0.78F);
                // Only levels 4, 5, 12, 15, 16 and 18 draw the key marker, each at its own
                // position.
                switch (gc.canvas.level) {
                    case 4:
                        gc.drawImage(dg4, gc.canvas.keyImage, 0.35F, 0.68F);
                        break;
                    case 5:
                        gc.drawImage(dg4, gc.canvas.keyImage, -0.54F, -0.05F);
                        break;
                    case 12:
                        gc.drawImage(dg4, gc.canvas.keyImage, 0.05F, -0.86F);
                        break;
                    case 15:
                        gc.drawImage(dg4, gc.canvas.keyImage, 0.6F, 0.02F);
                        break;
                    case 16:
                        gc.drawImage(dg4, gc.canvas.keyImage, 0.7F, -0.39F);
                        break;
                    case 18:
                        gc.drawImage(dg4, gc.canvas.keyImage, 0.18F, 0.03F);
                        break;
                }
                gc.drawImage(dg4, gc.canvas.levelImage, -0.46F, 0.9F);
                gc.drawBoardText(dg4, new StringBuffer().append(gc.canvas.level).toString(), -0.18F, 0.9F);
                gc.drawImage(dg4, gc.canvas.pauseButton, 0.88F, 0.8F);
                if (gc.canvas.selection == 1) {
                    gc.drawImage(dg4, gc.canvas.iconSelect, 0.88F, 0.8F);
                }
                gc.drawImage(dg4, gc.canvas.gairImages[0], -0.88F, -0.4F);
                gc.drawImage(dg4, gc.canvas.gairImages[1], -0.88F, -0.8F);
                gc.drawImage(dg4, gc.canvas.gairImages[3], 0.58F, -0.8F);
                gc.drawImage(dg4, gc.canvas.gairImages[2], 0.88F, -0.8F);
                // updateGame runs after drawing, so each frame shows the positions from before
                // this step.
                gc.updateGame();
                break;
            case 7:
            case 9:
                Graphics dg5 = dg;
                GameController.prepareScreen(dg5);
                gc.drawImage(dg5, gc.canvas.background, 0.0F, 0.0F);
                // State 7 shows the help image alone; state 9 shows the board with the about
                // image.
                if (GameConfig.state == 7) {
                    gc.drawImage(dg5, gc.canvas.helpScreen, 0.0F, 0.0F);
                } else {
                    gc.drawImage(dg5, gc.canvas.boardImage, 0.0F, 0.0F);
                    gc.drawImage(dg5, gc.canvas.aboutImage, 0.0F, 0.0F);
                }
                gc.drawImage(dg5, gc.canvas.backButton, -0.88F, 0.8F);
                if (gc.canvas.selection == 1) {
                    gc.drawImage(dg5, gc.canvas.iconSelect, -0.88F, 0.8F);
                }
                break;
            case 8:
            case 12:
                Graphics dg6 = dg;
                GameController.prepareScreen(dg6);
                gc.drawImage(dg6, gc.canvas.background, 0.0F, 0.0F);
                gc.drawImage(dg6, gc.canvas.boardImage, 0.0F, 0.0F);
                gc.drawImage(dg6, gc.canvas.menuButton, -0.33F, -0.3F);
                gc.drawImage(dg6, gc.canvas.retryButton, 0.0F, -0.3F);
                // State 12 stops the other tracks, plays gw.mid and reveals the stars.
                if (GameConfig.state == 12) {
                    gc.canvas.pauseBgMusic();
                    gc.canvas.pauseGameOverMusic();
                    gc.canvas.pauseBlastMusic();
                    gc.canvas.resumeWinMusic();
                    gc.drawImage(dg6, gc.canvas.congratulationImage, -0.03F, 0.32F);
                    gc.drawImage(dg6, gc.canvas.fourImage, -0.19F, -0.5F);
                    gc.drawImage(dg6, gc.canvas.starBoardImage, 0.0F, 0.05F);
                    // Stars follow damage: 0 earns three, 1 two, 2 one, 3 or more none. Each star
                    // waits for the one before, since the second needs starScaleA below 1 and the
                    // third needs starScaleB below 1.
                    if (gc.canvas.car.damage < 3) {
                        gc.drawImage(dg6, gc.canvas.levelStarImage, -0.205F, 0.01F);
                        if (gc.canvas.starScaleA >= 1.0F) {
                            // 5 * 0.8^n first drops to 1 or less at n = 8 (about 0.84; n = 7 gives
                            // about 1.05), so the effect fires on the star's 8th paint, and 0.98
                            // then keeps the value below 1 so this block stops.
                            gc.canvas.starScaleA *= 0.8F;
                            if (gc.canvas.starScaleA <= 1.0F) {
                                gc.spawnStarEffect(-0.205F, 0.01F);
                                gc.canvas.starScaleA = 0.98F;
                            }
                        }
                    }
                    if (gc.canvas.car.damage < 2 && gc.canvas.starScaleA < 1.0F) {
                        gc.drawImage(dg6, gc.canvas.levelStarImage, -0.005F, 0.09F);
                        if (gc.canvas.starScaleB >= 1.0F) {
                            gc.canvas.starScaleB *= 0.8F;
                            if (gc.canvas.starScaleB <= 1.0F) {
                                gc.canvas.starScaleB = 0.98F;
                                gc.spawnStarEffect(-0.005F, 0.01F);
                            }
                        }
                    }
                    if (gc.canvas.car.damage <= 0 && gc.canvas.starScaleB < 1.0F) {
                        gc.drawImage(dg6, gc.canvas.levelStarImage, 0.205F, 0.015F);
                        if (gc.canvas.starScaleC >= 1.0F) {
                            gc.canvas.starScaleC *= 0.8F;
                            if (gc.canvas.starScaleC <= 1.0F) {
                                gc.spawnStarEffect(0.205F, 0.01F);
                                gc.canvas.starScaleC = 0.98F;
                            }
                        }
                    }
                }
                // State 8 stops the other tracks, plays go.mid and shows the level number and a
                // time formatted from levelStartTime.
                if (GameConfig.state == 8) {
                    gc.canvas.pauseBgMusic();
                    gc.canvas.pauseWinMusic();
                    gc.canvas.pauseBlastMusic();
                    gc.canvas.resumeGameOverMusic();
                    gc.drawImage(dg6, gc.canvas.gameOverImage, -0.03F, 0.32F);
                    gc.drawImage(dg6, gc.canvas.fourImage, -0.19F, -0.5F);
                    gc.drawImage(dg6, gc.canvas.timeScoreBoard, -0.26F, -0.02F);
                    gc.drawBoardText(dg6, new StringBuffer().append(gc.canvas.level).toString(), 0.02F, 0.07F);
                    int mins2 = (int) (gc.canvas.levelStartTime / 60000);
                    String timeStr2 = new StringBuffer().append(mins2).append(":").toString();
                    if (mins2 < 10) {
                        timeStr2 = new StringBuffer().append("0").append(mins2).append(":").toString();
                    }
                    int secs2 = ((int) (gc.canvas.levelStartTime / 1000)) % 60;
                    if (secs2 < 10) {
                        timeStr2 = new StringBuffer().append(timeStr2).append("0").append(secs2).toString();
                    } else {
                        timeStr2 = new StringBuffer().append(timeStr2).append(secs2).toString();
                    }
                    gc.drawBoardText(dg6, timeStr2, 0.02F, -0.099F);
                }
                // Effects are drawn after the board and stars so spawned bursts appear on top.
                gc.drawEffects(dg6);
                switch (gc.canvas.selection) {
                    case 1:
                        gc.drawImage(dg6, gc.canvas.iconSelect, -0.33F, -0.3F);
                        break;
                    case 2:
                        gc.drawImage(dg6, gc.canvas.iconSelect, 0.0F, -0.3F);
                        break;
                    case 3:
                        gc.drawImage(dg6, gc.canvas.iconSelect, 0.33F, -0.3F);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                gc.drawLevelSelect(dg);
                break;
            case 11:
            case 14:
                Graphics dg7 = dg;
                GameController.prepareScreen(dg7);
                gc.drawImage(dg7, gc.canvas.background, 0.0F, 0.0F);
                gc.drawImage(dg7, gc.canvas.boardImage, 0.0F, 0.0F);
                gc.drawImage(dg7, gc.canvas.menuButton, -0.33F, -0.3F);
                gc.drawImage(dg7, gc.canvas.retryButton, 0.0F, -0.3F);
                // State 11 uses the same star sequence as state 12 and shares the same starScale
                // fields.
                if (GameConfig.state == 11) {
                    gc.canvas.pauseBgMusic();
                    gc.canvas.pauseGameOverMusic();
                    gc.canvas.pauseBlastMusic();
                    gc.canvas.resumeWinMusic();
                    gc.drawImage(dg7, gc.canvas.levelCompleteImage, -0.0F, 0.32F);
                    gc.drawImage(dg7, gc.canvas.pressImage, 0.0F, -0.5F);
                    gc.drawImage(dg7, gc.canvas.nextButton, 0.33F, -0.3F);
                    gc.drawImage(dg7, gc.canvas.starBoardImage, 0.0F, 0.05F);
                    if (gc.canvas.car.damage < 3) {
                        gc.drawImage(dg7, gc.canvas.levelStarImage, -0.205F, 0.01F);
                        if (gc.canvas.starScaleA >= 1.0F) {
                            gc.canvas.starScaleA *= 0.8F;
                            if (gc.canvas.starScaleA <= 1.0F) {
                                gc.spawnStarEffect(-0.205F, 0.01F);
                                gc.canvas.starScaleA = 0.98F;
                            }
                        }
                    }
                    if (gc.canvas.car.damage < 2 && gc.canvas.starScaleA < 1.0F) {
                        gc.drawImage(dg7, gc.canvas.levelStarImage, -0.005F, 0.09F);
                        if (gc.canvas.starScaleB >= 1.0F) {
                            gc.canvas.starScaleB *= 0.8F;
                            if (gc.canvas.starScaleB <= 1.0F) {
                                gc.canvas.starScaleB = 0.98F;
                                gc.spawnStarEffect(-0.005F, 0.01F);
                            }
                        }
                    }
                    if (gc.canvas.car.damage <= 0 && gc.canvas.starScaleB < 1.0F) {
                        gc.drawImage(dg7, gc.canvas.levelStarImage, 0.205F, 0.015F);
                        if (gc.canvas.starScaleC >= 1.0F) {
                            gc.canvas.starScaleC *= 0.8F;
                            if (gc.canvas.starScaleC <= 1.0F) {
                                gc.spawnStarEffect(0.205F, 0.01F);
                                gc.canvas.starScaleC = 0.98F;
                            }
                        }
                    }
                }
                // State 14 stops all four tracks and starts none.
                if (GameConfig.state == 14) {
                    gc.canvas.pauseBgMusic();
                    gc.canvas.pauseWinMusic();
                    gc.canvas.pauseGameOverMusic();
                    gc.canvas.pauseBlastMusic();
                    gc.drawImage(dg7, gc.canvas.gamePausedImage, -0.03F, 0.32F);
                    gc.drawImage(dg7, gc.canvas.pressImage, 0.0F, -0.5F);
                    gc.drawImage(dg7, gc.canvas.continueButton, 0.33F, -0.3F);
                }
                gc.drawEffects(dg7);
                switch (gc.canvas.selection) {
                    case 1:
                        gc.drawImage(dg7, gc.canvas.iconSelect, -0.33F, -0.3F);
                        break;
                    case 2:
                        gc.drawImage(dg7, gc.canvas.iconSelect, 0.0F, -0.3F);
                        break;
                    case 3:
                        gc.drawImage(dg7, gc.canvas.iconSelect, 0.33F, -0.3F);
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                // A car drives from x = -1 at 0.065 per paint, with two lights ahead of it.
                // setupLevel runs on the 10th paint after beginIntro, and the car passes x = 1 on
                // the 31st (-1 + 31 * 0.065 = 1.015), when play starts in state 5.
                gc.drawImage(dg, gc.canvas.carFrames[0], gc.introCarX, -0.9F);
                gc.drawImage(dg, gc.canvas.carLight, gc.introCarX + 0.133F, -0.87F);
                gc.drawImage(dg, gc.canvas.carLight, gc.introCarX + 0.133F, -0.92F);
                gc.drawImage(dg, gc.canvas.loadingImage, 0.0F, -0.9F);
                if (gc.frameCount == 10) {
                    gc.canvas.setupLevel();
                }
                gc.introCarX += 0.065F;
                if (gc.introCarX > 1.0F) {
                    GameConfig.state = 5;
                }
                break;
            default:
                break;
        }
        // Anchor 0 is treated as top-left, so the buffer covers the screen from its corner.
        g.drawImage(backBuffer, 0, 0, 0);
        Runtime.getRuntime().gc();
    }

    /**
     * Each pass sleeps 25 ms and then asks for a repaint, so at most about 40 frames a second are
     * requested. An interrupt during the sleep, or one set beforehand, which makes the next sleep
     * throw at once, ends the loop.
     */
    public final void run() {
        thread = Thread.currentThread();
        while (true) {
            try {
                Thread.sleep(25L);
                repaint();
                Runtime.getRuntime().gc();
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /**
     * The leading / resolves the name from the root of the application's resources; any failure
     * returns null instead of throwing.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(path).toString());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Copies the whole image under a Sprite transform; a null source or any other error returns
     * null.
     */
    private static Image transformImage(Image src, int trans) {
        try {
            return Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(), trans);
        } catch (Exception ex) {
            return null;
        }
    }

    // nearest-neighbour shrink to sx times the source width and sy times its height
    private static Image shrinkImage(Image src, double sx, double sy) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int nw = (int) (sx * sw);
        int nh = (int) (sy * sh);
        int[] srcBuf = new int[sh * sw];
        src.getRGB(srcBuf, 0, sw, 0, 0, sw, sh);
        int[] dstBuf = new int[nw * nh];
        int idx = 0;
        int si = 0;
        // Each output pixel moves si by xStep, and nw2 gathers xRem until it reaches nw, which
        // adds one extra column. For width 50 to 40, xStep is 1 and xRem 10, so one source column
        // is skipped every 4 output pixels and 40 outputs span all 50 columns.
        int xStep = sw / nw;
        int xRem = sw % nw;
        int yStep = (sh / nh) * sw;
        int yRem = sh % nh;
        int nh2 = 0;
        for (int y = nh; y > 0; y--) {
            int nw2 = 0;
            for (int x = nw; x > 0; x--) {
                dstBuf[idx++] = srcBuf[si];
                si += xStep;
                nw2 += xRem;
                if (nw2 >= nw) {
                    nw2 -= nw;
                    si++;
                }
            }
            // The inner loop advances si by exactly sw (nw * xStep + xRem), leaving it at the
            // start of the next source row; adding yStep - sw lands sh / nh rows below the row
            // just sampled, and nh2 adds an extra row the same way nw2 adds columns.
            si += yStep - sw;
            nh2 += yRem;
            if (nh2 >= nh) {
                nh2 -= nh;
                si += sw;
            }
        }
        return Image.createRGBImage(dstBuf, nw, nh, true);
    }

    /**
     * Only a hide during play (state 5) acts: it moves to the paused state 14 and turns
     * levelStartTime into elapsed ms, so a level started at T and hidden at T + 30000 stores
     * 30000.
     */
    protected final void hideNotify() {
        if (GameConfig.state == 5) {
            GameConfig.state = 14;
            levelStartTime = System.currentTimeMillis() - levelStartTime;
        }
    }

    protected final void showNotify() {
    }

    /**
     * Interrupts the repaint thread, which ends run.
     */
    final void stopThread() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Writes the sound setting to slot 0 and the records to slots 1 to 18, the reverse of
     * loadSavedData.
     */
    final void saveState() {
        // Slot 0 takes the sound flag and slot i + 1 takes records[i], the layout loadSavedData
        // reads back.
        saveRecord(soundEnabled, 0);
        for (int i = 0; i < records.length; i++) {
            saveRecord(records[i], i + 1);
        }
    }

    /**
     * Stops all four players without closing them, so the resume methods can still use them.
     */
    final void releaseResources() {
        pauseBgMusic();
        pauseWinMusic();
        pauseGameOverMusic();
        pauseBlastMusic();
    }

    /**
     * Starts a new repaint thread, so the screen still moves once the phone resumes the MIDlet.
     */
    final void resumeTimers() {
        new Thread(this).start();
    }

    /**
     * Ends the MIDlet at once without calling saveState, so any setting to keep must be saved
     * before this call.
     */
    final void exitApp() {
        midlet.notifyDestroyed();
    }

    /**
     * A stored 0 or 1 turns sound on, and any other value turns it off.
     */
    private void loadSavedData() {
        soundEnabled = store.getScore(0);
        if (soundEnabled == 0) {
            soundEnabled = 1;
        }
        GameConfig.soundOn = soundEnabled == 1;
        for (int i = 0; i < records.length; i++) {
            records[i] = store.getScore(i + 1);
        }
    }

    /**
     * Writes value as a 4-byte big-endian int over record id slot + 1, since record store ids
     * start at 1: slot 0 goes to record 1, slot 18 to record 19. setRecord only replaces an
     * existing record, and any failure is swallowed, so the value is then lost.
     */
    final void saveRecord(int value, int slot) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(value);
            dos.flush();
            byte[] data = baos.toByteArray();
            store.store.setRecord(slot + 1, data, 0, data.length);
            baos.reset();
            baos.close();
            dos.close();
        } catch (Exception e) {
        }
    }
}
