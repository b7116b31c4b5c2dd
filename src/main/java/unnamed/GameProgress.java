/*
 * Records game progress in two static tables that every method shares: which treasure boxes are
 * opened, keyed by map and box number, and a byte count for each named event. The check and mark
 * methods read and write these tables during play. save writes both tables to a stream, load reads
 * them back in the same order, and reset empties them. load adds entries to the tables as they
 * stand, so progress from an earlier game stays unless reset runs first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class GameProgress {

    /**
     * Only the presence of a key matters, and every stored value is an empty string; map 3, box 7
     * is held under the key "3_7".
     */
    private static Hashtable openedBoxes=new Hashtable();
    private static Hashtable eventCounts=new Hashtable();

    private GameProgress(){};

    public static final boolean isBoxOpened( int map, int id ){
        // Builds the same map_id key that markBoxOpened stores, so both must keep this format for
        // a box to be found.
        if (openedBoxes.containsKey(new StringBuffer(String.valueOf(map)).append("_").append(id).toString() )) {
            Log.log("检测宝箱:" + map
                    + "_" + id + "已经打开");
            return true;
        } else { // this box hasn't been recorded as opened
            Log.log("检测宝箱:" + map
                    + "_" + id + "未被打开");
        }
        return false;
    }

    public static final void markBoxOpened( int chunkId, int boxId ) {
        openedBoxes.put(new StringBuffer(String.valueOf(chunkId)).append("_").append(boxId).toString(), "");
        Log.log("宝箱:" + chunkId + "_" + boxId
                + "被记录");
    }

    /**
     * An unknown flag and a stored count of 0 both return 0.
     */
    public static final byte getEventCount( String eventFlag ){
        if( eventCounts.containsKey(eventFlag) ){
            byte eCount = ((Byte)eventCounts.get(eventFlag)).byteValue();
            Log.log("检测事件:" + eventFlag + "已经发生 "
                    + eCount + " 次");
            return eCount;
        }
        Log.log("检测事件:" + eventFlag + "没有发生");
        return 0;
    }

    public static final void countEvent(String eventFlag){
        if(getEventCount( eventFlag ) > 0){
            byte oldCount = ((Byte)eventCounts.get(eventFlag)).byteValue();
            if( oldCount == 127){
                Log.log(" 警告~!!!  事件:" + eventFlag + "执行次数已经到达极限127次!将会归零!");
            }
            // Counts stop at the byte maximum: 126 becomes 127, and 127 wraps to 0 with the
            // warning above. The next call then stores 1, because getEventCount reports 0 and the
            // else branch runs.
            eventCounts.put(eventFlag, new Byte(((byte)(oldCount == 127 ? 0 : oldCount + 1))));
        }else{
            eventCounts.put(eventFlag, new Byte((byte)1));
        }
    }

    /**
     * Entries are put into the existing tables without clearing them first, so a key already
     * present keeps its slot and only its value is replaced.
     */
    public static final void load( DataInputStream in ) throws IOException{
        int chestsNum=in.readInt();
        for (int i = 0; i < chestsNum; i++) {
            String chunkId=in.readUTF();
            openedBoxes.put(chunkId,"");
        }
        int eventNum=in.readInt();
        for (int i = 0; i < eventNum; i++) {
            String eventFlag=in.readUTF();
            byte eCount=in.readByte();
            eventCounts.put(eventFlag,new Byte(eCount));
        }
        Log.log( " GameProgress has been loaded !" );
    }

    public static final void save( DataOutputStream o ) throws IOException{
        // Stream layout: an int box count and each key as UTF, then an int event count and each
        // name as UTF followed by its count as one byte.
        o.writeInt(openedBoxes.size());
        Enumeration keys=openedBoxes.keys();
        while (keys.hasMoreElements()) {
            // Keys come back as Object, and appending one to a StringBuffer gives its String form
            // for writeUTF. Hashtable enumeration order is not fixed, so entry order in the stream
            // can differ between saves, and load does not depend on it.
            String chunkId=new StringBuffer().append(keys.nextElement()).toString();
            o.writeUTF(chunkId);
        }
        o.writeInt(eventCounts.size());
        keys=eventCounts.keys();
        String eventFlag=null;
        byte eCount=0;
        while (keys.hasMoreElements()) {
            String key=new StringBuffer().append(keys.nextElement()).toString();
            eventFlag=key;
            eCount=((Byte)eventCounts.get(key)).byteValue();
            o.writeUTF(eventFlag);
            o.writeByte(eCount);
        }
        Log.log( " GameProgress has been saved!" );
    }

    public static final void reset(){
        openedBoxes.clear();
        eventCounts.clear();
        System.gc();
    }

}
