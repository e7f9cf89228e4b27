/*
 * Holds one animated, positioned game object. Static per-type tables describe regions, pieces and
 * animation steps, and each instance keeps its current animation step, position, velocity and
 * movement mode. update() runs a movement mode picked by stateVars[0], then advances the frame
 * timer and ticks the overlay and cooldown counters. drawCurrentFrame builds the current frame
 * from pieces cut out of one image and hands each piece to drawFrame. moveWithCollision moves in
 * one of four directions, probing through GameCanvas and retrying once sideways when blocked. The
 * static tables must be filled before any instance sets an animation or draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements Layout {

    // class-level sprite data
    static short[][] frameRegions;
    /**
     * Four shorts per piece: region id (low byte), y offset, x offset, flip flags.
     */
    static short[][] pieceData;
    /**
     * Start offset in pieceData for each frame; a frame's pieces end where the next frame's entry
     * starts, so each row needs one entry more than its frame count.
     */
    static short[][] pieceIndex;
    /**
     * Frame id for each animation step, with the steps of all animations stored one after another;
     * read as unsigned bytes.
     */
    static byte[][] animFrameIds;
    /**
     * Animation a covers steps animStarts[a] up to but not including animStarts[a + 1].
     */
    static short[][] animStarts;
    /**
     * Number of ticks each step stays on screen, read as an unsigned byte.
     */
    static byte[][] animTimes;
    /**
     * Two signed bytes per step: the x then the y draw offset.
     */
    static byte[][] animOffsets;

    /**
     * Row index into every static table; -1 makes initAnimation and advanceFrame do nothing.
     */
    int type;
    int animIndex;
    int lastAnim;
    /**
     * Step index within the current animation, kept across walk-direction changes so the stride
     * phase carries over.
     */
    private int frameNumber;
    /**
     * Frame shown at this step; indexes pieceIndex.
     */
    private int frameId;
    /**
     * Ticks left before advanceFrame moves to the next step.
     */
    private int frameTimer;
    private byte frameOffsetX;
    private byte frameOffsetY;
    /**
     * When false, advanceFrame stops on the last step and sets animDone instead of wrapping.
     */
    boolean looping;
    boolean animDone;
    /**
     * Waypoints stored as x,y pairs, so 64 shorts hold 32 waypoints; pathLength counts waypoints,
     * not shorts.
     */
    short[] path;
    int pathLength;
    private int pathIndex;
    boolean pathDone;
    private int imageWidth;
    private int imageHeight;
    short[] extraBox;
    short[] collisionBox;
    short[] hitBox;
    /**
     * Scratch x, y, width, height rectangle filled by checkSweep.
     */
    private short[] sweepBox;
    int slot;
    public short spawnX;
    public short spawnY;
    public short posX;
    public short posY;
    public short velX;
    public short velY;
    public short accX;
    public short accY;
    /**
     * 0 means nothing is drawn and the frame size getters return -1; setImage switches it to 1.
     */
    private byte drawMode;
    Image image;
    int targetX;
    int targetY;
    /**
     * Slot 0 picks the update mode, 1 enables the roaming trigger, 6/8/9 drive its cooldown, 10
     * counts overlay ticks, 14 shifts walk animations and 15 disables collision probing.
     */
    short[] stateVars;
    int[] stats;
    int[] valueTable;
    int[] attributes;
    int[] bonusTable;
    /**
     * listB receives the paired entries of pieces inserted into listA; lastPieceIndex reads listB
     * when attributes[23] is positive.
     */
    ListNode listA;
    ListNode listB;
    Sprite overlay;
    /**
     * Actor index reported by GameCanvas.measureClearance on the last move, or -1 when tiles were
     * probed instead.
     */
    int hitIndex;
    /**
     * Distance the last tile probe allowed; set to 0 when the probe point falls out of bounds.
     */
    int moveLeft;
    /**
     * Pairs of (id, weight) that are picked from by weight when the roaming trigger fires.
     */
    int[] segments;
    int segmentCount;
    int[] actionIds;

    /**
     * Allocates the buffers that update and moveWithCollision index without null checks;
     * stateVars[1] = 1 arms the roaming trigger.
     */
    public Sprite() {
        looping = true;
        spawnX = 0;
        spawnY = 0;
        drawMode = 0;
        animDone = false;
        overlay = null;
        hitIndex = -1;
        moveLeft = 0;
        segmentCount = 0;
        path = new short[64];
        pathLength = 0;
        pathIndex = 0;
        pathDone = false;
        stateVars = new short[17];
        stateVars[0] = 0;
        stateVars[1] = 1;
        collisionBox = new short[4];
        hitBox = new short[4];
        sweepBox = new short[4];
    }

    public Sprite(int slot, int type, int animIndex) {
        this();
        this.slot = slot;
        this.type = type;
        if (animIndex >= 0) {
            setAnimation(animIndex);
        }
    }

    /**
     * The image must be non-null because setImage reads its size right away.
     */
    public Sprite(int slot, int type, int animIndex, Image sprImage, boolean loop) {
        this(slot, type, animIndex);
        looping = loop;
        setImage(sprImage);
    }

    /**
     * Caches the image size that drawFrame uses to clip source regions to the image.
     */
    public final void setImage(Image img) {
        drawMode = 1;
        image = img;
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }

    /**
     * listB is disposed only inside the listA check, so the two lists must be created together.
     */
    final void release() {
        segments = null;
        overlay = null;
        stateVars = null;
        attributes = null;
        if (listA != null) {
            clearLists();
            listA.dispose();
            listA = null;
            listB.dispose();
            listB = null;
        }
        image = null;
    }

    /**
     * Returns -1 without an image, otherwise the unsigned width of the given region.
     */
    public final int getFrameWidth(int frame) {
        Image img = null;
        if (drawMode != 0) {
            img = image;
        }
        if (img == null) {
            return -1;
        }
        return frameRegions[type][(frame << 2) + 2] & 0xFFFF;
    }

    /**
     * Same lookup as getFrameWidth but reads the height slot.
     */
    public final int getFrameHeight(int frame) {
        Image img = null;
        if (drawMode != 0) {
            img = image;
        }
        if (img == null) {
            return -1;
        }
        return frameRegions[type][(frame << 2) + 3] & 0xFFFF;
    }

    /**
     * Index of the last entry in whichever list attributes[23] selects.
     */
    final int lastPieceIndex() {
        return (attributes[23] > 0) ? (listB.size() - 1) : (listA.size() - 1);
    }

    /**
     * Inserts pieceId into listA at index, taking x from skinTable through pieceTable column 23
     * and y from column 24. When column 17 holds a paired id of 0 or more, that id goes into listB
     * at the same index and y, with x taken from its own skin.
     */
    final void attachPiece(int pieceId, int index) {
        int skinId = GameCanvas.pieceTable[pieceId][23];
        int x = skinTable[skinId];
        int y = GameCanvas.pieceTable[pieceId][24];
        int pairedId = GameCanvas.pieceTable[pieceId][17];
        ListNode.insert(listA, pieceId, 6, index, x, y);
        if (pairedId >= 0) {
            x = skinTable[GameCanvas.pieceTable[pairedId][23]];
            ListNode.insert(listB, pairedId, 6, index, x, y);
        }
    }

    /**
     * Also cuts each head's next link, so traversals starting at head.next find nothing.
     */
    final void clearLists() {
        listA.clear();
        listA.next = null;
        listB.clear();
        listB.next = null;
    }

    /**
     * Keeps the step number while switching animation; initAnimation wraps it into the new
     * animation's length.
     */
    private void setAnimationFrame(int anim, int frame) {
        initAnimation(anim, frame, posX, posY);
    }

    final void setAnimation(int anim) {
        initAnimation(anim, 0, posX, posY);
    }

    /**
     * Position is stored even when the early returns skip the animation change. The step wraps by
     * modulo: with 4 steps, frame 6 gives step 2. An empty animation leaves animIndex unchanged.
     */
    private void initAnimation(int anim, int frame, int x, int y) {
        posX = (short)x;
        posY = (short)y;
        if (type == -1) {
            return;
        }
        short start = animStarts[type][anim];
        int count;
        if ((count = animStarts[type][anim + 1] - start) == 0) {
            return;
        }
        int index = frame % count;
        frameId = animFrameIds[type][start + index] & 0xFF;
        frameTimer = animTimes[type][start + index] & 0xFF;
        // Addition binds tighter than the shift, so this reads byte 2*(start+index), the x half of
        // the step's pair.
        frameOffsetX = animOffsets[type][start + index << 1];
        frameOffsetY = animOffsets[type][(start + index << 1) + 1];
        frameNumber = index;
        animIndex = anim;
        animDone = false;
    }

    /**
     * Records the current animation in lastAnim, then switches to the animation numbered by
     * GameCanvas.getDirection, unless that returns -1.
     */
    final void faceTowards(int toX, int toY, int unused) {
        lastAnim = animIndex;
        int dir;
        if ((dir = GameCanvas.getDirection(posX, posY, toX, toY)) != -1) {
            setAnimation(dir);
        }
    }

    public final void setPosition(int newX, int newY) {
        posX = (short)newX;
        posY = (short)newY;
    }

    /**
     * Builds the bounding box of the current frame's pieces, moves it to the sprite position and
     * tests it with GameCanvas.rectsOverlap against the given values. The union starts from a
     * zero-size box at (0,0), so the box always includes the origin. With pieces at x -8 width 16
     * and x 4 width 10, x becomes -8 and width 22. With no pieces the box stays all zero and is
     * not moved to the position.
     */
    final boolean checkSweep(int startX, int startY, int endX, int endY) {
        int frame = frameId;
        int originX = posX;
        int originY = posY;
        short pieceStart = pieceIndex[type][frame];
        // Each piece takes four shorts, so the span is shifted right by 2 to count pieces.
        int pieceCount = pieceIndex[type][frame + 1] - pieceStart >> 2;
        sweepBox[3] = 0;
        sweepBox[2] = 0;
        sweepBox[1] = 0;
        sweepBox[0] = 0;
        if (pieceCount > 0) {
            int xOff = 0;
            int yOff = 0;
            int w = 0, h = 0;
            for (int p = 0; p < pieceCount; p++) {
                int base = pieceIndex[type][frame] + (p << 2);
                short pieceId = pieceData[type][base];
                sweepBox[0] = pieceData[type][base + 2];
                sweepBox[1] = pieceData[type][base + 1];
                sweepBox[2] = frameRegions[type][(pieceId << 2) + 2];
                sweepBox[3] = frameRegions[type][(pieceId << 2) + 3];
                int x = Math.min(xOff, sweepBox[0]);
                int y = Math.min(yOff, sweepBox[1]);
                int newW = Math.max(xOff + w, sweepBox[0] + sweepBox[2]) - x;
                int newH = Math.max(yOff + h, sweepBox[1] + sweepBox[3]) - y;
                xOff = x;
                yOff = y;
                w = newW;
                h = newH;
            }
            sweepBox[0] = (short)(originX + xOff);
            sweepBox[1] = (short)(originY + yOff);
            sweepBox[2] = (short)w;
            sweepBox[3] = (short)h;
        }
        return GameCanvas.rectsOverlap(startX, startY, endX, endY, sweepBox[0], sweepBox[1], sweepBox[2], sweepBox[3]);
    }

    /**
     * Runs once per tick. The mode in stateVars[0] moves the sprite, then the animation, overlay
     * and cooldown counters advance.
     */
    final void update() {
        int maxX, maxY;
        switch (stateVars[0]) {
            case 0:
                // Position moves by the old velocity before acceleration changes it, so a move
                // from rest starts one tick late.
                posX += velX;
                posY += velY;
                velX += accX;
                velY += accY;
                break;

            case 1:
                // Follows path waypoints at 6 pixels per axis per tick, and moveTowardTarget
                // clamps the step so the sprite lands exactly on each waypoint.
                boolean arrived = this.pathDone;
                if (pathDone) {
                    arrived = true;
                } else {
                    maxX = path[pathIndex << 1];
                    maxY = path[(pathIndex << 1) + 1];
                    targetX = maxX;
                    targetY = maxY;
                    if (maxX >= posX) {
                        velX = 6;
                    } else {
                        velX = -6;
                    }
                    if (maxY >= posY) {
                        velY = 6;
                    } else {
                        velY = -6;
                    }
                    moveTowardTarget();
                    if (posX == maxX && posY == maxY) {
                        pathIndex++;
                        if (pathIndex >= pathLength) {
                            // At the last waypoint, a walk animation 4..7 falls back to the
                            // matching standing animation 0..3.
                            if (animIndex >= 4 && animIndex <= 7) {
                                int dir = animIndex - 4;
                                setAnimation(dir);
                                lastAnim = dir;
                            }
                            arrived = true;
                        }
                    }
                    if (!arrived) {
                        // Chooses walk animation direction + 4, or 4 more when stateVars[14] is 1,
                        // and keeps the step number when already walking.
                        int i = GameCanvas.getDirection(posX, posY, maxX, maxY);
                        maxX = i + 4;
                        if (animIndex != maxX) {
                            if (stateVars[14] == 1) {
                                maxX += 4;
                            }
                            if (animIndex >= 4 && animIndex <= 7) {
                                setAnimationFrame(maxX, frameNumber);
                            } else {
                                setAnimation(maxX);
                            }
                        }
                        arrived = false;
                    }
                }
                // Finishing drops the sprite back to mode 0 with all motion zeroed, so the next
                // tick does not drift.
                if (arrived) {
                    pathDone = true;
                    stateVars[0] = 0;
                    pathLength = 0;
                    pathIndex = 0;
                    velX = 0;
                    velY = 0;
                    accX = 0;
                    accY = 0;
                }
                break;

            case 2:
                // Moves straight toward targetX/targetY with the current velocity, clamped per
                // axis, and returns to mode 0 on arrival.
                if (velX >= 0) {
                    posX = (short)Math.min(targetX, posX + velX);
                } else {
                    posX = (short)Math.max(targetX, posX + velX);
                }
                if (velY >= 0) {
                    posY = (short)Math.min(targetY, posY + velY);
                } else {
                    posY = (short)Math.max(targetY, posY + velY);
                }
                if (posX == targetX && posY == targetY) {
                    stateVars[0] = 0;
                    velX = 0;
                    velY = 0;
                    accX = 0;
                    accY = 0;
                    if (type >= 0 && type <= 2) {
                        if (animIndex >= 6 && animIndex <= 5) {
                            setAnimation(2 + (animIndex - 6));
                        } else if (animIndex >= 2 && animIndex <= 1) {
                            setAnimation(2 + (animIndex - 2));
                        }
                    }
                }
                break;

            case 3:
            case 6:
            default:
                break;

            case 4:
                // Chases the player 2 pixels per axis per tick while the trigger is armed and the
                // player is inside an open 100x100 square centred here, unless the player's
                // stateVars[14] is 1.
                if (stateVars[1] == 1 && GameCanvas.player != null && GameCanvas.player.stateVars[14] != 1 && GameCanvas.player.posX > posX - 50 && GameCanvas.player.posX < posX + 50 && GameCanvas.player.posY > posY - 50 && GameCanvas.player.posY < posY + 50) {
                    if (posX != GameCanvas.player.posX) {
                        posX += GameCanvas.player.posX - posX > 0 ? 2 : -2;
                    }
                    if (posY != GameCanvas.player.posY) {
                        posY += GameCanvas.player.posY - posY > 0 ? 2 : -2;
                    }
                    // Touching hit boxes only count while the player's stateVars[15] is 0.
                    if (GameCanvas.player.stateVars[15] == 0 && GameCanvas.rectsOverlap(posX + hitBox[0], posY + hitBox[1], hitBox[2], hitBox[3], GameCanvas.player.posX + GameCanvas.player.hitBox[0], GameCanvas.player.posY + GameCanvas.player.hitBox[1], GameCanvas.player.hitBox[2], GameCanvas.player.hitBox[3])) {
                        int i, total = 0;
                        for (i = 0; i < segmentCount; i++) {
                            total += segments[(i << 1) + 1];
                        }
                        // weighted random pick among the segments
                        total = GameCanvas.randomRange(0, total);
                        // The default is the last segment, used if the drawn value is not below
                        // the total. With weights 3 and 1, a draw of 2 picks segment 0 and a draw
                        // of 3 picks segment 1.
                        int j = segmentCount - 1;
                        for (i = 0; i < segmentCount; i++) {
                            total -= segments[(i << 1) + 1];
                            if (total < 0) {
                                j = i;
                                break;
                            }
                        }
                        // Only the first trigger while no encounter is running sets the group,
                        // disarms the trigger and loads the cooldown from stateVars[8].
                        if (!GameCanvas.inEncounter) {
                            GameCanvas.encounterGroup = segments[j << 1];
                            stateVars[1] = 0;
                            stateVars[9] = stateVars[8];
                        }
                        GameCanvas.inEncounter = true;
                    }
                    break;
                } else {
                    // Wanders when not chasing: on reaching the target it picks a new one.
                    moveTowardTarget();
                    if (posX == targetX && posY == targetY) {
                        int randX;
                        int randY;
                        int d;
                        int e;
                        // The draw is kept only once the point lies within 16 pixels (squared
                        // distance under 256) of the current position or of the spawn point.
                        do {
                            randX = spawnX + GameCanvas.randomRange(-32, 32);
                            randY = spawnY + GameCanvas.randomRange(-32, 32);
                            d = GameCanvas.distanceSquared(randX, randY, posX, posY);
                            e = GameCanvas.distanceSquared(randX, randY, spawnX, spawnY);
                        } while (d >= 256 && e >= 256);
                        // Velocity is the offset divided by a random 4..8 through
                        // GameCanvas.ceilDiv, so the move takes a few ticks; an offset of 20 with
                        // d = 5 gives 4 per tick.
                        d = GameCanvas.randomRange(4, 8);
                        targetX = randX;
                        targetY = randY;
                        velX = (short)GameCanvas.ceilDiv(targetX - posX, d);
                        velY = (short)GameCanvas.ceilDiv(targetY - posY, d);
                        accX = 0;
                        accY = 0;
                    }
                }
                break;

            case 5:
                if (posX == targetX && posY == targetY) {
                    GameCanvas.randomRange(0, 2);
                }
                // Advances toward the current target only; reaching it starts no new move here.
                moveTowardTarget();
                break;
        }
        // The animation steps forward in every mode, including the idle ones.
        advanceFrame();
        // The overlay rides 32 pixels above for stateVars[10] ticks; the count only drops while an
        // overlay is attached.
        if (stateVars[10] > 0) {
            if (overlay != null) {
                overlay.setPosition(posX, posY - 32);
                overlay.update();
                --stateVars[10];
            }
        }
        // While stateVars[6] is 1, stateVars[9] counts down and re-arms the roaming trigger when
        // it reaches zero.
        if (stateVars[6] == 1 && stateVars[9] != 0) {
            --stateVars[9];
            if (stateVars[9] <= 0) {
                stateVars[1] = 1;
            }
        }
    }

    /**
     * The velocity sign picks min or max, so a step that would pass the target stops on it: posX
     * 10, velX 6, targetX 13 gives 13.
     */
    private void moveTowardTarget() {
        if (velX >= 0) {
            posX = (short)(Math.min(targetX, posX + velX));
        } else {
            posX = (short)Math.max(targetX, posX + velX);
        }
        if (velY >= 0) {
            posY = (short)(Math.min(targetY, posY + velY));
            return;
        }
        posY = (short)(Math.max(targetY, posY + velY));
    }

    /**
     * Directions 0..3 are up, right, down, left, since 0 lowers y and 1 raises x. The loop runs at
     * most twice: a blocked first pass retries the remainder once with checkAside cleared, and the
     * second pass then returns.
     */
    final void moveWithCollision(int dir, int dist, boolean checkAside, boolean checkActors) {
        while (true) {
            int maxDist = dist;
            int curX = posX;
            int curY = posY;
            int mode = 0;
            int checkX = -1;
            int checkY = -1;
            int maxSides = 0;
            int anim = 0;
            // checkX/checkY is the point the leading edge would reach, used only for the bounds
            // test. When stateVars[15] is set it is pulled back 6 pixels; maxSides is the hit-box
            // size in 16-pixel probe steps.
            if (stateVars[15] == 0) {
                switch (dir) {
                    case 0:
                        maxSides = GameCanvas.ceilDiv(hitBox[3], 16);
                        checkX = posX + hitBox[0];
                        checkY = (posY + hitBox[1]) - dist;
                        break;

                    case 1:
                        maxSides = GameCanvas.ceilDiv(hitBox[2], 16);
                        checkX = ((posX + hitBox[0]) + dist) + hitBox[2];
                        checkY = posY + hitBox[1];
                        break;

                    case 2:
                        maxSides = GameCanvas.ceilDiv(hitBox[3], 16);
                        checkX = posX + hitBox[0];
                        checkY = ((posY + hitBox[1]) + dist) + hitBox[3];
                        break;

                    case 3:
                        maxSides = GameCanvas.ceilDiv(hitBox[2], 16);
                        checkX = (posX + hitBox[0]) - dist;
                        checkY = posY + hitBox[1];
                        break;

                    default:
                        break;
                }
            } else {
                switch (dir) {
                    case 0:
                        maxSides = GameCanvas.ceilDiv(hitBox[3], 16);
                        checkX = posX + hitBox[0];
                        checkY = ((posY + hitBox[1]) - dist) + 6;
                        break;

                    case 1:
                        maxSides = GameCanvas.ceilDiv(hitBox[2], 16);
                        checkX = (((posX + hitBox[0]) + dist) + hitBox[2]) - 6;
                        checkY = posY + hitBox[1];
                        break;

                    case 2:
                        maxSides = GameCanvas.ceilDiv(hitBox[3], 16);
                        checkX = posX + hitBox[0];
                        checkY = (((posY + hitBox[1]) + dist) + hitBox[3]) - 6;
                        break;

                    case 3:
                        maxSides = GameCanvas.ceilDiv(hitBox[2], 16);
                        checkX = ((posX + hitBox[0]) - dist) + 6;
                        checkY = posY + hitBox[1];
                        break;

                    default:
                        break;
                }
            }
            // An out-of-bounds destination cancels the move and leaves position and animation
            // unchanged.
            if (GameCanvas.isOutOfBounds(checkX, checkY)) {
                moveLeft = 0;
                return;
            }
            int clearance = Integer.MAX_VALUE;
            if (stateVars[15] == 0) {
                // Actors are tested first. A result of 0 or more is the distance
                // GameCanvas.measureClearance allows, applied in mode 2 without a tile probe. When
                // checkActors is false the value is forced to -1.
                if ((clearance = checkActors ? GameCanvas.measureClearance(posX + hitBox[0], posY + hitBox[1], hitBox[2], hitBox[3], dir, dist) : -1) >= 0) {
                    mode = 2;
                    hitIndex = clearance;
                } else {
                    hitIndex = -1;
                    // probe the leading edge every 16 pixels
                    for (int i = 0; i <= maxSides; i++) {
                        int move;
                        switch (dir) {
                            case 0:
                                move = GameCanvas.getBlockedDistance(posX + Math.min(i << 4, hitBox[2]) + hitBox[0], posY + hitBox[1], dir, dist);
                                if (move < maxDist) {
                                    mode = 1;
                                    maxDist = move;
                                }
                                curY = posY - maxDist;
                                break;

                            case 1:
                                move = GameCanvas.getBlockedDistance(posX + hitBox[0] + hitBox[2], posY + Math.min(i << 4, hitBox[3]) + hitBox[1], dir, dist);
                                if (move < maxDist) {
                                    mode = 1;
                                    maxDist = move;
                                }
                                curX = posX + maxDist;
                                break;

                            case 2:
                                move = GameCanvas.getBlockedDistance(posX + Math.min(i << 4, hitBox[2]) + hitBox[0], posY + hitBox[1] + hitBox[3], dir, dist);
                                if (move < maxDist) {
                                    mode = 1;
                                    maxDist = move;
                                }
                                curY = posY + maxDist;
                                break;

                            case 3:
                                move = GameCanvas.getBlockedDistance(posX + hitBox[0], posY + Math.min(i << 4, hitBox[3]) + hitBox[1], dir, dist);
                                if (move < maxDist) {
                                    mode = 1;
                                    maxDist = move;
                                }
                                curX = posX - maxDist;
                                break;

                            default:
                                break;
                        }
                    }
                    // Mode 2 keeps maxDist equal to dist, so actor blocking never starts the
                    // sideways retry.
                    moveLeft = maxDist;
                }
            } else {
                // With stateVars[15] set, the full distance is taken without tile or actor
                // probing.
                switch (dir) {
                    case 0:
                        curY = posY - dist;
                        break;

                    case 1:
                        curX = posX + dist;
                        break;

                    case 2:
                        curY = posY + dist;
                        break;

                    case 3:
                        curX = posX - dist;
                        break;

                    default:
                        break;
                }
            }
            switch (mode) {
                case 0:
                case 1:
                    posX = (short)curX;
                    posY = (short)curY;
                    break;

                case 2:
                    switch (dir) {
                        case 0:
                            posY -= clearance;
                            break;

                        case 1:
                            posX += clearance;
                            break;

                        case 2:
                            posY += clearance;
                            break;

                        case 3:
                            posX -= clearance;
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
            // Walk animation 4..7 by direction, 12..15 when stateVars[14] is 1; the step number is
            // kept so the stride phase carries over.
            switch (dir) {
                case 0:
                    anim = 4;
                    break;

                case 1:
                    anim = 5;
                    break;

                case 2:
                    anim = 6;
                    break;

                case 3:
                    anim = 7;
                    break;

                default:
                    break;
            }
            if (stateVars[14] == 1) {
                anim += 8;
            }
            if (anim != lastAnim) {
                setAnimationFrame(anim, frameNumber);
                lastAnim = anim;
            }
            if (maxDist == dist || !checkAside) {
                return;
            }
            // blocked: try to slide around the obstacle with the remaining distance
            int remaining = dist - maxDist;
            int newDir = GameCanvas.findDetourDirection(posX + hitBox[0], posY + hitBox[1], hitBox[2], hitBox[3], dir);
            checkActors = true;
            checkAside = false;
            dist = remaining;
            dir = newDir;
        }
    }

    /**
     * Draws the overlay only while its tick counter is positive.
     */
    final void drawOverlay(Graphics g, int camX, int camY) {
        if (stateVars[10] > 0 && overlay != null) {
            overlay.drawCurrentFrame(g, camX, camY);
        }
    }

    /**
     * A step with timer T stays shown for T calls; a stored 0 still shows for one call. A
     * non-looping animation freezes on its last step with animDone set until initAnimation clears
     * it.
     */
    final void advanceFrame() {
        if (type == -1 || animDone) {
            return;
        }
        frameTimer--;
        if (frameTimer > 0) {
            return;
        }
        frameNumber++;
        int start = animStarts[type][animIndex];
        if (frameNumber >= animStarts[type][animIndex + 1] - start) {
            if (!looping) {
                animDone = true;
                return;
            }
            frameNumber = 0;
        }
        frameId = (animFrameIds[type][start + frameNumber] & 0xFF);
        frameTimer = (animTimes[type][start + frameNumber] & 0xFF);
        frameOffsetX = animOffsets[type][start + frameNumber << 1];
        frameOffsetY = animOffsets[type][(start + frameNumber << 1) + 1];
    }

    /**
     * Draws one region shifted by the current step's offset. The source is cut back to the image
     * bounds, and a region wholly outside is skipped. The clip is reset to the full 240x320 screen
     * afterwards.
     */
    final void drawFrame(Graphics g, int frame, int x, int y, int flipMode) {
        int srcX, srcY, w, h;
        int destX, destY;
        switch (drawMode) {

            case 0:
                return;

            case 1:
                frame <<= 2;
                short[] f = frameRegions[type];
                srcX = f[frame + 1] & 0xFFFF;
                srcY = f[frame] & 0xFFFF;
                w = f[frame + 2] & 0xFFFF;
                h = f[frame + 3] & 0xFFFF;
                destX = x + frameOffsetX;
                destY = y + frameOffsetY;
                if (srcX + w > imageWidth) {
                    w = imageWidth - srcX;
                }
                if (srcY + h > imageHeight) {
                    h = imageHeight - srcY;
                }
                if (w > 0 && h > 0) {
                    g.drawRegion(image, srcX, srcY, w, h, flipMode, destX, destY, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, 240, 320);
                break;

            default:
                break;
        }
    }

    final void drawFrameAt(Graphics g, int frame, int x, int y) {
        drawFrame(g, frame, x, y, 0);
    }

    /**
     * Draws every piece of the given frame at its offsets; drawFrame adds the current step's
     * offset on top.
     */
    final void drawPieces(Graphics g, int x, int y, int frame) {
        short[] pieces = pieceData[type];
        short start = pieceIndex[type][frame];
        short end = pieceIndex[type][frame + 1];
        for (int i = start; i < end; i += 4) {
            int id = pieces[i] & 0xFF;
            int flags = pieces[i + 3] & 0xFF;
            int px = x + pieces[i + 2];
            int py = y + pieces[i + 1];
            // map piece flip flags to drawRegion transforms
            int r;
            // Values map to the MIDP transforms TRANS_MIRROR (flag 1), TRANS_MIRROR_ROT180 (flag
            // 2) and TRANS_ROT180 (flag 3); any other flag value, including those with bit 4,
            // draws untransformed.
            switch (flags) {
                case 1:
                    r = 2;
                    break;

                case 2:
                    r = 1;
                    break;

                case 3:
                    r = 3;
                    break;

                default:
                    r = 0;
                    break;
            }
            if (drawMode != 0) {
                drawFrame(g, id, px, py, r);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Converts world position to screen by subtracting the camera, and refreshes the cached image
     * size that drawFrame clips against.
     */
    final void drawCurrentFrame(Graphics g, int cX, int cY) {
        int x = posX - cX;
        int y = posY - cY;
        Image t = null;
        switch (drawMode) {

            case 1:
                t = image;
                break;

            default:
                break;
        }
        if (t == null) {
            return;
        }
        imageWidth = t.getWidth();
        imageHeight = t.getHeight();
        int srcX = 0, srcY = 0, w = 0, h = 0;
        short[] pieces = pieceData[type];
        short start = pieceIndex[type][frameId];
        short end = pieceIndex[type][frameId + 1];
        short[] regions = frameRegions[type];
        for (int i = start; i < end; i += 4) {
            int id = pieces[i] & 0xFF;
            int flags = pieces[i + 3] & 0xFF;
            switch (drawMode) {
                case 1:
                    int base = id << 2;
                    srcY = regions[base] & 0xFFFF;
                    srcX = regions[base + 1] & 0xFFFF;
                    w = regions[base + 2] & 0xFFFF;
                    h = regions[base + 3] & 0xFFFF;
                    break;

                default:
                    break;
            }
            int px = x + pieces[i + 2];
            int py = y + pieces[i + 1];
            // With bit 4 set, the anchor moves by the region's swapped size: left by its height
            // unless bit 1 is set, and up by its width when bit 2 is set.
            if ((flags & 4) != 0) {
                if ((flags & 1) == 0) {
                    px -= h;
                }
                if ((flags & 2) != 0) {
                    py -= w;
                }
            }
            // map piece flip flags to drawRegion transforms
            int transform;
            switch (flags) {
                case 1:
                    transform = 2;
                    break;

                case 2:
                    transform = 1;
                    break;

                case 3:
                    transform = 3;
                    break;

                default:
                    transform = 0;
                    break;
            }
            switch (drawMode) {
                case 1:
                    // This pre-check only decides whether to call drawFrame, which looks up and
                    // clips the region again itself.
                    if (srcX + w > imageWidth) {
                        w = imageWidth - srcX;
                    }
                    if (srcY + h > imageHeight) {
                        h = imageHeight - srcY;
                    }
                    if (w > 0 && h > 0) {
                        drawFrame(g, id, px, py, transform);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Storage starts at three pairs and grows by two pairs once full: the fourth add finds length
     * 6 <= 6 and grows it to 10.
     */
    final void addSegment(int id, int amount) {
        if (segments == null) {
            segments = new int[6];
        }
        if (segments.length <= segmentCount << 1) {
            int[] tmp = new int[segments.length + 4];
            for (int i = 0; i < segments.length; ++i) {
                tmp[i] = segments[i];
            }
            segments = tmp;
        }
        segments[segmentCount << 1] = id;
        segments[(segmentCount << 1) + 1] = amount;
        ++segmentCount;
    }

    /**
     * Rebuilds attributes 0..39 from the flags in 40..70. Each set flag copies up to three (id,
     * value) pairs from its GameCanvas.flagAttributes row, with a later flag overwriting an
     * earlier one.
     */
    final void recomputeStats() {
        int b;
        int i = b = 0;
        for (i = 0; i < 40; ++i) {
            attributes[i] = 0;
        }
        for (i = 40; i < 71; ++i) {
            if (attributes[i] > 0) {
                for (int j = 0; j <= 4; j += 2) {
                    int id;
                    if ((id = GameCanvas.flagAttributes[i][j]) > 0) {
                        attributes[id] = GameCanvas.flagAttributes[i][j + 1];
                    }
                }
            }
        }
        // Listed slots become a percentage of a base stat with integer division; stats[4] = 200
        // and attributes[2] = 15 give 30. Other slots keep their raw value.
        for (i = 1; i < 35; ++i) {
            if (attributes[i] != 0) {
                switch (i) {
                    case 2:
                    case 9:
                        b = stats[4] * attributes[i] / 100;
                        break;
                    case 4:
                        b = stats[5] * attributes[i] / 100;
                        break;
                    case 12:
                        b = stats[11] * attributes[i] / 100;
                        break;
                    case 16:
                        b = stats[9] * attributes[i] / 100;
                        break;
                    case 18:
                        b = stats[10] * attributes[i] / 100;
                        break;
                    case 21:
                        b = stats[14] * attributes[i] / 100;
                        break;
                    default:
                        b = attributes[i];
                }
                attributes[i] = b;
            }
        }
    }

    /**
     * Skips the head node and clears state on every entry after it.
     */
    final void resetListFlags() {
        for (ListNode t = listA.next; t != null; t = t.next) {
            t.state = 0;
        }
    }
}
