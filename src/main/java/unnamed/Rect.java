/*
 * Rectangle with an origin and a size, fixed at construction and read only through getters.
 */
package unnamed;

/**
 * 矩形区域（事件触发范围）。
 */
public final class Rect {
	private int x;
	private int y;
	private int width;
	private int height;

	/**
	 * Stores the values as given, so zero or negative sizes are accepted.
	 */
	public Rect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
