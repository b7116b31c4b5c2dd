/*
 * Shows three save slots and either loads the chosen slot into the game or writes the current game
 * into it, keeping everything in one MIDP record store. Record 1 holds the three slot summaries as
 * UTF strings, and records 2 to 4 hold the save data, so slot n maps to record n + 2. loadInfo
 * opens the store and fills the summaries. After that, handleKey drives a small state machine,
 * paint draws it, and tick does the actual record I/O once handleKey has set pendingSave. The
 * static readMode picks load or save behaviour, and the static scene picks where leaveScreen goes
 * afterwards.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveSlotScreen {
    /**
     * Static and shared by every use of the screen: true makes handleKey, paint and tick follow
     * the load path, false the save path.
     */
    private static boolean readMode = true;
    private static SaveSlotScreen instance;
    /**
     * Opened by openStore and closed by closeStore; storeOpen mirrors that, so tick opens the
     * store only when it is not already open.
     */
    private static RecordStore recordStore;
    private static boolean storeOpen = false;

    /**
     * Read by leaveScreen: 0 and 2 trigger calls, and any other value leaves without calling
     * anything.
     */
    private static byte scene = 0;
    /**
     * In save mode 0 is browsing, 1 the overwrite confirmation, 2 saving and 3 saved. In load mode
     * 0 is browsing and 1 the loading or no-save message.
     */
    private byte state = 0;
    /**
     * Selected slot, kept in 0..2 by the wrapping in handleKey; tick also derives the record id
     * from it as cursor + 2.
     */
    private byte cursor = 0;
    private int highlightColor = 0;
    /**
     * In load mode, first whether the chosen slot has a summary and then, after tick, whether the
     * load succeeded; paint uses it to choose between the loading and the no-save message.
     */
    private boolean slotFilled = false;
    /**
     * Set by handleKey to ask tick to perform the record I/O on a following tick.
     */
    private boolean pendingSave = false;
    /**
     * True after a save reached the store; tick keeps the state at 3 while it stays set.
     */
    private boolean justSaved = false;
    /**
     * Decremented once per tick while pendingSave is set, and the I/O runs once it is at most 10.
     * From 0 the first tick gives -1, so the I/O runs at once; a start of 15 would run on the
     * fifth tick.
     */
    private byte saveCountdown = 0;
    private GameView sceneManager;
    /**
     * Index 0 is the header, 1 to 3 are the save overlays, 4 and 6 the load overlays, and 5 is
     * drawn in empty slots.
     */
    private String[] labels = new String[]{
        "上下选择条目", "存储中...", "存储成功", "确定覆盖?", "无可用存档", "空", "读取中..."
    };
    /**
     * The literal 空 marks an empty slot: handleKey and paint compare against it, and these
     * defaults are what loadInfo writes into a newly created store.
     */
    private String[] slots = new String[]{"空", "空", "空"};
    private Calendar calendar;
    private Date date;

    private SaveSlotScreen() {
        this.sceneManager = GameView.getInstance();
        this.calendar = Calendar.getInstance();
        // Fixed to GMT+8 so the timestamp in a save summary does not depend on the device's
        // default time zone.
        this.calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        this.date = new Date();
    }

    /**
     * Lazily creates the single instance; leaveScreen reads the static instance, so this must have
     * been called before any key reaches the screen.
     */
    public static SaveSlotScreen getInstance() {
        if (instance == null) {
            instance = new SaveSlotScreen();
        }
        return instance;
    }

    /**
     * Returns to browsing slot 0 with no pending request; used after a successful load from scene
     * 0 and on the first key after a save.
     */
    private void resetState() {
        this.saveCountdown = 0;
        this.state = 0;
        this.cursor = 0;
        this.slotFilled = false;
        this.pendingSave = false;
        this.justSaved = false;
    }

	/**
	 * Leaves the store open on return, so a following tick reuses it instead of reopening it.
	 */
	public final void loadInfo() {
        // Record 1 holds the slot summaries, records 2 to 4 hold the saves
        openStore();
        Object data = null;
        try {
            Log.log(" iam in loadinfo 1");
            // Throws InvalidRecordIDException when record 1 does not exist, which is how a newly
            // created store is detected.
            data = recordStore.getRecord(1);
            Log.log(" iam in loadinfo 2");
        }
        catch (RecordStoreNotOpenException re) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + re);
            re.printStackTrace();
            Log.newLine();
            return;
        }
        catch (InvalidRecordIDException ier) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ier);
            ier.printStackTrace();
            Log.newLine();
            // The store is new: create the summary record and the three save records
            byte[] placeholder = new byte[1];
            Log.log(" iam in loadinfo 3");
            try {
                // In a new store these four calls return ids 1 to 4 in order, which the fixed
                // record ids used elsewhere rely on.
                Log.logInt(recordStore.addRecord(placeholder, 0, placeholder.length));
                Log.logInt(recordStore.addRecord(placeholder, 0, placeholder.length));
                Log.logInt(recordStore.addRecord(placeholder, 0, placeholder.length));
                Log.logInt(recordStore.addRecord(placeholder, 0, placeholder.length));
                // Writes the default summaries into record 1 while the store is still open, so the
                // next loadInfo finds real data.
                this.saveSlots();
                return;
            }
            catch (RecordStoreNotOpenException rne) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rne);
                rne.printStackTrace();
                Log.newLine();
                return;
            }
            catch (RecordStoreFullException rfe) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rfe);
                rfe.printStackTrace();
                Log.newLine();
                return;
            }
            catch (RecordStoreException re) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + re);
                re.printStackTrace();
                Log.newLine();
                return;
            }
        }
        catch (RecordStoreException re) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + re);
            re.printStackTrace();
            Log.newLine();
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream((byte[])data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Every writeUTF starts with a 2-byte length, so a record under 2 bytes can only be
            // the placeholder. If reading fails partway, the remaining slots keep their previous
            // values.
            if (((byte[])data).length >= 2) {
                for (byte i = 0; i < this.slots.length; ++i) {
                    this.slots[i] = dis.readUTF();
                }
            }
        }
        catch (IOException ioe) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioe);
            ioe.printStackTrace();
            Log.newLine();
        }
        finally {
            try {
                bais.close();
                dis.close();
            }
            catch (IOException ioe3) {
                ioe3.printStackTrace();
                Log.log("IOException    ^^^^    " + ioe3);
            }
        }
    }

    public static void setReadMode(boolean mode) {
        readMode = mode;
    }

    public static void setScene(byte sceneId) {
        scene = sceneId;
    }

    // Keypad 2, 8 and 5 work as up, down and select
    public final void handleKey(int keyCode) {
        // In load mode only state 0 reacts to navigation; states 1 and 2 wait for tick or for the
        // no-save message to be dismissed.
        if (readMode) {
            switch (this.state) {
                case 0: {
                    if (keyCode == GameConfig.keyUp || keyCode == 50) {
                        // Wraps upward: from 0 the byte becomes -1 and is reset to 2.
                        this.cursor = (byte)(this.cursor - 1);
                        if (this.cursor > -1) {
                            this.cursor = this.cursor;
                        } else {
                            this.cursor = 2;
                        }
                        return;
                    }
                    if (keyCode == GameConfig.keyDown || keyCode == 56) {
                        // Wraps downward: 2 + 1 = 3 fails the check and becomes 0.
                        this.cursor = (byte)(this.cursor + 1);
                        if (this.cursor < 3) {
                            this.cursor = this.cursor;
                        } else {
                            this.cursor = 0;
                        }
                        return;
                    }
                    // A key other than the select keys matters only if it is the right soft key,
                    // which leaves the screen.
                    if (keyCode != GameConfig.keySoftLeft && keyCode != GameConfig.keyFire && keyCode != 53) {
                        if (keyCode == GameConfig.keySoftRight) {
                            leaveScreen();
                        }
                        return;
                    }
                    // A filled slot queues a load for tick. An empty one queues nothing, so state
                    // 1 then shows the no-save message until the next key.
                    if (!this.slots[this.cursor].equals("空")) {
                        this.slotFilled = true;
                        this.pendingSave = true;
                    } else {
                        this.slotFilled = false;
                    }
                    this.state = 1;
                    return;
                }
                case 1: {
                    // Keys are ignored while a load is pending; after the no-save message, any key
                    // returns to browsing.
                    if (!this.slotFilled) {
                        this.state = 0;
                    }
                    return;
                }
                case 2: {
                    return;
                }
            }
            return;
        }
        // Save mode: the same cursor handling, then confirmation and saving states.
        switch (this.state) {
            case 0: {
                if (keyCode == GameConfig.keyUp || keyCode == 50) {
                    this.cursor = (byte)(this.cursor - 1);
                    if (this.cursor > -1) {
                        this.cursor = this.cursor;
                    } else {
                        this.cursor = 2;
                    }
                    return;
                }
                if (keyCode == GameConfig.keyDown || keyCode == 56) {
                    this.cursor = (byte)(this.cursor + 1);
                    if (this.cursor < 3) {
                        this.cursor = this.cursor;
                    } else {
                        this.cursor = 0;
                    }
                    return;
                }
                // Selecting a filled slot asks for overwrite confirmation first; an empty slot is
                // saved at once.
                if (keyCode == GameConfig.keySoftLeft || keyCode == GameConfig.keyFire || keyCode == 53) {
                    if (!this.slots[this.cursor].equals("空")) {
                        this.state = 1;
                    } else {
                        this.state = 2;
                        this.pendingSave = true;
                    }
                    return;
                }
                if (keyCode == GameConfig.keySoftRight) {
                    leaveScreen();
                }
                return;
            }
            case 1: {
                // Confirming queues the save; the right soft key goes back to browsing without
                // writing anything.
                if (keyCode == GameConfig.keySoftLeft || keyCode == GameConfig.keyFire || keyCode == 53) {
                    this.state = 2;
                    this.pendingSave = true;
                    return;
                }
                if (keyCode == GameConfig.keySoftRight) {
                    this.state = 0;
                }
                return;
            }
            // Keys are ignored while the save is pending, so it cannot be queued twice.
            case 2: {
                return;
            }
            // Any key after the saved message returns to browsing slot 0.
            case 3: {
                this.resetState();
                return;
            }
        }
        return;
    }

    // Leaves the slot screen for the scene that opened it
    private static void leaveScreen() {
        switch (scene) {
            case 0:
                // pendingSave is still set here only when tick calls this after a successful load,
                // so that case resets the screen and calls MenuScreen.startGame; otherwise
                // MenuScreen.returnToMenu is called.
                if (instance.pendingSave) {
                    instance.resetState();
                    MenuScreen.startGame();
                    return;
                }
                MenuScreen.returnToMenu();
                return;
            // Scene 2 calls GameController.refresh and leaves this screen's fields as they are.
            case 2:
                GameController.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the 176 by 204 backdrop, then the three slot boxes, then the overlay for the current
     * state, so overlays sit on top of the list.
     */
    public final void paint(Graphics g) {
        HudPainter.drawDarkBox(g, 0, 0, 176, 204);
        g.setFont(Resources.smallFont);
        g.setColor(0xFFFFFF);
        g.drawString(this.labels[0], GameConfig.halfWidth, 4, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Resources.smallFont);
        for (byte i = 0; i < 3; ++i) {
            int y = 0;
            // Boxes are 48 pixels high on a 52-pixel pitch starting at 24, which puts the slots at
            // y 24, 76 and 128.
            y = 24 + i * 52;
            HudPainter.drawLightBox(g, 17, y, 142, 48);
            // The selected slot is drawn in red and the others in white; the field holds the
            // colour only for this loop.
            if (this.cursor == i) {
                this.highlightColor = 0xFF0000;
            } else {
                this.highlightColor = 0xFFFFFF;
            }
            int y2 = 0;
            y2 = 24 + i * 52;
            if (this.slots[i].equals("空")) {
                HudPainter.drawCenteredText(g, this.labels[5], this.highlightColor, 17, y2, 142, 48);
                continue;
            }
            // Filled slots show their summary, wrapped into the box with a 2-pixel left inset and
            // 2 pixels less height.
            TextPanel.drawWrappedText(g, this.slots[i], this.highlightColor, 19, y2, 142, 46);
        }
        // Soft key icons in the bottom corners of the screen.
        HudPainter.drawIconP(g, 3, 201, 173, 201);
        HudPainter.drawIconQ(g, 3, 201, 173, 201);
        // Load mode draws an overlay only in state 1: the no-save message if the slot was empty or
        // failed to load, otherwise the loading message.
        if (readMode) {
            switch (this.state) {
                case 1: {
                    if (!this.slotFilled) {
                        HudPainter.drawDarkBox(g, 28, 90, 120, 32);
                        HudPainter.drawCenteredText(g, this.labels[4], 0xFF0000, 28, 90, 120, 32);
                    } else {
                        HudPainter.drawDarkBox(g, 28, 90, 120, 32);
                        HudPainter.drawCenteredText(g, this.labels[6], 0xFF0000, 28, 90, 120, 32);
                    }
                    return;
                }
            }
            return;
        }
        switch (this.state) {
            case 1: {
                // The confirmation box is taller than the other overlays to make room for its own
                // pair of soft key icons below the text.
                HudPainter.drawDarkBox(g, 28, 42, 120, 120);
                HudPainter.drawCenteredText(g, this.labels[3], 0xFF0000, 28, 42, 120, 98);
                HudPainter.drawIconP(g, 30, 160, 146, 160);
                HudPainter.drawIconQ(g, 30, 160, 146, 160);
                return;
            }
            case 2: {
                HudPainter.drawDarkBox(g, 28, 90, 120, 32);
                HudPainter.drawCenteredText(g, this.labels[1], 0xFF0000, 28, 90, 120, 32);
                return;
            }
            case 3: {
                HudPainter.drawDarkBox(g, 28, 90, 120, 32);
                HudPainter.drawCenteredText(g, this.labels[2], 0xFF0000, 28, 90, 120, 32);
                return;
            }
        }
    }

	/**
	 * Called once per frame; it does nothing until pendingSave is set and the countdown has
	 * reached 10, then performs one load or save.
	 */
	public final void tick() {
        byte[] bArr = null;
        if (readMode) {
            if (this.pendingSave) {
                --this.saveCountdown;
                if (this.saveCountdown <= 10) {
                    if (!storeOpen) {
                        openStore();
                    }
                    // Slot 0 reads record 2 and slot 2 reads record 4.
                    int recordId = this.cursor + 2;
                    ByteArrayInputStream bais = null;
                    DataInputStream dis = null;
                    // Cleared first so that any exception below leaves it false and sends the code
                    // down the failure path.
                    this.slotFilled = false;
                    try {
                        bArr = recordStore.getRecord(recordId);
                        bais = new ByteArrayInputStream(bArr);
                        dis = new DataInputStream(bais);
                        // Inventory and progress are cleared before reading. The four loads must
                        // read in exactly the order the save branch writes: GameController,
                        // GameState, ItemInventory, GameProgress.
                        ItemInventory.clearAll();
                        GameProgress.reset();
                        GameController.loadGame(dis);
                        GameState.loadState(dis);
                        ItemInventory.load(dis);
                        GameProgress.load(dis);
                        this.slotFilled = true;
                    }
                    catch (RecordStoreNotOpenException rne) {
                        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rne);
                        rne.printStackTrace();
                        Log.newLine();
                    }
                    catch (InvalidRecordIDException ier) {
                        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ier);
                        ier.printStackTrace();
                        Log.newLine();
                    }
                    catch (RecordStoreException re) {
                        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + re);
                        re.printStackTrace();
                        Log.newLine();
                    }
                    catch (IOException ioe) {
                        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioe);
                        ioe.printStackTrace();
                        Log.newLine();
                    }
                    finally {
                        try {
                            if (bais != null) {
                                bais.close();
                                dis.close();
                            }
                        }
                        catch (IOException ioe) {
                            ioe.printStackTrace();
                            System.out.println("IOException ^^^^ " + ioe);
                        }
                    }
                    // The store is closed after each load; the next request reopens it through the
                    // storeOpen check.
                    closeStore();
                    if (this.slotFilled) {
                        leaveScreen();
                    } else {
                        // the save could not be read: "no save", and a new game starts afresh
                        this.pendingSave = false;
                        // The inventory and progress were already cleared and may be partly
                        // overwritten, so the game data is rebuilt from defaults. Because
                        // slotFilled is false, paint shows the no-save message.
                        GameProgress.reset();
                        GameConfig.loadConfig();
                        EnemyData.load();
                        ItemInventory.init();
                        GameState.activeActorCount = 0;
                        GameState.initActors();
                        GameConfig.loadedFromSave = false;
                    }
                }
            }
        } else {
            if (this.pendingSave) {
                --this.saveCountdown;
                if (this.saveCountdown <= 10) {
                    if (!storeOpen) {
                        openStore();
                    }
                    // Same slot-to-record mapping as the load branch.
                    int recordId = this.cursor + 2;
                    this.justSaved = false;
                    bArr = null;
                    String slotInfo = null;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    try {
                        // The two returned strings form the start of the slot summary, while all
                        // four calls write the binary save into dos in the order the load branch
                        // reads it.
                        String gameData = GameController.saveGame(dos);
                        String stateData = GameState.saveState(dos);
                        slotInfo = gameData + stateData;
                        ItemInventory.save(dos);
                        GameProgress.save(dos);
                        dos.flush();
                        baos.flush();
                        bArr = baos.toByteArray();
                        this.date.setTime(System.currentTimeMillis());
                        this.calendar.setTime(this.date);
                        StringBuffer sb = new StringBuffer();
                        // Appends the month (Calendar.MONTH is zero-based, hence + 1), a
                        // separator, the day, another separator and the hour. For 7 March at 14:05
                        // the numbers appended are 3, 7, 14 and then 05.
                        sb.append(slotInfo).append(this.calendar.get(Calendar.MONTH) + 1).append("\u6708").append(this.calendar.get(Calendar.DAY_OF_MONTH)).append("\u65e5\u3000").append(this.calendar.get(Calendar.HOUR_OF_DAY)).append(":");
                        // Minutes under 10 get a leading zero, so 14:05 is not shown as 14:5; the
                        // hour is not padded.
                        if (this.calendar.get(Calendar.MINUTE) < 10) {
                            sb.append("0").append(this.calendar.get(Calendar.MINUTE));
                        } else {
                            sb.append(this.calendar.get(Calendar.MINUTE));
                        }
                        slotInfo = sb.toString();
                        Log.log(" summ=" + slotInfo);
                    }
                    catch (IOException ioe) {
                        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioe);
                        ioe.printStackTrace();
                        Log.newLine();
                    }
                    finally {
                        try {
                            dos.close();
                            baos.close();
                        }
                        catch (IOException ioe) {
                            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioe);
                            ioe.printStackTrace();
                            Log.newLine();
                        }
                    }
                    try {
                        // The in-memory summary and record 1 are updated only after this write
                        // succeeds, so a failed write keeps the slot's old summary.
                        recordStore.setRecord(recordId, bArr, 0, bArr.length);
                        Log.log(" iam here 9");
                        this.slots[recordId - 2] = slotInfo;
                        this.justSaved = true;
                        this.saveSlots();
                    }
                    catch (RecordStoreNotOpenException rne) {
                        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rne);
                        rne.printStackTrace();
                        Log.newLine();
                    }
                    catch (RecordStoreFullException rfe) {
                        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rfe);
                        rfe.printStackTrace();
                        Log.newLine();
                    }
                    catch (RecordStoreException re) {
                        Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + re);
                        re.printStackTrace();
                        Log.newLine();
                    }
                    // The store is closed and the request cleared whether or not the write worked.
                    closeStore();
                    this.pendingSave = false;
                    if (!this.justSaved) {
                        // not saved: back to the slots, the slot as it was
                        this.state = 0;
                    }
                }
            }
            // Runs on every save-mode tick, so the saved message stays until a key makes
            // resetState clear justSaved.
            if (this.justSaved) {
                this.state = 3;
            }
        }
    }

    /**
     * Opens the store, creating it if needed. On failure, recordStore keeps its previous value and
     * storeOpen is not set.
     */
    private static void openStore() {
        try {
            recordStore = RecordStore.openRecordStore("SpicyRedCliff", true);
            storeOpen = true;
        }
        catch (RecordStoreFullException rfe) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rfe);
            rfe.printStackTrace();
            Log.newLine();
        }
        catch (RecordStoreNotFoundException rnfe) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rnfe);
            rnfe.printStackTrace();
            Log.newLine();
        }
        catch (RecordStoreException re) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + re);
            re.printStackTrace();
            Log.newLine();
        }
    }

    /**
     * storeOpen is cleared only when the close succeeds.
     */
    private static void closeStore() {
        try {
            recordStore.closeRecordStore();
            storeOpen = false;
        }
        catch (RecordStoreNotOpenException rne) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rne);
            rne.printStackTrace();
            Log.newLine();
        }
        catch (RecordStoreException re) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + re);
            re.printStackTrace();
            Log.newLine();
        }
    }

    /**
     * Writes the three summaries with writeUTF into record 1 in slot order, matching the readUTF
     * loop in loadInfo. Each string takes a 2-byte length plus its modified UTF-8 bytes, so three
     * 空 summaries take 3 × (2 + 3) = 15 bytes. Both callers run while the store is open.
     */
    private void saveSlots() {
        byte[] bArr = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (byte i = 0; i < this.slots.length; ++i) {
                dos.writeUTF(this.slots[i]);
            }
            dos.flush();
            baos.flush();
            bArr = baos.toByteArray();
        }
        catch (IOException ioe) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioe);
            ioe.printStackTrace();
            Log.newLine();
        }
        finally {
            try {
                dos.close();
                baos.close();
            }
            catch (IOException ioe) {
                Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + ioe);
                ioe.printStackTrace();
                Log.newLine();
            }
        }
        try {
            // Replaces record 1 in place; the record must already exist, which loadInfo ensures
            // for a new store.
            recordStore.setRecord(1, bArr, 0, bArr.length);
        }
        catch (RecordStoreNotOpenException rne) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rne);
            rne.printStackTrace();
            Log.newLine();
        }
        catch (RecordStoreFullException rfe) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + rfe);
            rfe.printStackTrace();
            Log.newLine();
        }
        catch (RecordStoreException re) {
            Log.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + re);
            re.printStackTrace();
            Log.newLine();
        }
    }
}
