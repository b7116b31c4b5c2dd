/*
 * Holds the inventory as six static Vectors of Item slots, one per bag number 0..5, plus a Vector
 * of Byte ids for plot key items. init must run before anything else, since every bag is null
 * until then; it rebuilds the bags from the triples stored by setPackageArgs. addItem stacks
 * counts up to 99 per slot and keeps slots of one type next to each other, while changeCount and
 * removeItemAt take counts away and drop emptied slots. save writes seven int blocks, six bags
 * then the key ids, and load replays them through addItem and addPackageId.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 封装游戏中各种道具的存取,删除,增加,和一些查询操作
 */
public final class ItemInventory {
	/**背包的种类*/
	public static final int PACKAGE_TYPE_WEAPON = 0;
	public static final int PACKAGE_TYPE_HAT = 1;
	public static final int PACKAGE_TYPE_ARMOR =2;
	public static final int PACKAGE_TYPE_SHOES =3;
	public static final int PACKAGE_TYPE_ACCESSORY = 4;
	/**
	 * The bag numbers double as block indexes in save and load: PACKAGE_TYPE_ITEM+1, six, is the
	 * bag count and also the index of the key-id block.
	 */
	public static final int PACKAGE_TYPE_ITEM = 5;
	
	/**
	 * 各背包的道具槽列表，以及情节关键道具ID列表
	 */
	private static Vector weapons, hats, armors, shoes, accessories, items, packageIds;
	/**
	 * 用来当作背包的构造参数，此变量为一个String数组，有3*N个元素，从头开始每3个元素代表个道具，
	 * 其中第1位为道具所在的背包，第2位为道具种类，第3位为道具的数量
	 */
	private static String[] packageArgs;
	
	
	private ItemInventory(){}
	
	/**
	 * Assigns fresh Vectors, so a Vector fetched earlier through getList no longer reflects the
	 * bags; clearAll empties in place instead.
	 */
	public static void init(){
		weapons = new Vector();
		hats = new Vector();
		armors = new Vector();
		shoes = new Vector();
		accessories = new Vector();
		items = new Vector();
		
		packageIds = new Vector();
		
		// Each triple goes through addItem, so counts must be 1..99; for example 5, 3, 10 puts ten
		// of type 3 into the item bag. With no args every bag starts empty.
		if(packageArgs != null){
			int tempType = 0;
			int tempId =0;
			for(byte i = 0;i<packageArgs.length;i+=3){
				//每3个元素为一项，分别代表该项放入哪个背包，道具的种类，以及道具的数量
				tempType = Integer.parseInt(packageArgs[i]);
				tempId = Integer.parseInt(packageArgs[i+1]);
				addItem(tempType, tempId,Integer.parseInt(packageArgs[i+2]));
			}
		}
	}
	/**
	 * 设置背包的初始配置信息，在init时使用
	 * @param src 装有配置信息的String数组
	 */
	public static void setPackageArgs(String[] src){
		packageArgs = src;
	}
	
	/**
	 * Empties the existing Vectors rather than replacing them, so lists held by the interface stay
	 * live; init must have run first.
	 */
	public static void clearAll(){
		hats.removeAllElements();
		weapons.removeAllElements();
		armors.removeAllElements();
		shoes.removeAllElements();
		accessories.removeAllElements();
		items.removeAllElements();
		packageIds.removeAllElements();
		
		System.gc();
	}
	
	/**
	 * 快捷地增加各种道具的方法
	 * @param packageId 即所在的背包
	 * @param typeId 即道具的种类
	 * @param addCount  增加的数量
	 */
	public static void addItem(int packageId, int typeId,int addCount){
		// Counts outside 1..99 throw BadArgumentException before any bag is touched.
		if(addCount > 99 || addCount < 1)
			throw new BadArgumentException("\u9053\u5177\u589e\u52a0\u6570\u91cf\u6709\u8bef~!");
		Vector temp = null;
		switch(packageId){
			case PACKAGE_TYPE_WEAPON: temp = weapons;
				break;
			case PACKAGE_TYPE_HAT: temp = hats;
				break;
			case PACKAGE_TYPE_ARMOR: temp = armors;
				break;
			case PACKAGE_TYPE_SHOES: temp = shoes;
				break;
			case PACKAGE_TYPE_ACCESSORY: temp = accessories;
				break;
			case PACKAGE_TYPE_ITEM: temp = items;
				break;
		}
		Item tempItem = null;
		for(byte i = 0;i<temp.size();i++){
			tempItem = (Item)temp.elementAt(i);
			if(tempItem.getTypeId() == typeId){// 找到相同种类的合并在一起
				// A slot not yet full absorbs what fits. Example: the slot holds 95 and 10 are
				// added, 105 exceeds 99, so thisTimeMax is 4, the slot reaches 99 and a new slot
				// of 6 goes right after it, keeping same-type slots together.
				if(tempItem.getAmount() != 99){//是否最大了
					if(addCount+tempItem.getAmount() <= 99){//加完最大值？
						tempItem.increase(addCount);
						return;
					}
					//**************新增数量与原有数量之和超过最大值了*****************
					int thisTimeMax = 99 - tempItem.getAmount();
					tempItem.increase(thisTimeMax);
					
					//*************原有数目已填满，剩余的数量放入紧跟其后的新槽*********************
					if(i<temp.size()-1){
						temp.insertElementAt(createSlot(packageId,typeId,addCount - thisTimeMax),i+1);
						return;
					}
					
					//*****************到这为止，表示是最后一组了*********************
					temp.addElement(createSlot(packageId,typeId,addCount - thisTimeMax));
					return;
				}
				// A full slot passes the add along: if the next slot holds another type a new slot
				// is inserted between them, if it holds the same type the loop moves on to it, and
				// if this is the last slot the new one is appended.
				if(i < temp.size()-1){//是否为最后一个道具槽
					if(((Item)temp.elementAt(i+1)).getTypeId() != typeId){//下一个槽的道具种类不一样
						//*****************在这个已满的槽后面插入新槽
						temp.insertElementAt(createSlot(packageId,typeId,addCount),i+1);
						return;
					}//如过下一个槽的种类和新增的种类一样，本次循环跳过，进行下一次循环
					
				}else{//是最后一个槽了，直接在槽的后面加
					temp.addElement(createSlot(packageId,typeId,addCount));
					return;
				}
				
			}
		}
		//*********************表示没有找到相同的种类*******************
		temp.addElement(createSlot(packageId,typeId,addCount));
	}
	
	/**
	 * 单独处理减少数量时的方法
	 * @param packageId
	 * @param key
	 * @param delCount
	 */
	public static void changeCount(byte packageId, int key,int delCount){
		Vector temp =null;
		switch(packageId){
			case PACKAGE_TYPE_WEAPON: temp = weapons;
					break;
			case PACKAGE_TYPE_HAT: temp = hats;
					break;
			case PACKAGE_TYPE_ARMOR: temp = armors; 
					break;
			case PACKAGE_TYPE_SHOES:temp = shoes;
					break;
			case PACKAGE_TYPE_ACCESSORY:temp = accessories;
					break;
			case PACKAGE_TYPE_ITEM: temp = items;
					break;
		}
		
		Item tempItem = null;
		byte tempCount = 0;
		for(byte i = 0;i < temp.size();i++){
			tempItem = (Item)temp.elementAt(i);
			if(tempItem.getTypeId() == key){
				tempItem.decrease(delCount);
				tempCount = tempItem.getAmount();
				if(tempCount <= 0){
					temp.removeElementAt(i);
					if(tempCount < 0){
						changeCount(packageId, key, -tempCount);
					}
				}
				return;//余下的数量已由递归从下一个同类槽中扣除
			}
		}
	}
	
	/**
	 * 从指定的背包的指定的一个道具中降低指定的数量，这里主要是考虑其他系统对此的操作
	 * @param bagType
	 * @param slotIndex
	 * @param delCount
	 */
	public static void removeItemAt(byte bagType,int slotIndex,int delCount){
		Vector temp = null;
		switch(bagType){
			case PACKAGE_TYPE_WEAPON: temp = weapons;
				break;
			case PACKAGE_TYPE_HAT: temp = hats;
				break;
			case PACKAGE_TYPE_ARMOR: temp = armors;
				break;
			case PACKAGE_TYPE_SHOES: temp = shoes;
				break;
			case PACKAGE_TYPE_ACCESSORY: temp = accessories;
				break;
			case PACKAGE_TYPE_ITEM: temp = items;
				break;
		}
		//********************取得道具*******************
		Item item = (Item)temp.elementAt(slotIndex);
		item.decrease(delCount);
		//******************减少该道具******************
		if(item.getAmount() <= 0){//道具数量大于0就不用删除了
			temp.removeElementAt(slotIndex);
			Log.log("length="+temp.size());
		}
	}
	/**
	 * 传入道具类型，查找其实际的位置
	 * @param bagType
	 * @param itemType
	 * @return 高16位为最后一个同类槽的索引，低16位为该种道具在各槽中的总数量
	 */
	public static final int findSlotKey(byte bagType,byte itemType){
		int retNum = 0;
		switch(bagType){
			case PACKAGE_TYPE_WEAPON:
				for(byte j = 0; j < weapons.size(); j++){
					if(((Item)weapons.elementAt(j)).getTypeId() == itemType){
						retNum = (j << 16) | ((retNum & 0xffff) + ((Item)weapons.elementAt(j)).getAmount());
					}
				}
				break;
			case PACKAGE_TYPE_HAT:
				for(byte j = 0; j < hats.size(); j++){
					if(((Item)hats.elementAt(j)).getTypeId() == itemType){
						retNum = (j << 16) | ((retNum & 0xffff) + ((Item)hats.elementAt(j)).getAmount());
					}
				}
				break;
			case PACKAGE_TYPE_ARMOR:
				for(byte j = 0; j < armors.size(); j++){
					if(((Item)armors.elementAt(j)).getTypeId() == itemType){
						retNum = (j << 16) | ((retNum & 0xffff) + ((Item)armors.elementAt(j)).getAmount());
					}
				}
				break;
			case PACKAGE_TYPE_SHOES:
				for(byte j = 0; j < shoes.size(); j++){
					if(((Item)shoes.elementAt(j)).getTypeId() == itemType){
						retNum = (j << 16) | ((retNum & 0xffff) + ((Item)shoes.elementAt(j)).getAmount());
					}
				}
				break;
			case PACKAGE_TYPE_ACCESSORY:
				for(byte j = 0; j < accessories.size(); j++){
					if(((Item)accessories.elementAt(j)).getTypeId() == itemType){
						retNum = (j << 16) | ((retNum & 0xffff) + ((Item)accessories.elementAt(j)).getAmount());
					}
				}
				break;
			case PACKAGE_TYPE_ITEM:
				for(byte j = 0; j < items.size(); j++){
					if(((Item)items.elementAt(j)).getTypeId() == itemType){
						retNum = (j << 16) | ((retNum & 0xffff) + ((Item)items.elementAt(j)).getAmount());
					}
				}
				break;
		}
		return retNum;
	}
	
	/**
	 * 传入的是一个正确的索引
	 * @return
	 */
	public static final Item getSlot(byte bagType,int slotIndex){
		switch(bagType){
			case PACKAGE_TYPE_WEAPON:
				return (Item)weapons.elementAt(slotIndex);
				
			case PACKAGE_TYPE_HAT:
				return (Item)hats.elementAt(slotIndex);
				
			case PACKAGE_TYPE_ARMOR:
				return (Item)armors.elementAt(slotIndex);
			
			case PACKAGE_TYPE_SHOES:
				return (Item)shoes.elementAt(slotIndex);
			
			case PACKAGE_TYPE_ACCESSORY:
				return (Item)accessories.elementAt(slotIndex);
			
			case PACKAGE_TYPE_ITEM:
				return (Item)items.elementAt(slotIndex);
		}
		return null;
	}
	
	/**
	 * 用于保存时使用，
	 * @return 高16位为道具种类，低16位为数量的32位整数
	 */
	public static final int getSlotKey(byte bagType,int slotIndex){
		int key = 0;
		switch(bagType){
			case PACKAGE_TYPE_WEAPON:
				key |= ((Item)weapons.elementAt(slotIndex)).getTypeId()<<16;
				return key | ((Item)weapons.elementAt(slotIndex)).getAmount();
			case PACKAGE_TYPE_HAT:
				key |= ((Item)hats.elementAt(slotIndex)).getTypeId()<<16;
				return key|((Item)hats.elementAt(slotIndex)).getAmount();
			case PACKAGE_TYPE_ARMOR:
				key |= ((Item)armors.elementAt(slotIndex)).getTypeId()<<16;
				return key|((Item)armors.elementAt(slotIndex)).getAmount();
			case PACKAGE_TYPE_SHOES:
				key |= ((Item)shoes.elementAt(slotIndex)).getTypeId()<<16;
				return key|((Item)shoes.elementAt(slotIndex)).getAmount();
			case PACKAGE_TYPE_ACCESSORY:
				key |= ((Item)accessories.elementAt(slotIndex)).getTypeId()<<16;
				return key|((Item)accessories.elementAt(slotIndex)).getAmount();
			case PACKAGE_TYPE_ITEM:
				key |= ((Item)items.elementAt(slotIndex)).getTypeId()<<16;
				return key|((Item)items.elementAt(slotIndex)).getAmount();
		}
		return 0;
	}

	/**
	 * 辅助增加函数，得到一个存有指定道具的槽
	 * @param bagType 背包种类
	 * @param typeId 道具类型(种类)
	 * @param count 道具数量
	 * @return
	 */
	private static Item createSlot(int bagType,int typeId, int count){
		switch(bagType){
			case PACKAGE_TYPE_WEAPON:
			case PACKAGE_TYPE_HAT:
			case PACKAGE_TYPE_ARMOR:
			case PACKAGE_TYPE_SHOES:
			case PACKAGE_TYPE_ACCESSORY:
				return new ItemTable((byte)typeId,count);
			case PACKAGE_TYPE_ITEM:return new DataTable((byte)typeId,count);
		}
		return null;
	}
	/**
	 * 供界面直接读取道具列表
	 * @param bagType
	 * @return
	 */
	public static Vector getList(byte bagType){
		switch(bagType){
			case PACKAGE_TYPE_WEAPON:
				return weapons;
			case PACKAGE_TYPE_HAT:
				return hats;
			case PACKAGE_TYPE_ARMOR:
				return armors;
			case PACKAGE_TYPE_SHOES:
				return shoes;
			case PACKAGE_TYPE_ACCESSORY:
				return accessories;
			case PACKAGE_TYPE_ITEM:
				return items;
			default:
				return null;
		}
	}
	/**
	 * 返回目前拥有的情节关键道具ID列表
	 * @return
	 */
	public static Vector getPackageIds(){
		return packageIds;
	}
	
	/**
	 * 增加一个指定的情节关键道具ID，如果该道具存在就算增加成功
	 * @param id 情节关键道具ID
	 */
	public static void addPackageId(int id){
		byte index = indexOfPackageId(id);
		if(index < 0){
			packageIds.addElement( new Byte((byte)id));
		}
	}
	
	/**
	 * 是否有该ID的情节关键道具，有则删除，无则略过
	 * @param id 情节关键道具ID
	 */
	public static void removePackageId(int id){
		byte index = indexOfPackageId(id);
		if(index > -1){
			packageIds.removeElementAt(index);
		}
	}
	
	/**
	 * 查询包内有没有指定id的情节关键道具
	 * @param id 情节关键道具ID
	 * @return -2则 没有，-1则道具都没有，>=0既是包内此道具的index
	 */
	public static byte indexOfPackageId(int id){
		if(packageIds.size() == 0)
			return -1;
		
		for(byte i = 0;i < packageIds.size();i++){
			if(((Byte)packageIds.elementAt(i)).byteValue() == id)
				return i;
		}
		return -2;
	}
	
	/**
	 * 获取指定index的情节关键道具ID
	 * @param index 包内道具的序列
	 * @return 情节关键道具ID,若为-1，表示index超出了范围
	 */
	public static byte packageIdAt(int index){
		if(packageIds.size() <= index)
			return -1;
		
		return ((Byte)packageIds.elementAt(index)).byteValue();
	}

	/**
	 * Reads seven blocks, each an int count followed by that many ints: blocks 0..5 hold bag slots
	 * packed as by getSlotKey, block 6 holds key ids. Entries are replayed through addItem, so
	 * they merge with what the bags already hold; call after init or clearAll to get exactly the
	 * saved contents.
	 */
	public final static void load(DataInputStream dis)throws IOException{
		int iLoadDataCount = 0;
		int[][] iLoadData;
		
		iLoadData = new int[7][];
		for(byte i = 0; i < iLoadData.length; i++){
			iLoadDataCount = dis.readInt();
			iLoadData[i] = new int[iLoadDataCount + 1];
			iLoadData[i][0] = iLoadDataCount;
			for(byte j = 1; j < iLoadData[i].length; j++){
				iLoadData[i][j] = dis.readInt();
			}
			
		}
		
		for(byte i = 0; i < PACKAGE_TYPE_ITEM+1; i++){
			if(iLoadData[i][0] <= 0){
				continue;
			}
			for(byte j = 1; j < iLoadData[i].length; j++){
				//高16位为种类，低16位为数量
				addItem(i,(iLoadData[i][j]>>>16),(0x0000ffff & iLoadData[i][j]));
			}
			
		}
		
		if(iLoadData[PACKAGE_TYPE_ITEM+1][0] > 0)
				for(byte i = 1;i<iLoadData[6].length;i++){
					addPackageId(iLoadData[6][i]);
				}
		
		Log.log(" Package has been loaded !");
	}
	/**
	 * Must mirror load: each of the seven blocks is written as its count, then its entries.
	 * Example: an item bag with two slots writes 2 and then two packed keys; an empty bag writes
	 * just 0.
	 */
	public static void save(DataOutputStream dos)throws IOException{
		int[][] iSaveData;
		iSaveData = new int[7][];
		Vector ptr = null;
		for(byte i = 0; i < PACKAGE_TYPE_ITEM+1; i++){
			ptr = getList(i);
			iSaveData[i] = new int[ptr.size() + 1];
			iSaveData[i][0] = ptr.size();
			for(byte j = 1; j < iSaveData[i].length; j++){
				iSaveData[i][j] = getSlotKey(i,j-1);
			}
		}
		//*******************情节关键道具ID写入**********************
		ptr = packageIds;
		
		iSaveData[6] = new int[ptr.size()+1];//第0位为长度
		iSaveData[6][0] = ptr.size();
		for(byte i = 1;i<iSaveData[6].length; i++){
			iSaveData[6][i] = packageIdAt(i-1);
		}
		//整型数组写入到流中
		for(byte i = 0; i < iSaveData.length; i++){
			for(byte j = 0; j < iSaveData[i].length; j++){
				dos.writeInt(iSaveData[i][j]);
			}
			
		}
		
		Log.log(" Package has been saved!");
	}
}
