import javax.microedition.lcdui.Canvas;

import engine.scene.Board;
import engine.scene.InfoLayer;
import app.map.ItemData;
import app.core.task.QuestManager;

public class GameMenu extends InfoLayer
{

    private MainCanvas client;
    public static boolean busy = false;
    public static boolean locked= false;
    public static int tick = 0;
    public static int lastIndex;
    public boolean dirty;
    public int retries;
    
    
    public static byte state = 0;
    public static final byte STATE_NONE = 0;
    public static final byte STATE_ALT = 8;
    public static final byte STATE_THIRD = 16;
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

    public static boolean stunned = false;
    public static boolean waitingA = false;
    public static boolean waitingB = false;
    public static boolean waitingC = false;
    public static int subState = 0;
    
    public static byte ACTION_REFRESH = 0;
    public static byte ACTION_SELECT = 1;
    public static byte ACTION_SPEND = 2;
    public static byte ACTION_GROW = 3;
    
    public static byte ACTION_CLOSE = 4;
    
    public static final int PHASE_0 = 0;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int PHASE_3 = 3;
    
    public static final int MAX_SLOTS = 7;
    public static final byte STEP_0 = 0x0;
    public static final byte STEP_1 = 0x1;
    public static final byte STEP_2 = 0x2;
    public static final byte STEP_3 = 0x3;
    public static final byte STEP_4 = 0x4;
	public static byte[][] transitions = new byte[3][2];
	public static int[] history;
    public static int tier = 0;
    public static byte lastKey;
	public static byte mode = 0;
	public static int offset = 0;
	public static int anchor = -10;
	
	public static int cursorX = 0;
	public static int cursorY = 0;
	
	public static byte phase;
	public static byte stance;
	public static byte slot;
	
	public static int coins = 0;

	public byte version;
	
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

    public void reset()
    {
    	lastIndex = -1;
    	locked = false;
        busy = false;
        tick = 0;
    }
    

    
    public int getCursorX()
    {
    	return cursorX;
    }
    
    public void setCursorX(int item)
    {
    	cursorX = item;
    }
    
    public int getCursorY()
    {
    	return cursorY;
    }
    
    public void setMode(byte chance)
    {
    	mode = chance;
    }
    
    public byte getMode()
    {
    	return mode;
    }
    
    public void setCursorY(int item)
    {
    	cursorY = item;
    }

	public static int getAnchor() {
		return anchor;
	}

	public static void setAnchor(int anchor) {
		GameMenu.anchor = anchor;
	}

	public void setTier(int tier) {
		GameMenu.tier = tier;
	}
    
    public int getTier()
    {
    	return tier;
    }

	public void setOffset(int offset) {
		GameMenu.offset = offset;
	}

	int getOffset() {
		return offset;
	}
	
	public byte getStance()
	{
		return stance;
	}
	
	public byte getSlot()
	{
		return slot;
	}
	
    int costFor(final int level, final int kind) {
        int cost = 0;
        if (kind == 3) {
            cost = level * 10;
        }
        return cost;
    }
    
	int getTarget()
	{
		return Battle.hoverTarget;
	}
	
	void clearTarget()
	{
		Battle.hoverTarget = -1;
	}

	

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
       
    	if (TileMapData.getState(3, 0, 0) == 22) {
            if (subState == 0) {
                if (getFrameIndex(0) == 1) {
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
            }
            else if (subState == 1) {
                if (getFrameIndex(0) == 1) {
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
                else if (getFrameIndex(0) == 2) {
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 74, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 74, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
            }
            else if (subState == 2) {
                if (getFrameIndex(0) == 1) {
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 44, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
                else if (getFrameIndex(0) == 2) {
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 74, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 74, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
                else if (getFrameIndex(0) == 3) {
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 - 39, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                    this.client.infoPanel.spawnObject(Board.getOriginX() + MainCanvas.screenWidth / 2 + 39, Board.getOriginY() - 20, (short)159, (byte)0, (byte)0, false, "", (byte)18, (byte)0, (byte)0, (short)999);
                }
            }
        }
    	
        GameUtils.moveAlongWalls(this, index, left, top, right, bottom, dx, dy, 1);
    	
        updateAnimation(index);

        
	}
	
	
	public void applyAction(byte action,int arg)
	{
		if(action == ACTION_REFRESH)
		{
			for(int c = 0;c<MAX_SLOTS;c++)
			{
				TileMapData.setObjectValue(3, 0, c, TileMapData.getInitialValue(3, 0, c));
			}
		}
		else if(action == ACTION_SELECT)
		{
		    final int itemEffect = ItemData.getValue(arg, 7);
			if (itemEffect == 2) {
                if (getCursorY() != arg) {
                    if (client.gameView.grid.getLimit() - 39 < this.getTier()) {
                        final int listPosition = client.gameView.grid.getCount();
                        TileMapData.setObjectValue(3, 0, 2, TileMapData.getObjectValue(3, 0, 2) + ItemData.getValue(arg, 8) - ((getCursorY() != 0) ? ItemData.getValue(getCursorY(), 8) : 0));
                        if (getCursorY() != 0) {
                            client.gameView.grid.setMark(getCursorY(), 1);
                        }
                        this.setCursorY(arg);
                        client.gameView.grid.setFlag(arg, 1);
                        client.gameView.grid.setCursor(0);
                        client.gameView.grid.setCount(listPosition);
                    }
                    else {
                        client.gameView.showMessage((byte)25);
                    }
                }
            }
            else if (itemEffect == 3) {
                if (getCursorX() != arg) {
                    if (client.gameView.grid.getLimit() - 39 < this.getTier()) {
                        final int listPosition = client.gameView.grid.getCount();
                        TileMapData.setObjectValue(3, 0, 2, TileMapData.getObjectValue(3, 0, 2) + ItemData.getValue(arg, 8) - ((getCursorX() != 0) ? ItemData.getValue(getCursorX(), 8) : 0));
                        if (getCursorX() != 0) {
                            client.gameView.grid.setMark(getCursorX(), 1);
                        }
                        this.setCursorX(arg);
                        client.gameView.grid.setFlag(arg, 1);
                        client.gameView.grid.setCursor(0);
                        client.gameView.grid.setCount(listPosition);
                    }
                    else {
                        client.gameView.showMessage((byte)25);
                    }
                }
                else {
                    client.gameView.showMessage((byte)1);
                }
            }
            else if (itemEffect == 0) {
                if (TileMapData.getObjectValue(3, 0, 0) < TileMapData.getObjectValue(3, 0, 1)) {
                    TileMapData.setObjectValue(3, 0, 0, TileMapData.getObjectValue(3, 0, 0) + ItemData.getValue(arg, 8));
                    if (TileMapData.getObjectValue(3, 0, 0) > TileMapData.getObjectValue(3, 0, 1)) {
                        TileMapData.setObjectValue(3, 0, 0, TileMapData.getObjectValue(3, 0, 1));
                    }
                    MainCanvas.textRenderer.reset();
                    GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[34]).append(ItemData.getItemName(arg, 1)).append(GameScene.messageParts[35]).append(ItemData.getValue(arg, 8)).toString();
                    client.gameView.showMessage((byte)33);
                    client.gameView.grid.setFlag(arg, 1);
                }
                else {
                    client.gameView.showMessage((byte)2);
                }
            }
            else if (itemEffect == 1) {
                if (TileMapData.getObjectValue(3, 0, 5) < TileMapData.getObjectValue(3, 0, 6)) {
                    TileMapData.setObjectValue(3, 0, 5, TileMapData.getObjectValue(3, 0, 5) + ItemData.getValue(arg, 8));
                    if (TileMapData.getObjectValue(3, 0, 5) > TileMapData.getObjectValue(3, 0, 6)) {
                        TileMapData.setObjectValue(3, 0, 5, TileMapData.getObjectValue(3, 0, 6));
                    }
                    MainCanvas.textRenderer.reset();
                    GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[34]).append(ItemData.getItemName(arg, 1)).append(GameScene.messageParts[36]).append(ItemData.getValue(arg, 8)).toString();
                    client.gameView.showMessage((byte)33);
                    client.gameView.grid.setFlag(arg, 1);
                }
                else {
                    client.gameView.showMessage((byte)10);
                }
            }
            else if (itemEffect == 7) {
                this.setOffset(client.battlePanel.getHeroLevel() - 1 << 1);
                for (int skill = 58; skill < 70; ++skill) {
                    client.gameView.grid.setCell(client.gameView.counters[skill], 0, 0);
                }
                client.gameView.grid.setFlag(arg, 1);
            }
			

		}
		else if(action == ACTION_SPEND)
		{
			
			if (arg < 1) {
                arg = 1;
            }
            TileMapData.setObjectValue(3, 0, 0, TileMapData.getObjectValue(3, 0, 0) - arg);
            client.battlePanel.setRecord(Battle.nextNumber++, (byte)1, (short)10, getX(0) + GameUtils.randomBetween(-5, 5), getY(0) - 10 + GameUtils.randomBetween(-10, 0), (byte)0, arg);
            ++Battle.numbersShown;
            Battle.nextNumber %= Battle.numberSlots;
            if (TileMapData.getObjectValue(3, 0, 0) < 0) {
                TileMapData.setObjectValue(3, 0, 0, 0);
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + GameMenu.state));
                GameScene.nextState = GameScene.PAGE_OVER;
            }
		}
		else if(action == ACTION_GROW)
		{
			if(client.battlePanel.getHeroLevel() != 99)
			{
				
				int gained = getSlot() == 1?arg<<2:arg;
				int exp =  TileMapData.getObjectValue(3, 0, 4) + gained;
				
				if (exp >= this.costFor(client.battlePanel.getHeroLevel(), 3)) 
				{
					while (exp >= this.costFor(client.battlePanel.getHeroLevel(), 3)) {
						if (client.battlePanel.getHeroLevel() >= 99) {
	                        client.gameView.showMessage((byte)16);
	                        break;
	                    }
	                    client.infoPanel.spawnObject(getX(0), getY(0), (short)10, (byte)0, (byte)0, false, "", (byte)32, (byte)0, (byte)0, (short)999);
	                    exp -= this.costFor(client.battlePanel.getHeroLevel(), 3);
	                    client.battlePanel.setHeroLevel((byte)(client.battlePanel.getHeroLevel()+1));
	                    TileMapData.setObjectValue(3, 0, 1, TileMapData.getObjectValue(3, 0, 1) + (client.battlePanel.getHeroLevel() << 1));
	                    TileMapData.setObjectValue(3, 0, 6, TileMapData.getObjectValue(3, 0, 6) + 10);
	                    TileMapData.setObjectValue(3, 0, 3, TileMapData.getObjectValue(3, 0, 3) + 5);
	                    setOffset(getOffset() + 2);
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
	
	
	public byte getEntry(byte stanceIndex, byte column)
	{
		return transitions[stanceIndex][column];
	}
	public void enableTransition()
	{
		transitions[2][0] = 1;
	}
	
	public void refreshState(int tick)
	{
		int heroState =	TileMapData.getState(3, 0, 0);
		if (heroState == 2 + state) {
            if (!waitingA && !stunned) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
            }
            else {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(3 + state));
            }
            waitingA = false;
        }
        else if (heroState == 3 + state) {
            if (!waitingB && !stunned) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
            }
            else {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(4 + state));
            }
            waitingB = false;
        }
        else if (heroState == 4 + state) {
            if (!waitingC && !stunned) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
            }
            else {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(5 + state));
            }
            waitingC = false;
        }
        else if (heroState == 5 + state) {
            if (GameMenu.stunned) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(2 + state));
            }
            else {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
            }
        }
        else if (heroState == 6 + state || heroState == 7 + state) {
            TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
        }
	}
	
	public void setState( byte base)
	{
		 state = base;
	}
	
	public int getState()
	{
		return  state ;
	}

	
	
	public void drawSprite(short id,byte frame,byte palette,byte absolute,int x,int y,byte offset)
	{
		int facing = TileMapData.getState(3, 0, 1);
		if(facing == 0)
		{
			client.infoPanel.spawnObject(x , (y-offset), id, (byte)0,(byte)0, false, "", frame, palette,absolute, (short)999);
		}
		else if(facing == 1)
		{
			client.infoPanel.spawnObject(x , (y+offset), id, (byte)0,(byte)0, false, "", frame, palette,absolute, (short)999);
		}
		else if(facing == 2)
		{
			client.infoPanel.spawnObject((x-offset) , y, id, (byte)0,(byte)0, false, "", frame, palette,absolute, (short)999);
		}
		else if(facing == 3)
		{
			client.infoPanel.spawnObject((x+offset) , y, id, (byte)0,(byte)0, false, "", frame, palette,absolute, (short)999);
		}
	}
	
	
	public void drawOverlay(int idx)
	{
		int facing = TileMapData.getState(3, 0, 1);
		if (idx == 0) {
            drawSprite((short)157, (byte)10,(byte)0,(byte)0,getX(0),getY(0),(byte)80);
        }
        else if (idx == 1) {
            drawSprite((short)157, (byte)11,(byte)0,(byte)0,getX(0),getY(0) + 35,(byte)80);
            drawSprite((short)157, (byte)11,(byte)0,(byte)0,getX(0),getY(0) - 35,(byte)80);
            drawSprite((short)157, (byte)11,(byte)0,(byte)0,getX(0)+35,getY(0),(byte)80);
            drawSprite((short)157, (byte)11,(byte)0,(byte)0,getX(0)-35,getY(0),(byte)80);
        }
        else if (idx == 2) {
            for (byte b = 0; b < 2; ++b) {
                drawSprite((short)157, (byte)12,(byte)0,(byte)0,getX(0),getY(0) + 35 + b * 60,(byte)0);
                drawSprite((short)157, (byte)12,(byte)0,(byte)0,getX(0),getY(0) - 35 - b * 60,(byte)0);
                drawSprite((short)157, (byte)12,(byte)0,(byte)0,getX(0)+35 + b * 60,getY(0),(byte)0);
                drawSprite((short)157, (byte)12,(byte)0,(byte)0,getX(0)-35 - b * 60,getY(0),(byte)0);
            }
        }
        else if (idx == 3) {
            if (facing == 0) {
                client.infoPanel.spawnObject(getX(0), getY(0) - 30, (short)158, (byte)0, (byte)0, false, "", (byte)13, (byte)27, (byte)0, (short)999);
            }
            else if (facing == 1) {
                client.infoPanel.spawnObject(getX(0), getY(0) + 10, (short)158, (byte)0, (byte)0, false, "", (byte)13, (byte)21, (byte)0, (short)999);
            }
            else if (facing == 2) {
                client.infoPanel.spawnObject(getX(0) - 10, getY(0) - 15, (short)158, (byte)0, (byte)0, false, "", (byte)13, (byte)24, (byte)0, (short)999);
            }
            else if (facing == 3) {
                client.infoPanel.spawnObject(getX(0) + 10, getY(0) - 15, (short)158, (byte)0, (byte)0, false, "", (byte)13, (byte)18, (byte)0, (short)999);
            }
        }
        else if (idx == 4) {
            for (byte b2 = 0; b2 < 12; b2 += 3) {
                client.infoPanel.spawnObject(getX(0), getY(0), (short)158, (byte)0, (byte)0, false, "", (byte)14, (byte)(18 + b2), (byte)0, (short)999);
            }
        }
        else if (idx == 5) {
            for (byte b3 = 0; b3 < 12; ++b3) {
                client.infoPanel.spawnObject(getX(0), getY(0), (short)158, (byte)0, (byte)0, false, "", (byte)15, (byte)(18 + b3), (byte)0, (short)999);
            }
        }

	}
	void setSubState(final byte subState) {
        GameMenu.subState = subState;
    }
	public void tryPurchase(int skill, int skillSlot) {
        if (TileMapData.getState(3, 0, 0) != 0 + this.getState()) {
            return;
        }
        if (client.gameView.grid.getCell(client.gameView.counters[skill], 0) == 1) {
            if (TileMapData.getObjectValue(3, 0, 5) >= ItemData.getValue(skill, 8)) {
                client.startShake(2);
                TileMapData.setObjectValue(3, 0, 5, TileMapData.getObjectValue(3, 0, 5) - ItemData.getValue(skill, 8));
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(6 + GameMenu.state));
                if (GameMenu.state == STATE_NONE) {
                    this.drawOverlay(0 + skillSlot);
                }
                else if (GameMenu.state == STATE_ALT) {
                    this.drawOverlay(3 + skillSlot);
                }
                else if (GameMenu.state == STATE_THIRD) {
                    GameMenu.subState = skillSlot;
                }
            }
            else {
                client.gameView.showMessage((byte)21);
            }
        }
        else {
            client.gameView.showMessage((byte)0);
        }
    }
	
	public void handleKey(int action)
	{
		int heroState = TileMapData.getState(3, 0, 0);
		if(action == 1)
		{
			if(heroState != 6 + state)TileMapData.setState(this, 3, 0, (byte)(1 + state),(byte)0);
		}
		else if(action == 2)
		{
			if(heroState != 6 + state)TileMapData.setState(this, 3, 0, (byte)(1 + state),(byte)1);
		}
		else if(action == 3)
		{
			if(heroState != 6 + state) TileMapData.setState(this, 3, 0, (byte)(1 + state),(byte)2);
		}
		else if(action == 4)
		{
			if(heroState != 6 + state) TileMapData.setState(this, 3, 0, (byte)(1 + state),(byte)3);
		}
		else if(action == 5) 
		{
				if (TileMapData.inRange(getTarget(), 130, 143)) 
				{
					if(client.gameView.grid.getLimit() - 39 < this.getTier())
					{
					 	client.gameView.startEvent(17);
	                    client.gameView.addItem(client.battlePanel.openChest(client.battlePanel.findItemId((short)getTarget())));
	                }
					else
					{
						client.gameView.showMessage((byte)25);
					}
					

	            }
	            else if (getTarget() == 98) {
	                if (QuestManager.getQuestId(0) > 0) {
	                    client.gameView.startEvent(20);
	                }
	            }
	            else if (getTarget() == 99) {
	                client.gameView.startEvent(21);
	            }
	            else if (getTarget() == 500) {
	                if (QuestManager.getQuestId(0) == 18) {
	                    client.gameView.startEvent(18);
	                }
	            }
	            else if (TileMapData.inRange(getTarget(), 100, 113)) {
	                if (QuestManager.getQuestId(0) > 0) {
	                	if(!TutorialScript.scriptBusy)
	                	{
		                    QuestManager.markTarget(getTarget());
		                    if (QuestManager.indexOf(0, 0, getTarget()) >= 0) {
		                        if (QuestManager.getStage(QuestManager.getQuestId(0)) == 3) {
		                            if (QuestManager.getQuestId(0) == 2 || QuestManager.getQuestId(0) == 22 || QuestManager.getQuestId(0) == 9 || QuestManager.getQuestId(0) == 16) {
		                                if (client.gameView.grid.getLimit() - 39 < client.shopScreen.getTier()) {
		                                	TutorialScript.scriptBusy = true;
		                                    client.sceneManager.startDialog(QuestManager.getTargetId(0), QuestManager.getTargetArg(0));
		                                    QuestManager.clearEntry(0);
		                                }
		                                else {
		                                    client.gameView.showMessage((byte)25);
		                                }
		                            }
		                            else {
		                            	TutorialScript.scriptBusy = true;
		                                client.sceneManager.startDialog(QuestManager.getTargetId(0), QuestManager.getTargetArg(0));
		                                QuestManager.clearEntry(0);
		                            }
		                        }
		                        else {
		                            client.sceneManager.startDialog(client.battlePanel.getNpc((short)getTarget()), "npc");
		                            TutorialScript.scriptBusy = true;
		                        }
		                    }
		                    else {
		                        client.sceneManager.startDialog(client.battlePanel.getNpc((short)getTarget()), "npc");
		                        TutorialScript.scriptBusy = true;
		                    }
	                	}
	                }
	                else if (heroState == 0 + state) {
	                	TileMapData.setStateKeepDirection(this, 3, 0, (byte)(2 + state));
	                	stunned = true;
	                }
	                else if (heroState == 2 + state) {
	                	waitingA = true;
	                }
	                else if (heroState == 3 + state) {
	                	waitingB = true;
	                }
	                else if (heroState == 4 + state) {
	                	waitingC = true;
	                }
	                
	            }
				else if (heroState == 0 + state) {
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(2 + state));
					stunned = true;
				}
				else if (heroState == 2 + state) {
					waitingA = true;
				}
				else if (heroState == 3 + state) {
					waitingB = true;
				}
				else if (heroState == 4 + state) {
					waitingC = true;
				}
		}
		else if(action == 6)
		{
			if(state == STATE_NONE)
			{
				if(getEntry((byte)1,(byte)0) == 1)
				{
					state = STATE_ALT;
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
					client.shopScreen.setMode((byte)1);
					client.shopScreen.setMode((byte)(client.shopScreen.getMode()+transitions[1][1]*2));
				}
				else
				{
					client.gameView.showMessage((byte)0);
				}
			
				
			}
			else if(state == STATE_ALT)
			{
				if(getEntry((byte)2,(byte)0) == 1)
				{
					state = STATE_THIRD;
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
					client.shopScreen.setMode((byte)1);
					client.shopScreen.setMode((byte)(client.shopScreen.getMode()+transitions[2][1]*2));
					
				}
				else
				{
					state = STATE_NONE;
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
					client.shopScreen.setMode((byte)1);
					client.shopScreen.setMode((byte)(client.shopScreen.getMode()+transitions[0][1]*2));
				}
			}
			else if(state == STATE_THIRD)
			{
				if(getEntry((byte)0,(byte)0) == 1)
				{
					state = STATE_NONE;
					TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
					client.shopScreen.setMode((byte)1);
					client.shopScreen.setMode((byte)(client.shopScreen.getMode()+transitions[0][1]*2));
				}
				else
				{
					client.gameView.showMessage((byte)0);
				}
				
			}	
		}
		else if(action == 7)
		{
			int cursor = client.gameView.grid.getCursor(0);
				if(cursor >= 0)
				{
					if(client.gameView.grid.getSize(0) > 0)
					{
						applyAction(ACTION_SELECT, cursor);
					}
				}
		}
		else if(action == 8)
		{
			tryPurchase(58 + (state>>3), 0);
		}
		else if(action == 9)
		{
			tryPurchase(58 + (state>>3)+4, 1);
		}
		else if(action == 10)
		{
			tryPurchase(58 + (state>>3)+8, 2);
		}
		else if(action == 11)
		{
			GameScene.nextState = GameScene.PAGE_QUEST;
     	}
		else if(action == 12)
		{
			GameScene.nextState = GameScene.PAGE_MAP;
     	}
		// negative actions are key releases
		
        if (action == -1 || action == -2 || action == -3 || action == -4) {
            if (client.gameView.getCurrentScene((short)1) == 0) {
                TileMapData.setStateKeepDirection(this, 3, 0, (byte)(0 + state));
            }
        }
        else if (action == -5) {
        	stunned = false;
        }
		
		
		
	}
	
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
	   
	   
		public int saveSize() {
			return (1 + 4 + 1 + 1 + 1 + 1) + client.gameView.counters.length + 1
					+ 1 + 1;
		}

		public boolean save() {
			
				ResourceLoader.resetStream();
				ResourceLoader.setSize(saveSize());
				ResourceLoader.writeByte(version);
				ResourceLoader.writeInt(client.gameView.getMoney());
				ResourceLoader.writeByte((byte) tier);
				ResourceLoader.writeByte(stance);
				ResourceLoader.writeByte(phase);
				ResourceLoader.writeByte(slot);

				for (int i = 0; i < client.gameView.counters.length; i++) {
					ResourceLoader.writeByte((byte) client.gameView.counters[i]);
				}

				for (int i = 51; i < 54; i++) {
					ResourceLoader.writeByte((byte) client.gameView.grid.getCell(
							client.gameView.counters[i], 0));
				}
				ResourceLoader
						.writeRecord(ResourceLoader.getPosition(), (byte) 2);
				ResourceLoader.resetStream();
				return true;
			
		}

		public boolean load() {
			
					if (ResourceLoader.readRecord((byte) 2, 1)[0] == -1)
						return false;
					int pos = 0;

					byte[] data = ResourceLoader.readRecord((byte) 2, saveSize());

					version = data[pos++];
					client.gameView.setMoney(ResourceLoader.decodeInt(data[pos++], data[pos++],
							data[pos++], data[pos++]));
					setTier(data[pos++]);
					stance = data[pos++];
					phase = data[pos++];
					slot = data[pos++];
					for (int i = 0; i < client.gameView.counters.length; i++)
						client.gameView.counters[i] = data[pos++];
					for (int i = 51; i < 54; i++)
						client.gameView.grid.setCell(client.gameView.counters[i], 0,
								data[pos++]);
					return true;
		
		}

		int dataSize() {
			return (8 * (4) + 2 * 4 + 1 + 3 * 2 + 1 + 1 + 3 + 4 + 4 + 1 + 1) + client.gameView.counters.length
					+ 4 + 4;
		}

		public void saveAll() 
		{
			
				ResourceLoader.resetStream();
				ResourceLoader.setSize(dataSize());
				for (int i = 0; i < 8; i++)
					ResourceLoader.writeInt(TileMapData.getObjectValue(3, 0, i));
				ResourceLoader.writeInt(getCursorX());
				ResourceLoader.writeInt(getCursorY());
				ResourceLoader.writeByte((byte) client.gameView.grid.getCursor(0));

				for (int i = 0; i < 3; i++)
					for (int j = 0; j < 2; j++)
						ResourceLoader.writeByte(transitions[i][j]);

				ResourceLoader.writeByte((byte) client.battlePanel.getHeroLevel());
				ResourceLoader.writeByte((byte) tier);
				ResourceLoader.writeByte(stance);
				ResourceLoader.writeByte(phase);
				ResourceLoader.writeByte(slot);
				ResourceLoader.writeInt(client.gameView.getMoney());
				ResourceLoader.writeInt(client.shopScreen.getOffset());
				ResourceLoader.writeByte(client.shopScreen.getMode());
				ResourceLoader.writeByte((byte) client.shopScreen.getState());
				for (int i = 0; i < client.gameView.counters.length; i++)
					ResourceLoader.writeByte((byte) client.gameView.counters[i]);
				ResourceLoader.writeInt(getAnchor());
				ResourceLoader.writeRecord(ResourceLoader.getPosition(), (byte) 1);
				try {
					QuestManager.writeRecord(0);
				} catch (Exception e) {
				}

				client.gameView.grid.flush(0);
			

		}

		public void loadAll() {
			
				ResourceLoader.readRecord((byte) 1, 1);
				int pos = 0;
				byte[] data = ResourceLoader.readRecord((byte) 1, dataSize());
				for (int i = 0; i < 8; i++)
					TileMapData.setObjectValue(3, 0, i, ResourceLoader.decodeInt(data[pos++], data[pos++],
							data[pos++], data[pos++]));
				setCursorX(ResourceLoader.decodeInt(data[pos++], data[pos++], data[pos++],
						data[pos++]));
				setCursorY(ResourceLoader.decodeInt(data[pos++], data[pos++], data[pos++],
						data[pos++]));
				client.gameView.grid.setCursorByte(0,data[pos++]);

				for (int i = 0; i < 3; i++)
					for (int j = 0; j < 2; j++)
						transitions[i][j] = data[pos++];

				client.battlePanel.setHeroLevel(data[pos++]);
				setTier(data[pos++]);
				stance = data[pos++];
				phase = data[pos++];
				slot = data[pos++];
				client.gameView.setMoney(ResourceLoader.decodeInt(data[pos++], data[pos++],
						data[pos++], data[pos++]));
				setOffset(ResourceLoader.decodeInt(data[pos++],data[pos++],data[pos++],data[pos++]));
				setMode(data[pos++]);
				setState(data[pos++]);
				for (int i = 0; i < client.gameView.counters.length; i++){
					client.gameView.counters[i] = data[pos++];
				}

				anchor = (ResourceLoader.decodeInt(data[pos++], data[pos++],
						data[pos++], data[pos++]));
				try {
					client.gameView.grid.reload(0);
				} catch (Exception e) {
				}
				QuestManager.readRecord(0);

			
		}
		
		public static int toRows(int idx) {
	        return idx / 50;
	    }
	    
	    public static int toIndex(int row, int col) {
	        return row + (col - 1) * 5;
	    }

}
