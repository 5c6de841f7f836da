/*
 * Runs combat for the units on the tile map. It rolls damage and applies it to units and to the
 * hero, and it sets status effects from the hero's stance. It handles deaths with loot, experience
 * and quest progress, and it steers enemies and bosses every tick. tickUnit is the per-unit entry
 * point: it applies status effects, calls resolveHits for contact damage, and calls
 * chooseDirection to pick nextAction and nextDirection, which it then commits through TileMapData.
 * All damage to units goes through updateUnit, which writes hit points into TileMapData object
 * values, records floating numbers in damageNumbers and handles death. Per-slot state lives in
 * static arrays that every instance shares, so resetFlags must run before a fight to clear the
 * boss phase flags, energy and markers.
 */
import javax.microedition.lcdui.Graphics;
import engine.scene.InfoLayer;
import engine.scene.Board;
import app.core.task.QuestManager;
import app.map.ItemData;

/**
 * 战斗数据处理类，管理游戏中的战斗逻辑
 */
public class Battle extends InfoLayer {
    // 主游戏画布引用
    private MainCanvas game;

    /**
     * Half the side of the square search area in chooseDirection. The hero is tracked only inside
     * a box starting at (x - range, y - range) whose side is areaWidth, so 100 and 200 center a
     * 200-pixel box on the unit.
     */
    public int range = 100;
    public int areaWidth = 200;

    public static final byte SIZE_LARGE = 40;
    public static final byte COST_BASIC = 20;

    public static final byte KIND_MINOR = 10;
    public static final byte KIND_RANGED = 11;
    public static final byte KIND_MELEE = 12;
    public static final byte KIND_HEALER = 13;
    public static final byte KIND_SCOUT = 14;
    public static final byte KIND_BRUTE = 15;
    public static final byte KIND_SNIPER = 16;
    public static final byte KIND_SIEGE = 17;
    public static final byte KIND_BOSS = 18;

    public static final byte STATE_IDLE = 30;
    public static final byte STATE_MOVE = 31;
    public static final byte STATE_ATTACK = 32;
    public static final byte STATE_HOLD = 33;
    public static final byte STATE_RETREAT = 34;
    public static final byte STATE_DEAD = 35;

    public static final byte COST_ADVANCED = 20;
    public static final byte COST_ELITE = 21;
    public static final byte COST_ROYAL = 22;
    public static final byte COST_MASTER = 23;
    public static final byte COST_ULTIMATE = 24;
    public static final byte COST_LEGEND = 25;

    public static final short PRIORITY_LOW = 1;
    public static final short PRIORITY_HIGH = 3;
    public static final short PRIORITY_MID = 2;
    public static final short PRIORITY_TOP = 4;
    public static final short PRIORITY_MAX = 5;
    public static final short PRIORITY_CAP = 6;

    public static final short TEAM_ALLY = 2;
    public static final short TEAM_NEUTRAL = 3;
    public static final short TEAM_ENEMY = 4;

    public static final byte FACING_UP = 0;
    public static final byte FACING_RIGHT = 1;
    public static final byte FACING_DOWN = 2;
    public static final byte FACING_LEFT = 3;
    public static final byte FACING_DIAG = 4;
    public static final byte FACING_MAX = 5;

    public static final byte PHASE_START = 0;
    public static final byte PHASE_FIGHT = 1;
    public static final byte PHASE_END = 2;
    public static final byte PHASE_PAUSE = 3;

    public static final byte TIMER_LONG = 120;
    public static final byte TIMER_SHORT = 60;
    public static final byte LANE_COUNT = 6;
    /**
     * Size of the damage-number ring and the modulus used to wrap nextNumber. damageNumbers is
     * allocated from this value when the class loads, while reset and updateUnit read the current
     * value.
     */
    public static short numberSlots = 40;
    public static final short START_GOLD = 10;
    public static final short ORDER_NONE = 0;
    public static final short ORDER_MOVE = 1;
    public static final short ORDER_GUARD = 2;

    public static final short GRID_STEP = 12;
    public static final short DIR_NORTH = 4;
    public static final short DIR_EAST = 5;
    public static final short DIR_SOUTH = 6;
    public static final short DIR_WEST = 7;
    public static final short DIR_UP_LEFT = 8;
    public static final short DIR_UP_RIGHT = 9;
    public static final short DIR_DOWN_LEFT = 10;
    public static final short DIR_DOWN_RIGHT = 11;
    public static final short MAX_UNITS = 8;
    public static final byte MAX_ENTITIES = 40;

    /**
     * Selects the branch of updateUnit: ACTION_RESTORE refills hit points to the level maximum and
     * ACTION_ATTACK applies damage; any other value does nothing.
     */
    public static int ACTION_RESTORE = 0;
    private static int ACTION_ATTACK = 1;
    /**
     * Action and facing that chooseDirection picks for each slot and tickUnit commits later. For
     * the slot found by code 302, nextDirection also holds the effect index spawned in
     * onAnimationEnd, so that the effect can be removed later.
     */
    private static int[] nextAction = new int[MAX_ENTITIES];
    private static int[] nextDirection = new int[MAX_ENTITIES];
    /**
     * Status per slot. 0 is normal. 1 is dead and waiting to respawn. 5 is set when a unit is hit
     * while at 0. 6 to 11 are the stance effects rolled in updateUnit. 12 is set when a boss
     * crosses a phase line. 4 is set on the code-302 slot by onAnimationEnd.
     */
    public static int[] unitState = new int[MAX_ENTITIES];
    /**
     * Counts ticks since the last committed action. After a death it counts toward the respawn in
     * updateCooldowns instead.
     */
    private static int[] idleTicks = new int[MAX_ENTITIES];
    /**
     * Ticks spent in the current stance effect; tickCooldown advances it and resets it.
     */
    private static int[] statusTicks = new int[MAX_ENTITIES];

    /**
     * Ticks the code-302 slot has spent in state 4; it is reset once it passes 28.
     */
    private static byte shotCounter;
    /**
     * Kills on stage 14 since the boss's action 6 ended; at 8 the unit found by code 301 is
     * brought back.
     */
    private static byte waveCounter;
    /**
     * At 32, kind 123 may fire its eight-way attack once, which drops this to 0; in this class
     * only resetFlags sets it back to 32.
     */
    public static short energy;
    /**
     * True while drawBossBar should draw the bar for barTarget. drawUnitBars sets it, and boss
     * death or a running script clears it.
     */
    public static boolean showBar;
    /**
     * Phase marks for the kind-121 boss. Each is set once, when hit points first fall below 7500,
     * 5000 or 2500 on a given hit.
     */
    public static boolean flagThreeDone;
    public static boolean flagTwoDone;
    public static boolean flagOneDone;
    /**
     * Enemies waiting to respawn; updateCooldowns only scans while this is above zero.
     */
    public static short deadCount;
    /**
     * Running count of damage numbers recorded. nextNumber is the next ring row to write, and
     * critFlag marks that the next recorded number came from a critical hit.
     */
    public static byte numbersShown;
    public static byte nextNumber;
    public static byte critFlag;

    /**
     * Slot whose hit points drawBossBar shows.
     */
    public static int barTarget;
    /**
     * Code of the unit the hero currently stands near, or -1. hoverMarker holds the index of the
     * effect drawn over it.
     */
    public static int hoverTarget;
    public static int hoverMarker;
    /**
     * hitCounter throttles proximity ticks; lastHit becomes 2 on every fourth tick of overlap and
     * is 0 otherwise.
     */
    public static int hitCounter;
    public static int lastHit;
    /**
     * Effect index and unit code for the quest marker. questMarked keeps tickUnit from spawning
     * the marker a second time.
     */
    public static int questMarker;
    public static int questTarget;
    public static boolean questMarked;
    public static boolean hoverMarked;

    /**
     * Slot of the last in-bounds enemy or boss that tickUnit processed.
     */
    public int target;
    /**
     * Ring of floating damage numbers, one row per slot. Columns 0 to 5 hold the shown flag,
     * ticks, x, y, crit flag and amount; nothing here writes column 6.
     */
    public static int[][] damageNumbers = new int[Battle.numberSlots][7];

    /**
     * 写入一条伤害数字记录（飘起的数字）
     */
    public void setRecord(byte slot, byte shown, short ticks, int x, int y, byte crit, int amount) {
        // Overwrites whatever record is in the slot. updateUnit passes nextNumber, which it wraps
        // so the index stays below numberSlots.
        damageNumbers[slot][0] = shown;
        damageNumbers[slot][1] = ticks;
        damageNumbers[slot][2] = x;
        damageNumbers[slot][3] = y;
        damageNumbers[slot][4] = crit;
        damageNumbers[slot][5] = amount;
    }

    /**
     * 清空所有伤害数字记录
     */
    public void reset() {
        // Zeroes columns 0 to 5 of every row, which also clears the shown flag that updateUnit
        // sets to 1.
        for (byte idx = 0; idx < numberSlots; idx++) {
            setRecord(
                    idx,
                    (byte)0,
                    (short)0, 0, 0, (byte)0, 0
            );
        }

        // Starts the ring again at row 0 and drops any pending crit mark, so the next number is
        // not shown as a crit.
        numbersShown = 0;
        nextNumber = 0;
        critFlag = 0;
    }

    /**
     * autoStart is passed to InfoLayer unchanged.
     */
    public Battle(boolean autoStart, MainCanvas game) {
        super(autoStart);
        this.game = game;
    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onTick() {

    }

    /**
     * 状态效果计时，持续时间过后回到普通状态
     */
    public void tickCooldown(int slot, byte duration) {
        // The count is compared before it is incremented, so with duration 40 the 42nd call sees
        // 41 > 40. That call returns the slot to state 0 and clears the counter for the next
        // effect.
        if (statusTicks[slot]++ > duration) {
            statusTicks[slot] = 0;
            unitState[slot] = 0;
        }
    }

    public int getMode() {
        // Mode value shared through GameScene; resolveHits skips damage to the hero while it is 1.
        return GameScene.mode;
    }

    void clearState(int idx) {
        unitState[idx] = 0;
    }

    void setMode(int type, int grade) {
        // Writes both the shared mode and its argument; getMode reads only the first.
        GameScene.mode = type;
        GameScene.modeArg = grade;
    }

    public boolean isEnemy(int kind) {
        // Kinds 102 to 105 as judged by TileMapData.inRange are treated as enemies that respawn,
        // get bars and react to hits.
        if (TileMapData.inRange(kind, 102, 105)) {
            return true;
        }
        return false;
    }

    public boolean isKindQuest(int questId) {
        // Quests whose targets are kind * 10 + subType codes. Quest 37 also appears in
        // isCodeQuest, and updateUnit checks isCodeQuest first, so 37 takes the code path.
        if (questId == 6 || questId == 10 || questId == 20
                || questId == 23 || questId == 24
                || questId == 29 || questId == 30
                || questId == 32 || questId == 37) {
            return true;
        }
        return false;
    }

    public boolean isCodeQuest(int questId) {
        // Quests whose targets are matched by the unit's code when it dies.
        if (questId == 0 || questId == 4 || questId == 26 || questId == 37) {
            return true;
        }
        return false;
    }

    public boolean isShrine(int kind) {
        if (TileMapData.inRange(kind, 131, 133)) {
            return true;
        }
        return false;
    }

    public boolean isBoss(int kind) {
        // Kinds 121 to 124 by inRange get the screen-wide boss bar instead of an overhead bar.
        if (TileMapData.inRange(kind, 121, 124)) {
            return true;
        }
        return false;
    }

    public boolean isGuard(int kind) {
        // Kinds 131 to 133 by inRange; tickUnit gives these units proximity and quest markers.
        if (TileMapData.inRange(kind, 131, 133)) {
            return true;
        }
        return false;
    }

    public void setHeroLevel(byte s) {
        // Stored in GameMenu; rollHeroDamage uses it as the spread of the hero's damage.
        GameMenu.heroLevel = s;
    }

    public int getHeroLevel() {
        return GameMenu.heroLevel;
    }

    public void setTarget(int target) {
        // Plain holder; tickUnit overwrites it with the slot of each in-bounds enemy or boss.
        this.target = target;
    }

    public int getTarget() {
        return target;
    }

    public int getStat(int level, int stat) {
        // The stat index selects the formula: 0 hit points, 1 attack, 2 defence, 3 experience, 4
        // the level itself, 5 a drop item id; any other index gives 0.
        if (stat == 0) {   //hp
            if (level == 40) {
                return 10000;
            } else if (level == 50) {
                return 30000;
            } else if (level == 60) {
                return 6666;
            }
            // Levels 40, 50 and 60 take fixed values above; otherwise level 3 gives 100 + 2 * 200
            // = 500.
            return 100 + (level - 1) * 200;
        } else if (stat == 1) {  //atk
            if (level == 40) {
                return 100;
            } else if (level == 50) {
                return 150;
            } else if (level == 60) {
                return 200;
            } else if (level == 1) {
                return 5 + (level - 1) * 10;
            } else if (level == 2 || level == 3) {
                return 30 + (level - 1) * 10;
            }
            return 60 + (level - 1) * 10;
        } else if (stat == 2) {  //def
            if (level == 40) {
                return 30;
            } else if (level == 50) {
                return 70;
            } else if (level == 60) {
                return 110;
            }
            // Level 7 gives 35 defence, which resolveHits subtracts from the hero's damage.
            return level * 5;
        } else if (stat == 4) {
            return level;
        } else if (stat == 5) {
            // Each call rolls again, so the same level can drop either of two ids: level 4 gives
            // 10 or 24, and level 1 gives 8 or 22.
            if (GameUtils.randomBetween(0, 100) < 50) {
                if (level == 1) {
                    return 8;
                }
                return 6 + level;
            }
            if (level == 1) {
                return 22;
            }
            return 20 + level;

        } else if (stat == 3) {
            // Experience is twice the level, so a level-7 kill gives 14.
            return level << 1;
        }
        return 0;
    }

    public byte getProcChance(byte stance) {
        // Below 2 in the stance's second column there is no chance at all.
        if (GameMenu.stances[stance][1] < 2) {
            return (byte) 0;
        } else {
            // The minus binds tighter than the shift, so the divisor is 20 - ((value - 2) * 2). A
            // value of 2 gives 100 / 20 = 5, and a value of 5 gives 100 / 14 = 7.
            return (byte) (100 / (20 - (GameMenu.stances[stance][1] - 2 << 1)));
        }
    }

    public void resetFlags() {
        // Clears the boss phase marks, the wave count, the dead count and both markers, and
        // refills energy to 32 so kind 123's eight-way attack is ready again.
        flagThreeDone = false;
        flagTwoDone = false;
        flagOneDone = false;
        waveCounter = 0;
        deadCount = 0;
        energy = 32;
        questMarked = false;
        hoverMarked = false;
        showBar = false;
    }

    public void updateUnit(int action, int damage, int slot) {
        // Refills the slot to the hit-point maximum for its level.
        if (action == ACTION_RESTORE) {
            TileMapData.setObjectValue(1, slot, 0, getStat(getType(slot), 0));
        } else if (action == ACTION_ATTACK) {
            int phaseCrossed = 0;
            int roll = GameUtils.randomBetween(0, 100);
            // Zero or negative damage, for example when defence exceeds the hero's roll, still
            // removes 1 point.
            if (damage <= 0) {
                damage = 1;
            }
            // Multipliers from effects already on the unit apply before this hit rolls a new
            // effect, so the hit that sets state 9 is not itself doubled.
            if (unitState[slot] == 9) {
                damage = damage << 1;
            } else if (unitState[slot] == 11) {
                damage = damage << 2;
            }
            // A set grid cell at the index in counters[65] doubles every hit, on top of the state
            // multipliers: 10 damage in state 11 becomes 80.
            if (game.gameScene.grid.getCell(game.gameScene.counters[65], 0) == 1) {
                damage = damage << 1;
            }
            // Units already in an effect state from 6 to 11, and the kind-121 boss, roll no new
            // effect until tickCooldown returns them to 0.
            if (unitState[slot] == 6 || unitState[slot] == 7 || unitState[slot] == 8 || unitState[slot] == 9 || unitState[slot] == 10 || unitState[slot] == 11 || getKind(slot) == 121) {
            } else {
                // The single roll serves both tests. With a chance of 10, rolls 0 to 4 give the
                // first effect of the pair and rolls 5 to 9 give the second.
                if (game.heroLayer.getStanceBase() == GameMenu.STANCE_FIRST) {
                    if (roll < getProcChance((byte) 0)) {
                        // The effect sprite spawned here is linked to the unit through 30 + slot
                        // and shows the chosen effect's variant.
                        if (roll < getProcChance((byte) 0) >> 1) {
                            game.effectLayer.spawnObject(getX(slot), getY(slot) - 10, (short) 152, (byte) 0, (byte) 0, false, "", (byte) (30 + slot), (byte) 40, (byte) 3, (short) 999);
                            unitState[slot] = 6;
                        } else {
                            game.effectLayer.spawnObject(getX(slot), getY(slot) - 10, (short) 152, (byte) 0, (byte) 0, false, "", (byte) (30 + slot), (byte) 40, (byte) 0, (short) 999);
                            unitState[slot] = 7;
                        }
                    }
                } else if (game.heroLayer.getStanceBase() == GameMenu.STANCE_SECOND) {
                    if (roll < getProcChance((byte) 1)) {
                        if (roll < getProcChance((byte) 1) >> 1) {
                            game.effectLayer.spawnObject(getX(slot), getY(slot) - 65, (short) 152, (byte) 0, (byte) 0, false, "", (byte) (30 + slot), (byte) 40, (byte) 5, (short) 999);
                            unitState[slot] = 8;
                        } else {
                            game.effectLayer.spawnObject(getX(slot), getY(slot) - 65, (short) 152, (byte) 0, (byte) 0, false, "", (byte) (30 + slot), (byte) 40, (byte) 1, (short) 999);
                            unitState[slot] = 9;
                        }
                    }
                } else if (game.heroLayer.getStanceBase() == GameMenu.STANCE_THIRD) {
                    if (roll < getProcChance((byte) 2)) {
                        if (roll < getProcChance((byte) 2) >> 1) {
                            game.effectLayer.spawnObject(getX(slot), getY(slot) - 65, (short) 152, (byte) 0, (byte) 0, false, "", (byte) (30 + slot), (byte) 40, (byte) 2, (short) 999);
                            unitState[slot] = 10;
                        } else {
                            game.effectLayer.spawnObject(getX(slot), getY(slot) - 65, (short) 152, (byte) 0, (byte) 0, false, "", (byte) (30 + slot), (byte) 40, (byte) 4, (short) 999);
                            unitState[slot] = 11;
                        }
                    }
                }
            }
            // The shift binds looser than the minus, so this computes (hp * 8 - damage) >> 3,
            // which takes damage / 8 rounded toward more loss. For example, 1000 hp hit for 80
            // becomes 990, and 1000 hp hit for 7 becomes 999.
            if (getKind(slot) == 123) {
                // 该类型只承受八分之一的伤害
                TileMapData.setObjectValue(1, slot, 0, (TileMapData.getObjectValue(1, slot, 0) << 3) - damage >> 3);
            } else {
                TileMapData.setObjectValue(1, slot, 0, TileMapData.getObjectValue(1, slot, 0) - damage);
            }
            int hp = TileMapData.getObjectValue(1, slot, 0);
            // A unit already dead in state 1 gets no floating number.
            if (unitState[slot] == 1) {
            } else {
                // Places the number at a small random offset above the unit and uses the crit mark
                // set by rollHeroDamage. nextNumber goes past the end to numberSlots and is then
                // wrapped back to 0.
                setRecord(nextNumber++, (byte) 1, (short) 10, getX(slot) + GameUtils.randomBetween(-5, 5), getY(slot) - 10 + GameUtils.randomBetween(-10, 0), (byte) ((critFlag == 1) ? 1 : 0), damage);
                critFlag = 0;
                numbersShown++;
                nextNumber %= numberSlots;
            }
            // The kind-121 boss dies only when hit points go below zero; at exactly zero it falls
            // into the phase checks.
            if (getKind(slot) == 121) {
                if (hp < 0) {
                    showBar = false;
                    TileMapData.setObjectValue(1, slot, 0, 0);
                    // Quest task type 0 counts the boss by its code. When the quest reaches stage
                    // 3, the finishing dialog starts and the quest slot is cleared.
                    if (QuestManager.getTaskType(0) == 0) {
                        QuestManager.markTarget(getCode(slot));
                        if (QuestManager.getStage(QuestManager.getQuestId(0)) == 3) {
                            TutorialScript.scriptBusy = true;
                            game.script.startDialog(QuestManager.getTargetId(0), QuestManager.getScriptName(0));
                            QuestManager.clearSlot(0);
                        }
                    }
                } else if (hp < 2500 && !flagOneDone) {
                    flagOneDone = true;
                    phaseCrossed = 1;
                } else if (hp < 5000 && !flagTwoDone) {
                    flagTwoDone = true;
                    phaseCrossed = 1;
                } else if (hp < 7500 && !flagThreeDone) {
                    flagThreeDone = true;
                    phaseCrossed = 1;
                }
                // 血量跨过阶段线时切换动作
                if (phaseCrossed != 0) {
                    unitState[slot] = 12;
                    TileMapData.setStateKeepDirection(this, 1, slot, (byte) 6);
                    phaseCrossed = 0;
                }
            } else if (hp <= 0) {
                TileMapData.setObjectValue(1, slot, 0, 0);
                if (isBoss(getKind(slot))) {
                    showBar = false;
                }
                // Rewards and quest updates run only while scene flag 2 is 0; the respawn
                // bookkeeping below runs in either case.
                if (game.gameScene.getFlag((short) 2) == 0) {
                    // Quest 22 gives item 70 when the unit is of kind 102 and subtype 0; every
                    // other kill goes to dropLoot.
                    if (QuestManager.getQuestId(0) == 22) {
                        if (getKind(slot) == 102 && getSubType(slot) == 0) {
                            if (GameUtils.randomBetween(0, 100) < 100) {
                                grantReward(70);
                            } else {
                                dropLoot(slot);
                            }
                        } else {
                            dropLoot(slot);
                        }
                    } else if (QuestManager.getQuestId(0) == 26) {
                        MainCanvas.textRenderer.reset();
                        GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[31]).append(GameScene.messageParts[37]).toString();
                        game.gameScene.showMessage((byte) 33);
                    } else if (QuestManager.getQuestId(0) == 33 && game.gameScene.getStage() == 22) {
                        if (getKind(slot) == 104 && getSubType(slot) == 2) {
                            if (GameUtils.randomBetween(0, 100) < 100) {

                                grantReward(72);
                            } else {
                                dropLoot(slot);
                            }
                        } else {
                            dropLoot(slot);
                        }
                    } else if (QuestManager.getQuestId(0) == 34 && game.gameScene.getStage() == 19) {
                        if (getKind(slot) == 102 && getSubType(slot) == 0) {
                            if (GameUtils.randomBetween(0, 100) < 100) {
                                grantReward(73);
                            } else {
                                dropLoot(slot);
                            }
                        } else {
                            dropLoot(slot);
                        }
                    } else if (QuestManager.getQuestId(0) == 35 && game.gameScene.getStage() == 10) {
                        if (getKind(slot) == 104) {
                            if (GameUtils.randomBetween(0, 100) < 100) {
                                grantReward(74);
                            } else {
                                dropLoot(slot);
                            }
                        } else {
                            dropLoot(slot);
                        }
                    } else {
                        dropLoot(slot);
                    }
                    // Every rewarded kill gives twice the unit's level in experience to the hero.
                    game.heroLayer.applyAction(GameMenu.ACTION_GAIN_EXP, getStat(getType(slot), 3));
                    if (QuestManager.getTaskType(0) == 0) {
                        if (isCodeQuest(QuestManager.getQuestId(0))) {
                            // Code quests count the unit's code. Until stage 3 is reached, a
                            // progress line such as "<title>3/5" is shown for each target equal to
                            // the unit's kind, with the title from titleIndex(kind * 10).
                            QuestManager.markTarget(getCode(slot));
                            if (QuestManager.getStage(QuestManager.getQuestId(0)) == 3) {
                                TutorialScript.scriptBusy = true;
                                game.script.startDialog(QuestManager.getTargetId(0), QuestManager.getScriptName(0));
                                QuestManager.clearSlot(0);
                            } else {
                                for (int i = 0; i < QuestManager.getTargetCount(0); i++) {
                                    int code = QuestManager.getTarget(0, i);
                                    if (code == getKind(slot)) {
                                        GameScene.messageParts[39] = new StringBuffer().append(GameScene.itemTitles[titleIndex(code * 10)]).append(QuestManager.getCurrent(0, i)).append("/").append(QuestManager.getTotal(0, i)).toString();
                                        game.gameScene.showMessage((byte) 39);
                                    }
                                }
                            }
                        } else if (isKindQuest(QuestManager.getQuestId(0))) {
                            // Kind quests count kind * 10 + subType, so a kind-102 subtype-1 kill
                            // counts as 1021. The completion message 24 is shown once through
                            // GameScene.messageShown.
                            QuestManager.markTarget(getKind(slot) * 10 + getSubType(slot));
                            if (QuestManager.getStage(QuestManager.getQuestId(0)) == 3) {
                                if (!GameScene.messageShown) {
                                    game.gameScene.showMessage((byte) 24);
                                    GameScene.messageShown = true;
                                }
                            } else {
                                for (int i = 0; i < QuestManager.getTargetCount(0); i++) {
                                    int code = QuestManager.getTarget(0, i) / 10;
                                    // A progress line is shown only for the target equal to this
                                    // unit's combined code; 1021 takes its title from
                                    // titleIndex(1021) = 12.
                                    if (getKind(slot) * 10 + getSubType(slot) == QuestManager.getTarget(0, i)) {
                                        GameScene.messageParts[39] = new StringBuffer().append(GameScene.itemTitles[titleIndex(QuestManager.getTarget(0, i))]).append(QuestManager.getCurrent(0, i)).append("/").append(QuestManager.getTotal(0, i)).toString();
                                        game.gameScene.showMessage((byte) 39);
                                    }
                                }
                            }
                        }
                    }
                }
                if (isEnemy(getKind(slot))) {
                    // Spawns the death effects, hides the enemy and marks it state 1. idleTicks
                    // restarts so updateCooldowns can count toward the respawn.
                    game.infoLayer.spawnObject(getX(slot), getY(slot), (short) 161, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) GameUtils.randomBetween(0, 4), (short) 999);
                    game.effectLayer.spawnObject(getX(slot) + GameUtils.randomBetween(-5, 6), getY(slot) + GameUtils.randomBetween(-20, -13), (short) 129, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
                    setRemoved(slot, true);
                    unitState[slot] = 1;
                    idleTicks[slot] = 0;
                    // Stages 14 and 1 do not add to deadCount, so their kills do not by themselves
                    // start the respawn scan.
                    if (game.gameScene.getStage() != 14 && game.gameScene.getStage() != 1) {
                        deadCount++;
                    }
                }
                GameMenu.score++;

                // On stage 14, the eighth kill since the boss's action 6 ended places the unit
                // found by code 301 at (240, 240) in action 0 with facing 1. Every later kill
                // repeats this.
                if (game.gameScene.getStage() == 14) {
                    waveCounter++;
                    if (waveCounter >= 8) {
                        setPosition(findIndex((short) 301), 240, 240);
                        unitState[findIndex((short) 301)] = 0;
                        TileMapData.setState(this, 1, findIndex((short) 301), (byte) 0, (byte) 1);
                    }
                }
            }
        }
    }

    /**
     * Maps a combined kind * 10 + subType code to a row of GameScene.itemTitles. For example, 1041
     * gives 16, and unlisted codes give row 0.
     */
    public int titleIndex(int code) {
        if (code == 1020) {
            return 11;
        } else if (code == 1021) {
            return 12;
        } else if (code == 1030) {
            return 13;
        } else if (code == 1031) {
            return 14;
        } else if (code == 1040) {
            return 15;
        } else if (code == 1041) {
            return 16;
        } else if (code == 1042) {
            return 17;
        }
        return 0;
    }

    public void grantReward(int itemId) {
        // Counts the item toward the active quest before any message is chosen, so the stage read
        // next already includes it.
        QuestManager.advance(itemId);
        // Items 72 to 74 announce quest completion once at stage 3 with the item's name; below
        // stage 3 they show nothing here.
        if (itemId == 72 || itemId == 73 || itemId == 74) {
            int stage = QuestManager.getStage(QuestManager.getQuestId(0));
            if (stage == 3) {
                if (!GameScene.messageShown) {
                    GameScene.messageParts[40] = new StringBuffer().append("获得").append(ItemData.getItemName(itemId, 1)).append(",任务完成").toString();
                    game.gameScene.showMessage((byte) 40);
                    GameScene.messageShown = true;
                }
            }

        } else {
            int stage = QuestManager.getStage(QuestManager.getQuestId(0));
            if (stage == 3) {
                if (!GameScene.messageShown) {
                    game.gameScene.showMessage((byte) 24);
                    GameScene.messageShown = true;
                }
            } else {
                // Other items show message 24 once at stage 3, or else a progress line
                // "<name>current/total" for each target equal to the item id.
                for (int i = 0; i < QuestManager.getTargetCount(0); i++) {
                    if (QuestManager.getTarget(0, i) == itemId) {
                        GameScene.messageParts[39] = new StringBuffer().append(ItemData.getItemName(itemId, 1)).append(QuestManager.getCurrent(0, i)).append("/").append(QuestManager.getTotal(0, i)).toString();
                        game.gameScene.showMessage((byte) 39);
                    }
                }
            }
        }
    }

    public void drawUnitBars(Graphics graphics) {
        // Scans every slot of the unit layer. Enemies get a small bar over their heads, and bosses
        // only claim the screen-wide bar drawn by drawBossBar.
        for (int i = 0; i < MAX_ENTITIES; i++) {
            if (game.unitLayer.isEnemy(game.unitLayer.getKind(i))) {
                if (!game.unitLayer.isRemoved(i)) {
                    int x = game.unitLayer.getX(i);
                    int y = game.unitLayer.getY(i);
                    graphics.setColor(0, 0, 0);
                    // The bar is 40 by 5 pixels, 60 pixels above the unit's position, converted to
                    // screen coordinates by subtracting the board origin. Black fill goes first,
                    // then red for health, then a white frame.
                    graphics.fillRect(x - 20 - Board.getOriginX(), y - 60 - Board.getOriginY(), 40, 5);
                    graphics.setColor(173, 35, 7);
                    // Width is current hp * 40 / max hp, so 250 of 500 hp fills 20 pixels.
                    graphics.fillRect(x - 20 - Board.getOriginX(), y - 60 - Board.getOriginY(), TileMapData.getObjectValue(1, i, 0) * 40 / getStat(getType(i), 0), 5);
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(x - 20 - Board.getOriginX(), y - 60 - Board.getOriginY(), 40, 5);
                }
            } else if (game.unitLayer.isBoss(game.unitLayer.getKind(i))) {
                if (!game.unitLayer.isRemoved(i)) {
                    if (!TutorialScript.scriptBusy) {
                        // The first live boss found while no bar is shown becomes barTarget. While
                        // a script runs, the bar is hidden and can be claimed again afterwards.
                        if (!showBar) {
                            showBar = true;
                            barTarget = i;
                        }
                    } else {
                        showBar = false;
                    }
                }
            }
        }
    }

    public void drawBossBar(Graphics graphics) {
        // Draws nothing once the boss is removed, even if showBar is still set.
        if (showBar && !isRemoved(barTarget)) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(MainCanvas.screenWidth / 2 - 60, MainCanvas.screenHeight - 40, 120, 6);
            // Three red layers, each 2 pixels shorter and lower and a little darker: red 255 at
            // height 6, 221 at height 4, and 187 at height 2. All share the width hp * 120 / max
            // hp.
            for (int i = 0; i < 3; i++) {
                graphics.setColor(255 - (i << 5) - (i << 1), 0, 0);
                graphics.fillRect(MainCanvas.screenWidth / 2 - 60, MainCanvas.screenHeight - 40 + (i << 1), TileMapData.getObjectValue(1, barTarget, 0) * 120 / getStat(getType(barTarget), 0), 6 - (i << 1));
            }
            graphics.setColor(255, 255, 255);
            graphics.drawRect(MainCanvas.screenWidth / 2 - 60, MainCanvas.screenHeight - 40, 120, 6);
        }
    }

    void dropLoot(int slot) {
        // Scene flag 2 must be 0, and a first roll above 60 is needed before anything drops. The
        // second roll then picks coins, an item, or small coins plus items.
        if (game.gameScene.getFlag((short) 2) == 0 && GameUtils.randomBetween(0, 100) > 60) {
            int roll = GameUtils.randomBetween(0, 100);
            if (roll < 60) {
                // Coins come in multiples of 4. Stance 1 multiplies them by 4 again, so a draw of
                // 5 gives 20, or 80 in stance 1.
                int coins = GameUtils.randomBetween(1, 10) * 4;
                if (game.heroLayer.getStance() == 1) {
                    coins = coins << 2;
                }

                game.gameScene.grid.addCoins(coins);
                MainCanvas.textRenderer.reset();
                GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[31]).append(coins).append(GameScene.messageParts[32]).toString();
                game.gameScene.showMessage((byte) 33);
            } else if (roll < 90) {
                // Items drop only while the grid limit minus 39 is below the hero's tier;
                // otherwise message 25 is shown instead.
                if (game.gameScene.grid.getLimit() - 39 < game.heroLayer.getTier()) {
                    if (GameUtils.randomBetween(0, 100) < 95) {
                        // Ids 3 and 7 from this draw give nothing, not even a message. While the
                        // quest task type is 1, the item also counts toward the quest.
                        int itemId = GameUtils.randomBetween(0, 8);
                        if (itemId != 3 && itemId != 7) {
                            if (QuestManager.getTaskType(0) == 1) {
                                QuestManager.advance(itemId);
                            }

                            game.gameScene.grid.addItem(itemId, 1);
                            MainCanvas.textRenderer.reset();
                            GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[31]).append(ItemData.getItemName(itemId, 1)).toString();
                            game.gameScene.showMessage((byte) 33);
                        }
                    } else {
                        // The less common item branch gives the unit's level-based drop id from
                        // getStat index 5.
                        int itemId = getStat(getType(slot), 5);
                        game.gameScene.grid.addItem(itemId, 1);
                        MainCanvas.textRenderer.reset();
                        GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[31]).append(ItemData.getItemName(itemId, 1)).toString();
                        game.gameScene.showMessage((byte) 33);
                    }
                } else {
                    game.gameScene.showMessage((byte) 25);
                }
            } else {
                // The last band gives small unscaled coins, then, when the tier check passes, both
                // the level drop and a second random item, with 3 and 7 skipped again.
                int coins = GameUtils.randomBetween(1, 10);
                if (game.heroLayer.getStance() == 1) {
                    coins = coins << 2;
                }

                game.gameScene.grid.addCoins(coins);
                MainCanvas.textRenderer.reset();
                GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[31]).append(coins).append(GameScene.messageParts[32]).toString();
                game.gameScene.showMessage((byte) 33);
                if (game.gameScene.grid.getLimit() - 39 < game.heroLayer.getTier()) {
                    int itemId = getStat(getType(slot), 5);
                    game.gameScene.grid.addItem(itemId, 1);
                    MainCanvas.textRenderer.reset();
                    GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[31]).append(ItemData.getItemName(itemId, 1)).toString();
                    game.gameScene.showMessage((byte) 33);
                    int extraId = GameUtils.randomBetween(0, 8);
                    if (extraId != 3 && extraId != 7) {
                        game.gameScene.grid.addItem(extraId, 1);
                        MainCanvas.textRenderer.reset();
                        GameScene.messageParts[33] = new StringBuffer().append(GameScene.messageParts[31]).append(ItemData.getItemName(extraId, 1)).toString();
                        game.gameScene.showMessage((byte) 33);
                    }
                } else {
                    game.gameScene.showMessage((byte) 25);
                }
            }
        }
    }

    public void tickUnit(int slot) {
        // Runs once per unit per tick. It handles proximity and quest markers for friendly kinds,
        // or status, AI and attack effects for enemies and bosses on the map, and then moves the
        // unit and advances its animation.
        short kind = getKind(slot);
        int x = getX(slot);
        int y = getY(slot);
        int dx = getVelocityX(slot);
        int dy = getVelocityY(slot);
        // The feet box is taken at the start of the tick and passed to moveAlongWalls after all
        // state changes.
        int boxX = x + getFeetX(slot);
        int boxY = y + getFeetY(slot);
        short spanX = getFeetWidth(slot);
        short spanY = getFeetHeight(slot);
        int boxRight = spanX + boxX;
        int boxBottom = spanY + boxY;
        // Points the camera at every unit processed, so the unit handled last in a tick decides
        // where it ends.
        Board.setCameraX(x);
        Board.setCameraY(y);

        if (!isEnemy(kind) && !isBoss(kind)) {
            // Kinds 2 and 3 and guard kinds react when the hero is inside a 60 by 60 box centered
            // on them.
            if (kind == 2 || isGuard(kind) || kind == 3) {
                if (TileMapData.rectOverlap(game.heroLayer.getX(0), game.heroLayer.getY(0), x - 30, y - 30, 60, 60)) {
                    lastHit = 0;
                    // hitCounter goes 0, 1, 2, 3, so lastHit becomes 2 on every fourth overlapping
                    // tick and returns to 0 on the others.
                    if (hitCounter++ > 2) {
                        lastHit = 2;
                        hitCounter = 0;
                    }
                    // Codes 98 to 113 get a hover marker spawned once, 40 pixels above the unit.
                    // Codes 130 to 143 and code 500 become hoverTarget without a marker, and other
                    // codes do neither.
                    if (!TileMapData.inRange(getCode(slot), 130, 143) && getCode(slot) != 500) {
                        if (TileMapData.inRange(getCode(slot), 98, 113)) {
                            hoverTarget = getCode(slot);
                            if (!hoverMarked) {
                                hoverMarked = true;
                                hoverMarker = game.effectLayer.spawnObject(getX(slot), getY(slot) - 40, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 4, (short) 999);
                            }
                        }
                    } else {
                        hoverTarget = getCode(slot);
                    }
                }
                // When the hero leaves the box of the unit that owns hoverTarget, the target is
                // cleared and the marker effect is removed.
                if (getCode(slot) == hoverTarget && !TileMapData.rectOverlap(game.heroLayer.getX(0), game.heroLayer.getY(0), x - 30, y - 30, 60, 60)) {
                    hoverTarget = -1;
                    if (hoverMarked) {
                        hoverMarked = false;
                        game.effectLayer.setRemoved(hoverMarker, true);
                    }
                }
                // A guard whose code is among the active quest's targets gets a marker: variant 1
                // at stage 3 or for task type 2, and variant 7 otherwise. It is spawned only once
                // while questMarked is set.
                if (isGuard(kind) && QuestManager.indexOf(0, 0, getCode(slot)) >= 0) {
                    questTarget = getCode(slot);
                    if (QuestManager.getStage(QuestManager.getQuestId(0)) == 3) {
                        if (!questMarked) {
                            questMarker = game.effectLayer.spawnObject(getX(slot), getY(slot) - 40, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) 999);
                            questMarked = true;
                        }
                    } else if (QuestManager.getTaskType(0) == 2) {
                        if (!questMarked) {
                            questMarker = game.effectLayer.spawnObject(getX(slot), getY(slot) - 40, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) 999);
                            questMarked = true;
                        }
                    } else if (!questMarked) {
                        questMarker = game.effectLayer.spawnObject(getX(slot), getY(slot) - 40, (short) 128, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 7, (short) 999);
                        questMarked = true;
                    }
                }
                // The marker is removed once this unit's code is no longer among the quest's
                // targets.
                if (getCode(slot) == questTarget && QuestManager.indexOf(0, 0, questTarget) == -1) {
                    questMarked = false;
                    questTarget = -1;
                    game.effectLayer.setRemoved(questMarker, true);
                }
            }
        } else if (game.unitLayer.getX(slot) > 0 && game.unitLayer.getX(slot) < Board.getMapWidth() && game.unitLayer.getY(slot) > 0 && game.unitLayer.getY(slot) < Board.getMapHeight()) {
            if (unitState[slot] == 6) {
                // Effect 6 deals periodic damage while statusTicks is a multiple of 8, read before
                // tickCooldown advances it. Over the 42 ticks of the effect this gives 6 hits of
                // the hero value / 100, with at least 1 each.
                if (statusTicks[slot] % 8 == 0) {
                    int burn = TileMapData.getObjectValue(3, 0, 1) / 100;
                    updateUnit(ACTION_ATTACK, burn == 0 ? 1 : burn, slot);
                }
                tickCooldown(slot, (byte) 40);
            } else if (unitState[slot] == 7) {
                // Effect 7 halves the unit's current velocity every tick while it lasts.
                setVelocity(slot, (byte) (getVelocityX(slot) >> 1), (byte) (getVelocityY(slot) >> 1));
                tickCooldown(slot, (byte) 40);
            } else if (unitState[slot] == 8) {
                // Effect 8 holds the unit in action 0 and checks the hero's attack against it. The
                // check below skips state 8, so the AI stays paused.
                TileMapData.setStateKeepDirection(this, 1, slot, (byte) 0);
                tickCooldown(slot, (byte) 40);
                resolveHits(1, slot, (byte) 0, kind);
            } else if (unitState[slot] == 9) {
                tickCooldown(slot, (byte) 40);
            } else if (unitState[slot] == 10) {
                tickCooldown(slot, (byte) 40);
            } else if (unitState[slot] == 11) {
                tickCooldown(slot, (byte) 40);
            } else if (unitState[slot] == 4) {
                resolveHits(1, slot, (byte) 0, kind);
            }
            if (isEnemy(kind) || isBoss(kind)) {
                setTarget(slot);
            }
            // Units in states 5, 1, 8, 2 or 4 neither trade contact hits nor think. State 5 ends
            // when the hit action 7 finishes in onAnimationEnd.
            if (unitState[slot] != 5 && unitState[slot] != 1 && unitState[slot] != 8 && unitState[slot] != 2 && unitState[slot] != 4) {
                resolveHits(1, slot, (byte) 0, kind);
                resolveHits(1, slot, (byte) 1, kind);
                if (game.gameScene.getFlag((short) 2) == 0) {
                    chooseDirection(slot);
                    // A new action is committed after more than 16 idle ticks, or at once when a
                    // moving unit, in action 1, has chosen to attack, with action 2. Boss state 12
                    // blocks the commit until its phase action ends.
                    if (unitState[slot] != 5 && unitState[slot] != 1 && unitState[slot] != 8 && unitState[slot] != 2 && unitState[slot] != 4 && unitState[slot] != 12
                            && (idleTicks[slot]++ > 16 || TileMapData.getState(1, slot, 0) == 1 && nextAction[slot] == 2)) {
                        TileMapData.setState(this, 1, slot, (byte) nextAction[slot], (byte) nextDirection[slot]);
                        idleTicks[slot] = 0;
                    }
                } else if (game.gameScene.getStage() != 0 && game.gameScene.getStage() != 1) {
                    TileMapData.setStateKeepDirection(this, 1, slot, (byte) 0);
                }
            }

            if (kind == 103) {
                // On frame 1 of its attack, subtype 1 spawns projectile 154 on the side the unit
                // faces. Facing 0 is above, 1 below, 2 left with the sprite mirrored, and 3 right,
                // which matches the directions chooseDirection picks.
                if (getSubType(slot) == 1 && getFrameIndex(slot) == 1) {
                    int facing = TileMapData.getState(1, slot, 1);
                    if (facing == 0) {
                        game.effectLayer.spawnObject(getX(slot), getY(slot) - 34, (short) 154, (byte) 0, (byte) 0, false, "", (byte) 20, (byte) 0, (byte) 12, (short) 999);
                    } else if (facing == 1) {
                        game.effectLayer.spawnObject(getX(slot), getY(slot) + 15, (short) 154, (byte) 0, (byte) 0, false, "", (byte) 20, (byte) 0, (byte) 13, (short) 999);
                    } else if (facing == 2) {
                        game.effectLayer.spawnObject(getX(slot) - 16, getY(slot), (short) 154, (byte) 0, (byte) 0, true, "", (byte) 20, (byte) 0, (byte) 14, (short) 999);
                    } else if (facing == 3) {
                        game.effectLayer.spawnObject(getX(slot) + 16, getY(slot), (short) 154, (byte) 0, (byte) 0, false, "", (byte) 20, (byte) 0, (byte) 14, (short) 999);
                    }
                }
            } else if (kind == 102) {
                if (getSubType(slot) == 1 && getFrameIndex(slot) == 1) {
                    int facing = TileMapData.getState(1, slot, 1);
                    if (facing == 0) {
                        game.effectLayer.spawnObject(getX(slot), getY(slot) - 34, (short) 154, (byte) 0, (byte) 0, false, "", (byte) 25, (byte) 0, (byte) 12, (short) 999);
                    } else if (facing == 1) {
                        game.effectLayer.spawnObject(getX(slot), getY(slot) + 15, (short) 154, (byte) 0, (byte) 0, false, "", (byte) 25, (byte) 0, (byte) 13, (short) 999);
                    } else if (facing == 2) {
                        game.effectLayer.spawnObject(getX(slot) - 16, getY(slot) - 10, (short) 154, (byte) 0, (byte) 0, true, "", (byte) 25, (byte) 0, (byte) 14, (short) 999);
                    } else if (facing == 3) {
                        game.effectLayer.spawnObject(getX(slot) + 16, getY(slot) - 10, (short) 154, (byte) 0, (byte) 0, false, "", (byte) 25, (byte) 0, (byte) 14, (short) 999);
                    }
                }
            } else if (kind == 104) {
                if (getSubType(slot) == 2 && getFrameIndex(slot) == 1) {
                    int facing = TileMapData.getState(1, slot, 1);
                    if (facing == 0) {
                        game.effectLayer.spawnObject(getX(slot), getY(slot) - 34, (short) 155, (byte) 0, (byte) 0, false, "", (byte) 20, (byte) 0, (byte) 0, (short) 999);
                    } else if (facing == 1) {
                        game.effectLayer.spawnObject(getX(slot), getY(slot) + 15, (short) 155, (byte) 0, (byte) 0, false, "", (byte) 20, (byte) 0, (byte) 1, (short) 999);
                    } else if (facing == 2) {
                        game.effectLayer.spawnObject(getX(slot) - 16, getY(slot) - 10, (short) 155, (byte) 0, (byte) 0, true, "", (byte) 20, (byte) 0, (byte) 2, (short) 999);
                    } else if (facing == 3) {
                        game.effectLayer.spawnObject(getX(slot) + 16, getY(slot) - 10, (short) 155, (byte) 0, (byte) 0, false, "", (byte) 20, (byte) 0, (byte) 2, (short) 999);
                    }
                }
            } else if (kind == 122) {
                // Kind 122 shakes the screen in actions 4 and 5 and spawns projectile 156 while
                // the frame of the code-302 slot allows it. Action 4 spawns two diagonal rows of
                // 5, and action 5 spawns 6 scattered ones on frame 1.
                if (TileMapData.getState(1, slot, 0) == 4) {
                    game.startShake(2);
                    if (getFrameIndex(findIndex((short) 302)) > 0) {
                        for (int i = 0; i < 5; i++) {
                            game.effectLayer.spawnObject(getX(slot) - 15 - (i << 3), getY(slot) + 56 + (i << 5), (short) 156, (byte) 0, (byte) 0, false, "", (byte) 21, (byte) 0, (byte) 0, (short) 999);
                            game.effectLayer.spawnObject(getX(slot) + 25 + (i << 3), getY(slot) + 56 + (i << 5), (short) 156, (byte) 0, (byte) 0, true, "", (byte) 21, (byte) 0, (byte) 0, (short) 999);
                        }
                    }
                } else if (TileMapData.getState(1, slot, 0) == 5 && getFrameIndex(findIndex((short) 302)) == 1) {
                    game.startShake(2);
                    for (int i = 0; i < 6; i++) {
                        game.effectLayer.spawnObject(getX(slot) + GameUtils.randomBetween(-80, 80), getY(slot) + GameUtils.randomBetween(-80, 130), (short) 156, (byte) 0, (byte) 0, false, "", (byte) 21, (byte) 0, (byte) 0, (short) 999);
                    }
                }
                // Short-circuit means the counter advances only while the code-302 slot is in
                // state 4. On the 30th such tick it ends state 4 and removes the effect whose
                // index was stored in nextDirection.
                if (unitState[findIndex((short) 302)] == 4 && shotCounter++ > 28) {
                    shotCounter = 0;
                    unitState[findIndex((short) 302)] = 0;
                    game.effectLayer.setRemoved(nextDirection[findIndex((short) 302)], true);
                }
            } else if (kind == 123) {
                // Action 2 drops effect 158 below the unit on each frame past 0. Action 4 on frame
                // 1 spawns six of them, passing 18, 20, and so on up to 28.
                if (TileMapData.getState(1, slot, 0) == 2) {
                    game.startShake(2);
                    if (getFrameIndex(slot) > 0) {
                        game.effectLayer.spawnObject(getX(slot), getY(slot) + 16, (short) 158, (byte) 0, (byte) 0, false, "", (byte) 22, (byte) 21, (byte) 0, (short) 999);
                    }
                } else if (4 == TileMapData.getState(1, slot, 0)) {
                    game.startShake(2);
                    if (getFrameIndex(slot) == 1) {
                        for (int i = 0; i < 12; i += 2) {
                            game.effectLayer.spawnObject(getX(slot), getY(slot), (short) 158, (byte) 0, (byte) 0, false, "", (byte) 22, (byte) (18 + i), (byte) 0, (short) 999);
                        }
                    }
                } else if (TileMapData.getState(1, slot, 0) == 3) {
                    game.startShake(2);
                    // The eight spawns ring the hero at 80 pixels on the axes and 40 on each axis
                    // for the diagonals. Because energy drops to 0, this happens once until
                    // resetFlags runs.
                    if (getFrameIndex(slot) == 1 && energy == 32) {
                        energy = 0;
                        // 围绕玩家的八个方向
                        game.effectLayer.spawnObject(game.heroLayer.getX(0) - 80, game.heroLayer.getY(0), (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 0, (byte) 5, (short) 999);
                        game.effectLayer.spawnObject(game.heroLayer.getX(0) + 80, game.heroLayer.getY(0), (short) 152, (byte) 0, (byte) 0, true, "", (byte) 23, (byte) 1, (byte) 5, (short) 999);
                        game.effectLayer.spawnObject(game.heroLayer.getX(0), game.heroLayer.getY(0) - 80, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 2, (byte) 5, (short) 999);
                        game.effectLayer.spawnObject(game.heroLayer.getX(0), game.heroLayer.getY(0) + 80, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 3, (byte) 5, (short) 999);
                        game.effectLayer.spawnObject(game.heroLayer.getX(0) - 40, game.heroLayer.getY(0) - 40, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 4, (byte) 5, (short) 999);
                        game.effectLayer.spawnObject(game.heroLayer.getX(0) + 40, game.heroLayer.getY(0) + 40, (short) 152, (byte) 0, (byte) 0, true, "", (byte) 23, (byte) 5, (byte) 5, (short) 999);
                        game.effectLayer.spawnObject(game.heroLayer.getX(0) - 40, game.heroLayer.getY(0) + 40, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 6, (byte) 5, (short) 999);
                        game.effectLayer.spawnObject(game.heroLayer.getX(0) + 40, game.heroLayer.getY(0) - 40, (short) 152, (byte) 0, (byte) 0, true, "", (byte) 23, (byte) 7, (byte) 5, (short) 999);
                    }
                }
            }
        }
        if (game.gameScene.getFlag((short) 2) == 0) {
            // Movement runs only while scene flag 2 is 0, using the velocity and feet box read at
            // the start of the tick.
            GameUtils.moveAlongWalls(this, slot, boxX, boxY, boxRight, boxBottom, dx, dy, 1);
        }

        updateAnimation(slot);
    }

    public void onAnimationEnd(int slot) {
        // Called when a unit's animation finishes; it decides the action that follows by the
        // finished action and the unit's kind.
        int action = TileMapData.getState(1, slot, 0);
        short kind = getKind(slot);
        if (kind == 121) {
            // The phase action moves the boss off the map to x = -200, restarts the stage-14 wave
            // count and spawns eight effects of type 151 at fixed map points. updateUnit brings
            // back the code-301 unit after 8 more kills.
            if (action == 6) {
                setPosition(slot, -200, 0);
                waveCounter = 0;

                game.effectLayer.spawnObject(180, 180, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
                game.effectLayer.spawnObject(180, 210, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
                game.effectLayer.spawnObject(270, 210, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
                game.effectLayer.spawnObject(270, 180, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
                game.effectLayer.spawnObject(210, 150, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
                game.effectLayer.spawnObject(240, 150, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
                game.effectLayer.spawnObject(240, 240, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
                game.effectLayer.spawnObject(210, 240, (short) 151, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 999);
                TileMapData.setStateKeepDirection(this, 1, slot, (byte) 0);
            } else if (action == 2) {
                TileMapData.setStateKeepDirection(this, 1, slot, (byte) 0);
            }
        } else if (isEnemy(kind)) {
            // When the hit action 7 ends, state 5 is cleared, so tickUnit lets the enemy think
            // again. Action 1 keeps looping, and every other action returns to 0.
            if (action == 7) {
                TileMapData.setStateKeepDirection(this, 1, slot, (byte) 0);
                if (unitState[slot] == 5) {
                    unitState[slot] = 0;
                }
            } else if (action != 1) {
                TileMapData.setStateKeepDirection(this, 1, slot, (byte) 0);
            }
        } else if (kind == 122) {
            // When action 5 ends, the code-302 slot enters state 4 and keeps the index of the
            // effect spawned here in nextDirection; tickUnit removes it after 30 ticks.
            if (action == 5) {
                TileMapData.setStateKeepDirection(this, 1, slot, (byte) 0);
                unitState[findIndex((short) 302)] = 4;
                nextDirection[findIndex((short) 302)] = game.effectLayer.spawnObject(getX(slot), getY(slot) - 20, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) 999);
            } else {
                TileMapData.setStateKeepDirection(this, 1, slot, (byte) 0);
            }
        } else if (kind == 123) {
            // Like enemies, kind 123 keeps looping action 1 and returns to action 0 after any
            // other action.
            if (action != 1) {
                TileMapData.setStateKeepDirection(this, 1, slot, (byte) 0);
            }
        }
    }

    public int randomPick(int chance, int first, int second) {
        // Returns first with about chance percent probability; for example, randomPick(60, 2, 0)
        // turns left 60% of the time and up otherwise.
        if (GameUtils.randomBetween(0, 100) < chance) {
            return first;
        }
        return second;
    }

    private void chooseDirection(int slot) {
        // Fills nextAction and nextDirection for one slot; tickUnit commits them later. Directions
        // are 0 up, 1 down, 2 left and 3 right, and actions are 1 move and 2 attack for the common
        // kinds.
        int curX = getX(slot);
        int curY = getY(slot);
        int heroX = game.heroLayer.getX(0);
        int heroY = game.heroLayer.getY(0);
        short span = getFeetHeight(slot);
        short kind = getKind(slot);
        byte variant = game.heroLayer.getSubType(0);
        // A square of side areaWidth, starting range pixels up and to the left of the unit. The
        // hero is tracked only inside it.
        int rx = curX - range;
        int ry = curY - range;
        int rw = this.areaWidth;
        int rh = this.areaWidth;
        int laneWidth = 0;
        int reach = 0;
        int halfLane = 0;
        if (kind == 122) {
            // Kind 122 writes its choice into the slot found by code 302 and never sets a
            // direction. A roll of 70 or more in the close case keeps the previous action.
            int bossSlot = findIndex((short) 302);
            int roll = GameUtils.randomBetween(0, 100);
            // Both unit and hero inside the fixed box at (140, 40), or the hero within 100 pixels
            // left or right and 90 pixels below the unit, counts as close: rolls below 40 give
            // action 2, below 60 action 4, and below 70 action 5.
            if (TileMapData.rectOverlap(curX, curY, 140, 40, 110, 100) && TileMapData.rectOverlap(heroX, heroY, 140, 40, 110, 100) || TileMapData.rectOverlap(heroX, heroY, curX - 100, curY, 200, 90)) {
                if (roll < 40) {
                    nextAction[bossSlot] = 2;
                } else if (roll < 60) {
                    nextAction[bossSlot] = 4;
                } else if (roll < 70) {
                    nextAction[bossSlot] = 5;
                }
            } else if (heroY > curY) {
                if (heroY < curY + 160) {
                    if (roll < 20) {
                        nextAction[bossSlot] = 4;
                    } else {
                        nextAction[bossSlot] = 3;
                    }
                } else {
                    nextAction[bossSlot] = 3;
                }
            } else if (heroY < curY) {
                nextAction[bossSlot] = 1;
            }
        } else if (kind == 123) {
            int roll = GameUtils.randomBetween(0, 100);
            // When the unit and hero are both in the horizontal band at y 66 with height 100, kind
            // 123 walks toward the hero while more than 50 pixels apart, moving right if the hero
            // is to the right. Otherwise it attacks: 55% action 2, 15% action 3 and 30% action 4.
            if (TileMapData.rectOverlap(curX, curY, 0, 66, Board.getMapWidth(), 100) && TileMapData.rectOverlap(heroX, heroY, 0, 66, Board.getMapWidth(), 100)) {
                if (curX < heroX - 50) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = 3;
                } else if (curX > heroX + 50) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = 2;
                } else {
                    if (roll < 55) {
                        nextAction[slot] = 2;
                    } else if (roll < 70) {
                        nextAction[slot] = 3;
                    } else {
                        nextAction[slot] = 4;
                    }
                }
            } else if (TileMapData.rectOverlap(curX, curY, heroX - 30, heroY - 130, 60, 110)) {
                if (roll < 55) {
                    nextAction[slot] = 2;
                } else if (roll < 70) {
                    nextAction[slot] = 3;
                } else {
                    nextAction[slot] = 4;
                }
            } else {
                // Otherwise it moves down when it is in the hero's column above the hero, up when
                // in the column below, and right or left by which side of the hero it is on. Only
                // if no region matches does it attack, with actions 2, 4 or 5.
                nextAction[slot] = 1;
                if (TileMapData.rectOverlap(curX, curY, heroX - 30, 0, 60, heroY - 30)) {
                    nextDirection[slot] = 1;
                } else if (TileMapData.rectOverlap(curX, curY, heroX - 30, heroY - 30, 60, Board.getMapHeight())) {
                    nextDirection[slot] = 0;
                } else if (TileMapData.rectOverlap(curX, curY, 0, 0, heroX, Board.getMapHeight())) {
                    nextDirection[slot] = 3;
                } else if (TileMapData.rectOverlap(curX, curY, heroX, 0, Board.getMapWidth() - heroX, Board.getMapHeight())) {
                    nextDirection[slot] = 2;
                } else {
                    if (roll < 40) {
                        nextAction[slot] = 2;
                    } else if (roll < 70) {
                        nextAction[slot] = 4;
                    } else {
                        nextAction[slot] = 5;
                    }
                }
            }
        } else {
            // Lane width and reach come from the kind and the hero layer's subtype at slot 0. For
            // kind 102, subtype 0 gives lanes 24 wide centered on the unit with a reach of 50, and
            // any other subtype gives a reach of 35.
            if (kind == 102) {
                laneWidth = 24;
                if (variant == 0) {
                    reach = 50;
                } else {
                    reach = 35;
                }
                halfLane = 12;
            } else if (kind == 103) {
                laneWidth = 40;
                if (variant == 0) {
                    reach = 25;
                } else {
                    reach = 120;
                }
                halfLane = 20;
            } else if (kind == 104) {
                laneWidth = 40;
                if (variant == 0) {
                    reach = 35;
                } else if (variant == 1) {
                    reach = 35;
                } else {
                    reach = 120;
                }
                halfLane = 20;
            } else if (kind == 121) {
                laneWidth = 24;
                reach = 115;
                halfLane = 12;
            }
            if (TileMapData.rectOverlap(heroX, heroY, rx, ry, rw, rh)) {
                // Attack lanes are tried first: up, down, left, then right. For kind 102 with
                // reach 50, a hero from x - 12 to x + 12 in the 50 pixels above the unit's feet
                // height gives an attack facing up.
                if (TileMapData.rectOverlap(heroX, heroY, curX - halfLane, curY - span - reach, laneWidth, reach)) {
                    nextAction[slot] = 2;
                    nextDirection[slot] = 0;
                } else if (TileMapData.rectOverlap(heroX, heroY, curX - halfLane, curY, laneWidth, reach)) {
                    nextAction[slot] = 2;
                    nextDirection[slot] = 1;
                } else if (TileMapData.rectOverlap(heroX, heroY, curX - halfLane - reach, curY - halfLane, reach, laneWidth)) {
                    nextAction[slot] = 2;
                    nextDirection[slot] = 2;
                } else if (TileMapData.rectOverlap(heroX, heroY, curX + halfLane, curY - halfLane, reach, laneWidth)) {
                    nextAction[slot] = 2;
                    nextDirection[slot] = 3;
                } else if (TileMapData.rectOverlap(heroX, heroY, curX - halfLane, ry, laneWidth, (rh >> 1) - span)) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = 0;
                } else if (TileMapData.rectOverlap(heroX, heroY, curX - halfLane, curY, laneWidth, rh >> 1)) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = 1;
                } else if (TileMapData.rectOverlap(heroX, heroY, rx, curY - halfLane, (rw >> 1) - halfLane, laneWidth)) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = 2;
                } else if (TileMapData.rectOverlap(heroX, heroY, curX + halfLane, curY - halfLane, (rw >> 1) - halfLane, laneWidth)) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = 3;
                } else if (TileMapData.rectOverlap(heroX, heroY, rx, ry, rw >> 1, rh >> 1)) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = randomPick(60, 2, 0);
                } else if (TileMapData.rectOverlap(heroX, heroY, curX, ry, rw >> 1, rh >> 1)) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = randomPick(60, 3, 0);
                } else if (TileMapData.rectOverlap(heroX, heroY, curX, curY, rw >> 1, rh >> 1)) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = randomPick(60, 3, 1);
                } else if (TileMapData.rectOverlap(heroX, heroY, rx, curY, rw >> 1, rh >> 1)) {
                    nextAction[slot] = 1;
                    nextDirection[slot] = randomPick(60, 2, 1);
                }
                // Whatever was chosen, a wall 16 pixels ahead swaps the direction for one at right
                // angles.
                avoidWall(slot, nextDirection[slot]);
            } else {
                // A hero outside the search box makes the unit wander in a random direction.
                nextAction[slot] = 1;
                nextDirection[slot] = GameUtils.randomBetween(0, 4);
            }
        }
    }

    public void setIdle(int slot, int state) {
        // Parks the unit at (101, 106). State 100 keeps its current action; any other value sets
        // action 0 facing 1.
        setPosition(slot, 101, 106);
        if (state != 100) {
            TileMapData.setState(this, 1, slot, (byte) 0, (byte) 1);
        }
    }

    public void spawnUnit(int x, int y) {
        // Spawns a kind-103 unit, refreshes it in the unit layer and starts it in state 0 with
        // full level-based hit points.
        int slot = this.spawnObject(x, y, (short) 103, (byte) 0, (byte) 0, false, "", (byte) 6, (byte) 0, (byte) 0, (short) 0);
        TileMapData.refresh(game.unitLayer, 1, slot);
        unitState[slot] = 0;
        this.updateUnit(ACTION_RESTORE, 0, slot);
    }

    int rollHeroDamage() {
        // Base attack from the hero's object value 3, plus or minus up to the hero level; for
        // example, 60 at level 5 gives 55 to 65.
        int damage = TileMapData.getObjectValue(3, 0, 3) + GameUtils.randomBetween(-getHeroLevel(), getHeroLevel());
        int chance;
        // A set grid cell at the index in counters[69] doubles the crit chance, so 10% becomes
        // 20%.
        if (game.gameScene.grid.getCell(game.gameScene.counters[69], 0) == 1) {
            chance = GameMenu.critChance << 1;
        } else {
            chance = GameMenu.critChance;
        }

        // 暴击时伤害翻倍
        if (GameUtils.randomBetween(0, 100) < chance) {
            // The mark is read and cleared by the next damage record in updateUnit.
            critFlag = 1;
            return damage << 1;
        } else {
            return damage;
        }
    }

    public int getDamage(int effect, int slot) {
        // Damage of an effect by its type. Types 10 to 18 give fixed values, and types 20 to 25
        // scale with the attack of this layer's unit at the given slot.
        byte effectType = game.effectLayer.getType(effect);
        if (effectType == 10) {
            return 50;
        } else if (effectType == 11) {
            return 50;
        } else if (effectType == 12) {
            return 80;
        } else if (effectType == 13) {
            return 65;
        } else if (effectType == 14) {
            return 80;
        } else if (effectType == 15) {
            return 100;
        } else if (effectType == 16) {
            return 80;
        } else if (effectType == 17) {
            return 100;
        } else if (effectType == 18) {
            return 130;
        } else if (effectType == 20) {
            // For a level-5 unit with attack 100, types 20, 22 and 25 give 100, types 21 and 23
            // give 200, and type 24 gives 400.
            return getStat(getType(slot), 1);
        } else if (effectType == 25) {
            return getStat(getType(slot), 1);
        } else if (effectType == 21) {
            return getStat(getType(slot), 1) << 1;
        } else if (effectType == 22) {
            return getStat(getType(slot), 1);
        } else if (effectType == 23) {
            return getStat(getType(slot), 1) << 1;
        } else if (effectType == 24) {
            return getStat(getType(slot), 1) << 2;
        }
        return 0;
    }

    public void updateCooldowns() {
        // Respawns dead enemies only while deadCount is above zero and scene flag 2 is 0.
        if (deadCount > 0 && game.gameScene.getFlag((short) 2) == 0) {
            for (int i = 0; i < MAX_ENTITIES; i++) {
                // An enemy in state 1 comes back after more than 320 ticks, counted from its
                // death, with full hit points, action 0 and state 0.
                if (isEnemy(getKind(i)) && unitState[i] == 1 && idleTicks[i]++ > 320) {
                    unitState[i] = 0;
                    setRemoved(i, false);
                    TileMapData.setStateKeepDirection(this, 1, i, (byte) 0);
                    TileMapData.setObjectValue(1, i, 0, getStat(getType(i), 0));
                    idleTicks[i] = 0;
                    deadCount--;
                }
            }
        }
    }

    public void resolveHits(int group, int slot, byte mode, int kind) {
        // Mode 0 is the hero hitting this unit, 1 the unit hitting the hero, 2 effect slot hitting
        // units, and 3 effect slot hitting the hero.
        if (mode == 0) {
            // Only frames past 1 of the hero's attack count. Each overlapping tick deals damage
            // again, and an enemy hit from state 0 enters state 5, which pauses its AI.
            if (game.heroLayer.getFrameIndex(0) > 1 && TileMapData.boxesOverlap(game.heroLayer, 0, false, this, slot, true)) {
                game.effectLayer.spawnObject(getX(slot) + GameUtils.randomBetween(-5, 6), getY(slot) + GameUtils.randomBetween(-20, -13), (short) 160, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) GameUtils.randomBetween(0, 4), (short) 999);
                if (isEnemy(kind)) {
                    TileMapData.setStateKeepDirection(this, 1, slot, (byte) 7);
                    if (unitState[slot] == 0) {
                        unitState[slot] = 5;
                    }
                }
                int damage = rollHeroDamage();
                // Effect 10 halves defence; for example, 60 damage against defence 20 deals 50
                // instead of 40.
                int defence = (unitState[slot] == 10) ? (getStat(getType(slot), 2) >> 1) : getStat(getType(slot), 2);
                updateUnit(ACTION_ATTACK, damage - defence, slot);
            }
        } else if (mode == 1 && getMode() != 1 && TileMapData.getState(3, 0, 0) != 22) {
            if (getFrameIndex(slot) > 1 && TileMapData.boxesOverlap(game.heroLayer, 0, true, this, slot, false)) {
                game.effectLayer.spawnObject(game.heroLayer.getX(0) + GameUtils.randomBetween(-5, 6), game.heroLayer.getY(0) + GameUtils.randomBetween(-20, -13), (short) 160, (byte) 0, (byte) 0, false, "", (byte) 3, (byte) 0, (byte) GameUtils.randomBetween(0, 4), (short) 999);
                if (game.gameScene.getFlag((short) 2) == 0) {
                    // The hero's hurt action is 7 plus its stance base. Damage is the unit's
                    // attack plus a spread of up to 6 either way, minus the hero's defence value.
                    TileMapData.setStateKeepDirection(game.heroLayer, 3, 0, (byte) (7 + game.heroLayer.getStanceBase()));
                    int attack = getStat(getType(slot), 1);
                    int spread = GameUtils.randomBetween(-6, 6);
                    game.heroLayer.applyAction(GameMenu.ACTION_HURT, attack + spread - TileMapData.getObjectValue(3, 0, 2));
                }
            }
        } else if (mode == 2) {
            // Every live enemy or boss overlapping the effect takes its type damage plus or minus
            // 15. State 5 is set after the damage, so a stance effect rolled by this hit is kept.
            if (game.effectLayer.getFrameIndex(slot) > 1) {
                for (int i = 0; i < MAX_ENTITIES; i++) {
                    if (!isRemoved(i) && (isEnemy(getKind(i)) || isBoss(getKind(i))) && TileMapData.boxesOverlap(game.effectLayer, slot, false, this, i, true)) {
                        if (isEnemy(getKind(i))) {
                            TileMapData.setStateKeepDirection(this, 1, i, (byte) 7);
                        }
                        game.effectLayer.spawnObject(getX(i) + GameUtils.randomBetween(-5, 6), getY(i) + GameUtils.randomBetween(-30, -15), (short) 160, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) GameUtils.randomBetween(0, 4), (short) 999);
                        updateUnit(ACTION_ATTACK, getDamage(slot, i) + GameUtils.randomBetween(-15, 15), i);
                        if (isEnemy(getKind(i)) && unitState[i] == 0) {
                            unitState[i] = 5;
                        }
                    }
                }
            }
        } else if (mode == 3 && getMode() != 1 && TileMapData.getState(3, 0, 0) != 22 && game.effectLayer.getFrameIndex(slot) > 1
                && TileMapData.boxesOverlap(game.effectLayer, slot, false, game.heroLayer, 0, true)) {
            // Effects 154 and 155 are removed on contact, so each such projectile hits the hero
            // once; any other effect can hit again on later frames.
            game.effectLayer.spawnObject(game.heroLayer.getX(0) + GameUtils.randomBetween(-5, 6), game.heroLayer.getY(0) + GameUtils.randomBetween(-20, -13), (short) 160, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) GameUtils.randomBetween(0, 4), (short) 999);
            if (kind == 154 || kind == 155) {
                game.effectLayer.setRemoved(slot, true);
            }
            if (game.gameScene.getFlag((short) 2) == 0) {
                TileMapData.setStateKeepDirection(game.heroLayer, 3, 0, (byte) (7 + game.heroLayer.getStanceBase()));
                game.heroLayer.applyAction(GameMenu.ACTION_HURT, getDamage(slot, 0));
            }
        }
    }

    public void avoidWall(int slot, int direction) {
        // Probes the board 16 pixels beyond the feet in the given direction. A cell of 1 swaps to
        // a right-angle direction chosen 50/50.
        if (direction == 0) {
            if (Board.getCell(getX(slot), getY(slot) - getFeetHeight(slot) - 16) == 1) {
                nextDirection[slot] = randomPick(50, 2, 3);
            }
        } else if (direction == 1) {
            if (Board.getCell(getX(slot), getY(slot) + 16) == 1) {
                nextDirection[slot] = randomPick(50, 2, 3);
            }
        } else if (direction == 2) {
            if (Board.getCell(getX(slot) - (getFeetWidth(slot) >> 1) - 16, getY(slot)) == 1) {
                nextDirection[slot] = randomPick(50, 0, 1);
            }
        } else if (direction == 3 && Board.getCell(getX(slot) + 16 + (getFeetWidth(slot) >> 1), getY(slot)) == 1) {
            nextDirection[slot] = randomPick(50, 0, 1);
        }
    }

    // the item that lies in the chest of this code (ItemData column 4)
    public int findItemId(short code) {
        // Linear search over all item rows; it returns 0 when no row matches.
        for (int id = 0; id < ItemData.getCount(); id++) {
            if (ItemData.getValue(id, 4) == code) {
                return id;
            }
        }
        return 0;
    }

    // opens the chest in reach: it goes away and gives its item
    public int openChest(int id) {
        // Removes the unit whose code is hoverTarget and clears the hover target. The id is
        // returned unchanged.
        setRemoved(findIndex((short) hoverTarget), true);
        hoverTarget = -1;
        return id;
    }

    public int getNpc(short code) {
        // Offsets a unit code by 100, so code 105 gives 5.
        return code - 100;
    }
}
