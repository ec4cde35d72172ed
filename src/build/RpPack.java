import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Packs the readable resource sources into the banks the game reads.
 *
 * <pre>java src/build/RpPack.java src/main/rp target/classes</pre>
 *
 * Each folder src/main/rp/&lt;bank&gt;/ becomes target/classes/RP&lt;bank&gt;.rp in the container
 * SpriteBank2.readHeader reads: one byte whose low bit picks 2-byte (0) or 4-byte (1) sizes, a char
 * count, the sizes, one kind byte per entry (all 0), an int total length, then the entries back to back.
 * A file &lt;entry&gt;.&lt;ext&gt; (entry 0..1023) is entry number entry; missing numbers are empty entries.
 *
 * <ul>
 * <li>.txt .png .wav: copied byte for byte;</li>
 * <li>.none: an empty entry that is present (its text says why);</li>
 * <li>.img: a PNG drawn from a description (see {@link #image});</li>
 * <li>.spr: a sprite sheet as SpriteLoader.parseSprites reads it (see {@link #sheet});</li>
 * <li>.anim: an animation bank as SpriteBank.load reads it (see {@link #animation}).</li>
 * </ul>
 * In .none, .img, .spr and .anim a '#' starts a comment that runs to the end of the line.
 */
public final class RpPack {

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java RpPack.java <source folder> <output folder>");
            System.exit(2);
        }
        File source = new File(args[0]);
        File output = new File(args[1]);
        File[] folders = source.listFiles(File::isDirectory);
        if (folders == null) {
            throw new IOException("no folder " + source);
        }
        Arrays.sort(folders);
        output.mkdirs();
        int failures = 0;
        for (File folder : folders) {
            // Only folders named by digits are banks; any other folder is passed over without a
            // message.
            if (!folder.getName().matches("\\d+")) {
                continue;
            }
            int bank = Integer.parseInt(folder.getName());
            // A bank that fails is reported and left unwritten, and the other banks are still
            // packed; the exit status is 1 afterwards. An IOException ends the whole run.
            try {
                byte[] packed = packBank(bank, folder);
                Files.write(new File(output, "RP" + bank + ".rp").toPath(), packed);
            } catch (IllegalArgumentException e) {
                System.err.println("RpPack: " + e.getMessage());
                failures++;
            }
        }
        if (failures > 0) {
            System.exit(1);
        }
    }

    private static byte[] packBank(int bank, File folder) throws IOException {
        TreeMap<Integer, File> files = new TreeMap<>();
        File[] list = folder.listFiles(File::isFile);
        Arrays.sort(list);
        for (File file : list) {
            String name = file.getName();
            // A name needs digits, one dot and a lowercase extension. Names starting with '.' are
            // skipped without a message.
            if (!name.matches("\\d+\\.[a-z]+")) {
                if (!name.startsWith(".")) {
                    System.err.println("RpPack: skipping " + file + " (not <entry>.<ext>)");
                }
                continue;
            }
            // Leading zeros are allowed, so 07.txt is entry 7 and clashes with 7.txt. A number too
            // long for an int throws NumberFormatException, which is an IllegalArgumentException,
            // so main reports it like the other errors.
            int entry = Integer.parseInt(name.substring(0, name.indexOf('.')));
            if (entry > 1023) {
                throw new IllegalArgumentException(file + ": entry over 1023");
            }
            if (files.put(entry, file) != null) {
                throw new IllegalArgumentException(folder + ": two files for entry " + entry);
            }
        }
        // Entries run from 0 to the highest number found. Files 0.txt and 3.png make four entries,
        // with 1 and 2 empty.
        int count = files.isEmpty() ? 0 : files.lastKey() + 1;
        byte[][] entries = new byte[count][];
        // One empty array fills every slot that has no file; it is never written to.
        Arrays.fill(entries, new byte[0]);
        for (Map.Entry<Integer, File> e : files.entrySet()) {
            File file = e.getValue();
            try {
                // Errors from the converters get the file's name in front. An IOException passes
                // through unchanged.
                entries[e.getKey()] = convert(bank, e.getKey(), file, files);
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException(file + ": " + ex.getMessage());
            }
        }

        boolean wide = false;
        int total = 0;
        for (byte[] entry : entries) {
            // One entry over 65535 bytes switches every size in the bank to 4 bytes.
            wide |= entry.length > 0xFFFF;
            total += entry.length;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(wide ? 1 : 0);
        out.writeChar(count);
        for (byte[] entry : entries) {
            if (wide) {
                out.writeInt(entry.length);
            } else {
                out.writeChar(entry.length);
            }
        }
        out.write(new byte[count]); // kinds: no caller of SpriteBank2.getKind needs other than 0
        out.writeInt(total);
        for (byte[] entry : entries) {
            out.write(entry);
        }
        return bytes.toByteArray();
    }

    private static byte[] convert(int bank, int entry, File file, Map<Integer, File> bankFiles) throws IOException {
        String name = file.getName();
        String ext = name.substring(name.indexOf('.') + 1);
        switch (ext) {
        case "txt":
        case "png":
        case "wav":
            return Files.readAllBytes(file.toPath());
        case "none":
            return new byte[0];
        case "img":
            return image(lines(file));
        case "spr":
            return sheet(bank, lines(file), bankFiles);
        case "anim":
            return animation(lines(file));
        default:
            throw new IllegalArgumentException("unknown extension ." + ext);
        }
    }

    /** The file's lines without comments, split into words; blank lines dropped. */
    private static List<String[]> lines(File file) throws IOException {
        List<String[]> result = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // A '#' anywhere ends the line, so colours are written without one.
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            line = line.trim();
            if (!line.isEmpty()) {
                result.add(line.split("\\s+"));
            }
        }
        return result;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + text);
        }
    }

    private static void need(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    // ---- .img: a PNG from a description

    /**
     * <pre>
     * size W H             first line: the image size
     * fill COLOUR          the whole image
     * rect X Y W H COLOUR  a filled rectangle
     * key C COLOUR         names a colour for the art rows ('.' is always transparent)
     * art X Y              the following lines, up to "end", are rows of key characters drawn at X, Y
     * end
     * </pre>
     * COLOUR is RRGGBB, AARRGGBB (hex) or "none" (transparent). The image starts transparent.
     */
    static byte[] image(List<String[]> lines) throws IOException {
        // size must be the first line; a later size line is rejected as unknown.
        need(!lines.isEmpty() && lines.get(0)[0].equals("size") && lines.get(0).length == 3,
                "the first line must be: size W H");
        int width = number(lines.get(0)[1]);
        int height = number(lines.get(0)[2]);
        // The 4096 limit keeps width * height at most 16,777,216 pixels.
        need(width > 0 && height > 0 && width <= 4096 && height <= 4096, "bad size");
        int[] pixels = new int[width * height];
        Map<Character, Integer> keys = new HashMap<>();
        // A key line for '.' replaces this entry.
        keys.put('.', 0);
        for (int i = 1; i < lines.size(); i++) {
            String[] w = lines.get(i);
            switch (w[0]) {
            // Lines draw in order, each over what came before, so fill repaints the whole image.
            case "fill":
                need(w.length == 2, "fill COLOUR");
                Arrays.fill(pixels, colour(w[1]));
                break;
            case "rect":
                need(w.length == 6, "rect X Y W H COLOUR");
                int x0 = number(w[1]);
                int y0 = number(w[2]);
                int rw = number(w[3]);
                int rh = number(w[4]);
                // A rectangle of width or height 0 passes this check and draws nothing.
                need(x0 >= 0 && y0 >= 0 && rw >= 0 && rh >= 0 && x0 + rw <= width && y0 + rh <= height,
                        "rect outside the image: " + String.join(" ", w));
                int c = colour(w[5]);
                for (int y = y0; y < y0 + rh; y++) {
                    Arrays.fill(pixels, y * width + x0, y * width + x0 + rw, c);
                }
                break;
            case "key":
                need(w.length == 3 && w[1].length() == 1, "key C COLOUR");
                keys.put(w[1].charAt(0), colour(w[2]));
                break;
            case "art":
                need(w.length == 3, "art X Y");
                int ax = number(w[1]);
                int ay = number(w[2]);
                // Each row is drawn one pixel lower. The loop leaves i on the "end" line, which
                // the outer loop's i++ then steps past.
                for (i++; i < lines.size() && !lines.get(i)[0].equals("end"); i++, ay++) {
                    // Rows can't hold spaces or '#', so neither can be a key character.
                    need(lines.get(i).length == 1, "an art row is one word of key characters");
                    String row = lines.get(i)[0];
                    need(ax >= 0 && ay >= 0 && ax + row.length() <= width && ay < height, "art outside the image");
                    for (int k = 0; k < row.length(); k++) {
                        Integer v = keys.get(row.charAt(k));
                        need(v != null, "no key for '" + row.charAt(k) + "'");
                        pixels[ay * width + ax + k] = v;
                    }
                }
                // Running out of lines without "end" fails the whole image.
                need(i < lines.size(), "art without end");
                break;
            default:
                throw new IllegalArgumentException("unknown line: " + String.join(" ", w));
            }
        }
        return png(width, height, pixels);
    }

    private static int colour(String text) {
        if (text.equals("none")) {
            return 0;
        }
        need(text.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}"), "not a colour: " + text);
        // The text is parsed as a long because eight hex digits can exceed an int. Six digits get
        // alpha FF, so FF8000 becomes 0xFFFF8000, while 00FF8000 is transparent.
        long v = Long.parseLong(text, 16);
        return text.length() == 6 ? (int) (0xFF000000L | v) : (int) v;
    }

    /** An 8-bit RGB PNG, or RGBA when some pixel is not opaque. */
    static byte[] png(int width, int height, int[] argb) throws IOException {
        // Any pixel whose alpha is not FF switches the whole image to RGBA.
        boolean alpha = false;
        for (int p : argb) {
            alpha |= (p >>> 24) != 0xFF;
        }
        int channels = alpha ? 4 : 3;
        // Each row is one filter byte followed by the samples, so a 10-pixel RGB row takes 31
        // bytes.
        byte[] raw = new byte[height * (1 + width * channels)];
        int pos = 0;
        for (int y = 0; y < height; y++) {
            raw[pos++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                // PNG stores red, green, blue, then alpha, while the int holds alpha in its top
                // byte.
                raw[pos++] = (byte) (p >> 16);
                raw[pos++] = (byte) (p >> 8);
                raw[pos++] = (byte) p;
                if (alpha) {
                    raw[pos++] = (byte) (p >>> 24);
                }
            }
        }
        // The default Deflater writes the zlib wrapper that IDAT data needs.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.writeByte(8);                // bit depth
        h.writeByte(alpha ? 6 : 2);    // colour type: RGBA or RGB
        h.writeByte(0);                // compression
        h.writeByte(0);                // filter
        h.writeByte(0);                // interlace
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        // The CRC covers the chunk type and data but not the length.
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- .spr: a sprite sheet

    /**
     * <pre>
     * image ID       the PNG the sprites are cut from (an entry of the same bank; its id is written first)
     * sprite X Y SX SY W H [TX TY ADVANCE ANCHOR]
     * </pre>
     * One sprite line for each sprite, in index order: X, Y the offset it is drawn at from the position
     * given; SX, SY, W, H its region of the image; the four optional fields (ImageSprite tileX, tileY,
     * extraFlags, anchor) are for glyph fonts and default to 0.
     *
     * Written as parseSprites reads it: char image id, byte 0, short length of what follows, char toggles,
     * char count, then the ten fields, each for all sprites in turn, as bytes or shorts. The three groups
     * of fields (0-1, 2-5, 6-9) are left out when all zero; a field is a short when a byte can't hold it
     * (fields 0, 1, 6, 7 are read as signed bytes, the others as unsigned).
     */
    static byte[] sheet(int bank, List<String[]> lines, Map<Integer, File> bankFiles) throws IOException {
        int image = -1;
        List<int[]> sprites = new ArrayList<>();
        for (String[] w : lines) {
            if (w[0].equals("image")) {
                need(w.length == 2 && image == -1, "one line: image ID");
                image = number(w[1]);
            } else if (w[0].equals("sprite")) {
                need(w.length == 7 || w.length == 11, "sprite X Y SX SY W H [TX TY ADVANCE ANCHOR]");
                int[] f = new int[10];
                // A seven-word line leaves fields 6..9 at 0.
                for (int k = 1; k < w.length; k++) {
                    f[k - 1] = number(w[k]);
                }
                sprites.add(f);
            } else {
                throw new IllegalArgumentException("unknown line: " + String.join(" ", w));
            }
        }
        need(image >= 0, "no image line");
        // Ids are bank * 1024 + entry, so image 3077 is entry 5 of bank 3.
        need(image >> 10 == bank, "image " + image + " is not in bank " + bank
                + " (parseSprites ORs the sheet's bank into the id)");
        // Only the entry's file name is checked, not what the file holds.
        File png = bankFiles.get(image & 0x3FF);
        need(png != null && (png.getName().endsWith(".png") || png.getName().endsWith(".img")),
                "image " + image + " has no .png or .img in this bank");
        int count = sprites.size();
        need(count <= 0xFFF, "over 4095 sprites");

        final int[] groupStart = {0, 2, 6, 10};
        // Bits 0..2 leave out the field groups 0-1, 2-5 and 6-9. From bit 5 on, each present field
        // takes the next bit in field order, and the bit is set when the field fits a byte. Absent
        // fields take no bit, so which bit belongs to a field depends on which groups are present.
        int toggles = 0; // a set bit turns its flag off
        int flag = 5;
        boolean[] present = new boolean[10];
        boolean[] wide = new boolean[10];
        for (int g = 0; g < 3; g++) {
            boolean used = false;
            for (int k = groupStart[g]; k < groupStart[g + 1]; k++) {
                for (int[] s : sprites) {
                    used |= s[k] != 0;
                }
            }
            if (!used) {
                toggles |= 1 << g;
                continue;
            }
            for (int k = groupStart[g]; k < groupStart[g + 1]; k++) {
                boolean signed = k <= 1 || k == 6 || k == 7;
                present[k] = true;
                for (int[] s : sprites) {
                    // Every present field must fit a signed short, the unsigned ones included.
                    need(s[k] >= Short.MIN_VALUE && s[k] <= Short.MAX_VALUE, "value out of range: " + s[k]);
                    // One sprite out of byte range makes that field shorts for every sprite.
                    wide[k] |= signed ? s[k] < -128 || s[k] > 127 : s[k] < 0 || s[k] > 255;
                }
                if (!wide[k]) {
                    toggles |= 1 << flag;
                }
                flag++;
            }
        }
        toggles |= 0x18; // flags 3 and 4 are not read
        // Bits past the last field flag are set as well. For example, when only fields 2..5 are
        // used and all are small, bits 0, 2, 3, 4 and 5..15 are set.
        for (int k = flag; k < 16; k++) {
            toggles |= 1 << k;
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        // The data goes field by field: every sprite's value of one field, then the next field.
        for (int k = 0; k < 10; k++) {
            if (!present[k]) {
                continue;
            }
            for (int[] s : sprites) {
                if (wide[k]) {
                    d.writeShort(s[k]);
                } else {
                    d.writeByte(s[k]);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeChar(image);
        out.writeByte(0);
        // The length counts the toggles and count chars as well as the field data, and it must fit
        // the signed short it is written as.
        need(data.size() + 4 <= Short.MAX_VALUE, "sheet too big");
        out.writeShort(data.size() + 4);
        out.writeChar(toggles);
        out.writeChar(count);
        out.write(data.toByteArray());
        return bytes.toByteArray();
    }

    // ---- .anim: an animation bank

    /**
     * <pre>
     * shape N PART[FLIP]@X,Y ...     shape N (from 0, in order): parts of the sheet drawn together,
     *                                each at offset X,Y; FLIP h (mirror), v (upside down) or hv
     * seq N loop L SHAPE:MS[@DX,DY] ...   sequence N (from 0, in order): its frames, each a shape shown
     *                                for MS milliseconds, the sprite moved to DX,DY from where the
     *                                sequence started; L the times it plays (-1 for ever, 1..31)
     * </pre>
     * Written as SpriteBank.load reads it: byte 0; char sequence count; per sequence its frame count,
     * then its loop count; per frame its flags (index into the duration table), then its shape, DX and
     * DY as three runs; char shape count; per shape its part count; two transform bits per part packed
     * four to a value, then part, X and Y as three runs; per shape 0 boxes; char duration count and the
     * durations. Counts and indices are "unsigned" values (a byte, or 255 and a char), offsets "signed"
     * values (a byte, or -128 and a short).
     */
    static byte[] animation(List<String[]> lines) throws IOException {
        List<int[][]> shapes = new ArrayList<>();   // per shape: {part, x, y, flip}
        List<int[][]> sequences = new ArrayList<>(); // per sequence: {loop}, then {shape, ms, dx, dy}
        for (String[] w : lines) {
            need(w.length >= 2, "line too short: " + String.join(" ", w));
            if (w[0].equals("shape")) {
                // The number only checks the order; shapes are indexed by their position in the
                // file.
                need(number(w[1]) == shapes.size(), "shape " + w[1] + " out of order");
                int[][] parts = new int[w.length - 2][];
                for (int k = 2; k < w.length; k++) {
                    String[] at = w[k].split("@");
                    need(at.length == 2, "part must be PART[FLIP]@X,Y: " + w[k]);
                    String part = at[0];
                    int flip = 0;
                    // Only the suffix decides the flip: h is 2, v is 1, hv is 3.
                    if (part.endsWith("hv")) {
                        flip = 3;
                    } else if (part.endsWith("h")) {
                        flip = 2;
                    } else if (part.endsWith("v")) {
                        flip = 1;
                    }
                    // All trailing h and v letters are stripped before the part number is read.
                    part = part.replaceAll("[hv]+$", "");
                    int[] xy = pair(at[1], w[k]);
                    parts[k - 2] = new int[] {number(part), xy[0], xy[1], flip};
                    need(parts[k - 2][0] >= 0 && parts[k - 2][0] <= 1023, "part index out of range: " + w[k]);
                    checkOffset(xy, w[k]);
                }
                need(parts.length <= 255, "over 255 parts in a shape");
                shapes.add(parts);
            } else if (w[0].equals("seq")) {
                need(number(w[1]) == sequences.size(), "seq " + w[1] + " out of order");
                // At least one frame is required.
                need(w.length >= 5 && w[2].equals("loop"), "seq N loop L SHAPE:MS[@DX,DY] ...");
                int loop = number(w[3]);
                need(loop == -1 || (loop >= 1 && loop <= 31), "loop must be -1 or 1..31");
                // Slot 0 holds the loop count, and the frames follow from slot 1.
                int[][] seq = new int[w.length - 3][];
                seq[0] = new int[] {loop};
                for (int k = 4; k < w.length; k++) {
                    String[] at = w[k].split("@");
                    need(at.length <= 2, "frame must be SHAPE:MS[@DX,DY]: " + w[k]);
                    String[] sm = at[0].split(":");
                    need(sm.length == 2, "frame must be SHAPE:MS[@DX,DY]: " + w[k]);
                    int[] xy = at.length == 2 ? pair(at[1], w[k]) : new int[2];
                    checkOffset(xy, w[k]);
                    int ms = number(sm[1]);
                    // Durations are written through unsigned, which holds at most 65535.
                    need(ms > 0 && ms <= 0xFFFF, "duration out of range: " + w[k]);
                    seq[k - 3] = new int[] {number(sm[0]), ms, xy[0], xy[1]};
                }
                need(seq.length - 1 <= 1023, "over 1023 frames in a sequence");
                sequences.add(seq);
            } else {
                throw new IllegalArgumentException("unknown line: " + String.join(" ", w));
            }
        }
        // Each distinct duration appears once, in the order first used. Frames of 100, 200 and 100
        // ms give the table 100, 200 and the indices 0, 1, 0.
        List<Integer> durations = new ArrayList<>();
        for (int[][] seq : sequences) {
            for (int k = 1; k < seq.length; k++) {
                // Shapes are checked only after all lines are read, so a sequence may name a shape
                // defined further down.
                need(seq[k][0] >= 0 && seq[k][0] < shapes.size(), "no shape " + seq[k][0]);
                if (!durations.contains(seq[k][1])) {
                    durations.add(seq[k][1]);
                }
            }
        }
        need(durations.size() <= 64, "over 64 different durations");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeChar(sequences.size());
        for (int[][] seq : sequences) {
            unsigned(out, seq.length - 1);
        }
        for (int[][] seq : sequences) {
            signed(out, seq[0][0]);
        }
        // Run -1 is the duration index, 0 the shape, 1 DX and 2 DY. Each run covers every frame of
        // every sequence in turn.
        for (int field = -1; field < 3; field++) {
            for (int[][] seq : sequences) {
                for (int k = 1; k < seq.length; k++) {
                    switch (field) {
                    case -1: unsigned(out, durations.indexOf(seq[k][1])); break;
                    case 0: unsigned(out, seq[k][0]); break;
                    case 1: signed(out, seq[k][2]); break;
                    default: signed(out, seq[k][3]); break;
                    }
                }
            }
        }
        out.writeChar(shapes.size());
        for (int[][] shape : shapes) {
            unsigned(out, shape.length);
        }
        int bits = 0;
        int used = 0;
        for (int[][] shape : shapes) {
            for (int[] part : shape) {
                // Two bits per part, with the first part of each group of four in the highest
                // bits. Flips 1, 2, 0, 3 pack to binary 01 10 00 11, which is 99. Four "hv" parts
                // make 255, which unsigned writes as three bytes.
                bits = bits << 2 | part[3];
                if (++used == 4) {
                    unsigned(out, bits);
                    bits = 0;
                    used = 0;
                }
            }
        }
        if (used > 0) {
            // A last, shorter group is shifted up so its parts still sit in the high bits; one
            // part with flip 2 gives 128.
            unsigned(out, bits << 2 * (4 - used));
        }
        for (int field = 0; field < 3; field++) {
            for (int[][] shape : shapes) {
                for (int[] part : shape) {
                    if (field == 0) {
                        unsigned(out, part[0]);
                    } else {
                        signed(out, part[field]);
                    }
                }
            }
        }
        // No shape has boxes.
        for (int k = 0; k < shapes.size(); k++) {
            unsigned(out, 0);
        }
        out.writeChar(durations.size());
        for (int ms : durations) {
            unsigned(out, ms);
        }
        return bytes.toByteArray();
    }

    private static int[] pair(String text, String word) {
        String[] xy = text.split(",");
        need(xy.length == 2, "offset must be X,Y: " + word);
        return new int[] {number(xy[0]), number(xy[1])};
    }

    /** Offsets are kept in 10 signed bits. */
    private static void checkOffset(int[] xy, String word) {
        need(xy[0] >= -512 && xy[0] <= 511 && xy[1] >= -512 && xy[1] <= 511, "offset out of range: " + word);
    }

    private static void unsigned(DataOutputStream out, int value) throws IOException {
        need(value >= 0 && value <= 0xFFFF, "value out of range: " + value);
        // Values 0..254 take one byte. 255 marks that a char follows, so 300 is written as 255, 1,
        // 44.
        if (value < 255) {
            out.writeByte(value);
        } else {
            out.writeByte(255);
            out.writeChar(value);
        }
    }

    private static void signed(DataOutputStream out, int value) throws IOException {
        need(value >= Short.MIN_VALUE && value <= Short.MAX_VALUE, "value out of range: " + value);
        // Values -127..127 take one byte. -128 marks that a short follows, so -200 is written as
        // -128, -1, 56.
        if (value > -128 && value < 128) {
            out.writeByte(value);
        } else {
            out.writeByte(-128);
            out.writeShort(value);
        }
    }
}
