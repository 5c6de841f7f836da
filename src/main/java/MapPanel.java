import java.io.IOException;

import app.util.DataReader;
import engine.scene.Board;
import engine.scene.InfoLayer;

/**
 * The scenery layer (group 0); load() sets up the stage from /map0.bin:
 * s16 columns, s16 rows, columns*rows s8 cells (1 = wall), s16 object count, then per object
 * s8 group (0 scenery, 1 units and NPCs, 3 the hero), s16 kind, s8 sub-type, s8 type, s16 code, s16 x, s16 y.
 */
public class MapPanel extends InfoLayer {

    private static final String STAGE_FILE = "/map0.bin";

    private MainCanvas canvas;

    public MapPanel(boolean b, MainCanvas canvas) {
        super(b);
        this.canvas = canvas;
    }

    /** after leaving play: the next game starts from a new map */
    public void begin() {
        Board.release(true);
    }

    /** camera back to the corner; the player's view is set up again by the scene */
    public void clear() {
        Board.reset();
    }

    /** builds the stage: the object tables, the map and the objects on it */
    public void load() {
        Battle battle = canvas.unitLayer;
        // The file's group byte indexes this array, so the order fixes the groups: 0 this, 1
        // battle, 2 info, 3 hero, 4 effect.
        InfoLayer[] layers = { this, battle, canvas.infoLayer, canvas.heroLayer, canvas.effectLayer };
        TileMapData.initTables(layers.length);
        for (int g = 0; g < layers.length; g++) {
            // Emptied first so the objects of the last stage give up their slots before the new
            // ones spawn.
            layers[g].emptySlots();
            TileMapData.setGroupSize(g, layers[g].capacity);
        }
        try {
            DataReader in = new DataReader(STAGE_FILE);
            int cols = in.readShort();
            int rows = in.readShort();
            byte[] cells = new byte[cols * rows];
            in.readBytes(cells, 0, cells.length);
            Board.setMap(cols, rows, cells);
            int objectCount = in.readShort();
            for (int i = 0; i < objectCount; i++) {
                int group = in.readByte();
                short kind = in.readShort();
                byte subType = in.readByte();
                byte type = in.readByte();
                short code = in.readShort();
                int x = in.readShort();
                int y = in.readShort();
                // A group above 4 throws, and only IOException is caught; a full layer returns -1
                // and the object is not placed.
                layers[group].spawnObject(x, y, kind, (byte) 0, (byte) 0, false, "", type, (byte) 0, subType, code);
            }
            in.close();
        } catch (IOException e) {
        }
        // Runs even after a read error, over whatever was spawned; groups 2 and 4 are not
        // refreshed.
        TileMapData.refreshAll(this, 0);
        TileMapData.refreshAll(battle, 1);
        TileMapData.refreshAll(canvas.heroLayer, 3);
        for (int i = 0; i < battle.capacity; i++) {
            // Every slot's state is cleared, removed ones too; only live enemies and bosses are
            // restored.
            Battle.unitState[i] = 0;
            if (!battle.isRemoved(i) && (battle.isEnemy(battle.getKind(i)) || battle.isBoss(battle.getKind(i)))) {
                battle.updateUnit(Battle.ACTION_RESTORE, 0, i);
            }
        }
        Board.setEnabled(true);
    }
}
