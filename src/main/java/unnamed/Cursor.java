/*
 * Mutable node pairing a direction with a position, chained to other nodes through next.
 */
package unnamed;

/**
 * 队伍轨迹节点：方向和坐标，next 指向靠近队首的节点。
 */
public final class Cursor {
	public int direction;
	public int posX;
	public int posY;
	public Cursor next;

	public Cursor(int dir, int x, int y) {
		setValues(dir, x, y);
	}

	/**
	 * Reassigns direction and position only, so next keeps its existing link.
	 */
	public final void setValues(int dir, int x, int y) {
		direction = dir;
		posX = x;
		posY = y;
	}
}
