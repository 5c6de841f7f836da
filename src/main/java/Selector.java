/*
 * A camera built on Board that keeps one object in view; a group number chooses the layer that
 * object lives on. pickTarget and setTargetFor copy the object's draw position, taken relative to
 * the camera origin, into targetX and targetY, and its absolute draw size into stepX and stepY.
 * followTarget then scrolls toward the object by at most one step per axis and calls clampCamera.
 * centerCamera instead jumps so that a given tile sits mid-screen, within the map bounds. The
 * layer-reading methods go through canvas, which dispose clears.
 */
import engine.scene.Board;

/**
 * 镜头类：让镜头跟随目标对象 */
public class Selector extends Board {

	/**
	 * Target position relative to the camera origin; the target's width and height are always set
	 * to 1.
	 */
	public int targetX;
	
	public int targetY;
	
	public int targetWidth;
	
	public int targetHeight;
	
	/**
	 * Maximum scroll per followTarget call on each axis, taken from the followed object's draw
	 * size and capped at tileSize - 2.
	 */
	public byte stepX;
	
	public byte stepY;
    
    /**
     * Fallback step used when the followed object's width or height is 0.
     */
    public byte defaultStep = 8;
    
    MainCanvas canvas;

    /** 设定镜头 */
    public Selector(int width, int height, int gridSize, boolean enabled, MainCanvas canvas) {
		super(width, height, gridSize, enabled);
		this.canvas = canvas;

	}

    /** 镜头被回收 */
	public void dispose() {
		canvas = null;
		release(true);
	}
	
	// place at given position, optionally binding the layers
	public void selectAt(int x, int y, boolean bind) {
		// x is narrowed to a short and y to a byte, so y must stay within -128 to 127.
		placeAt((short) x, (byte) y);
		if (bind) bindLayers(canvas.mapPanel, canvas.unitLayer, canvas.infoLayer);
	}
	
	/**
	 * Group 3 reads heroLayer and writes this camera's own fields; every other group is handled by
	 * setTargetFor.
	 */
	private void pickTarget(byte group, int chrIdx) {
		// set position
		if (group == 3) {
			targetX = canvas.heroLayer.getDrawX(chrIdx) - getOriginX();
			targetY = canvas.heroLayer.getDrawY(chrIdx) - getOriginY();
			targetWidth = 1;
			targetHeight = 1;
			// set step size
			stepX = (byte) (GameUtils.abs(canvas.heroLayer.getDrawWidth(chrIdx)) == 0? defaultStep : GameUtils.abs(canvas.heroLayer.getDrawWidth(chrIdx)));
			stepY = (byte) (GameUtils.abs(canvas.heroLayer.getDrawHeight(chrIdx)) == 0? defaultStep : GameUtils.abs(canvas.heroLayer.getDrawHeight(chrIdx)));
		} else {
			setTargetFor(group, chrIdx);
		}
	}
	
	/**
	 * Writes through canvas.selector rather than this, so the result lands on the canvas's current
	 * camera. Groups 0, 1 and 4 read the map, unit and effect layers; any other group leaves the
	 * previous target unchanged.
	 */
	public void setTargetFor(byte group, int chrIdx) {
		if (group == 0) {
			// set position
			canvas.selector.targetX = canvas.mapPanel.getDrawX(chrIdx) - getOriginX();
			canvas.selector.targetY = canvas.mapPanel.getDrawY(chrIdx) - getOriginY();
			canvas.selector.targetWidth = 1;
			canvas.selector.targetHeight = 1;
			// set step size
			canvas.selector.stepX = (byte) (GameUtils.abs(canvas.mapPanel.getDrawWidth(chrIdx)) == 0? canvas.selector.defaultStep : GameUtils.abs(canvas.mapPanel.getDrawWidth(chrIdx)));
			canvas.selector.stepY = (byte) (GameUtils.abs(canvas.mapPanel.getDrawHeight(chrIdx)) == 0? canvas.selector.defaultStep : GameUtils.abs(canvas.mapPanel.getDrawHeight(chrIdx)));
			
		} else if (group == 1) {
			// set position
			canvas.selector.targetX = canvas.unitLayer.getDrawX(chrIdx) - getOriginX();
			canvas.selector.targetY = canvas.unitLayer.getDrawY(chrIdx) - getOriginY();
			canvas.selector.targetWidth = 1;
			canvas.selector.targetHeight = 1;
			// set step size
			canvas.selector.stepX = (byte) (GameUtils.abs(canvas.unitLayer.getDrawWidth(chrIdx)) == 0? canvas.selector.defaultStep : GameUtils.abs(canvas.unitLayer.getDrawWidth(chrIdx)));
			canvas.selector.stepY = (byte) (GameUtils.abs(canvas.unitLayer.getDrawHeight(chrIdx)) == 0? canvas.selector.defaultStep : GameUtils.abs(canvas.unitLayer.getDrawHeight(chrIdx)));
		} else if (group == 4) {
			// set position
			canvas.selector.targetX = canvas.effectLayer.getDrawX(chrIdx) - getOriginX();
			canvas.selector.targetY = canvas.effectLayer.getDrawY(chrIdx) - getOriginY();
			canvas.selector.targetWidth = 1;
			canvas.selector.targetHeight = 1;
			// set step size
			canvas.selector.stepX = (byte) (GameUtils.abs(canvas.effectLayer.getDrawWidth(chrIdx)) == 0? canvas.selector.defaultStep : GameUtils.abs(canvas.effectLayer.getDrawWidth(chrIdx)));
			canvas.selector.stepY = (byte) (GameUtils.abs(canvas.effectLayer.getDrawHeight(chrIdx)) == 0? canvas.selector.defaultStep : GameUtils.abs(canvas.effectLayer.getDrawHeight(chrIdx)));
		}
	}
	
	// move camera around to always show the followed object to player
	// find next movement step, execute new movement, braking if required
	public void followTarget(int group, int chrIdx, int viewOriginX, int viewOriginY, int viewWidth, int viewHeight) {
		// set position an size according to character
		pickTarget((byte) group, chrIdx);
		
		// set default step size if not set
		stepX = stepX == 0? defaultStep : stepX;
		// A zero step, for example from a group that set nothing, falls back to defaultStep.
		stepY = stepY == 0? defaultStep : stepY;
		
		// keep step smaller than tile size
		stepX = stepX >= MainCanvas.tileSize? (byte) (MainCanvas.tileSize - 2) : stepX;
		// With tileSize 16, any step of 16 or more becomes 14, so one call scrolls less than a
		// tile.
		stepY = stepY >= MainCanvas.tileSize? (byte) (MainCanvas.tileSize - 2) : stepY;
		
		// movement to right
		if (targetX + targetWidth > viewOriginX + viewWidth) {
			// Scrolls by the full step while the gap is larger than it, otherwise by the exact
			// gap. Example: with a step of 14, a target 30 pixels past the right edge scrolls 14,
			// and one 5 pixels past scrolls 5.
			if (GameUtils.abs(targetX + targetWidth - (viewOriginX + viewWidth)) > stepX) scrollX(stepX);
			else if (GameUtils.abs(targetX + targetWidth - (viewOriginX + viewWidth)) <= stepX) scrollX(GameUtils.abs(targetX + targetWidth - (viewOriginX + viewWidth)));
			
		// movement to left
		} else if (targetX < viewOriginX) {
			if (GameUtils.abs(targetX - viewOriginX) > stepX) scrollX(-stepX);
			else if (GameUtils.abs(targetX - viewOriginX) <= stepX) scrollX(-GameUtils.abs(targetX - viewOriginX));

		} else {
			// A target inside the horizontal view range still gets a zero scroll call.
			scrollX(0);
		}
		
		// movement to down
		if (targetY + targetHeight > viewOriginY + viewHeight) {
			if (GameUtils.abs(targetY + targetHeight - (viewOriginY + viewHeight)) > stepY) scrollY(stepY);
			else if (GameUtils.abs(targetY + targetHeight - (viewOriginY + viewHeight)) <= stepY)scrollY(GameUtils.abs(targetY + targetHeight - (viewOriginY + viewHeight)));
			
		// movement to up
		} else if (targetY < viewOriginY) {
			if (GameUtils.abs(targetY - viewOriginY) > stepY) scrollY(-stepY);
			else if (GameUtils.abs(targetY - viewOriginY) <= stepY) scrollY(-GameUtils.abs(targetY - viewOriginY));		
			} else {
			scrollY(0);
			}
		
		// apply the camera movement
		clampCamera();
	}
	
	// set new camera origin position
	public void centerCamera(int tileX, int tileY, int tileSize) {
		// Example: on a 240 x 320 screen with 16-pixel tiles, viewCols is 15 and viewRows 20, so
		// tile 10 gives origin column 3. On a 40-tile-wide map, tile 30 would give 23 + 15 = 38,
		// which reaches the limit of 38, so the column becomes 38 - 15 = 23. The zero check runs
		// after the edge check, so a map narrower than the view starts at column 0.
		byte viewCols = (byte) (MainCanvas.screenWidth / tileSize);
		byte viewRows = (byte) (MainCanvas.screenHeight / tileSize);
		int newOriginX = tileX - (viewCols >> 1);
		int newOriginY = tileY - (viewRows >> 1);
		//check if reaches map limit
		if (newOriginX + viewCols >= getMapWidth() / tileSize - 2) newOriginX = getMapWidth() / tileSize - 2 - viewCols;
		if (newOriginX <= 0) newOriginX = 0;
		if (newOriginY + viewRows >= getMapHeight() / tileSize - 2) newOriginY = getMapHeight() / tileSize - 2 - viewRows;
		if (newOriginY <= 0) newOriginY = 0;
		
		setCamera(newOriginX * tileSize, newOriginY * tileSize);
	}

}
