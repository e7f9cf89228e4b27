/*
 * Builds and runs a tree of on-screen panels, each a pooled MenuNode whose screenType chooses how
 * it is built, updated and painted. setup or setType configures a node and adds pooled children;
 * the code that owns the root then calls update and paint. update forwards to the active child
 * when one is set. Otherwise it turns key or scripted input into a selection in
 * GameCanvas.statusValues[slot] and a state code, then calls the handler for the screen type.
 * paint draws a tiled sprite frame, the type's content, the subMenu and visible children. Nodes
 * come from a 32-entry pool shared by all panels; recycle returns them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Unqualified constants such as CONFIRM_Y, LINE_HEIGHT and COMMANDS are not declared here, so they
 * come from the Layout interface this class implements.
 */
public final class MenuNode implements Layout {
    /**
     * Set by addChild; detach and activate use it to hand control between a node and its parent.
     */
    MenuNode parent;
    /**
     * Fixed at eight entries by the constructor, and addChild does not grow it, so a node can hold
     * at most eight children.
     */
    MenuNode[] children;
    /**
     * Updated and painted with this node, and recycled with it. Its visible flag is driven by
     * update, either after a delay or by a key.
     */
    MenuNode subMenu;
    int childCount;
    /**
     * Selects the build branch in setType, the handler in update and the draw call in paint. Types
     * with no case in a switch only run the shared code.
     */
    int screenType;
    boolean visible;
    /**
     * Index into GameCanvas.statusValues where this node keeps its current selection. clearFields
     * does not reset it, so a pooled node keeps its last slot until setExtras or a build method
     * assigns a new one.
     */
    int slot;
    /**
     * Only read by detach on a root node: when set, detaching calls GameCanvas.closePanel.
     */
    boolean needsRelease;
    int variant;
    /**
     * Result of the last update: 0 means nothing happened, 4 that the selection moved back, 5 that
     * it moved forward, 6 that select was pressed, and -1 that the node finished. Handlers and
     * updateScroll read it.
     */
    int state;
    /**
     * Index of the child that currently receives update calls instead of this node, or -1 when
     * this node handles input itself.
     */
    int activeChild;
    /**
     * In modes 1 and 2 a toggled node skips scripted stepping. applyCommand case 6 flips it.
     */
    private boolean toggled;
    /**
     * When set, the next update that reaches the end of its own input handling clears it along
     * with stopRequested and pauseRequested. This makes those requests last until the following
     * tick.
     */
    static boolean inputPending = false;
    /**
     * commandCode and commandValue are the operation and argument that applyCommand carries out on
     * the node it is called on.
     */
    static int commandCode = -1;
    static int commandValue = -1;
    static boolean stopRequested = false;
    private static boolean pauseRequested = false;
    /**
     * Number of updates in modes 1 and 2 that skip input handling and the finish check.
     * applyCommand case 0 adds to it.
     */
    private static int pauseTicks = 0;
    int[] items;
    int itemCount;
    /**
     * Countdown of updates: -1 never counts down and keeps the node running until input finishes
     * it. A positive value drops by one each update, and 0 lets the finish branch run.
     */
    int delay;
    /**
     * Position in the parent's children array. activate copies it into the parent's activeChild.
     */
    int index;
    /**
     * x, y, width, height; allocated once by setRect and dropped by clearFields. paint draws no
     * frame while it is null or has zero size.
     */
    int[] bounds;
    /**
     * Corner, horizontal-edge and vertical-edge frame ids for renderer, then fill colour and
     * style. A negative frame id skips that part, and a negative colour skips the fill.
     */
    private int[] frameParams;
    /**
     * Number of selectable entries, passed to GameCanvas.cycleIndex and used by the paged grid to
     * limit jumps.
     */
    int rows;
    /**
     * In the scrolling types this is how many lines are visible at once. scrollOffset is the first
     * visible line.
     */
    int columns;
    /**
     * -1 while no row is chosen. While the node is still running, update copies
     * GameCanvas.chosenRow into it each tick.
     */
    int scrollTarget;
    int scrollOffset;
    /**
     * Forward, back and select key masks passed to GameCanvas.cycleIndex. While this is null,
     * update does no input cycling or state change for the node.
     */
    private int[] extras;
    private boolean wrap;
    int scrollPos;
    int anchor;
    /**
     * Counts updates since the last resetScroll and delays showing the subMenu while
     * GameCanvas.flags bit 2 is set.
     */
    int depthCounter;
    /**
     * Entries per line in the paged grid (type 58). A line jump moves the selection and both list
     * pointers by this many entries.
     */
    int pageSize;
    private Image background;
    /**
     * Linked-list entry that follows the selected item; it moves one step per selection change.
     */
    ListNode pageHead = null;
    /**
     * Linked-list entry at the first visible line; it moves only when scrollOffset changes.
     */
    ListNode pageCursor = null;
    // fixed-size pool of reusable nodes
    private static MenuNode[] pool = null;
    /**
     * Index of the next free node in pool. obtain reads and then decrements it, and recycle
     * increments it and then stores, so the pool works as a stack.
     */
    private static int poolTop = 0;
    /**
     * Input mode shared by every node: 0 reads keys through cycleIndex, while 1 and 2 step through
     * GameCanvas.advanceStep. applyCommand case 5 sets it.
     */
    static byte mode = 0;
    /**
     * Up to two nodes that this node updates after its own handler each tick. In every panel built
     * here, each sub is also a child, so recycle only clears this array and never returns subs to
     * the pool twice.
     */
    private MenuNode[] subs;
    private int subCount = 0;

    /**
     * Shared sprite used to draw every frame and to measure frame tiles. It must be set through
     * setRenderer before any frame is drawn or a style-1 frame is built.
     */
    private static Sprite renderer;

    /**
     * Private, so nodes exist only through initPool. The fixed array sizes here cap children at
     * eight and subs at two.
     */
    private MenuNode() {
        this.childCount = 0;
        this.children = new MenuNode[8];
        this.frameParams = new int[5];
        this.subs = new MenuNode[2];
        this.screenType = 0;
        this.state = 0;
        this.needsRelease = false;
        this.index = 0;
    }

    /**
     * Hands control back up the tree: a child clears its parent's activeChild so the parent
     * handles input again next update. A root that is marked needsRelease closes the panel
     * instead.
     */
    final void detach() {
        if (this.parent != null) {
            this.parent.activeChild = -1;
        } else if (this.needsRelease) {
            GameCanvas.closePanel();
        }
    }

    /**
     * Hides the node and then gives up control through detach.
     */
    final void deactivate() {
        detach();
        this.visible = false;
    }

    /**
     * Makes this node the one its parent forwards updates to, and restarts it: no active child, no
     * chosen row, state 0. The delay argument sets how many updates pass before the finish check
     * runs; -1 means no countdown.
     */
    final void activate(int delay) {
        if (this.parent != null) {
            this.parent.activeChild = this.index;
        }
        this.activeChild = -1;
        this.visible = true;
        this.scrollTarget = -1;
        this.state = 0;
        this.delay = delay;
    }

    /**
     * Same as activate with no countdown, so the node stays active until input finishes it.
     */
    final void deselect() {
        activate(-1);
    }

    /**
     * Links the child both ways and records its array position in index, which activate later
     * uses. Writing past eight children overruns the fixed array.
     */
    final void addChild(MenuNode child) {
        child.parent = this;
        this.children[this.childCount] = child;
        this.children[this.childCount].index = this.childCount;
        ++this.childCount;
    }

    /**
     * Returns every child subtree to the pool before dropping the references, so each pooled node
     * is freed once.
     */
    final void removeChildren() {
        for (int i = 0; i < this.childCount; ++i) {
            this.children[i].recycle();
            this.children[i] = null;
        }
        this.childCount = 0;
    }

    /**
     * Drops references that a pooled node must not carry into its next use: lists, image, bounds
     * and items. bounds and items are reallocated on demand by setRect and ensureItems. subMenu is
     * cleared by recycle, not here.
     */
    final void clearFields() {
        this.itemCount = 0;
        this.childCount = 0;
        this.extras = null;
        this.parent = null;
        this.pageHead = null;
        this.pageCursor = null;
        this.background = null;
        this.clearSubs();
        this.bounds = null;
        this.items = null;
    }

    /**
     * Runs once. It fills 32 nodes and sets poolTop to the last index, so the first obtain hands
     * out pool[31].
     */
    static void initPool() {
        if (pool == null) {
            pool = new MenuNode[32];
            poolTop = 31;
            for (int i = 0; i < 32; ++i) {
                pool[i] = new MenuNode();
            }
        }
    }

    /**
     * Takes the node at poolTop with no check. After 32 nodes are out, poolTop is -1 and the next
     * call indexes outside the array. The node keeps fields that clearFields does not reset, so
     * callers configure it through setup or setType.
     */
    static MenuNode obtain() {
        MenuNode node = pool[poolTop];
        --poolTop;
        return node;
    }

    /**
     * Frees the subtree depth-first: children, then subMenu, then this node. Each level clears its
     * fields before pushing itself back, so a node is returned only after everything it owns.
     */
    final void recycle() {
        for (int i = 0; i < this.childCount; ++i) {
            this.children[i].recycle();
            this.children[i] = null;
        }
        if (this.subMenu != null) {
            this.subMenu.recycle();
            this.subMenu = null;
        }

        this.clearFields();
        ++poolTop;
        pool[poolTop] = this;
    }

    /**
     * Allocates only when no array exists. A smaller existing array is kept, and addItem grows it
     * later as needed.
     */
    final void ensureItems(int capacity) {
        if (this.items == null) {
            this.items = new int[capacity];
        }
    }

    /**
     * Needs items to exist first (ensureItems). When full, the array grows by eight, for example
     * from 8 to 16 on the ninth item, with the old values copied over.
     */
    final void addItem(int item) {
        if (this.itemCount >= this.items.length) {
            int[] arr = new int[this.items.length + 8];
            System.arraycopy(this.items, 0, arr, 0, this.items.length);
            this.items = arr;
        }
        this.items[this.itemCount] = item;
        ++this.itemCount;
    }

    /**
     * Stores the frame description that paint uses. For style 1 it also builds, once per use of
     * the node, an image the size of the interior. bounds must already be set, which setup
     * guarantees by calling setRect before setType.
     */
    final void setFrame(int corner, int horizontalEdge, int verticalEdge, int color, int style) {
        this.frameParams[0] = corner;
        this.frameParams[1] = horizontalEdge;
        this.frameParams[2] = verticalEdge;
        this.frameParams[3] = color;
        this.frameParams[4] = style;
        // style 1 fills the inside with a translucent image instead of a solid rectangle
        if (style == 1 && this.background == null) {
            // Interior size is the bounds minus one edge on each side. With width 75 and 8-pixel
            // side edges, the image is 59 wide.
            int edgeHeight = 0;
            int edgeWidth = 0;
            if (this.frameParams[1] >= 0) {
                edgeHeight = renderer.getFrameHeight(this.frameParams[1]);
            }
            if (this.frameParams[2] >= 0) {
                edgeWidth = renderer.getFrameWidth(this.frameParams[2]);
            }

            int[] imgData = new int[(this.bounds[2] - (edgeWidth << 1)) * (this.bounds[3] - (edgeHeight << 1))];
            for (int i = 0; i < imgData.length; ++i) {
                // Alpha byte 0x99 over the 24-bit colour makes the fill partly transparent, since
                // createRGBImage is told to process alpha.
                imgData[i] = 0x99000000 | color;
            }
            this.background = Image.createRGBImage(imgData, this.bounds[2] - (edgeWidth << 1), this.bounds[3] - (edgeHeight << 1), true);
        }
    }

    static void setRenderer(Sprite sprite) {
        renderer = sprite;
    }

    /**
     * Gives the node keyboard navigation: the masks go to cycleIndex, wrap lets the selection loop
     * past either end, and slot says which statusValues entry holds the selection.
     */
    private void setExtras(int forwardKeys, int backKeys, int selectKeys, boolean wrap, int slot) {
        if (this.extras == null) {
            this.extras = new int[3];
        }
        this.extras[0] = forwardKeys;
        this.extras[1] = backKeys;
        this.extras[2] = selectKeys;
        this.wrap = wrap;
        this.slot = slot;
    }

    /**
     * The subs array has two places; a third sub would overrun it.
     */
    private void addSub(MenuNode sub) {
        this.subs[this.subCount] = sub;
        ++this.subCount;
    }

    final void clearSubs() {
        for (int i = 0; i < this.subCount; ++i) {
            this.subs[i] = null;
        }
        this.subCount = 0;
    }

    /**
     * A new anchor changes the content, so scroll position and the subMenu delay restart along the
     * subMenu chain.
     */
    final void setAnchor(int anchor) {
        this.anchor = anchor;
        this.resetScroll();
    }

    /**
     * Walks this node and every subMenu below it. Resetting depthCounter hides a delayed subMenu
     * again after each selection change.
     */
    private void resetScroll() {
        for (MenuNode node = this; node != null; node = node.subMenu) {
            node.scrollPos = 0;
            node.depthCounter = 0;
        }
    }

    /**
     * Runs one tick. When a child is active, only that child is updated. Otherwise the node reads
     * input, sets state, runs the finish check, calls its type handler, updates subs and the
     * subMenu, and clears one-shot requests. The delay countdown runs in both cases.
     */
    final void update() {
        int current;
        int next;
        boolean done;
        if (this.activeChild >= 0) {
            this.children[this.activeChild].update();
        } else {
            // Selection before this tick. Comparing it with next decides whether state becomes 4
            // or 5.
            current = GameCanvas.statusValues[this.slot];
            next = 0;
            done = false;
            // State is cleared every tick, so handlers see 4, 5 or 6 only on the tick the change
            // happened.
            this.state = 0;
            checkInput:
            {
                if (this.extras != null) {
                    switch (mode) {
                        case 0:
                            // Key-driven mode: cycleIndex gets the row count, the three key masks
                            // and wrap, and returns the next selection. The key in the isPressed
                            // mask finishes the node.
                            next = GameCanvas.cycleIndex(this.slot, this.rows, this.extras[0], this.extras[1], this.extras[2], this.wrap);
                            done = GameCanvas.isPressed(524288);
                            break;
                        case 1:
                        case 2:
                            if (!this.toggled) {
                                if (pauseTicks > 0) {
                                    // a pending pause skips the input handling for this tick
                                    --pauseTicks;
                                    break checkInput;
                                }
                                // Scripted modes take the next selection from advanceStep, and a
                                // pending pause request finishes the node.
                                next = GameCanvas.advanceStep(this);
                                done = pauseRequested;
                            }
                            break;
                    }
                    // Select takes priority over movement. Any of the three resets scrolling so
                    // the subMenu delay starts again.
                    if (GameCanvas.selectPressed) {
                        this.state = 6;
                        this.resetScroll();
                    } else if (next > current) {
                        this.state = 5;
                        this.resetScroll();
                    } else if (next < current) {
                        this.state = 4;
                        this.resetScroll();
                    }
                }

                // A node keeps running while it is not finished and its delay is not 0; a delay of
                // -1 keeps it running indefinitely. Once finished or counted down, a queued script
                // starts if nextScript[0] is non-negative, otherwise state -1 tells the type
                // handler the node is done.
                if (!done && this.delay != 0) {
                    this.scrollTarget = GameCanvas.chosenRow;
                } else if (GameCanvas.nextScript[0] >= 0) {
                    GameCanvas.startScript();
                } else {
                    this.state = -1;
                    this.resetScroll();
                }
            }

            // Per-type handler; it runs after state is set, so it sees this tick's change. Types
            // 21 and 55 scroll through updateScroll, 58 is the paged grid below, and 61 and 62
            // wait for an animation.
            switch (this.screenType) {
                case 1:
                    GameCanvas.updateFieldMenu(this);
                    break;
                case 2:
                    GameCanvas.updateStage(this);
                    break;
                case 4:
                    GameCanvas.tickTrade(this);
                    break;
                case 5:
                    GameCanvas.handleSelection(this);
                    break;
                case 6:
                    GameCanvas.handleCommand(this);
                    break;
                case 7:
                    GameCanvas.tickSelectMenu(this);
                    break;
                case 8:
                    GameCanvas.updateMenu(this);
                    break;
                case 9:
                    GameCanvas.handleAssign(this);
                    break;
                case 10:
                    GameCanvas.updateSkills(this);
                    break;
                case 11:
                    GameCanvas.updateCourier(this);
                    break;
                case 12:
                case 13:
                    GameCanvas.updateSlotButtons(this);
                    break;
                case 14:
                    GameCanvas.updateInfo(this);
                    break;
                case 15:
                    GameCanvas.updateMemberCard(this);
                    break;
                case 16:
                    GameCanvas.skip();
                    break;
                case 17:
                    GameCanvas.updateLearnList(this);
                    break;
                case 18:
                    GameCanvas.tickPurchase(this);
                    break;
                case 20:
                    GameCanvas.handleConfirm(this);
                    break;
                case 21:
                    this.updateScroll();
                    break;
                case 22:
                    GameCanvas.updateHeroDetail(this);
                    break;
                case 23:
                    GameCanvas.updateWornPieces(this);
                    break;
                case 24:
                    GameCanvas.doNothing();
                    break;
                case 25:
                    GameCanvas.tickUnlock(this);
                    break;
                case 32:
                    GameCanvas.updateActorTurn(this);
                    break;
                case 33:
                    GameCanvas.updateChoiceList(this);
                    break;
                case 34:
                    GameCanvas.updateStory(this);
                    break;
                case 35:
                    GameCanvas.handleInput(this);
                    break;
                case 36:
                    GameCanvas.updateStatusInfo(this);
                    break;
                case 37:
                    GameCanvas.updateElder(this);
                    break;
                case 38:
                    GameCanvas.updateScholar(this);
                    break;
                case 40:
                    GameCanvas.moveSelection(this);
                    break;
                case 41:
                    GameCanvas.updateEquip(this);
                    break;
                case 42:
                    GameCanvas.cancelPanel(this);
                    break;
                case 43:
                    GameCanvas.updatePieceChoice(this);
                    break;
                case 46:
                    GameCanvas.updateMainMenu(this);
                    break;
                case 47:
                    GameCanvas.handleDialog(this);
                    break;
                case 48:
                    GameCanvas.cancelDialog(this);
                    break;
                case 49:
                    GameCanvas.closeDialog(this);
                    break;
                case 50:
                    GameCanvas.handlePurchase();
                    break;
                case 51:
                    GameCanvas.updateExit(this);
                    break;
                case 52:
                    GameCanvas.updateCount(this);
                    break;
                case 55:
                    this.updateScroll();
                    break;
                case 56:
                    GameCanvas.updateState(this);
                    break;
                case 57:
                    GameCanvas.confirmPanel(this);
                    break;
                case 58:
                    // Re-read after input handling so the grid works with the selection as it
                    // stands now.
                    current = GameCanvas.statusValues[this.slot];
                    // Line scrolling runs only while the grid is live and no row is chosen;
                    // otherwise control returns to the parent at once.
                    if (this.state != -1 && this.scrollTarget < 0) {
                        if (this.state == 5) {
                            if (this.pageHead != null) {
                                this.pageHead = this.pageHead.next;
                            }
                            if (current / this.pageSize - this.scrollOffset >= this.columns) {
                                ++this.scrollOffset;
                                for (int i = 0; i < this.pageSize; ++i) {
                                    if (this.pageCursor != null) {
                                        this.pageCursor = this.pageCursor.next;
                                    }
                                }
                            }
                            // Each handled move hands control back to the parent through detach.
                            this.detach();
                        } else if (this.state == 4) {
                            if (this.pageHead != null) {
                                this.pageHead = this.pageHead.prev;
                            }
                            if (current / this.pageSize < this.scrollOffset) {
                                --this.scrollOffset;
                                for (int i = 0; i < this.pageSize; ++i) {
                                    if (this.pageCursor != null) {
                                        this.pageCursor = this.pageCursor.prev;
                                    }
                                }
                            }
                            this.detach();
                        } else if (GameCanvas.isPressed(16388)) {
                            if (current < this.rows - this.pageSize) {
                                GameCanvas.statusValues[this.slot] += this.pageSize;
                                if (this.pageHead != null) {
                                    for (int i = 0; i < this.pageSize; ++i) {
                                        // pageHead stops at the last entry instead of running off
                                        // the end of the list.
                                        if (this.pageHead.next != null) {
                                            this.pageHead = this.pageHead.next;
                                        }
                                    }
                                }
                                if (current / this.pageSize - this.scrollOffset >= this.columns - 1) {
                                    ++this.scrollOffset;
                                    if (this.pageCursor != null) {
                                        for (int i = 0; i < this.pageSize; ++i) {
                                            if (this.pageCursor.next != null) {
                                                this.pageCursor = this.pageCursor.next;
                                            }
                                        }
                                    }
                                }
                                // Reports the jump as a forward move so handlers react as for a
                                // single step.
                                this.state = 5;
                                this.resetScroll();
                                this.detach();
                            }
                        } else if (GameCanvas.isPressed(258) && current >= this.pageSize) {
                            GameCanvas.statusValues[this.slot] -= this.pageSize;
                            if (this.pageHead != null) {
                                for (int i = 0; i < this.pageSize; ++i) {
                                    if (this.pageHead.prev != null) {
                                        this.pageHead = this.pageHead.prev;
                                    }
                                }
                            }
                            if (current / this.pageSize <= this.scrollOffset) {
                                --this.scrollOffset;
                                if (this.pageCursor != null) {
                                    for (int i = 0; i < this.pageSize; ++i) {
                                        if (this.pageCursor.prev != null) {
                                            this.pageCursor = this.pageCursor.prev;
                                        }
                                    }
                                }
                            }
                            this.state = 4;
                            this.resetScroll();
                            this.detach();
                        }
                    } else {
                        this.detach();
                    }
                    break;
                case 59:
                    GameCanvas.onIdle();
                    break;
                case 60:
                    GameCanvas.resetSlot(this);
                    break;
                case 61:
                    // Plays the renderer animation one frame per update; when it ends, the node
                    // finishes and hides.
                    if (!renderer.animDone) {
                        renderer.advanceFrame();
                    } else {
                        this.state = -1;
                        this.deactivate();
                    }
                    break;
                case 62:
                    if (!GameCanvas.storySprite.animDone) {
                        GameCanvas.storySprite.advanceFrame();
                    } else {
                        this.state = -1;
                        this.deactivate();
                    }
                    break;
            }

            // Subs update after this node's handler, so they see this tick's state and selection.
            for (int i = 0; i < this.subCount; ++i) {
                this.subs[i].update();
            }

            if (this.subMenu != null) {
                // While flag bit 2 is set, the subMenu stays hidden for 11 updates after a reset
                // and appears on the 12th, because depthCounter counts 0 to 11 first. Without the
                // flag, a key in mask 64 toggles it.
                if ((GameCanvas.flags & 2) != 0) {
                    if (this.subMenu.depthCounter > 10) {
                        this.subMenu.visible = true;
                    } else {
                        ++this.subMenu.depthCounter;
                        this.subMenu.visible = false;
                    }
                } else if (GameCanvas.isPressed(64)) {
                    this.subMenu.visible = !this.subMenu.visible;
                }
            }

            // Request flags set through applyCommand are cleared here, so each pause or stop
            // request is seen for at most one cycle after inputPending is raised.
            if (inputPending) {
                inputPending = false;
                stopRequested = false;
                pauseRequested = false;
            }
        }

        // Runs even while a child is active, so a delay keeps counting down during a child's turn.
        if (this.delay > 0) {
            --this.delay;
        }

    }

    /**
     * Single-entry scrolling for list types 21 and 55. scrollOffset is the first visible line,
     * columns is the number of visible lines, pageHead follows the selection and pageCursor
     * follows the first visible line.
     */
    final void updateScroll() {
        int current = GameCanvas.statusValues[this.slot];
        if (this.state == 6) {
            if (current == 0) {
                this.scrollOffset = 0;
            } else {
                this.scrollOffset = Math.max(0, current - this.columns + 1);
            }
        } else if (this.state == 5) {
            if (this.pageHead != null) {
                this.pageHead = this.pageHead.next;
            }
            // Scrolls when the selection passes the bottom. For example, with columns 3 and offset
            // 0, entry 3 gives 3 >= 3, so the offset becomes 1.
            if (current - this.scrollOffset >= this.columns) {
                ++this.scrollOffset;
                if (this.pageCursor != null) {
                    this.pageCursor = this.pageCursor.next;
                }
            }
        } else if (this.state == 4) {
            if (this.pageHead != null) {
                this.pageHead = this.pageHead.prev;
            }
            // Scrolls up when the selection moves above the first visible line.
            if (current < this.scrollOffset) {
                --this.scrollOffset;
                if (this.pageCursor != null) {
                    this.pageCursor = this.pageCursor.prev;
                }
            }
        }

    }

    /**
     * Paints the frame only when visible and sized. The order is fill, then edge tiles, then
     * corners on top, then the type's content. The subMenu and visible children are painted
     * afterwards so they lie over this node; a visible subMenu is drawn even when this node is
     * hidden.
     */
    final void paint(Graphics graphics) {
        if (this.visible) {
            int cornerWidth = 0;
            int cornerHeight = 0;
            int edgeHeight = 0;
            int edgeWidth = 0;
            if (this.bounds != null && this.bounds[2] > 0 && this.bounds[3] > 0) {
                int corner = this.frameParams[0];
                int horizontalEdge = this.frameParams[1];
                int verticalEdge = this.frameParams[2];
                int color = this.frameParams[3];
                if (corner >= 0) {
                    cornerWidth = renderer.getFrameWidth(corner);
                    cornerHeight = renderer.getFrameHeight(corner);
                }
                if (horizontalEdge >= 0) {
                    edgeHeight = renderer.getFrameHeight(horizontalEdge);
                }
                if (verticalEdge >= 0) {
                    edgeWidth = renderer.getFrameWidth(verticalEdge);
                }
                int innerX = this.bounds[0] + edgeWidth;
                int innerY = this.bounds[1] + edgeHeight;
                int innerWidth = this.bounds[2] - (edgeWidth << 1);
                int innerHeight = this.bounds[3] - (edgeHeight << 1);
                // The clip is set to the node's bounds and left in place for the content drawing
                // that follows.
                graphics.setClip(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
                if (color >= 0) {
                    // Style 1 draws the translucent image built by setFrame instead of a solid
                    // fill.
                    if (this.frameParams[4] == 1) {
                        graphics.drawImage(this.background, innerX, innerY, 0);
                    } else {
                        graphics.setColor(color);
                        graphics.fillRect(innerX, innerY, innerWidth, innerHeight);
                    }
                }

                int pos;
                if (horizontalEdge >= 0) {
                    // Tiles the top and bottom edges between the corners. For x 32, width 176 and
                    // 8-pixel tiles and corners, tiles land at 40 to 184 while below 192.
                    for (pos = this.bounds[0] + cornerWidth; pos < this.bounds[0] + this.bounds[2] - renderer.getFrameWidth(horizontalEdge) - cornerWidth; pos += renderer.getFrameWidth(horizontalEdge)) {
                        renderer.drawFrame(graphics, horizontalEdge, pos, this.bounds[1], 0);
                        renderer.drawFrame(graphics, horizontalEdge, pos, innerY + innerHeight, 1);
                    }
                    // One more tile, placed flush against the right corner, covers any gap the
                    // loop left (at 192 in the example). It may overlap the previous tile when the
                    // width is not a multiple of the tile.
                    if (this.bounds[2] > cornerWidth << 1) {
                        renderer.drawFrame(graphics, horizontalEdge, this.bounds[2] + this.bounds[0] - renderer.getFrameWidth(horizontalEdge) - cornerWidth, this.bounds[1], 0);
                        renderer.drawFrame(graphics, horizontalEdge, this.bounds[2] + this.bounds[0] - renderer.getFrameWidth(horizontalEdge) - cornerWidth, innerY + innerHeight, 1);
                    }
                }

                if (verticalEdge >= 0) {
                    // Same tiling down the left and right sides, between the top and bottom
                    // corners.
                    for (pos = this.bounds[1] + cornerHeight; pos < this.bounds[1] + this.bounds[3] - renderer.getFrameHeight(verticalEdge) - cornerHeight; pos += renderer.getFrameHeight(verticalEdge)) {
                        renderer.drawFrame(graphics, verticalEdge, this.bounds[0], pos, 0);
                        renderer.drawFrame(graphics, verticalEdge, innerX + innerWidth, pos, 2);
                    }
                    if (this.bounds[3] > cornerHeight << 1) {
                        renderer.drawFrame(graphics, verticalEdge, this.bounds[0], this.bounds[1] + this.bounds[3] - renderer.getFrameHeight(verticalEdge) - cornerHeight, 0);
                        renderer.drawFrame(graphics, verticalEdge, innerX + innerWidth, this.bounds[1] + this.bounds[3] - renderer.getFrameHeight(verticalEdge) - cornerHeight, 2);
                    }
                }

                // Corners are drawn last so they cover the edge tile ends. Each corner uses the
                // same frame with a different final drawFrame argument.
                if (corner >= 0) {
                    renderer.drawFrame(graphics, corner, this.bounds[0], this.bounds[1], 0);
                    renderer.drawFrame(graphics, corner, this.bounds[0] + this.bounds[2] - cornerWidth, this.bounds[1], 2);
                    renderer.drawFrame(graphics, corner, this.bounds[0], this.bounds[1] + this.bounds[3] - cornerHeight, 1);
                    renderer.drawFrame(graphics, corner, this.bounds[0] + this.bounds[2] - cornerWidth, this.bounds[1] + this.bounds[3] - cornerHeight, 3);
                }
            }

            switch(this.screenType) {
                case 1:
                    GameCanvas.drawCursorRow(graphics, this);
                    break;
                case 2:
                    GameCanvas.drawArena(graphics, this);
                    break;
                case 4:
                    GameCanvas.drawStock(graphics, this);
                    break;
                case 5:
                    GameCanvas.drawMemberPointer(graphics, this);
                    break;
                case 6:
                    GameCanvas.drawCommands(graphics, this);
                    break;
                case 7:
                    GameCanvas.drawListPage(graphics, this);
                    break;
                case 8:
                    GameCanvas.drawStatus(graphics, this);
                    break;
                case 9:
                    GameCanvas.drawRoster(graphics, this);
                    break;
                case 10:
                    GameCanvas.drawSkills(graphics, this);
                    break;
                case 11:
                    GameCanvas.drawCourier(graphics, this);
                    break;
                case 12:
                case 13:
                    GameCanvas.drawLabel(graphics, this);
                    break;
                case 14:
                    GameCanvas.drawInfo(graphics, this);
                    break;
                case 15:
                    GameCanvas.drawUnitPanel(graphics, this);
                    break;
                case 16:
                    GameCanvas.drawUnitPreview(graphics, this);
                    break;
                case 17:
                    GameCanvas.drawRoster(graphics, this);
                    break;
                case 18:
                    GameCanvas.drawShopPanel(graphics, this);
                    break;
                case 19:
                    GameCanvas.drawStatRows(graphics, this);
                    break;
                case 20:
                    GameCanvas.drawMenuList(graphics, this);
                    break;
                case 21:
                    GameCanvas.drawScrollList(graphics, this);
                    break;
                case 22:
                    GameCanvas.drawDetail(graphics, this);
                    break;
                case 23:
                    GameCanvas.drawDetailRow(graphics, this);
                    break;
                case 24:
                    GameCanvas.drawSlotRow(graphics, this);
                    break;
                case 25:
                    GameCanvas.drawSkillPanel(graphics, this);
                    break;
                case 32:
                    GameCanvas.drawGridPanel(graphics, this);
                    break;
                case 33:
                    GameCanvas.drawQuantityPanel(graphics, this);
                    break;
                case 34:
                    GameCanvas.drawDialogFrame(graphics, this);
                    break;
                case 36:
                    GameCanvas.drawStatusInfo(graphics, this);
                    break;
                case 37:
                    GameCanvas.drawElder(graphics, this);
                    break;
                case 38:
                    GameCanvas.drawScholar(graphics, this);
                    break;
                case 39:
                    GameCanvas.drawEffectRow(graphics, this);
                    break;
                case 40:
                    GameCanvas.drawQuests(graphics, this);
                    break;
                case 41:
                    GameCanvas.drawUnitSlots(graphics, this);
                    break;
                case 42:
                    GameCanvas.drawTitleLines(graphics, this);
                    break;
                case 43:
                    GameCanvas.drawHeroInfo(graphics, this);
                    break;
                case 45:
                    GameCanvas.drawSaveCard(graphics, this);
                    break;
                case 46:
                    GameCanvas.drawTitleMenu(graphics, this);
                    break;
                case 47:
                    GameCanvas.drawQuestion(graphics, this);
                    break;
                case 48:
                    GameCanvas.drawMessage(graphics, this);
                    break;
                case 49:
                    GameCanvas.drawNotice(graphics, this);
                    break;
                case 50:
                    GameCanvas.drawActivation(graphics);
                    break;
                case 51:
                    GameCanvas.drawConfirmDialog(graphics);
                    break;
                case 52:
                    GameCanvas.drawCount(graphics, this);
                    break;
                case 56:
                    GameCanvas.drawChoice(graphics, this);
                    break;
                case 57:
                    GameCanvas.paintPanel(graphics, this);
                    break;
                case 58:
                    GameCanvas.drawGridPage(graphics, this);
                    break;
                case 59:
                    GameCanvas.drawButtons(graphics, this);
                    break;
                case 60:
                    GameCanvas.drawPortrait(graphics, this);
                    break;
                case 61:
                    GameCanvas.drawSpriteLayer(graphics);
                    break;
                case 62:
                    GameCanvas.drawBackdrop(graphics);
            }
        }

        if (this.subMenu != null && this.subMenu.visible) {
            this.subMenu.paint(graphics);
        }

        for (int i = 0; i < this.childCount; ++i) {
            if (this.children[i].visible) {
                this.children[i].paint(graphics);
            }
        }

    }

    /**
     * Allocates bounds once and overwrites it afterwards. setFrame and several build methods read
     * it, so it must be set before setType.
     */
    final void setRect(int x, int y, int width, int height) {
        if (this.bounds == null) {
            this.bounds = new int[4];
        }
        this.bounds[0] = x;
        this.bounds[1] = y;
        this.bounds[2] = width;
        this.bounds[3] = height;
    }

    /**
     * Carries out the shared commandCode on this node. Codes 0, 2, 3 and 5 change shared state.
     * Codes 1 and 4 set or zero this node's selection when it has a slot. Code 6 flips toggled on
     * this node (value -1), on one sub, or on every sub when the value is at least subCount.
     */
    final void applyCommand() {
        switch (commandCode) {
            case 0:
                pauseTicks += commandValue;
                break;
            case 1:
                if (this.slot >= 0) {
                    GameCanvas.statusValues[this.slot] = commandValue;
                }
                break;
            case 2:
                stopRequested = true;
                break;
            case 3:
                pauseRequested = true;
                break;
            case 4:
                if (this.slot >= 0) {
                    GameCanvas.statusValues[this.slot] = 0;
                }
                break;
            case 5:
                mode = (byte)commandValue;
                break;
            case 6:
                if (commandValue == -1) {
                    this.toggled = !this.toggled;
                } else if (commandValue >= this.subCount) {
                    for (int i = 0; i < this.subCount; ++i) {
                        this.subs[i].toggled = !this.subs[i].toggled;
                    }
                } else {
                    this.subs[commandValue].toggled = !this.subs[commandValue].toggled;
                }
        }

    }

    /**
     * Resets the per-type fields, builds the frame, keys and children for the type, and finally
     * zeroes the node's selection. Children are built inside and zero their own slots first. With
     * delay -1 the node stays active until finished.
     */
    final void setType(int type) {
        this.screenType = type;
        this.rows = 0;
        this.state = 0;
        this.activeChild = -1;
        this.scrollTarget = -1;
        this.needsRelease = false;
        this.scrollOffset = 0;
        this.delay = -1;
        this.scrollPos = 0;
        this.anchor = 0;
        this.variant = 0;
        this.toggled = false;
        switch (type) {
            // Six rows with wrap, selection in slot 2. The placeholder child gets type 0, which
            // builds nothing and gets no bounds.
            case 1: {
                this.rows = 6;
                this.setFrame(201, 202, 203, 14543359, 0);
                this.setExtras(4112, 1032, 264224, true, 2);
                MenuNode child = obtain();
                child.setType(0);
                this.addChild(child);
                GameCanvas.stopWalking();
                break;
            }
            case 2:
                this.buildStagePanel();
                break;
            case 4:
                this.buildTradePanel();
                break;
            case 5: {
                this.rows = GameCanvas.partySize;
                this.setFrame(0, 1, 2, 6723007, 0);
                this.setExtras(4112, 1032, 264224, true, 3);
                this.ensureItems(8);

                // One card per party member, 56 pixels apart from y 36 (36, 92, 148 and so on),
                // each holding that member's id as its first item.
                for (int iter = 0; iter < GameCanvas.partySize; ++iter) {
                    MenuNode node = obtain();
                    node.setup(15, 36 + iter * 56, 78, 55, 163, true);
                    node.addItem(GameCanvas.partyIds[iter]);
                    this.addChild(node);
                }

                MenuNode child = obtain();
                child.setup(60, 32, 159, 176, 90, false);
                // The type-60 child is given the parent's slot 3, so it reads the same selection
                // as the member list.
                child.setExtras(-1, -1, 264224, false, 3);
                this.addChild(child);
                child = obtain();
                child.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
                this.addChild(child);
                child = obtain();
                child.setup(59, 32, 56, 176, 208, true);
                this.addChild(child);
                break;
            }
            case 6:
                this.buildCommandPanel();
                break;
            case 7:
                this.buildSelectPanel();
                break;
            case 8:
                this.buildStatus();
                break;
            case 9:
                this.buildAssignPanel();
                break;
            case 10:
                this.buildSkills();
                break;
            case 11:
                this.buildCourier();
                break;
            case 12:
            case 13: {
                this.setFrame(0, 1, 2, 6723007, 0);
                this.setExtras(16388, 258, 264224, true, 15);
                this.rows = 2;

                MenuNode child;
                // Two cards 84 pixels apart, at y 76 and 160.
                for (int iter = 0; iter < this.rows; ++iter) {
                    child = obtain();
                    child.setup(45, 38, 76 + iter * 84, 164, 84, true);
                    this.addChild(child);
                }

                child = obtain();
                child.setup(56, 39, 130, 162, 60, false);
                this.addChild(child);
                child = obtain();
                child.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
                this.addChild(child);
                child = obtain();
                child.setup(59, 32, 56, 176, 208, true);
                this.addChild(child);
                break;
            }
            case 14:
                this.setFrame(3, 4, 5, 14876594, 0);
                this.ensureItems(8);
                break;
            case 15:
                this.setFrame(3, 4, 5, 14876594, 0);
                this.ensureItems(8);
                break;
            case 16:
                this.setFrame(-1, -1, -1, -1, 0);
                this.setExtras(4112, 1032, 264224, true, 4);
                this.rows = GameCanvas.partySize;
                this.ensureItems(8);
                this.addItem(-1);
                break;
            case 17: {
                this.setFrame(0, 1, 2, 6723007, 0);
                this.setExtras(0, 0, 264224, false, 36);
                this.rows = 4;
                this.ensureItems(8);
                MenuNode child = obtain();
                child.setup(14, 38, 172, 164, 75, true);
                // Type 14 ensures an eight-entry items array, so these fixed indexes are safe
                // right after setup.
                child.items[2] = 1;
                child.items[0] = 2;
                this.addChild(child);
                MenuNode lbl = obtain();
                lbl.setup(58, 96, 88, 25, 23, true);
                lbl.pageSize = 4;
                lbl.columns = 4;
                lbl.variant = 1;
                // The type-19 subMenu uses a style-1 frame, so its translucent background is built
                // at setup from its 75x102 bounds.
                lbl.subMenu = obtain();
                lbl.subMenu.setup(19, 0, 0, 75, 102, false);
                this.addChild(lbl);
                // Both children are also subs, so they update after this node every tick.
                this.addSub(child);
                this.addSub(lbl);
                break;
            }
            case 18: {
                this.setFrame(0, 1, 2, 6723007, 0);
                this.setExtras(0, 0, 264224, false, 0);
                this.ensureItems(12);
                MenuNode child = obtain();
                child.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
                this.addChild(child);
                child = obtain();
                child.setup(59, 32, 56, 176, 208, true);
                this.addChild(child);
                break;
            }
            case 19:
                this.setFrame(6, 7, 8, 14543359, 1);
                this.ensureItems(22);
                break;
            case 20:
                this.setFrame(-1, -1, -1, -1, 0);
                this.setExtras(16388, 258, 264224, true, 6);
                this.rows = 3;
                break;
            case 21:
                this.buildNotes();
                break;
            case 22:
                this.buildHeroDetail();
                break;
            case 23:
                this.buildWornPieces();
                break;
            case 24:
                this.setFrame(-1, -1, -1, -1, 0);
                this.setExtras(4112, 1032, 264224, false, 25);
                this.rows = GameCanvas.partySize;
                // The selection is zeroed in slot 25 here and again at the end of setType.
                GameCanvas.statusValues[this.slot] = 0;
                break;
            case 25:
                this.buildSkillPanel();
                break;
            case 32:
                this.buildMenu();
                break;
            case 33:
                this.buildChoiceList();
                break;
            case 34:
                this.buildStory();
                break;
            case 35:
                this.ensureItems(8);
                break;
            case 36:
                this.setFrame(3, 4, 5, 14876594, 0);
                this.ensureItems(8);
                break;
            case 37:
                this.buildElder();
                break;
            case 38:
                this.buildScholar();
                break;
            case 39:
                this.buildEvent();
                break;
            case 40:
                this.buildQuest();
                break;
            case 41:
                this.buildEquip();
                break;
            case 42:
                this.buildPause();
                break;
            case 43:
                this.buildPieceChoice();
                break;
            case 45:
                this.setFrame(3, 4, 5, 14876594, 0);
                break;
            case 46: {
                this.rows = 9;
                this.columns = 1;
                this.setExtras(4112, 1032, 264224, true, 1);
                MenuNode child = obtain();
                child.setup(12, 32, 56, 176, 208, false);
                this.addChild(child);
                child = obtain();
                child.setup(0, 32, 56, 176, 208, false);
                this.addChild(child);
                child = obtain();
                // Types 50 and 53 are set directly with no bounds, so paint draws no frame for
                // them; they start hidden.
                child.setType(50);
                child.visible = false;
                this.addChild(child);
                child = obtain();
                child.setup(56, 39, 130, 162, 60, false);
                this.addChild(child);
                child = obtain();
                child.setup(27, 0, 0, 240, 320, false);
                this.addChild(child);
                child = obtain();
                child.setType(53);
                child.visible = false;
                this.addChild(child);
                child = obtain();
                child.setup(51, 0, 0, 240, 320, false);
                this.addChild(child);
                break;
            }
            case 47: {
                this.setFrame(0, 1, 2, 6723007, 0);
                this.setExtras(16388, 258, 264224, true, 29);
                this.rows = 2;
                MenuNode child = obtain();
                child.setup(59, 32, 56, 176, 208, true);
                this.addChild(child);
                break;
            }
            case 48: {
                this.setFrame(0, 1, 2, 6723007, 0);
                this.variant = 1215;
                this.setExtras(16388, 258, 264224, false, 29);
                MenuNode child = obtain();
                child.setup(59, 32, 56, 176, 208, true);
                this.addChild(child);
                break;
            }
            case 49: {
                this.setFrame(0, 1, 2, 6723007, 0);
                this.variant = 1242;
                this.setExtras(16388, 258, 264224, false, 29);
                MenuNode child = obtain();
                child.setup(59, 32, 56, 176, 208, true);
                this.addChild(child);
                break;
            }
            case 51:
                this.buildExit();
                break;
            case 52:
                this.setFrame(6, 7, 8, 16777215, 0);
                this.ensureItems(16);
                this.rows = 8;
                this.columns = 6;
                break;
            case 55:
                this.setFrame(-1, -1, -1, -1, 0);
                break;
            case 56:
                this.rows = 2;
                // The anchor is reset by setAnchor elsewhere; here it is set directly to one line
                // height, without resetting scroll.
                this.anchor = LINE_HEIGHT;
                this.setFrame(3, 4, 5, 14543359, 0);
                this.setExtras(4112, 1032, 264224, false, 21);
                break;
            case 57:
                this.buildPrompt();
                break;
            case 58:
                this.setFrame(-1, -1, -1, -1, 0);
                this.setExtras(4112, 1032, 264224, false, 23);
                break;
            case 59:
                this.setFrame(-1, -1, -1, -1, 0);
                break;
            case 60:
                this.setFrame(3, 4, 5, 14876594, 0);
                this.ensureItems(8);
                break;
            case 61:
                this.buildSparkle();
                break;
            case 62:
                this.buildStoryAnimation();
        }

        // Runs for every type. Types that never assign a slot zero whichever slot the node last
        // held.
        GameCanvas.statusValues[this.slot] = 0;
    }
	
    private void buildChoiceList() {
        this.setFrame(6, 7, 8, 16770483, 0);
        // Back and forward masks are the reverse of the order used by the vertical lists such as
        // buildNotes.
        this.setExtras(258, 16388, 264224, false, 26);
    }

    private void buildCourier() {
        this.rows = 2;
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(4112, 1032, 0, false, 13);
        // The list is set to type 55 directly, without bounds; its selection is in slot 14 and it
        // shows three lines.
        MenuNode list = obtain();
        list.setType(55);
        list.setExtras(16388, 258, 0, false, 14);
        list.columns = 3;
        GameCanvas.buildList(0, list, GameCanvas.itemSlots[6]);
        this.addChild(list);
        MenuNode info = obtain();
        // Placed relative to this node's bounds, so the courier node must be sized before setType,
        // as setup does.
        info.setup(14, this.bounds[0] + 6, this.bounds[1] + 116, 164, 75, true);
        // The info box describes the entry at the list's pageHead, or -1 when the list is empty.
        info.items[1] = list.pageHead == null ? -1 : list.pageHead.id;
        info.items[0] = 6;
        info.items[2] = 1;
        if (list.pageHead != null) {
            // Anchor is the number of lines string 522 plus the entry id takes at width 164;
            // setAnchor also resets scrolling.
            info.setAnchor(GameCanvas.lineCount(GameCanvas.getString(522 + list.pageHead.id), 164, 1));
        }
        this.addChild(info);
        this.addSub(list);
        this.addSub(info);
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, true);
        this.addChild(buttons);
    }

    /**
     * setRect runs before setType so build code that reads bounds or builds a style-1 image has
     * them. visible is set before setType, and several callers change it afterwards.
     */
    final void setup(int type, int x, int y, int width, int height, boolean visible) {
        this.setRect(x, y, width, height);
        this.visible = visible;
        this.setType(type);
    }
	
    private void buildPrompt() {
        this.setFrame(3, 4, 5, 14543359, 0);
        this.anchor = LINE_HEIGHT;
    }

    private void buildQuest() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setRect(32, 83, 176, 155);
        this.columns = 4;
        this.ensureItems(32);
        GameCanvas.populatePage(this);
        // Rows derived from the filled items: for example, 14 items give (14 - 2) / 3 = 4 rows.
        this.rows = (this.itemCount - 2) / 3;
    }

    private void buildEquip() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setRect(45, 75, 150, 170);
        this.ensureItems(12);
        GameCanvas.populateMenu(this);
        // For example, 12 items give 4 rows.
        this.rows = this.itemCount / 3;
        MenuNode node = obtain();
        node.setup(43, 32, INFO_Y, 176, INFO_HEIGHT, false);
        this.addChild(node);
    }

    private void buildPieceChoice() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.ensureItems(8);
    }

    private void buildPause() {
        this.setFrame(6, 7, 8, 14543359, 0);
        this.setRect(32, PAUSE_Y, 176, PAUSE_HEIGHT);
    }

    private void buildMenu() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(4112, 1032, 264224, true, 19);
        this.rows = 2;
        MenuNode list = obtain();
        list.setup(58, 47, 106, 25, 25, true);
        list.columns = 4;
        list.pageSize = 6;
        // List starts at the entry after the slot's head node. rows is the size counted from
        // there, or 0 when the list is empty.
        list.pageHead = GameCanvas.itemSlots[3].next;
        list.pageCursor = list.pageHead;
        list.rows = list.pageHead == null ? 0 : list.pageHead.size();
        this.addChild(list);
        MenuNode detail = obtain();
        detail.setup(14, 43, 193, 155, 49, true);
        detail.items[2] = 0;
        this.addChild(detail);
        MenuNode quantity = obtain();
        quantity.setup(33, 70, 120, 100, 80, false);
        this.addChild(quantity);
        MenuNode confirm = obtain();
        confirm.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(confirm);
        // The detail box updates after the list each tick as the list's sub.
        list.addSub(detail);
        MenuNode status = obtain();
        status.setup(59, 32, 56, 176, 208, true);
        this.addChild(status);
    }

    private void buildSkills() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(16388, 258, 264224, false, 11);
        this.columns = 3;
        // Skills come from the first party member's listA, starting after its head node.
        this.pageHead = GameCanvas.heroes[GameCanvas.partyIds[0]].listA.next;
        this.pageCursor = this.pageHead;
        this.rows = this.pageHead == null ? 0 : this.pageHead.size();
        MenuNode preview = obtain();
        preview.setup(24, 44, 92, 0, 0, true);
        this.addChild(preview);
        MenuNode description = obtain();
        description.setup(25, 32, 56, 176, 208, false);
        if (this.pageHead != null) {
            // The description's anchor is the line count of string 325 plus the first skill id at
            // the description width minus 10.
            description.setAnchor(GameCanvas.lineCount(GameCanvas.getString(325 + this.pageHead.id), description.bounds[2] - 10, 1));
        }
        this.addChild(description);
        MenuNode info = obtain();
        info.setup(14, 38, 172, 164, 75, false);
        info.visible = true;
        info.items[0] = 1;
        info.items[2] = 1;
        if (this.pageHead != null) {
            info.items[1] = this.pageHead.id;
        } else {
            info.items[1] = -1;
        }
        this.addChild(info);
        this.addSub(preview);
        this.addSub(info);
        if (this.pageHead != null) {
            info.setAnchor(GameCanvas.lineCount(GameCanvas.getString(325 + this.pageHead.id), info.bounds[2] - 10, 1));
        }
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, true);
        this.addChild(buttons);
        MenuNode confirm = obtain();
        confirm.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(confirm);
    }

    private void buildSkillPanel() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(0, 0, 264224, false, 32);
        this.ensureItems(18);
        MenuNode confirm = obtain();
        confirm.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(confirm);
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, true);
        this.addChild(buttons);
    }

    private void buildCommandPanel() {
        // One row per entry in COMMANDS.
        this.rows = COMMANDS.length;
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(16388, 258, 264224, true, 5);
        MenuNode selector = obtain();
        selector.setup(16, 32, 56, 176, 89, true);
        this.addChild(selector);
        MenuNode portrait = obtain();
        portrait.setup(20, this.bounds[0] + 62, this.bounds[1] + 23, 52, 72, false);
        this.addChild(portrait);
        MenuNode panel = obtain();
        panel.setup(17, 32, 56, 176, 208, false);
        this.addChild(panel);
        MenuNode shop = obtain();
        shop.setup(18, 32, 56, 176, 208, false);
        this.addChild(shop);
        MenuNode info = obtain();
        info.setup(14, this.bounds[0] + 6, this.bounds[1] + 160, 164, 30, true);
        // items[2] is 1 when the selected member has an action at the current command index, else
        // 0; the selection is read before setType zeroes this node's slot.
        info.items[2] = GameCanvas.heroes[GameCanvas.partyIds[GameCanvas.statusValues[selector.slot]]].actionIds[GameCanvas.statusValues[this.slot]] >= 0 ? 1 : 0;
        info.items[0] = 2;
        info.items[1] = GameCanvas.heroes[GameCanvas.partyIds[0]].actionIds[0];
        this.addChild(info);
        int heroIndex = GameCanvas.statusValues[selector.slot];
        int actionIndex = GameCanvas.statusValues[info.slot];
        Sprite hero = GameCanvas.heroes[GameCanvas.partyIds[heroIndex]];
        // Anchor is sized to the description of the current member's current action.
        info.setAnchor(GameCanvas.lineCount(GameCanvas.getString(hero.actionIds[actionIndex] + 194), 164, 1));
        MenuNode confirm = obtain();
        confirm.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(confirm);
        this.addSub(selector);
        this.addSub(info);
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, true);
        this.addChild(buttons);
    }

    private void buildAssignPanel() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(16388, 258, 264224, true, 5);
        this.rows = 4;
        MenuNode info = obtain();
        info.setup(14, 38, 172, 164, 75, true);
        info.items[0] = 2;
        this.addChild(info);
        MenuNode grid = obtain();
        grid.setup(58, 96, 88, 25, 23, true);
        grid.pageSize = 4;
        grid.columns = 4;
        // Grid contents come from buildListById with the first command.
        GameCanvas.buildListById(COMMANDS[0], grid, -1);
        grid.variant = 3;
        this.addChild(grid);
        MenuNode shop = obtain();
        shop.setup(18, 32, 56, 176, 208, false);
        this.addChild(shop);
        MenuNode confirm = obtain();
        confirm.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(confirm);
        // The info box updates under the grid, and the grid's own subMenu is a style-1 type-19
        // popup.
        grid.addSub(info);
        grid.subMenu = obtain();
        grid.subMenu.setup(19, 0, 0, 75, 102, false);
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, true);
        this.addChild(buttons);
    }

    private void buildSelectPanel() {
        this.rows = 3;
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(16388, 258, 264224, true, 7);
        this.ensureItems(8);
        MenuNode info = obtain();
        info.setup(14, 38, 171, 164, 75, true);
        info.items[2] = 0;
        info.items[0] = 0;
        this.addChild(info);
        MenuNode grid = obtain();
        grid.setup(58, 96, 87, 25, 23, true);
        grid.columns = 4;
        grid.pageSize = 4;
        // Grid filled from the first item slot. The info box is its sub, so it refreshes after
        // each grid move.
        GameCanvas.buildList(0, grid, GameCanvas.itemSlots[0]);
        grid.addSub(info);
        this.addChild(grid);
        MenuNode frame = obtain();
        frame.setup(5, 32, 56, 176, 208, false);
        this.addChild(frame);
        MenuNode confirm = obtain();
        confirm.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(confirm);
        MenuNode input = obtain();
        input.setup(52, 40, 90, 160, 140, false);
        this.addChild(input);
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, true);
        this.addChild(buttons);
    }

    private void buildStagePanel() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(16388, 258, 264224, true, 9);
        this.rows = 5;
        MenuNode child = obtain();
        child.setType(0);
        this.addChild(child);
        MenuNode list = obtain();
        list.setup(56, 39, 130, 162, 60, false);
        this.addChild(list);
        MenuNode confirm = obtain();
        confirm.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(confirm);
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, false);
        this.addChild(buttons);
    }

    private void buildTradePanel() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(16388, 258, 264224, false, 33);
        // rows and columns are both set to the entry count from countEntries; pageHead starts
        // after the stock list's head.
        this.rows = GameCanvas.countEntries(12, -1);
        this.columns = this.rows;
        this.pageHead = GameCanvas.stockList.next;
        this.pageCursor = this.pageHead;
        MenuNode grid = obtain();
        grid.setup(32, 32, 56, 176, 208, false);
        grid.ensureItems(8);
        this.addChild(grid);
    }

    private void buildScholar() {
        this.setFrame(0, 1, 2, 6723007, 0);
        // The slot is set directly and setExtras is not called, so this node does no key cycling
        // itself; the grid child handles input.
        this.slot = 12;
        MenuNode grid = obtain();
        grid.setup(58, this.bounds[0] + 33, this.bounds[1] + 33, 25, 23, true);
        grid.pageSize = 5;
        grid.columns = 4;
        grid.pageHead = GameCanvas.itemSlots[5].next;
        grid.pageCursor = grid.pageHead;
        // Dereferences pageHead without a check, so the list in itemSlots[5] must hold at least
        // one entry.
        grid.rows = grid.pageHead.size();
        grid.variant = 1;
        this.addChild(grid);
        MenuNode info = obtain();
        info.setup(36, this.bounds[0] + 6, this.bounds[1] + 116, 164, 75, true);
        info.items[0] = 5;
        info.items[1] = grid.pageHead.id;
        this.addChild(info);
        this.addSub(info);
        // Anchor is measured at the full width of the info box, unlike most info boxes, which
        // subtract 10.
        info.setAnchor(GameCanvas.lineCount(GameCanvas.getString(67 + grid.pageHead.id), info.bounds[2], 1));
        MenuNode confirm = obtain();
        confirm.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(confirm);
        this.addSub(grid);
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, true);
        this.addChild(buttons);
    }

    private void buildEvent() {
        this.setFrame(201, 202, 203, 16770483, 0);
        this.ensureItems(8);
    }

    private void buildStatus() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(4112, 1032, 264224, true, 34);
        this.rows = 2;
        MenuNode list = obtain();
        list.setup(21, 39, 91, 162, 80, true);
        this.addChild(list);
        MenuNode info = obtain();
        info.setup(14, 39, 171, 162, 75, true);
        info.items[0] = 10;
        info.items[1] = list.pageHead == null ? -1 : list.pageHead.id;
        info.items[2] = 1;
        this.addChild(info);
        MenuNode detail = obtain();
        detail.setup(22, 32, 56, 176, 208, false);
        this.addChild(detail);
        MenuNode confirm = obtain();
        confirm.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(confirm);
        this.addSub(list);
        this.addSub(info);
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, true);
        this.addChild(buttons);
    }

    private void buildHeroDetail() {
        this.setFrame(0, 1, 2, 6723007, 0);
        this.setExtras(0, 0, 264224, false, 0);
        this.ensureItems(12);
        MenuNode node = obtain();
        node.setup(23, 32, 86, 176, DETAIL_HEIGHT, false);
        this.addChild(node);
        node = obtain();
        node.setup(61, 38, 123, 165, 75, false);
        this.addChild(node);
    }

    private void buildWornPieces() {
        this.setFrame(6, 7, 8, 16770483, 0);
        this.ensureItems(12);
    }

    private void buildSparkle() {
        this.setFrame(3, 4, 5, 14876594, 0);
        // Centres the renderer on this node's bounds. For the node at 38, 123 sized 165x75, that
        // is 38 + 82 = 120 and 123 + 37 = 160.
        renderer.setPosition(this.bounds[0] + (this.bounds[2] >> 1), this.bounds[1] + (this.bounds[3] >> 1));
        // Cleared so that update case 61 can wait for animDone.
        renderer.looping = false;
    }
	
    private void buildStoryAnimation() {
        this.setFrame(-1, -1, -1, -1, 0);
        GameCanvas.storySprite.setPosition(120, 160);
        GameCanvas.storySprite.looping = false;
    }

    private void buildExit() {
        // No frame tiles, but colour 0 is non-negative, so paint fills the whole bounds with
        // black.
        this.setFrame(-1, -1, -1, 0, 0);
    }

    private void buildNotes() {
        this.setFrame(-1, -1, -1, -1, 0);
        // Number of visible lines is how many LINE_HEIGHT lines fit in 64 pixels.
        this.columns = 64 / LINE_HEIGHT;
        this.setExtras(16388, 258, 264224, false, 35);
        GameCanvas.buildList(0, this, GameCanvas.itemSlots[10]);
        // When rows is 0, pageHead is not read and the anchor is measured on string 732 instead.
        this.setAnchor(GameCanvas.lineCount(GameCanvas.getString((this.rows > 0 ? this.pageHead.id : 0) + 732), 95, 0));
    }

    private void buildStory() {
        this.rows = 4;
        this.columns = 4;
        this.setExtras(0, 0, 264224, true, 17);
    }

    private void buildElder() {
        this.setFrame(0, 1, 2, 6723007, 0);
        MenuNode list = obtain();
        // Copying the slot first means the list's setType zeroes the elder's selection; setExtras
        // then moves the list to slot 11.
        list.slot = this.slot;
        list.setType(55);
        list.setExtras(16388, 258, 264224, false, 11);
        // firstQuest must return a non-null entry, because size and id are read from it without a
        // check.
        list.pageHead = GameCanvas.firstQuest();
        list.pageCursor = list.pageHead;
        list.rows = list.pageHead.size();
        list.columns = 4;
        this.addChild(list);
        MenuNode info = obtain();
        info.setup(57, 50, CONFIRM_Y, 140, CONFIRM_HEIGHT, false);
        this.addChild(info);
        info = obtain();
        info.setup(36, this.bounds[0] + 6, this.bounds[1] + 116, 164, 75, true);
        info.items[0] = 1;
        info.items[1] = list.pageHead.id;
        this.addChild(info);
        this.addSub(list);
        this.addSub(info);
        // Two anchors: the list's is measured on string 590 plus the quest id at width 90, and the
        // info box's on string 325 plus the same id at its width minus 10.
        list.setAnchor(GameCanvas.lineCount(GameCanvas.getString(590 + list.pageHead.id), 90, 1));
        info.setAnchor(GameCanvas.lineCount(GameCanvas.getString(325 + list.pageHead.id), info.bounds[2] - 10, 1));
        MenuNode buttons = obtain();
        buttons.setup(59, 32, 56, 176, 208, true);
        this.addChild(buttons);
    }
}
