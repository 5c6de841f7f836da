/*
 * Drawing helpers for a MIDP canvas, plus one shared off-screen "surface" held in static fields.
 * Anchored image drawing turns anchor bits into a top-left box, clips to it and hands flips and
 * turns to the Nokia DirectGraphics extension. transformPixels does the same flips and turns on an
 * ARGB array and scales its alpha. setSurface or loadSurface must run first to fill the static
 * pixel buffer. After that, drawSurface tiles the buffer, drawSurfaceAligned draws it once, and
 * createImage turns it into an Image.
 */
package app.gfx;

import app.util.PaletteMap;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GraphicsUtil 
{
	/**
	 * These values equal the MIDP Graphics anchor constants, so an anchor can be passed straight
	 * to g.drawString or g.drawImage.
	 */
	public static final int ANCHOR_HCENTER = 1;
	public static final int ANCHOR_VCENTER = 2;
	public static final int ANCHOR_MIDDLE = ANCHOR_VCENTER;
	public static final int ANCHOR_LEFT = 4;
	public static final int ANCHOR_RIGHT = 8;
	public static final int ANCHOR_TOP = 16;
	public static final int ANCHOR_BOTTOM = 32;
	
	public static final int ALIGN_CENTER = 1;
		
	/**
	 * These values equal the MIDP Sprite transform values, which is why the switches mix
	 * Sprite.TRANS_MIRROR and Sprite.TRANS_MIRROR_ROT180 with these; 4 to 7 are the quarter turns.
	 */
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_MIRROR_ROT90 = 7;
	
	/**
	 * Read only by drawAlignedString to centre text vertically; setTextHeight changes it.
	 */
	public static int textHeight = 16;
	
	public static void drawRotatedImage( Graphics g, Image image, int x, int y, int xOrg, int yOrg, int w, int h, int anchor, int transform )
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics( g );
       
        // Moves x and y to the top-left of the w by h box; RIGHT wins over HCENTER and BOTTOM over
        // VCENTER. Example: x=100, y=80, w=h=16 with RIGHT|BOTTOM gives the box at 84,64.
        x = ( anchor & ANCHOR_RIGHT ) == ANCHOR_RIGHT ? x - w
    			: ( anchor & ANCHOR_HCENTER ) == ANCHOR_HCENTER ? x - w/2
    			: x;
    			
    	y = ( anchor & ANCHOR_BOTTOM ) == ANCHOR_BOTTOM ? y - h
    			: ( anchor & ANCHOR_VCENTER ) == ANCHOR_VCENTER ? y - h/2
    			: y;
    	
    	// The caller's clip is saved here and restored at the end; without that, later drawing
    	// would stay limited to this box.
    	final int oldClipX = g.getClipX();
    	final int oldClipY = g.getClipY();
    	final int oldClipWidth = g.getClipWidth();
		final int oldClipHeight = g.getClipHeight();
    	
    	// The clip limits output to the w by h box. The image is drawn xOrg,yOrg up and left of
    	// the box, so only that region of the (transformed) image shows. A transform with no case
    	// draws nothing.
    	g.setClip( x, y, w, h );
    	
        switch ( transform )
        {
        case TRANS_NONE:        
            g.drawImage( image, x - xOrg, y - yOrg, 0 );
            break;
            
        case Sprite.TRANS_MIRROR_ROT180:
            // horizontal flip combined with a 180 degree rotation
            dg.drawImage( image, x - xOrg, y - yOrg, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180 );
            break;
            
        case Sprite.TRANS_MIRROR:
            // horizontal flip
            dg.drawImage( image, x - xOrg, y - yOrg, 0, DirectGraphics.FLIP_HORIZONTAL );
            break;
        
        case TRANS_ROT180:
            dg.drawImage( image, x - xOrg, y - yOrg, 0, DirectGraphics.ROTATE_180 );
            break;   
            
        case TRANS_ROT90:
            dg.drawImage( image, x - xOrg, y - yOrg, 0, DirectGraphics.ROTATE_270 );
            break;
            
        case TRANS_ROT270:
            dg.drawImage( image, x - xOrg, y - yOrg, 0, DirectGraphics.ROTATE_90 );
            break;
            
        case TRANS_MIRROR_ROT90:
            // horizontal flip, then a quarter turn
            dg.drawImage( image, x - xOrg, y - yOrg, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270 );
            break;
            
        case TRANS_MIRROR_ROT270:
            dg.drawImage( image, x - xOrg, y - yOrg, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90 );
            break;
        }
    	
        g.setClip( oldClipX, oldClipY, oldClipWidth, oldClipHeight );
	}
	
	public static void setTextHeight( int newHeight ){
		textHeight = newHeight;
	}
	
	/**
	 * Each colour call in this class goes through here.
	 */
	public static void applyColor( Graphics g, int color) {
		g.setColor( color );
	}
	
	public static void applyColorRgb( Graphics g, byte red, byte green, byte blue) {
		applyColor(g, argb(PaletteMap.alpha, red, green,blue) );
	}
	
	/**
	 * Each channel is shifted and then masked, so negative bytes from applyColorRgb still give one
	 * channel. Example: (byte)0xFF is -1, and -1<<16 masked gives 0x00FF0000.
	 */
	public static int argb(int a, int r, int g, int b) { 
        return (a << 24) & 0xFF000000 | (r << 16) & 0x00FF0000 | (g << 8) & 0x0000FF00 | (b << 0) & 0x000000FF; 
    } 
	
	/**
	 * Returns the leading edge for a box of size dimension placed at position. RIGHT/BOTTOM
	 * subtract the whole size and HCENTER/VCENTER subtract half, with integer division. Example:
	 * position 50, dimension 21, centred gives 40.
	 */
	protected static int alignCoordinate( int position, int dimension, int anchor, boolean horizontal ){
		
		if ( horizontal ) {
			
			if ( (anchor & ANCHOR_RIGHT) == ANCHOR_RIGHT ) {
				position -= dimension;				
			}
			else if ( (anchor & ANCHOR_HCENTER) == ANCHOR_HCENTER ) {
				position -= (dimension /2);				
			}
		
		} 
		else // VERTICAL ALIGNMENT
		{
			if ( (anchor & ANCHOR_BOTTOM) == ANCHOR_BOTTOM ) {
				position -= dimension;				
			}
			else if ( (anchor & ANCHOR_VCENTER) == ANCHOR_VCENTER ) {
				position -= (dimension /2);				
			}
		}
		
		return position;
	}
	
	/**
	 * The outline is four copies shifted one pixel left, right, up and down, drawn under the main
	 * text; it is skipped when both colours match. The Graphics is left set to colorIn.
	 */
	public static void drawOutlinedString( Graphics g, String text, int x, int y, int anchor, int colorOut, int colorIn ) {
		
		if ( colorOut != colorIn ) {
			applyColor(g,colorOut);
			drawAlignedString( g, text, x-1, y, anchor );
			drawAlignedString( g, text, x+1, y, anchor );
			drawAlignedString( g, text, x, y-1, anchor );
			drawAlignedString( g, text, x, y+1, anchor );
		}
		
		applyColor(g,colorIn);
		drawAlignedString( g, text, x, y, anchor );
		
	}
	
	public static void drawAlignedString( Graphics g, String content, int x, int y, int anchor ) {
		
		// VCENTER is replaced because MIDP text only takes TOP, BASELINE or BOTTOM vertically. y
		// moves up half of textHeight and the VCENTER bit becomes TOP. Example: y=100 with
		// textHeight 16 gives y=92, TOP.
		if ( (anchor & ANCHOR_VCENTER) == ANCHOR_VCENTER ) {
			y = alignCoordinate(y, textHeight, ANCHOR_VCENTER, false);
			anchor = (anchor & (-1 ^ ANCHOR_VCENTER)) | ANCHOR_TOP;
		}
		
		g.drawString(content,x,y,anchor);
		
	}
	
	public static void drawLine( Graphics g, int x, int y, int x2, int y2 ) {		
		g.drawLine(x,y,x2,y2);		
	}
	
	public static void fillCircle( Graphics g, int x, int y, int r ) {
		// The arc's bounding box is 2r square and centred on x,y. Example: r=10 at 50,50 gives a
		// 20 by 20 box at 40,40.
		int diameter = r + r;
		fillArc( g, x - r, y - r, diameter, diameter, 0, 360 );
	}
	
	public static void drawCircle( Graphics g, int x, int y, int r ) {
		int diameter = r + r;
		drawArc( g, x - r, y - r, diameter, diameter, 0, 360 );
	}
	
	public static void fillArc( Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle ) {
		g.fillArc(x, y, width, height, startAngle, arcAngle);
	}
	
	public static void drawArc( Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle ) {
		g.drawArc(x, y, width, height, startAngle, arcAngle);		
	}
	
	public static void drawRect( Graphics g, int x, int y, int w, int h ){
		g.drawRect(x, y, w, h);
	}
	
	public static void fillRect( Graphics g, int x, int y, int w, int h ){
		g.fillRect(x, y, w, h);
	}
	
	/**
	 * The fill goes first so the border is drawn over its edge. In MIDP, drawRect covers one pixel
	 * more to the right and bottom than fillRect.
	 */
	public static void fillRectWithBorder( Graphics g, int x, int y, int w, int h, int borderColor, int fillColor ) {
		applyColor( g, fillColor );
		fillRect( g, x, y, w, h );
		if (borderColor != fillColor) {
			applyColor( g, borderColor );
			drawRect( g, x, y, w, h );
		}
	}
	
	/**
	 * Covers the w by h area with pieces of the tileWidth-wide pattern. Each piece takes its
	 * pixels from the start of rgb, so every tile repeats the pattern's top-left. Edge pieces are
	 * cut: w=50 with tileWidth 20 gives widths 20, 20, 10. Both tile sizes must be positive or the
	 * loops never end.
	 */
	public static void drawTiled( Graphics g, int x, int y, int w, int h, int[] rgb, int tileWidth, int tileHeight ) {
		
		int nx = 0;
		int ny = 0;
		int pieceWidth = 0;
		int pieceHeight = 0;
		
		while (ny < h ) {
			
			while (nx < w) {
				
				pieceWidth = nx + tileWidth >= w ? w - nx : tileWidth;
				pieceHeight = ny + tileHeight >= h ? h - ny : tileHeight;
				
				drawRgbPixels( g, rgb, tileWidth, x + nx, y + ny, pieceWidth, pieceHeight );
				
				nx += tileWidth;				
			}
			
			ny += tileHeight;
			nx = 0;
		}
		
	}
	
	public static void drawRgbPixels( Graphics g, int[] rgbData, int scanlength, int x, int y, int w, int h ) {
		g.drawRGB(rgbData,0,scanlength,x,y,w,h,true);
	}
	
	public static void drawImageTransformed( Graphics g, Image image, int x, int y, int anchor, int transform, int xOrg, int yOrg, int w, int h ){
		drawRotatedImage(g,image,x,y,xOrg,yOrg,w,h,anchor,transform);
	}
	
	public static void drawImageRegion( Graphics g, Image image, int x, int y, int anchor, int xOrg, int yOrg, int w, int h ){
		drawImageTransformed(g,image,x,y,anchor,TRANS_NONE,xOrg,yOrg,w,h);
	}
	
	public static void drawImageClipped( Graphics g, Image image, int x, int y, int anchor, int transform ) {
		drawImageTransformed(g,image,x,y,anchor,transform,0,0,image.getWidth(),image.getHeight());
	}
	
	public static void drawImage( Graphics g, Image image, int x, int y, int anchor ){
		g.drawImage(image,x,y,anchor);
	}
	
	/**
	 * Scales a pixel's own alpha by bodyAlpha. Opaque pixels take bodyAlpha as it is, and fully
	 * transparent ones stay 0. Example: alpha 0x80 with bodyAlpha 128 gives 128*128/255 = 64.
	 */
	public static int applyAlpha(int color, int bodyAlpha) {
		int actualAlpha = (color >> 24) & 0xFF;
		if (actualAlpha == 0xFF) {
			actualAlpha = bodyAlpha;
		}	else if (actualAlpha != 0) {
			actualAlpha = (actualAlpha * bodyAlpha / 255) & 0xFF;
		}
		color &= 0xFFFFFF;
		color |= (actualAlpha << 24);
		return color;
	}
	
	/**
	 * Transforms a pixel map similar to drawRotatedImage().
	 * An alpha of 0 returns the input unchanged.
	 */
	public static int[] transformPixels( int[] argb, int width, int height, int transform, int bodyAlpha) {
		
		// Input is row-major, width pixels per row. The two early returns hand back the caller's
		// own array; every other path returns a new one. A transform with no case returns all
		// zeros, which is fully transparent.
		final int nTotal = width * height;
		
		// skip for invisibles
		if (bodyAlpha == 0) return argb;
		// skip if no ops
		if (transform == TRANS_NONE && bodyAlpha == 0xFF) return argb;
		
		final int[] data = new int[nTotal];
        
        int x = 0;
        int y = 0;
        
        // process depending on transform
        switch (transform)
        {
        case TRANS_NONE:
        	if (bodyAlpha == 0xFF) {
        		System.arraycopy( argb, 0, data, 0, nTotal );
        	} else {
	            for (int n = 0; n < nTotal; n++) data[n] = applyAlpha(argb[n], bodyAlpha);
        	}
            break;
            
        // Transposes: source pixel (y,x) becomes row y, column x of an output that is height
        // pixels wide.
        case TRANS_MIRROR_ROT270:
            for ( x = 0; x < height; x++ ) {
	            for ( y = 0; y < width; y++ )
	            {
	            	data[ y * height + x] 
	            			  = applyAlpha(argb[ x * width + y ], bodyAlpha);
	            }
            }
            break;
            
        case Sprite.TRANS_MIRROR_ROT180:
        	// rows in reverse order
        	int dstScanLine = 0;
        	int srcScanLine = 0;
        	for ( y = 0; y < height; y++ ) {
        		srcScanLine = y * width;       				
        		// dstScanLine starts the mirrored row. Example: width 4, height 3 (nTotal 12):
        		// source row 0 at 0 goes to 8.
        		dstScanLine = nTotal - srcScanLine - width;
	            if (bodyAlpha == 0xFF) {
	            	System.arraycopy( argb, srcScanLine, data, dstScanLine, width );
	            } else {
		            for ( x = 0; x < width; x++ )
		            {
		            	data[ srcScanLine + x] = applyAlpha(argb[ dstScanLine + x ], bodyAlpha);
		            }
	            }
            }
            break;
        
        case TRANS_ROT180:
            // Reversing the whole array turns the image half a turn.
            for (int n = 0; n < nTotal; n++) data[n] = applyAlpha(argb[ nTotal - n - 1 ], bodyAlpha);
        	break;   
        
        case TRANS_ROT90:
            // Pixel (x,y) goes to row x, column height-y-1 of a height-wide output, which is a
            // clockwise quarter turn. Example: width 3, height 2: (0,0) lands at data[1], the
            // top-right.
            for ( y = 0; y < height; y++ ) {
	            for ( x = 0; x < width; x++ )
	            {
	                data[ x * height
	                      + ( height - y - 1 ) ]  
	                      = applyAlpha(argb[ y * width + x ],  bodyAlpha );
	            }
            }
            break;
            
        case TRANS_ROT270:
	        for ( y = 0; y < height; y++ ) {
	            for ( x = 0; x < width; x++ )
	            {
	                // Pixel (x,y) goes to row width-x-1, column y, which is the opposite quarter
	                // turn.
	                data[ ( width - x - 1 ) * height
	                      + y ]  
	                       = applyAlpha( argb[ y * width + x ], bodyAlpha );
	            }
	        }
            break;
            
        case TRANS_MIRROR_ROT90:
	        for ( y = 0; y < height; y++ ) {
	            for ( x = 0; x < width; x++ )
	            {
	                // Both row and column are reversed, so this is the turn of TRANS_ROT270
	                // combined with a mirror.
	                data[ ( width - x - 1 ) * height
	                      + ( height - y - 1 ) ]  
	                      = applyAlpha( argb[ y * width + x ], bodyAlpha );
	            }
	        }
            break;        
        
        case Sprite.TRANS_MIRROR:
            // each row reversed
            for ( y = 0; y < height; y++ ) {
	            int rowStart = y * width;
	            for ( x = 0; x < width; x++ )
	            {
	                data[ rowStart + x ]  
	                      = applyAlpha( argb[ rowStart + width - x - 1 ], bodyAlpha );
	            }
            }
            break;
        }
        
        return data;
		
	}
	
	/**
	 * Returns null until setSurface or loadSurface has left positive sizes and a pixel buffer.
	 */
	public static Image createImage() {
		if ( width > 0 && height > 0 && pixels != null ) {
			return Image.createRGBImage(pixels,width,height, true);
		}
		return null;		
	}
	
	// state of the prepared translucent surface
	static int color;
	static int alpha;
	static int width;
	static int height;
	/**
	 * Row-major surface pixels, width per row, and also the tile pattern for drawSurface.
	 */
	static int[] pixels;

	/**
	 * A width times height of zero or less leaves pixels null. Otherwise each pixel holds color
	 * with its alpha scaled by alpha.
	 */
	public static void setSurface( int color, int width, int height, int alpha ){
		
		pixels = null;
		GraphicsUtil.width = width;
		GraphicsUtil.height = height;
		GraphicsUtil.alpha = alpha;
		GraphicsUtil.color = color;
		
		final int totalArea = width * height;
		if ( totalArea <= 0 ) return;
		
		pixels = new int[ totalArea ];
		pixels = PaletteMap.fillPixels( pixels, totalArea, applyAlpha(color,alpha) );	

	}
	
	public static void drawSurface( Graphics g, int x, int y, int w, int h ) {
		
		// Fully transparent draws nothing. Fully opaque needs no pixel buffer, because a solid
		// fill in color looks the same.
		if ( alpha == 0 ) return;
		
		// opaque surface: plain fill
		if ( alpha == 0xFF ) {
			applyColor( g, color );
			fillRect( g, x, y, w, h );
			return;
		}
		
		// only paint viewable surface
		int nx = x;
		int ny = y;
		int nw = w;
		int nh = h;
		
		// bleeding on left? Need to crop;
		if ( nx < 0 ) {
			nw += nx;
			nx = 0;
		}
		
		// bleeding on top? Need to crop;
		if ( ny < 0 ) {
			nh += ny;
			ny = 0;
		}
		
		// nothing left to paint
		if ( nw < 0 || nh < 0 ) return;
		
		drawTiled( g, nx, ny, nw, nh, pixels, width, height );
	}
	
	
	/**
	 * alpha 0xFF makes drawSurface fall back to a plain fill in the last color.
	 */
	public static void resetSurface(){
		pixels = null;
		alpha = 0xFF;
		width = 0;
		height = 0;
	}
	
	public static void loadSurface( Image source, int x, int y, int w, int h, int alpha, int transform ) {
		
		pixels = null;
		GraphicsUtil.alpha = alpha;
		GraphicsUtil.width = w;
		GraphicsUtil.height = h;
		
		// Reads the w by h region at x,y of source with a scan length of w, then flips or turns
		// it.
		pixels = new int[ width * height ];
        source.getRGB(pixels,0, w, x, y, w, h );
        pixels = transformPixels( pixels, width, height, transform, alpha );
        // After transformPixels, the quarter turns leave the buffer h pixels wide and w tall, so
        // the stored size is swapped to match.
        if ( transform >= TRANS_MIRROR_ROT270 ) {
        	// the quarter turns (4..7) lie on their side
        	GraphicsUtil.width = h;
        	GraphicsUtil.height = w;
        }
			
	}
	
	/**
	 * The surface is drawn once at its stored size, with no tiling and no cropping.
	 */
	public static void drawSurfaceAligned( Graphics g, int x, int y, int anchor ) {
		// calculate alignment
		final int nx = alignCoordinate(x, width, anchor, true);
		final int ny = alignCoordinate(y, height, anchor, false);
		
		drawRgbPixels( g, pixels, width, nx, ny, width, height );
	}
	
}
