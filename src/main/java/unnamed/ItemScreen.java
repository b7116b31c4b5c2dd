/*
 * Runs a six-tab in-game menu as a single shared Scene. The tab strip picks a page for stats,
 * equipment, bag items, skills, missions or system options, and a per-tab mode byte tracks how
 * deep the player has gone into that page. keyPressed is where the state machine moves and where
 * game data changes: it edits the party's equipment, hp, mp, levels and skill points, and the bag
 * through ItemInventory. paint reads the same fields to draw the page and also advances
 * detailTimer. enter must run first, because nearly every branch indexes party[selectedMember];
 * reset and each tab change then clear the per-tab fields through resetState, and the cursor and
 * scroll fields are shared by the equipment, bag and mission lists.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu scene with one shared instance. tab picks the page as paint draws it: 0 stats, 1 equipment,
 * 2 bag, 3 skills, 4 missions, 5 sound and quit. mode picks the step within that page, with 0
 * meaning the tab strip itself has focus.
 */
public final class ItemScreen extends Scene {

    /**
     * Created lazily by getInstance and kept afterwards, so field values carry over between visits
     * unless enter, reset or resetState overwrite them.
     */
    private static ItemScreen instance;
    /**
     * Set through setController. Its only use is leaving the menu with changeSubState(0) when the
     * right soft key is pressed on the tab strip.
     */
    private GameController controller;
    /**
     * True only while nextTab or prevTab change the tab and reset its fields. While it is set,
     * paint stops right after the tab strip, so a frame never draws a page from half-reset state.
     */
    private boolean transitioning = false;
    /**
     * Tab index from 0 to 5. paint also uses it to pick one of six equal cells of the tab strip
     * image.
     */
    private byte tab;
    /**
     * Holds the same LevelStats objects as GameState.actors, because enter copies references and
     * not values. Every stat, equipment or skill change made here therefore lands directly on the
     * game's actors.
     */
    private LevelStats[] party;
    /**
     * Index into party of the member being shown. Left and right wrap it, and several resets put
     * it back to 0, including leaving the bag list.
     */
    private byte selectedMember;
    /**
     * Step inside the current tab. 0 is the tab strip and higher values are nested menus whose
     * meaning differs per tab; the right soft key usually moves one step back.
     */
    private byte mode = 0;
    /**
     * Pixel offset for drawArrows. A member switch sets it to 2 so the arrows spread outward, and
     * keyReleased sets it back to 0 on tabs 0 to 3.
     */
    private int moveTimer = 0;
    /**
     * Scratch color for the row being drawn. 16711680 (0xFF0000) marks the selected row and
     * 16777215 (0xFFFFFF) the others; it is rewritten before each row.
     */
    private int textColor = 16777215;
    /**
     * Slot or bag category under the cursor. In tab 1 it covers the equipment slots 0 to 4; tab 2
     * adds 5 for consumables, which are looked up in DataTable instead of ItemTable.
     */
    private byte slot = 0;
    /**
     * 0 when the chosen equipment slot is occupied and the replace/remove menu is shown, 1 when
     * the slot is empty and the list opens directly.
     */
    private byte actionType = 0;
    /**
     * Choice in the replace/remove menu: 0 opens the list for a replacement, 1 unequips. Up and
     * down clamp it to 0..1 without wrapping.
     */
    private byte actionIndex = 0;
    /**
     * Absolute index of the highlighted entry in the open list. Every scroll step sets it to
     * scrollBase + scrollOffset.
     */
    private int listIndex;
    /**
     * Row of the cursor inside the two-row window, either 0 or 1.
     */
    private int scrollOffset;
    /**
     * Index of the entry shown in the top row. It moves only when the cursor is already at the
     * edge of the window, and it stops at itemCount - 2 so the last window ends on the last two
     * entries.
     */
    private int scrollBase;
    /**
     * Entry count of the list now open, read from ItemInventory when the list opens. The scroll
     * bounds and the scrollbar maths divide by or compare against it.
     */
    private int itemCount;
    /**
     * Current value of a stat for the comparison panels. The panels draw it beside statDelta, the
     * value the change would give.
     */
    private int statValue;
    private int statDelta;
    /**
     * Height in pixels of the scrollbar track. It is set to 140 each time a list opens, spanning y
     * 30 to 170.
     */
    private int listHeight;
    /**
     * Height of the scrollbar thumb: 140 divided by half the item count, with at least one row. A
     * worked example sits where the equipment list opens.
     */
    private int rowHeight;
    /**
     * Thumb offset from the top of the track, kept between 0 and listHeight - rowHeight.
     */
    private int scrollY;
    /**
     * Labels for bag categories 0 to 5, in the same order as slot. Tab 2 mode 1 draws the label
     * beside the selected icon; index 5 is the consumables.
     */
    private final String[] slotNames = {"武器", "帽子", "衣服", "鞋", "饰品", "物品"};
    /**
     * Chooses the first label of the bag action menu: 0 for equipment (actionNames[1]) and 1 for
     * consumables (actionNames[0]).
     */
    private byte subTab = 0;
    /**
     * Choice in the bag action menu: 0 use or equip, 1 discard. Mode 4 also reads it to tell which
     * of its two follow-up screens is open.
     */
    private byte subIndex = 0;
    /**
     * Labels for use, equip and discard. The second button of the bag action menu shows index 2,
     * and the first shows index 1 or 0 depending on subTab.
     */
    private final String[] actionNames = {"使用", "装备", "丢弃"};
    /**
     * Number of items to discard. Left and right wrap it within 1..maxQuantity.
     */
    private int quantity = 1;
    /**
     * Stack size of the highlighted bag entry. It is taken from the low 16 bits of the entry's
     * slot key when discard is chosen.
     */
    private int maxQuantity = 0;
    /**
     * Choice in the discard confirm dialog: 0 confirms, 1 goes back without removing anything.
     */
    private int confirmIndex = 0;
    /**
     * Counts paints of the bag list since the selection last changed. After about 15 paints the
     * item description replaces the bottom strip. It is a byte, so drawItemList knocks it back to
     * 15 above 100, before it could wrap past 127.
     */
    private byte detailTimer = 0;
    /**
     * Skill ids of the selected member in a 2 by 2 grid. loadSkills copies them from frameXs[2..5]
     * in row-major order.
     */
    private byte[][] skillIds = new byte[2][2];
    /**
     * Skill levels matching skillIds, copied from frameYs[2..5]. Adding a point writes frameYs and
     * then reloads this copy.
     */
    private byte[][] skillLevels = new byte[2][2];
    /**
     * Grid row of the skill cursor, 0 or 1, clamped without wrapping.
     */
    private byte skillRow = 0;
    /**
     * Grid column of the skill cursor, 0 or 1, clamped without wrapping.
     */
    private byte skillCol = 0;
    /**
     * Row-major position in the grid, skillRow * 2 + skillCol, so 0 to 3. paint uses it to place
     * the blinking frame, and keyPressed adds 2 to get the frameYs index.
     */
    private byte skillCursor = 0;
    /**
     * Choice in the skill menu: 0 adds a point, 1 cancels.
     */
    private byte skillAction = 0;
    /**
     * Row in the system tab: 0 is the sound switch, 1 is quit. Up and down wrap it.
     */
    private byte menuIndex = 0;
    /**
     * Indexes 0 and 1 are the two menu rows, 2 and 3 the on and off states of the sound switch,
     * and 4 and 5 the quit dialog's title and question.
     */
    private String[] menuLabels = {"音效开关", "退出游戏", "打开", "关闭", "确定退出", "是否确认退出"};
    /**
     * Horizontal jitter for the sound switch arrows. paint sets it from the frame counter.
     */
    private byte shakeOffset = 0;
    /**
     * Pending sound setting. Left or right toggles only this field, and confirming copies it into
     * MidiPlayer.muted; resetState(5) reloads it from MidiPlayer when the tab is entered.
     */
    private boolean muted = MidiPlayer.muted;
    /**
     * Stats as drawn on the stats page, each clamped to 999 so at most three digits are drawn. The
     * member's real values are not changed.
     */
    private int displayHp;
    private int displayMaxHp;
    private int displayMp;
    private int displayMaxMp;

    /**
     * Private, so the only instance is the one from getInstance.
     */
    private ItemScreen() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ItemScreen getInstance() {
        if (instance == null) {
            instance = new ItemScreen();
        }
        return instance;
    }

    /**
     * Moves one tab to the right and wraps from 5 to 0, which amounts to (tab + 1) % 6. resetState
     * then clears the new tab's fields, while transitioning keeps paint from drawing the page.
     */
    private void nextTab() {
        transitioning = true;
        switch (tab) {
            case 0:
                tab = 1;
                break;
            case 1:
                tab = 2;
                break;
            case 2:
                tab = 3;
                break;
            case 3:
                tab = 4;
                break;
            case 4:
                tab = 5;
                break;
            case 5:
                tab = 0;
                break;
            default:
                break;
        }
        resetState(tab);
        transitioning = false;
    }

    /**
     * Mirror of nextTab: moves one tab to the left, wrapping from 0 to 5, then runs resetState on
     * the new tab.
     */
    private void prevTab() {
        transitioning = true;
        switch (tab) {
            case 0:
                tab = 5;
                break;
            case 1:
                tab = 0;
                break;
            case 2:
                tab = 1;
                break;
            case 3:
                tab = 2;
                break;
            case 4:
                tab = 3;
                break;
            case 5:
                tab = 4;
                break;
            default:
                break;
        }
        resetState(tab);
        transitioning = false;
    }

    /**
     * Dispatches a key first by tab and then by mode, and the inner branches return once handled.
     * GameConfig supplies the directional, fire and soft keys, and the numeric keys 2, 4, 5, 6 and
     * 8 act as alternatives for up, left, fire, right and down.
     */
    public final void keyPressed(int key) {
        // Leaves the menu when the tab strip has focus. The switch below still runs, but no mode 0
        // branch reacts to the right soft key. On tabs 1 to 3 a visible message box is also hidden
        // by that same press.
        if (key == GameConfig.keySoftRight && mode == 0) {
            this.controller.changeSubState(0);
        }
        switch (tab) {
            case 0:
                switch (mode) {
                    case 0:
                        // Tab strip on the stats page: left and right change the tab, and down, 5,
                        // fire or the left soft key move focus to the member picker.
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            prevTab();
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            nextTab();
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM5 || key == GameConfig.keyFire
                                || key == GameConfig.keySoftLeft) {
                            mode = 1;
                        }
                        return;
                    case 1:
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            // Pre-decrement, then test: with three members, index 0 becomes -1 and
                            // wraps to 2. moveTimer = 2 spreads the arrows until the key is
                            // released.
                            selectedMember = --selectedMember > -1 ? selectedMember : (byte) (party.length - 1);
                            moveTimer = 2;
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            // Pre-increment, then test: with three members, index 2 becomes 3,
                            // which is not below party.length, so it wraps to 0.
                            selectedMember = ++selectedMember < party.length ? selectedMember : (byte) 0;
                            moveTimer = 2;
                        } else if (key != GameConfig.keyDown && key != Canvas.KEY_NUM8 && key != GameConfig.keyUp && key != Canvas.KEY_NUM2
                                && key != GameConfig.keySoftLeft && key != GameConfig.keyFire && key != Canvas.KEY_NUM5
                                && key == GameConfig.keySoftRight) {
                            mode = 0;
                        }
                        return;
                    default:
                        return;
                }
            // Equipment page. Mode 1 picks the member and the slot, mode 2 is the replace/remove
            // menu for an occupied slot, and mode 3 is the list of bag items for that slot.
            case 1:
                // A shown message box absorbs this key and is hidden; nothing else happens on that
                // press.
                if (GameController.resources.isVisible()) {
                    GameController.resources.setVisible(false);
                    return;
                }
                switch (mode) {
                    case 0:
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            prevTab();
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            nextTab();
                        } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keyDown || key == Canvas.KEY_NUM8
                                || key == GameConfig.keySoftLeft) {
                            mode = 1;
                        }
                        return;
                    case 1:
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            selectedMember = --selectedMember > -1 ? selectedMember : (byte) (party.length - 1);
                            // Switching member also puts the slot cursor back to 0 and clears the
                            // list and menu state through resetSelection.
                            resetSelection();
                            moveTimer = 2;
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            selectedMember = ++selectedMember < party.length ? selectedMember : (byte) 0;
                            resetSelection();
                            moveTimer = 2;
                        } else if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            // Five equipment slots, so the cursor wraps within 0..4 here; the bag
                            // tab adds slot 5.
                            slot = --slot < 0 ? (byte) 4 : slot;
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            slot = ++slot > 4 ? (byte) 0 : slot;
                        } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                            // A negative source[slot] marks an empty slot, since unequipping
                            // writes -1. An empty slot skips the replace/remove menu and goes
                            // straight to the list.
                            if (party[selectedMember].source[slot] < 0) {
                                // Empty slot: go straight to the list of equipment for it
                                actionType = 1;
                                // When the bag holds nothing for this slot, a message is queued
                                // and shown, and the page stays on mode 1.
                                if (ItemInventory.getList(slot).size() == 0) {
                                    GameController.resources.addLine("  无可用装备  ");
                                    GameController.resources.setVisible(true);
                                    mode = 1;
                                    return;
                                }
                                mode = 3;
                                itemCount = ItemInventory.getList(slot).size();
                                // Thumb height is 140 / max(itemCount / 2, 1). Five items give
                                // rows = 2 and rowHeight = 70; one item gives 140; twenty items
                                // give 14.
                                int rows = itemCount / 2 > 0 ? itemCount / 2 : 1;
                                listHeight = 140;
                                rowHeight = listHeight / rows;
                                // The list opens on its first entry with the window and thumb at
                                // the top.
                                scrollY = 0;
                                scrollOffset = 0;
                                scrollBase = 0;
                                listIndex = 0;
                                return;
                            }
                            // An occupied slot opens the replace/remove menu with the first
                            // option; actionType 0 tells paint to draw two buttons.
                            mode = 2;
                            actionType = 0;
                        } else if (key == GameConfig.keySoftRight) {
                            mode = 0;
                        }
                        return;
                    case 2:
                        if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            // The two-option menu only exists for actionType 0. The index stops at
                            // 0 and 1 instead of wrapping.
                            if (actionType == 0 && actionIndex > 0) {
                                actionIndex--;
                            }
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            if (actionType == 0 && actionIndex < 1) {
                                actionIndex++;
                            }
                        } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                            if (actionType == 0) {
                                switch (actionIndex) {
                                    case 0: {
                                        // Replace opens the same list as an empty slot. If the bag
                                        // has nothing for the slot, the page goes back to mode 1
                                        // with a message instead.
                                        if (ItemInventory.getList(slot).size() == 0) {
                                            GameController.resources.addLine("  无可用装备  ");
                                            GameController.resources.setVisible(true);
                                            mode = 1;
                                            break;
                                        }
                                        mode = 3;
                                        itemCount = ItemInventory.getList(slot).size();
                                        int rows = itemCount / 2 > 0 ? itemCount / 2 : 1;
                                        listHeight = 140;
                                        rowHeight = listHeight / rows;
                                        scrollY = 0;
                                        scrollOffset = 0;
                                        scrollBase = 0;
                                        listIndex = 0;
                                        break;
                                    }
                                    case 1:
                                        // Unequip returns the item to the bag first. Then both
                                        // source and copy are set to -1, so the preview array
                                        // still matches the real equipment. upgrade at the
                                        // unchanged level recomputes the member's stats without
                                        // the item.
                                        ItemInventory.addItem(slot, party[selectedMember].source[slot], 1);
                                        party[selectedMember].source[slot] = -1;
                                        party[selectedMember].copy[slot] = -1;
                                        party[selectedMember].upgrade(party[selectedMember].level);
                                        GameController.resources.addLine("  卸载成功  ");
                                        GameController.resources.setVisible(true);
                                        // Back on the slot picker with the menu choice reset, so
                                        // the next menu opens on replace.
                                        mode = 1;
                                        actionIndex = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (key == GameConfig.keySoftRight) {
                            mode = 1;
                        }
                        return;
                    case 3:
                        // Up moves the cursor inside the window first; only when it is already on
                        // the top row does the window itself scroll.
                        if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            if (scrollOffset > 0) {
                                scrollOffset--;
                            } else if (scrollBase > 0) {
                                scrollBase--;
                            }
                            // At index 0 the thumb is pinned to the top; otherwise it moves in
                            // equal integer steps.
                            listIndex = scrollOffset + scrollBase;
                            if (listIndex == 0) {
                                scrollY = 0;
                                return;
                            }
                            // Integer step times index: with five items and rowHeight 70, (140 -
                            // 70) / 4 = 17, so index 2 puts the thumb at 34.
                            scrollY = (listHeight - rowHeight) / (itemCount - 1) * listIndex;
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            // Down first moves the cursor to the second row, if there is one.
                            // After that it scrolls the window until its top row is itemCount - 2.
                            // With five items the window stops at scrollBase 3, making listIndex
                            // 4.
                            if (scrollOffset < 1) {
                                if (scrollOffset < itemCount - 1) {
                                    scrollOffset++;
                                }
                            } else if (scrollBase < itemCount - 2) {
                                scrollBase++;
                            }
                            listIndex = scrollOffset + scrollBase;
                            // Pinning the last entry to listHeight - rowHeight makes the thumb
                            // reach the bottom. The integer step alone would stop short: 17 * 4 =
                            // 68 instead of 70 in the five-item example.
                            if (listIndex == itemCount - 1) {
                                scrollY = listHeight - rowHeight;
                                return;
                            }
                            scrollY = (listHeight - rowHeight) / (itemCount - 1) * listIndex;
                        } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                            // Equips the highlighted item. equipItem checks the member and level
                            // limits and, on success, returns to mode 1.
                            equipItem(slot, listIndex);
                        } else if (key == GameConfig.keySoftRight) {
                            mode = 1;
                        }
                        return;
                    default:
                        return;
                }
            // Bag page. Mode 1 picks a category, mode 2 scrolls its items with a description, mode
            // 3 is the use/equip/discard menu, mode 4 picks a member or a quantity, and mode 5
            // confirms a discard.
            case 2:
                if (GameController.resources.isVisible()) {
                    GameController.resources.setVisible(false);
                    return;
                }
                switch (mode) {
                    case 0:
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            prevTab();
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            nextTab();
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == Canvas.KEY_NUM5 || key == GameConfig.keyFire
                                || key == GameConfig.keySoftLeft) {
                            mode = 1;
                        }
                        return;
                    case 1:
                        if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            // Six categories here: the five equipment slots plus 5 for
                            // consumables.
                            slot = --slot < 0 ? (byte) 5 : slot;
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            slot = ++slot > 5 ? (byte) 0 : slot;
                        } else if (key == Canvas.KEY_NUM5 || key == GameConfig.keyFire || key == GameConfig.keySoftLeft) {
                            // An empty category shows a message and keeps the category picker
                            // open.
                            if (ItemInventory.getList(slot).size() == 0) {
                                GameController.resources.addLine(" 无当前种类物品 ");
                                GameController.resources.setVisible(true);
                                return;
                            }
                            // The list opens on its first entry with the same thumb sizing as the
                            // equipment list.
                            itemCount = ItemInventory.getList(slot).size();
                            int rows = itemCount / 2 > 0 ? itemCount / 2 : 1;
                            listHeight = 140;
                            rowHeight = listHeight / rows;
                            scrollY = 0;
                            scrollOffset = 0;
                            scrollBase = 0;
                            listIndex = 0;
                            // Restarts the delay before the description strip appears.
                            detailTimer = 0;
                            mode = 2;
                            // A slot key packs the item's type id in the high 16 bits (read with
                            // >>> 16) and the stack size in the low 16 bits. Consumables get their
                            // text from DataTable as wrapped text inside the detail box. Equipment
                            // gets an ItemTable description as a marquee in the 168 by 32 strip at
                            // (4, 168), which drawItemList clears before drawing it.
                            switch (slot) {
                                case 5:
                                    TextPanel.setWrapText(DataTable.getText(ItemInventory.getSlotKey(slot, listIndex) >>> 16),
                                            16777215, 50, 96, 112, 72, 4);
                                    break;
                                default:
                                    TextPanel.setMarquee(
                                            ItemTable.getDescription(ItemInventory.getSlotKey(slot, listIndex) >>> 16),
                                            16777215, 4, 168, 168, 32);
                                    break;
                            }
                        } else if (key == GameConfig.keySoftRight) {
                            mode = 0;
                        }
                        return;
                    case 2:
                        // Same scrolling as the equipment list, but each move also restarts the
                        // description delay and loads the new entry's text.
                        if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            if (scrollOffset > 0) {
                                scrollOffset--;
                            } else if (scrollBase > 0) {
                                scrollBase--;
                            }
                            listIndex = scrollOffset + scrollBase;
                            if (listIndex == 0) {
                                scrollY = 0;
                            } else {
                                scrollY = (listHeight - rowHeight) / (itemCount - 1) * listIndex;
                            }
                            detailTimer = 0;
                            switch (slot) {
                                case 5:
                                    TextPanel.setWrapText(DataTable.getText(ItemInventory.getSlotKey(slot, listIndex) >>> 16),
                                            16777215, 50, 96, 112, 72, 4);
                                    break;
                                default:
                                    TextPanel.setMarquee(
                                            ItemTable.getDescription(ItemInventory.getSlotKey(slot, listIndex) >>> 16),
                                            16777215, 4, 168, 168, 32);
                                    break;
                            }
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            // Same two-step rule as the equipment list: fill the second row, then
                            // scroll the window up to itemCount - 2.
                            if (scrollOffset < 1) {
                                if (scrollOffset < itemCount - 1) {
                                    scrollOffset++;
                                }
                            } else if (scrollBase < itemCount - 2) {
                                scrollBase++;
                            }
                            listIndex = scrollOffset + scrollBase;
                            if (listIndex == itemCount - 1) {
                                scrollY = listHeight - rowHeight;
                            } else {
                                scrollY = (listHeight - rowHeight) / (itemCount - 1) * listIndex;
                            }
                            detailTimer = 0;
                            switch (slot) {
                                case 5:
                                    TextPanel.setWrapText(DataTable.getText(ItemInventory.getSlotKey(slot, listIndex) >>> 16),
                                            16777215, 50, 96, 112, 72, 4);
                                    break;
                                default:
                                    TextPanel.setMarquee(
                                            ItemTable.getDescription(ItemInventory.getSlotKey(slot, listIndex) >>> 16),
                                            16777215, 4, 168, 168, 32);
                                    break;
                            }
                        } else if (key == Canvas.KEY_NUM5 || key == GameConfig.keyFire || key == GameConfig.keySoftLeft) {
                            // Opens the action menu. subTab only changes the first label: equip
                            // for slots 0 to 4, use for consumables.
                            mode = 3;
                            switch (slot) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    subTab = 0;
                                    break;
                                case 5:
                                    subTab = 1;
                                    break;
                                default:
                                    break;
                            }
                        } else if (key == GameConfig.keySoftRight) {
                            // Back to the category picker with the list cursor and the member
                            // index cleared.
                            mode = 1;
                            listIndex = 0;
                            scrollOffset = 0;
                            scrollBase = 0;
                            selectedMember = 0;
                        }
                        return;
                    case 3:
                        // Action menu cursor, clamped to 0..1.
                        if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            if (subIndex > 0) {
                                subIndex--;
                            }
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            if (subIndex < 1) {
                                subIndex++;
                            }
                        } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                            switch (subIndex) {
                                case 0:
                                    // Consumables whose DataTable category is below 1 can be
                                    // neither used nor discarded. The page returns to the list
                                    // with a message and keeps the current cursor.
                                    if (slot == 5 && DataTable.getCategory(ItemInventory.getSlotKey(slot, listIndex) >>> 16) < 1) {
                                        GameController.resources.addLine(" 特殊物品不能使用 ");
                                        GameController.resources.setVisible(true);
                                        mode = 2;
                                        return;
                                    }
                                    // Use or equip goes to the member picker, which is mode 4 with
                                    // subIndex 0.
                                    mode = 4;
                                    break;
                                case 1:
                                    if (slot == 5 && DataTable.getCategory(ItemInventory.getSlotKey(slot, listIndex) >>> 16) < 1) {
                                        GameController.resources.addLine(" 特殊物品不能丢弃 ");
                                        GameController.resources.setVisible(true);
                                        mode = 2;
                                        return;
                                    }
                                    mode = 4;
                                    quantity = 1;
                                    // Discard goes to the quantity picker, which is mode 4 with
                                    // subIndex 1. The count starts at 1 and the stack size is its
                                    // upper bound.
                                    maxQuantity = ItemInventory.getSlotKey(slot, listIndex) & 0xffff;
                                    break;
                                default:
                                    break;
                            }
                        } else if (key == GameConfig.keySoftRight) {
                            // Back to the list, which loadItemDetail restarts at the first entry.
                            mode = 2;
                            loadItemDetail();
                        }
                        return;
                    case 4:
                        // Mode 4 holds two screens under one mode value, told apart by the
                        // subIndex chosen in mode 3.
                        switch (subIndex) {
                            case 0:
                                if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                                    // The member picker wraps like the other pages. paint redraws
                                    // the preview in drawItemDetail for whichever member is now
                                    // selected.
                                    selectedMember = --selectedMember > -1 ? selectedMember : (byte) (party.length - 1);
                                    moveTimer = 2;
                                } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                                    selectedMember = ++selectedMember < party.length ? selectedMember : (byte) 0;
                                    moveTimer = 2;
                                } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                                    switch (slot) {
                                        case 5: {
                                            // Consumables act by DataTable category: 0 does
                                            // nothing, 1 and 5 act on the selected member, 2 and 6
                                            // act on the whole party, and any other category does
                                            // nothing.
                                            byte typeId = ItemInventory.getSlot((byte) 5, listIndex).getTypeId();
                                            switch (DataTable.getCategory(typeId)) {
                                                case 0:
                                                    return;
                                                case 1:
                                                case 5: {
                                                    byte levelBonus;
                                                    // A positive priority is a level gain. The member is
                                                    // upgraded to level + bonus and receives the same
                                                    // number of points, which the skill page spends.
                                                    if ((levelBonus = DataTable.getPriority(typeId)) > 0) {
                                                        party[selectedMember].upgrade(party[selectedMember].level + levelBonus);
                                                        party[selectedMember].points += levelBonus;
                                                    }
                                                    // Heal is a flat amount plus a percentage of the
                                                    // maximum, computed after any level gain so the new
                                                    // maxHp counts. Example: hp 50, maxHp 200, flat 30
                                                    // and 10 percent give 50 + 30 + 2000 / 100 = 100. A
                                                    // result above maxHp is cut to maxHp, and mp works
                                                    // the same way.
                                                    int hp = party[selectedMember].hp + DataTable.getWidth(typeId)
                                                            + DataTable.getGroup(typeId) * party[selectedMember].maxHp / 100;
                                                    int mp = party[selectedMember].mp + DataTable.getHeight(typeId)
                                                            + DataTable.getTag(typeId) * party[selectedMember].maxMp / 100;
                                                    if (hp > party[selectedMember].maxHp) {
                                                        hp = party[selectedMember].maxHp;
                                                    }
                                                    if (mp > party[selectedMember].maxMp) {
                                                        mp = party[selectedMember].maxMp;
                                                    }
                                                    party[selectedMember].hp = hp;
                                                    party[selectedMember].mp = mp;
                                                    GameController.resources.addLine(" 单体使用成功 ");
                                                    GameController.resources.setVisible(true);
                                                    // One unit leaves the bag only after the effect is
                                                    // applied. loadItemDetail then reopens the list at
                                                    // its first entry, or drops to mode 1 if the
                                                    // category is now empty.
                                                    ItemInventory.removeItemAt((byte) 5, listIndex, 1);
                                                    mode = 2;
                                                    loadItemDetail();
                                                    return;
                                                }
                                                case 2:
                                                case 6: {
                                                    byte levelBonus;
                                                    if ((levelBonus = DataTable.getPriority(typeId)) > 0) {
                                                        // Party-wide level gain: each member gets the same
                                                        // bonus levels and the same number of points.
                                                        for (byte index = 0; index < party.length; index++) {
                                                            party[index].upgrade(party[index].level + levelBonus);
                                                            party[index].points += levelBonus;
                                                        }
                                                    }
                                                    // Each member is healed with the same flat and
                                                    // percentage values, the percentage taken of that
                                                    // member's own maximum, then cut to that maximum.
                                                    for (byte index = 0; index < party.length; index++) {
                                                        int hp = party[index].hp + DataTable.getWidth(typeId)
                                                                + DataTable.getGroup(typeId) * party[index].maxHp / 100;
                                                        int mp = party[index].mp + DataTable.getHeight(typeId)
                                                                + DataTable.getTag(typeId) * party[index].maxMp / 100;
                                                        if (hp > party[index].maxHp) {
                                                            hp = party[index].maxHp;
                                                        }
                                                        if (mp > party[index].maxMp) {
                                                            mp = party[index].maxMp;
                                                        }
                                                        party[index].hp = hp;
                                                        party[index].mp = mp;
                                                    }
                                                    GameController.resources.addLine(" 队伍使用成功 ");
                                                    GameController.resources.setVisible(true);
                                                    ItemInventory.removeItemAt((byte) 5, listIndex, 1);
                                                    mode = 2;
                                                    loadItemDetail();
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                        default:
                                            // Equipment slots reuse equipItem with the member
                                            // chosen here, so the exclusivity and level checks
                                            // apply to that member. On success the page lands on
                                            // mode 1, the category picker.
                                            equipItem(slot, listIndex);
                                            break;
                                    }
                                } else if (key == GameConfig.keySoftRight) {
                                    // Back to the list with the list cursor kept; only the action
                                    // choice and the member index are cleared.
                                    mode = 2;
                                    resetSubSelection();
                                }
                                return;
                            case 1:
                                if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                                    // The quantity wraps: with a stack of 3, left at 1 goes to 3,
                                    // and right at 3 goes back to 1.
                                    if (quantity > 1) {
                                        quantity--;
                                    } else {
                                        quantity = maxQuantity;
                                    }
                                } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                                    if (quantity < maxQuantity) {
                                        quantity++;
                                    } else {
                                        quantity = 1;
                                    }
                                } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                                    // The count is only applied after the confirm dialog.
                                    mode = 5;
                                } else if (key == GameConfig.keySoftRight) {
                                    mode = 2;
                                    resetSubSelection();
                                }
                                return;
                            default:
                                return;
                        }
                    case 5:
                        if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            // Confirm dialog cursor, clamped to 0..1.
                            if (confirmIndex > 0) {
                                confirmIndex--;
                            }
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            if (confirmIndex < 1) {
                                confirmIndex++;
                            }
                        } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                            switch (confirmIndex) {
                                case 0:
                                    // Removes quantity units of the highlighted stack.
                                    // resetDiscardCount then resets the count and the list,
                                    // falling back to mode 1 when the category is empty.
                                    ItemInventory.removeItemAt(slot, listIndex, quantity);
                                    GameController.resources.addLine("丢弃成功");
                                    GameController.resources.setVisible(true);
                                    mode = 2;
                                    resetDiscardCount();
                                    break;
                                case 1:
                                    // Back keeps the items and returns to the reloaded list, just
                                    // like the right soft key below.
                                    mode = 2;
                                    resetDiscardCount();
                                    break;
                                default:
                                    break;
                            }
                        } else if (key == GameConfig.keySoftRight) {
                            mode = 2;
                            resetDiscardCount();
                        }
                        return;
                    default:
                        return;
                }
            // Skill page. Mode 1 picks the member, mode 2 moves in the 2 by 2 skill grid, and mode
            // 3 is the add-point menu.
            case 3:
                if (GameController.resources.isVisible()) {
                    GameController.resources.setVisible(false);
                    return;
                }
                switch (mode) {
                    case 0:
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            prevTab();
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            nextTab();
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == GameConfig.keyFire || key == Canvas.KEY_NUM5
                                || key == GameConfig.keySoftLeft) {
                            mode = 1;
                        }
                        return;
                    case 1:
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            selectedMember = --selectedMember > -1 ? selectedMember : (byte) (party.length - 1);
                            // The grid mirrors the selected member's skills, so it is reloaded on
                            // every member change.
                            loadSkills();
                            moveTimer = 2;
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            selectedMember = ++selectedMember < party.length ? selectedMember : (byte) 0;
                            loadSkills();
                            moveTimer = 2;
                        } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                            mode = 2;
                        } else if (key == GameConfig.keySoftRight) {
                            mode = 0;
                        }
                        return;
                    case 2:
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            if (skillCol > 0) {
                                skillCol--;
                            }
                            // Recomputed after every move: row 1, column 0 gives 1 * 2 + 0 = 2,
                            // the lower left icon. HudPainter.resetScroll is called after each
                            // move, before drawScrollingText draws the new skill's description.
                            skillCursor = (byte) (skillRow * skillIds[skillRow].length + skillCol);
                            HudPainter.resetScroll();
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            if (skillCol < skillIds[0].length - 1) {
                                skillCol++;
                            }
                            skillCursor = (byte) (skillRow * skillIds[skillRow].length + skillCol);
                            HudPainter.resetScroll();
                        } else if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            if (skillRow > 0) {
                                skillRow--;
                            }
                            skillCursor = (byte) (skillRow * skillIds[skillRow].length + skillCol);
                            HudPainter.resetScroll();
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            if (skillRow < skillIds.length - 1) {
                                skillRow++;
                            }
                            skillCursor = (byte) (skillRow * skillIds[skillRow].length + skillCol);
                            HudPainter.resetScroll();
                        } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                            // Fire on a grid cell opens the add-point menu for that skill.
                            mode = 3;
                        } else if (key == GameConfig.keySoftRight) {
                            mode = 1;
                        }
                        return;
                    case 3:
                        if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            if (skillAction > 0) {
                                skillAction--;
                            }
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            if (skillAction < 1) {
                                skillAction++;
                            }
                        } else if (key == GameConfig.keyFire || key == Canvas.KEY_NUM5 || key == GameConfig.keySoftLeft) {
                            switch (skillAction) {
                                case 0:
                                    mode = 2;
                                    // A point is added only if the member's level reaches the
                                    // skill's required level, the skill is below the cap of 10,
                                    // and points remain. Every outcome returns to the grid and
                                    // queues one message.
                                    if (party[selectedMember].level >= SkillData.getRequiredLevel(skillIds[skillRow][skillCol])) {
                                        if (skillLevels[skillRow][skillCol] < 10) {
                                            if (party[selectedMember].points > 0) {
                                                party[selectedMember].points--;
                                                // skillCursor + 2 is the frameYs index that this
                                                // grid cell was loaded from. loadSkills then
                                                // refreshes the copy so the new level shows.
                                                party[selectedMember].frameYs[skillCursor + 2]++;
                                                GameController.resources.addLine(" 加点成功 ");
                                                loadSkills();
                                            } else {
                                                GameController.resources.addLine(" 没有技能点数 ");
                                            }
                                        } else {
                                            GameController.resources.addLine(" 已达到最高等级 ");
                                        }
                                    } else {
                                        GameController.resources.addLine(" 等级不够 ");
                                    }
                                    // Shows the message queued by whichever outcome was reached
                                    // above.
                                    GameController.resources.setVisible(true);
                                    break;
                                case 1:
                                    mode = 2;
                                    break;
                                default:
                                    break;
                            }
                            // Cleared so the menu opens on add-point next time, whatever was
                            // chosen.
                            skillAction = 0;
                        } else if (key == GameConfig.keySoftRight) {
                            // Leaving the grid puts the cursor back on the first skill.
                            mode = 1;
                            skillRow = 0;
                            skillCol = 0;
                            skillCursor = 0;
                            skillAction = 0;
                        }
                        return;
                    default:
                        return;
                }
            // Mission page. Mode 0 is the tab strip, and mode 1 scrolls the missions held in
            // ItemInventory with their details. Unlike tabs 1 to 3, it does not close a visible
            // message box first.
            case 4:
                switch (mode) {
                    case 0:
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            prevTab();
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            nextTab();
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == GameConfig.keyFire || key == Canvas.KEY_NUM5
                                || key == GameConfig.keySoftLeft) {
                            // The list opens only when at least one mission id is held. Its text
                            // joins the title, the brief, the related items and the reward from
                            // MissionLoader into one wrapped panel.
                            itemCount = ItemInventory.getPackageIds().size();
                            int rows = itemCount / 2 > 0 ? itemCount / 2 : 1;
                            listHeight = 140;
                            rowHeight = listHeight / rows;
                            scrollY = 0;
                            scrollOffset = 0;
                            scrollBase = 0;
                            listIndex = 0;
                            if (itemCount > 0) {
                                mode = 1;
                                String text = new StringBuffer(String.valueOf(MissionLoader.getTitle(ItemInventory.packageIdAt(listIndex))))
                                        .append(":\n").append(MissionLoader.getBrief(ItemInventory.packageIdAt(listIndex)))
                                        .append("\n相关道具:").append(MissionLoader.getGoal(ItemInventory.packageIdAt(listIndex)))
                                        .append("\n任务奖励:").append(MissionLoader.getReward(ItemInventory.packageIdAt(listIndex)))
                                        .toString();
                                // The wrapped text goes into the lower box that renderTaskList
                                // draws at (13, 94).
                                TextPanel.setWrapText(text, 16777215, 16, 97, 144, 84, 2);
                            }
                        }
                        return;
                    case 1: {
                        if (key == GameConfig.keyUp || key == Canvas.KEY_NUM2) {
                            if (scrollOffset > 0) {
                                scrollOffset--;
                            } else if (scrollBase > 0) {
                                scrollBase--;
                            }
                            listIndex = scrollOffset + scrollBase;
                            if (listIndex == 0) {
                                scrollY = 0;
                            } else {
                                scrollY = (listHeight - rowHeight) / (itemCount - 1) * listIndex;
                            }
                            // Each scroll step rebuilds the panel text for the newly highlighted
                            // mission.
                            String text = new StringBuffer(String.valueOf(MissionLoader.getTitle(ItemInventory.packageIdAt(listIndex))))
                                    .append(":\n").append(MissionLoader.getBrief(ItemInventory.packageIdAt(listIndex)))
                                    .append("\n相关道具:").append(MissionLoader.getGoal(ItemInventory.packageIdAt(listIndex)))
                                    .append("\n任务奖励:").append(MissionLoader.getReward(ItemInventory.packageIdAt(listIndex)))
                                    .toString();
                            TextPanel.setWrapText(text, 16777215, 16, 97, 144, 84, 2);
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8) {
                            if (scrollOffset < 1) {
                                if (scrollOffset < itemCount - 1) {
                                    scrollOffset++;
                                }
                            } else if (scrollBase < itemCount - 2) {
                                scrollBase++;
                            }
                            listIndex = scrollOffset + scrollBase;
                            if (listIndex == itemCount - 1) {
                                scrollY = listHeight - rowHeight;
                            } else {
                                scrollY = (listHeight - rowHeight) / (itemCount - 1) * listIndex;
                            }
                            String text = new StringBuffer(String.valueOf(MissionLoader.getTitle(ItemInventory.packageIdAt(listIndex))))
                                    .append(":\n").append(MissionLoader.getBrief(ItemInventory.packageIdAt(listIndex)))
                                    .append("\n相关道具:").append(MissionLoader.getGoal(ItemInventory.packageIdAt(listIndex)))
                                    .append("\n任务奖励:").append(MissionLoader.getReward(ItemInventory.packageIdAt(listIndex)))
                                    .toString();
                            TextPanel.setWrapText(text, 16777215, 16, 97, 144, 84, 2);
                        } else if (key != GameConfig.keyFire && key != Canvas.KEY_NUM5 && key != GameConfig.keySoftLeft && key == GameConfig.keySoftRight) {
                            mode = 0;
                        }
                        return;
                    }
                    default:
                        return;
                }
            // System page. Mode 1 picks sound or quit, and mode 2 is the dialog for that row.
            case 5:
                switch (mode) {
                    case 0:
                        if (key == GameConfig.keyLeft || key == Canvas.KEY_NUM4) {
                            prevTab();
                        } else if (key == GameConfig.keyRight || key == Canvas.KEY_NUM6) {
                            nextTab();
                        } else if (key == GameConfig.keyDown || key == Canvas.KEY_NUM8 || key == GameConfig.keyFire || key == Canvas.KEY_NUM5
                                || key == GameConfig.keySoftLeft) {
                            mode = 1;
                        }
                        return;
                    case 1:
                        if (key == Canvas.KEY_NUM2 || key == GameConfig.keyUp) {
                            // Two rows, so the index wraps within 0..1 in both directions.
                            menuIndex = --menuIndex > -1 ? menuIndex : (byte) 1;
                        } else if (key == Canvas.KEY_NUM8 || key == GameConfig.keyDown) {
                            menuIndex = ++menuIndex < 2 ? menuIndex : (byte) 0;
                        } else if (key == Canvas.KEY_NUM5 || key == GameConfig.keyFire || key == GameConfig.keySoftLeft) {
                            mode = 2;
                        } else if (key == GameConfig.keySoftRight) {
                            mode = 0;
                        }
                        return;
                    case 2:
                        switch (menuIndex) {
                            case 0:
                                if (key == GameConfig.keyLeft || key == GameConfig.keyRight || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6) {
                                    // Left or right only flips the pending value shown in the
                                    // dialog; MidiPlayer is not touched until confirm.
                                    muted = !muted;
                                } else if (key == GameConfig.keySoftRight) {
                                    mode = 1;
                                } else if (key == GameConfig.keySoftLeft || key == Canvas.KEY_NUM5 || key == GameConfig.keyFire) {
                                    // Assignment inside the test: the pending value is written to
                                    // MidiPlayer.muted and then checked. Muted pauses the music;
                                    // otherwise it plays.
                                    if (MidiPlayer.muted = muted) {
                                        MidiPlayer.pause();
                                        return;
                                    }
                                    MidiPlayer.play();
                                }
                                return;
                            case 1:
                                if (key == GameConfig.keySoftRight) {
                                    mode = 1;
                                } else if (key == GameConfig.keySoftLeft || key == Canvas.KEY_NUM5 || key == GameConfig.keyFire) {
                                    // Quitting rebuilds the game state before leaving. Progress,
                                    // configuration, enemy data and the bag are reloaded, and the
                                    // actor count is cleared before initActors runs. Only then
                                    // does GameView switch to scene 0.
                                    GameProgress.reset();
                                    GameConfig.loadConfig(); // the starting party, bag and money again
                                    EnemyData.load(); // fresh skill levels
                                    ItemInventory.init();
                                    GameState.activeActorCount = 0;
                                    GameState.initActors();
                                    GameView.getInstance().switchScene((byte) 0, 0, -1);
                                }
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * On tabs 0 to 3, releasing any key clears moveTimer, which pulls the member arrows back to
     * their resting place.
     */
    public final void keyReleased(int key) {
        switch (tab) {
            case 0:
                moveTimer = 0;
                return;
            case 1:
                moveTimer = 0;
                return;
            case 2:
                moveTimer = 0;
                return;
            case 3:
                moveTimer = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Touch input has no effect on this screen.
     */
    public final void pointerPressed(int x, int y) {
    }

    /**
     * Draws the shared frame and tab strip, then the page for the current tab and mode, and last
     * the message box. The strip image is six equal cells, and the clip limits it to the current
     * tab's cell. With a 120-pixel strip, tab 2 shows the cell from x 44 to 64.
     */
    public final void paint(Graphics g) {
        HudPainter.drawDarkBox(g, 0, 0, 176, 204);
        g.drawImage(GameResources.btn0Image, 4, 8, 20);
        int tabX = 4 + GameResources.btn1Image.getWidth() / 6 * tab;
        g.setClip(tabX, 8, GameResources.btn1Image.getWidth() / 6, GameResources.btn1Image.getHeight());
        g.drawImage(GameResources.btn1Image, 4, 8, 20);
        // Restores the full-screen clip after the tab cell was drawn.
        Scene.clipToScreen(g);
        if (transitioning) {
            return;
        }
        switch (tab) {
            case 0: {
                drawPortrait(g, selectedMember);
                HudPainter.drawLightBox(g, 74, 30, 90, 70);
                // Anchor 36 is BOTTOM|LEFT, and 54 - (24 - h) / 2 centers an icon of height h in a
                // 24-pixel row ending at 54; a 16-pixel icon ends at y 50. The rows at 78, 102,
                // 129, 153 and 177 follow the same pattern.
                g.drawImage(GameResources.ziIcons[0], 82, 54 - (24 - GameResources.ziIcons[0].getHeight()) / 2, 36);
                HudPainter.drawNumber(g, GameResources.lsNumImages, party[selectedMember].level,
                        90 + GameResources.ziIcons[0].getWidth(), 54 - (24 - GameResources.ziIcons[0].getHeight()) / 2);
                g.drawImage(GameResources.ziIcons[1], 82, 78 - (24 - GameResources.ziIcons[0].getHeight()) / 2, 36);
                // Clamped copies are used for drawing only; the member's real values stay
                // unchanged.
                displayHp = party[selectedMember].hp > 999 ? 999 : party[selectedMember].hp;
                displayMaxHp = party[selectedMember].maxHp > 999 ? 999 : party[selectedMember].maxHp;
                HudPainter.drawNumberPair(g, GameResources.lsNumImages, displayHp, displayMaxHp,
                        90 + GameResources.ziIcons[0].getWidth(), 78 - (24 - GameResources.ziIcons[0].getHeight()) / 2);
                g.drawImage(GameResources.ziIcons[2], 82, 102 - (24 - GameResources.ziIcons[0].getHeight()) / 2, 36);
                displayMp = party[selectedMember].mp > 999 ? 999 : party[selectedMember].mp;
                displayMaxMp = party[selectedMember].maxMp <= 999 ? party[selectedMember].maxMp : 999;
                HudPainter.drawNumberPair(g, GameResources.lsNumImages, displayMp, displayMaxMp,
                        90 + GameResources.ziIcons[0].getWidth(), 102 - (24 - GameResources.ziIcons[0].getHeight()) / 2);
                HudPainter.drawLightBox(g, 13, 105, 150, 74);
                g.drawImage(GameResources.ziIcons[3], 21, 129 - (24 - GameResources.ziIcons[3].getHeight()) / 2, 36);
                HudPainter.drawNumberPair(g, GameResources.lsNumImages, party[selectedMember].exp,
                        party[selectedMember].maxExp, 29 + GameResources.ziIcons[3].getWidth(),
                        129 - (24 - GameResources.ziIcons[3].getHeight()) / 2);
                g.drawImage(GameResources.ziIcons[4], 21, 153 - (24 - GameResources.ziIcons[4].getHeight()) / 2, 36);
                // The four stats below exp are effectIndex, defense, effectParam and speed, drawn
                // beside icons 4, 6, 5 and 7.
                HudPainter.drawNumber(g, GameResources.lsNumImages, party[selectedMember].effectIndex,
                        29 + GameResources.ziIcons[3].getWidth(), 153 - (24 - GameResources.ziIcons[4].getHeight()) / 2);
                g.drawImage(GameResources.ziIcons[6], 96, 153 - (24 - GameResources.ziIcons[6].getHeight()) / 2, 36);
                HudPainter.drawNumber(g, GameResources.lsNumImages, party[selectedMember].defense,
                        104 + GameResources.ziIcons[3].getWidth(), 153 - (24 - GameResources.ziIcons[3].getHeight()) / 2);
                g.drawImage(GameResources.ziIcons[5], 21, 177 - (24 - GameResources.ziIcons[0].getHeight()) / 2, 36);
                HudPainter.drawNumber(g, GameResources.lsNumImages, party[selectedMember].effectParam,
                        29 + GameResources.ziIcons[3].getWidth(), 177 - (24 - GameResources.ziIcons[4].getHeight()) / 2);
                g.drawImage(GameResources.ziIcons[7], 96, 177 - (24 - GameResources.ziIcons[6].getHeight()) / 2, 36);
                HudPainter.drawNumber(g, GameResources.lsNumImages, party[selectedMember].speed,
                        104 + GameResources.ziIcons[3].getWidth(), 177 - (24 - GameResources.ziIcons[3].getHeight()) / 2);
                // On the tab strip both soft-key icons are drawn. While a member is being picked,
                // the arrows appear with only the right-key icon.
                switch (mode) {
                    case 0:
                        HudPainter.drawIconP(g, 3, 201, 173, 201);
                        HudPainter.drawIconQ(g, 3, 201, 173, 201);
                        break;
                    case 1:
                        drawArrows(g, 13, 30, moveTimer);
                        HudPainter.drawIconQ(g, 3, 201, 173, 201);
                        break;
                    default:
                        break;
                }
                // drawScore is drawn at (119, 198) on the stats page only.
                GameState.drawScore(g, 119, 198);
                break;
            }
            case 1: {
                // Modes 0 to 2 share the portrait, the level and the box for the slot's bonuses.
                // Mode 3 replaces them with the slot icon and the item list.
                switch (mode) {
                    case 0:
                    case 1:
                    case 2:
                        drawPortrait(g, selectedMember);
                        HudPainter.drawIconWithValue(g, GameResources.ziIcons[0], party[selectedMember].level, 13, 106, 52, 22);
                        HudPainter.drawLightBox(g, 13, 131, 52, 41);
                        break;
                    default:
                        break;
                }
                switch (mode) {
                    case 0:
                        // Passing 0 draws all five slots in white, while 1 draws the slot under
                        // the cursor in red.
                        drawItemSlots(g, 0, 68, 30, 95, 26, 3);
                        break;
                    case 1:
                        drawItemSlots(g, 1, 68, 30, 95, 26, 3);
                        drawEquippedSlot(g, 13, 131, 52, 41);
                        break;
                    case 2:
                        drawEquippedSlot(g, 13, 131, 52, 41);
                        drawItemSlots(g, 1, 68, 30, 95, 26, 3);
                        // actionType 0 shows the two-button replace/remove menu with the current
                        // choice in red. actionType 1 shows a single equip button.
                        switch (actionType) {
                            case 0:
                                HudPainter.drawDarkBox(g, 38, 56, 100, 91);
                                HudPainter.drawLightBox(g, 63, 69, 50, 26);
                                HudPainter.drawLightBox(g, 63, 108, 50, 26);
                                switch (actionIndex) {
                                    case 0:
                                        HudPainter.drawCenteredText(g, "替换", 16711680, 63, 69, 50, 26);
                                        HudPainter.drawCenteredText(g, "卸下", 16777215, 63, 108, 50, 26);
                                        break;
                                    case 1:
                                        HudPainter.drawCenteredText(g, "替换", 16777215, 63, 69, 50, 26);
                                        HudPainter.drawCenteredText(g, "卸下", 16711680, 63, 108, 50, 26);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                HudPainter.drawDarkBox(g, 38, 77, 100, 50);
                                HudPainter.drawLightBox(g, 62, 89, 50, 26);
                                HudPainter.drawCenteredText(g, "装备", 16711680, 62, 89, 50, 26);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3: {
                        // Candidate list for the slot: two rows starting at scrollBase. Each row
                        // shows the name from the type id in the high 16 bits and the count from
                        // the low 16 bits of the slot key.
                        g.drawImage(GameResources.equipIcons[slot], 13, 30, 20);
                        for (int row = 0; row < 2; row++) {
                            HudPainter.drawLightBox(g, 42, 30 + row * 29, 120, 26);
                        }
                        for (int row = 0; row < 2; row++) {
                            if (row + scrollBase < itemCount) {
                                if (row + scrollBase == listIndex) {
                                    textColor = 16711680;
                                } else {
                                    textColor = 16777215;
                                }
                                HudPainter.drawTitleBar(g,
                                        ItemTable.getName(ItemInventory.getSlotKey(slot, row + scrollBase) >>> 16),
                                        textColor, GameResources.lsNumImages,
                                        ItemInventory.getSlotKey(slot, row + scrollBase) & 0xffff,
                                        42, 30 + row * 29, 120, 26);
                            }
                        }
                        // Scrollbar: a track line at x 166 from y 30 to 170, the 140 pixels of
                        // listHeight, and a 5-pixel-wide thumb at 30 + scrollY that is rowHeight +
                        // 1 high.
                        g.setColor(16763904);
                        g.drawLine(166, 30, 166, 170);
                        g.setColor(13408563);
                        g.fillRect(164, 30 + scrollY, 5, rowHeight + 1);
                        switch (slot) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4: {
                                // Compares the current stats with those the highlighted item would give
                                byte typeId = ItemInventory.getSlot(slot, listIndex).getTypeId();
                                HudPainter.drawLightBox(g, 42, 90, 120, 80);
                                g.setColor(16777215);
                                g.setFont(Resources.smallFont);
                                // When the item is reserved for one member, that member's tag
                                // appears at the top of the comparison panel.
                                if (ItemTable.getExclusiveMember(typeId) > -1) {
                                    g.drawString(ItemTable.getTag(ItemTable.getExclusiveMember(typeId)), 42 + 8, 90 + 6, 20);
                                }
                                // Each case writes the candidate into member.copy and computes the
                                // stat from copy and from whether copy forms a uniform set. It
                                // draws the current value beside the prospective one, then
                                // restores copy from source, so copy mirrors the real equipment
                                // again before the next paint.
                                LevelStats member = party[selectedMember];
                                // Stat pairs per slot: 0 effectIndex and effectParam, 1
                                // effectIndex and maxHp, 2 defense and maxHp, 3 defense and maxMp,
                                // 4 maxMp and speed. Each is paired with the LevelStats compute
                                // method used below.
                                switch (slot) {
                                    case 0: {
                                        statValue = member.effectIndex;
                                        member.copy[0] = typeId;
                                        boolean setBonus = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeSpeed(member.type, member.level, member.copy, setBonus);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[4], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + (80 - 12) / 3);
                                        statValue = member.effectParam;
                                        boolean setBonus2 = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeMagic(member.type, member.level, member.copy, setBonus2);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[5], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                                        // Undoes the trial equip. Without it the candidate would
                                        // stay in copy, and later isUniform checks for other slots
                                        // would see it.
                                        member.copy[0] = member.source[0];
                                        break;
                                    }
                                    case 1: {
                                        statValue = member.effectIndex;
                                        member.copy[1] = typeId;
                                        boolean setBonus = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeSpeed(member.type, member.level, member.copy, setBonus);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[4], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + (80 - 12) / 3);
                                        statValue = member.maxHp;
                                        boolean setBonus2 = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeAttack(member.type, member.level, member.copy, setBonus2);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[1], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                                        member.copy[1] = member.source[1];
                                        break;
                                    }
                                    case 2: {
                                        statValue = member.defense;
                                        member.copy[2] = typeId;
                                        boolean setBonus = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeHealth(member.type, member.level, member.copy, setBonus);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[6], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + (80 - 12) / 3);
                                        statValue = member.maxHp;
                                        boolean setBonus2 = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeAttack(member.type, member.level, member.copy, setBonus2);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[1], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                                        member.copy[2] = member.source[2];
                                        break;
                                    }
                                    case 3: {
                                        statValue = member.defense;
                                        member.copy[3] = typeId;
                                        boolean setBonus = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeHealth(member.type, member.level, member.copy, setBonus);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[6], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + (80 - 12) / 3);
                                        statValue = member.maxMp;
                                        boolean setBonus2 = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeDefense(member.type, member.level, member.copy, setBonus2);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[2], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                                        member.copy[3] = member.source[3];
                                        break;
                                    }
                                    case 4: {
                                        statValue = member.maxMp;
                                        member.copy[4] = typeId;
                                        boolean setBonus = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeDefense(member.type, member.level, member.copy, setBonus);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[2], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + (80 - 12) / 3);
                                        statValue = member.speed;
                                        boolean setBonus2 = LevelStats.isUniform(member.copy);
                                        statDelta = LevelStats.computeEvasion(member.type, member.level, member.copy, setBonus2);
                                        HudPainter.drawCompareScore(g, GameResources.ziIcons[7], GameResources.lsNumImages,
                                                statValue, statDelta, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                                        member.copy[4] = member.source[4];
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The arrows are drawn only while a member is being picked.
                switch (mode) {
                    case 1:
                        drawArrows(g, 13, 30, moveTimer);
                        break;
                    default:
                        break;
                }
                HudPainter.drawIconP(g, 3, 201, 173, 201);
                HudPainter.drawIconQ(g, 3, 201, 173, 201);
                break;
            }
            case 2: {
                // Category picker before it has focus: all six icons at x 13, plus the empty rows
                // and panel.
                switch (mode) {
                    case 0:
                        drawEmptyRows(g, 42, 30, 120, 26, 6);
                        drawPanelBox(g, 42, 90, 120, 80);
                        for (int row = 0; row < 6; row++) {
                            g.drawImage(GameResources.equipIcons[row], 13, 30 + row * 23, 20);
                        }
                        HudPainter.drawIconP(g, 3, 201, 173, 201);
                        HudPainter.drawIconQ(g, 3, 201, 173, 201);
                        break;
                    case 1:
                        drawEmptyRows(g, 42, 30, 120, 26, 6);
                        drawPanelBox(g, 42, 90, 120, 80);
                        for (int row = 0; row < 6; row++) {
                            // The selected category icon moves right by 10 pixels and gets a box
                            // with its name from slotNames.
                            if (slot == row) {
                                g.drawImage(GameResources.equipIcons[row], 23, 30 + row * 23, 20);
                                HudPainter.drawLightBox(g, 43, 30 + row * 23 - 3, 72, 26);
                                HudPainter.drawCenteredText(g, slotNames[row], 16777215, 43, 30 + row * 23 - 3, 72, 26);
                            } else {
                                g.drawImage(GameResources.equipIcons[row], 13, 30 + row * 23, 20);
                            }
                        }
                        HudPainter.drawIconP(g, 3, 201, 173, 201);
                        HudPainter.drawIconQ(g, 3, 201, 173, 201);
                        break;
                    case 2:
                        // List of the chosen category with its detail panel; drawItemList handles
                        // the timing of the description.
                        drawItemList(g);
                        HudPainter.drawIconP(g, 3, 201, 173, 201);
                        HudPainter.drawIconQ(g, 3, 201, 173, 201);
                        break;
                    case 3:
                        drawItemList(g);
                        HudPainter.drawDarkBox(g, 38, 56, 100, 91);
                        HudPainter.drawLightBox(g, 63, 69, 50, 26);
                        HudPainter.drawLightBox(g, 63, 108, 50, 26);
                        // subTab 0 labels the first button equip and subTab 1 labels it use; the
                        // second button is discard, and subIndex decides which is red.
                        switch (subTab) {
                            case 0:
                                switch (subIndex) {
                                    case 0:
                                        HudPainter.drawCenteredText(g, actionNames[1], 16711680, 63, 69, 50, 26);
                                        HudPainter.drawCenteredText(g, actionNames[2], 16777215, 63, 108, 50, 26);
                                        break;
                                    case 1:
                                        HudPainter.drawCenteredText(g, actionNames[1], 16777215, 63, 69, 50, 26);
                                        HudPainter.drawCenteredText(g, actionNames[2], 16711680, 63, 108, 50, 26);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                switch (subIndex) {
                                    case 0:
                                        HudPainter.drawCenteredText(g, actionNames[0], 16711680, 63, 69, 50, 26);
                                        HudPainter.drawCenteredText(g, actionNames[2], 16777215, 63, 108, 50, 26);
                                        break;
                                    case 1:
                                        HudPainter.drawCenteredText(g, actionNames[0], 16777215, 63, 69, 50, 26);
                                        HudPainter.drawCenteredText(g, actionNames[2], 16711680, 63, 108, 50, 26);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        HudPainter.drawIconP(g, 3, 201, 173, 201);
                        HudPainter.drawIconQ(g, 3, 201, 173, 201);
                        break;
                    case 4:
                        switch (subIndex) {
                            case 0:
                                // Member picker for use or equip: the member's head icon with
                                // arrows, and a preview of the chosen item's effect on that
                                // member.
                                g.drawImage(GameResources.headIcons[selectedMember], 62, 30, 20);
                                drawArrows(g, 62, 30, moveTimer);
                                drawItemDetail(g, slot, ItemInventory.getSlot(slot, listIndex).getTypeId(), 31, 104, 120, 70);
                                break;
                            case 1:
                                drawItemList(g);
                                HudPainter.drawDarkBox(g, 42, 72, 92, 60);
                                // Quantity picker drawn over the list, showing the count as ">n<".
                                HudPainter.drawCenteredText(g, "丢弃数量", 16711680, 42, 72, 92, 30);
                                HudPainter.drawCenteredText(g, new StringBuffer(">").append(quantity).append("<").toString(),
                                        16777215, 42, 102, 92, 30);
                                break;
                            default:
                                break;
                        }
                        HudPainter.drawIconP(g, 3, 201, 173, 201);
                        HudPainter.drawIconQ(g, 3, 201, 173, 201);
                        break;
                    case 5:
                        // Only the right-key icon is drawn under the confirm dialog.
                        drawConfirmDialog(g, 45, 57, 86, 90);
                        HudPainter.drawIconQ(g, 3, 201, 173, 201);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 3:
                renderSelectPanel(g);
                break;
            case 4:
                renderTaskList(g);
                break;
            case 5:
                renderExitConfirm(g);
                break;
            default:
                break;
        }
        // Drawn last so that a message covers the page on any tab.
        GameController.resources.draw(g);
    }

    /**
     * Nothing here runs per frame. State changes come from key events, and the only per-frame
     * counters are advanced inside paint.
     */
    public final void tick() {
    }

    /**
     * Opens the menu on tab 0 and clears its fields. enter alone would leave mode and the
     * selections from the previous visit.
     */
    public final void reset() {
        enter(0);
        resetState(tab);
    }

    /**
     * Frees the menu images and drops the party array, so enter must run again before the next
     * paint or key press.
     */
    public final void release() {
        GameResources.releaseLeftMenuRes();
        party = null;
    }

    /**
     * Loads the menu images, selects tab 0 and builds party from the first activeActorCount
     * actors, with at least one. With a count of 0, the first actor is still shown. The argument
     * is not read.
     */
    public final void enter(int unused) {
        GameResources.loadLeftMenuRes2();
        tab = 0;
        if (GameState.activeActorCount > 1) {
            party = new LevelStats[GameState.activeActorCount];
        } else {
            party = new LevelStats[1];
        }
        for (byte index = 0; index < party.length; index++) {
            // Stores a reference to the actor itself, not a copy; see the party field.
            party[index] = GameState.actors[index];
        }
    }

    /**
     * Must be set before the right soft key is pressed on the tab strip, since that press calls
     * into it.
     */
    public final void setController(GameController controller) {
        this.controller = controller;
    }

    /**
     * Clears only the fields the given tab uses and puts it on its tab strip, with the first
     * member on tabs 0 to 3. Tab 3 also reloads the skill grid, so party must already be set. Tab
     * 5 reloads the pending sound setting from MidiPlayer.
     */
    private void resetState(byte t) {
        switch (t) {
            case 0:
                moveTimer = 0;
                mode = 0;
                selectedMember = 0;
                return;
            case 1:
                moveTimer = 0;
                mode = 0;
                selectedMember = 0;
                textColor = 16777215;
                listIndex = 0;
                scrollOffset = 0;
                scrollBase = 0;
                itemCount = 0;
                slot = 0;
                actionType = 0;
                actionIndex = 0;
                statValue = 0;
                statDelta = 0;
                return;
            case 2:
                moveTimer = 0;
                mode = 0;
                selectedMember = 0;
                slot = 0;
                subTab = 0;
                subIndex = 0;
                listIndex = 0;
                scrollOffset = 0;
                scrollBase = 0;
                itemCount = 0;
                textColor = 0;
                quantity = 1;
                maxQuantity = 0;
                confirmIndex = 0;
                statValue = 0;
                statDelta = 0;
                return;
            case 3:
                moveTimer = 0;
                mode = 0;
                selectedMember = 0;
                skillRow = 0;
                skillCol = 0;
                skillCursor = 0;
                skillAction = 0;
                loadSkills();
                return;
            case 4:
                mode = 0;
                scrollOffset = 0;
                scrollBase = 0;
                listIndex = 0;
                itemCount = 0;
                return;
            case 5:
                mode = 0;
                menuIndex = 0;
                shakeOffset = 0;
                muted = MidiPlayer.muted;
                break;
            default:
                break;
        }
    }

    /**
     * Clears the equipment page's list and menu state and returns the slot cursor to 0. It runs on
     * a member change and after a successful equip.
     */
    private void resetSelection() {
        listIndex = 0;
        scrollOffset = 0;
        scrollBase = 0;
        itemCount = 0;
        actionIndex = 0;
        actionType = 0;
        slot = 0;
    }

    /**
     * Returns the bag list to its first entry with the menus cleared, and reloads that entry's
     * description. When the category has become empty, it falls back to the category picker.
     * itemCount is reread last, so a removal shows up in the scroll bounds.
     */
    private void loadItemDetail() {
        subIndex = 0;
        listIndex = 0;
        scrollOffset = 0;
        scrollBase = 0;
        selectedMember = 0;
        if (ItemInventory.getList(slot).size() == 0) {
            mode = 1; // the last item of the bag is gone: back to the bags
            return;
        }
        switch (slot) {
            case 5:
                TextPanel.setWrapText(DataTable.getText(ItemInventory.getSlotKey(slot, listIndex) >>> 16), 16777215, 50, 96,
                        112, 72, 4);
                break;
            default:
                TextPanel.setMarquee(ItemTable.getDescription(ItemInventory.getSlotKey(slot, listIndex) >>> 16), 16777215,
                        4, 168, 168, 32);
                break;
        }
        itemCount = ItemInventory.getList(slot).size();
    }

    /**
     * Clears the bag action choice and the member index after leaving the member or quantity
     * picker.
     */
    private void resetSubSelection() {
        subIndex = 0;
        selectedMember = 0;
    }

    /**
     * Runs after a discard or its cancellation: sets the count back to 1 and reloads the list.
     */
    private void resetDiscardCount() {
        quantity = 1;
        loadItemDetail();
    }

    /**
     * Copies the selected member's skill ids and levels from frameXs and frameYs indexes 2 to 5
     * into the 2 by 2 grids, row-major. This matches the skillCursor + 2 index used when a point
     * is added.
     */
    private void loadSkills() {
        skillIds[0][0] = party[selectedMember].frameXs[2];
        skillIds[0][1] = party[selectedMember].frameXs[3];
        skillIds[1][0] = party[selectedMember].frameXs[4];
        skillIds[1][1] = party[selectedMember].frameXs[5];
        skillLevels[0][0] = party[selectedMember].frameYs[2];
        skillLevels[0][1] = party[selectedMember].frameYs[3];
        skillLevels[1][0] = party[selectedMember].frameYs[4];
        skillLevels[1][1] = party[selectedMember].frameYs[5];
    }

    /**
     * Draws the skill page: the portrait, then four skill icons in a 2 by 2 layout starting at
     * (80, 30), 15 pixels apart across and 6 pixels apart down, then whatever the mode needs.
     */
    private void renderSelectPanel(Graphics g) {
        drawPortrait(g, selectedMember);
        g.drawImage(GameResources.skillIcons[selectedMember][0], 80, 30, 20);
        g.drawImage(GameResources.skillIcons[selectedMember][1],
                80 + GameResources.skillIcons[selectedMember][0].getWidth() + 15, 30, 20);
        g.drawImage(GameResources.skillIcons[selectedMember][2], 80,
                30 + GameResources.skillIcons[selectedMember][0].getHeight() + 6, 20);
        g.drawImage(GameResources.skillIcons[selectedMember][3],
                80 + GameResources.skillIcons[selectedMember][0].getWidth() + 15,
                30 + GameResources.skillIcons[selectedMember][0].getHeight() + 6, 20);
        HudPainter.drawLightBox(g, 13, 106, 150, 50);
        HudPainter.drawLightBox(g, 13, 159, 150, 26);
        switch (mode) {
            case 0:
                HudPainter.drawIconP(g, 3, 201, 173, 201);
                HudPainter.drawIconQ(g, 3, 201, 173, 201);
                return;
            case 1:
                drawArrows(g, 13, 30, moveTimer);
                HudPainter.drawIconP(g, 3, 201, 173, 201);
                HudPainter.drawIconQ(g, 3, 201, 173, 201);
                return;
            case 2: {
                g.setColor(16777215);
                g.setFont(Resources.smallFont);
                // Skill name at the top of the info box. Below it, a level 0 skill shows its
                // required level, in red (0xFF0000) when the member is below it; a learned skill
                // shows its level out of 10. Anchor 68 is BASELINE|LEFT.
                g.drawString(SkillData.getName(skillIds[skillRow][skillCol]), 19, 106 + (25 - Resources.charWidth) / 2, 20);
                switch (skillLevels[skillRow][skillCol]) {
                    case 0:
                        if (SkillData.getRequiredLevel(skillIds[skillRow][skillCol]) > party[selectedMember].level) {
                            g.setColor(16711680);
                        }
                        g.drawString("需要等级", 19, 156 - (25 - Resources.charWidth) / 2, 68);
                        HudPainter.drawNumber(g, GameResources.lsNumImages,
                                SkillData.getRequiredLevel(skillIds[skillRow][skillCol]),
                                19 + (Resources.charWidth << 2) + 6, 156 - (25 - Resources.charWidth) / 2);
                        break;
                    default:
                        g.drawString("当前等级", 19, 156 - (25 - Resources.charWidth) / 2, 68);
                        HudPainter.drawNumberPair(g, GameResources.lsNumImages, skillLevels[skillRow][skillCol], 10,
                                19 + (Resources.charWidth << 2) + 6, 156 - (25 - Resources.charWidth) / 2);
                        break;
                }
                // Back to white, since the required-level branch may have left red set for the
                // description.
                g.setColor(16777215);
                HudPainter.drawScrollingText(g, SkillData.getDescription(skillIds[skillRow][skillCol]), 16777215, 13, 159, 150, 26);
                g.setColor(65280);
                // Blinking frame around the selected skill icon
                int pulse = GameView.frame % 8 > 3 ? 4 : 0;
                int iconWidth = GameResources.skillIcons[selectedMember][0].getWidth();
                int iconHeight = GameResources.skillIcons[selectedMember][0].getHeight();
                switch (skillCursor) {
                    case 0:
                        g.drawRect(80 - pulse, 30 - pulse, iconWidth - 1 + pulse * 2, iconHeight - 1 + pulse * 2);
                        break;
                    case 1:
                        g.drawRect(80 + iconWidth + 15 - pulse, 30 - pulse, iconWidth - 1 + pulse * 2,
                                iconHeight - 1 + pulse * 2);
                        break;
                    case 2:
                        g.drawRect(80 - pulse, 30 + iconHeight + 6 - pulse, iconWidth - 1 + pulse * 2,
                                iconHeight - 1 + pulse * 2);
                        break;
                    case 3:
                        g.drawRect(80 + iconWidth + 15 - pulse, 30 + iconHeight + 6 - 1 - pulse, iconWidth + pulse * 2,
                                iconHeight - 1 + pulse * 2);
                        break;
                    default:
                        break;
                }
                // Remaining skill points, drawn in a small box at the bottom.
                HudPainter.drawLightBox(g, 58, 185, 60, 16);
                g.drawImage(GameResources.ziIcons[8], 66, 201 - (16 - GameResources.ziIcons[8].getHeight()) / 2, 36);
                HudPainter.drawNumber(g, GameResources.lsNumImages, party[selectedMember].points,
                        74 + GameResources.ziIcons[8].getWidth(), 201 - (16 - GameResources.ziIcons[8].getHeight()) / 2);
                HudPainter.drawIconP(g, 3, 201, 173, 201);
                HudPainter.drawIconQ(g, 3, 201, 173, 201);
                return;
            }
            // Add-point menu over the grid, with the current choice in red.
            case 3:
                HudPainter.drawDarkBox(g, 33, 61, 110, 82);
                HudPainter.drawLightBox(g, 55, 68, 66, 26);
                HudPainter.drawLightBox(g, 55, 109, 66, 26);
                switch (skillAction) {
                    case 0:
                        HudPainter.drawCenteredText(g, "加点", 16711680, 55, 68, 66, 26);
                        HudPainter.drawCenteredText(g, "取消", 16777215, 55, 109, 66, 26);
                        break;
                    case 1:
                        HudPainter.drawCenteredText(g, "加点", 16777215, 55, 68, 66, 26);
                        HudPainter.drawCenteredText(g, "取消", 16711680, 55, 109, 66, 26);
                        break;
                    default:
                        break;
                }
                HudPainter.drawIconP(g, 3, 201, 173, 201);
                HudPainter.drawIconQ(g, 3, 201, 173, 201);
                break;
            default:
                break;
        }
    }

    /**
     * Mission page: two title rows 32 pixels apart (row << 5) and a detail box. In mode 1 the
     * cursor, the scrollbar and the wrapped mission text are added.
     */
    private void renderTaskList(Graphics g) {
        for (int row = 0; row < 2; row++) {
            HudPainter.drawLightBox(g, 13, 30 + (row << 5), 150, 26);
        }
        HudPainter.drawLightBox(g, 13, 94, 150, 90);
        switch (mode) {
            case 0:
                drawTaskRows(g, 13, 30, 150, 26, 6, false);
                HudPainter.drawIconP(g, 3, 201, 173, 201);
                HudPainter.drawIconQ(g, 3, 201, 173, 201);
                return;
            case 1:
                drawTaskRows(g, 13, 30, 150, 26, 6, true);
                TextPanel.paintWrapText(g);
                HudPainter.drawIconQ(g, 3, 201, 173, 201);
                break;
            default:
                break;
        }
    }

    /**
     * System page: two rows with the selected one in red. In mode 2 a dialog for the selected row
     * covers them.
     */
    private void renderExitConfirm(Graphics g) {
        HudPainter.drawLightBox(g, 28, 50, 120, 40);
        HudPainter.drawLightBox(g, 28, 110, 120, 40);
        HudPainter.drawIconQ(g, 3, 201, 173, 201);
        switch (menuIndex) {
            case 0:
                HudPainter.drawCenteredText(g, menuLabels[0], 16711680, 28, 50, 120, 40);
                HudPainter.drawCenteredText(g, menuLabels[1], 16777215, 28, 110, 120, 40);
                break;
            case 1:
                HudPainter.drawCenteredText(g, menuLabels[0], 16777215, 28, 50, 120, 40);
                HudPainter.drawCenteredText(g, menuLabels[1], 16711680, 28, 110, 120, 40);
                break;
            default:
                break;
        }
        switch (mode) {
            case 1:
                return;
            case 2:
                switch (menuIndex) {
                    case 0:
                        HudPainter.drawDarkBox(g, 28, 42, 120, 120);
                        HudPainter.drawCenteredText(g, menuLabels[0], 16711680, 28, 42, 120, 40);
                        // shakeOffset is 10 for frames 5 to 9 of every 10, so the arrows around
                        // the on/off label jump outward and back.
                        if (GameView.frame % 10 > 4) {
                            shakeOffset = 10;
                        } else {
                            shakeOffset = 0;
                        }
                        // The left arrow uses anchor 24, TOP|RIGHT. The right arrow is the same
                        // image drawn with transform 2, TRANS_MIRROR.
                        g.drawImage(GameResources.downArrow, 68 - shakeOffset, 95, 24);
                        g.drawRegion(GameResources.downArrow, 0, 0, GameResources.downArrow.getWidth(),
                                GameResources.downArrow.getHeight(), 2, 108 + shakeOffset, 95, 0);
                        // Shows the pending value, not MidiPlayer's, so the label follows each
                        // toggle before it is confirmed.
                        if (muted) {
                            g.drawString(menuLabels[3], 88, 92, 17);
                        } else {
                            g.drawString(menuLabels[2], 88, 92, 17);
                        }
                        HudPainter.drawIconP(g, 30, 160, 146, 160);
                        HudPainter.drawIconQ(g, 30, 160, 146, 160);
                        return;
                    case 1:
                        HudPainter.drawDarkBox(g, 28, 42, 120, 120);
                        HudPainter.drawCenteredText(g, menuLabels[4], 16711680, 28, 42, 120, 40);
                        g.drawString(menuLabels[5], 88, 92, 17);
                        HudPainter.drawIconP(g, 30, 160, 146, 160);
                        HudPainter.drawIconQ(g, 30, 160, 146, 160);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Draws the given member's head icon at (13, 30); anchor 0 counts as TOP|LEFT.
     */
    private void drawPortrait(Graphics g, byte member) {
        g.drawImage(GameResources.headIcons[member], 13, 30, 0);
    }

    /**
     * Draws a pair of arrows around a 52-pixel-wide area at height y + 30. The image is
     * right-aligned at x - offset (anchor 10, VCENTER|RIGHT), and a mirrored copy is left-aligned
     * at x + 52 + offset (anchor 6, VCENTER|LEFT). A larger offset spreads them apart.
     */
    private void drawArrows(Graphics g, int x, int y, int offset) {
        g.drawImage(GameResources.downArrow, x - offset, y + 30, 10);
        Image arrow = GameResources.downArrow;
        g.drawRegion(arrow, 0, 0, GameResources.downArrow.getWidth(), GameResources.downArrow.getHeight(), 2,
                x + 52 + offset, y + 30, 6);
    }

    /**
     * Draws the five equipment slots of the selected member at fixed positions: x 68, with rows 29
     * pixels apart from y 30. Each row shows its icon and the item name from ItemTable, or "无"
     * when the slot is empty.
     */
    private void drawItemSlots(Graphics g, int highlight, int x, int y, int w, int h, int rows) {
        for (byte index = 0; index < 5; index++) {
            switch (highlight) {
                case 0:
                    textColor = 16777215;
                    break;
                case 1:
                    if (slot == index) {
                        textColor = 16711680;
                        break;
                    }
                    textColor = 16777215;
                    break;
                default:
                    break;
            }
            byte itemId;
            // source holds ItemTable type ids, with -1 for an empty slot.
            if ((itemId = party[selectedMember].source[index]) > -1) {
                HudPainter.drawIconLabel(g, GameResources.equipIcons[index], ItemTable.getName(itemId), textColor, 68,
                        30 + index * 29, 95, 26);
            } else {
                HudPainter.drawIconLabel(g, GameResources.equipIcons[index], "无", textColor, 68, 30 + index * 29, 95,
                        26);
            }
        }
    }

    /**
     * For an occupied slot, draws two bonus values from calcEquipBonus, stat 1 and stat 2, beside
     * the icons that match the slot. An empty slot leaves only the box.
     */
    private void drawEquippedSlot(Graphics g, int x, int y, int w, int h) {
        HudPainter.drawLightBox(g, 13, 131, 52, 41);
        byte itemId = party[selectedMember].source[slot];
        switch (slot) {
            case 0:
                if (itemId > -1) {
                    HudPainter.drawTwoIcons(g, GameResources.ziIcons[4], calcEquipBonus(selectedMember, slot, itemId, 1),
                            GameResources.ziIcons[5], calcEquipBonus(selectedMember, slot, itemId, 2), 13, 131, 41);
                    return;
                }
                break;
            case 1:
                if (itemId > -1) {
                    HudPainter.drawTwoIcons(g, GameResources.ziIcons[4], calcEquipBonus(selectedMember, slot, itemId, 1),
                            GameResources.ziIcons[1], calcEquipBonus(selectedMember, slot, itemId, 2), 13, 131, 41);
                    return;
                }
                break;
            case 2:
                if (itemId > -1) {
                    HudPainter.drawTwoIcons(g, GameResources.ziIcons[6], calcEquipBonus(selectedMember, slot, itemId, 1),
                            GameResources.ziIcons[1], calcEquipBonus(selectedMember, slot, itemId, 2), 13, 131, 41);
                    return;
                }
                break;
            case 3:
                if (itemId > -1) {
                    HudPainter.drawTwoIcons(g, GameResources.ziIcons[6], calcEquipBonus(selectedMember, slot, itemId, 1),
                            GameResources.ziIcons[2], calcEquipBonus(selectedMember, slot, itemId, 2), 13, 131, 41);
                    return;
                }
                break;
            case 4:
                if (itemId > -1) {
                    HudPainter.drawTwoIcons(g, GameResources.ziIcons[2], calcEquipBonus(selectedMember, slot, itemId, 1),
                            GameResources.ziIcons[7], calcEquipBonus(selectedMember, slot, itemId, 2), 13, 131, 41);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two empty row boxes at y 30 and 62, which is the layout of the bag list.
     */
    private static void drawEmptyRows(Graphics g, int x, int y, int w, int h, int rows) {
        for (int row = 0; row < 2; row++) {
            HudPainter.drawLightBox(g, 42, 30 + row * 32, 120, 26);
        }
    }

    /**
     * Box for the detail panel at (42, 90), 120 by 80.
     */
    private static void drawPanelBox(Graphics g, int x, int y, int w, int h) {
        HudPainter.drawLightBox(g, 42, 90, 120, 80);
    }

    /**
     * Draws the bag list: the slot icon, two rows from scrollBase with the selected one in red,
     * the scrollbar, and the detail panel for the highlighted entry, which gives way to the
     * description after the delay.
     */
    private void drawItemList(Graphics g) {
        g.drawImage(GameResources.equipIcons[slot], 13, 30, 20);
        drawEmptyRows(g, 42, 30, 120, 26, 6);
        for (int row = 0; row < 2; row++) {
            if (row + scrollBase < itemCount) {
                if (row + scrollBase == listIndex) {
                    textColor = 16711680;
                } else {
                    textColor = 16777215;
                }
                switch (slot) {
                    // Consumable names come from DataTable and equipment names from ItemTable;
                    // both rows show the entry's amount.
                    case 5:
                        HudPainter.drawTitleBar(g,
                                DataTable.getName(ItemInventory.getSlot(slot, row + scrollBase).getTypeId()), textColor,
                                GameResources.lsNumImages, ItemInventory.getSlot(slot, row + scrollBase).getAmount(), 42,
                                30 + row * 32, 120, 26);
                        break;
                    default:
                        HudPainter.drawTitleBar(g,
                                ItemTable.getName(ItemInventory.getSlot(slot, row + scrollBase).getTypeId()), textColor,
                                GameResources.lsNumImages, ItemInventory.getSlot(slot, row + scrollBase).getAmount(), 42,
                                30 + row * 32, 120, 26);
                        break;
                }
            }
        }
        g.setColor(16763904);
        g.drawLine(166, 30, 166, 170);
        g.setColor(13408563);
        g.fillRect(164, 30 + scrollY, 5, rowHeight + 1);
        // The detail panel needs an entry to show, so an empty list draws only the rows and the
        // scrollbar.
        if (itemCount > 0) {
            byte itemSlot = slot;
            byte typeId = ItemInventory.getSlot(slot, listIndex).getTypeId();
            HudPainter.drawLightBox(g, 42, 90, 120, 80);
            g.setColor(16777215);
            g.setFont(Resources.smallFont);
            // After a short delay the description panel is drawn over the bottom area
            switch (itemSlot) {
                case 0:
                    if (ItemTable.getExclusiveMember(typeId) > -1) {
                        g.drawString(ItemTable.getTag(ItemTable.getExclusiveMember(typeId)), 42 + 8, 90 + 6, 20);
                    }
                    // The item's own stats from calcItemStat, without any set bonus.
                    statValue = calcItemStat(itemSlot, typeId, 1);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[4], statValue, 42 + 8, 90 + 26 + (80 - 12) / 3);
                    statValue = calcItemStat(itemSlot, typeId, 2);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[5], statValue, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                    // Counts paints. From the 15th paint for slot 0 (the 16th for the other
                    // slots), the strip at (4, 168) is filled black, the marquee is drawn and the
                    // method returns. Values above 100 drop back to 15, so the byte never wraps to
                    // a negative value that would hide the description again.
                    if (++detailTimer >= 15) {
                        if (detailTimer > 100) {
                            detailTimer = 15;
                        }
                        g.setColor(0);
                        g.setClip(4, 168, 168, 32);
                        g.fillRect(4, 168, 168, 32);
                        TextPanel.drawMarquee(g);
                        return;
                    }
                    break;
                case 1:
                    if (ItemTable.getExclusiveMember(typeId) > -1) {
                        g.drawString(ItemTable.getTag(ItemTable.getExclusiveMember(typeId)), 42 + 8, 90 + 6, 20);
                    }
                    statValue = calcItemStat(itemSlot, typeId, 1);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[4], statValue, 42 + 8, 90 + 26 + (80 - 12) / 3);
                    statValue = calcItemStat(itemSlot, typeId, 2);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[1], statValue, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                    if (++detailTimer > 15) {
                        if (detailTimer > 100) {
                            detailTimer = 15;
                        }
                        g.setColor(0);
                        g.setClip(4, 168, 168, 32);
                        g.fillRect(4, 168, 168, 32);
                        TextPanel.drawMarquee(g);
                        return;
                    }
                    break;
                case 2:
                    if (ItemTable.getExclusiveMember(typeId) > -1) {
                        g.drawString(ItemTable.getTag(ItemTable.getExclusiveMember(typeId)), 42 + 8, 90 + 6, 20);
                    }
                    statValue = calcItemStat(itemSlot, typeId, 1);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[6], statValue, 42 + 8, 90 + 26 + (80 - 12) / 3);
                    statValue = calcItemStat(itemSlot, typeId, 2);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[1], statValue, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                    if (++detailTimer > 15) {
                        if (detailTimer > 100) {
                            detailTimer = 15;
                        }
                        g.setColor(0);
                        g.setClip(4, 168, 168, 32);
                        g.fillRect(4, 168, 168, 32);
                        TextPanel.drawMarquee(g);
                        return;
                    }
                    break;
                case 3:
                    if (ItemTable.getExclusiveMember(typeId) > -1) {
                        g.drawString(ItemTable.getTag(ItemTable.getExclusiveMember(typeId)), 42 + 8, 90 + 6, 20);
                    }
                    statValue = calcItemStat(itemSlot, typeId, 1);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[6], statValue, 42 + 8, 90 + 26 + (80 - 12) / 3);
                    statValue = calcItemStat(itemSlot, typeId, 2);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[2], statValue, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                    if (++detailTimer > 15) {
                        if (detailTimer > 100) {
                            detailTimer = 15;
                        }
                        g.setColor(0);
                        g.setClip(4, 168, 168, 32);
                        g.fillRect(4, 168, 168, 32);
                        TextPanel.drawMarquee(g);
                        return;
                    }
                    break;
                case 4:
                    if (ItemTable.getExclusiveMember(typeId) > -1) {
                        g.drawString(ItemTable.getTag(ItemTable.getExclusiveMember(typeId)), 42 + 8, 90 + 6, 20);
                    }
                    statValue = calcItemStat(itemSlot, typeId, 1);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[2], statValue, 42 + 8, 90 + 26 + (80 - 12) / 3);
                    statValue = calcItemStat(itemSlot, typeId, 2);
                    HudPainter.drawIconValue(g, GameResources.ziIcons[7], statValue, 42 + 8, 90 + 26 + ((80 - 12) / 3 << 1));
                    if (++detailTimer > 15) {
                        if (detailTimer > 100) {
                            detailTimer = 15;
                        }
                        g.setColor(0);
                        g.setClip(4, 168, 168, 32);
                        g.fillRect(4, 168, 168, 32);
                        TextPanel.drawMarquee(g);
                        return;
                    }
                    break;
                case 5:
                    // Consumables show their wrapped description at once, without the delay.
                    TextPanel.paintWrapText(g);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Discard confirmation: confirm and back buttons at fixed positions, with the chosen one in
     * red.
     */
    private void drawConfirmDialog(Graphics g, int x, int y, int w, int h) {
        HudPainter.drawDarkBox(g, 45, 57, 86, 90);
        HudPainter.drawLightBox(g, 65, 66, 46, 26);
        HudPainter.drawLightBox(g, 65, 112, 46, 26);
        switch (confirmIndex) {
            case 0:
                HudPainter.drawCenteredText(g, " 确定 ", 16711680, 65, 66, 46, 26);
                HudPainter.drawCenteredText(g, " 返回 ", 16777215, 65, 112, 46, 26);
                return;
            case 1:
                HudPainter.drawCenteredText(g, " 确定 ", 16777215, 65, 66, 46, 26);
                HudPainter.drawCenteredText(g, " 返回 ", 16711680, 65, 112, 46, 26);
                break;
            default:
                break;
        }
    }

    /**
     * Preview for the member picker. Equipment uses the same trial write to member.copy as the
     * equipment list and restores copy afterwards. Consumables show the level change when they
     * give levels, and otherwise hp and mp before and after.
     */
    private void drawItemDetail(Graphics g, byte itemSlot, byte typeId, int x, int y, int w, int h) {
        HudPainter.drawLightBox(g, x, y, w, h);
        LevelStats member = party[selectedMember];
        switch (itemSlot) {
            case 0: {
                statValue = member.effectIndex;
                member.copy[0] = typeId;
                boolean setBonus = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeSpeed(member.type, member.level, member.copy, setBonus);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[4], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + (h - 12) / 3);
                statValue = member.effectParam;
                boolean setBonus2 = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeMagic(member.type, member.level, member.copy, setBonus2);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[5], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + ((h - 12) / 3 << 1));
                member.copy[0] = member.source[0];
                return;
            }
            case 1: {
                statValue = member.effectIndex;
                member.copy[1] = typeId;
                boolean setBonus = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeSpeed(member.type, member.level, member.copy, setBonus);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[4], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + (h - 12) / 3);
                statValue = member.maxHp;
                boolean setBonus2 = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeAttack(member.type, member.level, member.copy, setBonus2);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[1], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + ((h - 12) / 3 << 1));
                member.copy[1] = member.source[1];
                return;
            }
            case 2: {
                statValue = member.defense;
                member.copy[2] = typeId;
                boolean setBonus = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeHealth(member.type, member.level, member.copy, setBonus);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[6], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + (h - 12) / 3);
                statValue = member.maxHp;
                boolean setBonus2 = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeAttack(member.type, member.level, member.copy, setBonus2);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[1], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + ((h - 12) / 3 << 1));
                member.copy[2] = member.source[2];
                return;
            }
            case 3: {
                statValue = member.defense;
                member.copy[3] = typeId;
                boolean setBonus = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeHealth(member.type, member.level, member.copy, setBonus);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[6], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + (h - 12) / 3);
                statValue = member.maxMp;
                boolean setBonus2 = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeDefense(member.type, member.level, member.copy, setBonus2);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[2], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + ((h - 12) / 3 << 1));
                member.copy[3] = member.source[3];
                return;
            }
            case 4: {
                statValue = member.maxMp;
                member.copy[4] = typeId;
                boolean setBonus = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeDefense(member.type, member.level, member.copy, setBonus);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[2], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + (h - 12) / 3);
                statValue = member.speed;
                boolean setBonus2 = LevelStats.isUniform(member.copy);
                statDelta = LevelStats.computeEvasion(member.type, member.level, member.copy, setBonus2);
                HudPainter.drawCompareScore(g, GameResources.ziIcons[7], GameResources.lsNumImages, statValue, statDelta,
                        x + 8, y + 26 + ((h - 12) / 3 << 1));
                member.copy[4] = member.source[4];
                return;
            }
            case 5: {
                byte itemType = ItemInventory.getSlot(itemSlot, listIndex).getTypeId();
                // Category 0 and categories other than 1, 2, 5 and 6 show nothing; those four are
                // the ones keyPressed applies.
                switch (DataTable.getCategory(itemType)) {
                    case 0:
                        return;
                    case 1:
                    case 2:
                    case 5:
                    case 6: {
                        byte levelBonus;
                        // With a level gain only the level line is shown, going from level to
                        // level + bonus, which matches the upgrade done on use.
                        if ((levelBonus = DataTable.getPriority(itemType)) > 0) {
                            statValue = member.level;
                            statDelta = statValue + levelBonus;
                            HudPainter.drawCompareScore(g, GameResources.ziIcons[0], GameResources.lsNumImages, statValue,
                                    statDelta, x + 8, y + 26 + (h - 12) / 3);
                            return;
                        }
                        statValue = member.hp;
                        int maxHp = member.maxHp;
                        // Same flat-plus-percent formula as on use. A result above the maximum is
                        // cut to maxHp, or to 9999 when the sum reaches 9999. Example: hp 180,
                        // maxHp 200 and flat 50 give 230, shown as 200.
                        statDelta = statValue + DataTable.getWidth(itemType) + maxHp * DataTable.getGroup(itemType) / 100;
                        if (statDelta > maxHp) {
                            if (statDelta < 9999) {
                                statDelta = maxHp;
                            } else {
                                statDelta = 9999;
                            }
                        }
                        HudPainter.drawCompareScore(g, GameResources.ziIcons[1], GameResources.lsNumImages, statValue,
                                statDelta, x + 8, y + 26 + (h - 12) / 3);
                        statValue = member.mp;
                        int maxMp = member.maxMp;
                        statDelta = statValue + DataTable.getHeight(itemType) + maxMp * DataTable.getTag(itemType) / 100;
                        if (statDelta > maxMp) {
                            if (statDelta < 9999) {
                                statDelta = maxMp;
                            } else {
                                statDelta = 9999;
                            }
                        }
                        HudPainter.drawCompareScore(g, GameResources.ziIcons[2], GameResources.lsNumImages, statValue,
                                statDelta, x + 8, y + 26 + ((h - 12) / 3 << 1));
                        return;
                    }
                    default:
                        return;
                }
            }
            default:
                break;
        }
    }

    /**
     * Draws the two visible mission rows starting at scrollBase. The cursor color and the
     * scrollbar at x 165 to 169 appear only when showCursor is set.
     */
    private void drawTaskRows(Graphics g, int x, int y, int w, int h, int rows, boolean showCursor) {
        g.setFont(Resources.smallFont);
        for (int row = 0; row < 2; row++) {
            if (showCursor && row + scrollBase == listIndex) {
                textColor = 16711680;
            } else {
                textColor = 16777215;
            }
            byte missionId;
            // A negative id from packageIdAt means no mission in that row, and "无任务" is drawn
            // instead of a title.
            if ((missionId = ItemInventory.packageIdAt(row + scrollBase)) < 0) {
                HudPainter.drawCenteredText(g, "无任务", textColor, 13, 30 + (row << 5), 150, 26);
            } else {
                HudPainter.drawCenteredText(g, MissionLoader.getTitle(missionId), textColor, 13, 30 + (row << 5), 150, 26);
            }
        }
        if (showCursor) {
            g.setColor(16763904);
            g.drawLine(167, 30, 167, 170);
            g.setColor(13408563);
            g.fillRect(165, 30 + scrollY, 5, rowHeight + 1);
        }
    }

    /**
     * Bonus an equipped item gives, as shown under the portrait. stat 1 or 2 chooses one of two
     * ItemTable values per slot, and when the member's uniform flag is set a second value is
     * added. Example for a weapon: with uniform set it is getDamage + getAttack, without it just
     * getAttack. Unknown slots or stats give 0.
     */
    private int calcEquipBonus(int member, int itemSlot, int itemId, int stat) {
        int value = 0;
        switch (itemSlot) {
            case 0:
                switch (stat) {
                    case 1:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getDamage(itemId);
                        }
                        value += ItemTable.getAttack(itemId);
                        break;
                    case 2:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getTypeCode(itemId);
                        }
                        value += ItemTable.getCooldown(itemId);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (stat) {
                    case 1:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getDamage(itemId);
                        }
                        value += ItemTable.getAttack(itemId);
                        break;
                    case 2:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getDuration(itemId);
                        }
                        value += ItemTable.getSpeed(itemId);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (stat) {
                    case 1:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getHitRate(itemId);
                        }
                        value += ItemTable.getDefense(itemId);
                        break;
                    case 2:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getDuration(itemId);
                        }
                        value += ItemTable.getSpeed(itemId);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (stat) {
                    case 1:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getHitRate(itemId);
                        }
                        value += ItemTable.getDefense(itemId);
                        break;
                    case 2:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getRadius(itemId);
                        }
                        value += ItemTable.getRange(itemId);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (stat) {
                    case 1:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getRadius(itemId);
                        }
                        value += ItemTable.getRange(itemId);
                        break;
                    case 2:
                        if (party[member].uniform) {
                            value = 0 + ItemTable.getSubType(itemId);
                        }
                        value += ItemTable.getCost(itemId);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * The item's own value for stat 1 or 2 of a slot, using the same base getters as
     * calcEquipBonus without the uniform part. Other slots or stats give 0.
     */
    private static int calcItemStat(int itemSlot, int itemId, int stat) {
        int value = 0;
        switch (itemSlot) {
            case 0:
                switch (stat) {
                    case 1:
                        value = 0 + ItemTable.getAttack(itemId);
                        break;
                    case 2:
                        value = 0 + ItemTable.getCooldown(itemId);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (stat) {
                    case 1:
                        value = 0 + ItemTable.getAttack(itemId);
                        break;
                    case 2:
                        value = 0 + ItemTable.getSpeed(itemId);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (stat) {
                    case 1:
                        value = 0 + ItemTable.getDefense(itemId);
                        break;
                    case 2:
                        value = 0 + ItemTable.getSpeed(itemId);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (stat) {
                    case 1:
                        value = 0 + ItemTable.getDefense(itemId);
                        break;
                    case 2:
                        value = 0 + ItemTable.getRange(itemId);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (stat) {
                    case 1:
                        value = 0 + ItemTable.getRange(itemId);
                        break;
                    case 2:
                        value = 0 + ItemTable.getCost(itemId);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Puts the bag item at index into the selected member's slot. An item reserved for another
     * member (getExclusiveMember not -1 and not equal to selectedMember) is refused with a message
     * and nothing changes. So is an item whose getCategory exceeds the member's level. On success
     * the page goes to mode 1 with the selection reset.
     */
    private void equipItem(byte itemSlot, int index) {
        Item item = ItemInventory.getSlot(itemSlot, index);
        if (party[selectedMember].source[itemSlot] < 0) {
            if (ItemTable.getExclusiveMember(item.getTypeId()) > -1 && ItemTable.getExclusiveMember(item.getTypeId()) != selectedMember) {
                GameController.resources.addLine(" 专用人物限制 ");
                GameController.resources.setVisible(true);
                return;
            }
            if (ItemTable.getCategory(item.getTypeId()) > party[selectedMember].level) {
                GameController.resources.addLine(" 等级限制 ");
                GameController.resources.setVisible(true);
                return;
            }
            // Empty slot: the type id moves into source and one unit leaves the bag. upgrade at
            // the same level then recomputes the member's stats with the item.
            party[selectedMember].source[itemSlot] = item.getTypeId();
            ItemInventory.removeItemAt(itemSlot, listIndex, 1);
            party[selectedMember].upgrade(party[selectedMember].level);
            GameController.resources.addLine(" 装备成功 ");
            GameController.resources.setVisible(true);
        } else {
            if (ItemTable.getExclusiveMember(item.getTypeId()) > -1 && ItemTable.getExclusiveMember(item.getTypeId()) != selectedMember) {
                GameController.resources.addLine(" 专用人物限制 ");
                GameController.resources.setVisible(true);
                return;
            }
            if (ItemTable.getCategory(item.getTypeId()) > party[selectedMember].level) {
                GameController.resources.addLine(" 等级限制 ");
                GameController.resources.setVisible(true);
                return;
            }
            // Occupied slot: swap. The new item is removed before the old one is added back, so
            // the index still points at the chosen stack when the removal happens.
            byte previous = party[selectedMember].source[itemSlot];
            party[selectedMember].source[itemSlot] = item.getTypeId();
            ItemInventory.removeItemAt(itemSlot, index, 1);
            ItemInventory.addItem(itemSlot, previous, 1);
            // Recomputes the member's stats at the unchanged level with the new item in place.
            party[selectedMember].upgrade(party[selectedMember].level);
            GameController.resources.addLine(" 装备成功 ");
            GameController.resources.setVisible(true);
        }
        // Success returns to mode 1. resetSelection also moves the slot cursor back to 0.
        mode = 1;
        resetSelection();
    }
}
