/*
 * Runs a layer of short-lived objects each frame. updateObject steers, ages, attaches or culls
 * each slot by its kind and type, then moves it. onAnimationEnd decides what a slot does when its
 * animation finishes. Both read the owner canvas's unit, hero and effect layers, and the animation
 * handler also changes the shared Battle energy and unit state.
 */
import engine.scene.Board;
import engine.scene.InfoLayer;

public class KeyCanvas extends InfoLayer {
  /**
   * Canvas whose unit, hero and effect layers these objects hit, follow or pass positions to.
   */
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
  public void applyDirection(int direction, int slot) {
    // Codes 18 to 29 are twelve directions 30 degrees apart: +x at 18, +y at 21, -x at 24 and -y
    // at 27. inRange excludes 25, so 25 to 29 fall to the later branches, and any other code
    // leaves the velocity unchanged.
    if (TileMapData.inRange(direction, 18, 25)) {
      if (direction == 18) {
        setVelocity(slot, (byte) 10, (byte) 0);
      } else if (direction == 19) {
        setVelocity(slot, (byte) 9, (byte) 5);
      } else if (direction == 20) {
        setVelocity(slot, (byte) 5, (byte) 9);
      } else if (direction == 21) {
        setVelocity(slot, (byte) 0, (byte) 10);
      } else if (direction == 22) {
        setVelocity(slot, (byte) -5, (byte) 9);
      } else if (direction == 23) {
        setVelocity(slot, (byte) -9, (byte) 5);
      } else if (direction == 24) {
        setVelocity(slot, (byte) -10, (byte) 0);
      }
    } else if (direction == 25) {
      setVelocity(slot, (byte) -9, (byte) -5);
    } else if (direction == 26) {
      setVelocity(slot, (byte) -5, (byte) -9);
    } else if (direction == 27) {
      setVelocity(slot, (byte) 0, (byte) -10);
    } else if (direction == 28) {
      setVelocity(slot, (byte) 5, (byte) -9);
    } else if (direction == 29) {
      setVelocity(slot, (byte) 9, (byte) -5);
    }
  }

  public void updateObject(int slot) {
    short kind = getKind(slot);

    // For kinds other than 10, the type picks the behavior. Types 10..18 and 20..25 call
    // unitLayer.resolveHits with 2 or 3. Types 30..70 pin the object to unit slot type-30, so type
    // 35 sits 10 pixels above unit 5.
    if (kind != 10) {
      if (TileMapData.inRange(getType(slot), 10, 19)) {
        owner.unitLayer.resolveHits(4, slot, (byte) 2, kind);
      } else if (TileMapData.inRange(getType(slot), 20, 26)) {
        owner.unitLayer.resolveHits(4, slot, (byte) 3, kind);
      } else if (TileMapData.inRange(getType(slot), 30, 71)) {
        // Param is a lifetime count taken down once per update, so a param of 3 removes the object
        // on its third update, or earlier if its unit is removed.
        setParam(slot, (byte) (getParam(slot) - 1));
        setPosition(slot, owner.unitLayer.getX(getType(slot) - 30), owner.unitLayer.getY(getType(slot) - 30) - 10);
        if (getParam(slot) == 0 || owner.unitLayer.isRemoved(getType(slot) - 30)) {
          setRemoved(slot, true);
        }
      }
    }

    if (kind == 158) {
      applyDirection(getParam(slot), slot);
    } else if (kind == 10) {
      // For kind 10 the type is a countdown that follows hero 0 at 40 pixels above it; a type of 3
      // is removed on the fourth update.
      setType(slot, (byte) (getType(slot) - 1));
      setPosition(slot, owner.heroLayer.getX(0), owner.heroLayer.getY(0) - 40);
      if (getType(slot) < 0) {
        setRemoved(slot, true);
      }
    }
    // Types 30..70 are exempt from culling because they ride on units. Other objects are tested as
    // a 50 by 50 box against the screen at the board origin.
    if (kind != 128) {
      byte action = getType(slot);

      // objects outside the visible map area are removed
      if (!TileMapData.inRange(action, 30, 30 + 40 + 1) && !GameUtils.overlaps(getX(slot), getY(slot), 50, 50, Board.getOriginX(), Board.getOriginY(), MainCanvas.screenWidth, MainCanvas.screenHeight)) {
        setRemoved(slot, true);
      }
    }
    move(slot);
  }

  public void onAnimationEnd(int slot) {
    short kind = getKind(slot);

    // These kinds are one-shot and vanish as soon as their animation ends.
    if ((kind == 157)
            || kind == 156
            || kind == 153
            || kind == 160
            || kind == 129) {
      setRemoved(slot, true);
    } else if (kind == 151) {
      // Kind 151 hands its position to a unit and sets that unit idle facing 1. Type 100 goes to
      // the unit found for 300, 101..105 to 207..211, and 106..110 to 212..216, so type 108 gives
      // 214. Any other type spawns a new unit of kind 103 there.
      if (getType(slot) == 100) {
        owner.unitLayer.setPosition(owner.unitLayer.findIndex((short) 300), getX(slot), getY(slot));
        owner.effectLayer.setRemoved(slot, true);
      } else if (TileMapData.inRange(getType(slot), 101, 106)) {
        owner.unitLayer.setPosition(owner.unitLayer.findIndex((short) (207 + owner.effectLayer.getType(slot) - 101)), getX(slot), getY(slot));
        TileMapData.setState(owner.unitLayer, 1, owner.unitLayer.findIndex((short) (207 + getType(slot) - 101)), TileMapData.OBJSTATE_IDLE, (byte) 1);
        setRemoved(slot, true);
      } else if (TileMapData.inRange(getType(slot), 106, 111)) {
        owner.unitLayer.setPosition(owner.unitLayer.findIndex((short) (212 + getType(slot) - 106)), getX(slot), getY(slot));
        TileMapData.setState(owner.unitLayer, 1, owner.unitLayer.findIndex((short) (212 + getType(slot) - 106)), TileMapData.OBJSTATE_IDLE, (byte) 1);
        setRemoved(slot, true);
      } else {

        int unit = owner.unitLayer.spawnObject(getX(slot), getY(slot), (short) 103, (byte) 0, (byte) 0, false, "", (byte) 6, (byte) 0, (byte) 0, (short) 0);
        TileMapData.refresh(owner.unitLayer, 1, unit);
        Battle.unitState[unit] = 0;
        owner.unitLayer.updateUnit(Battle.ACTION_RESTORE, 0, unit);

        setRemoved(slot, true);
      }

    } else if (kind == 152) {
      // While energy is under 32, each type 23 link adds one energy and spawns a kind 152 link
      // with 23 and the same 0..7 code. The link is offset 20 along one axis or 10 on both axes.
      // From energy 30 two more links appear, and the third only removes itself.
      if (getType(slot) == 23) {
        if (Battle.energy < 32) {
          Battle.energy++;
          if (getParam(slot) == 0) {
            spawnObject(getX(slot) + 20, getY(slot), (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 0, (byte) 5, (short) 999);
          } else if (getParam(slot) == 1) {
            spawnObject(getX(slot) - 20, getY(slot), (short) 152, (byte) 0, (byte) 0, true, "", (byte) 23, (byte) 1, (byte) 5, (short) 999);
          } else if (getParam(slot) == 2) {
            spawnObject(getX(slot), getY(slot) + 20, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 2, (byte) 5, (short) 999);
          } else if (getParam(slot) == 3) {
            spawnObject(getX(slot), getY(slot) - 20, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 3, (byte) 5, (short) 999);
          } else if (getParam(slot) == 4) {
            spawnObject(getX(slot) + 10, getY(slot) + 10, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 4, (byte) 5, (short) 999);
          } else if (getParam(slot) == 5) {
            spawnObject(getX(slot) - 10, getY(slot) - 10, (short) 152, (byte) 0, (byte) 0, true, "", (byte) 23, (byte) 5, (byte) 5, (short) 999);
          } else if (getParam(slot) == 6) {
            spawnObject(getX(slot) + 10, getY(slot) - 10, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 23, (byte) 6, (byte) 5, (short) 999);
          } else if (getParam(slot) == 7) {
            spawnObject(getX(slot) - 10, getY(slot) + 10, (short) 152, (byte) 0, (byte) 0, true, "", (byte) 23, (byte) 7, (byte) 5, (short) 999);
          }
        }
        setRemoved(slot, true);
      }
    } else if (kind == 128) {
      // Kind 128 is removed here only for type 107.
      if (getType(slot) == 107) {
        setRemoved(slot, true);
      }
    }
  }

}
