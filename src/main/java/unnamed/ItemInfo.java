/*
 * Holds one item's data: name, title, kind, a Rect built from x, y, w and h, delay, direction, and
 * text tables. It also keeps two changing values: an enabled flag that only disable clears, and a
 * use count that decrementRemaining lowers.
 */
package unnamed;

public final class ItemInfo
{
	private String name; //名字
	private String title;
	private byte kind; //类型
	private Rect bounds; //边界值
	private int delay; //延时
	private byte remaining = 1; //最多使用次数
	private byte direction = 0;
	private String[][] texts; //信息
	private boolean enabled = true; //是否可用
	private String[][][] extras = null;

	public ItemInfo(String nm, String ttl, byte type, int x, int y, int w, int h, int delay,
	    byte maxUses, byte direction, String[][] msg, final String[][][] extra)
	{
		name = nm;
		title = ttl;
		kind = type;
		bounds = new Rect(x, y, w, h);
		this.delay = delay;
		remaining = maxUses;
		this.direction = direction;
		texts = msg;
		extras = extra;
	}

	public final byte getDirection()
	{
		return direction;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void disable(boolean perm)
	{
		enabled = false;
	}

	public final String getName()
	{
		return name;
	}

	/**
	 * Decrements first and returns the new count, so with maxUses 1 the first call returns 0.
	 */
	public final byte decrementRemaining()
	{
		return --remaining;
	}

	public final String getTitle()
	{
		return title;
	}

	public final String[][] getTexts()
	{
		return texts;
	}

	public final String[][][] getExtras()
	{
		return extras;
	}

	public final Rect getBounds()
	{
		return bounds;
	}

	public final byte getKind()
	{
		return kind;
	}

	public final int getDelay()
	{
		return delay;
	}


}
