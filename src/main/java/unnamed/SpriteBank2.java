/*
 * Loads sprite frames from banked resource files. Bits 10 and up of an index name the bank, and
 * the low ten bits name the entry, so 2053 is bank 2, entry 5. Moving to a new bank reads that
 * bank's header, which holds a size and kind for each entry and the data block. Images, bytes and
 * streams are then cut from that block by summing earlier sizes, or are read from a per-entry part
 * file. currentBank is static and shared by all instances, while the tables belong to each
 * instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteBank2
{
  /** Currently loaded bank id (-1 for none). */
  private static int currentBank = -1;
  /** Bank data kept in memory when the header carries it. */
  private byte[] data;
  private boolean inMemory;
  private boolean hasExtra;
  /** Frame length array indexed by sprite id. */
  private int[] sizes;
  /** Frame kind array indexed by sprite id. */
  private byte[] kinds;
  private static StringBuffer nameBuf = new StringBuffer(8);

  public final Image getImage(int index, byte[] buffer)
  {
    selectBank(index);
    // The entry is cut from the bank's data block (or a part file), and makeImage gets that
    // entry's offset and length from sizes.
    int entry = index & 0x3FF;
    byte[] blob = getBlock(entry);
    int chunkOffset = getOffset(entry);
    SpriteLoader.swapChunkData(blob, chunkOffset, null);
    Image img = SpriteLoader.makeImage(blob, chunkOffset, this.sizes[entry]);
    SpriteLoader.swapChunkData(blob, chunkOffset, null);
    return img;
  }

  public final byte[] getBytes(int index)
  {
    selectBank(index);
    int entry = index & 0x3FF;
    // If the bank is not in memory, the whole entry is read from its own part file. Read failures
    // are rethrown unchecked.
    byte[] out = new byte[this.sizes[entry]];
    if (this.inMemory)
      System.arraycopy(this.data, getOffset(entry), out, 0, out.length);
    else {
      byte[] buf = out;
      DataInputStream stream = openResource(bankPath(currentBank, entry));
      try {
        stream.readFully(buf, 0, buf.length);
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      } finally {
        try {
          stream.close();
        } catch (Exception ignored) {
        }
      }
    }
    return out;
  }

  /**
   * Returns a stream over one sprite frame's data.
   *
   * @param index frame index; the bits above the low ten select the bank.
   */
  public final DataInputStream openStream(int index)
  {
    selectBank(index);
    int entry = index & 0x3FF;
    return SpriteLoader.wrapStream(getBlock(entry), getOffset(entry), this.sizes[entry]);
  }

  private int getOffset(int index)
  {
    selectBank(index);
    int entry = index & 0x3FF;
    // Offset of an entry in the shared block: with sizes 10, 20 and 5, entry 2 starts at 30.
    // Outside memory the result is 0, because each part file starts with its entry.
    int off = 0;
    if (this.inMemory) {
      while (--entry >= 0) {
        off += this.sizes[entry];
      }
    }
    return off;
  }

  public final byte getKind(int index)
  {
    selectBank(index);
    return this.kinds[(index & 0x3FF)];
  }

  public final int getSize(int index)
  {
    selectBank(index);
    return this.sizes[(index & 0x3FF)];
  }

  private byte[] getBlock(int index)
  {
    selectBank(index);
    return this.inMemory ? this.data : getBytes(index);
  }

  private void selectBank(int index)
  {
    int bank = index >> 10;
    // Bank 0 keeps whatever bank is loaded. Read errors are swallowed, and currentBank still
    // becomes the new bank, so the header is not retried on the next call.
    if ((bank != 0) && (bank != currentBank)) {
      reset();
      if (bank > 0) {
        try {
          this.hasExtra = (this.inMemory = true);
          DataInputStream stream;
          if ((stream = openResource(bankPath(bank, -1))) != null) {
            readHeader(stream);
            stream.close();
          }
        }
        catch (Exception ignored)
        {
        }currentBank = bank;
      }
    }
  }

  private boolean readHeader(DataInputStream stream)
  {
    reset();
    currentBank = 0;
    try {
      // The shift binds after the addition, so the low bit picks a 2-byte (bit 0) or 4-byte (bit
      // 1) size per entry.
      int width = 1 + (stream.read() & 0x1) << 1;
      char count = stream.readChar();
      byte[] raw = new byte[width * count];
      stream.readFully(raw);
      this.sizes = new int[count];
      int pos = 0;
      for (int entry = 0; entry < count; entry++) {
        for (int shift = width - 1; shift >= 0; shift--) {
          // Sizes are stored big-endian: with width 2, bytes 0x01 0x2C give 300.
          this.sizes[entry] |= (0xFF & raw[(pos++)]) << (shift << 3);
        }
      }
      this.kinds = new byte[count];
      stream.readFully(this.kinds);
      // When the data block is present, it follows the kinds and is preceded by its length as an
      // int.
      if (this.hasExtra) {
        this.data = new byte[stream.readInt()];
        stream.readFully(this.data);
      }
      return true;
    } catch (Exception e) {
      reset();
    }
    return false;
  }

  public final void reset()
  {
    this.sizes = null;
    this.kinds = null;
    this.data = null;
    currentBank = -1;
  }

  private DataInputStream openResource(String path)
  {
    InputStream in;
    if ((in = getClass().getResourceAsStream(path)) != null) {
      return new DataInputStream(in);
    }
    return null;
  }

  /**
   * Builds the resource path for a bank/part file.
   *
   * @param bankId bank number.
   * @param part part number (or -1 for none).
   * @return resource path with prefix and suffix.
   */
  private static String bankPath(int bankId, int part)
  {
    // The builder is static and reused, so each call overwrites the last path. The returned String
    // is its own copy.
    nameBuf.setLength(0);
    nameBuf.append('/');
    nameBuf.append("RP");
    Storage.appendInt(nameBuf, bankId);
    if (part != -1) {
      nameBuf.append("part");
      Storage.appendInt(nameBuf, part);
    }
    nameBuf.append('.');
    nameBuf.append("rp");
    return nameBuf.toString();
  }
}
