/*
 * Models one tennis player, either human-driven or computer-driven, as a state machine that picks
 * sprite sets, moves the player, swings and serves. update is the per-tick entry point. It routes
 * input through handleKey for the human, or through planAi for the computer and for the human
 * while mode is 15. It then advances frameIndex and position for the current state and converts
 * the fixed-point scaledX/scaledY into posX/posY and screen coordinates. Shot prediction, hitting
 * and switchSide read and change the shared GameScreen, its shot and the other player. State
 * changes go through setState, which restarts the animation and swaps frames.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Player2 {
    static int[] table = {273678753, 689963808, -1991245422};
    /**
     * Fixed-point copies of posX/posY, set to the court position times 100. update moves these and
     * derives posX/posY from them each tick, so sub-unit speeds still accumulate.
     */
    int scaledX;
    int scaledY;
    int posX;
    int posY;
    int posZ;
    /**
     * Aim point for the next serve or stroke as {x, y}, passed to shot.serve and shot.hit. It is
     * set by setAim, moveAim and randomAim.
     */
    int[] aim;
    /**
     * Counts idle ticks before the computer plans a move, and ticks spent in a stroke state. It is
     * reset after a hit and widens the random aim spread in randomAim.
     */
    int swingTicks;
    boolean rightCourt;
    String name;
    int speed;
    boolean flagB;
    boolean flagC;
    boolean flagD;
    protected byte[] skills;
    int tick;
    int subTick;
    /**
     * Current action and animation state. Change it only through setState so tick, frameIndex and
     * frames stay consistent with it.
     */
    byte state;
    int screenX;
    int screenY;
    Vector frames;
    byte frameIndex;
    /**
     * Court point {x, y} that planAi walks toward while mode is 15.
     */
    int[] target;
    protected GameScreen screen;
    protected short[] bounds;
    int points;
    /**
     * Planning phase used by planAi and update: 0 idle, 5 serving, 15 walking to target, 19
     * committed to a stroke.
     */
    byte mode;
    /**
     * Read by switchSide and randomAim: a value of 2 or more is cleared on switchSide, and 0
     * selects the stronger first-serve power range.
     */
    byte faults;
    byte stroke;
    /**
     * Serve strength: set from the meter in paintMeter for the human, or randomly in randomAim for
     * the computer; a value of 10 triggers the bonus at serve release.
     */
    int power;
    /**
     * Set once planShot has chosen an approach target; planNextShot consumes it to trigger the
     * actual swing on the next call.
     */
    boolean aimed;
    /**
     * Selects the first stroke variant (9 or 17) over the second (16 or 18); KEY_NUM0 clears it
     * and a smash or switchSide sets it again.
     */
    boolean firstShot;
    short[] playerBoundsB;
    short[] playerBoundsC;
    /**
     * Meter fill frame and its sweep direction; paintMeter bounces animPos between 0 and the meter
     * frame count minus 3.
     */
    byte animPos;
    boolean animDir;
    /**
     * Raised when the serve is released so the next paint resets the meter position once.
     */
    boolean justReset;

    /**
     * The human starts at (39,-191) and the computer at (-39,191), both in the right court.
     * Whichever side screen.playerTurn favours gets the serving aim: the human when it is true,
     * the computer when it is false.
     */
    public Player2(GameScreen screen, byte[] skills, String name, boolean human) {
        aim = new int[2];
        speed = 400;
        flagB = false;
        flagC = false;
        flagD = false;
        subTick = 0;
        target = new int[2];
        bounds = new short[4];
        power = 0;
        aimed = false;
        firstShot = true;
        playerBoundsB = new short[4];
        playerBoundsC = new short[4];
        animPos = 0;
        animDir = true;
        this.screen = screen;
        this.skills = skills;
        if (human) {
            frames = this.screen.idleSprites;
            posX = 39;
            posY = -191;
            posZ = 0;
            rightCourt = true;
            if (this.screen.playerTurn)
                setAim(true, human);
            else
                setAim(false, human);
        } else {
            frames = this.screen.opponentIdleSprites;
            posX = -39;
            posY = 191;
            posZ = 0;
            rightCourt = true;
            if (this.screen.playerTurn)
                setAim(false, human);
            else
                setAim(true, human);
        }
        // Base speed 400 plus 30 per point of skills[3]; for example skills[3] = 5 gives 550.
        speed += skills[3] * 30;
        scaledX = posX * 100;
        scaledY = posY * 100;
        this.name = name;
    }

    String getName() {
        return name;
    }

    boolean isRightCourt() {
        return rightCourt;
    }

    int getPoints() {
        return points;
    }

    /**
     * Element 1 of the frames vector is an int array whose length is taken as the number of frames
     * in the current sprite set.
     */
    int getFrameCount() {
        return ((int[]) frames.elementAt(1)).length;
    }

    /**
     * Computer movement planner, also used for the human while mode is 15. Mode 0 holds position;
     * once the ball is served it plans at once, otherwise it plans after swingTicks exceeds 13 -
     * skills[4]. For example, skills[4] = 5 waits until swingTicks reaches 9.
     */
    void planAi() {
        switch (mode) {
            case 0:
                target = (new int[]{
                        posX, posY
                });
                if (screen.shot.served) {
                    planShot(screen.shot.getSide());
                    swingTicks = 0;
                } else {
                    swingTicks++;
                    if (swingTicks > 13 - skills[4]) {
                        planShot(screen.shot.getSide());
                        swingTicks = 0;
                    }
                }
                break;
            case 15:
                // Mode 15 walks toward target. When the ball is less than two of its depth steps
                // away, walking stops and the stroke is chosen; the stepY != 0 check guards the
                // division.
                int distance = Math.abs(posY - screen.shot.y);
                if (screen.shot.stepY != 0 && distance / Math.abs(screen.shot.stepY) < 2) {
                    planNextShot();
                    break;
                }
                // Arrival tolerance is speed passed through the same roundTo(..., 2) used to turn
                // scaled coordinates into court units.
                distance = GameScreen.roundTo(speed, 2);
                // Only one axis moves per tick, x before y. While shot side is 0 the player
                // side-steps through ready state 10 into state 11 or 12; otherwise it runs through
                // idle state 0 into state 1 or 2. The synthetic key then turns state 10 into 12,
                // or 0 into 2.
                if (target[0] - posX >= distance) {
                    if (screen.shot.getSide() == 0) {
                        if (state != 12)
                            setState(10);
                    } else if (state != 2)
                        setState(0);
                    handleKey(-4);
                } else if (target[0] - posX <= -distance) {
                    if (screen.shot.getSide() == 0) {
                        if (state != 11)
                            setState(10);
                    } else if (state != 1)
                        setState(0);
                    handleKey(-3);
                } else if (target[1] - posY > distance) {
                    if (state != 3)
                        setState(0);
                    handleKey(-1);
                } else if (target[1] - posY < -distance) {
                    if (state != 4)
                        setState(0);
                    handleKey(-2);
                } else {
                    // Within tolerance on both axes, the player snaps exactly onto the target and
                    // the scaled coordinates are rewritten too; otherwise update would recompute
                    // posX/posY from the old scaled values.
                    posX = target[0];
                    scaledX = posX * 100;
                    posY = target[1];
                    scaledY = posY * 100;
                    setState(0);
                    planNextShot();
                }
                break;
        }
    }

    // Predicts where the ball crosses this player's line: -1/1 for a side, 0 when it is high, 3 when it does not move in depth.
    byte chooseDirection() {
        int direction = 0;
        int distance = Math.abs(posY - screen.shot.y);
        if (screen.shot.stepY == 0)
            return 3;
        // Number of whole ball steps until it reaches this player's depth. For example, distance
        // 50 with stepY 7 gives 5000/7 = 714, then 714/100 = 7.
        int steps = Math.abs((distance * 100) / screen.shot.stepY) / 100;
        int landX = screen.shot.x + screen.shot.stepX * steps;
        int vz = screen.shot.stepZ;
        int z = screen.shot.z;
        // Replays the ball's height for those steps: gravity adds to vz, and each ground contact
        // reverses vz and keeps two thirds of it. For example, vz = -9 at z <= 0 becomes 6.
        do {
            if (steps <= 0)
                break;
            vz += Shot.gravity;
            z += vz;
            if (z <= 0) {
                vz = -1 * vz * 2 / 3;
                z = 0;
            }
            steps--;
        } while (true);
        // A ball still higher than 25 on arrival, with shot side not 0, calls for an overhead (0).
        if (z > 25 && screen.shot.getSide() != 0)
            return 0;
        // The sign is flipped for the other player. For each player, -1 leads to backhand states
        // 17/18 and 1 to forehand states 9/16 in planMove and planNextShot.
        if (screen.isPlayerOne(this)) {
            if (landX < posX)
                direction = -1;
            else
                direction = 1;
        } else if (landX < posX)
            direction = 1;
        else
            direction = -1;
        return (byte) direction;
    }

    /**
     * Maps the predicted direction to a stroke: 1 forehand (9, or 16 when not primary), 0 smash
     * (6), -1 backhand (17, or 18). All of these set mode 19. A result of 3, a ball with no depth
     * motion, leaves state and mode untouched.
     */
    void planMove(boolean primary) {
        switch (chooseDirection()) {
            case 1:
                mode = 19;
                if (primary)
                    setState(9);
                else
                    setState(16);
                break;

            case 0:
                mode = 19;
                setState(6);
                break;

            case -1:
                mode = 19;
                if (primary)
                    setState(17);
                else
                    setState(18);
                break;
        }
    }

    /**
     * Computer aim. For a return it goes left or right with even odds, offset by
     * nextRandom((swingTicks * skills[4]) / 2) and clamped to ±64, at depth -161; for example
     * swingTicks 4 and skills[4] 6 give bound 12. For a serve, x is drawn up to 64 toward the side
     * set by rightCourt, and y starts at -92 plus nextRandom(46).
     */
    void randomAim(boolean serving) {
        if (!serving) {
            if (screen.canvas.nextRandom(2) == 0) {
                aim[0] = 0 - screen.canvas.nextRandom((swingTicks * skills[4]) / 2);
                if (aim[0] < -64)
                    aim[0] = -64;
            } else {
                aim[0] = 0 + screen.canvas.nextRandom((swingTicks * skills[4]) / 2);
                if (aim[0] > 64)
                    aim[0] = 64;
            }
            aim[1] = -161;
        } else {
            if (rightCourt) {
                aim[0] = screen.canvas.nextRandom(64);
                aim[1] = -92 + screen.canvas.nextRandom(46);
            } else {
                aim[0] = -screen.canvas.nextRandom(64);
                aim[1] = -92 + screen.canvas.nextRandom(46);
            }
            // First serves (faults == 0) get power 7 + nextRandom(4). Later serves use 5 +
            // nextRandom(6), a wider and lower-starting range.
            if (faults == 0)
                power = 7 + screen.canvas.nextRandom(4);
            else
                power = 5 + screen.canvas.nextRandom(6);
        }
    }

    /**
     * Decides the next action once a walk ends or a swing is requested.
     */
    void planNextShot() {
        // Computer branch. Shot side 2 returns it to idle, side 0 starts a serve (mode 5, state
        // 5), and a ball whose landing isOut reports out is left alone. An unaimed ball first gets
        // an approach target from planShot; the next call consumes aimed and presses a swing key.
        if (!screen.isPlayerOne(this)) {
            if (screen.shot.getSide() == 2) {
                mode = 0;
                handleKey(0);
            } else if (screen.shot.getSide() == 0) {
                mode = 5;
                setState(5);
            } else if (screen.shot.isOut(screen.shot.landing)) {
                mode = 0;
                handleKey(0);
            } else if (!aimed) {
                planShot(screen.shot.getSide());
            } else {
                aimed = false;
                // While the bonus is active with bonusTimer under 70, the computer skips the
                // swing; aimed is already cleared at this point.
                if (GameScreen.bonusActive && GameScreen.bonusTimer < 70)
                    return;
                // When the human is forward of y = -92, the computer uses KEY_NUM0 30% of the
                // time, which clears firstShot and picks the second stroke variants. Otherwise it
                // uses KEY_NUM5.
                if (screen.player.posY > -92) {
                    if (screen.canvas.nextRandom(100) < 30)
                        handleKey(Canvas.KEY_NUM0);
                    else
                        handleKey(Canvas.KEY_NUM5);
                } else {
                    handleKey(Canvas.KEY_NUM5);
                }
            }
        } else {
            // Human branch: clears pending keys and goes straight into the stroke state chosen
            // from the predicted direction. A smash also restores firstShot.
            mode = 0;
            screen.canvas.clearKeys();
            switch (chooseDirection()) {
                case -1:
                    if (firstShot)
                        setState(17);
                    else
                        setState(18);
                    break;

                case 0:
                    firstShot = true;
                    setState(6);
                    break;

                case 1:
                    if (firstShot)
                        setState(9);
                    else
                        setState(16);
                    break;
            }
        }
    }

    /**
     * plan is the current shot side, so each side value selects a different approach strategy.
     */
    void planShot(byte plan) {
        int toY = 0;
        int toX = 0;
        switch (plan) {
            case 0:
                // Only the computer, and only when it is not the human's turn, walks to a serving
                // spot at depth 171. On the right court x falls in -10 minus nextRandom(44),
                // mirrored on the left court.
                if (!screen.isPlayerOne(this) && !screen.playerTurn) {
                    if (rightCourt)
                        target[0] = -10 - screen.canvas.nextRandom(44);
                    else
                        target[0] = 10 + screen.canvas.nextRandom(44);
                    target[1] = 171;
                    mode = 15;
                }
                break;

            case 1:
                // Estimates the peak height as z + stepZ*t + gravity*t²/2, where t is the number
                // of ticks until the vertical speed is cancelled by gravity.
                int ticks = Math.abs(screen.shot.stepZ / Shot.gravity);
                int height = screen.shot.z + screen.shot.stepZ * ticks + (Shot.gravity * ticks * ticks) / 2;
                int vz = screen.shot.velZ;
                // For a high ball, the flight is replayed in scaled units (gravity * 100). Replay
                // continues while the ball is rising or is more than |vz| above 3000; the ball's
                // scaled x/y after that many steps, converted back, becomes the target.
                if (Math.abs(height) > 45) {
                    // step the ball forward until it falls back near the ground
                    int z = screen.shot.posZ;
                    int step = 0;
                    do {
                        vz += Shot.gravity * 100;
                        z += vz;
                        if (z - 3000 >= Math.abs(vz) || vz > 0) {
                            if (z <= 0) {
                                z = 0;
                                vz = (-vz * 2) / 3;
                            }
                            step++;
                            continue;
                        }
                        toY = GameScreen.roundTo(screen.shot.posY + screen.shot.velY * step, 2);
                        toX = GameScreen.roundTo(screen.shot.posX + screen.shot.velX * step, 2);
                        break;
                    } while (true);
                } else {
                    int hitX = 0;
                    // For a low ball, the target is one velocity step past the landing point
                    // before the first bounce, or one step past the current position after it.
                    if (screen.shot.bounceCount < 1) {
                        hitX = screen.shot.landing[0] + GameScreen.roundTo(screen.shot.velX, 2);
                        toY = screen.shot.landing[1] + GameScreen.roundTo(screen.shot.velY, 2);
                    } else {
                        hitX = GameScreen.roundTo(screen.shot.posX + screen.shot.velX, 2);
                        toY = GameScreen.roundTo(screen.shot.posY + screen.shot.velY, 2);
                    }
                    // The target x is moved 8 units from the ball toward the player's current x,
                    // so the player stops beside the ball rather than on it.
                    if (hitX <= posX)
                        toX = hitX + 8;
                    else
                        toX = hitX - 8;
                }
                target[0] = toX;
                target[1] = toY;
                aimed = true;
                mode = 15;
                break;

            case 2:
                // The computer drifts back toward the centre when more than 20 units out. It only
                // starts walking if the new x is at least speed/100 away. The human instead uses
                // the plan-1 prediction.
                if (!screen.isPlayerOne(this)) {
                    if (Math.abs(posX) > 20) {
                        if (screen.canvas.nextRandom(2) == 0)
                            target[0] = 0 - screen.canvas.nextRandom(20);
                        else
                            target[0] = screen.canvas.nextRandom(20);
                        target[1] = posY;
                        if (Math.abs(target[0] - posX) >= speed / 100)
                            mode = 15;
                    }
                } else {
                    planShot((byte) 1);
                }
                break;
        }
    }

    /**
     * Applies one key to the state machine. Keypad codes and the negative codes -1..-5 share the
     * same branches, and 0 means no key pressed. All input is ignored unless screen.packedValue(0,
     * 0, false) returns 4.
     */
    void handleKey(int key) {
        if (screen.packedValue(0, 0, false) != 4)
            return;
        switch (key) {
            // Diagonal keys only adjust aim: during stroke states 6/9/16/17/18 with rally limits,
            // or during the serve (state 5) with serve limits.
            case Canvas.KEY_NUM9:
                if (state == 9 || state == 16 || state == 17 || state == 18 || state == 6)
                    moveAim((byte) 5, false);
                else if (state == 5)
                    moveAim((byte) 5, true);
                break;

            case Canvas.KEY_NUM7:
                if (state == 9 || state == 16 || state == 17 || state == 18 || state == 6)
                    moveAim((byte) 4, false);
                else if (state == 5)
                    moveAim((byte) 4, true);
                break;

            // From idle or running it starts running left, and from ready state 10 it side-steps.
            // During strokes or the serve it moves the aim. Any other state resumes only at frame
            // 0, so an animation is not cut off midway.
            case Canvas.KEY_NUM4:
            case -3:
                if (state == 0 || state == 2 || state == 3 || state == 4)
                    setState(1);
                else if (state == 10)
                    setState(11);
                else if (state == 9 || state == 16 || state == 17 || state == 18 || state == 6)
                    moveAim((byte) 0, false);
                else if (state == 5)
                    moveAim((byte) 0, true);
                else if (frameIndex == 0)
                    if (state == 12 || state == 11) {
                        setState(11);
                    } else {
                        if (state == 14)
                            break;
                        setState(1);
                    }
                break;

            case Canvas.KEY_NUM6:
            case -4:
                if (state == 0 || state == 1 || state == 3 || state == 4)
                    setState(2);
                else if (state == 10)
                    setState(12);
                else if (state == 9 || state == 16 || state == 17 || state == 18 || state == 6)
                    moveAim((byte) 1, false);
                else if (state == 5)
                    moveAim((byte) 1, true);
                else if (frameIndex == 0)
                    if (state == 12 || state == 11) {
                        setState(12);
                    } else {
                        if (state == 14)
                            break;
                        setState(2);
                    }
                break;

            // Same pattern for depth, except that side-step, ready and meter states (10, 11, 12,
            // 14) never switch to running up or down.
            case Canvas.KEY_NUM2:
            case -1:
                if (state == 0 || state == 1 || state == 2 || state == 4)
                    setState(3);
                else if (state == 9 || state == 16 || state == 17 || state == 18 || state == 6)
                    moveAim((byte) 2, false);
                else if (state == 5)
                    moveAim((byte) 2, true);
                else if (state != 12 && state != 11 && state != 10 && state != 14 && frameIndex == 0)
                    setState(3);
                break;

            case Canvas.KEY_NUM8:
            case -2:
                if (state == 0 || state == 1 || state == 2 || state == 3)
                    setState(4);
                else if (state == 9 || state == 16 || state == 17 || state == 18 || state == 6)
                    moveAim((byte) 3, false);
                else if (state == 5)
                    moveAim((byte) 3, true);
                else if (state != 12 && state != 11 && state != 10 && state != 14 && frameIndex == 0)
                    setState(4);
                break;

            // Key release: a side-step returns to ready only after its last frame, and running
            // returns to idle immediately.
            case 0:
                switch (state) {
                    case 11:
                    case 12:
                        if (frameIndex >= getFrameCount() - 1)
                            setState(10);
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        setState(0);
                        break;
                }
                break;

            case Canvas.KEY_NUM5:
            case -5:
                if (screen.isPlayerOne(this)) {
                    if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4) {
                        if (screen.shot.getSide() == 2 && screen.options[0] > 0)
                            planShot(screen.shot.getSide());
                        else
                            planNextShot();
                        break;
                    }
                    if (state == 10 || state == 11 || state == 12) {
                        setState(14);
                        break;
                    }
                    if (state == 14)
                        setState(5);
                    else if (state == 18 || state == 17 || state == 16 || state == 9 || state == 6) {
                        setState(20);
                    } else {
                        if (frameIndex != 0)
                            break;
                        planMove(firstShot);
                    }
                } else {
                    planMove(firstShot);
                }
                break;

            // Same transitions as KEY_NUM5, but firstShot is cleared first so planMove and
            // planNextShot choose strokes 16 or 18.
            case Canvas.KEY_NUM0:
                firstShot = false;
                if (screen.isPlayerOne(this)) {
                    if (state == 0 || state == 1 || state == 2 || state == 3 || state == 4) {
                        if (screen.shot.getSide() == 2 && screen.options[0] > 0)
                            planShot(screen.shot.getSide());
                        else
                            planNextShot();
                    } else if (state == 10 || state == 11 || state == 12) {
                        setState(14);
                    } else if (state == 14) {
                        setState(5);
                    } else if (state == 18 || state == 17 || state == 16 || state == 9 || state == 6) {
                        setState(20);
                    } else if (frameIndex == 0) {
                        planMove(firstShot);
                    }
                } else {
                    planMove(firstShot);
                }
                break;
        }
    }

    /**
     * Per-tick step. tick wraps from 10 back to 0, so the every-2 and every-4 animation checks run
     * on an 11-tick cycle. An inactive computer is forced to idle.
     */
    void update(int key, boolean active) {
        tick++;
        if (tick > 10)
            tick = 0;
        if (screen.isPlayerOne(this)) {
            if (mode != 15)
                handleKey(key);
            else
                planAi();
        } else if (!active) {
            mode = 0;
            setState(0);
        } else {
            planAi();
        }
        switch (state) {
            // Sideways running moves speed/2 scaled units per tick, for example 200 at speed 400.
            // It is clamped to ±16050.
            case 2:
                frameIndex++;
                if (frameIndex > getFrameCount() - 1)
                    frameIndex = 0;
                scaledX += speed / 2;
                if (scaledX > 16050)
                    scaledX = 16050;
                break;

            case 1:
                frameIndex++;
                if (frameIndex > getFrameCount() - 1)
                    frameIndex = 0;
                scaledX -= speed / 2;
                if (scaledX < -16050)
                    scaledX = -16050;
                break;

            // Depth running moves speed*2 every other tick, keeping each player on its own half.
            // Player one stays within -30000..-3420 and the other player within 3420..30000.
            case 4:
                if (tick % 2 == 0) {
                    frameIndex++;
                    if (frameIndex > getFrameCount() - 1)
                        frameIndex = 0;
                    scaledY -= speed * 2;
                    if (screen.isPlayerOne(this)) {
                        if (scaledY < -30000)
                            scaledY = -30000;
                    } else if (scaledY < 3420)
                        scaledY = 3420;
                }
                break;

            case 3:
                if (tick % 2 == 0) {
                    frameIndex++;
                    if (frameIndex > getFrameCount() - 1)
                        frameIndex = 0;
                    scaledY += speed * 2;
                    if (screen.isPlayerOne(this)) {
                        if (scaledY > -3420)
                            scaledY = -3420;
                    }else if (scaledY > 30000)
                        scaledY = 30000;
                }
                break;

            case 0:
                if (tick % 4 == 0) {
                    frameIndex++;
                    if (frameIndex > getFrameCount() - 1)
                        frameIndex = 0;
                }
                break;

            // Stroke states hold the wind-up frame (frameIndex capped at 1) and test for contact
            // every tick; tryHit moves on to follow-through 20.
            case 6:
            case 9:
            case 16:
            case 17:
            case 18:
                swingTicks++;
                tryHit();
                frameIndex++;
                if (frameIndex > 1)
                    frameIndex = 1;
                break;

            // The serve animation advances every other tick. At frame 9 the ball is released from
            // height 35 with the current aim. Before release the computer randomizes aim and
            // power, and a human power of 10 starts the bonus with a random timer. The aim then
            // resets to the rally default, and after the last frame the player returns to idle.
            case 5:
                if (tick % 2 == 0) {
                    frameIndex++;
                    if (frameIndex > getFrameCount() - 1) {
                        frameIndex = 0;
                        setState(0);
                        mode = 0;
                    } else if (frameIndex == 9) {
                        justReset = true;
                        if (!screen.isPlayerOne(this)) {
                            randomAim(true);
                        }else if (power == 10 && screen.isPlayerOne(this)) {
                            GameScreen.bonusActive = true;
                            GameScreen.bonusKind = 2;
                            GameScreen.bonusTimer = screen.canvas.nextRandom(100);
                        }
                        screen.shot.serve(posX, posY, 35, this, aim);
                        setAim(false, screen.isPlayerOne(this));
                    }
                }
                break;

            case 10:
                frameIndex++;
                if (frameIndex > getFrameCount() - 1)
                    frameIndex = 0;
                break;

            // Side-stepping keeps the server in its serving half of the baseline. Player one stays
            // within 1000..6150 scaled on the right court and -6150..-1000 on the left; the other
            // player is mirrored.
            case 11:
                frameIndex++;
                if (frameIndex > getFrameCount() - 1)
                    frameIndex = 0;
                scaledX -= speed / 2;
                if (screen.isPlayerOne(this)) {
                    if (isRightCourt()) {
                        if (scaledX < 1000)
                            scaledX = 1000;
                    } else if (scaledX < -6150)
                        scaledX = -6150;
                } else if (isRightCourt()) {
                    if (scaledX < -6150)
                        scaledX = -6150;
                } else if (scaledX < 1000)
                    scaledX = 1000;
                break;

            case 12:
                frameIndex++;
                if (frameIndex > getFrameCount() - 1)
                    frameIndex = 0;
                scaledX += speed / 2;
                if (screen.isPlayerOne(this)) {
                    if (isRightCourt()) {
                        if (scaledX > 6150)
                            scaledX = 6150;
                    } else if (scaledX > -1000)
                        scaledX = -1000;
                } else if (isRightCourt()) {
                    if (scaledX > -1000)
                        scaledX = -1000;
                } else if (scaledX > 6150)
                    scaledX = 6150;
                break;

            // Follow-through: after its last frame the contact test runs once more, then the
            // player returns to idle.
            case 20:
                frameIndex++;
                if (frameIndex > getFrameCount() - 1) {
                    tryHit();
                    frameIndex = 0;
                    mode = 0;
                    setState(0);
                }
                break;

            case 14:
            case 7:
            case 8:
            case 13:
            case 15:
            case 19:
            default:
                break;
        }
        // Converts to court units and projects to the screen. Projected height is subtracted
        // because screen y grows downward, with an extra 11-pixel offset from the centre.
        posX = GameScreen.roundTo(scaledX, 2);
        posY = GameScreen.roundTo(scaledY, 2);
        int[] point = Shot.projectPoint(posX, posY, posZ);
        screenX = GameCanvas.screenWidth / 2 + point[0];
        screenY = GameCanvas.screenHeight / 2 + 11 - point[1];
    }

    /**
     * Contact test, skipped when the shot side belongs to the other player (side 1 for player one,
     * side 2 for the other player).
     */
    void tryHit() {
        if (screen.isPlayerOne(this) && screen.shot.getSide() == 1 || !screen.isPlayerOne(this) && screen.shot.getSide() == 2)
            return;
        // The ball must be within one of its depth steps of this player's line and lower than 40.
        // The player enters follow-through 20 even when the ball is then missed.
        if (Math.abs(screen.shot.y - posY) < Math.abs(screen.shot.stepY)) {
            if (screen.shot.z < 40) {
                setState(20);
                // Interpolates the ball's x at the player's depth as depth gap × velX / velY. For
                // example, a gap of 1000 scaled with velX 300 and velY 600 gives dx 500, added in
                // the direction of velX.
                int dx = Math.abs(((screen.shot.posY - posY * 100) * screen.shot.velX) / screen.shot.velY);
                int hitX;
                if (screen.shot.velX > 0)
                    hitX = screen.shot.posX + dx;
                else
                    hitX = screen.shot.posX - dx;
                hitX = GameScreen.roundTo(hitX, 2);
                if (screen.isPlayerOne(this)) {
                    // Contact happens only within 20 units horizontally; the return starts at the
                    // current height plus half a vertical step. The computer rolls a random aim
                    // before the distance check.
                    if (Math.abs(hitX - posX) <= 20) {
                        screen.shot.hit(hitX, posY, screen.shot.z + screen.shot.stepZ / 2, this, aim);
                        swingTicks = 0;
                    }
                } else {
                    randomAim(false);
                    if (Math.abs(hitX - posX) <= 20) {
                        screen.shot.hit(hitX, posY, screen.shot.z + screen.shot.stepZ / 2, this, aim);
                        swingTicks = 0;
                    }
                }
            }
        }
    }

    void addPoint() {
        points++;
    }

    void dropPoint() {
        points--;
    }

    /**
     * Starts a new point from the other court half. Faults at 2 or more are cleared, and player
     * one bumps counters[0] only when faults is 0. Both players are repositioned and given
     * firstShot, and the other player is reset to idle with its rally aim. This player enters
     * ready state 10 with the serving aim. Each player's scaled coordinates are rewritten because
     * update derives position from them.
     */
    void switchSide() {
        if (faults >= 2)
            faults = 0;
        screen.lastResult = 0;
        rightCourt = !rightCourt;
        if (screen.isPlayerOne(this)) {
            if (faults == 0) {
                ++screen.counters[0];
            }
            if (rightCourt) {
                posX = 39;
                screen.opponent.posX = -39;
                screen.opponent.posY = 181;
            } else {
                posX = -39;
                screen.opponent.posX = 39;
                screen.opponent.posY = 181;
            }
            posY = -191;
            posZ = 0;
            firstShot = true;
            setState(10);
            mode = 0;
            screen.opponent.setState(0);
            screen.opponent.mode = 0;
            screen.opponent.setAim(false, false);
            screen.opponent.firstShot = true;
            screen.opponent.scaledX = screen.opponent.posX * 100;
            screen.opponent.scaledY = screen.opponent.posY * 100;
        } else {
            if (rightCourt) {
                posX = -39;
                screen.player.posX = 39;
                screen.player.posY = -191;
            } else {
                posX = 39;
                screen.player.posX = -39;
                screen.player.posY = -191;
            }
            posY = 181;
            setState(10);
            mode = 0;
            firstShot = true;
            // The computer's branch also puts the shot back to side 0.
            screen.shot.side = 0;
            screen.player.setState(0);
            screen.player.mode = 0;
            screen.player.setAim(false, true);
            screen.player.firstShot = true;
            screen.player.scaledX = screen.player.posX * 100;
            screen.player.scaledY = screen.player.posY * 100;
        }
        scaledX = posX * 100;
        scaledY = posY * 100;
        setAim(true, screen.isPlayerOne(this));
    }

    /**
     * Resets tick, frameIndex and subTick so the new animation starts at frame 0, then picks the
     * sprite set for this player. States with no case (for example 20) keep the previous frames,
     * so follow-through reuses the stroke sprites. stroke records the stroke state started, state
     * 10 restores the serving aim, and state 14 clears pending keys.
     */
    void setState(int newState) {
        tick = 0;
        frameIndex = 0;
        state = (byte) newState;
        subTick = 0;
        switch (newState) {
            default:
                break;

            case 2:
                if (screen.isPlayerOne(this))
                    frames = screen.runRightSprites;
                else
                    frames = screen.opponentRunRightSprites;
                break;

            case 1:
                if (screen.isPlayerOne(this))
                    frames = screen.runLeftSprites;
                else
                    frames = screen.opponentRunLeftSprites;
                break;

            case 3:
            case 4:
                if (screen.isPlayerOne(this))
                    frames = screen.runUpDownSprites;
                else
                    frames = screen.opponentRunUpDownSprites;
                break;

            case 5:
                if (screen.isPlayerOne(this))
                    frames = screen.serveSprites;
                else
                    frames = screen.opponentServeSprites;
                break;

            case 6:
                stroke = (byte) newState;
                if (screen.isPlayerOne(this))
                    frames = screen.smashSprites;
                else
                    frames = screen.opponentSmashSprites;
                break;

            case 9:
            case 16:
                stroke = (byte) newState;
                if (screen.isPlayerOne(this))
                    frames = screen.forehandSprites;
                else
                    frames = screen.opponentForehandSprites;
                break;

            case 10:
                if (screen.isPlayerOne(this))
                    frames = screen.readySprites;
                else
                    frames = screen.opponentSideStepSprites;
                setAim(true, screen.isPlayerOne(this));
                break;

            case 11:
            case 12:
                if (screen.isPlayerOne(this))
                    frames = screen.sideStepSprites;
                else
                    frames = screen.opponentSideStepSprites;
                break;

            case 14:
                screen.canvas.clearKeys();
                break;

            case 0:
                if (screen.isPlayerOne(this))
                    frames = screen.idleSprites;
                else
                    frames = screen.opponentIdleSprites;
                break;

            case 17:
            case 18:
                stroke = (byte) newState;
                if (screen.isPlayerOne(this))
                    frames = screen.backhandSprites;
                else
                    frames = screen.opponentBackhandSprites;
                break;
        }
    }

    /**
     * Clears only the score and court side; position, state and faults are left as they are.
     */
    void reset() {
        points = 0;
        rightCourt = true;
    }

    /**
     * Draws the power meter box from one of the last two meter frames, using the last one when the
     * player is within 15 px of the right edge. It then fills bar frame animPos. power is taken
     * before the position moves; animPos sweeps 0..count-3, so power runs 1..count-2. With 12
     * frames, for example, power runs 1..10.
     */
    void paintMeter(Graphics g) {
        short[] rect = new short[4];
        if (screenX > GameCanvas.screenWidth - 15) {
            screen.canvas.computeFrameBounds(screenX, screenY, screen.meterSprites, GameCanvas.getFrameCount(screen.meterSprites) - 1, rect);
        } else {
            screen.canvas.computeFrameBounds(screenX, screenY, screen.meterSprites, GameCanvas.getFrameCount(screen.meterSprites) - 2, rect);
        }
        g.setColor(14408667);
        g.fillRect(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        g.setColor(0);
        g.fillRect(rect[0] + 1, rect[1] + 1, rect[2] - rect[0] - 2, rect[3] - rect[1] - 2);
        screen.canvas.drawVectorSprite(g, screen.meterSprites, rect[0], rect[3], animPos, -1);
        power = animPos + 1;
        if (animDir) {
            animPos++;
        } else {
            animPos--;
        }
        if (animPos > GameCanvas.getFrameCount(screen.meterSprites) - 3) {
            animPos = (byte) (GameCanvas.getFrameCount(screen.meterSprites) - 3);
            animDir = false;
        } else if (animPos < 0) {
            animDir = true;
            animPos = 0;
        }
    }

    /**
     * The ball is painted behind the player when it is farther (y > posY) and in front when
     * nearer. Player one only handles y < 0 and the other player only y >= 0, so the ball is
     * painted by the player whose half it is on.
     */
    void paint(Graphics graphics) {
        if (screen.isPlayerOne(this)) {
            if (screen.cursorOffset[1] < 0) {
                screen.drawCursor(graphics);
            }
            if (screen.shot.y > posY && screen.shot.y < 0) {
                screen.shot.paint(graphics);
            }
        } else if (screen.shot.y > posY) {
            screen.shot.paint(graphics);
        }
        screen.canvas.drawVectorSprite(graphics, frames, screenX, screenY, frameIndex, -1);
        if (!screen.isPlayerOne(this) && screen.shot.y < posY && screen.shot.y >= 0) {
            screen.shot.paint(graphics);
        } else if (screen.isPlayerOne(this) && screen.shot.y < posY) {
            screen.shot.paint(graphics);
        }
        // The meter is shown only in state 14. After a serve, the first paint clears justReset and
        // rewinds the meter.
        if (state == 14) {
            paintMeter(graphics);
        } else if (justReset) {
            justReset = false;
            animPos = 0;
        }
    }

    /**
     * Limits are {minX, maxY, maxX, minY}, and each press moves the aim 10 units. Directions: 0 is
     * -x, 1 is +x, 2 is +y, 3 is -y, 4 is -x-y and 5 is +x-y. For example, serve aim (-39, 92) on
     * the right court with key 9 becomes (-29, 82).
     */
    void moveAim(byte direction, boolean serving) {
        byte step = 10;
        short[] limits;
        if (screen.isPlayerOne(this)) {
            if (serving) {
                if (isRightCourt())
                    limits = (new short[]{
                            -64, 92, 0, 46
                    });
                else
                    limits = (new short[]{
                            0, 92, 64, 46
                    });
            } else {
                limits = (new short[]{
                        -64, 171, 64, 46
                });
            }
        } else if (serving) {
            if (isRightCourt())
                limits = (new short[]{
                        -64, 0, 0, -92
                });
            else
                limits = (new short[]{
                        0, 0, 64, -92
                });
        } else {
            limits = (new short[]{
                    -64, 0, 64, -171
            });
        }
        switch (direction) {
            case 5:
                aim[0] += step;
                aim[1] -= step;
                if (aim[0] > limits[2])
                    aim[0] = limits[2];
                if (aim[1] < limits[3])
                    aim[1] = limits[3];
                break;

            case 4:
                aim[0] -= step;
                aim[1] -= step;
                if (aim[0] < limits[0])
                    aim[0] = limits[0];
                if (aim[1] < limits[3])
                    aim[1] = limits[3];
                break;

            case 3:
                aim[1] -= step;
                if (aim[1] < limits[3])
                    aim[1] = limits[3];
                break;

            case 2:
                aim[1] += step;
                if (aim[1] > limits[1])
                    aim[1] = limits[1];
                break;

            case 1:
                aim[0] += step;
                if (aim[0] > limits[2])
                    aim[0] = limits[2];
                break;

            case 0:
                aim[0] -= step;
                if (aim[0] < limits[0])
                    aim[0] = limits[0];
                break;
        }
    }

    /**
     * The serving aim points at (±39, ±92): x is -39 on the right court and 39 on the left, and y
     * is positive for the human and negative for the computer. The rally aim is (0, 171) for the
     * human and (0, -171) for the computer.
     */
    void setAim(boolean serving, boolean human) {
        if (serving) {
            if (human) {
                if (isRightCourt()) {
                    aim[0] = -39;
                    aim[1] = 92;
                } else {
                    aim[0] = 39;
                    aim[1] = 92;
                }
            } else if (isRightCourt()) {
                aim[0] = -39;
                aim[1] = -92;
            } else {
                aim[0] = 39;
                aim[1] = -92;
            }
        } else if (human) {
            aim[0] = 0;
            aim[1] = 171;
        } else {
            aim[0] = 0;
            aim[1] = -171;
        }
    }
}
