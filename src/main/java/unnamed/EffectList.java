/*
 * Keeps a list of FloatingNumber effects. addEffect queues one for types 0 to 3, clamping negative
 * values to 0, and ignores other types. drawEffects paints each effect and drops the ones no
 * longer active.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectList
{

	private Vector effects = new Vector();
	private FloatingNumber current;

	public final void addEffect(byte type, byte style, int value, int x, int y)
	{

		switch (type)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				if (value < 0)
				{
					value = 0;
				}

				effects.addElement(new FloatingNumber(type, x, y, value, style));
				break;
		}

	}

	public final void drawEffects(Graphics g)
	{
		for (int i = 0; i < effects.size(); i++)
		{
			current = (FloatingNumber) effects.elementAt(i);
			current.paint(g);
			if (!current.active)
			{
				// Stepping i back keeps the element that shifts into this slot from being skipped.
				effects.removeElementAt(i--);
			}
		}
	}


}
