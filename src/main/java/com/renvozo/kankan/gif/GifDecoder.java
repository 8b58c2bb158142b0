/*
 * Decodes GIF bytes on its own thread: run checks the header, then loops over blocks, where
 * extensions (0x21) set disposal, transparency and delay for the next image, and image descriptors
 * (0x2C) are LZW-decoded, drawn into the shared canvas and copied out as one full-size ARGB
 * bitmap. Frames and delays are appended under the object's lock, and nextFrame, getDelay and
 * getFrameCount read them under the same lock from the player's thread. done is set after the loop
 * so playback only wraps once decoding ends, while free only sets a flag the loop checks between
 * blocks. Unless freed, the listener hears after each frame with the count, then once more with
 * -1.
 */
package com.renvozo.kankan.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes an animated GIF on its own thread into full-size frames, one bitmap per frame, and tells
 * the listener as frames become ready. A player then steps through them with nextFrame and
 * getDelay.
 */
public class GifDecoder extends Thread {
    /**
     * LZW codes are at most 12 bits wide, so the prefix, suffix and stack tables are sized for
     * 4096 entries.
     */
    private static final int MAX_CODES = 4096;

    private InputStream input;
    private final GifListener listener;
    private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    private final ArrayList<Integer> delays = new ArrayList<Integer>();
    /**
     * Volatile because free runs on another thread and this one polls the flag between blocks.
     */
    private volatile boolean freed = false;
    /**
     * Guarded by the object's lock; run sets it at the end and nextFrame reads it to decide
     * whether to wrap.
     */
    private boolean done = false;
    // Index of the frame nextFrame returned last
    private int playIndex = -1;

    private int width;
    private int height;
    /**
     * Null when the header has no global table; an image then has to bring its own, or readImage
     * throws.
     */
    private int[] globalTable;
    private int backgroundIndex;
    // Settings from the graphic control extension, for the next image only
    private int disposal;
    private boolean transparency;
    private int transIndex;
    private int delay;
    // The composed picture, and a copy of it for disposal 3
    private int[] canvas;
    private int[] saved;
    /**
     * A sub-block's length byte is at most 255, so one sub-block always fits.
     */
    private final byte[] block = new byte[256];

    public GifDecoder(InputStream input, GifListener listener) {
        this.input = input;
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            InputStream in = new BufferedInputStream(input);
            // The field now points at the buffer, so read and readBlock go through it, and the
            // close in finally closes the wrapped stream too.
            input = in;
            ok = readHeader();
            while (ok && !freed) {
                int code = read();
                if (code == 0x2C) {
                    readImage();
                    // Counted after readImage, so the listener gets the total including the frame
                    // just added.
                    int count = getFrameCount();
                    if (listener != null && !freed) {
                        listener.onGifFrameReady(true, count);
                    }
                } else if (code == 0x21) {
                    readExtension();
                } else {
                    // 0x3B ends the file; anything else, or the end of the data, ends it too
                    break;
                }
            }
        } catch (IOException e) {
            // Frames decoded so far are kept and played
        } catch (OutOfMemoryError e) {
            // As above
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
        synchronized (this) {
            done = true;
        }
        if (listener != null && !freed) {
            // Success needs a valid header and at least one frame; an IOException after some
            // frames still reports true.
            listener.onGifFrameReady(ok && getFrameCount() > 0, -1);
        }
    }

    /**
     * Stops decoding; the frames already made stay valid for whoever still shows one.
     */
    public void free() {
        freed = true;
    }

    public synchronized int getFrameCount() {
        return frames.size();
    }

    /**
     * The first frame, or null while none is decoded.
     */
    public synchronized Bitmap getImage() {
        return frames.isEmpty() ? null : frames.get(0);
    }

    /**
     * The frame after the one returned last. While decoding goes on the player waits at the last
     * decoded frame; once it is finished the frames loop.
     */
    public synchronized Bitmap nextFrame() {
        if (frames.isEmpty()) {
            return null;
        }
        // With 3 frames and playIndex 2, this returns frame 2 again while decoding goes on, and
        // frame 0 once done is set.
        if (playIndex + 1 < frames.size()) {
            playIndex++;
        } else if (done) {
            playIndex = 0;
        }
        return frames.get(playIndex);
    }

    /**
     * How long the frame returned last stays, in milliseconds. Delays under 20 ms, which many
     * files give, are shown for 100 ms.
     */
    public synchronized int getDelay() {
        // Before the first nextFrame call playIndex is -1, which gives 100 ms.
        if (playIndex < 0 || playIndex >= delays.size()) {
            return 100;
        }
        int ms = delays.get(playIndex).intValue();
        return ms < 20 ? 100 : ms;
    }

    private int read() throws IOException {
        return input.read();
    }

    private int readShort() throws IOException {
        int low = read();
        int high = read();
        if (low < 0 || high < 0) {
            throw new IOException("truncated");
        }
        // Little-endian: the bytes 0x40 then 0x01 give 320.
        return low | (high << 8);
    }

    /**
     * Reads one data sub-block into block; returns its length, 0 at the terminator.
     */
    private int readBlock() throws IOException {
        int size = read();
        if (size < 0) {
            throw new IOException("truncated");
        }
        int n = 0;
        while (n < size) {
            int count = input.read(block, n, size - n);
            if (count < 0) {
                throw new IOException("truncated");
            }
            n += count;
        }
        return size;
    }

    private void skipBlocks() throws IOException {
        while (readBlock() > 0) {
        }
    }

    private int[] readColorTable(int size) throws IOException {
        // Always 256 entries, so any 8-bit index from the pixel data stays in bounds even for a
        // smaller table; unused entries stay 0, transparent black.
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            int r = read();
            int g = read();
            int b = read();
            if (b < 0) {
                throw new IOException("truncated");
            }
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private boolean readHeader() throws IOException {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // A -1 from a short stream becomes the char 0xFFFF and fails the "GIF" check.
            id.append((char) read());
        }
        if (!id.toString().startsWith("GIF")) {
            return false;
        }
        width = readShort();
        height = readShort();
        int packed = read();
        backgroundIndex = read();
        read(); // pixel aspect ratio
        if (width <= 0 || height <= 0) {
            return false;
        }
        if ((packed & 0x80) != 0) {
            // The low three bits n give 2 << n entries, e.g. n = 7 gives 256, n = 0 gives 2.
            globalTable = readColorTable(2 << (packed & 7));
        }
        canvas = new int[width * height];
        return true;
    }

    private void readExtension() throws IOException {
        int label = read();
        if (label == 0xF9) {
            // Graphic control: disposal, delay and transparent colour of the next image
            readBlock();
            int packed = block[0] & 0xFF;
            disposal = (packed & 0x1C) >> 2;
            transparency = (packed & 1) != 0;
            // A delay field of 10 hundredths becomes 100 ms.
            delay = ((block[1] & 0xFF) | ((block[2] & 0xFF) << 8)) * 10;
            transIndex = block[3] & 0xFF;
            // Reads the rest of the sub-blocks up to and including the terminator.
            skipBlocks();
        } else {
            skipBlocks();
        }
    }

    private void readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = read();
        boolean interlace = (packed & 0x40) != 0;
        int[] table = globalTable;
        if ((packed & 0x80) != 0) {
            table = readColorTable(2 << (packed & 7));
        }
        if (table == null) {
            throw new IOException("no colour table");
        }
        // The indexes cover only the image's rectangle, row by row in file order.
        byte[] pixels = decodeImageData(iw * ih);

        if (disposal == 3) {
            // The snapshot is taken before drawing, so disposal 3 can restore what was under this
            // image.
            saved = canvas.clone();
        }
        // Draw the image into the canvas, rows in interlaced order where asked
        int pass = 1;
        int step = 8;
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlace) {
                // Passes start at rows 0, 4, 2 and 1 with steps 8, 8, 4 and 2; for ih = 5 the rows
                // come in the order 0, 4, 2, 1, 3.
                if (line >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            step = 4;
                            break;
                        default:
                            line = 1;
                            step = 2;
                            break;
                    }
                }
                row = line;
                line += step;
            }
            int y = iy + row;
            // readShort gives no negative values, so only the far edges need clipping to the
            // screen size from the header.
            if (y >= height) {
                continue;
            }
            int from = i * iw;
            for (int x = 0; x < iw; x++) {
                int cx = ix + x;
                if (cx >= width) {
                    break;
                }
                int index = pixels[from + x] & 0xFF;
                // Skipping leaves the earlier frame's pixel in the canvas, so it shows through.
                if (transparency && index == transIndex) {
                    continue;
                }
                canvas[y * width + cx] = table[index];
            }
        }

        // A new bitmap is made from the canvas, so drawing the next image into the canvas does not
        // alter this frame.
        Bitmap frame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        synchronized (this) {
            frames.add(frame);
            delays.add(Integer.valueOf(delay));
        }

        // Disposal: 2 clears the image's area, 3 goes back to the picture before it
        if (disposal == 2) {
            int background = 0;
            // The background colour is used only when the image fills the whole screen and has no
            // transparency; otherwise the area becomes 0, transparent.
            if (!transparency && globalTable != null && ix == 0 && iy == 0 && iw == width
                    && ih == height) {
                background = globalTable[backgroundIndex];
            }
            for (int y = iy; y < Math.min(iy + ih, height); y++) {
                for (int x = ix; x < Math.min(ix + iw, width); x++) {
                    canvas[y * width + x] = background;
                }
            }
        } else if (disposal == 3 && saved != null) {
            canvas = saved;
        }
        // An image with no control extension before it therefore gets disposal 0, no transparency
        // and a 0 ms delay, which getDelay shows as 100 ms.
        disposal = 0;
        transparency = false;
        delay = 0;
    }

    /**
     * LZW decoding of one image's data into colour indexes; missing pixels stay 0.
     */
    private byte[] decodeImageData(int count) throws IOException {
        byte[] pixels = new byte[count];
        int dataSize = read();
        // A larger minimum code size would start with codes wider than the 12-bit table allows.
        if (dataSize < 0 || dataSize > 11) {
            throw new IOException("bad code size");
        }
        // For dataSize 2: clear is 4, end is 5, the first new entry is 6 and codes start at 3
        // bits.
        int clear = 1 << dataSize;
        int end = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int blockSize = 0;
        int blockIndex = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        boolean ended = false;
        while (pi < count) {
            if (top == 0) {
                // Bits are gathered least significant first, one byte at a time from the current
                // sub-block, until a whole code is there.
                if (bits < codeSize) {
                    if (blockSize == 0) {
                        blockSize = readBlock();
                        if (blockSize == 0) {
                            ended = true;
                            break;
                        }
                        blockIndex = 0;
                    }
                    datum += (block[blockIndex] & 0xFF) << bits;
                    bits += 8;
                    blockIndex++;
                    blockSize--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code past the next free entry, or the end code, stops this image; the pixels
                // not yet written stay 0.
                if (code > available || code == end) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is output as it stands and only becomes the prefix
                // for the next new entry.
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // The code being defined by this very step: its string is the previous string plus
                // that string's own first index.
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the prefix chain back to a root code, pushing suffixes in reverse; the
                // stack is popped one pixel per pass below.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                stack[top++] = (byte) first;
                if (available < MAX_CODES) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    // The width grows when the entry count reaches the next power of two: with
                    // codeSize 3 and mask 7, available 8 gives codeSize 4 and mask 7 + 8 = 15.
                    if ((available & codeMask) == 0 && available < MAX_CODES) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = stack[top];
        }
        // The rest of the data, up to the terminator, unless the terminator was read already
        if (!ended) {
            // ended is true only when readBlock already consumed the terminator inside the loop;
            // otherwise the leftover sub-blocks are read here so the next block starts at the
            // right byte.
            skipBlocks();
        }
        return pixels;
    }
}
