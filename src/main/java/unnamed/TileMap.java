/*
 * Renders a scrolling view of a tile grid and placed sprites through an off-screen buffer of the
 * view's size that wraps in both directions. setPosition moves the view. paint redraws into the
 * buffer only the strips exposed since the last paint, or everything when dirty is set;
 * repaintRegion splits strips at the wrap edges, drawArea draws each piece, and the buffer is then
 * copied to the screen in wrapped pieces. initTiles supplies the grid and tile sheet, and
 * allocateSprites followed by addSprite fills the sprite tables that drawArea searches by sorted
 * position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   private final boolean active;
   private final int tileWidth;
   private final int tileHeight;
   private int viewX;
   private int viewY;
   private Image tileImage;
   private Graphics bufferGraphics;
   private int offsetX;
   private int offsetY;
   public boolean dirty;
   public int stride;
   public short[] cells;
   private Image tileSheet;
   private char[] regionX;
   private char[] regionY;
   private int regionWidth;
   private int regionHeight;
   private int spriteCount;
   private SpriteBase[] sprites;
   private short[] spriteOffsetX;
   private short[] spriteOffsetY;
   private short[] spriteWidth;
   private short[] spriteHeight;
   private short[] spriteX;
   private short[] spriteY;
   private byte[] spriteFlags;
   private int[] sortKeys;
   private int maxSpriteSize;
   private boolean sortDirty;
   private boolean sortByY;
   private int[] visibleIndex;

   /**
    * Width and height are the view size, and the buffer gets that size, so world pixel (x, y)
    * lives at buffer pixel (x mod width, y mod height).
    */
   public TileMap(int width, int height) {
      this.active = true;
      this.tileWidth = width;
      this.tileHeight = height;
      if(this.tileImage == null) {
         this.tileImage = BaseCanvas.createImage(width, height);
         this.bufferGraphics = this.tileImage.getGraphics();
      }
   }

   public final void setPosition(int x, int y) {
      this.viewX = x;
      this.viewY = y;
   }

   public final void paint(Graphics graphics) {
      if(this.active) {
         // Setting the last painted position a full buffer away makes the whole view count as
         // newly exposed.
         if(this.dirty) {
            this.dirty = false;
            this.offsetX = this.viewX - this.tileWidth;
            this.offsetY = this.viewY - this.tileHeight;
         }

         // Moving from viewX 100 to 108 with width 176 exposes an 8-pixel column at world x 276,
         // the new right edge; a move left exposes it at viewX instead. Larger moves clamp to the
         // buffer size.
         if(this.offsetX != this.viewX || this.offsetY != this.viewY) {
            int columnX = this.viewX;
            int columnWidth = Math.min(this.tileWidth, Math.abs(this.offsetX - this.viewX));
            if(this.offsetX < this.viewX) {
               columnX += this.tileWidth - columnWidth;
            }

            this.offsetX = this.viewX;
            int rowY = this.viewY;
            int rowHeight = Math.min(this.tileHeight, Math.abs(this.offsetY - this.viewY));
            if(this.offsetY < this.viewY) {
               rowY += this.tileHeight - rowHeight;
            }

            this.offsetY = this.viewY;
            // When both strips are full the whole view is stale and one repaint covers it;
            // otherwise the column and the row are drawn separately and their shared corner is
            // drawn twice.
            if(columnWidth == this.tileWidth && rowHeight == this.tileHeight) {
               this.repaintRegion(this.viewX, this.viewY, columnWidth, rowHeight);
            } else {
               if(columnWidth > 0) {
                  this.repaintRegion(columnX, this.viewY, columnWidth, this.tileHeight);
               }

               if(rowHeight > 0) {
                  this.repaintRegion(this.viewX, rowY, this.tileWidth, rowHeight);
               }
            }
         }

         // the buffer wraps around, so it is copied to the screen in up to four pieces
         int splitX = this.viewX % this.tileWidth;
         int splitY = this.viewY % this.tileHeight;
         // With width 176 and viewX 300, splitX is 124: buffer columns 124-175 fill screen columns
         // 0-51 and buffer columns 0-123 follow at 52.
         if(splitX == 0) {
            if(splitY == 0) {
               BaseCanvas.drawImageRegion(this.tileImage, 0, 0, this.tileWidth, this.tileHeight, graphics, 0, 0);
            } else {
               int lowerHeight = this.tileHeight - splitY;
               BaseCanvas.drawImageRegion(this.tileImage, 0, splitY, this.tileWidth, lowerHeight, graphics, 0, 0);
               BaseCanvas.drawImageRegion(this.tileImage, 0, 0, this.tileWidth, splitY, graphics, 0, lowerHeight);
            }
         } else if(splitY == 0) {
            int rightWidth = this.tileWidth - splitX;
            BaseCanvas.drawImageRegion(this.tileImage, splitX, 0, rightWidth, this.tileHeight, graphics, 0, 0);
            BaseCanvas.drawImageRegion(this.tileImage, 0, 0, splitX, this.tileHeight, graphics, rightWidth, 0);
         } else {
            int lowerHeight = this.tileHeight - splitY;
            int rightWidth = this.tileWidth - splitX;
            BaseCanvas.drawImageRegion(this.tileImage, splitX, splitY, rightWidth, lowerHeight, graphics, 0, 0);
            BaseCanvas.drawImageRegion(this.tileImage, 0, splitY, splitX, lowerHeight, graphics, rightWidth, 0);
            BaseCanvas.drawImageRegion(this.tileImage, splitX, 0, rightWidth, splitY, graphics, 0, lowerHeight);
            BaseCanvas.drawImageRegion(this.tileImage, 0, 0, splitX, splitY, graphics, rightWidth, lowerHeight);
         }
      }
   }

   /**
    * Splits a world rectangle no larger than the buffer where it crosses the buffer's right or
    * bottom edge, wrapping the rest to 0: with width 176, x 350 and width 8, columns 350-351 go to
    * buffer 174-175 and columns 352-357 to buffer 0-5.
    */
   private void repaintRegion(int x, int y, int width, int height) {
      int bufferX = x % this.tileWidth;
      int bufferY = y % this.tileHeight;
      int overflowX = bufferX + width - this.tileWidth;
      int overflowY = bufferY + height - this.tileHeight;
      if(overflowX <= 0) {
         if(overflowY <= 0) {
            this.drawArea(this.bufferGraphics, x, y, bufferX, bufferY, width, height);
         } else {
            int firstHeight = height - overflowY;
            this.drawArea(this.bufferGraphics, x, y, bufferX, bufferY, width, firstHeight);
            this.drawArea(this.bufferGraphics, x, y + firstHeight, bufferX, 0, width, overflowY);
         }
      } else {
         int firstWidth = width - overflowX;
         if(overflowY <= 0) {
            this.drawArea(this.bufferGraphics, x, y, bufferX, bufferY, firstWidth, height);
            this.drawArea(this.bufferGraphics, x + firstWidth, y, 0, bufferY, overflowX, height);
         } else {
            int firstHeight = height - overflowY;
            this.drawArea(this.bufferGraphics, x, y, bufferX, bufferY, firstWidth, firstHeight);
            y += firstHeight;
            this.drawArea(this.bufferGraphics, x, y, bufferX, 0, firstWidth, overflowY);
            this.drawArea(this.bufferGraphics, x + firstWidth, y, 0, 0, overflowX, overflowY);
            this.drawArea(this.bufferGraphics, x + firstWidth, y - firstHeight, 0, bufferY, overflowX, firstHeight);
         }
      }
   }

   /**
    * Draws world area (x, y, width, height) into the buffer at (bufferX, bufferY) under a clip,
    * tiles first and sprites over them.
    */
   private void drawArea(Graphics graphics, int x, int y, int bufferX, int bufferY, int width, int height) {
      graphics.setClip(bufferX, bufferY, width, height);
      if(this.cells != null) {
         // Spans count the touched cells minus one, and cellIndex starts at the bottom-right cell.
         // With regionWidth 16, x 20 and width 30 touch columns 1-3 (span 2), giving skipLeft 4
         // and skipRight 14, since those cells cover 16-63 and the area ends at 49; drawX starts
         // at bufferX - 4 + 32.
         int lastColumn = (x + width - 1) / this.regionWidth;
         int columnSpan = lastColumn - x / this.regionWidth;
         int lastRow = (y + height - 1) / this.regionHeight;
         int cellIndex = lastColumn + lastRow * this.stride;
         int rowSpan = lastRow - y / this.regionHeight;
         int skipLeft = x % this.regionWidth;
         int skipTop = y % this.regionHeight;
         int skipRight;
         if((skipRight = -(skipLeft + width) % this.regionWidth) < 0) {
            skipRight += this.regionWidth;
         }

         int skipBottom;
         if((skipBottom = -(skipTop + height) % this.regionHeight) < 0) {
            skipBottom += this.regionHeight;
         }

         int drawX = bufferX - skipLeft + this.regionWidth * columnSpan;
         int drawY = bufferY - skipTop + this.regionHeight * rowSpan;

         // cells are walked from the bottom-right corner back to the top-left one
         for(int row = rowSpan; row >= 0; --row) {
            for(int column = columnSpan; column >= 0; --column) {
               short cell = this.cells[cellIndex--];
               // The low 12 bits give the tile, 0 for empty and n for region n - 1; the bits above
               // are the drawRegion transform.
               int transform = cell >> 12;
               int tile;
               if((tile = cell & 4095) > 0) {
                  --tile;
                  int cutLeft = 0;
                  int cutTop = 0;
                  int cutRight = 0;
                  int cutBottom = 0;
                  if(column == 0) {
                     cutLeft = skipLeft;
                  }

                  if(column == columnSpan) {
                     cutRight = skipRight;
                  }

                  if(row == 0) {
                     cutTop = skipTop;
                  }

                  if(row == rowSpan) {
                     cutBottom = skipBottom;
                  }

                  // Only edge cells are trimmed. Under mirror (2) or vertical flip (1) the
                  // destination's left or top edge comes from the source's opposite side, so the
                  // cuts are swapped before the source rectangle is picked; anchor 20 is TOP |
                  // LEFT.
                  int sourceLeft = cutLeft;
                  if((transform & 2) != 0) {
                     int swap = sourceLeft;
                     sourceLeft = cutRight;
                     cutRight = swap;
                  }

                  int sourceTop = cutTop;
                  if((transform & 1) != 0) {
                     int swap = sourceTop;
                     sourceTop = cutBottom;
                     cutBottom = swap;
                  }

                  graphics.drawRegion(this.tileSheet, this.regionX[tile] + sourceLeft, this.regionY[tile] + sourceTop, this.regionWidth - sourceLeft - cutRight, this.regionHeight - sourceTop - cutBottom, transform, drawX + cutLeft, drawY + cutTop, 20);
               }

               drawX -= this.regionWidth;
            }

            // Moves from one before the row's first cell to the last cell of the row above.
            cellIndex += columnSpan + 1 - this.stride;
            drawX += this.regionWidth * (columnSpan + 1);
            drawY -= this.regionHeight;
         }
      }

      if(this.spriteCount > 0) {
         // allocateSprites is the only shown setter of sortDirty, so keys are sorted on the first
         // drawArea after it, and all addSprite calls must come before that paint.
         if(this.sortDirty) {
            BaseCanvas.sortInts(this.sortKeys, this.spriteCount);
            this.sortDirty = false;
         }

         int right = x + width;
         int bottom = y + height;
         int sortLimit = this.sortByY?bottom:right;
         int visibleCount = 0;
         // Starting maxSpriteSize before the area catches sprites that begin earlier yet reach
         // into it: with y 100 and a tallest sprite of 40, the scan starts at 60 and stops at the
         // first sprite starting at or past bottom. The full rectangle test follows because only
         // one axis is sorted.
         int firstKey = (this.sortByY?y:x) - this.maxSpriteSize << 16;
         int key;

         for(int index = BaseCanvas.binarySearch(this.sortKeys, this.spriteCount - 1, firstKey); index < this.spriteCount && (key = this.sortKeys[index]) >> 16 < sortLimit; ++index) {
            int sprite = key & 0xffff;
            short left = this.spriteX[sprite];
            short top = this.spriteY[sprite];
            if(left < right && top < bottom && x < left + this.spriteWidth[sprite] && y < top + this.spriteHeight[sprite]) {
               this.visibleIndex[visibleCount++] = sprite;
            }
         }

         // Sorting the hits by index draws sprites in addSprite order, with later ones on top.
         BaseCanvas.sortInts(this.visibleIndex, visibleCount);
         // Subtracting the shift converts world to buffer positions, and removing the stored
         // offset gives back the x, y passed to addSprite.
         int shiftX = x - bufferX;
         int shiftY = y - bufferY;

         for(int index = 0; index < visibleCount; ++index) {
            int sprite = this.visibleIndex[index];
            this.sprites[sprite].drawAt(graphics, this.spriteX[sprite] - this.spriteOffsetX[sprite] - shiftX, this.spriteY[sprite] - this.spriteOffsetY[sprite] - shiftY, this.spriteFlags[sprite]);
         }
      }

   }

   /**
    * Replaces the grid with empty cells and lists the sheet's regions row by row: a 64 × 32 sheet
    * with 16 × 16 cells gives 8 regions, with region 5 at (16, 16), named in a cell as tile 6.
    */
   public final void initTiles(int columns, int rows, Image sheet, int cellWidth, int cellHeight) {
      int sheetWidth = sheet.getWidth();
      int sheetHeight = sheet.getHeight();
      this.clearTiles();
      this.stride = columns;
      this.cells = new short[columns * rows];
      this.regionWidth = cellWidth;
      this.regionHeight = cellHeight;
      int regionCount = sheetWidth / this.regionWidth * (sheetHeight / this.regionHeight);
      int lastX = sheetWidth - this.regionWidth;
      int lastY = sheetHeight - this.regionHeight;
      this.tileSheet = sheet;
      this.regionX = new char[regionCount];
      this.regionY = new char[regionCount];
      int region = 0;

      for(int top = 0; top <= lastY; top += this.regionHeight) {
         for(int left = 0; left <= lastX; left += this.regionWidth) {
            this.regionX[region] = (char)left;
            this.regionY[region++] = (char)top;
         }
      }

   }

   public final void clearTiles() {
      this.cells = null;
      this.tileSheet = null;
      this.regionX = null;
      this.regionY = null;
   }

   /**
    * Drops all sprites and sets dirty for a full repaint; a positive capacity allocates the
    * parallel arrays and turns on y ordering, and at most capacity addSprite calls fit.
    */
   public final void allocateSprites(int capacity) {
      this.spriteCount = 0;
      this.sprites = null;
      this.spriteOffsetX = null;
      this.spriteOffsetY = null;
      this.spriteWidth = null;
      this.spriteHeight = null;
      this.spriteX = null;
      this.spriteY = null;
      this.spriteFlags = null;
      this.sortKeys = null;
      this.maxSpriteSize = 0;
      this.sortDirty = true;
      this.visibleIndex = null;
      this.dirty = true;
      if(capacity > 0) {
         this.sortByY = true;
         this.sprites = new SpriteBase[capacity];
         this.spriteOffsetX = new short[capacity];
         this.spriteOffsetY = new short[capacity];
         this.spriteWidth = new short[capacity];
         this.spriteHeight = new short[capacity];
         this.spriteX = new short[capacity];
         this.spriteY = new short[capacity];
         this.spriteFlags = new byte[capacity];
         this.sortKeys = new int[capacity];
         this.visibleIndex = new int[capacity];
      }

   }

   /**
    * Bounds start at (x, y) plus the frame-0 offset, and spriteFlags is 0 for every added sprite.
    */
   public final void addSprite(SpriteBase sprite, int x, int y) {
      int offsetX = sprite.getOffsetX(0);
      int offsetY = sprite.getOffsetY(0);
      int width = sprite.getWidth();
      int height = sprite.getHeight();
      int left = x + offsetX;
      int top = y + offsetY;
      this.sprites[this.spriteCount] = sprite;
      this.spriteOffsetX[this.spriteCount] = (short)offsetX;
      this.spriteOffsetY[this.spriteCount] = (short)offsetY;
      this.spriteWidth[this.spriteCount] = (short)width;
      this.spriteHeight[this.spriteCount] = (short)height;
      this.spriteX[this.spriteCount] = (short)left;
      this.spriteY[this.spriteCount] = (short)top;
      this.spriteFlags[this.spriteCount] = 0;
      // sort position in the high half, sprite index in the low half
      this.sortKeys[this.spriteCount] = (this.sortByY?top:left) << 16 | this.spriteCount;
      // Positions must fit in 16 signed bits and indices in 16 bits for the key to sort;
      // maxSpriteSize is the largest extent along the sort axis.
      this.maxSpriteSize = Math.max(this.maxSpriteSize, this.sortByY?height:width);
      ++this.spriteCount;
   }
}
