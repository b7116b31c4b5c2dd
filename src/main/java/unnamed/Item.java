package unnamed;

/**
 * 
 * 表示物品的基类 <br>
 * 
 */
public class  Item {

	private byte typeId ;			// 物品的种类
	private byte amount ;			// 物品的数量
	
	/**
	 * 物品构造函数
	 * 
	 * @param id物品的ID
	 * @param amt物品的数量
	 */
	protected Item(byte groupId, byte id, int amt) {
		typeId = id;
		// groupId is not stored. The amount and the later increase/decrease wrap as a byte, e.g.
		// 200 becomes -56.
		amount = (byte) amt;
	}
	/**
	 * 取得物品的种类
	 * @return
	 */
	public final byte getTypeId(){
		return typeId ;
	}
	

	/**
	 * 取得某物品的数量
	 * 
	 * @return
	 */
	public final byte getAmount() {
		return amount;
	}

	/**
	 * 增加某物品的数量
	 * 
	 * @param amt
	 */
	public final void increase(int amt) {
		amount += amt;
	}

	/**
	 * 减少某物品的数量
	 * 
	 * @param amt
	 */
	public final void decrease(int amt) {
		amount -= amt;
	}

}
