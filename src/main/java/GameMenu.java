/*
 * Drives the hero from key input and applies item, damage and level-up rules to the hero's
 * numbered values held in TileMapData row (3, 0). keyPressed and keyReleased turn key codes into
 * action numbers (releases negated) for handleKey, which walks, attacks, talks to targets,
 * switches stance, uses items and casts skills. Hero states are offset by stanceBase (0, 8 or 16):
 * handleKey queues combo hits in static flags, and refreshState later reads and clears them to
 * pick the next state. save/load and saveAll/loadAll persist this state as ResourceLoader records
 * 2 and 1, and each reader must consume bytes in exactly the order its writer produced them.
 */
import javax.microedition.lcdui.Canvas;

import engine.scene.Board;
import engine.scene.InfoLayer;
import app.map.ItemData;
import app.core.task.QuestManager;

/**
 * Nearly all state here is static, so it is shared by every instance and outlives any one
 * GameMenu; only client, dirty, retries and version belong to an instance.
 */
public class GameMenu extends InfoLayer
{

    /**
     * Gives access to gameScene, effectLayer, unitLayer, heroLayer and script, which most actions
     * go through.
     */
    private MainCanvas client;
    public static boolean busy = false;
    public static boolean locked= false;
    public static int tick = 0;
    public static int lastIndex;
    public boolean dirty;
    public int retries;
    
    
    /**
     * Added to every hero state number written or compared below; the states used run from 0 to 7
     * within a stance, so stances take states 0-7, 8-15 and 16-23, and stanceBase >> 3 gives
     * stance numbers 0, 1 and 2.
     */
    public static byte stanceBase = 0;
    public static final byte STANCE_FIRST = 0;
    public static final byte STANCE_SECOND = 8;
    public static final byte STANCE_THIRD = 16;
    public static final byte STATE_BIG = 80;
    
    
    public static final byte CMD_0 = 0;
    public static final byte CMD_1 = 1;
    public static final byte CMD_2 = 2;
    public static final byte CMD_3 = 3;
    public static final byte CMD_4 = 4;
    public static final byte CMD_5 = 5;
    public static final byte CMD_6 = 6;
    public static final byte CMD_7 = 7;
    public static final byte CMD_8 = 8;

    /**
     * attackHeld is set when fire starts an attack from idle and is cleared by the fire release
     * (-5); while it stays set, refreshState keeps advancing the combo. Each hitNQueued flag is
     * set by a fire press during attack state N and cleared by refreshState once that state has
     * been handled.
     */
    public static boolean attackHeld = false;
    public static boolean hit2Queued = false;
    public static boolean hit3Queued = false;
    public static boolean hit4Queued = false;
    /**
     * Set by castSkill in the third stance to the chosen skill slot (0 to 2); update reads it to
     * decide how many pairs of effects to spawn.
     */
    public static int thirdStanceSkill = 0;
    
    /**
     * applyAction compares its action argument against these values with ==.
     */
    public static byte ACTION_REFRESH = 0;
    public static byte ACTION_USE_ITEM = 1;
    public static byte ACTION_HURT = 2;
    public static byte ACTION_GAIN_EXP = 3;
    
    public static byte ACTION_CLOSE = 4;
    
    public static final int PHASE_0 = 0;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int PHASE_3 = 3;
    
    /**
     * Count of object values that ACTION_REFRESH restores, indices 0 to 6; saveAll persists 8
     * values, indices 0 to 7.
     */
    public static final int MAX_SLOTS = 7;
    public static final byte STEP_0 = 0x0;
    public static final byte STEP_1 = 0x1;
    public static final byte STEP_2 = 0x2;
    public static final byte STEP_3 = 0x3;
    public static final byte STEP_4 = 0x4;
	/**
	 * Row n belongs to stance n: column 0 equal to 1 unlocks the stance for handleKey action 6,
	 * and column 1 raises crit chance by twice its value when that stance is entered.
	 */
	public static byte[][] stances = new byte[3][2];
	public static int[] history;
    public static int tier = 0;
    public static byte heroLevel;
	public static byte critChance = 0;
	public static int skillPoints = 0;
	/**
	 * Starts at -10 and is only persisted through saveAll and loadAll, as a 4-byte int.
	 */
	public static int score = -10;
	
	public static int weapon = 0;
	public static int armour = 0;
	
	/**
	 * phase, stance and slot are written to both save records; slot equal to 1 also quadruples the
	 * amount passed to ACTION_GAIN_EXP.
	 */
	public static byte phase;
	public static byte stance;
	public static byte slot;
	
	public static int coins = 0;

	public byte version;
	
    /**
     * Stores the canvas so later actions can reach the scene and its layers.
     */
    public GameMenu(MainCanvas canvas)
    {
    	super(true);
    	client = canvas;
    	setup(1, (byte)3);
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    /**
     * Clears only the static lock, busy and tick fields and sets lastIndex to -1; hero values,
     * stance and combo flags stay as they are.
     */
    public void reset()
    {
    	lastIndex = -1;
    	locked = false;
        busy = false;
        tick = 0;
    }
    

    
    /**
     * These accessors read and write static fields, so a value set through any instance is seen
     * through every instance.
     */
    public int getWeapon()
    {
    	return weapon;
    }
    
    public void setWeapon(int item)
    {
    	weapon = item;
    }
    
    public int getArmour()
    {
    	return armour;
    }
    
    public void setCritChance(byte chance)
    {
    	critChance = chance;
    }
    
    public byte getCritChance()
    {
    	return critChance;
    }
    
    public void setArmour(int item)
    {
    	armour = item;
    }

	public static int getScore() {
		return score;
	}

	public static void setScore(int anchor) {
		GameMenu.score = anchor;
	}

	public void setTier(int tier) {
		GameMenu.tier = tier;
	}
    
    public int getTier()
    {
    	return tier;
    }

	public void setSkillPoints(int offset) {
		GameMenu.skillPoints = offset;
	}

	int getSkillPoints() {
		return skillPoints;
	}
	
	public byte getStance()
	{
		return stance;
	}
	
	public byte getSlot()
	{
		return slot;
	}
	
    /**
     * Only kind 3 has a cost, level * 10; any other kind returns 0. ACTION_GAIN_EXP uses it as the
     * amount value 4 must reach for the next level, e.g. level 4 needs 40.
     */
    int costFor(final int level, final int kind) {
        int cost = 0;
        if (kind == 3) {
            cost = level * 10;
        }
        return cost;
    }
    
	/**
	 * Battle.hoverTarget is what fire acts on in handleKey; -1, written by clearTarget, matches
	 * none of the target ranges there, so fire falls through to the attack combo.
	 */
	int getTarget()
	{
		return Battle.hoverTarget;
	}
	
	void clearTarget()
	{
		Battle.hoverTarget = -1;
	}

	

	/**
	 * Builds the hit box from position plus feet offsets and centres the camera on the position.
	 * Third-stance effects are checked before updateAnimation, so the frame index tested is the
	 * one current when this update starts.
	 */
	public void update(int index)
	{
		
		final int x = getX(index);
		final int y = getY(index);
		final int left = x + getFeetX(index);
		final int top = y + getFeetY(index);
		final int right = left + getFeetWidth(index);
		final int bottom = top + getFeetHeight(index);
		final int dx = this.getVelocityX(index);
		final int dy = this.getVelocityY(index);
        Board.setCameraX(x);
        Board.setCameraY(y);
       
    	// State 22 is 6 + STANCE_THIRD, the skill state castSkill sets in the third stance. Skill
    	// 0 spawns one pair of effects 44 px either side of the screen centre on frame 1; skill 1
    	// adds a pair at 74 px on frame 2; skill 2 adds a third pair at 39 px on frame 3. A pair
    	// is spawned on every update in which the frame index matches.
    	if (TileMapData.getState(3, 0, 0) == 22) {
            if (thirdStanceSkill == 0) {
                if (getFrameIndex(0) == 1) {
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
            }
            else if (thirdStanceSkill == 1) {
                if (getFrameIndex(0) == 1) {
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
                else if (getFrameIndex(0) == 2) {
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 74, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 74, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
            }
            else if (thirdStanceSkill == 2) {
                if (getFrameIndex(0) == 1) {
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
                else if (getFrameIndex(0) == 2) {
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 74, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 74, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
                else if (getFrameIndex(0) == 3) {
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 39, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.effectLayer.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 39, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
            }
        }
    	
        // Moves by the velocity with the hit box computed above, before the animation is advanced.
        GameUtils.moveAlongWalls(this, index, left, top, right, bottom, dx, dy, 1);
    	
        updateAnimation(index);

        
	}
	
	
	/**
	 * Dispatches on action; arg is an item id for ACTION_USE_ITEM, a damage amount for ACTION_HURT
	 * and an amount for ACTION_GAIN_EXP.
	 */
	public void applyAction(byte action,int arg)
	{
		if(action == ACTION_REFRESH)
		{
			// Restores values 0 to MAX_SLOTS-1 from their initial values.
			for(int c = 0;c<MAX_SLOTS;c++)
			{
				TileMapData.setObjectValue(3, 0, c, TileMapData.getInitialValue(3, 0, c));
			}
		}
		else if(action == ACTION_USE_ITEM)
		{
		    // Item field 7 selects the effect branch below; field 8 is the amount each branch
		    // applies.
		    final int itemEffect = ItemData.getValue(arg, 7);
			// Effect 2 equips into the armour slot; re-equipping the worn item does nothing.
			if (itemEffect == 2) {
                if (getArmour() != arg) {
                    // The same getLimit() - 39 < tier test guards weapon equipping and chest
                    // opening too; when it fails, message 25 is shown and nothing changes.
                    if (client.gameScene.grid.getLimit() - 39 < this.getTier()) {
                        // The cursor position is saved and restored around setCursor(0) so the
                        // list keeps its place after the inventory changes.
                        final int listPosition = client.gameScene.grid.getCursorPosition();
                        // Value 2 moves by the difference between the new and old items' field 8,
                        // e.g. 15 with a new item of 7 replacing one of 4 gives 18; armour 0 means
                        // nothing is worn, so nothing is subtracted.
                        TileMapData.setObjectValue(3, 0, 2, TileMapData.getObjectValue(3, 0, 2) + ItemData.getValue(arg, 8) - ((getArmour() != 0) ? ItemData.getValue(getArmour(), 8) : 0));
                        if (getArmour() != 0) {
                            // The old item goes back into the grid before the new one is consumed.
                            client.gameScene.grid.putBack(getArmour(), 1);
                        }
                        this.setArmour(arg);
                        client.gameScene.grid.useUp(arg, 1);
                        client.gameScene.grid.setCursor(0);
                        client.gameScene.grid.setCursorPosition(listPosition);
                    }
                    else {
                        client.gameScene.showMessage((byte)25);
                    }
                }
            }
            else if (itemEffect == 3) {
                // Effect 3 mirrors the armour branch for the weapon slot, except that re-equipping
                // the current weapon shows message 1.
                if (getWeapon() != arg) {
                    if (client.gameScene.grid.getLimit() - 39 < this.getTier()) {
                        final int listPosition = client.gameScene.grid.getCursorPosition();
                        TileMapData.setObjectValue(3, 0, 2, TileMapData.getObjectValue(3, 0, 2) + ItemData.getValue(arg, 8) - ((getWeapon() != 0) ? ItemData.getValue(getWeapon(), 8) : 0));
                        if (getWeapon() != 0) {
                            client.gameScene.grid.putBack(getWeapon(), 1);
                        }
                        this.setWeapon(arg);
                        client.gameScene.grid.useUp(arg, 1);
                        client.gameScene.grid.setCursor(0);
                        client.gameScene.grid.setCursorPosition(listPosition);
                    }
                    else {
                        client.gameScene.showMessage((byte)25);
                    }
                }
                else {
                    client.gameScene.showMessage((byte)1);
                }
            }
            else if (itemEffect == 0) {
                // Effect 0 applies only while value 0 is below value 1; the sum is then clamped,
                // e.g. 45 with cap 50 plus 20 gives 65, stored as 50.
                if (TileMapData.getObjectValue(3, 0, 0) < TileMapData.getObjectValue(3, 0, 1)) {
                    TileMapData.setObjectValue(3, 0, 0, TileMapData.getObjectValue(3, 0, 0) + ItemData.getValue(arg, 8));
                    if (TileMapData.getObjectValue(3, 0, 0) > TileMapData.getObjectValue(3, 0, 1)) {
                        TileMapData.setObjectValue(3, 0, 0, TileMapData.getObjectValue(3, 0, 1));
                    }
                    MainCanvas.textRenderer.reset();
                    // Message 33 is rebuilt from parts 34 and 35 around the item name and amount
                    // before it is shown.
                    GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[34]).append(ItemData.getItemName(arg, 1)).append(GameScene.messageParts[35]).append(ItemData.getValue(arg, 8)).toString();
                    client.gameScene.showMessage((byte)33);
                    client.gameScene.grid.useUp(arg, 1);
                }
                else {
                    client.gameScene.showMessage((byte)2);
                }
            }
            else if (itemEffect == 1) {
                // Effect 1 repeats the same add-and-clamp on value 5 against cap value 6, with
                // message part 36 and message 10 when already full.
                if (TileMapData.getObjectValue(3, 0, 5) < TileMapData.getObjectValue(3, 0, 6)) {
                    TileMapData.setObjectValue(3, 0, 5, TileMapData.getObjectValue(3, 0, 5) + ItemData.getValue(arg, 8));
                    if (TileMapData.getObjectValue(3, 0, 5) > TileMapData.getObjectValue(3, 0, 6)) {
                        TileMapData.setObjectValue(3, 0, 5, TileMapData.getObjectValue(3, 0, 6));
                    }
                    MainCanvas.textRenderer.reset();
                    GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[34]).append(ItemData.getItemName(arg, 1)).append(GameScene.messageParts[36]).append(ItemData.getValue(arg, 8)).toString();
                    client.gameScene.showMessage((byte)33);
                    client.gameScene.grid.useUp(arg, 1);
                }
                else {
                    client.gameScene.showMessage((byte)10);
                }
            }
            else if (itemEffect == 7) {
                // Shift binds looser than subtraction, so this is (level - 1) * 2, e.g. level 6
                // gives 10; that equals the 2 points per level that ACTION_GAIN_EXP adds on the
                // way up from level 1. Cells for counters 58 to 69, which include every counter
                // castSkill checks, are then cleared.
                this.setSkillPoints(client.unitLayer.getHeroLevel() - 1 << 1);
                for (int skill = 58; skill < 70; ++skill) {
                    client.gameScene.grid.setCell(client.gameScene.counters[skill], 0, 0);
                }
                client.gameScene.grid.useUp(arg, 1);
            }
			

		}
		else if(action == ACTION_HURT)
		{
			
			// Damage is at least 1, so zero or negative input still costs one point.
			if (arg < 1) {
                arg = 1;
            }
            TileMapData.setObjectValue(3, 0, 0, TileMapData.getObjectValue(3, 0, 0) - arg);
            // The shown number goes into a ring of Battle.numberSlots entries: nextNumber is used,
            // incremented, then wrapped by the modulo below.
            client.unitLayer.setRecord(Battle.nextNumber++, (byte)1, (short)10, getX(0) + GameUtils.randomBetween(-5, 5), getY(0) - 10 + GameUtils.randomBetween(-10, 0), (byte)0, arg);
            ++Battle.numbersShown;
            Battle.nextNumber %= Battle.numberSlots;
            // Only a value below zero triggers this: it is clamped to 0, the hero goes to the idle
            // state of the current stance and the PAGE_OVER page is requested.
            if (TileMapData.getObjectValue(3, 0, 0) < 0) {
                TileMapData.setObjectValue(3, 0, 0, 0);
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + GameMenu.stanceBase));
                GameScene.pendingPage = GameScene.PAGE_OVER;
            }
		}
		else if(action == ACTION_GAIN_EXP)
		{
			// At level 99 nothing is added.
			if(client.unitLayer.getHeroLevel() != 99)
			{
				
				// With slot 1 the amount is quadrupled, e.g. 5 becomes 20.
				int gained = getSlot() == 1?arg<<2:arg;
				int exp =  TileMapData.getObjectValue(3, 0, 4) + gained;
				
				// Worked case: level 3, value 4 = 25, gain 20 gives 45; cost 30 leaves 15 at level
				// 4, and the cost of 40 stops the loop. Each level adds twice the new level to
				// value 1 (+8 here), 10 to value 6, 5 to value 3 and 2 skill points; afterwards
				// values 0 and 5 are refilled to their caps.
				if (exp >= this.costFor(client.unitLayer.getHeroLevel(), 3)) 
				{
					while (exp >= this.costFor(client.unitLayer.getHeroLevel(), 3)) {
						// Reaching 99 inside the loop shows message 16 and stops, leaving the
						// surplus stored in value 4.
						if (client.unitLayer.getHeroLevel() >= 99) {
	                        client.gameScene.showMessage((byte)16);
	                        break;
	                    }
	                    client.effectLayer.spawnObject(getX(0), getY(0), (short)10, (byte)0, (byte)0, false, "", (byte)32, (byte)0, (byte)0, (short)999);
	                    exp -= this.costFor(client.unitLayer.getHeroLevel(), 3);
	                    client.unitLayer.setHeroLevel((byte)(client.unitLayer.getHeroLevel()+1));
	                    TileMapData.setObjectValue(3, 0, 1, TileMapData.getObjectValue(3, 0, 1) + (client.unitLayer.getHeroLevel() << 1));
	                    TileMapData.setObjectValue(3, 0, 6, TileMapData.getObjectValue(3, 0, 6) + 10);
	                    TileMapData.setObjectValue(3, 0, 3, TileMapData.getObjectValue(3, 0, 3) + 5);
	                    setSkillPoints(getSkillPoints() + 2);
	                }
					TileMapData.setObjectValue(3, 0, 4, exp);
					TileMapData.setObjectValue(3, 0, 0, TileMapData.getObjectValue(3, 0, 1));
	                TileMapData.setObjectValue(3, 0, 5, TileMapData.getObjectValue(3, 0, 6));
				}
				else {
					TileMapData.setObjectValue(3, 0, 4, exp);
                }
			}
            }
        }
	
	
	/**
	 * Returns column 0 (unlocked flag) or column 1 (crit bonus) of a stance row; indices are not
	 * checked.
	 */
	public byte getEntry(byte stanceIndex, byte column)
	{
		return stances[stanceIndex][column];
	}
	/**
	 * Unlocks the third stance for action 6.
	 */
	public void openThirdStance()
	{
		stances[2][0] = 1;
	}
	
	/**
	 * Chooses the next combo state from the current one: 2 goes to 3, 3 to 4 and 4 to 5 when that
	 * state's hit was queued or fire is held, otherwise to idle; 5 loops back to 2 while fire is
	 * held; skill states 6 and 7 go to idle. E.g. a tap starts state 2, its release clears
	 * attackHeld, and a second press during state 2 moves the combo to 3.
	 */
	public void refreshState(int tick)
	{
		int heroState =	TileMapData.getState(3, 0, 0);
		if (heroState == 2 + stanceBase) {
            if (!hit2Queued && !attackHeld) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
            }
            else {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(3 + stanceBase));
            }
            hit2Queued = false;
        }
        else if (heroState == 3 + stanceBase) {
            if (!hit3Queued && !attackHeld) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
            }
            else {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(4 + stanceBase));
            }
            hit3Queued = false;
        }
        else if (heroState == 4 + stanceBase) {
            if (!hit4Queued && !attackHeld) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
            }
            else {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(5 + stanceBase));
            }
            hit4Queued = false;
        }
        else if (heroState == 5 + stanceBase) {
            if (GameMenu.attackHeld) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(2 + stanceBase));
            }
            else {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
            }
        }
        else if (heroState == 6 + stanceBase || heroState == 7 + stanceBase) {
            TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
        }
	}
	
	/**
	 * Stores the value as given; loadAll passes the saved byte straight in.
	 */
	public void setStanceBase( byte base)
	{
		 stanceBase = base;
	}
	
	public int getStanceBase()
	{
		return  stanceBase ;
	}

	
	
	/**
	 * Facing comes from state field 1: 0 subtracts offset from y, 1 adds it to y, 2 subtracts it
	 * from x, 3 adds it to x; any other facing spawns nothing.
	 */
	public void spawnEffectAhead(short id,byte frame,byte palette,byte absolute,int x,int y,byte offset)
	{
		int facing = TileMapData.getState(3, 0, 1);
		if(facing == 0)
		{
			client.effectLayer.spawnObject(x , (y-offset), id, (byte)0,(byte)0, false, "", frame, palette,absolute, (short)999);
		}
		else if(facing == 1)
		{
			client.effectLayer.spawnObject(x , (y+offset), id, (byte)0,(byte)0, false, "", frame, palette,absolute, (short)999);
		}
		else if(facing == 2)
		{
			client.effectLayer.spawnObject((x-offset) , y, id, (byte)0,(byte)0, false, "", frame, palette,absolute, (short)999);
		}
		else if(facing == 3)
		{
			client.effectLayer.spawnObject((x+offset) , y, id, (byte)0,(byte)0, false, "", frame, palette,absolute, (short)999);
		}
	}
	
	
	/**
	 * Indices 0 to 2 are the first stance's skills and 3 to 5 the second's (castSkill adds 3).
	 * Index 1 places four effects 35 px around the hero, each then pushed 80 px ahead; index 2
	 * places eight, at 35 and 95 px in four directions with no push.
	 */
	public void spawnSkillEffect(int idx)
	{
		int facing = TileMapData.getState(3, 0, 1);
		if (idx == 0) {
            spawnEffectAhead((short)157, (byte)10,(byte)0,(byte)0,getX(0),getY(0),(byte)80);
        }
        else if (idx == 1) {
            spawnEffectAhead((short)157, (byte)11,(byte)0,(byte)0,getX(0),getY(0) + 35,(byte)80);
            spawnEffectAhead((short)157, (byte)11,(byte)0,(byte)0,getX(0),getY(0) - 35,(byte)80);
            spawnEffectAhead((short)157, (byte)11,(byte)0,(byte)0,getX(0)+35,getY(0),(byte)80);
            spawnEffectAhead((short)157, (byte)11,(byte)0,(byte)0,getX(0)-35,getY(0),(byte)80);
        }
        else if (idx == 2) {
            for (byte b = 0; b < 2; ++b) {
                spawnEffectAhead((short)157, (byte)12,(byte)0,(byte)0,getX(0),getY(0) + 35 + b * 60,(byte)0);
                spawnEffectAhead((short)157, (byte)12,(byte)0,(byte)0,getX(0),getY(0) - 35 - b * 60,(byte)0);
                spawnEffectAhead((short)157, (byte)12,(byte)0,(byte)0,getX(0)+35 + b * 60,getY(0),(byte)0);
                spawnEffectAhead((short)157, (byte)12,(byte)0,(byte)0,getX(0)-35 - b * 60,getY(0),(byte)0);
            }
        }
        else if (idx == 3) {
            // Index 3 spawns one effect placed by facing; the byte after the frame is 27, 21, 24
            // or 18 for facings 0 to 3.
            if (facing == 0) {
                client.effectLayer.spawnObject(getX(0), getY(0) - 30, (short)158, (byte)0, (byte)0, false, "", (byte)13, (byte)27, (byte)0, (short)999);
            }
            else if (facing == 1) {
                client.effectLayer.spawnObject(getX(0), getY(0) + 10, (short)158, (byte)0, (byte)0, false, "", (byte)13, (byte)21, (byte)0, (short)999);
            }
            else if (facing == 2) {
                client.effectLayer.spawnObject(getX(0) - 10, getY(0) - 15, (short)158, (byte)0, (byte)0, false, "", (byte)13, (byte)24, (byte)0, (short)999);
            }
            else if (facing == 3) {
                client.effectLayer.spawnObject(getX(0) + 10, getY(0) - 15, (short)158, (byte)0, (byte)0, false, "", (byte)13, (byte)18, (byte)0, (short)999);
            }
        }
        else if (idx == 4) {
            // b2 takes 0, 3, 6 and 9, giving four effects with bytes 18, 21, 24 and 27.
            for (byte b2 = 0; b2 < 12; b2 += 3) {
                client.effectLayer.spawnObject(getX(0), getY(0), (short)158, (byte)0, (byte)0, false, "", (byte)14, (byte)(18 + b2), (byte)0, (short)999);
            }
        }
        else if (idx == 5) {
            // Twelve effects with bytes 18 to 29.
            for (byte b3 = 0; b3 < 12; ++b3) {
                client.effectLayer.spawnObject(getX(0), getY(0), (short)158, (byte)0, (byte)0, false, "", (byte)15, (byte)(18 + b3), (byte)0, (short)999);
            }
        }

	}
	void setThirdStanceSkill(final byte subState) {
        GameMenu.thirdStanceSkill = subState;
    }
	/**
	 * Casting works only from the idle state of the current stance, needs the skill's grid cell
	 * equal to 1 (else message 0) and value 5 at least item field 8 (else message 21). The cost is
	 * deducted and the state set to 6 + stanceBase; the third stance records only the slot, and
	 * update spawns its effects once state 22 is reached.
	 */
	public void castSkill(int skill, int skillSlot) {
        if (TileMapData.getState(3, 0, 0) != 0 + this.getStanceBase()) {
            return;
        }
        if (client.gameScene.grid.getCell(client.gameScene.counters[skill], 0) == 1) {
            if (TileMapData.getObjectValue(3, 0, 5) >= ItemData.getValue(skill, 8)) {
                client.startShake(2);
                TileMapData.setObjectValue(3, 0, 5, TileMapData.getObjectValue(3, 0, 5) - ItemData.getValue(skill, 8));
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(6 + GameMenu.stanceBase));
                if (GameMenu.stanceBase == STANCE_FIRST) {
                    this.spawnSkillEffect(0 + skillSlot);
                }
                else if (GameMenu.stanceBase == STANCE_SECOND) {
                    this.spawnSkillEffect(3 + skillSlot);
                }
                else if (GameMenu.stanceBase == STANCE_THIRD) {
                    GameMenu.thirdStanceSkill = skillSlot;
                }
            }
            else {
                client.gameScene.showMessage((byte)21);
            }
        }
        else {
            client.gameScene.showMessage((byte)0);
        }
    }
	
	/**
	 * Positive actions come from presses and negative ones from releases; the release block at the
	 * end runs after the press chain, so both can be added without touching each other.
	 */
	public void handleKey(int action)
	{
		int heroState = TileMapData.getState(3, 0, 0);
		if(action == 1)
		{
			// Actions 1 to 4 enter the walk state with direction 0 to 3, except during skill state
			// 6 + stanceBase.
			if(heroState != 6 + stanceBase)TileMapData.setState(this, 3, 0, (byte)(1 + stanceBase),(byte)0);
		}
		else if(action == 2)
		{
			if(heroState != 6 + stanceBase)TileMapData.setState(this, 3, 0, (byte)(1 + stanceBase),(byte)1);
		}
		else if(action == 3)
		{
			if(heroState != 6 + stanceBase) TileMapData.setState(this, 3, 0, (byte)(1 + stanceBase),(byte)2);
		}
		else if(action == 4)
		{
			if(heroState != 6 + stanceBase) TileMapData.setState(this, 3, 0, (byte)(1 + stanceBase),(byte)3);
		}
		else if(action == 5) 
		{
				// Fire first acts on the hovered target. Targets accepted by inRange for 130 and
				// 143 open a chest when the limit test passes; 98, 99 and 500 start events 20, 21
				// and 18 under their quest conditions. For these targets fire never starts an
				// attack.
				if (TileMapData.inRange(getTarget(), 130, 143)) 
				{
					if(client.gameScene.grid.getLimit() - 39 < this.getTier())
					{
					 	client.gameScene.startEvent(17);
	                    client.gameScene.addItem(client.unitLayer.openChest(client.unitLayer.findItemId((short)getTarget())));
	                }
					else
					{
						client.gameScene.showMessage((byte)25);
					}
					

	            }
	            else if (getTarget() == 98) {
	                if (QuestManager.getQuestId(0) > 0) {
	                    client.gameScene.startEvent(20);
	                }
	            }
	            else if (getTarget() == 99) {
	                client.gameScene.startEvent(21);
	            }
	            else if (getTarget() == 500) {
	                if (QuestManager.getQuestId(0) == 18) {
	                    client.gameScene.startEvent(18);
	                }
	            }
	            else if (TileMapData.inRange(getTarget(), 100, 113)) {
	                if (QuestManager.getQuestId(0) > 0) {
	                	if(!TutorialScript.scriptBusy)
	                	{
		                    QuestManager.markTarget(getTarget());
		                    // When the target is in quest slot 0's list and that quest is at stage
		                    // 3, the quest's own dialog runs and the slot is cleared; quests 2,
		                    // 22, 9 and 16 also need the limit test. Otherwise the target's
		                    // generic npc dialog runs.
		                    if (QuestManager.indexOf(0, 0, getTarget()) >= 0) {
		                        if (QuestManager.getStage(QuestManager.getQuestId(0)) == 3) {
		                            if (QuestManager.getQuestId(0) == 2 || QuestManager.getQuestId(0) == 22 || QuestManager.getQuestId(0) == 9 || QuestManager.getQuestId(0) == 16) {
		                                if (client.gameScene.grid.getLimit() - 39 < client.heroLayer.getTier()) {
		                                	TutorialScript.scriptBusy = true;
		                                    client.script.startDialog(QuestManager.getTargetId(0), QuestManager.getScriptName(0));
		                                    QuestManager.clearSlot(0);
		                                }
		                                else {
		                                    client.gameScene.showMessage((byte)25);
		                                }
		                            }
		                            else {
		                            	TutorialScript.scriptBusy = true;
		                                client.script.startDialog(QuestManager.getTargetId(0), QuestManager.getScriptName(0));
		                                QuestManager.clearSlot(0);
		                            }
		                        }
		                        else {
		                            client.script.startDialog(client.unitLayer.getNpc((short)getTarget()), "npc");
		                            TutorialScript.scriptBusy = true;
		                        }
		                    }
		                    else {
		                        client.script.startDialog(client.unitLayer.getNpc((short)getTarget()), "npc");
		                        TutorialScript.scriptBusy = true;
		                    }
	                	}
	                }
	                else if (heroState == 0 + stanceBase) {
	                	TileMapData.setStateKeepDirection(this, 3, 0, (byte)(2 + stanceBase));
	                	attackHeld = true;
	                }
	                else if (heroState == 2 + stanceBase) {
	                	hit2Queued = true;
	                }
	                else if (heroState == 3 + stanceBase) {
	                	hit3Queued = true;
	                }
	                else if (heroState == 4 + stanceBase) {
	                	hit4Queued = true;
	                }
	                
	            }
				else if (heroState == 0 + stanceBase) {
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(2 + stanceBase));
					attackHeld = true;
				}
				else if (heroState == 2 + stanceBase) {
					hit2Queued = true;
				}
				else if (heroState == 3 + stanceBase) {
					hit3Queued = true;
				}
				else if (heroState == 4 + stanceBase) {
					hit4Queued = true;
				}
		}
		else if(action == 6)
		{
			// Action 6 cycles stances: first to second if unlocked, second to third if unlocked
			// and otherwise back to first, third to first if unlocked. A locked step shows message
			// 0. Each switch sets the new stance's idle state and crit chance 1 + 2 * column 1,
			// e.g. a bonus of 3 gives 7.
			if(stanceBase == STANCE_FIRST)
			{
				if(getEntry((byte)1,(byte)0) == 1)
				{
					stanceBase = STANCE_SECOND;
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
					client.heroLayer.setCritChance((byte)1);
					client.heroLayer.setCritChance((byte)(client.heroLayer.getCritChance()+stances[1][1]*2));
				}
				else
				{
					client.gameScene.showMessage((byte)0);
				}
			
				
			}
			else if(stanceBase == STANCE_SECOND)
			{
				if(getEntry((byte)2,(byte)0) == 1)
				{
					stanceBase = STANCE_THIRD;
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
					client.heroLayer.setCritChance((byte)1);
					client.heroLayer.setCritChance((byte)(client.heroLayer.getCritChance()+stances[2][1]*2));
					
				}
				else
				{
					stanceBase = STANCE_FIRST;
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
					client.heroLayer.setCritChance((byte)1);
					client.heroLayer.setCritChance((byte)(client.heroLayer.getCritChance()+stances[0][1]*2));
				}
			}
			else if(stanceBase == STANCE_THIRD)
			{
				if(getEntry((byte)0,(byte)0) == 1)
				{
					stanceBase = STANCE_FIRST;
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
					client.heroLayer.setCritChance((byte)1);
					client.heroLayer.setCritChance((byte)(client.heroLayer.getCritChance()+stances[0][1]*2));
				}
				else
				{
					client.gameScene.showMessage((byte)0);
				}
				
			}	
		}
		else if(action == 7)
		{
			// Uses the item at the grid cursor as the item id, only when the cursor is not
			// negative and list 0 is not empty.
			int cursor = client.gameScene.grid.getCursor(0);
				if(cursor >= 0)
				{
					if(client.gameScene.grid.getSize(0) > 0)
					{
						applyAction(ACTION_USE_ITEM, cursor);
					}
				}
		}
		else if(action == 8)
		{
			// Skill counter index is 58 + stance number + 4 per slot, e.g. second stance gives 59,
			// 63 and 67 for slots 0 to 2.
			castSkill(58 + (stanceBase>>3), 0);
		}
		else if(action == 9)
		{
			castSkill(58 + (stanceBase>>3)+4, 1);
		}
		else if(action == 10)
		{
			castSkill(58 + (stanceBase>>3)+8, 2);
		}
		else if(action == 11)
		{
			GameScene.pendingPage = GameScene.PAGE_QUEST;
     	}
		else if(action == 12)
		{
			GameScene.pendingPage = GameScene.PAGE_MAP;
     	}
		// negative actions are key releases
		
        if (action == -1 || action == -2 || action == -3 || action == -4) {
            if (client.gameScene.getFlag((short)1) == 0) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + stanceBase));
            }
        }
        else if (action == -5) {
        	attackHeld = false;
        }
		
		
		
	}
	
	/**
	 * keyCode is compared with both digit characters and Canvas game-action constants, so either
	 * selects the action: 2/UP 1, 8/DOWN 2, 4/LEFT 3, 6/RIGHT 4, 5/FIRE 5, then 0, 1, 3, 7, 9, *
	 * and # give 6 to 12.
	 */
	public void keyPressed(int keyCode) {
		
		
	       if (keyCode != '2' && keyCode != Canvas.UP) {
	            if (keyCode == '8' || keyCode == Canvas.DOWN) {
	                handleKey(2);
	            }
	            else if (keyCode == '4' || keyCode == Canvas.LEFT) {
	                handleKey(3);
	            }
	            else if (keyCode == '6' || keyCode == Canvas.RIGHT) {
	                handleKey(4);
	            }
	            else if (keyCode == '5' || keyCode == Canvas.FIRE) {
	                handleKey(5);
	            }
	            else if (keyCode == '0') {
		                handleKey(6);
		            }
		            else if (keyCode == '1') {
		                handleKey(7);
		            }
		            else if (keyCode == '3') {
		                handleKey(8);
		            }
		            else if (keyCode == '7') {
		                handleKey(9);
		            }
		            else if (keyCode == '9') {
		                handleKey(10);
		            }
		            else if (keyCode == '*') {
		                handleKey(11);
		            }
		            else if (keyCode == '#') {
		                handleKey(12);
		            }
	        }
	        else {
	            handleKey(1);
	        }
	    }
    
	 
	   /**
	    * Uses the same mapping as keyPressed but passes the negated action.
	    */
	   public void keyReleased(int keyCode) {
		
	        if (keyCode != '2' && keyCode != Canvas.UP) {
	            if (keyCode == '8' || keyCode == Canvas.DOWN) {
	                handleKey(-2);
	            }
	            else if (keyCode == '4' || keyCode == Canvas.LEFT) {
	                handleKey(-3);
	            }
	            else if (keyCode == '6' || keyCode == Canvas.RIGHT) {
	                handleKey(-4);
	            }
	            else if (keyCode == '5' || keyCode == Canvas.FIRE) {
	                handleKey(-5);
	            }
	            else if (keyCode == '0') {
		                handleKey(-6);
		            }
		            else if (keyCode == '1') {
		                handleKey(-7);
		            }
		            else if (keyCode == '3') {
		                handleKey(-8);
		            }
		            else if (keyCode == '7') {
		                handleKey(-9);
		            }
		            else if (keyCode == '9') {
		                handleKey(-10);
		            }
		            else if (keyCode == '*') {
		                handleKey(-11);
		            }
		            else if (keyCode == '#') {
		                handleKey(-12);
		            }
	        }
	        else {
	            handleKey(-1);
	        }
	    }
	   
	   
		/**
		 * Nine fixed bytes (version, 4-byte money, tier, stance, phase, slot), one byte per
		 * counter, then three bytes for cells 51 to 53; with 80 counters that is 92.
		 */
		public int saveSize() {
			return (1 + 4 + 1 + 1 + 1 + 1) + client.gameScene.counters.length + 1
					+ 1 + 1;
		}

		/**
		 * Writes record 2 in the order load reads it. Tier and counters are cast to byte, so
		 * values outside -128 to 127 do not survive; the method returns true once the record is
		 * written.
		 */
		public boolean save() {
			
				ResourceLoader.resetStream();
				ResourceLoader.setSize(saveSize());
				ResourceLoader.writeByte(version);
				ResourceLoader.writeInt(client.gameScene.getMoney());
				ResourceLoader.writeByte((byte) tier);
				ResourceLoader.writeByte(stance);
				ResourceLoader.writeByte(phase);
				ResourceLoader.writeByte(slot);

				for (int i = 0; i < client.gameScene.counters.length; i++) {
					ResourceLoader.writeByte((byte) client.gameScene.counters[i]);
				}

				for (int i = 51; i < 54; i++) {
					ResourceLoader.writeByte((byte) client.gameScene.grid.getCell(
							client.gameScene.counters[i], 0));
				}
				ResourceLoader
						.writeRecord(ResourceLoader.getPosition(), (byte) 2);
				ResourceLoader.resetStream();
				return true;
			
		}

		/**
		 * A first byte of -1 in record 2 means there is nothing to load, and false is returned.
		 * Java evaluates arguments left to right, so the four data[pos++] in decodeInt read
		 * consecutive bytes in order; values written as bytes come back in -128 to 127.
		 */
		public boolean load() {
			
					if (ResourceLoader.readRecord((byte) 2, 1)[0] == -1)
						return false;
					int pos = 0;

					byte[] data = ResourceLoader.readRecord((byte) 2, saveSize());

					version = data[pos++];
					client.gameScene.setMoney(ResourceLoader.decodeInt(data[pos++], data[pos++],
							data[pos++], data[pos++]));
					setTier(data[pos++]);
					stance = data[pos++];
					phase = data[pos++];
					slot = data[pos++];
					for (int i = 0; i < client.gameScene.counters.length; i++)
						client.gameScene.counters[i] = data[pos++];
					for (int i = 51; i < 54; i++)
						client.gameScene.grid.setCell(client.gameScene.counters[i], 0,
								data[pos++]);
					return true;
		
		}

		/**
		 * Fixed part is 62 bytes: 8 four-byte values, weapon and armour, cursor, six stance bytes,
		 * level, tier, stance, phase, slot, 4-byte money and skill points, crit and stanceBase;
		 * then one byte per counter, the 4-byte score and 4 more bytes.
		 */
		int dataSize() {
			return (8 * (4) + 2 * 4 + 1 + 3 * 2 + 1 + 1 + 3 + 4 + 4 + 1 + 1) + client.gameScene.counters.length
					+ 4 + 4;
		}

		/**
		 * Writes record 1 in the order loadAll reads it; quest data is then written separately
		 * with any exception discarded, and grid 0 is flushed.
		 */
		public void saveAll() 
		{
			
				ResourceLoader.resetStream();
				ResourceLoader.setSize(dataSize());
				for (int i = 0; i < 8; i++)
					ResourceLoader.writeInt(TileMapData.getObjectValue(3, 0, i));
				ResourceLoader.writeInt(getWeapon());
				ResourceLoader.writeInt(getArmour());
				ResourceLoader.writeByte((byte) client.gameScene.grid.getCursor(0));

				for (int i = 0; i < 3; i++)
					for (int j = 0; j < 2; j++)
						ResourceLoader.writeByte(stances[i][j]);

				ResourceLoader.writeByte((byte) client.unitLayer.getHeroLevel());
				ResourceLoader.writeByte((byte) tier);
				ResourceLoader.writeByte(stance);
				ResourceLoader.writeByte(phase);
				ResourceLoader.writeByte(slot);
				ResourceLoader.writeInt(client.gameScene.getMoney());
				ResourceLoader.writeInt(client.heroLayer.getSkillPoints());
				ResourceLoader.writeByte(client.heroLayer.getCritChance());
				ResourceLoader.writeByte((byte) client.heroLayer.getStanceBase());
				for (int i = 0; i < client.gameScene.counters.length; i++)
					ResourceLoader.writeByte((byte) client.gameScene.counters[i]);
				ResourceLoader.writeInt(getScore());
				ResourceLoader.writeRecord(ResourceLoader.getPosition(), (byte) 1);
				try {
					QuestManager.writeRecord(0);
				} catch (Exception e) {
				}

				client.gameScene.grid.flush(0);
			

		}

		/**
		 * The one-byte read result is discarded; the full record is then read at dataSize. The
		 * grid reload ignores exceptions, while a failure in QuestManager.readRecord propagates.
		 */
		public void loadAll() {
			
				ResourceLoader.readRecord((byte) 1, 1);
				int pos = 0;
				byte[] data = ResourceLoader.readRecord((byte) 1, dataSize());
				for (int i = 0; i < 8; i++)
					TileMapData.setObjectValue(3, 0, i, ResourceLoader.decodeInt(data[pos++], data[pos++],
							data[pos++], data[pos++]));
				setWeapon(ResourceLoader.decodeInt(data[pos++], data[pos++], data[pos++],
						data[pos++]));
				setArmour(ResourceLoader.decodeInt(data[pos++], data[pos++], data[pos++],
						data[pos++]));
				client.gameScene.grid.setCursorByte(0,data[pos++]);

				for (int i = 0; i < 3; i++)
					for (int j = 0; j < 2; j++)
						stances[i][j] = data[pos++];

				client.unitLayer.setHeroLevel(data[pos++]);
				setTier(data[pos++]);
				stance = data[pos++];
				phase = data[pos++];
				slot = data[pos++];
				client.gameScene.setMoney(ResourceLoader.decodeInt(data[pos++], data[pos++],
						data[pos++], data[pos++]));
				setSkillPoints(ResourceLoader.decodeInt(data[pos++],data[pos++],data[pos++],data[pos++]));
				setCritChance(data[pos++]);
				setStanceBase(data[pos++]);
				for (int i = 0; i < client.gameScene.counters.length; i++){
					client.gameScene.counters[i] = data[pos++];
				}

				score = (ResourceLoader.decodeInt(data[pos++], data[pos++],
						data[pos++], data[pos++]));
				try {
					client.gameScene.grid.reload(0);
				} catch (Exception e) {
				}
				QuestManager.readRecord(0);

			
		}
		
		/**
		 * Integer division by 50, e.g. 149 gives 2.
		 */
		public static int toRows(int idx) {
	        return idx / 50;
	    }
	    
	    /**
	     * Five per column starting at column 1, e.g. row 2, column 3 gives 12.
	     */
	    public static int toIndex(int row, int col) {
	        return row + (col - 1) * 5;
	    }

}
