import engine.scene.Board;
import engine.scene.InfoLayer;

public class KeyCanvas extends InfoLayer {
  private MainCanvas owner;

  public KeyCanvas(boolean bool, MainCanvas canvas) {
    super(bool);
    owner = canvas;
  }

  public void onInit() {
  }

  public void onReset() {
  }

  public void onRelease() {
  }

  // sets the velocity of an object from a direction code
  public void applyDirection(int parsedEvent, int slot) {
    if (TileMapData.inRange(parsedEvent, 18, 25)) {
      if (parsedEvent == 18) {
        setVelocity(slot, (byte) 10, (byte) 0);
      } else if (parsedEvent == 19) {
        setVelocity(slot, (byte) 9, (byte) 5);
      } else if (parsedEvent == 20) {
        setVelocity(slot, (byte) 5, (byte) 9);
      } else if (parsedEvent == 21) {
        setVelocity(slot, (byte) 0, (byte) 10);
      } else if (parsedEvent == 22) {
        setVelocity(slot, (byte) -5, (byte) 9);
      } else if (parsedEvent == 23) {
        setVelocity(slot, (byte) -9, (byte) 5);
      } else if (parsedEvent == 24) {
        setVelocity(slot, (byte) -10, (byte) 0);
      }
    } else if (parsedEvent == 25) {
      setVelocity(slot, (byte) -9, (byte) -5);
    } else if (parsedEvent == 26) {
      setVelocity(slot, (byte) -5, (byte) -9);
    } else if (parsedEvent == 27) {
      setVelocity(slot, (byte) 0, (byte) -10);
    } else if (parsedEvent == 28) {
      setVelocity(slot, (byte) 5, (byte) -9);
    } else if (parsedEvent == 29) {
      setVelocity(slot, (byte) 9, (byte) -5);
    }
  }

  public void updateObject(int col) {
    short tileID = (short) getKind(col);

    if (tileID != 10) {
      if (TileMapData.inRange(getType(col), 10, 19)) {
        owner.battlePanel.applySkill(4, col, (byte) 2, tileID);
      } else if (TileMapData.inRange(getType(col), 20, 26)) {
        owner.battlePanel.applySkill(4, col, (byte) 3, tileID);
      } else if ((TileMapData.inRange(getType(col), 30, 71))) {
        setParam(col, (byte) (getParam(col) - 1));
        setPosition(col, owner.battlePanel.getX(getType(col) - 30), owner.battlePanel.getY(getType(col) - 30) - 10);
        if (getParam(col) == 0 || owner.battlePanel.isRemoved(getType(col) - 30)) {
          setRemoved(col, true);
        }
      }
    }

    if (tileID == 158) {
      applyDirection(getParam(col), col);
    } else if (tileID == 10) {
      setType(col, (byte) (getType(col) - 1));
      setPosition(col, owner.shopScreen.getX(0), owner.shopScreen.getY(0) - 40);
      if (getType(col) < 0) {
        setRemoved(col, true);
      }
    }
    if (tileID != 128) {
      byte nActionID = getType(col);

      // objects outside the visible map area are removed
      if (!TileMapData.inRange(nActionID, 30, 30 + 40 + 1) && !GameUtils.overlaps(getX(col), getY(col), 50, 50, Board.getOriginX(), Board.getOriginY(), MainCanvas.screenWidth, MainCanvas.screenHeight)) {
        setRemoved(col, true);
      }
    }
    move(col);
  }

  public void onHit(int col) {
    short tileID = (short) getKind(col);

    if ((tileID == 157)
            || tileID == 156
            || tileID == 153
            || tileID == 160
            || tileID == 129) {
      setRemoved(col, true);
    } else if (tileID == 151) {
      getType(col);
      if (getType(col) == 100) {
        owner.battlePanel.setPosition(owner.battlePanel.findIndex((short) 300), getX(col), getY(col));
        owner.battlePanel.findIndex((short) 300);
        owner.infoPanel.setRemoved(col, true);
      } else if (TileMapData.inRange(getType(col), 101, 106)) {
        owner.battlePanel.setPosition(owner.battlePanel.findIndex((short) (207 + owner.infoPanel.getType(col) - 101)), getX(col), getY(col));
        owner.battlePanel.findIndex((short) (207 + getType(col) - 101));
        TileMapData.setState(owner.battlePanel, 1, owner.battlePanel.findIndex((short) (207 + getType(col) - 101)), (byte) TileMapData.OBJSTATE_IDLE, (byte) 1);
        setRemoved(col, true);
      } else if (TileMapData.inRange(getType(col), 106, 111)) {
        owner.battlePanel.setPosition(owner.battlePanel.findIndex((short) (212 + getType(col) - 106)), getX(col), getY(col));
        TileMapData.setState(owner.battlePanel, 1, owner.battlePanel.findIndex((short) (212 + getType(col) - 106)), (byte) TileMapData.OBJSTATE_IDLE, (byte) 1);
        setRemoved(col, true);
      } else {

        int slot = owner.battlePanel.spawnEffect(getX(col), getY(col), (short) 103, (byte) 0, (byte) 0, false, "", (byte) 6, (byte) 0, (byte) 0, (short) 0);
        TileMapData.refresh(owner.battlePanel, 1, slot);
        Battle.unitState[slot] = 0;
        owner.battlePanel.updateUnit(Battle.currentLevel, 0, slot);

        setRemoved(col, true);
      }

    } else if (tileID == 152) {
      if (getType(col) == 23) {
        if (Battle.energy < 32) {
          Battle.energy++;
          if (getParam(col) == 0) {
            spawnEffect(getX(col) + 20, getY(col), (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 0, (byte) 5, (short) 999);
          } else if (getParam(col) == 1) {
            spawnEffect(getX(col) - 20, getY(col), (short) 152, (byte) 0, (byte) 0, true, "", (byte) 23, (byte) 1, (byte) 5, (short) 999);
          } else if (getParam(col) == 2) {
            spawnEffect(getX(col), getY(col) + 20, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 2, (byte) 5, (short) 999);
          } else if (getParam(col) == 3) {
            spawnEffect(getX(col), getY(col) - 20, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 3, (byte) 5, (short) 999);
          } else if (getParam(col) == 4) {
            spawnEffect(getX(col) + 10, getY(col) + 10, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 4, (byte) 5, (short) 999);
          } else if (getParam(col) == 5) {
            spawnEffect(getX(col) - 10, getY(col) - 10, (short) 152, (byte) 0, (byte) 0, true, "", (byte) 23, (byte) 5, (byte) 5, (short) 999);
          } else if (getParam(col) == 6) {
            spawnEffect(getX(col) + 10, getY(col) - 10, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 6, (byte) 5, (short) 999);
          } else if (getParam(col) == 7) {
            spawnEffect(getX(col) - 10, getY(col) + 10, (short) 152, (byte) 0, (byte) 0, true, "", (byte) 23, (byte) 7, (byte) 5, (short) 999);
          }
        }
        setRemoved(col, true);
      }
    } else if (tileID == 128) {
      if (getType(col) == 107) {
        setRemoved(col, true);
      }
    }
  }

}
