/*
 * Draws text either from an array of image glyphs or, when no glyphs are set, with a device Font.
 * setGlyphs turns per-glyph deltas into cumulative character codes kept in tileX, which lets
 * findGlyph binary-search the array. The anchor fields of glyph slots 0, 1, 2 and 6 hold the
 * height, the baseline, the advance for a missing character and a fixed-advance switch. In font
 * mode each string is drawn twice: once in white offset by a pixel, then in the set colour.
 * charBuffer is static scratch space shared by all callers.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	private Font font = Font.getFont(0, 0, 0);
	private int fontIndex = 1;
	// no glyph art: the phone's font is drawn black on a white shadow, readable on any colour
	private boolean useColor = true;
	private int color;
	public static char[] charBuffer;
	private ImageSprite[] glyphs;
	private static byte[] fontTable;

	public TextRenderer() {
	}

	/**
	 * Reuses the source's glyph array; setGlyphs leaves it as is because slot 3's anchor is no
	 * longer 255. Without glyphs, the font index and colour are copied instead.
	 */
	public TextRenderer(TextRenderer source) {
		boolean hasGlyphs = source.glyphs != null;
		if (hasGlyphs) {
			setGlyphs(source.glyphs);
		} else {
			setFontIndex(source.fontIndex);
			if (source.useColor) {
				color = source.color & 0xFFFFFF;
				useColor = true;
			}
		}
	}

	private void setFontIndex(int index) {
		this.glyphs = null;
		// Because fontIndex starts at 1, calling this with 1 keeps the default font.
		if (this.fontIndex == index)
			return;
		this.fontIndex = index;
		if (fontTable == null) {
			byte[] table = new byte[6];
			table[0] = 8;
			table[2] = 16;
			table[3] = 9;
			table[4] = 1;
			table[5] = 17;
			fontTable = table;
		}
		byte entry = fontTable[index];
		// Splits the table byte into the Font face, style and size bit fields; if no font is
		// returned, the other faces are tried with the same style and size.
		int family = entry & 0x60;
		int style = entry & 0x7;
		int size = entry & 0x18;
		this.font = Font.getFont(family, style, size);
		if (this.font == null) {
			for (family = 0; family <= 64; family += 32) {
				if (family != (entry & 0x60)) {
					this.font = Font.getFont(family, style, size);
					if (this.font != null) {
						return;
					}
				}
			}
		}
	}

	public final void setGlyphs(ImageSprite[] glyphs) {
		this.glyphs = glyphs;
		// Slot 3's anchor of 255 marks an array that has not been converted, and clearing it stops
		// a second conversion. For each glyph, (x<<8) plus the low byte of y is added to a running
		// short total stored in tileX, and tileX/tileY move into x/y. Deltas of 65 and 1 give
		// codes 65 and 66, which must rise for the search to work.
		if ((this.glyphs != null) && (glyphs[3].anchor == 255)) {
			glyphs[3].anchor = 0;
			short i = 0;
			for (int j = 0; j < glyphs.length; j++) {
				ImageSprite glyph = glyphs[j];
				i += (glyph.x << 8) + (glyph.y & 0xFF);
				glyph.x = glyph.tileX; 
				glyph.y = glyph.tileY;
				glyph.tileX = i;
			}
		}
	}

	private ImageSprite findGlyph(char character) {
		ImageSprite result = null;
		if (this.glyphs != null) {
			int lo = 0;
			int hi = this.glyphs.length - 1;
			while (lo <= hi) {
				// Works only on the ascending codes that setGlyphs leaves in tileX; returns null
				// when there are no glyphs or no match.
				int mid = lo + hi >> 1;
				char c;
				if ((c = (char)glyphs[mid].tileX) < character) {
					lo = mid + 1;
				} else if (c > character) {
					hi = mid - 1;
				} else {
					return glyphs[mid];
				}
			}
			return result;
		}
		return result;
	}

	public final int getHeight() {
		int height = 0;
		if (this.glyphs != null) {
			height = this.glyphs[0].anchor;
		} else if (this.font != null) {
			height = this.font.getHeight();
		}
		return height;
	}

	private int getBaseline() {
		int baseline = 0;
		if (this.glyphs != null) {
			baseline = this.glyphs[1].anchor;
		} else if (this.font != null) {
			baseline = this.font.getBaselinePosition();
		}
		return baseline;
	}

	public final int getTextWidth(char[] chars, int startIndex, int length) {
		int width = 0;
		if (this.glyphs != null) {
			// In glyph mode, length acts as the end index and each advance is extraFlags, or slot
			// 2's anchor for a missing glyph. In font mode startIndex is ignored and the first
			// length chars are measured.
			for (; startIndex < length; startIndex++) {
				ImageSprite glyph = findGlyph(chars[startIndex]);
				width += (glyph != null) ? glyph.extraFlags : this.glyphs[2].anchor;
			}
			return width;
		}
		if ((length != 0) && (this.font != null)) {
			width = this.font.charsWidth(chars, 0, length);
		}
		return width;
	}

	// Width used for alignment: the advance width when glyph slot 6 is set,
	// otherwise the right edge of the last drawn glyph.
	private int getAlignWidth(char[] chars, int length) {
		short leading = 0;
		ImageSprite first;
		// A negative x offset on the first glyph is added back, so the width also covers its
		// overhang left of the origin.
		if (this.glyphs != null && 0 < chars.length && (first = findGlyph(chars[0])) != null) {
			leading = first.x;
		}
		short fixedAdvance = 0;
		if (this.glyphs != null) {
			fixedAdvance = this.glyphs[6].anchor;
		}
		if (fixedAdvance != 0) {
			return getTextWidth(chars, 0, length);
		}
		if (this.glyphs != null) {
			int right = 0;
			int advance = 0;
			for (int i = 0; i < length; i++) {
				ImageSprite glyph = findGlyph(chars[i]);
				if (glyph != null) {
					right = advance + (glyph.x + glyph.width);
					advance += glyph.extraFlags;
				} else {
					advance += this.glyphs[2].anchor;
				}
			}
			if (leading < 0) {
				right -= leading;
			}
			return right;
		}
		return getTextWidth(chars, 0, length);
	}

	public final void drawText(Graphics g, char[] chars, int startIndex,
			int length, int x, int y, int anchor) {
		// Uses the Graphics anchor bits: BASELINE (64) moves up by the baseline and BOTTOM (32) by
		// the height. RIGHT (8) shifts left by the full width and HCENTER (1) by half, since the
		// width is shifted right by anchor&1; a width of 40 centred moves x left by 20.
		if ((anchor & 0x40) != 0) {
			y -= getBaseline();
		} else if ((anchor & 0x20) != 0) {
			y -= getHeight();
		}
		if ((anchor & 0x9) != 0) {
			x -= getAlignWidth(chars, length) >> (anchor & 0x1);
		}
		if (this.glyphs != null) {
			for (; startIndex < length; startIndex++) {
				ImageSprite glyph = findGlyph(chars[startIndex]);
				if (glyph != null) {
					glyph.drawAt(g, x, y, 0);
					x += glyph.extraFlags;
				} else {
					x += this.glyphs[2].anchor;
				}
			}
		} else if ((length == 0) || (this.font == null))
			;
		else {
			if (g.getFont() != this.font) {
				g.setFont(this.font);
			}
			// The white copy goes one pixel down and right, and the caller's colour is restored.
			// The colour is switched only when it differs from the current one and is put back
			// afterwards.
			int shade = g.getColor();
			g.setColor(0xFFFFFF);
			g.drawChars(chars, 0, length, x + 1, y + 1, 20);
			g.setColor(shade);
			int currentColor = 0;
			if ((this.useColor) && ((currentColor = g.getColor() & 0xFFFFFF) != this.color)) {
				g.setColor(this.color);
			}
			g.drawChars(chars, 0, length, x, y, 20);
			if ((this.useColor) && (currentColor != this.color)) {
				g.setColor(currentColor);
			}
		}
	}

	/**
	 * Only grows the buffer, and a new buffer discards the old contents.
	 */
	static void ensureCharBuffer(int minLength) {
		if (charBuffer == null || charBuffer.length < minLength) {
			charBuffer = new char[minLength];
		}
	}

	public static void copyToCharBuffer(String source, int startIndex, int length) {
		// Fills the buffer from index 0, and the buffer may be longer than length, so callers must
		// pass length on rather than use charBuffer.length.
		ensureCharBuffer(length);
		source.getChars(startIndex, startIndex + length, charBuffer, 0);
	}
}
