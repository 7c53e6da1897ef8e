/*
 * Simulates, scores and draws the ball of a tennis rally. serve and hit place the ball at the
 * striker, scatter the aim point by skill, solve an arc over the net with computeTrajectory and
 * predict the landing spot for the cursor. update then advances the ball in hundredths of a court
 * unit on every second frame, bouncing it off the walls, the net and the ground, and calls
 * finishTurn when a point ends. finishTurn updates faults, scores and banners through GameScreen
 * and then resets the ball.
 */
import javax.microedition.lcdui.Graphics;

public class Shot {
    GameScreen game;
    /**
     * Ball position in court units, rounded from posX/posY/posZ after each physics step; y is
     * depth with the net line at 0, and z is height.
     */
    int x;
    int y;
    int z;
    int screenX;
    int screenY;
    int shadowX;
    int shadowY;
    /**
     * Per-step velocity in court units, used on odd frames to draw the ball halfway to its next
     * position.
     */
    int stepX;
    int stepY;
    int stepZ;
    /**
     * Added, times 100, to velZ on each step, both in update and in computeLanding, so the
     * predicted and the simulated paths match.
     */
    static int gravity = -1;
    /**
     * Planned arc height at the net; below 15 the net check in update stops the ball unless its y
     * speed is 1.
     */
    int netHeight = 0;
    int shadowFrame;
    int[] landing = new int[2];
    int frameCount;
    /**
     * True from serve until the next hit; it selects the serve-box rules in isOut and the fault
     * handling in finishTurn.
     */
    boolean served = false;
    /**
     * 0 when no stroke is in play, 1 after the player that isPlayerOne accepts, 2 after the other;
     * update only ends a turn when this is not 0.
     */
    byte side;
    byte bounceCount;
    /**
     * Velocity and position in hundredths of a court unit; these drive the simulation.
     */
    int velX;
    int velY;
    int velZ;
    int posX;
    int posY;
    int posZ;
    /**
     * Screen offset of the ball at the last painted frame with dots on; 9999 means there is none
     * yet.
     */
    static int trailX = 9999;
    static int trailY = 9999;
    /**
     * Point of the first bounce, or null before it.
     */
    int[] bouncePos = new int[2];

    public Shot(GameScreen game) {
        this.game = game;
        this.reset();
    }

    /**
     * Parks the ball at -450 on every axis with no speed and side 0, so no turn can end until the
     * next stroke, and clears the shared trail and dot state.
     */
    void reset() {
        this.side = 0;
        this.x = -450;
        this.y = -450;
        this.z = -450;
        this.posX = this.x * 100;
        this.posY = this.y * 100;
        this.posZ = this.z * 100;
        this.stepZ = 0;
        this.stepY = 0;
        this.stepX = 0;
        this.velZ = 0;
        this.velY = 0;
        this.velX = 0;
        this.bounceCount = 0;
        GameScreen.fadeFrames = 0;
        GameScreen.dotTimer = 0;
        GameScreen.showDots = false;
        trailX = 9999;
        trailY = 9999;
    }

    byte getSide() {
        return this.side;
    }

    /**
     * Starts a serve from (x, y, z). It scatters target in place, solves the arc through the net
     * line at netHeight, and hands the predicted landing to the cursor.
     */
    void serve(int x, int y, int z, Player2 player, int[] target) {
        this.served = true;
        this.game.playPunch();
        if (this.game.isPlayerOne(player)) {
            this.side = 1;
        } else {
            this.side = 2;
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.posX = this.x * 100;
        this.posY = this.y * 100;
        this.posZ = this.z * 100;
        // Aim error grows with missing skill times power; skills 8 and 7 with power 5 give (2 + 3)
        // * 5 = 25 before roundTo, and each axis moves by it in a random direction.
        int spread = GameScreen.roundTo((10 - player.skills[0] + (10 - player.skills[1])) * player.power, 1);
        target[0] = this.game.canvas.nextRandom(2) == 0 ? target[0] + spread : target[0] - spread;
        target[1] = this.game.canvas.nextRandom(2) == 0 ? target[1] + spread : target[1] - spread;
        // A harder serve flies lower; from power 9 a random roll can force height 14, which the
        // net check in update blocks.
        int height = 25 - GameScreen.roundTo(player.power * player.skills[0], 1);
        if (player.power >= 9 && this.game.canvas.nextRandom(100) <= 11 - player.skills[1] + Math.abs(Math.abs(target[0] - this.x) - 79)) {
            height = 14;
        }
        this.netHeight = height;
        // The arc runs from the contact point through (0, height) at the net to the target depth
        // at height 0.
        long[] velocities = this.computeTrajectory(y, z, 0L, height, target[1], 0L);
        // Sideways speed is scaled to the depth speed, so x reaches target[0] as y reaches
        // target[1]; the value is in ten-thousandths, so /100 gives velX in hundredths and /10000
        // gives stepX in court units.
        this.stepX = (target[0] - x) * Math.abs((int) velocities[0]) / Math.abs(target[1] - y);
        this.velX = this.stepX / 100;
        this.velY = GameScreen.roundTo(velocities[0], 2);
        this.velZ = GameScreen.roundTo(velocities[1], 2);
        this.stepX /= 10000;
        this.stepY = GameScreen.roundTo(velocities[0], 4);
        this.stepZ = GameScreen.roundTo(velocities[1], 4);
        // computeLanding clears showCursor, so the cursor is turned on again after it.
        this.landing = this.computeLanding(this.velX, this.velY, this.velZ, this.posX, this.posY, this.posZ);
        this.game.cursorOffset = projectPoint(this.landing[0], this.landing[1], 0);
        this.game.showCursor = true;
        player.swingTicks = 0;
        this.bounceCount = 0;
        this.bouncePos = null;
    }

    /**
     * Returns the ball from (x, y, z) like serve, but the stroke level comes from swingTicks, and
     * returns are counted for player one.
     */
    void hit(int x, int y, int z, Player2 player, int[] target) {
        GameScreen.fadeFrames = 0;
        GameScreen.showDots = false;
        GameScreen.dotTimer = 0;
        trailX = 9999;
        trailY = 9999;
        this.game.playPunch();
        if (this.game.isPlayerOne(player)) {
            this.side = 1;
            this.game.returns++;
        } else {
            this.side = 2;
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.posX = this.x * 100;
        this.posY = this.y * 100;
        this.posZ = this.z * 100;
        // The level is capped at 10, and more ticks give a lower base arc: stroke 6 uses base 25
        // at level 10, more than 10 ticks base 27, 6 to 10 ticks base 30, and 0 to 5 ticks base
        // 35.
        int level = player.swingTicks;
        int baseHeight;
        if (player.stroke == 6) {
            baseHeight = 25;
            level = 10;
        } else if (level > 10) {
            baseHeight = 27;
            level = 10;
        } else if (level > 5) {
            baseHeight = 30;
        } else {
            baseHeight = 35;
        }
        // The direction picks the skill that, with skills[0], sets the aim error and the net risk;
        // level 6 with skills 9 and 7 gives (1 + 3) * 6 = 24 before roundTo.
        byte direction = player.chooseDirection();
        byte skill;
        if (direction < 0) {
            skill = player.skills[2];
        } else if (direction == 0) {
            skill = player.skills[0];
        } else {
            skill = player.skills[1];
        }
        int spread = GameScreen.roundTo((10 - player.skills[0] + (10 - skill)) * level, 1);
        target[0] = this.game.canvas.nextRandom(2) == 0 ? target[0] + spread : target[0] - spread;
        target[1] = this.game.canvas.nextRandom(2) == 0 ? target[1] + spread : target[1] - spread;
        int height = baseHeight - GameScreen.roundTo(level * player.skills[0], 1);
        // Levels of at least 9 or at most 1 risk height 14, which the net blocks, when
        // nextRandom(100) is at most 11 - skill.
        if ((level >= 9 || level <= 1) && this.game.canvas.nextRandom(100) <= 11 - skill) {
            height = 14;
        }
        // While firstShot is false, the return becomes a high ball of 70 - level, overriding the
        // heights above.
        if (!player.firstShot) {
            height = 70 - level;
        }
        this.netHeight = height;
        player.firstShot = true;
        long[] velocities = this.computeTrajectory(y, z, 0L, height, target[1], 0L);
        this.stepX = (target[0] - x) * Math.abs((int) velocities[0]) / Math.abs(target[1] - y);
        this.velX = this.stepX / 100;
        this.velY = GameScreen.roundTo(velocities[0], 2);
        this.velZ = GameScreen.roundTo(velocities[1], 2);
        this.stepX /= 10000;
        this.stepY = GameScreen.roundTo(velocities[0], 4);
        this.stepZ = GameScreen.roundTo(velocities[1], 4);
        this.landing = this.computeLanding(this.velX, this.velY, this.velZ, this.posX, this.posY, this.posZ);
        this.game.cursorOffset = projectPoint(this.landing[0], this.landing[1], 0);
        this.game.showCursor = true;
        this.bouncePos = null;
        player.swingTicks = 0;
        if (this.game.isPlayerOne(player)) {
            player.setAim(false, true);
        }
        // the previous serve never touched the ground
        if (this.served && this.bounceCount == 0) {
            // This runs after the new arc is set, and finishTurn ends with reset, so this return
            // is dropped and the point is scored as a miss.
            this.finishTurn(false, false, true);
        }
        // Cleared after that check, so the turn just scored still counts as a serve.
        this.served = false;
        this.bounceCount = 0;
    }

    /**
     * Runs the same step as update on copies of the state, at least once, until z is no longer
     * above 0. It then backs out the overshoot along the last velocity to estimate the z = 0
     * point; pz -300 with vz -1200 and vx 400 takes 100 off x.
     */
    int[] computeLanding(int vx, int vy, int vz, int px, int py, int pz) {
        do {
            vz += gravity * 100;
            pz += vz;
            px += vx;
            py += vy;
        } while (pz > 0);
        int overX = Math.abs(pz * vx / vz);
        this.game.showCursor = false;
        this.game.drawHint = false;
        int landX;
        if (vx > 0) {
            landX = GameScreen.roundTo(px - overX, 2);
        } else {
            landX = GameScreen.roundTo(px + overX, 2);
        }
        int overY = Math.abs(pz * vy / vz);
        int landY;
        if (vy > 0) {
            landY = GameScreen.roundTo(py - overY, 2);
        } else {
            landY = GameScreen.roundTo(py + overY, 2);
        }
        return new int[]{landX, landY};
    }

    /**
     * Does one physics step on even frames and interpolates on odd ones; when active is false the
     * ball still moves, but net hits and turn endings are not counted.
     */
    void update(boolean active) {
        boolean ended = false;
        boolean netHit = false;
        boolean outHit = false;
        if (++this.frameCount > 100) {
            this.frameCount = 0;
        }
        if (this.frameCount % 2 == 0) {
            // A ball lying still at z = 0 gets no gravity.
            if (this.posZ != 0 || this.velZ != 0) {
                this.velZ += gravity * 100;
                this.posZ += this.velZ;
            }
            // Side walls are at ±160 units. Reaching one before the second bounce ends the point,
            // the ball comes back at half speed, and any speed still pointing outward is zeroed.
            if (this.posX < -16000) {
                if (this.bounceCount <= 1) {
                    ended = true;
                    outHit = this.bounceCount < 1;
                }
                this.velX = -this.velX;
                this.velX /= 2;
                if (this.velX <= 0) {
                    this.velX = 0;
                }
                this.posX = -16000;
            } else if (this.posX > 16000) {
                if (this.bounceCount <= 1) {
                    ended = true;
                } else if (this.bounceCount < 1) {
                    outHit = true;
                }
                this.velX = -this.velX;
                this.velX /= 2;
                if (this.velX >= 0) {
                    this.velX = 0;
                }
                this.posX = 16000;
            } else {
                this.posX += this.velX;
            }
            // the ball crosses the net line during this step
            if (Math.abs(this.posY) < Math.abs(this.velY)) {
                // Only a ball coming from the hitter's half can be stopped: side 1 from y <= 0,
                // side 2 from y >= 0.
                if (this.getSide() == 1 && this.posY <= 0 || this.getSide() == 2 && this.posY >= 0) {
                    // The ball passes when it was planned at 15 or higher and is above 10, or when
                    // it is the slow ±1 dribble left by an earlier net hit.
                    if (this.netHeight >= 15 && this.z > 10 || Math.abs(this.velY) == 1) {
                        this.posY += this.velY;
                    } else {
                        if (active) {
                            netHit = true;
                            ended = true;
                        }
                        // Held on the net line and turned back at unit y speed, keeping a third of
                        // its z and x speed.
                        this.posY = 0;
                        this.velY = -this.velY / Math.abs(this.velY);
                        this.velZ /= 3;
                        this.velX /= 3;
                    }
                } else {
                    this.posY += this.velY;
                }
            } else if (this.posY < -30000) {
                if (this.bounceCount <= 1) {
                    ended = true;
                } else if (this.bounceCount < 1) {
                    outHit = true;
                }
                this.velY = -this.velY;
                this.velY /= 2;
                if (this.velY <= 0) {
                    this.velY = 0;
                }
                this.posY = -30000;
            } else if (this.posY > 30000) {
                if (this.bounceCount <= 1) {
                    ended = true;
                } else if (this.bounceCount < 1) {
                    outHit = true;
                }
                this.velY = -this.velY;
                this.velY /= 2;
                if (this.velY >= 0) {
                    this.velY = 0;
                }
                this.posY = 30000;
            } else {
                this.posY += this.velY;
            }
            // On ground contact the second bounce ends the point, and a fall no faster than one
            // gravity step lets the ball come to rest.
            if (this.posZ <= 0) {
                if (++this.bounceCount > 1) {
                    ended = true;
                }
                this.game.showCursor = false;
                if (Math.abs(this.velZ) <= Math.abs(gravity * 100)) {
                    this.posZ = 0;
                    this.velZ = 0;
                } else {
                    // On the first bounce, the contact point is estimated as in computeLanding and
                    // judged by isOut.
                    if (this.bounceCount == 1) {
                        this.bouncePos = new int[2];
                        int overX = Math.abs(this.posZ * this.velX / this.velZ);
                        this.game.showCursor = false;
                        this.game.drawHint = false;
                        if (this.velX > 0) {
                            this.bouncePos[0] = GameScreen.roundTo(this.posX - overX, 2);
                        } else {
                            this.bouncePos[0] = GameScreen.roundTo(this.posX + overX, 2);
                        }
                        int overY = Math.abs(this.posZ * this.velY / this.velZ);
                        if (this.velY > 0) {
                            this.bouncePos[1] = GameScreen.roundTo(this.posY - overY, 2);
                        } else {
                            this.bouncePos[1] = GameScreen.roundTo(this.posY + overY, 2);
                        }
                        outHit = this.isOut(this.bouncePos);
                        if (outHit) {
                            ended = true;
                        }
                        // A fast serve shakes the screen: velY 2000 gives shake 3000, so 50 + 60
                        // plus nextRandom(6).
                        if (this.served && Math.abs(this.velY) > 10) {
                            int shake = this.velY * 3 / 2;
                            if (this.velY > 6000) {
                                shake = 6000;
                            }
                            this.game.shakeAmount = 50 + Math.abs(shake) * 2 / 100 + this.game.canvas.nextRandom(Math.abs(shake) * 2 / 1000);
                            this.game.drawHint = false;
                        }
                    }
                    // A bounce keeps two thirds of the vertical speed, so -900 becomes 600; court
                    // type 1 then cuts the horizontal speed by a fifth, and type 2 raises it by a
                    // fifth.
                    this.velZ = -1 * this.velZ;
                    this.velZ = this.velZ * 2 / 3;
                    this.posZ = 0;
                    if (this.game.courtType == 1) {
                        this.velX = this.velX * 80 / 100;
                        this.velY = this.velY * 80 / 100;
                    } else if (this.game.courtType == 2) {
                        this.velX = this.velX * 120 / 100;
                        this.velY = this.velY * 120 / 100;
                    }
                }
            }
            // Converts back to court units and projects: screen x from the ground point, screen y
            // with height, and the shadow from the ground point shifted in depth by a third of the
            // height.
            this.x = GameScreen.roundTo(this.posX, 2);
            this.y = GameScreen.roundTo(this.posY, 2);
            this.z = GameScreen.roundTo(this.posZ, 2);
            this.stepX = GameScreen.roundTo(this.velX, 2);
            this.stepY = GameScreen.roundTo(this.velY, 2);
            this.stepZ = GameScreen.roundTo(this.velZ, 2);
            int[] point = projectPoint(this.x, this.y - this.z / 3, 0);
            this.shadowX = point[0];
            this.shadowY = point[1];
            this.screenX = projectPoint(this.x, this.y, 0)[0];
            this.screenY = projectPoint(this.x, this.y, this.z)[1];
        } else {
            // in-between frame: draw halfway to the next physics step
            int midZ = this.z + this.stepZ / 2;
            int midX = this.x + this.stepX / 2;
            int midY = this.y + this.stepY / 2;
            int[] point = projectPoint(midX, midY - midZ / 3, 0);
            this.shadowX = point[0];
            this.shadowY = point[1];
            this.screenX = projectPoint(midX, midY, 0)[0];
            this.screenY = projectPoint(midX, midY, midZ)[1];
        }
        if (ended && this.side != 0 && active) {
            this.finishTurn(outHit, netHit, false);
        }
    }

    /**
     * Null means no bounce yet, so not out. A serve must land in a 64 by 92 box across the net, on
     * the half set by the server's rightCourt. A rally shot must land within x ±66 and up to 171
     * deep on the far half; side 2 plays toward negative y.
     */
    boolean isOut(int[] point) {
        if (point == null) {
            return false;
        }
        if (this.served) {
            if (this.getSide() == 2) {
                if (this.game.opponent.isRightCourt()) {
                    if (point[0] < 0 || point[0] > 64 || point[1] > 0 || point[1] < -92) {
                        return true;
                    }
                } else if (point[0] < -64 || point[0] > 0 || point[1] > 0 || point[1] < -92) {
                    return true;
                }
            } else if (this.game.player.isRightCourt()) {
                if (point[0] < -64 || point[0] > 0 || point[1] > 92 || point[1] < 0) {
                    return true;
                }
            } else if (point[0] < 0 || point[0] > 64 || point[1] > 92 || point[1] < 0) {
                return true;
            }
        } else if (this.getSide() == 2) {
            if (point[0] < -66 || point[0] > 66 || point[1] > 0 || point[1] < -171) {
                return true;
            }
        } else if (point[0] < -66 || point[0] > 66 || point[1] > 171 || point[1] < 0) {
            return true;
        }
        return false;
    }

    /**
     * Settles the point for the last hitter, who is the opponent on side 2 and the player
     * otherwise. It calls finishRound and shows banners, reads both point counts for the deuce,
     * advantage and game states, and passes the game winner to applyMove before resetting.
     */
    void finishTurn(boolean out, boolean net, boolean miss) {
        this.game.showCursor = false;
        // Display values for point counts 0 to 4.
        int[] scores = new int[]{0, 15, 30, 40, 45};
        Player2 player = this.getSide() == 2 ? this.game.opponent : this.game.player;
        boolean wasServed = this.served;
        boolean showScore = true;
        // No error: a serve from side 1 that was never returned is also tallied and scored.
        if (!out && !net && !miss) {
            if (this.served && this.getSide() == 1) {
                this.game.tallies[4]++;
                this.game.addScore(1);
            }
            this.game.finishRound(true);
        } else {
            if (this.getSide() == 1) {
                this.game.tallies[3]++;
            }
            if (out) {
                if (!this.served) {
                    this.game.showBanner(6, null);
                }
            } else if (net) {
                if (!this.served) {
                    this.game.showBanner(8, null);
                }
            } else if (miss && this.served) {
                this.game.showBanner(16, null);
            }
            // Serve errors: a miss ends the round at once, and others add a fault. A count of 1
            // then switches the server's court half and shows banner 9 instead of the score, and 2
            // ends the round.
            if (wasServed) {
                if (miss) {
                    this.game.finishRound(false);
                } else {
                    player.faults++;
                }
                if (player.faults == 1) {
                    player.rightCourt = !player.rightCourt;
                    this.game.showBanner(9, null);
                    showScore = false;
                    if (this.getSide() == 1) {
                        this.game.tallies[1]++;
                    }
                } else if (player.faults == 2) {
                    this.game.finishRound(false);
                    this.game.showBanner(10, null);
                }
            } else {
                this.game.finishRound(false);
            }
        }
        // Stays 0 unless the game is won: 1 for the player, -1 for the opponent.
        int turnDir = 0;
        // Both at 3 shows banner 3; 4 to 3 shows banner 4 or 5 by whose turn it is; 4 all drops
        // both back to 3.
        if (this.game.player.getPoints() == 3 && this.game.opponent.getPoints() == 3) {
            this.game.showBanner(3, null);
            showScore = false;
        } else if (this.game.player.getPoints() == 4 && this.game.opponent.getPoints() == 3) {
            if (this.game.playerTurn) {
                this.game.showBanner(4, null);
            } else {
                this.game.showBanner(5, null);
            }
            if (!this.game.playerTurn) {
                this.game.showBanner(14, null);
            }
            this.game.checkSetPoint((byte) 1);
            showScore = false;
        } else if (this.game.opponent.getPoints() == 4 && this.game.player.getPoints() == 3) {
            if (this.game.playerTurn) {
                this.game.showBanner(5, null);
            } else {
                this.game.showBanner(4, null);
            }
            if (this.game.playerTurn) {
                this.game.showBanner(14, null);
            }
            this.game.checkSetPoint((byte) -1);
            showScore = false;
        } else if (this.game.opponent.getPoints() == 4 && this.game.player.getPoints() == 4) {
            this.game.opponent.dropPoint();
            this.game.player.dropPoint();
            this.game.showBanner(3, null);
            showScore = false;
        } else if (this.game.opponent.getPoints() != 5 && (this.game.opponent.getPoints() != 4 || this.game.opponent.getPoints() - this.game.player.getPoints() <= 1)) {
            if (this.game.player.getPoints() != 5 && (this.game.player.getPoints() != 4 || this.game.player.getPoints() - this.game.opponent.getPoints() <= 1)) {
                // At 3 against fewer than 3, banner 14 shows when the leader does not hold the
                // turn.
                if (this.game.player.getPoints() == 3 && this.game.opponent.getPoints() < 3) {
                    if (!this.game.playerTurn) {
                        this.game.showBanner(14, null);
                    }
                    this.game.checkSetPoint((byte) 1);
                } else if (this.game.opponent.getPoints() == 3 && this.game.player.getPoints() < 3) {
                    if (this.game.playerTurn) {
                        this.game.showBanner(14, null);
                    }
                    this.game.checkSetPoint((byte) -1);
                }
            } else {
                turnDir = 1;
                showScore = false;
            }
        } else {
            turnDir = -1;
            showScore = false;
        }
        // The side holding the turn has its score listed first.
        if (showScore) {
            if (this.game.playerTurn) {
                this.game.showBanner(-1, new int[]{scores[this.game.player.getPoints()], scores[this.game.opponent.getPoints()]});
            } else {
                this.game.showBanner(-1, new int[]{scores[this.game.opponent.getPoints()], scores[this.game.player.getPoints()]});
            }
        }
        this.game.applyMove((byte) turnDir);
        this.reset();
    }

    // Solves the start velocities for an arc from (y0, z0) through (y1, z1) to (y2, z2).
    long[] computeTrajectory(long y0, long z0, long y1, long z1, long y2, long z2) {
        // Every caller passes y1 = 0, so a target depth of 0 becomes 1 to keep y1 - y2, a divisor,
        // nonzero.
        int g = gravity;
        if (y2 == 0L) {
            y2 = 1L;
        }
        // Time to reach the middle point comes from bisectRoot of a value built from the three
        // points, times 100 and made positive. vy covers the depth gap in that time, and vz covers
        // the height gap net of the gravity term g t² / 2.
        long time = GameScreen.bisectRoot(20000L * ((z1 - z0) * (y2 - y0) - (z2 - z0) * (y1 - y0)) * (y1 - y0) / (g * (y2 - y0) * (y1 - y2)))
                * 100L;
        if (time <= 0L) {
            time = -1L * time;
        }
        long velocityY = (y1 - y0) * 100000000L / time;
        long velocityZ = ((z1 - z0) * 100000000L - g * time * time / 2L) / time;
        return new long[]{velocityY, velocityZ};
    }

    // Projects a court point (x, depth, height) to screen offsets.
    static int[] projectPoint(int x, int y, int z) {
        int[] result = new int[2];
        // Tilt sine and cosine in thousandths; 318² + 948² is close to 1,000,000, so (1000000 -
        // sin²) / cos is about 948, the cosine again.
        long sinTilt = 318L;
        long cosTilt = 948L;
        long viewDistance = 4354028L;
        // Screen-vertical offset in thousandths: y·sin + z·cos, scaled down by the perspective
        // distance viewDistance + y·cos - z·sin.
        long depth = (y * sinTilt + z * (1000000L - sinTilt * sinTilt) / cosTilt) * viewDistance / (viewDistance + y * cosTilt - z * sinTilt);
        long nearWidth = 49L;
        long widthNum = 71L;
        long widthDen = 79L;
        // Width falls linearly with depth. At depth 0 it is 71/79 of x, and with offset 71·49·1000
        // / 8 = 434875 it reaches zero at depth 483875.
        long offset = widthNum * nearWidth * 1000L / (widthDen - widthNum);
        result[0] = GameScreen.roundTo(x * ((nearWidth * 1000L - depth + offset) * widthNum * 1000L / (offset + nearWidth * 1000L)) / widthDen, 3);
        result[1] = GameScreen.roundTo(depth, 3);
        return result;
    }

    /**
     * Draws around the screen centre moved down 11 pixels, with y pointing up; the shadow frame
     * follows height: above 120 frame 4, above 80 frame 3, above 50 frame 2, otherwise 1.
     */
    void paint(Graphics graphics) {
        this.shadowFrame = 0;
        if (this.z > 120) {
            this.shadowFrame = 4;
        } else if (this.z > 80) {
            this.shadowFrame = 3;
        } else if (this.z > 50) {
            this.shadowFrame = 2;
        } else {
            this.shadowFrame = 1;
        }
        int centerX = GameCanvas.screenWidth / 2;
        int centerY = GameCanvas.screenHeight / 2 + 11;
        this.game.canvas.drawVectorSprite(graphics, this.game.ballSprites, centerX + this.shadowX, centerY - this.shadowY, this.shadowFrame, 0);
        this.game.canvas.drawVectorSprite(graphics, this.game.ballSprites, centerX + this.screenX, centerY - this.screenY, 0, 0);
        // The previous frame's position is drawn as a trail before it is replaced, and an overlay
        // uses frame 7 - fadeFrames while fadeFrames counts down to 0.
        if (GameScreen.showDots) {
            if (trailX != 9999 && trailY != 9999) {
                this.game.canvas.drawVectorSprite(graphics, this.game.ballSprites, centerX + trailX, centerY - trailY, 0, 0);
            }
            trailX = this.screenX;
            trailY = this.screenY;
            if (GameScreen.fadeFrames != 0) {
                this.game.canvas.drawVectorSprite(graphics, this.game.ballSprites, centerX, centerY, 7 - GameScreen.fadeFrames, -1);
                GameScreen.fadeFrames--;
            }
        }
    }
}
