/*
 * A fighter whose stats are rebuilt from its level and an optional array of item ids. Each of the
 * six static compute methods adds per-item values from ItemTable to the base value that EnemyData
 * gives for the type and level, and adds a second per-item value when isUniform holds. The
 * constructor and upgrade() fill the stat fields from the same six methods. addExp drives
 * level-ups, refilling hp and mp and carrying surplus experience forward through recursion. source
 * is held by reference, while copy is a snapshot refreshed on each upgrade.
 */
package unnamed;

public final class LevelStats extends Fighter
{

	public int              exp;
    public int              maxExp;
    public byte             tier;
    public byte             points;
    public boolean          uniform;

	public byte             source[];
	public byte             copy[];
	
	public LevelStats(byte type, byte level, byte source[])
	{
		// super receives the level as passed; the clamp to at least 1 below applies only to tier
		// and the stat calculations.
		super(type, level);
        uniform = false;
        if (level < 1)
        {
            level = 1;
        }
        tier = level;
        maxExp = EnemyData.getExp(type, level);
        // Without source the stats come from EnemyData alone, and uniform stays false.
        if (source != null)
        {
            this.source = source;
            copy = new byte[source.length];
            System.arraycopy(this.source, 0, copy, 0, source.length);
            uniform = isUniform(source);
        }
        // Each stat field comes from its own compute method, and hp and mp start full.
        hp = maxHp = computeAttack(this.type, level, source, uniform);
        mp = maxMp = computeDefense(this.type, level, source, uniform);
        effectIndex = computeSpeed(this.type, level, source, uniform);
        defense = computeHealth(this.type, level, source, uniform);
        effectParam = computeMagic(this.type, level, source, uniform);
        speed = computeEvasion(this.type, level, source, uniform);
    }

    public final void upgrade(int newLevel)
    {
        // A level of zero or below is clamped to 1.
        level = (byte)(newLevel <= 0 ? 1 : newLevel);
        maxExp = EnemyData.getExp(type, level);
        if (source != null)
        {
            // copy is re-snapshotted and uniform is recomputed from the current contents of
            // source.
            System.arraycopy(source, 0, copy, 0, source.length);
            uniform = isUniform(source);
        }
        maxHp = computeAttack(type, level, source, uniform);
        // hp and mp are only lowered to the new maxima here, never refilled; applyPending does the
        // refill.
        if (hp > maxHp)
        {
            hp = maxHp;
        }
        maxMp = computeDefense(type, level, source, uniform);
        if (mp > maxMp)
        {
            mp = maxMp;
        }
        effectIndex = computeSpeed(type, level, source, uniform);
        defense = computeHealth(type, level, source, uniform);
        effectParam = computeMagic(type, level, source, uniform);
        speed = computeEvasion(type, level, source, uniform);
        System.gc();
    }

    public final void applyPending()
    {
        hp = maxHp;
        mp = maxMp;
        visible = true;
    }

    // true when every slot is filled and all items share the same tier
    public static boolean isUniform(byte source[])
    {
        // firstTier -1 means no tier has been seen yet. An empty array returns true.
        byte firstTier = -1;
        for (byte idx = 0; idx < source.length; idx++)
        {
            if (source[idx] < 0)
            {
                return false;
            }
            if (firstTier < 0)
            {
                firstTier = ItemTable.getTier(source[idx]);
            } else
            if (firstTier != ItemTable.getTier(source[idx]))
            {
                return false;
            }
        }

        return true;
    }

    public static int computeAttack(byte type, byte level, byte source[], boolean uniform)
    {
        // Negative ids are empty slots and add nothing. Example: two items with getSpeed 3 and 4
        // and getDuration 2 each give 3+4+2+2 = 11 when uniform, or 7 when not, before
        // EnemyData.getHp is added.
        int i = 0;
        if (source != null)
        {
            for (byte idx = 0; idx < source.length; idx++)
            {
                if (source[idx] > -1)
                {
                    if (uniform)
                    {
                        i += ItemTable.getDuration(source[idx]);
                    }
                    i += ItemTable.getSpeed(source[idx]);
                }
            }

        }
        i += EnemyData.getHp(type, level);
        return i;
    }

    public static int computeDefense(byte type, byte level, byte source[], boolean uniform)
    {
        // Same pattern as computeAttack: getRange counts for every filled slot and getRadius only
        // when uniform, on top of EnemyData.getMp.
        int i = 0;
        if (source != null)
        {
            for (byte idx = 0; idx < source.length; idx++)
            {
                if (source[idx] > -1)
                {
                    if (uniform)
                    {
                        i += ItemTable.getRadius(source[idx]);
                    }
                    i += ItemTable.getRange(source[idx]);
                }
            }

        }
        i += EnemyData.getMp(type, level);
        return i;
    }

    public static int computeSpeed(byte type, byte level, byte source[], boolean uniform)
    {
        // getAttack counts for every filled slot and getDamage only when uniform, on top of
        // EnemyData.getAttack.
        int i = 0;
        if (source != null)
        {
            for (byte idx = 0; idx < source.length; idx++)
            {
                if (source[idx] > -1)
                {
                    if (uniform)
                    {
                        i += ItemTable.getDamage(source[idx]);
                    }
                    i += ItemTable.getAttack(source[idx]);
                }
            }

        }
        i += EnemyData.getAttack(type, level);
        return i;
    }

    public static int computeHealth(byte type, byte level, byte source[], boolean uniform)
    {
        // getDefense counts for every filled slot and getHitRate only when uniform, on top of
        // EnemyData.getDefense.
        int i = 0;
        if (source != null)
        {
            for (byte idx = 0; idx < source.length; idx++)
            {
                if (source[idx] > -1)
                {
                    if (uniform)
                    {
                        i += ItemTable.getHitRate(source[idx]);
                    }
                    i += ItemTable.getDefense(source[idx]);
                }
            }

        }
        i += EnemyData.getDefense(type, level);
        return i;
    }

    public static int computeMagic(byte type, byte level, byte source[], boolean uniform)
    {
        // getCooldown counts for every filled slot and getTypeCode only when uniform, on top of
        // EnemyData.getCrit.
        int i = 0;
        if (source != null)
        {
            for (byte idx = 0; idx < source.length; idx++)
            {
                if (source[idx] > -1)
                {
                    if (uniform)
                    {
                        i += ItemTable.getTypeCode(source[idx]);
                    }
                    i += ItemTable.getCooldown(source[idx]);
                }
            }

        }
        i += EnemyData.getCrit(type, level);
        return i;
    }

    public static int computeEvasion(byte type, byte level, byte source[], boolean uniform)
    {
        // getCost counts for every filled slot and getSubType only when uniform, on top of
        // EnemyData.getEvasion.
        int i = 0;
        if (source != null)
        {
            for (byte idx = 0; idx < source.length; idx++)
            {
                if (source[idx] > -1)
                {
                    if (uniform)
                    {
                        i += ItemTable.getSubType(source[idx]);
                    }
                    i += ItemTable.getCost(source[idx]);
                }
            }

        }
        i += EnemyData.getEvasion(type, level);
        return i;
    }

    public final void addExp(int value)
    {
        // Experience below maxExp just accumulates; reaching maxExp exactly levels up with nothing
        // left over.
        if (exp + value < maxExp)
        {
            exp += value;
        } else
        {
            // Example: exp 80, maxExp 100 and value 50 give leftExp 30. The level rises, then
            // addExp(30) is checked against the new maxExp, so a gain that crosses several
            // thresholds recurses once per level.
            int leftExp = (exp + value) - maxExp;
            exp = 0;
            upgrade(level + 1);
            applyPending();
            // tier and points each rise by one per level gained.
            tier++;
            points++;
            addExp(leftExp);
        }
    }

    public final Object duplicate(byte newLevel)
    {
        // The new fighter shares this one's source array, and its sprite is loaded before it is
        // returned.
        LevelStats fighter = new LevelStats(type, newLevel, source);
        fighter.loadSprite();
        return fighter;
    }

    public final void release()
    {
        setHp(-1);
    }
}
