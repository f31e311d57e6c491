package game;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.Golf;

public final class GolfCanvas extends Canvas implements Runnable {

    public static int screenWidth;

    public static int screenHeight;

    private int state;

    private int returnState;

    private Thread gameThread;

    public volatile boolean running;

    private boolean paused;

    private long stateStart;

    private long pauseStart = 0L;

    private int languageIndex;

    private Font fontLarge;

    private Font fontSmall;

    private Font fontTiny;

    private Font fontMedium;

    private int lastKeyCode;
    private int lastGameAction;
    private boolean keyPressedFlag;
    private boolean keyReleasedFlag;

    private String[] strings;
    private int helpLastPage;
    private int creditsLastPage;
    private int modeLockedLastPage;
    private int courseLockedLastPage;

    private int frameDelay;
    private byte course;
    private byte hole;
    private byte gameMode;
    private Ball[] balls;

    private TileMap map;

    private int playerCount;
    private int currentBall;
    private boolean timedShot;
    private boolean effectPlaying;

    private long countdownStart;

    private long messageTimer;

    private Animation wormSprite;

    private Animation holeSprite;

    private Animation ballSprite;

    private Animation explosionSprite;

    private Animation celebrateSprite;

    private Animation jumpSprite;

    private long timeoutStamp;

    private byte aimDirection;

    private int meterPos;

    private int meterStep;

    private boolean swingReady;
    private boolean meterRunning;

    private int holeX;

    private int holeY;
    private int jumpVelocity;
    private int idleDelay;

    private long idleStart;

    private int idleCounter;

    private byte[] parPerHole;

    private boolean windEnabled;

    public Random random;

    private int finishedCount;

    private int scrollSpeed;

    private byte swingFrame = 9;
    private boolean facingLeft;
    private int turnCameraX;
    private int turnBallScreenX;
    private boolean courseUnlocked;
    private boolean windActive;

    private int lieStartY;

    private int lieCurrentY;

    private boolean saving;

    private Image spriteSheet;

    private Image[] explosionFrames;

    private Image wormImage;

    private Image frenchMarkerImage;

    private short marginTop = 8;
    private short listTop = 30;

    private short rowHeight = 18;
    private short scoreTop = 20;

    private short scoreRowGap = 18;

    private int fieldHeight = 24;

    private short lineGap = 17;

    private int pageSize;

    private int flagX;

    private byte flagWidth = 12;

    private byte flagHeight = 9;

    private boolean textsWrapped = false;

    public String[] firstNamesSetA = {
            "Eric", "Nigel", "Dwayne", "Boris", "Adam", "Keith", "Bruce", "Joe", "Jake"
    };
    public String[] firstNamesSetB = {
            "Tom", "Philip", "Ben", "George", "Harry", "Steven", "Daniel", "James", "Dennis"
    };

    public String[] firstNamesSetC = {
            "Jack", "Terry", "Charlie", "Graham", "Sandro", "Darren", "Simon", "Oliver", "Russ"
    };

    // Starting aim per course and hole: 0 aims right, anything else aims left.
    public byte[][] holeDirections = {
            {0, -1, 0, 0, 0, -1, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, -1, 0, 0},
            {0, -1, 0, 0, 0, 0, -1, 0, 0}
    };

    public static boolean languageSelected = false;

    private boolean showingAd = false;

    private long lastPaint;

    private int paintTimeout = 4000;

    private boolean musicRestartPending = false;

    private long musicRestartAt;

    private byte loadingStep = 0;

    private int loadBarWidth;

    public DataInputStream dataStream;

    private String headline;

    private String subline;

    public Image menuBackground;

    public boolean musicInterrupted = false;

    public boolean inIntro = true;

    private int textOffset = -3;

    private int ballX;

    private int ballY;

    private int velX;

    private int velY;

    private int aimAngle;

    private int spin;
    private int bounceState;

    private byte tileRow;

    private byte tileCol;

    private byte lieType;
    private int aimDx;
    private int aimDy;

    private byte stuckCount;

    private int nextX;

    private int nextY;

    private int respawnX;

    private int respawnY;

    private int windPower;

    private boolean holedIn;

    private boolean shotOver;

    private boolean outOfBounds;

    private boolean inWater;

    private boolean collided;

    private int frictionScale = Golf.parseFixed("0.92");

    public String[] highScoreNames;

    public int[] highScores;

    public byte[] unlockedFlags;

    private int[] menuItems;

    private int menuCount;

    private int menuFirst;

    private int menuEnd;

    private int menuSel;

    private int softKeyLeft;

    private int softKeyRight;

    private int screenId;

    private int backScreen;

    public static boolean musicOn;

    public static boolean soundOn;

    public static boolean vibrateOn;
    public static boolean hintsOn;

    private String scrollText;

    private int textScroll;

    private Image logoImage;

    private int caretPos;
    private int textLength;

    private int lastTextKey;

    private int charIndex;

    private boolean charPending;

    private long lastTypeTime;

    private StringBuffer textBuilder;

    public GolfCanvas() {
        setFullScreenMode(true);
        screenWidth = 128;
        screenHeight = 160;
        gameThread = new Thread(this);
        fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontTiny = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        loadBarWidth = screenWidth - (screenWidth >> 3);
        wormSprite = new Animation(0, 0, 29, 25, 4, false);
        holeSprite = new Animation(0, 24, 16, 36, 5, false);
        ballSprite = new Animation(147, 60, 8, 8, 1, false);
        explosionSprite = new Animation(0, 0, 32, 32, 1, false);
        celebrateSprite = new Animation(112, 24, 24, 36, 1, false);
        jumpSprite = new Animation(0, 0, 24, 24, 2, false);
        wormSprite.setSequence(0, 0, 7, 80);
        wormSprite.setSequence(1, 7, 14, 80);
        wormSprite.setSequence(2, 0, 3, 80);
        wormSprite.setSequence(3, 14, 16, 80);
        holeSprite.setSequence(0, 0, 0, 80);
        holeSprite.setSequence(1, 1, 1, 80);
        holeSprite.setSequence(2, 2, 2, 80);
        holeSprite.setSequence(3, 3, 3, 80);
        holeSprite.setSequence(4, 4, 6, 80);
        celebrateSprite.setSequence(0, 0, 2, 80);
        jumpSprite.setSequence(0, 0, 1, 80);
        jumpSprite.setSequence(1, 2, 6, 80);
        ballSprite.setSequence(0, 0, 7, 120);
        explosionSprite.setSequence(0, 0, 7, 100);
        map = new TileMap(screenWidth, screenHeight);
        gameMode = 0;
        playerCount = 1;
        random = new Random(System.currentTimeMillis());
        strings = new String[66];
        strings[59] = "LANGUAGE";
        strings[60] = "ENGLISH";
        strings[61] = "ESPA\u00d1OL";
        strings[62] = "FRAN\u00c7AIS";
        strings[63] = "ITALIANO";
        strings[64] = "DEUTSCH";
        strings[65] = "Select";
        aimAngle = Golf.toFixed(45);
        windPower = 0;
        pageSize = (screenHeight - listTop - 28) / lineGap;
        flagX = (screenWidth - fontSmall.stringWidth(strings[60])) / 2 - (flagWidth >> 1) -
                flagWidth - 4;
        initialize();
        lastPaint = System.currentTimeMillis() + 5000L;
    }

    public final void stopThread() {
        gameThread = null;
    }

    public final void showNotify() {
        if (!paused && !running) {
            paused = true;
            running = true;
            gameThread.start();
            if (!languageSelected) {
                Golf.playMusic();
            }
        }
        if (musicInterrupted) {
            Golf.music.prepare(true);
            Golf.playMusic();
            musicInterrupted = false;
        }
    }

    public final void hideNotify() {
        Golf.stopMusic();
        if (screenId == -1 || screenId == 101 || screenId == 255 ||
                screenId == 103 || screenId == 59 && inIntro) {
            musicInterrupted = true;
        }
        if (!paused) {
            pauseGame();
            repaint();
        }
    }

    private void pauseGame() {
        paused = true;
        pauseStart = System.currentTimeMillis();
        setScreen(54);
    }

    private void resumeGame() {
        paused = false;
        countdownStart += System.currentTimeMillis() - pauseStart;
    }

    private void loadImages() {
        try {
            spriteSheet = Image.createImage("/sprites.png");
            wormImage = Image.createImage("/worm.png");
            explosionFrames = new Image[7];
            for (int i = 1; i <= explosionFrames.length; i++) {
                explosionFrames[i - 1] = Image.createImage("/explosion0" + i + ".png");
            }
            wormSprite.setImage(wormImage);
            holeSprite.setImage(spriteSheet);
            ballSprite.setImage(spriteSheet);
            explosionSprite.setImage(spriteSheet);
            celebrateSprite.setImage(spriteSheet);
            jumpSprite.setImage(spriteSheet);
        } catch (Exception e) {
        }
    }

    // Loads the selected language in steps so the loading bar can advance between them.
    private void loadLanguage(byte step) {
        try {
            switch (step) {
                case 0: {
                    dataStream = null;
                    String path;
                    switch (languageIndex - 60) {
                        case 1:
                            path = "/es.utf";
                            break;
                        case 2:
                            path = "/fr.utf";
                            break;
                        case 3:
                            path = "/it.utf";
                            break;
                        case 4:
                            path = "/de.utf";
                            break;
                        default:
                            path = "/en.utf";
                            break;
                    }
                    dataStream = new DataInputStream(getClass().getResourceAsStream(path));
                    break;
                }
                case 1:
                    for (int i = 0; i < 59; i++) {
                        if (dataStream.readShort() > 0) {
                            strings[i] = dataStream.readUTF();
                        } else {
                            strings[i] = "";
                        }
                    }
                    break;
                case 2: {
                    helpLastPage = dataStream.readShort();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < helpLastPage; i++) {
                        sb.append(dataStream.readUTF());
                        sb.append(";");
                    }
                    Golf.helpText = sb.toString();
                    if (helpLastPage % pageSize == 0) {
                        helpLastPage -= pageSize;
                    } else {
                        helpLastPage -= helpLastPage % pageSize;
                    }
                    break;
                }
                case 3: {
                    modeLockedLastPage = dataStream.readShort();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < modeLockedLastPage; i++) {
                        sb.append(dataStream.readUTF());
                        sb.append(";");
                    }
                    Golf.modeLockedText = sb.toString();
                    if (modeLockedLastPage % pageSize == 0) {
                        modeLockedLastPage -= pageSize;
                    } else {
                        modeLockedLastPage -= modeLockedLastPage % pageSize;
                    }
                    break;
                }
                case 4: {
                    courseLockedLastPage = dataStream.readShort();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < courseLockedLastPage; i++) {
                        sb.append(dataStream.readUTF());
                        sb.append(";");
                    }
                    Golf.courseLockedText = sb.toString();
                    if (courseLockedLastPage % pageSize == 0) {
                        courseLockedLastPage -= pageSize;
                    } else {
                        courseLockedLastPage -= courseLockedLastPage % pageSize;
                    }
                    dataStream.close();
                    break;
                }
                case 5: {
                    textsWrapped = false;
                    String path;
                    switch (languageIndex - 60) {
                        case 1:
                            path = "/esc.utf";
                            break;
                        case 2:
                            path = "/frc.utf";
                            break;
                        case 3:
                            path = "/itc.utf";
                            break;
                        case 4:
                            path = "/dec.utf";
                            break;
                        default:
                            path = "/engc.utf";
                            break;
                    }
                    dataStream = new DataInputStream(getClass().getResourceAsStream(path));
                    StringBuffer sb = new StringBuffer();
                    creditsLastPage = dataStream.readShort();
                    for (int i = 0; i < creditsLastPage; i++) {
                        sb.append(dataStream.readUTF());
                        sb.append(";");
                    }
                    dataStream.close();
                    dataStream = null;
                    sb.append("||");
                    sb.append("Ver. " + Golf.version);
                    Golf.creditsText = sb.toString();
                    dataStream.close();
                    dataStream = null;
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
        }
        if (step == 6) {
            if (languageIndex == 62) {
                if (frenchMarkerImage == null) {
                    try {
                        frenchMarkerImage = Image.createImage("/fp.png");
                    } catch (Exception e) {
                        return;
                    }
                }
            } else {
                frenchMarkerImage = null;
            }
        }
    }

    private void startGame() {
        resumeGame();
        hole = 1;
        currentBall = 1;
        courseUnlocked = false;
        loadHole();
        map.setTheme(course);
    }

    private void setState(int newState) {
        switch (newState) {
            case 5:
                if (course == 1) {
                    headline = strings[29];
                } else if (course == 2) {
                    headline = strings[30];
                } else {
                    headline = strings[31];
                }

                if (fontSmall.stringWidth(headline + " : " + strings[33] + " " + hole) > screenWidth) {
                    subline = strings[33] + " " + hole;
                } else {
                    headline = headline + " : " + strings[33] + " " + hole;
                    subline = null;
                }
                break;
            default:
                break;
        }
        state = newState;
    }

    private void setWindEnabled(int enabled) {
        if (enabled == 1) {
            windEnabled = true;
        } else {
            windEnabled = false;
            windPower = 0;
        }
    }

    private void selectCourse(int selected) {
        course = (byte) selected;
        if (selected == 1) {
            parPerHole = new byte[]{3, 3, 4, 5, 4, 6, 9, 3, 3};
            return;
        }
        if (selected == 2) {
            parPerHole = new byte[]{5, 3, 3, 4, 5, 6, 4, 6, 5};
        } else {
            parPerHole = new byte[]{3, 5, 3, 4, 5, 5, 5, 8, 5};
        }
    }

    private void createBalls(int count) {
        balls = null;
        System.gc();
        balls = new Ball[count + 1];
        for (int i = 0; i <= count; i++) {
            balls[i] = new Ball();
        }
    }

    private void setBallName(int index, String name) {
        balls[index].name = name;
    }

    private void nextHole() {
        if (++hole > 9) {
            hole = 1;
            finishRound();
            return;
        }
        loadHole();
    }

    private void finishRound() {
        state = 9;
        saving = true;
        courseUnlocked = false;
        repaint();
        serviceRepaints();
        if (unlockedFlags[course] == 0 ||
                (windEnabled && course < 3 && unlockedFlags[course + 3] == 0)) {
            // A player at or under par unlocks the next course.
            for (int i = balls.length - 1; i > 0; i--) {
                if (balls[i].score > 0) {
                    continue;
                }
                courseUnlocked = true;
                if (windEnabled) {
                    unlockedFlags[course + 3] = 1;
                } else {
                    unlockedFlags[course] = 1;
                }
                break;
            }

            saveGame();
        }
        saving = false;
        updateHighScores();
    }

    private void randomizeWind() {
        windPower = (random.nextInt() % 2 == 0 ? -1 : 1) *
                Golf.toFixed(Math.abs(random.nextInt() % 3) + 1);
        windPower *= 15;
        windActive = true;
    }

    private void loadHole() {
        state = 1;
        finishedCount = 0;
        if (windEnabled) {
            randomizeWind();
        }
        try {
            int block = (hole - 1) / 3 + 1;
            DataInputStream stream =
                    new DataInputStream(getClass().getResourceAsStream(
                            "/map" + course + block + ".dat"));
            int index;
            if ((index = hole % 3) == 0) {
                index = 3;
            }
            for (int k = 1; k < index; k++) {
                stream.skipBytes(stream.readShort());
            }

            map.load(stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        for (int i = balls.length - 1; i >= 0; i--) {
            balls[i].strokes = 1;
            if (i > 0) {
                balls[i].setPosition(map.teeX, map.teeY + 16384);
            } else {
                holeX = map.holeX;
                holeY = map.holeY;
                balls[i].setPosition(map.holeX, map.holeY);
            }
        }

        if (holeDirections[course - 1][hole - 1] == 0) {
            aimAngle = Golf.toFixed(45);
        } else {
            aimAngle = Golf.toFixed(135);
        }
        placeBall(map.teeX, map.teeY, course);
        map.centerOn(ballX, ballY, aimAngle, true);
        currentBall = 1;
        timedShot = false;
        countdownStart = 0L;
        aimDirection = 0;
        jumpVelocity = 0;

        wormSprite.play(0, 0, 0, false, false);
        holeSprite.play(0, 0, 0, false, false);
        explosionSprite.play(0, 0, 0, false, false);

        scheduleIdleAnimation(0);
        idleCounter = 1;
        stateStart = System.currentTimeMillis();
    }

    private void startShot() {
        balls[currentBall].setPosition(balls[currentBall].x, balls[currentBall].y);
        placeBall(balls[currentBall].x, balls[currentBall].y - 16384, course);
        if (lieType == 3) {
            if (balls[currentBall].x < holeX) {
                aimDirection = 1;
            } else {
                aimDirection = -1;
            }
        } else {
            aimDirection = 0;
        }
        facingLeft = prepareShot(aimDirection);
        map.centerOn(ballX, ballY, aimAngle, true);
        wormSprite.play(0, 0, 0, false, false);
        balls[currentBall].animFrame = ballSprite.play(0, 0, 0, false, false);
        balls[currentBall].animTime = ballSprite.frameTime;
        meterPos = 1;
        meterStep = 1;
        swingReady = false;
        timedShot = false;
        effectPlaying = false;
        meterRunning = false;
        windActive = true;
        state = 2;
    }

    private void beginSwing() {
        aimDirection = 0;
        if (lieType == 3) {
            wormSprite.play(3, 1, 0, false, false);
            swingFrame = 14;
        } else {
            wormSprite.play(1, 1, 0, false, false);
            swingFrame = 9;
        }
        swingReady = true;
        if (timedShot) {
            countdownStart = System.currentTimeMillis();
        }
    }

    private void updateBall() {
        stepBall();
        if (Golf.mul(Math.abs(velX), frameDelay) < 512 &&
                Golf.mul(Math.abs(velY), frameDelay) < 512) {
            balls[currentBall].animFrame = ballSprite.play(0, 0, 0, false, false);
            balls[currentBall].animTime = ballSprite.frameTime;
        } else {
            ballSprite.restore(balls[currentBall].animFrame, balls[currentBall].animTime);
            balls[currentBall].animFrame = ballSprite.play(0, 1, 1, true, false);
            balls[currentBall].animTime = ballSprite.frameTime;
        }
        if (timedShot) {
            if (shotOver) {
                balls[currentBall].animFrame = ballSprite.play(0, 0, 0, false, false);
                balls[currentBall].animTime = ballSprite.frameTime;
            }
            if (!holedIn && !effectPlaying) {
                return;
            }
        }
        if (shotOver) {
            balls[currentBall].animFrame = ballSprite.play(0, 0, 0, false, false);
            balls[currentBall].animTime = ballSprite.frameTime;
            if (holedIn) {
                balls[currentBall].finished = true;
                finishedCount++;
                balls[currentBall].recordHole(hole - 1, parPerHole[hole - 1], timedShot);
                if (finishedCount != balls.length - 1 && !timedShot) {
                    state = 10;
                    timeoutStamp = System.currentTimeMillis();
                    return;
                }
                explosionSprite.play(0, 1, 0, true, false);
                effectPlaying = true;
                jumpVelocity = -1966080;
                state = 7;
                Golf.playHoleSound();
                celebrateSprite.play(0, 1, 1, false, false);
                jumpSprite.play(0, 1, 1, false, false);
                return;
            }
            balls[currentBall].strokes++;
            if (balls[currentBall].strokes >= 12) {
                balls[currentBall].finished = true;
                finishedCount++;
                balls[currentBall].recordHole(hole - 1, parPerHole[hole - 1], timedShot);
                state = 10;
                timeoutStamp = System.currentTimeMillis();
                return;
            }
            if (inWater) {
                state = 11;
                messageTimer = System.currentTimeMillis();
            } else if (!outOfBounds) {
                balls[currentBall].setPosition(ballX, ballY + 16384);
            }
            if (state != 11) {
                nextBall();
            }
        }
    }

    private void nextBall() {
        int last;
        if ((last = balls.length - 1) == 1) {
            if (balls[currentBall].finished) {
                setState(5);
                return;
            }
            if (windEnabled) {
                randomizeWind();
            }
        } else {
            int tries = 0;
            do {
                if (tries++ == last) {
                    setState(5);
                    currentBall = 1;
                    return;
                }
                currentBall++;
                if (currentBall > last) {
                    currentBall = 1;
                    if (windEnabled) {
                        randomizeWind();
                    }
                }
            } while (balls[currentBall].finished);
        }
        startShot();
    }

    private void scheduleIdleAnimation(int sequence) {
        if (sequence == 3) {
            holeSprite.play(Math.abs(random.nextInt() % 3), 0, 0, false, false);
        }
        idleStart = System.currentTimeMillis();
        idleDelay = Math.abs(random.nextInt() % 9 + 1) * 500;
    }

    private void checkShotAim() {
        if (aimDirection != 0 && facingLeft != updateAim(aimDirection)) {
            turnCameraX = map.cameraX;
            turnBallScreenX = Golf.toInt(map.cameraX + ballX);
            state = 12;
        }
    }

    public final void keyPressed(int keyCode) {
        keyPressedFlag = true;
        lastKeyCode = keyCode;
        if (keyCode == -6 || keyCode == -7) {
            lastGameAction = -2000;
        } else {
            lastGameAction = getGameAction(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        keyReleasedFlag = true;
        lastKeyCode = keyCode;
        if (keyCode == -6 || keyCode == -7) {
            lastGameAction = -2000;
        } else {
            lastGameAction = getGameAction(keyCode);
        }
    }

    private void handleInput() {
        if (keyPressedFlag) {
            keyPressedFlag = false;
            if (paused) {
                handleMenuKey();
            } else if (lastKeyCode == -7 && state != 9) {
                pauseGame();
            } else {

                if (state == 2 && !swingReady) {
                    boolean viewMap = false;
                    if (lastKeyCode < 10) {
                        System.out.println("m_state: " + state);
                        System.out.println("m_gameAction: " + lastGameAction);
                        if (lastGameAction == UP || lastGameAction == DOWN) {
                            viewMap = true;
                        } else if (lastGameAction == LEFT || lastGameAction == RIGHT) {
                            viewMap = true;
                        }
                    }
                    if (viewMap) {
                        System.out.println("viewMap: " + viewMap);
                        state = 3;
                        wormSprite.play(0, 0, 0, false, false);
                        scrollSpeed = 24576;
                        messageTimer = System.currentTimeMillis();
                    }
                }

                switch (state) {
                    case 2:
                        if (lastKeyCode == -6) {
                            if (meterRunning || lieType == 3) {
                                break;
                            }
                            timedShot = !timedShot;
                            break;
                        }

                        if (lastKeyCode == KEY_NUM4) {
                            aimDirection = -1;
                            checkShotAim();
                            break;
                        }
                        if (lastKeyCode == KEY_NUM6) {
                            aimDirection = 1;
                            checkShotAim();
                            break;
                        }
                        if (lastKeyCode == KEY_NUM5 || lastGameAction == FIRE) {
                            if (!meterRunning) {
                                if (lieType == 3) {
                                    wormSprite.play(2, 1, 0, false, false);
                                } else {
                                    wormSprite.play(0, 1, 0, false, false);
                                }
                                meterRunning = true;
                                break;
                            }
                            if (swingReady) {
                                break;
                            }
                            beginSwing();
                        }
                        break;
                    case 3: {
                        boolean leaveView = false;
                        if (lastKeyCode < 10) {
                            if (lastGameAction == UP) {
                                map.scrollY = scrollSpeed;
                                map.scrollX = 0;
                            } else if (lastGameAction == DOWN) {
                                map.scrollY = -scrollSpeed;
                                map.scrollX = 0;
                            } else if (lastGameAction == LEFT) {
                                map.scrollX = scrollSpeed;
                                map.scrollY = 0;
                            } else if (lastGameAction == RIGHT) {
                                map.scrollX = -scrollSpeed;
                                map.scrollY = 0;
                            } else {
                                leaveView = true;
                            }
                        } else {
                            leaveView = true;
                        }
                        if (leaveView) {
                            int sx = Golf.toInt(ballX + map.cameraX);
                            int sy = Golf.toInt(ballY + map.cameraY);
                            if (sx - 10 < 0 || sx + 10 > screenWidth || sy - 10 < 0 || sy + 10 > screenHeight) {
                                map.centerOn(ballX, ballY, aimAngle, true);
                            }
                            state = 2;
                            if (!(lastKeyCode == KEY_NUM5 || lastGameAction == FIRE)) {
                                meterRunning = false;
                            } else if (lieType == 3) {
                                meterRunning = true;
                                wormSprite.play(2, 1, 0, false, false);
                            } else {
                                meterRunning = true;
                                wormSprite.play(0, 1, 0, false, false);
                            }
                            meterPos = 1;
                            meterStep = 1;
                        }
                        break;
                    }
                    case 5:
                        if (++currentBall >= balls.length) {
                            nextHole();
                        }
                        break;
                    case 9:
                        if (lastKeyCode == -6) {
                            pauseGame();
                            setScreen(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (keyReleasedFlag) {
            keyReleasedFlag = false;
            if (!paused) {
                switch (state) {
                    case 2:
                    case 12:
                        aimDirection = 0;
                        break;
                    case 3:
                        scrollSpeed = 24576;
                        messageTimer = System.currentTimeMillis();
                        map.scrollX = 0;
                        map.scrollY = 0;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void updateGame() {
        if (paused) {
            updateIntro();
            return;
        }

        if (state != 7) {
            int sequence = holeSprite.getSequence();
            holeSprite.update();
            if (sequence > 2) {
                if (holeSprite.getFrame() == 0) {
                    scheduleIdleAnimation(sequence);
                }
            } else if (System.currentTimeMillis() - idleStart >= idleDelay) {
                if (--idleCounter == 0) {
                    holeSprite.play(4, 1, 0, true, false);
                    idleCounter = Math.abs(random.nextInt() % 10) + 1;
                } else {
                    holeSprite.play(3, 1, 0, true, false);
                }
            }
        }
        if (state == 2 || state == 4) {
            if (timedShot && swingReady && !effectPlaying) {
                if (System.currentTimeMillis() - countdownStart > 5000L) {
                    effectPlaying = true;
                    returnState = state;
                    state = 6;
                    explosionSprite.play(0, 1, 0, true, false);
                    countdownStart = System.currentTimeMillis();
                }
            }
        }
        switch (state) {
            case 1:
                if (System.currentTimeMillis() - stateStart >= 3000L) {
                    startShot();
                }
                break;
            case 2:
                if (swingReady) {
                    if (wormSprite.getSequence() == 1 || wormSprite.getSequence() == 3) {
                        if (wormSprite.getFrame() >= swingFrame) {
                            state = 4;
                            balls[currentBall].animFrame = ballSprite.play(0, 1, 1, true, false);
                            balls[currentBall].animTime = ballSprite.frameTime;
                            launchBall(50 + meterPos * 14);
                            meterPos = 1;
                            meterStep = 1;
                        }
                    }
                } else {
                    if (meterRunning) {
                        meterPos += meterStep;
                        if (meterPos == 1 || meterPos == 15) {
                            meterStep = -meterStep;
                        }
                    }

                    checkShotAim();
                }
                break;
            case 3:
                if (scrollSpeed == 24576 && System.currentTimeMillis() - messageTimer > 1000L) {
                    scrollSpeed *= 3;
                    if (map.scrollY < 0) {
                        map.scrollY = -scrollSpeed;
                    } else if (map.scrollY > 0) {
                        map.scrollY = scrollSpeed;
                    }
                    if (map.scrollX < 0) {
                        map.scrollX = -scrollSpeed;
                    } else if (map.scrollX > 0) {
                        map.scrollX = scrollSpeed;
                    }
                }
                map.scroll();
                break;
            case 4:
                updateBall();
                break;
            case 6:
                if (explosionSprite.getStatus() == 0) {
                    effectPlaying = false;
                    meterRunning = false;
                    explosionSprite.play(0, 0, 0, false, false);
                    state = returnState;
                    if (state == 4 && !holedIn) {
                        balls[currentBall].strokes += 2;
                        if (balls[currentBall].strokes >= 12) {
                            balls[currentBall].strokes++;
                            balls[currentBall].finished = true;
                            finishedCount++;
                            balls[currentBall].recordHole(hole - 1, parPerHole[hole - 1], timedShot);
                            state = 10;
                            timeoutStamp = System.currentTimeMillis();
                            break;
                        }
                        nextBall();
                    }
                }
                break;
            case 7: {
                celebrateSprite.update();
                jumpSprite.update();
                int top = balls[0].y + map.cameraY + Golf.toFixed(24);
                if (balls[0].y < holeY + Golf.toFixed(16)) {
                    if (jumpVelocity < 0 && top < 0) {
                        timeoutStamp = System.currentTimeMillis();
                        state = 8;
                        break;
                    }
                    jumpVelocity += Golf.mul(3932160, frameDelay);
                    if (jumpVelocity > 0) {
                        jumpSprite.play(1, 0, 0, false, false);
                    }
                    balls[0].y += Golf.mul(jumpVelocity, frameDelay);
                    if (balls[0].y >= holeY + Golf.toFixed(16)) {
                        balls[0].y = holeY + Golf.toFixed(16);
                        jumpSprite.play(1, 1, 0, false, false);
                        messageTimer = System.currentTimeMillis();
                    }
                } else if (System.currentTimeMillis() - messageTimer > 3000L) {
                    balls[0].y = holeY;
                    effectPlaying = false;
                    nextBall();
                }
                break;
            }
            case 8:
                celebrateSprite.update();
                jumpSprite.update();
                if (System.currentTimeMillis() - timeoutStamp >= 1500L) {
                    jumpVelocity = 0;
                    state = 7;
                    celebrateSprite.play(0, 0, 0, false, false);
                }
                break;
            case 10:
                if (System.currentTimeMillis() - timeoutStamp >= 3000L) {
                    nextBall();
                }
                break;
            case 11:
                if (System.currentTimeMillis() - messageTimer >= 2000L) {
                    balls[currentBall].setPosition(respawnX, respawnY);
                    balls[currentBall].strokes++;
                    if (balls[currentBall].strokes >= 12) {
                        balls[currentBall].finished = true;
                        finishedCount++;
                        balls[currentBall].recordHole(hole - 1, parPerHole[hole - 1], timedShot);
                        state = 10;
                        timeoutStamp = System.currentTimeMillis();
                        break;
                    }
                    nextBall();
                }
                break;
            case 12:
                if (map.panTo(turnCameraX, turnBallScreenX, facingLeft)) {
                    facingLeft = !facingLeft;
                    state = 2;
                }
                break;
            default:
                break;
        }
        if (state != 1 && state != 5 && state != 9) {
            if (null != wormSprite) {
                wormSprite.update();
            }
            if (null != ballSprite) {
                ballSprite.restore(balls[currentBall].animFrame, balls[currentBall].animTime);
                ballSprite.update();
                balls[currentBall].animFrame = ballSprite.frame;
                balls[currentBall].animTime = ballSprite.frameTime;
            }
            if (null != explosionSprite) {
                explosionSprite.update();
            }
        }
    }

    private void drawUnlockMessage(Graphics graphics) {
        if (course == 1) {
            if (windEnabled) {
                if (languageIndex == 61) {
                    drawOutlinedString(graphics, strings[30], screenWidth >> 1,
                            screenHeight - 50, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                    drawOutlinedString(graphics, strings[24], screenWidth >> 1,
                            screenHeight - 36, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    drawOutlinedString(graphics, strings[30] + " " + strings[24], screenWidth >> 1,
                            screenHeight - 40, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else {
                drawOutlinedString(graphics, strings[30], screenWidth >> 1, screenHeight -
                        40, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
            }
            drawOutlinedString(graphics, strings[49], screenWidth >> 1, screenHeight - 23, 16777215,
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else if (course == 2) {
            graphics.setColor(0);
            if (windEnabled) {
                if (languageIndex == 61) {
                    drawOutlinedString(graphics, strings[31], screenWidth >> 1,
                            screenHeight - 50, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                    drawOutlinedString(graphics, strings[24], screenWidth >> 1,
                            screenHeight - 36, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    drawOutlinedString(graphics, strings[31] + " " + strings[24], screenWidth >> 1,
                            screenHeight - 40, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else {
                drawOutlinedString(graphics, strings[31], screenWidth >> 1, screenHeight -
                        40, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
            }
            drawOutlinedString(graphics, strings[49], screenWidth >> 1, screenHeight - 23, 16777215,
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else if (course == 3) {
            graphics.setColor(0);
            if (!windEnabled) {
                if (languageIndex == 61) {
                    drawOutlinedString(graphics, strings[29], screenWidth >> 1,
                            screenHeight - 50, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                    drawOutlinedString(graphics, strings[24], screenWidth >> 1,
                            screenHeight - 36, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    drawOutlinedString(graphics, strings[29] + " " + strings[24], screenWidth >> 1,
                            screenHeight - 40, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
                }
                drawOutlinedString(graphics, strings[49], screenWidth >> 1, screenHeight - 23, 16777215,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    private void drawAd(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(logoImage, screenWidth >> 1, (screenHeight >> 1) - 35, Graphics.HCENTER | Graphics.VCENTER);
        int lineY = (screenHeight >> 1) + logoImage.getHeight() - 35;
        String s1 = "Look out for";
        String s2 = "Worms 2007";
        String s3 = "- Coming soon";
        String s4 = "to mobile!";
        switch (languageIndex - 60) {
            case 1:
                s1 = "No te pierdas";
                s2 = "Worms 2007.";
                s3 = "\u00a1Pronto a la ";
                s4 = "venta para m\u00f3vil!";
                break;
            case 2:
                s1 = "Worms 2007";
                s2 = "\u2013 Attention, les";
                s3 = "vers arrivent";
                s4 = "sur mobile!";
                break;
            case 3:
                s1 = "Tenete gli occhi";
                s2 = "aperti per Worms";
                s3 = "2007 \u2013 In arrivo sui";
                s4 = "vostri cellulari!";
                break;
            case 4:
                s1 = "Worms 2007";
                s2 = "\u2013 bald auch";
                s3 = "f\u00fcrs Handy!";
                s4 = "";
                break;
            default:
                break;
        }
        graphics.setFont(fontMedium);
        graphics.setColor(0);
        graphics.drawString(s1, screenWidth >> 1, lineY, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(s2, screenWidth >> 1, lineY + fontMedium.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(s3, screenWidth >> 1, lineY + fontMedium.getHeight() + 2 + fontMedium.getHeight() + 2,
                Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(s4, screenWidth >> 1, lineY + (fontMedium.getHeight() + 2 << 1) + fontMedium.getHeight() + 2,
                Graphics.TOP | Graphics.HCENTER);
    }

    public final void paint(Graphics graphics) {
        if (System.currentTimeMillis() - lastPaint > paintTimeout &&
                (screenId == -1 || screenId == 101 || screenId == 255 ||
                        screenId == 103 || screenId == 59 && inIntro)) {
            Golf.stopMusic();
            Golf.reloadMusic();
            Golf.music.prepare(true);
            Golf.playMusic();
        }
        if (state == 3) {
            try {
                Thread.sleep(70L);
            } catch (Exception e) {
            }
        }
        if (showingAd) {
            drawAd(graphics);
            return;
        }
        lastPaint = System.currentTimeMillis();
        if (!textsWrapped && Golf.helpText != null && Golf.creditsText != null && Golf.courseLockedText != null &&
                Golf.modeLockedText != null) {
            Golf.helpText = wrapText(graphics, Golf.helpText, 0);
            Golf.creditsText = wrapText(graphics, Golf.creditsText, 1);
            Golf.modeLockedText = wrapText(graphics, Golf.modeLockedText, 2);
            Golf.courseLockedText = wrapText(graphics, Golf.courseLockedText, 3);
            textsWrapped = true;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);

        if (paused) {
            renderMenu(graphics);
            return;
        }
        graphics.setFont(fontSmall);

        if (state == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(16777215);
            graphics.setFont(fontMedium);
            if (course == 1) {
                graphics.drawString(strings[32] + ", " + firstNamesSetA[hole - 1] + "!", screenWidth >> 1,
                        marginTop, Graphics.TOP | Graphics.HCENTER);
            } else if (course == 2) {
                graphics.drawString(strings[32] + ", " + firstNamesSetB[hole - 1] + "!", screenWidth >> 1,
                        marginTop, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawString(strings[32] + ", " + firstNamesSetC[hole - 1] + "!", screenWidth >> 1,
                        marginTop, Graphics.TOP | Graphics.HCENTER);
            }

            drawSpriteClip(graphics, spriteSheet, 184, 18, 42, 42, (screenWidth - 42) >> 1, (((screenHeight -
                    (rowHeight << 2)) - 42) >> 1) + (marginTop >> 1) + rowHeight);

            graphics.setFont(fontSmall);

            if (course == 1) {
                graphics.drawString(strings[29], screenWidth >> 1, screenHeight - (rowHeight << 1) -
                        marginTop, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (course == 2) {
                graphics.drawString(strings[30], screenWidth >> 1, screenHeight - (rowHeight << 1) -
                        marginTop, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.drawString(strings[31], screenWidth >> 1, screenHeight - (rowHeight << 1) -
                        marginTop, Graphics.BOTTOM | Graphics.HCENTER);
            }

            graphics.drawString(strings[33] + " " + hole + " - " + strings[34] + " " + parPerHole[hole - 1],
                    screenWidth >> 1, screenHeight - rowHeight - marginTop, Graphics.BOTTOM | Graphics.HCENTER);

            graphics.drawString(strings[36], screenWidth >> 1, screenHeight - marginTop,
                    Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        if (state == 5) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(16777215);
            graphics.setFont(fontSmall);
            int y = 1;
            graphics.drawString(headline, screenWidth >> 1, 1, Graphics.TOP | Graphics.HCENTER);
            y += 14;
            if (subline != null) {
                graphics.drawString(subline, screenWidth >> 1, 15, Graphics.TOP | Graphics.HCENTER);
                y += 14;
            }
            String label = strings[20] + " " + currentBall;
            graphics.drawString(label + " - " + balls[currentBall].name, screenWidth >> 1, y,
                    Graphics.TOP | Graphics.HCENTER);
            y += 14;
            drawScorecard(graphics, ((screenWidth - 126) >> 1) - 1,
                    y + screenHeight - 89 >> 1);
            return;
        }
        if (state == 9) {
            graphics.drawImage(map.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawOutlinedLabel(graphics, 48, screenWidth >> 1, marginTop,
                    16777215, Graphics.TOP | Graphics.HCENTER);
            if (course == 2) {
                graphics.setColor(0);
            } else if (course == 3) {
                graphics.setColor(12371222);
            }
            for (int i = 1; i < balls.length; i++) {
                drawOutlinedString(graphics, balls[i].name, 15, scoreTop +
                        scoreRowGap * i, 16777215, Graphics.TOP | Graphics.LEFT);
                drawOutlinedString(graphics, "" + balls[i].score, screenWidth - 15, scoreTop +
                        scoreRowGap * i, 16777215, Graphics.TOP | Graphics.RIGHT);
            }

            graphics.setFont(fontTiny);
            if (saving) {
                drawOutlinedString(graphics, strings[57], screenWidth >> 1, screenHeight - 25, 16777215,
                        Graphics.BOTTOM | Graphics.HCENTER);
                drawOutlinedString(graphics, strings[58], screenWidth >> 1, screenHeight - 5, 16777215,
                        Graphics.BOTTOM | Graphics.HCENTER);
                return;
            }
            if (courseUnlocked) {
                drawUnlockMessage(graphics);
            }
            graphics.setColor(16777215);
            drawOutlinedLabel(graphics, 15, 3, screenHeight - 3, 16777215, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        map.draw(graphics);
        if (null != balls[currentBall]) {
            int ox = (holeSprite.anchor >> 17) + 2;
            int oy = holeSprite.anchor & 0xffff;
            if (state != 7 && state != 8) {
                holeSprite.draw(graphics, Golf.toInt(balls[0].x + map.cameraX) - ox, Golf.toInt(balls[0].y +
                        map.cameraY) - oy, false);
            } else {
                celebrateSprite.draw(graphics, Golf.toInt(holeX + map.cameraX) - ox -
                        3, Golf.toInt(holeY + map.cameraY) - oy, false);
                if (jumpVelocity > 0) {
                    if (balls[currentBall].x < holeX) {
                        jumpSprite.draw(graphics, Golf.toInt(balls[0].x + map.cameraX) + 16 - ox,
                                Golf.toInt(balls[0].y + map.cameraY) - oy, false);
                    } else {
                        jumpSprite.draw(graphics, Golf.toInt(balls[0].x + map.cameraX) - 20 - ox,
                                Golf.toInt(balls[0].y + map.cameraY) - oy, false);
                    }
                } else {
                    jumpSprite.draw(graphics, Golf.toInt(balls[0].x + map.cameraX) - ox,
                            Golf.toInt(balls[0].y + map.cameraY) - oy, false);
                }
            }
            int wx = wormSprite.anchor >> 17;
            int wy = wormSprite.anchor & 0xffff;
            boolean mirror;
            if (aimAngle > Golf.toFixed(90)) {
                mirror = true;
                wx -= 4;
            } else {
                mirror = false;
                wx += 4;
            }
            wormSprite.draw(graphics, Golf.toInt(balls[currentBall].x +
                    map.cameraX) - wx, Golf.toInt(balls[currentBall].y + map.cameraY) - wy, mirror);

            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            if (languageIndex == 62) {
                drawSpriteClip(graphics, frenchMarkerImage, (currentBall - 1) * 13, 0, 13, 11,
                        Golf.toInt(balls[currentBall].x + map.cameraX) - wx,
                        Golf.toInt(balls[currentBall].y + map.cameraY) - wy - 7);
            } else {
                drawSpriteClip(graphics, spriteSheet,
                        95 + (currentBall - 1) * 13, 60, 13, 11,
                        Golf.toInt(balls[currentBall].x + map.cameraX) - wx,
                        Golf.toInt(balls[currentBall].y + map.cameraY) - wy - 7);
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = balls.length - 1; i > 0; i--) {
            if (currentBall == i) {
                if (effectPlaying && explosionSprite.getStatus() == 1) {
                    int frame;
                    if ((frame = explosionSprite.getFrame()) < 5) {
                        graphics.drawImage(explosionFrames[frame],
                                Golf.toInt(ballX + map.cameraX),
                                Golf.toInt(ballY + map.cameraY), Graphics.HCENTER | Graphics.VCENTER);
                    } else if (frame < 7) {
                        graphics.drawImage(explosionFrames[frame],
                                Golf.toInt(ballX + map.cameraX) - 16,
                                Golf.toInt(ballY + map.cameraY) - 16, Graphics.TOP | Graphics.LEFT);
                    }
                }
                ballSprite.restore(balls[currentBall].animFrame, balls[currentBall].animTime);
                if (state != 7 && state != 8) {
                    if (velX < 0) {
                        ballSprite.draw(graphics, Golf.toInt(ballX + map.cameraX) - 4,
                                Golf.toInt(ballY + map.cameraY) - 4, true);
                    } else {
                        ballSprite.draw(graphics, Golf.toInt(ballX + map.cameraX) - 4,
                                Golf.toInt(ballY + map.cameraY) - 4, false);
                    }
                }
            } else {
                ballSprite.restore(balls[i].animFrame, balls[i].animTime);
                if (!balls[i].finished) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    int px = Golf.toInt(balls[i].x + map.cameraX) - 4;
                    int py = Golf.toInt(balls[i].y + map.cameraY);
                    switch (i) {
                        case 1:
                            graphics.setColor(16777215);
                            graphics.fillTriangle(px, py, px - 4, py + 10,
                                    px + 4, py + 10);
                            break;
                        case 2:
                            graphics.setColor(16711680);
                            graphics.fillTriangle(px, py, px - 4, py + 10,
                                    px + 4, py + 10);
                            break;
                        case 3:
                            graphics.setColor(16776960);
                            graphics.fillTriangle(px, py, px - 4, py + 10,
                                    px + 4, py + 10);
                            break;
                        case 4:
                            graphics.setColor(255);
                            graphics.fillTriangle(px, py, px - 4, py + 10,
                                    px + 4, py + 10);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (state != 2 && state != 12) {
            if (state == 10 || state == 7 || state == 8) {
                int diff = balls[currentBall].strokes - parPerHole[hole - 1];
                if (balls[currentBall].strokes <= 1) {
                    drawShadowString(graphics, strings[40], screenWidth >> 1,
                            (screenHeight >> 1) - 20);
                    drawShadowString(graphics, strings[41], screenWidth >> 1,
                            (screenHeight >> 1) + 5);
                } else if (diff < -1) {
                    drawShadowString(graphics, strings[45], screenWidth >> 1,
                            (screenHeight >> 1) - 20);
                } else if (diff < 1) {
                    drawShadowString(graphics, strings[46], screenWidth >> 1,
                            (screenHeight >> 1) - 20);
                } else {
                    drawShadowString(graphics, strings[47], screenWidth >> 1,
                            (screenHeight >> 1) - 20);
                }
                if (balls[currentBall].strokes > 1 && balls[currentBall].strokes < 12) {
                    String prefix = "";
                    if (languageIndex == 61) {
                        prefix = "\u00a1";
                    }
                    if (diff == -5) {
                        drawShadowString(graphics, prefix + strings[44] + " Eagle!", screenWidth >> 1,
                                (screenHeight >> 1) + 5);
                    } else if (diff == -4) {
                        drawShadowString(graphics, prefix + strings[43] + " Eagle!", screenWidth >> 1,
                                (screenHeight >> 1) + 5);
                    } else if (diff == -3) {
                        drawShadowString(graphics, prefix + strings[42] + " Eagle!", screenWidth >> 1,
                                (screenHeight >> 1) + 5);
                    } else if (diff == -2) {
                        drawShadowString(graphics, prefix + "Eagle!", screenWidth >> 1,
                                (screenHeight >> 1) + 5);
                    } else if (diff == -1) {
                        drawShadowString(graphics, prefix + "Birdie!", screenWidth >> 1,
                                (screenHeight >> 1) + 5);
                    } else if (diff == 0) {
                        drawShadowString(graphics, prefix + "Par!",
                                screenWidth >> 1, (screenHeight >> 1) + 5);
                    } else if (diff == 1) {
                        drawShadowString(graphics, prefix + "Bogey!",
                                screenWidth >> 1, (screenHeight >> 1) + 5);
                    } else if (diff == 2) {
                        drawShadowString(graphics, prefix + strings[42] + " Bogey!",
                                screenWidth >> 1, (screenHeight >> 1) + 5);
                    } else if (diff == 3) {
                        drawShadowString(graphics, prefix + strings[43] + " Bogey!",
                                screenWidth >> 1, (screenHeight >> 1) + 5);
                    } else if (diff == 4) {
                        drawShadowString(graphics, prefix + strings[44] + " Bogey!",
                                screenWidth >> 1, (screenHeight >> 1) + 5);
                    }
                }
            } else if (state == 11) {
                graphics.setColor(16777215);
                drawShadowString(graphics, strings[39], screenWidth >> 1, (screenHeight >> 1) - 5);
            }
        } else {
            int sx = Golf.toInt(ballX + map.cameraX);
            int sy = Golf.toInt(ballY + map.cameraY);
            drawSpriteClip(graphics, spriteSheet, 200, 0, 16, 16,
                    (Golf.toInt(aimDx) + sx) - 8, (Golf.toInt(aimDy) + sy) - 8);
            if (meterRunning) {
                graphics.setColor(0);
                graphics.fillRect(sx - 20, sy + 5, 30, 5);
                graphics.setColor(8454143);
                graphics.fillRect(sx - 20, sy + 5, meterPos << 1, 5);
            }
        }
        if (timedShot && !effectPlaying && state != 10) {
            graphics.setColor(16777215);
            drawSpriteClip(graphics, spriteSheet, 168, 0,
                    16, 16, 2, screenHeight - 36);
            if (swingReady) {
                graphics.drawString("" + ((5000L - (System.currentTimeMillis() - countdownStart)) /
                        1000L) + "s", 20, screenHeight - 20, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            drawSpriteClip(graphics, spriteSheet, 184, 0,
                    16, 16, 2, screenHeight - 36);
        }
        if (state != 1 && state != 5) {
            int score = balls[currentBall].score;
            graphics.setColor(0);
            graphics.drawString(strings[34] + " " + parPerHole[hole - 1],
                    screenWidth - 4 - 1, 2, Graphics.TOP | Graphics.RIGHT);
            graphics.drawString(strings[35] + " " + balls[currentBall].strokes,
                    screenWidth - 4 - 1, 17, Graphics.TOP | Graphics.RIGHT);

            if (score == 0) {
                graphics.drawString("E", 3, screenHeight - 3 - 1, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                graphics.drawString("" + score, 3, screenHeight - 3 - 1, Graphics.BOTTOM | Graphics.LEFT);
            }
            graphics.setColor(16777215);
            graphics.drawString(strings[34] + " " + parPerHole[hole - 1],
                    screenWidth - 4, 3, Graphics.TOP | Graphics.RIGHT);
            graphics.drawString(strings[35] + " " + balls[currentBall].strokes,
                    screenWidth - 4, 18, Graphics.TOP | Graphics.RIGHT);

            if (score == 0) {
                graphics.drawString("E", 4, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                graphics.drawString("" + score, 4, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        if (windEnabled) {
            int barLen = Golf.toInt(Math.abs(windPower));
            int bx0 = screenWidth - 47;
            int by0 = screenHeight - 13;
            drawSpriteClip(graphics, spriteSheet, 50, 60, 45, 11, bx0, by0);
            int barW;
            int barX;
            if (barLen <= 20) {
                barW = 13;
                if (windPower > 0) {
                    barX = bx0 + 28;
                } else {
                    barX = bx0 + 4;
                }
            } else if (barLen <= 40) {
                barW = 9;
                if (windPower > 0) {
                    barX = bx0 + 32;
                } else {
                    barX = bx0 + 4;
                }
            } else {
                barW = 5;
                if (windPower > 0) {
                    barX = bx0 + 36;
                } else {
                    barX = bx0 + 4;
                }
            }

            if (windPower > 0) {
                graphics.setColor(15157337);
                graphics.fillRect(barX, by0 + 3, barW, 5);
                graphics.setColor(4349116);
                graphics.fillRect(bx0 + 4, by0 + 3, 17, 5);
            } else {
                graphics.setColor(4349116);
                graphics.fillRect(barX, by0 + 3, barW, 5);
                graphics.setColor(15157337);
                graphics.fillRect(bx0 + 24, by0 + 3, 17, 5);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawShadowString(Graphics graphics, String text, int x, int y) {
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    public final void run() {
        while (running) {
            long t0 = System.currentTimeMillis();
            handleInput();
            updateGame();
            if (isShown()) {
                repaint();
                serviceRepaints();
            }
            int elapsedMs;
            long sleepTime;
            // Slow frames scale movement up so the game speed stays the same.
            if ((elapsedMs = (int) (System.currentTimeMillis() - t0)) > 100) {
                frameDelay = 410;
                sleepTime = 0L;
            } else if (elapsedMs < 30) {
                frameDelay = 136;
                sleepTime = 30 - elapsedMs;
            } else {
                frameDelay = Golf.div(Golf.toFixed(elapsedMs), 4096000);
                sleepTime = 0L;
            }
            try {
                Thread.sleep(sleepTime);
                if (!inIntro) {
                    Thread.yield();
                    Thread.sleep(20L);
                    Thread.yield();
                }
            } catch (Exception e) {
            }
        }
    }

    private static void drawBevelBox(Graphics graphics, int x, int y,
                                     int w, int h) {
        graphics.setColor(5614335);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(13688815);
        graphics.drawLine(x, y, x + w, y);
        graphics.drawLine(x, y, x, y + h);
        graphics.setColor(1993141);
        graphics.drawLine(x + w, y, x + w, y + h);
        graphics.drawLine(x, y + h, x + w, y + h);
    }

    private void drawScorecard(Graphics gfx, int offsetX, int offsetY) {
        gfx.translate(offsetX, offsetY - 30);
        gfx.setFont(fontTiny);

        drawBevelBox(gfx, 1, 30, 126, 89);

        for (int i = 0; i < 5; i++) {
            drawBevelBox(gfx, 29 + i * 16, 32, 16, 17);
        }

        for (int i = 0; i < 4; i++) {
            drawBevelBox(gfx, 29 + i * 16, 75, 16, 17);
        }

        drawBevelBox(gfx, 93, 75, 32, 27);

        gfx.setColor(8952285);
        gfx.fillRect(1, 49, 126, 10);
        gfx.fillRect(1, 92, 92, 10);

        gfx.setColor(12307711);
        gfx.fillRect(1, 49, 1, 10);
        gfx.fillRect(1, 92, 1, 10);

        gfx.setColor(5601211);
        gfx.fillRect(126, 49, 1, 10);

        gfx.setColor(16777215);
        for (int i = 0; i < 5; i++) {
            gfx.fillRect(30 + i * 16, 60, 14, 14);
        }
        for (int i = 0; i < 4; i++) {
            gfx.fillRect(30 + i * 16, 103, 14, 14);
        }

        gfx.fillRect(94, 103, 30, 14);

        gfx.setColor(8939059);
        gfx.drawString(strings[33], 6, 37 + textOffset, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(strings[33], 6, 80 + textOffset, Graphics.TOP | Graphics.LEFT);

        String total = strings[52];

        // Long labels are hyphenated over two lines.
        if (total.length() > 5) {
            gfx.drawString(total.substring(0, 3) + "-", 96, 78 + textOffset,
                    Graphics.TOP | Graphics.LEFT);
            gfx.drawString(total.substring(3), 96, 90 + textOffset, Graphics.TOP | Graphics.LEFT);
        } else {
            gfx.drawString(total, 96, 90 + textOffset, Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 0; i < 5; i++) {
            gfx.drawString("" + (i + 1), 37 + i * 16, 37 + textOffset, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < 4; i++) {
            gfx.drawString("" + (i + 6), 37 + i * 16, 80 + textOffset, Graphics.TOP | Graphics.HCENTER);
        }

        gfx.setColor(3359897);
        gfx.drawString(strings[34], 10, 50 + textOffset, Graphics.TOP | Graphics.LEFT);
        gfx.drawString(strings[34], 10, 93 + textOffset, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < 5; i++) {
            gfx.drawString("" + parPerHole[i], 37 + i * 16, 50 + textOffset, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < 4; i++) {
            gfx.drawString("" + parPerHole[i + 5], 37 + i * 16, 93 + textOffset, Graphics.TOP | Graphics.HCENTER);
        }

        int holeScore;

        for (int i = 0; i < hole; i++) {
            if ((holeScore = balls[currentBall].holeScores[i]) < parPerHole[i]) {
                gfx.setColor(65280);
            } else if (holeScore > parPerHole[i]) {
                gfx.setColor(16711680);
            } else {
                gfx.setColor(0);
            }
            if (i < 5) {
                gfx.drawString("" + holeScore, 37 + i * 16, 63 + textOffset, Graphics.TOP | Graphics.HCENTER);
            } else {
                gfx.drawString("" + holeScore, 37 + (i - 5) * 16, 106 + textOffset,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }

        if (balls[currentBall].score == 0) {
            gfx.setColor(0);
            gfx.drawString("E", 109, 106 + textOffset, Graphics.TOP | Graphics.HCENTER);
        } else {
            if (balls[currentBall].score < 0) {
                gfx.setColor(65280);
            } else {
                gfx.setColor(16711680);
            }
            gfx.drawString("" + balls[currentBall].score, 109, 106 + textOffset,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void placeBall(int x, int y, int theme) {
        ballX = x;
        ballY = y;
        tileRow = (byte) (Golf.toInt(ballY) >> 4);
        tileCol = (byte) (Golf.toInt(ballX) >> 4);
        boolean onSand = false;
        if (theme == 1 && (map.tiles[tileRow + 1][tileCol] == 8 ||
                map.tiles[tileRow + 1][tileCol] == 9)) {
            onSand = true;
        } else if (theme == 2 && (map.tiles[tileRow + 1][tileCol] == 10 || map.tiles[tileRow + 1][tileCol] == 11)) {
            onSand = true;
        } else if (theme == 3 && (map.tiles[tileRow + 1][tileCol] == 10 || map.tiles[tileRow + 1][tileCol] == 11)) {
            onSand = true;
        }
        if (tileRow < map.rows - 1 && onSand) {
            lieType = 3;
            lieStartY = ballY;
        } else {
            if (aimAngle <= Golf.toFixed(90)) {
                aimAngle = Golf.toFixed(45);
            } else {
                aimAngle = Golf.toFixed(135);
            }
            lieType = 1;
        }
        computeAimVector();
    }

    private boolean prepareShot(int dir) {
        velX = 0;
        velY = 0;
        spin = 0;
        bounceState = 0;
        holedIn = false;
        shotOver = false;
        outOfBounds = false;
        inWater = false;
        return updateAim(dir);
    }

    private boolean updateAim(int dir) {
        if (lieType == 3) {
            if (dir < 0) {
                aimAngle = Golf.toFixed(180);
            } else {
                aimAngle = 0;
            }
        } else if (dir < 0) {
            if (aimAngle < Golf.toFixed(160)) {
                aimAngle += Golf.parseFixed("2.5");
            }
        } else if (dir > 0 && aimAngle > Golf.toFixed(20)) {
            aimAngle -= Golf.parseFixed("2.5");
        }

        computeAimVector();
        if (aimAngle <= Golf.toFixed(90)) {
            return false;
        }
        return true;
    }

    private void computeAimVector() {
        int half = Golf.toFixed(90);
        int angle = aimAngle > half ? half - (aimAngle - half) : aimAngle;
        aimDx = Golf.cosMul(30, angle);
        aimDy = Golf.sinMul(30, angle);
        if (angle != aimAngle) {
            aimDx = -aimDx;
        }
    }

    private void launchBall(int power) {
        int half = Golf.toFixed(90);
        int angle = aimAngle > half ? half - (aimAngle - half) : aimAngle;
        velX = Golf.cosMul(power, angle);
        velY = Golf.sinMul(power, angle);
        if (angle != aimAngle) {
            velX = -velX;
        }
        shotOver = false;
        Golf.playShotSound();
    }

    private void bounceBall(int edge, int kind, int px, int py) {
        switch (edge) {
            case 0:
                velY = -Golf.mul(velY, 2048);
                velX = Golf.mul(velX, 2048);
                ballY = nextY - Golf.toFixed(py - 4);
                break;
            case 1:
                if (Golf.mul(velY, 136) < Golf.toFixed(1)) {
                    bounceState = 1;
                    velY = 0;
                }
                if (kind == 6 && lieType != 3) {
                    velY = 0;
                    velX = 0;
                } else if (kind == 5) {
                    velY = Golf.toFixed(10);
                    velX = 0;
                    inWater = true;
                } else if (outOfBounds || inWater) {
                    velY = 0;
                } else {
                    velY = Golf.mul(-velY, 2048);
                }
                if (kind != 5 && kind != 7) {
                    if (lieType != 3) {
                        velX = Golf.mul(velX + spin, 2048);
                        spin = Golf.div(velX, Golf.toFixed(2));
                    }
                    ballY = nextY - Golf.toFixed(py + 4 - 16);
                }
                if (kind == 7) {
                    ballY = nextY - Golf.toFixed(py + 4);
                }
                break;
            case 2:
                velX = Golf.mul(spin - velX, 1229);
                spin = Math.abs(Golf.div(velY, Golf.toFixed(2)));
                if (velX < 0) {
                    velX = -velX;
                }
                ballX = nextX - Golf.toFixed(px - 4);
                break;
            case 3:
                velX = Golf.mul(spin - velX, 1229);
                spin = -Math.abs(Golf.div(velY, Golf.toFixed(2)));
                if (velX > 0) {
                    velX = -velX;
                }
                ballX = nextX - Golf.toFixed(px + 4 - 16);
                break;
            case 5: {
                if (lieType == 3 && velX > 0 && Golf.toInt(lieStartY) == Golf.toInt(lieCurrentY)) {
                    ballX = Golf.toFixed((tileCol + 1 << 4) - 4);
                }
                bounceState = 2;
                int vx = velX;
                int t = velY + Golf.mul(614400, frameDelay);
                velY = Golf.mul(-vx - spin, 1229);
                velX = Golf.mul(-t + spin, 1229);
                spin = Golf.mul(-velY, 3277) + Golf.mul(velX, 3277);
                break;
            }
            case 6: {
                if (lieType == 3 && velX < 0 && Golf.toInt(lieStartY) == Golf.toInt(lieCurrentY)) {
                    ballX = Golf.toFixed((tileCol << 4) + 4);
                }
                bounceState = 2;
                int vx = velX;
                int t = velY + Golf.mul(614400, frameDelay);
                velY = Golf.mul(vx + spin, 1229);
                velX = Golf.mul(t + spin, 1229);
                spin = Golf.mul(velY, 3277) + Golf.mul(velX, 3277);
                break;
            }
            case 7:
                velY = 0;
                velX = 0;
                ballY = map.holeY + Golf.toFixed(2);
                ballX = map.holeX;
                spin = 0;
                holedIn = true;
                break;
            default:
                break;
        }
        collided = true;
    }

    private void handleFallingSlope(int row, int col, int px, int py) {
        if (px <= 16 && py + 4 >= px) {
            if (px >= 14 && py >= 12 && (col >= map.cols - 1 ||
                    map.collision[row][col + 1] != 0 &&
                            map.collision[row][col + 1] != 5)) {
                bounceBall(1, 2, px, py);
            } else {
                bounceBall(6, 2, px, py);
            }
        } else {
            bounceState = 0;
        }
    }

    private void handleRisingSlope(int row, int col, int px, int py) {
        if (px >= 0 && px + py + 4 >= 16) {
            if (px <= 2 && py >= 12 && (col <= 0 ||
                    map.collision[row][col - 1] != 0 &&
                            map.collision[row][col - 1] != 5)) {
                bounceBall(1, 2, px, py);
            } else {
                bounceBall(5, 3, px, py);
            }
        } else {
            bounceState = 0;
        }
    }

    private void handleBump(int row, int col, int px, int py) {
        if (py + 4 >= 8) {
            if (px >= 0 && px <= 8) {
                handleRisingSlope(row, col, px, py);
            } else if (px <= 16 && px >= 8) {
                handleFallingSlope(row, col, px, py);
            }
        }
    }

    private void handleCup(int px, int py) {
        if (px > 4 && px < 12) {
            bounceBall(7, 7, px, py);
        } else {
            bounceBall(1, 7, px, py);
        }
    }

    private void moveBallThroughMap(TileMap tiles, int dx, int dy) {
        if (ballX < 0) {
            ballX = 0;
        } else if (Golf.toInt(ballX) >= tiles.pixelWidth) {
            ballX = Golf.toFixed(tiles.pixelWidth - 1);
        }
        int row = Golf.toInt(ballY) >> 4;
        int col = Golf.toInt(ballX) >> 4;
        if (row >= tiles.rows) {
            outOfBounds = true;
            return;
        }
        byte upLeft = 0;
        byte upRight = 0;
        byte downLeft = 0;
        byte downRight = 0;
        byte tile;
        byte above;
        byte below;
        if (row > tiles.rows - 1) {
            tile = 0;
        } else {
            tile = tiles.collision[row][col];
        }
        if (row <= 0) {
            above = 1;
        } else {
            above = tiles.collision[row - 1][col];
        }
        if (row >= tiles.rows - 1) {
            below = 0;
        } else {
            below = tiles.collision[row + 1][col];
        }
        byte left;
        byte right;
        if (col <= 0) {
            left = 1;
        } else {
            left = tiles.collision[row][col - 1];
        }
        if (col >= tiles.cols - 1) {
            right = 1;
        } else {
            right = tiles.collision[row][col + 1];
        }

        if (above == 0 && left == 0) {
            upLeft = tiles.collision[row - 1][col - 1];
        }

        if (above == 0 && right == 0) {
            upRight = tiles.collision[row - 1][col + 1];
        }

        if (below == 0 && left == 0) {
            if (row >= tiles.rows - 1) {
                downLeft = 0;
            } else {
                downLeft = tiles.collision[row + 1][col - 1];
            }
        }

        if (below == 0 && right == 0) {
            if (row >= tiles.rows - 1) {
                downRight = 0;
            } else {
                downRight = tiles.collision[row + 1][col + 1];
            }
        }
        nextX = ballX + dx;
        nextY = ballY + dy;
        int px = Golf.toInt(nextX) - (col << 4);
        int py = Golf.toInt(nextY) - (row << 4);
        if (tile == 1) {
            bounceState = 0;
            if (velX < 0) {
                bounceBall(2, tile, px, py);
                ballX = Golf.toFixed(col + 1 << 4);
            } else if (velX > 0) {
                bounceBall(3, tile, px, py);
                ballX = Golf.toFixed((col << 4) - 8);
            }
            if (velY < 0) {
                bounceBall(0, tile, px, py);
                ballY = Golf.toFixed(row + 1 << 4);
                return;
            } else if (velY > 0) {
                bounceBall(1, tile, px, py);
                ballY = Golf.toFixed((row << 4) - 8);
            }
            return;
        }
        if (tile == 2) {
            handleFallingSlope(tileRow, tileCol, px, py);
        } else if (tile == 3) {
            handleRisingSlope(tileRow, tileCol, px, py);
        } else if (tile == 4) {
            handleBump(tileRow, tileCol, px, py);
        } else if (tile == 7) {
            handleCup(px, py);
        }
        if (collided) {
            return;
        }
        if (velX < 0 && px <= 4 && tile == 0) {
            if (left == 1 || left == 3 || left == 6) {
                bounceBall(2, left, px, py);
            } else if (left == 2) {
                handleFallingSlope(tileRow, tileCol - 1, px + 16, py);
            } else if (left == 4) {
                handleBump(tileRow, tileCol - 1, px + 16, py);
            }
            if (velY < 0 && py <= 4) {
                if (upLeft == 1 || upLeft == 6) {
                    if (px <= py) {
                        bounceBall(0, upLeft, px, py);
                    } else {
                        bounceBall(2, upLeft, px, py);
                    }
                }
            } else if (velY > 0 && py + 4 >= 16) {
                if (downLeft == 7) {
                    if (px <= 16 - py) {
                        handleCup(px + 16, py - 16);
                    } else {
                        bounceBall(1, downLeft, px, py);
                    }
                } else if (downLeft == 1 || downLeft == 3 || downLeft == 6 ||
                        downLeft == 5) {
                    if (px <= 16 - py) {
                        bounceBall(1, downLeft, px, py);
                    } else if (downLeft != 5) {
                        bounceBall(2, downLeft, px, py);
                    }
                } else if (downLeft == 2) {
                    handleFallingSlope(tileRow + 1, tileCol - 1, px + 16, py - 16);
                } else if (downLeft == 4) {
                    handleBump(tileRow + 1, tileCol - 1, px + 16, py - 16);
                }
            }
        } else if (velX > 0 && px + 4 >= 16 && tile == 0) {
            if (right == 1 || right == 2 || right == 6) {
                bounceBall(3, right, px, py);
            } else if (right == 3) {
                handleRisingSlope(tileRow, tileCol + 1, px - 16, py);
            } else if (right == 4) {
                handleBump(tileRow, tileCol + 1, px - 16, py);
            }
            if (velY < 0 && py <= 4) {
                if (upRight == 1 || upRight == 6) {
                    if (16 - px <= py) {
                        bounceBall(0, upRight, px, py);
                    } else {
                        bounceBall(3, upRight, px, py);
                    }
                }
            } else if (velY > 0 && py + 4 >= 16) {
                if (downRight == 7) {
                    if (px >= py) {
                        handleCup(px - 16, py - 16);
                    } else {
                        bounceBall(1, downRight, px, py);
                    }
                } else if (downRight == 1 || downRight == 2 || downRight == 6 ||
                        downRight == 5) {
                    if (px >= py) {
                        bounceBall(1, downRight, px, py);
                    } else if (downRight != 5) {
                        bounceBall(3, downRight, px, py);
                    }
                } else if (downRight == 3) {
                    handleRisingSlope(tileRow + 1, tileCol + 1, px - 16, py - 16);
                } else if (downRight == 4) {
                    handleBump(tileRow + 1, tileCol + 1, px - 16, py - 16);
                }
            }
        }
        if (velY < 0 && py <= 4) {
            if (above != 0) {
                bounceBall(0, above, px, py);
            }
        } else {
            if (velY < 0) {
                return;
            }
            if (py + 4 >= 16) {
                if (below == 7) {
                    handleCup(px, py - 16);
                } else if (below == 1 || below == 6 || below == 5) {
                    bounceBall(1, below, px, py);
                } else {
                    if (bounceState == 1) {
                        bounceState = 0;
                    }

                    if (below == 2) {
                        handleFallingSlope(tileRow + 1, tileCol, px, py - 16);
                    } else if (below == 3) {
                        handleRisingSlope(tileRow + 1, tileCol, px, py - 16);
                    } else if (below == 4) {
                        handleBump(tileRow + 1, tileCol, px, py - 16);
                    }
                }
            } else {
                bounceState = 0;
            }
        }
    }

    private void applyFriction() {
        if (outOfBounds || inWater) {
            bounceState = 2;
        }
        if (Golf.mul(velY, frameDelay) < Golf.toFixed(16)) {
            if (bounceState == 0) {
                velY += Golf.mul(614400, frameDelay);
            } else if (bounceState == 2) {
                velY += Golf.div(Golf.mul(614400, frameDelay), Golf.toFixed(2));
            }
        }
        if (lieType == 3 || bounceState == 1) {
            if (bounceState == 1) {
                velY = 0;
            }
            velX = Golf.mul(velX, frictionScale);
        } else if (bounceState == 0) {
            velX = Golf.mul(velX, 4055);
            if (windEnabled && lieType != 3 && windActive) {
                velX += Golf.mul(windPower, frameDelay);
            }
        }

        int scaledVelX;

        if (Math.abs(scaledVelX = Golf.mul(velX, frameDelay)) < 205) {
            velX = 0;
        } else if (Math.abs(scaledVelX) < 512 && bounceState == 1) {
            velX = 0;
        }
    }

    private void stepBall() {
        if (!holedIn) {
            if (lieType == 3) {
                lieCurrentY = ballY;
            }
            applyFriction();
        }
        int stepX = Golf.mul(velX, frameDelay);
        int stepY = Golf.mul(velY, frameDelay);
        int startStepY = stepY;
        if (windEnabled && Math.abs(stepX) < 4096 && Math.abs(stepY) < 4096) {
            windActive = false;
        }
        int unitX = Golf.div(stepX, 65536);
        int unitY = Golf.div(stepY, 65536);
        int steps;
        if (Golf.toInt(steps = Math.abs(Math.abs(unitX) > Math.abs(unitY) ? unitX : unitY)) == 0) {
            steps = Golf.toFixed(1);
        }
        int subX = Golf.div(stepX, steps);
        int subY = Golf.div(stepY, steps);
        int remaining = Golf.toInt(steps);
        collided = false;
        // Move in substeps of at most a tile so collisions are not skipped.
        do {
            moveBallThroughMap(map, subX, subY);
            if (collided) {
                stepX = Golf.mul(velX, frameDelay);
                stepY = Golf.mul(velY, frameDelay);
                if (bounceState > 0 && !holedIn) {
                    if (bounceState == 1) {
                        ballX += Golf.div(Golf.mul(velX, 136), Golf.toFixed(remaining));
                    } else {
                        ballX += Golf.div(stepX, Golf.toFixed(remaining));
                    }
                    ballY += Golf.div(stepY, Golf.toFixed(remaining));
                }
                break;
            }
            if (!outOfBounds && !inWater) {
                ballX += subX;
                ballY += subY;
            }
        } while (--remaining > 0);
        if (!outOfBounds && !inWater) {
            map.centerOn(ballX, ballY, -1, false);
        } else if (!shotOver) {
            ballY += stepY;
        }
        if (ballY > Golf.toFixed(map.pixelHeight)) {
            shotOver = true;
            outOfBounds = true;
        }
        tileRow = (byte) (Golf.toInt(ballY) >> 4);
        tileCol = (byte) (Golf.toInt(ballX) >> 4);
        if (!holedIn && (startStepY <= 0 || stepY >= 0) && (Math.abs(stepY) >= 41 || Math.abs(stepX) >= 41)) {
            stuckCount = 0;
        } else {
            stuckCount++;
            if (holedIn && stuckCount >= 4 || stuckCount > 10) {
                shotOver = true;
                stuckCount = 0;
            }
        }
        int area;
        if (shotOver && inWater && (area = map.findArea(outOfBounds ? map.rows - 1 : tileRow,
                tileCol)) >= 0) {
            respawnX = Golf.toFixed(map.areas[area][4] << 4) + 32768;
            respawnY = Golf.toFixed(map.areas[area][5] + 1 << 4);
        }
    }

    private static void clearSaveSlot(String name) {
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore(name, false)) != null) {
                for (int i = 1; i <= store.getNumRecords(); i++) {
                    store.deleteRecord(i);
                }
            }
        } catch (Exception exception) {
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    private void loadSave() {
        RecordStore store = null;
        boolean created = false;
        try {
            store = RecordStore.openRecordStore("golfpro", true);
            if (store.getNumRecords() == 0) {
                unlockedFlags[0] = 1;
                for (int i = 1; i < 6; i++) {
                    unlockedFlags[i] = 0;
                }
                for (int i = 6; i < 10; i++) {
                    unlockedFlags[i] = 1;
                }
                int defaultScore = 0;
                for (int i = 0; i < 15; i++) {
                    switch (i % 5) {
                        case 0:
                            defaultScore = -2;
                            break;
                        case 1:
                            defaultScore = 0;
                            break;
                        case 2:
                            defaultScore = 1;
                            break;
                        case 3:
                            defaultScore = 5;
                            break;
                        case 4:
                            defaultScore = 7;
                            break;
                        default:
                            break;
                    }
                    highScores[i] = defaultScore;
                    if (i < 5) {
                        highScoreNames[i] = firstNamesSetA[Math.abs(random.nextInt() % 9)];
                    } else if (i < 10) {
                        highScoreNames[i] = firstNamesSetB[Math.abs(random.nextInt() % 9)];
                    } else {
                        highScoreNames[i] = firstNamesSetC[Math.abs(random.nextInt() % 9)];
                    }
                }
                created = true;
            } else {
                byte[] record = store.getRecord(store.getNumRecords());
                for (int i = 0; i < 10; i++) {
                    unlockedFlags[i] = record[i];
                }
                musicOn = unlockedFlags[6] == 1;
                soundOn = unlockedFlags[7] == 1;
                vibrateOn = unlockedFlags[8] == 1;
                hintsOn = unlockedFlags[9] == 1;
                int pos = 10;
                for (int i = 0; i < 15; i++) {
                    byte len = record[pos++];
                    highScoreNames[i] = new String(record, pos, len);
                    pos += len;
                }

                for (int i = 0; i < 15; i++) {
                    highScores[i] = record[pos++];
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        if (created) {
            saveGame();
        }
    }

    public final void saveGame() {
        clearSaveSlot("golfpro");
        try {
            RecordStore.deleteRecordStore("golfpro");
        } catch (Exception e) {
        }
        unlockedFlags[6] = (byte) (musicOn ? 1 : 0);
        unlockedFlags[7] = (byte) (soundOn ? 1 : 0);
        unlockedFlags[8] = (byte) (vibrateOn ? 1 : 0);
        unlockedFlags[9] = (byte) (hintsOn ? 1 : 0);
        RecordStore store = null;
        byte[] newRecord = new byte[4096];
        int pos = 10;
        for (int i = 0; i < 10; i++) {
            newRecord[i] = unlockedFlags[i];
        }
        for (int i = 0; i < 15; i++) {
            int len = highScoreNames[i].length();
            newRecord[pos++] = (byte) len;
            System.arraycopy(highScoreNames[i].getBytes(), 0,
                    newRecord, pos, len);
            pos += len;
        }

        for (int i = 0; i < 15; i++) {
            newRecord[pos++] = (byte) highScores[i];
        }

        try {
            store = RecordStore.openRecordStore("golfpro", true);
            store.addRecord(newRecord, 0, pos);
        } catch (Exception e) {
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    private void updateHighScores() {
        int highScoreIndex = (course - 1) * 5;
        boolean changed = false;
        for (int i = balls.length - 1; i > 0; i--) {
            int score = balls[i].score;

            for (int j = highScoreIndex; j < highScoreIndex + 5; j++) {
                if (score < highScores[j]) {
                    for (int k = highScoreIndex + 5 - 1; k > j; k--) {
                        highScoreNames[k] = highScoreNames[k - 1];
                        highScores[k] = highScores[k - 1];
                    }

                    highScoreNames[j] = balls[i].name;
                    highScores[j] = score;
                    changed = true;
                    break;
                }
            }
        }

        if (changed) {
            saveGame();
        }
    }

    private void initialize() {
        menuItems = new int[10];
        screenId = -1;
        highScoreNames = new String[15];
        highScores = new int[15];
        unlockedFlags = new byte[10];
        musicOn = true;
        soundOn = true;
        hintsOn = true;
        try {
            logoImage = Image.createImage("/splash.png");
        } catch (Exception e) {
        }
        loadSave();
    }

    private void handleMenuKey() {
        if (lastKeyCode == -6 || lastGameAction == FIRE && lastKeyCode != -7 || lastKeyCode == KEY_NUM5) {
            switch (screenId) {
                case 0:
                case 3:
                case 54:
                    switch (menuItems[menuSel]) {
                        case 1:
                            setScreen(22);
                            break;
                        case 2:
                            course = 0;
                            map.setTheme(course + 1);
                            setScreen(2);
                            break;
                        case 3:
                            setScreen(3);
                            break;
                        case 4:
                            textScroll = 0;
                            scrollText = Golf.helpText;
                            setScreen(4);
                            break;
                        case 5:
                            setScreen(5);
                            break;
                        case 6:
                            resumeGame();
                            break;
                        case 7:
                            musicOn = !musicOn;
                            if (!musicOn) {
                                Golf.stopMusic();
                            }
                            break;
                        case 8:
                            soundOn = !soundOn;
                            if (!soundOn) {
                                Golf.stopMusic();
                            }
                            break;
                        case 9:
                            vibrateOn = !vibrateOn;
                            break;
                        case 51:
                            textScroll = 0;
                            scrollText = Golf.creditsText;
                            setScreen(51);
                            break;
                        case 55:
                            setScreen(55);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    playerCount = menuSel + 1;
                    createBalls(playerCount);
                    resetTextInput();
                    setScreen(105);
                    break;
                case 5:
                    paused = true;
                    setScreen(0);
                    break;
                case 22:
                    gameMode = (byte) menuSel;
                    if (gameMode != 0 && countUnlocked() <= 0) {
                        textScroll = 0;
                        scrollText = Golf.modeLockedText;
                        map.setTheme(1);
                        setScreen(24);
                        break;
                    }
                    setScreen(28);
                    setWindEnabled(gameMode);
                    break;
                case 28:
                    if (unlockedFlags[gameMode * 3 + menuSel] == 1) {
                        if (menuItems[menuSel] == 29) {
                            selectCourse(1);
                        } else if (menuItems[menuSel] == 30) {
                            selectCourse(2);
                        } else if (menuItems[menuSel] == 31) {
                            selectCourse(3);
                        }
                        setScreen(1);
                    } else {
                        textScroll = 0;
                        scrollText = Golf.courseLockedText;
                        map.setTheme(menuSel + 1);
                        setScreen(38);
                    }
                    break;
                case 55:
                    try {
                        logoImage = Image.createImage("/worms2007.png");
                        showingAd = true;
                        repaint();
                        serviceRepaints();
                        Thread.sleep(5000L);
                    } catch (Exception e) {
                    }
                    Golf.exit();
                    break;
                case 59:
                    inIntro = false;
                    logoImage = null;
                    System.gc();
                    Golf.stopMusic();
                    languageSelected = true;
                    languageIndex = menuSel + 60;
                    setScreen(666);
                    break;
                case 105:
                    if (lastKeyCode == KEY_NUM5) {
                        handleTextKeys();
                        if (textBuilder.length() == 0) {
                            softKeyLeft = -1;
                            softKeyRight = 14;
                        } else {
                            softKeyLeft = 17;
                            softKeyRight = 16;
                        }
                        break;
                    }
                    if (textBuilder.length() > 0) {
                        setBallName(1, textBuilder.toString());
                        if (playerCount > 1) {
                            resetTextInput();
                            setScreen(106);
                        } else {
                            startGame();
                        }
                    } else {
                        handleTextKeys();
                    }
                    break;
                case 106:
                    if (lastKeyCode == KEY_NUM5) {
                        handleTextKeys();
                        if (textBuilder.length() == 0) {
                            softKeyLeft = -1;
                            softKeyRight = 14;
                        } else {
                            softKeyLeft = 17;
                            softKeyRight = 16;
                        }
                        break;
                    }
                    if (textBuilder.length() > 0) {
                        setBallName(2, textBuilder.toString());
                        if (playerCount > 2) {
                            resetTextInput();
                            setScreen(107);
                        } else {
                            startGame();
                        }
                    } else {
                        handleTextKeys();
                    }
                    break;
                case 107:
                    if (lastKeyCode == KEY_NUM5) {
                        handleTextKeys();
                        if (textBuilder.length() == 0) {
                            softKeyLeft = -1;
                            softKeyRight = 14;
                        } else {
                            softKeyLeft = 17;
                            softKeyRight = 16;
                        }
                        break;
                    }
                    if (textBuilder.length() > 0) {
                        setBallName(3, textBuilder.toString());
                        if (playerCount > 3) {
                            resetTextInput();
                            setScreen(108);
                        } else {
                            startGame();
                        }
                    } else {
                        handleTextKeys();
                    }
                    break;
                case 108:
                    if (lastKeyCode == KEY_NUM5) {
                        handleTextKeys();
                        if (textBuilder.length() == 0) {
                            softKeyLeft = -1;
                            softKeyRight = 14;
                        } else {
                            softKeyLeft = 17;
                            softKeyRight = 16;
                        }
                        break;
                    }
                    if (textBuilder.length() > 0) {
                        setBallName(4, textBuilder.toString());
                        startGame();
                    } else {
                        handleTextKeys();
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (lastKeyCode == -7) {
            switch (screenId) {
                case 105:
                case 106:
                case 107:
                case 108:
                    if (textBuilder.length() > 0) {
                        deleteChar();
                        if (textBuilder.length() == 0) {
                            softKeyLeft = -1;
                            softKeyRight = 14;
                        }
                    } else {
                        setScreen(backScreen);
                    }
                    break;
                default:
                    if (backScreen >= 0) {
                        setScreen(backScreen);
                    }
                    break;
            }
            return;
        }
        switch (screenId) {
            case 0:
            case 1:
            case 3:
            case 22:
            case 28:
            case 54:
            case 59:
                if (lastGameAction == UP || lastKeyCode == KEY_NUM2) {
                    if (menuSel > 0) {
                        if (--menuSel < menuFirst) {
                            menuFirst--;
                            menuEnd--;
                        }
                    } else {
                        menuSel = menuCount - 1;
                        menuEnd = menuCount;
                        menuFirst = menuEnd - 6;
                        if (menuFirst < 0) {
                            menuFirst = 0;
                        }
                    }
                } else if (lastGameAction == DOWN || lastKeyCode == KEY_NUM8) {
                    if (menuSel < menuCount - 1) {
                        if (++menuSel >= menuEnd) {
                            menuFirst++;
                            menuEnd++;
                        }
                    } else {
                        menuSel = 0;
                        menuFirst = 0;
                        menuEnd = menuFirst + 6;
                        if (menuEnd > menuCount) {
                            menuEnd = menuCount;
                        }
                    }
                }
                break;
            case 2:
                switch (lastGameAction) {
                    case UP:
                        if (menuFirst > 0) {
                            menuFirst--;
                            menuEnd--;
                        }
                        break;
                    case LEFT:
                        if (course > 0) {
                            course--;
                            map.setTheme(course + 1);
                        }
                        break;
                    case RIGHT:
                        if (course < 2) {
                            course++;
                            map.setTheme(course + 1);
                        }
                        break;
                    case DOWN:
                        if (menuEnd < 5) {
                            menuFirst++;
                            menuEnd++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
            case 24:
            case 38:
            case 51: {
                int pages;

                if (screenId == 4) {
                    pages = helpLastPage;
                } else if (screenId == 51) {
                    pages = creditsLastPage;
                } else if (screenId == 24) {
                    pages = modeLockedLastPage;
                } else {
                    pages = courseLockedLastPage;
                }

                if (lastGameAction == UP) {
                    textScroll -= pageSize;
                    if (textScroll < 0) {
                        textScroll = 0;
                    }
                } else if (lastGameAction == DOWN) {
                    textScroll += pageSize;
                    if (textScroll > pages) {
                        textScroll = pages;
                    }
                }
                break;
            }
            case 105:
            case 106:
            case 107:
            case 108:
                handleTextKeys();
                if (textBuilder.length() == 0) {
                    softKeyLeft = -1;
                    softKeyRight = 14;
                } else {
                    softKeyLeft = 17;
                    softKeyRight = 16;
                }
                break;
            default:
                break;
        }
    }

    private int countUnlocked() {
        int count = 0;
        for (int i = 3; i < 6; i++) {
            if (unlockedFlags[i] == 1) {
                count++;
            }
        }
        return count;
    }

    private void updateIntro() {
        switch (screenId) {
            case -1:
                setScreen(101);
                stateStart = System.currentTimeMillis();
                break;
            case 101:
                if (System.currentTimeMillis() - stateStart >= 2000L) {
                    try {
                        logoImage = Image.createImage("/kukan_splash.png");
                    } catch (Exception e) {
                    }
                    setScreen(255);
                    stateStart = System.currentTimeMillis();
                }
                break;
            case 255:
                if (System.currentTimeMillis() - stateStart >= 2000L) {
                    try {
                        logoImage = Image.createImage("/title.png");
                    } catch (Exception e) {
                    }
                    setScreen(103);
                    stateStart = System.currentTimeMillis();
                }
                break;
            case 103:
                if (System.currentTimeMillis() - stateStart >= 2000L) {
                    logoImage = null;
                    System.gc();
                    loadImages();
                    setScreen(59);
                }
                break;
            case 105:
            case 106:
            case 107:
            case 108:
                checkCharTimeout();
                break;
            default:
                break;
        }
    }

    private void renderMenu(Graphics graphics) {
        drawBackground(graphics);
        if (musicRestartPending && System.currentTimeMillis() >= musicRestartAt) {
            if (inIntro) {
                Golf.music.prepare(true);
                Golf.playMusic();
            }
            musicRestartPending = false;
        }

        switch (screenId) {
            case 59:
                if (!musicInterrupted && inIntro && !Golf.isMusicPlaying() &&
                        !musicRestartPending) {
                    try {
                        Golf.stopMusic();
                        Thread.yield();
                        Thread.sleep(100L);
                        Thread.yield();
                        musicRestartAt = System.currentTimeMillis() + 2000L;
                        musicRestartPending = true;
                    } catch (Exception e) {
                    }
                }
                // fall through to the menu drawing
            case 0:
            case 1:
            case 3:
            case 22:
            case 28:
            case 54:
                drawTitleBar(graphics);
                drawMenuItems(graphics);
                drawSoftKeys(graphics);
                return;
            case 103:
                graphics.setColor(88019);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            case 101:
            case 102:
            case 255:
                if (!musicInterrupted && !Golf.isMusicPlaying() && !musicRestartPending) {
                    try {
                        Golf.stopMusic();
                        Thread.yield();
                        Thread.sleep(100L);
                        Thread.yield();
                        musicRestartAt = System.currentTimeMillis() + 2000L;
                        musicRestartPending = true;
                    } catch (Exception e) {
                    }
                }
                if (logoImage != null) {
                    graphics.drawImage(logoImage, screenWidth - logoImage.getWidth() >> 1,
                            screenHeight - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                if (map.background != null) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(map.background, 0, 0, Graphics.TOP | Graphics.LEFT);

                    drawTitleBar(graphics);

                    drawSoftKeys(graphics);

                    int first = course * 5 + menuFirst;
                    for (int i = first, end = first + 5; i < end; i++) {
                        if (null != highScoreNames[i]) {
                            drawOutlinedString(graphics, highScoreNames[i], 10,
                                    listTop + rowHeight * (i - first),
                                    16777215, Graphics.TOP | Graphics.LEFT);
                            drawOutlinedString(graphics,
                                    "" + highScores[i], screenWidth - 10,
                                    listTop + rowHeight * (i - first),
                                    16777215, Graphics.TOP | Graphics.RIGHT);
                        } else {
                            if (i == 0) {
                                graphics.drawString(strings[27], screenWidth >> 1, screenHeight >> 1,
                                        Graphics.TOP | Graphics.HCENTER);
                            }
                            break;
                        }
                    }
                    if (course > 0) {
                        drawSpriteClip(graphics, spriteSheet,
                                22, 60, 7, 11, (screenWidth >> 1) - 8, screenHeight - 13);
                    } else {
                        drawSpriteClip(graphics, spriteSheet,
                                29, 60, 7, 11, (screenWidth >> 1) - 8, screenHeight - 13);
                    }
                    if (course < 2) {
                        drawSpriteClip(graphics, spriteSheet,
                                36, 60, 7, 11, (screenWidth >> 1) + 3, screenHeight - 13);
                    } else {
                        drawSpriteClip(graphics, spriteSheet,
                                43, 60, 7, 11, (screenWidth >> 1) + 3, screenHeight - 13);
                    }
                }
                break;
            case 4:
            case 24:
            case 38:
            case 51:
                if (screenId == 4 || screenId == 51) {
                    drawBackground(graphics);
                } else {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(map.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                drawTitleBar(graphics);

                drawSoftKeys(graphics);
                drawScrollText(graphics);
                break;
            case 5:
                graphics.setFont(fontSmall);
                graphics.setColor(16777215);

                graphics.drawString(strings[26], screenWidth >> 1, (screenHeight >> 1) - (rowHeight >> 1),
                        Graphics.BOTTOM | Graphics.HCENTER);

                graphics.drawString(strings[50], screenWidth >> 1, (screenHeight >> 1) + (rowHeight >> 1),
                        Graphics.TOP | Graphics.HCENTER);

                drawSoftKeys(graphics);
                break;
            case 55:
                graphics.setFont(fontLarge);
                if (languageIndex == 61) {
                    drawOutlinedString(graphics, "\u00bf" + strings[55] + "?", screenWidth >> 1,
                            (screenHeight >> 1) - 10, 16777215, Graphics.TOP | Graphics.HCENTER);
                } else {
                    drawOutlinedString(graphics, strings[55] + "?", screenWidth >> 1, (screenHeight >> 1) - 10,
                            16777215, Graphics.TOP | Graphics.HCENTER);
                }
                drawSoftKeys(graphics);
                break;
            case 105:
            case 106:
            case 107:
            case 108:
                drawTitleBar(graphics);
                drawSoftKeys(graphics);
                drawTextField(graphics, 20, (screenHeight >> 1) + 2);
                break;
            case 666:
                graphics.setColor(16777215);

                graphics.drawRect((screenWidth >> 4) - 2, (screenHeight >> 1) - 8, loadBarWidth + 4, 16);
                graphics.fillRect(screenWidth >> 4, (screenHeight >> 1) - 6, loadingStep * loadBarWidth / 6, 13);
                loadLanguage(loadingStep);
                if (++loadingStep > 6) {
                    loadingStep = 0;
                    setScreen(0);
                }
                break;
            default:
                break;
        }
    }

    private void drawBackground(Graphics graphics) {
        if (screenId == 103) {
            graphics.setColor(16777215);
        } else if (screenId == -1 || screenId == 101 || screenId == 102 || screenId == 255) {
            graphics.setColor(0);
        } else {
            graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void drawTitleBar(Graphics graphics) {
        String title;
        graphics.setFont(fontSmall);
        switch (screenId) {
            case 105:
                title = strings[20] + " 1";
                break;
            case 106:
                title = strings[20] + " 2";
                break;
            case 107:
                title = strings[20] + " 3";
                break;
            case 108:
                title = strings[20] + " 4";
                break;
            default:
                title = strings[screenId];
                break;
        }

        drawOutlinedString(graphics, title, screenWidth >> 1, marginTop, 16777215, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawMenuItems(Graphics graphics) {
        String label;
        graphics.setFont(fontSmall);
        int flag = 0;
        for (int i = menuFirst; i < menuEnd; i++) {
            label = strings[menuItems[i]];

            int y = listTop + rowHeight * (i - menuFirst);

            if (screenId == 3) {
                switch (menuItems[i]) {
                    case 7:
                        flag = musicOn ? 1 : 0;
                        break;
                    case 8:
                        flag = soundOn ? 1 : 0;
                        break;
                    case 9:
                        flag = vibrateOn ? 1 : 0;
                        break;
                    case 10:
                        flag = hintsOn ? 1 : 0;
                        break;
                    default:
                        break;
                }

                graphics.setColor(0);
                graphics.drawString(label, 24, y - 1, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(strings[flag == 1 ? 11 : 12], screenWidth - 25 - 1, y - 1,
                        Graphics.TOP | Graphics.RIGHT);
                graphics.drawString(label, 26, y + 1, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(strings[flag == 1 ? 11 : 12], screenWidth - 25 + 1, y + 1,
                        Graphics.TOP | Graphics.RIGHT);
                graphics.drawString(label, 26, y - 1, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(strings[flag == 1 ? 11 : 12], screenWidth - 25 + 1, y - 1,
                        Graphics.TOP | Graphics.RIGHT);
                graphics.drawString(label, 24, y + 1, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(strings[flag == 1 ? 11 : 12], screenWidth - 25 - 1, y + 1,
                        Graphics.TOP | Graphics.RIGHT);
                if (i == menuSel) {
                    graphics.setColor(843908);
                } else {
                    graphics.setColor(16777215);
                }

                graphics.drawString(label, 25, y, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(strings[flag == 1 ? 11 : 12], screenWidth - 25, y, Graphics.TOP | Graphics.RIGHT);
            } else {
                if (screenId == 59) {
                    drawSpriteClip(graphics, logoImage, flagWidth * i,
                            0, flagWidth, flagHeight, flagX,
                            y + 3);
                } else if (screenId == 1) {
                    label = (i + 1) + " " + label;
                }
                graphics.setColor(0);
                graphics.drawString(label, (screenWidth >> 1) - 1, y - 1, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(label, (screenWidth >> 1) + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(label, (screenWidth >> 1) + 1, y - 1, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(label, (screenWidth >> 1) - 1, y + 1, Graphics.TOP | Graphics.HCENTER);
                if (i == menuSel) {
                    graphics.setColor(843908);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(label, screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    private void drawSoftKeys(Graphics graphics) {
        graphics.setFont(fontSmall);
        if (softKeyLeft >= 0) {
            graphics.setColor(0);
            drawOutlinedString(graphics, strings[softKeyLeft], 5, screenHeight - 2, 16777215,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
        if (softKeyRight >= 0) {
            graphics.setColor(0);
            drawOutlinedString(graphics, strings[softKeyRight], screenWidth - 5, screenHeight - 2, 16777215,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void drawArrows(Graphics graphics, boolean left, boolean right) {
        if (left) {
            drawSpriteClip(graphics, spriteSheet, 0, 60, 11, 7,
                    (screenWidth >> 1) - 8, screenHeight - 22);
        } else {
            drawSpriteClip(graphics, spriteSheet, 0, 67, 11, 7,
                    (screenWidth >> 1) - 8, screenHeight - 22);
        }
        if (right) {
            drawSpriteClip(graphics, spriteSheet, 11, 60, 11, 7,
                    (screenWidth >> 1) + 3, screenHeight - 22);
        } else {
            drawSpriteClip(graphics, spriteSheet, 11, 67, 11, 7,
                    (screenWidth >> 1) + 3, screenHeight - 22);
        }
    }

    private static void drawSpriteClip(Graphics graphics, Image image, int srcX,
                                       int srcY, int w, int h, int dstX, int dstY) {
        graphics.setClip(dstX, dstY, w, h);
        graphics.drawImage(image, -srcX + dstX, -srcY + dstY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawOutlinedLabel(Graphics graphics, int index, int x, int y, int color,
                                   int anchor) {
        drawOutlinedString(graphics, strings[index], x, y, color, anchor);
    }

    private static void drawOutlinedString(Graphics gfx, String text, int x, int y,
                                           int color, int anchor) {
        gfx.setColor(0);
        gfx.drawString(text, x - 1, y - 1, anchor);
        gfx.drawString(text, x + 1, y + 1, anchor);
        gfx.drawString(text, x + 1, y - 1, anchor);
        gfx.drawString(text, x - 1, y + 1, anchor);
        gfx.setColor(color);
        gfx.drawString(text, x, y, anchor);
    }

    // Breaks the text into lines with ';' and stores the last page start for the given kind.
    private String wrapText(Graphics gfx, String str, int kind) {
        int lines = 0;
        if (str == null) {
            return null;
        }

        char[] buffer = str.replace(';', ' ').toCharArray();
        int maxWidth = screenWidth - 15;
        int lineStart = 0;
        int lastBreak = 0;
        for (int i = 0, bufLen = buffer.length; i < bufLen; i++) {
            if (i != lineStart) {
                if (gfx.getFont().substringWidth(str, lineStart, i - lineStart) >
                        maxWidth) {
                    buffer[lastBreak] = ';';
                    lineStart = lastBreak;
                    lines++;
                }
            }
            if (buffer[i] == '|') {
                buffer[i] = ';';
                lineStart = i;
                lines++;
            }

            if (buffer[i] == ' ' || buffer[i] == '\n' || buffer[i] == '\t') {
                lastBreak = i;
            }
        }
        lines++;

        int pages = lines % pageSize == 0 ? lines - pageSize : lines -
                lines % pageSize;

        if (kind == 0) {
            helpLastPage = pages;
        } else if (kind == 2) {
            modeLockedLastPage = pages;
        } else if (kind == 3) {
            courseLockedLastPage = pages;
        } else if (kind == 1) {
            creditsLastPage = pages;
        }

        return new String(buffer);
    }

    private void drawScrollText(Graphics graphics) {
        if (null == scrollText) {
            return;
        }
        char[] chars = scrollText.toCharArray();
        if (null == chars) {
            return;
        }
        int pos = 0;
        int y = listTop;

        int shown;
        boolean atEnd = false;
        int linesSkipped;

        if (screenId != 38 && screenId != 24) {
            graphics.setColor(16777215);
        } else {
            if (map.theme == 2) {
                graphics.setColor(0);
            }
            if (map.theme == 3) {
                graphics.setColor(12371222);
            }
        }
        graphics.setFont(fontMedium);
        for (linesSkipped = 0; linesSkipped < textScroll; linesSkipped++) {
            pos += scrollText.indexOf(';', pos) - pos + 1;
        }
        for (shown = textScroll; shown < textScroll + pageSize; shown++) {
            if (pos >= chars.length) {
                atEnd = true;
                break;
            }
            int len;

            if ((len = scrollText.indexOf(';', pos) - pos) >= 0) {
                if (len > 0) {
                    if (screenId == 38 || screenId == 24) {
                        graphics.setColor(0);
                        graphics.drawChars(chars, pos, len, (screenWidth >> 1) + 1, y, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawChars(chars, pos, len, (screenWidth >> 1) - 1, y, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawChars(chars, pos, len, screenWidth >> 1, y + 1, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawChars(chars, pos, len, screenWidth >> 1, y - 1, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(16777215);
                    }

                    graphics.drawChars(chars, pos, len, screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
                }
                pos += len + 1;

                y += lineGap;
            } else {
                if (screenId == 38 || screenId == 24) {
                    graphics.setColor(0);
                    graphics.drawChars(chars, pos, chars.length - pos, (screenWidth >> 1) +
                            1, y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawChars(chars, pos, chars.length - pos, (screenWidth >> 1) -
                            1, y, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawChars(chars, pos, chars.length - pos, screenWidth >> 1, y +
                            1, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawChars(chars, pos, chars.length - pos, screenWidth >> 1, y -
                            1, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(16777215);
                }

                graphics.drawChars(chars, pos, chars.length - pos, screenWidth >> 1, y,
                        Graphics.TOP | Graphics.HCENTER);
                atEnd = true;
                break;
            }
        }
        drawArrows(graphics, textScroll > 0, !atEnd);
    }

    private void setScreen(int newScreen) {
        menuFirst = 0;
        menuSel = 0;
        backScreen = -1;

        switch (newScreen) {
            case 0: {
                if (map != null) {
                    map.reset();
                }
                menuItems[0] = 1;
                menuItems[1] = 2;
                menuItems[2] = 3;
                menuItems[3] = 4;
                menuItems[4] = 51;
                menuItems[5] = 55;
                menuCount = 6;
                softKeyLeft = 13;
                softKeyRight = 14;
                backScreen = 59;
                break;
            }
            case 1: {
                menuItems[0] = 20;
                menuItems[1] = 21;
                menuItems[2] = 21;
                menuItems[3] = 21;
                menuCount = 4;
                softKeyLeft = 13;
                softKeyRight = 14;
                backScreen = 28;
                break;
            }
            case 2: {
                menuCount = 5;
            }
            case 51: {
                softKeyLeft = -1;
                softKeyRight = 14;
                backScreen = 0;
                break;
            }
            case 3: {
                menuCount = 0;
                menuItems[menuCount++] = 7;
                menuItems[menuCount++] = 8;
                softKeyLeft = 13;
                softKeyRight = 14;
                backScreen = screenId;
                break;
            }
            case 4: {
                softKeyLeft = -1;
                softKeyRight = 14;
                backScreen = screenId;
                break;
            }
            case 5: {
                softKeyLeft = 18;
                softKeyRight = 19;
                backScreen = 54;
                break;
            }
            case 22: {
                menuItems[0] = 23;
                menuItems[1] = 24;
                menuCount = 2;
                softKeyLeft = 13;
                softKeyRight = 14;
                backScreen = 0;
                break;
            }
            case 24: {
                softKeyLeft = -1;
                softKeyRight = 14;
                backScreen = 22;
                break;
            }
            case 28: {
                menuItems[0] = 29;
                menuItems[1] = 30;
                menuItems[2] = 31;
                menuCount = 3;
                softKeyLeft = 13;
                softKeyRight = 14;
                backScreen = 22;
                break;
            }
            case 38: {
                softKeyLeft = -1;
                softKeyRight = 14;
                backScreen = 28;
                break;
            }
            case 54: {
                menuItems[0] = 6;
                menuItems[1] = 3;
                menuItems[2] = 4;
                menuItems[3] = 5;
                menuCount = 4;
                softKeyLeft = 13;
                softKeyRight = -1;
                break;
            }
            case 55: {
                softKeyLeft = 18;
                softKeyRight = 19;
                backScreen = 0;
                break;
            }
            case 59: {
                try {
                    if (logoImage == null) {
                        logoImage = Image.createImage("/flags.png");
                    }
                } catch (Exception e) {
                }
                menuBackground = Image.createImage(screenWidth, screenHeight);
                try {
                    map.background = Image.createImage("/bg1.png");
                    Graphics gfx = menuBackground.getGraphics();
                    gfx.drawImage(map.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                    gfx.setColor(0);
                    // Darken the menu background with scanlines.
                    for (int y = 0; y < menuBackground.getHeight(); y += 2) {
                        gfx.drawLine(0, y, menuBackground.getWidth(), y);
                    }
                } catch (Exception e) {
                }

                menuItems[0] = 60;
                menuItems[1] = 61;
                menuItems[2] = 62;
                menuItems[3] = 63;
                menuItems[4] = 64;
                menuCount = 5;
                softKeyLeft = 65;
                softKeyRight = -1;
                lastPaint = System.currentTimeMillis();
                break;
            }
            case 105:
            case 106:
            case 107:
            case 108: {
                resetTextInput();
                softKeyLeft = -1;
                softKeyRight = 14;
                backScreen = 1;
                break;
            }
            case 666: {
                softKeyLeft = -1;
                softKeyRight = -1;
                backScreen = 59;
                break;
            }
            default:
                break;
        }

        screenId = newScreen;
        menuEnd = menuCount < 6 ? menuCount : 6;
    }

    private void resetTextInput() {
        if (textBuilder == null) {
            textBuilder = new StringBuffer();
        }
        charPending = false;
        caretPos = 0;
        charIndex = 0;
        lastTextKey = -1;
        lastTypeTime = System.currentTimeMillis();
        textLength = 0;
        textBuilder.delete(0, textBuilder.length());
    }

    private static char keyToChar(int key, int index) {
        switch (key) {
            case 2:
                if (index < 3) {
                    return "abc".charAt(index);
                }
                break;
            case 3:
                if (index < 3) {
                    return "def".charAt(index);
                }
                break;
            case 4:
                if (index < 3) {
                    return "ghi".charAt(index);
                }
                break;
            case 5:
                if (index < 3) {
                    return "jkl".charAt(index);
                }
                break;
            case 6:
                if (index < 3) {
                    return "mno".charAt(index);
                }
                break;
            case 7:
                if (index < 4) {
                    return "pqrs".charAt(index);
                }
                break;
            case 8:
                if (index < 3) {
                    return "tuv".charAt(index);
                }
                break;
            case 9:
                if (index < 4) {
                    return "wxyz".charAt(index);
                }
                break;
            default:
                return '\u0000';
        }
        return '\u0000';
    }

    private static int charsPerKey(int key) {
        switch (key) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                return 3;

            case 7:
            case 9:
                return 4;

            default:
                return -1;
        }
    }

    private synchronized void advanceCharacter() {
        charPending = false;
        if (caretPos < 8) {
            caretPos++;
        }
        charIndex = 0;
    }

    private void checkCharTimeout() {
        if (charPending && System.currentTimeMillis() - lastTypeTime >= 1000L) {
            advanceCharacter();
        }
    }

    private void deleteChar() {
        if (charPending) {
            advanceCharacter();
        }
        if (textLength > 0) {
            if (caretPos == 0) {
                textBuilder.deleteCharAt(0);
            } else if (caretPos == textLength - 1) {
                textBuilder.deleteCharAt(caretPos--);
            } else {
                textBuilder.deleteCharAt(--caretPos);
            }
            textLength--;
        }
    }

    private void typeKey(int key) {
        if (charPending && System.currentTimeMillis() - lastTypeTime >= 1000L) {
            advanceCharacter();
        }
        if (textLength < 8 || textLength == 8 && charPending && key == lastTextKey) {
            char ch;
            if (charPending && lastTextKey != key) {
                advanceCharacter();
            }
            if ((ch = keyToChar(key, charIndex)) == '\u0000') {
                return;
            }
            if (charPending) {
                textBuilder.deleteCharAt(caretPos);
                textBuilder.insert(caretPos, ch);
            } else {
                textBuilder.insert(caretPos, ch);
                textLength++;
            }
            if (key > 1) {
                charPending = true;
                lastTypeTime = System.currentTimeMillis();
                if (++charIndex >= charsPerKey(key)) {
                    charIndex = 0;
                }
            } else if (caretPos < 8) {
                caretPos++;
            }
        }
        lastTextKey = key;
    }

    private void handleTextKeys() {
        if (lastKeyCode > 0) {
            switch (lastKeyCode) {
                case KEY_NUM2:
                case KEY_NUM3:
                case KEY_NUM4:
                case KEY_NUM5:
                case KEY_NUM6:
                case KEY_NUM7:
                case KEY_NUM8:
                case KEY_NUM9:
                    typeKey(lastKeyCode - KEY_NUM0);
                    break;
                default:
                    break;
            }
            return;
        }
        switch (lastGameAction) {
            case LEFT:
                if (charPending) {
                    advanceCharacter();
                }
                if (--caretPos < 0) {
                    caretPos = 0;
                }
                break;
            case RIGHT:
                if (charPending) {
                    advanceCharacter();
                }
                caretPos++;
                if (caretPos > textLength) {
                    caretPos = textLength;
                }
                break;
            default:
                break;
        }
    }

    private void drawTextField(Graphics graphics, int x, int y) {
        graphics.setColor(16777215);
        drawOutlinedLabel(graphics, 25, screenWidth >> 1, y - 20, 16777215, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawRect(15, y - 2, screenWidth - 30, fieldHeight);
        graphics.setFont(fontSmall);
        if (!charPending) {
            graphics.setColor(16777215);
            graphics.drawString(textBuilder.toString(), x, y, Graphics.TOP | Graphics.LEFT);
            int index = 0;
            int offset = 0;
            while (index <= textLength) {
                int charWidth;
                if (index == textLength) {
                    charWidth = 7;
                } else {
                    charWidth = fontSmall.charWidth(textBuilder.charAt(index));
                }
                if (index != caretPos) {
                    offset += charWidth;
                } else {
                    // Blinking caret.
                    if ((System.currentTimeMillis() - lastTypeTime >> 9) % 2L == 0L) {
                        graphics.setColor(843908);
                        graphics.drawRect(x + offset - 1, y, 1, fontSmall.getHeight());
                    }
                    break;
                }
                index++;
            }
            return;
        }
        String text = textBuilder.toString();
        graphics.setColor(16777215);
        graphics.drawString(text.substring(0, caretPos), x, y, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < caretPos; i++) {
            x += fontSmall.charWidth(textBuilder.charAt(i));
        }
        graphics.setColor(843908);
        graphics.drawString(text.substring(caretPos, caretPos + 1), x, y, Graphics.TOP | Graphics.LEFT);
        int restX = x + fontSmall.charWidth(textBuilder.charAt(caretPos));
        graphics.setColor(16777215);
        graphics.drawString(text.substring(caretPos + 1, textLength), restX, y, Graphics.TOP | Graphics.LEFT);
    }
}
