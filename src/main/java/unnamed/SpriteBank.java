/*
 * Loads packed frame tables from a resource and builds, caches and draws frames made of shared
 * ImageSprite parts. load fills the tables in a fixed stream order through the static stream and
 * the read helpers. The parts array comes separately from setParts and must be set before
 * getFrame, getMirroredFrame or draw. Entries pack a part or frame index in bits 22-31, signed
 * 10-bit x and y shifts in bits 12-21 and 2-11, and, for transforms, two flip bits at the bottom.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteBank {
   private ImageSprite[] parts;
   int[] frameInfo;
   byte[] flags;
   int[] refs;
   char[] extra;
   private char[] frameStarts;
   private int[] frameRanges;
   private int[] transforms;
   private int[] partOffsets;
   private char[] partChars;
   private Frame[] frameCache;
   private Frame[] mirroredCache;
   private static int[] scratchBounds = new int[4];
   private static DataInputStream stream;

   SpriteBank() {
   }

   /**
    * Cached per index and stored under -index: the rectangle enclosing every frame named by the
    * index's refs, which frameInfo locates by first ref (bits 16 and up) and count (bits 0-9).
    */
   final Frame getMirroredFrame(int index) {
      if(this.mirroredCache == null) {
         this.mirroredCache = new Frame[this.frameInfo.length];
      }

      Frame frame;
      if((frame = this.mirroredCache[index]) == null) {
         int[] bounds = scratchBounds;
         int refCount = this.frameInfo[index] & 1023;
         int minX = Integer.MAX_VALUE;
         int minY = Integer.MAX_VALUE;
         int maxX = Integer.MIN_VALUE;
         int maxY = Integer.MIN_VALUE;
         int firstRef = this.frameInfo[index] >>> 16;

         for(int i = 0; i < refCount; ++i) {
            int ref = this.refs[firstRef + i];
            int frameIndex = ref >> 22;
            // Shifting the field to the top and back arithmetically restores its sign.
            int shiftX = ref << 10 >> 22;
            int shiftY = ref << 20 >> 22;
            Frame part = this.getFrame(frameIndex);
            int partX = part.getOffsetX(0);
            int partY = part.getOffsetY(0);
            int left = partX + shiftX;
            int top = partY + shiftY;
            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, left + part.width);
            maxY = Math.max(maxY, top + part.height);
         }

         bounds[0] = minX;
         bounds[1] = minY;
         // With no parts, width and height become 0 while x and y stay Integer.MAX_VALUE.
         bounds[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE?0:maxX - minX;
         bounds[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE?0:maxY - minY;
         frame = new Frame(this, -index, scratchBounds);
         this.mirroredCache[index] = frame;
         return frame;
      } else {
         return frame;
      }
   }

   /**
    * Cached per frame: the rectangle enclosing all of its transform entries, which a frameRanges
    * entry locates by first entry (bits 16 and up) and count (low byte). The bounds pass through
    * scratchBounds, one static array shared by both builders.
    */
   public final Frame getFrame(int index) {
      if(this.frameCache == null) {
         this.frameCache = new Frame[this.frameRanges.length];
      }

      Frame frame;
      if((frame = this.frameCache[index]) == null) {
         int[] bounds = scratchBounds;
         int range = this.frameRanges[index];
         int part = range >>> 16;
         int end = part + (range & 255);
         int minX = Integer.MAX_VALUE;
         int minY = Integer.MAX_VALUE;
         int maxX = Integer.MIN_VALUE;
         int maxY = Integer.MIN_VALUE;

         while(part < end) {
            int entry = this.transforms[part++];
            int transform = entry & 3;
            ImageSprite sprite = this.parts[entry >>> 22];
            int left = sprite.x + (entry << 10 >> 22);
            int top = sprite.y + (entry << 20 >> 22);
            // Bit 2 reflects the span around x = 0, so a part covering -2..6 becomes -6..2; bit 1
            // does the same vertically.
            if((transform & 2) != 0) {
               left = -(left + sprite.width);
            }

            if((transform & 1) != 0) {
               top = -(top + sprite.height);
            }

            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, left + sprite.width);
            maxY = Math.max(maxY, top + sprite.height);
         }

         bounds[0] = minX;
         bounds[1] = minY;
         bounds[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE?0:maxX - minX;
         bounds[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE?0:maxY - minY;
         frame = new Frame(this, index, scratchBounds);
         this.frameCache[index] = frame;
         return frame;
      } else {
         return frame;
      }
   }

   public final void draw(Graphics graphics, int frame, int x, int y, int transform) {
      int range = this.frameRanges[frame];
      int part = range >>> 16;

      for(int end = part + (range & 255); part < end; ++part) {
         int entry = this.transforms[part];
         int shiftX = entry << 10 >> 22;
         int shiftY = entry << 20 >> 22;
         ImageSprite sprite = this.parts[entry >>> 22];
         // the part is moved temporarily by the entry's offset while it is drawn
         sprite.x += shiftX;
         sprite.y += shiftY;
         // Flip bits combine by XOR, so a part flipped with 2 and drawn with transform 2 comes out
         // unflipped; restoring x and y afterwards keeps a part named by several entries in place.
         sprite.drawAt(graphics, x, y, entry & 3 ^ transform);
         sprite.x -= shiftX;
         sprite.y -= shiftY;
      }

   }

   public final ImageSprite[] getParts() {
      return this.parts;
   }

   public final void setParts(ImageSprite[] parts) {
      this.parts = parts;
   }

   /**
    * Any exception ends reading silently and the partly filled bank is still returned, with the
    * later arrays left null.
    */
   static SpriteBank load(int resource) {
      SpriteBank bank = new SpriteBank();

      try {
         (stream = SpriteLoader.openStream(resource)).read();
         int frameCount = stream.readChar();
         bank.frameInfo = new int[frameCount];
         int refCount = readOffsets(bank.frameInfo);

         for(int index = 0; index < frameCount; ++index) {
            // Bits 10-15 take a six-bit value above the count that readOffsets stored in bits 0-9,
            // so counts must stay below 1024.
            bank.frameInfo[index] |= (63 & readSigned()) << 10;
         }

         bank.flags = new byte[refCount];
         bank.refs = new int[refCount];

         for(int index = 0; index < refCount; ++index) {
            int ref = readUnsigned();
            bank.flags[index] = (byte)ref;
            bank.refs[index] = ref >> 8;
         }

         readHighBits(bank.refs);
         char rangeCount = stream.readChar();
         bank.frameStarts = new char[rangeCount];
         bank.frameRanges = new int[rangeCount];
         int transformCount = readOffsets(bank.frameRanges);
         bank.transforms = new int[transformCount];
         int bits = 0;
         int bitsLeft = 0;

         // two transform bits per entry, unpacked from each value read
         for(int index = 0; index < transformCount; ++index) {
            if(bitsLeft == 0) {
               bits = readUnsigned();
               bitsLeft = 8;
            }

            // Pairs come from the high end first: a value of 228 (11100100) yields 3, 2, 1, 0.
            bitsLeft -= 2;
            bank.transforms[index] = 3 & bits >> bitsLeft;
         }

         readHighBits(bank.transforms);
         int partCount = 0;

         for(int index = 0; index < rangeCount; ++index) {
            int count = readUnsigned();
            // The count lands in bits 8-15, while getFrame and draw read range & 255, so each
            // range's entry count must stay below 256; frameStarts records where each range's run
            // begins.
            bank.frameRanges[index] |= count << 8;
            bank.frameStarts[index] = (char)partCount;
            partCount += count;
         }

         bank.partOffsets = new int[partCount];
         bank.partChars = new char[partCount];

         for(int index = 0; index < partCount; ++index) {
            // Two signed 11-bit fields fill bits 21-31 and 10-20, then an unsigned value is ORed
            // into the low bits.
            bank.partOffsets[index] = readSigned() << 21;
         }

         for(int index = 0; index < partCount; ++index) {
            bank.partOffsets[index] |= readSigned() << 21 >>> 11;
         }

         for(int index = 0; index < partCount; ++index) {
            bank.partOffsets[index] |= readUnsigned();
         }

         for(int index = 0; index < partCount; ++index) {
            bank.partChars[index] = (char)(readUnsigned() << 6);
         }

         for(int index = 0; index < partCount; ++index) {
            bank.partChars[index] |= (char)readUnsigned();
         }

         char extraCount = stream.readChar();
         bank.extra = new char[extraCount];

         for(int index = 0; index < extraCount; ++index) {
            bank.extra[index] = (char)readUnsigned();
         }
      } catch (Exception ignored) {
      }

      stream = null;
      return bank;
   }

   /**
    * Byte 255 escapes to a two-byte unsigned value: FF 01 2C gives 300, while 2C alone gives 44.
    */
   private static int readUnsigned() throws IOException {
      int value;
      return (value = stream.read()) == 255?stream.readChar():value;
   }

   /**
    * Byte -128 escapes to a signed two-byte value, so single bytes cover -127 to 127.
    */
   private static int readSigned() throws IOException {
      byte value;
      return (value = stream.readByte()) == -128?stream.readShort():value;
   }

   /**
    * Counts 3, 0, 2 become 0<<16|3, 3<<16|0, 3<<16|2, and the method returns 5.
    */
   private static int readOffsets(int[] target) throws IOException {
      int total = 0;

      for(int index = 0; index < target.length; ++index) {
         int count = readUnsigned();
         target[index] = total << 16 | count;
         total += count;
      }

      return total;
   }

   /**
    * Fills bits 22-31, 12-21 and 2-11 in three passes, reading one stream value per element in
    * each pass.
    */
   private static void readHighBits(int[] values) throws IOException {
      int length = values.length;

      int index;
      for(index = 0; index < length; ++index) {
         values[index] |= readUnsigned() << 22;
      }

      for(index = 0; index < length; ++index) {
         values[index] |= readSigned() << 22 >>> 10;
      }

      for(index = 0; index < length; ++index) {
         values[index] |= readSigned() << 22 >>> 20;
      }

   }
}
