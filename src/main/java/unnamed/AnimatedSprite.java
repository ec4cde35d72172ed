/*
 * Plays a frame sequence from a SpriteBank's packed tables and moves posX/posY by the per-frame
 * offsets stored there. setSequence unpacks a sequence header and rewinds the playhead. advance
 * consumes ticks, steps frames, counts loops, can interpolate offsets, and applies the offset
 * change with the flip. draw shows the frame that advance chose and clears the pending priority.
 * template must be set before setSequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends SpriteBase {
    public SpriteBank template;
    private Frame shape;
    private short shapeIndex = -1;
    private char frameCount;
    private char dataOffset;
    private char subTick;
    private short curFrame;
    private short lastFrame;
    private short accX;
    private short accY;
    public byte loopCount;
    private byte priority;
    public byte flipMode;
    public short posX;
    public short posY;
    public boolean visible;

    public AnimatedSprite() {}

    public final void setSequence(int newSequence) {
        shapeIndex = (short) newSequence;
        // Header bits: 0-9 hold the frame count, 10-15 a signed loop count, and 16-31 the start
        // index into refs and flags. A negative count never reaches zero in advance, so that
        // sequence loops forever; zero means stopped.
        int tmp = template.frameInfo[newSequence];
        frameCount = (char) (tmp & 1023);
        dataOffset = (char) (tmp >>> 16);
        loopCount = (byte) (tmp << 16 >> 26);
        resetFrame();
        // These are zeroed after resetFrame so the first advance moves the sprite by frame 0's
        // whole offset.
        accX = 0;
        accY = 0;
    }

    public final void resetFrame() {
        // Each refs entry holds a signed 10-bit X offset in bits 12-21 and a signed 10-bit Y
        // offset in bits 2-11. Bits 0-1 are the interpolation flag and bits 22-31 the image index.
        int tmp = template.refs[dataOffset];
        int frameDX = tmp << 10 >> 22;
        int frameDY = tmp << 20 >> 22;
        subTick = 0;
        accX = (short) frameDX;
        accY = (short) frameDY;
        lastFrame = curFrame = 0;
        priority = (byte) (template.flags[dataOffset + lastFrame] >> 6 & 3);
    }

    public final int getFrame() {
        return curFrame;
    }

    public final int getFrameCount() {
        return frameCount;
    }

    public final boolean advance(int ticks) {
        if (loopCount == 0) {
            return false;
        }
        if (frameCount == 0) {
            return false;
        }

        // Time left over from the previous call is carried in. Example: subTick 30 plus 50 ticks
        // against a 60-tick frame steps once and keeps 20.
        int timer = ticks + subTick;
        short currentFrame = curFrame;
        short bestPriorityFrame = currentFrame;
        char frameTime;

        while (timer >= (frameTime = template.extra[template.flags[dataOffset + currentFrame] & 0x3f])) {
            timer -= frameTime;
            currentFrame = ++curFrame;
            
            if (curFrame == frameCount) {
                // A positive count is spent at each wrap. When it reaches zero, the playhead stays
                // on the last frame with the timer clamped to that frame's full duration.
                if ((loopCount > 0) && (--loopCount == 0)) {
                    currentFrame = --curFrame;
                    timer = frameTime;
                    break;
                }
                curFrame = currentFrame = 0;
                // Subtracting the last frame's offset carries the sequence's net displacement into
                // the next pass, so looping motion keeps travelling rather than snapping back.
                int tmp = template.refs[dataOffset + (frameCount - 1)];
                accX -= tmp << 10 >> 22;
                accY -= tmp << 20 >> 22;
            }

            int nextPriority = template.flags[dataOffset + currentFrame] >> 6 & 3;
            // The frame shown is the highest-priority one passed since the last draw. A priority-3
            // frame stops stepping at once, and its leftover time stays in subTick for the next
            // call.
            if ((priority > nextPriority)) continue;
            priority = (byte) nextPriority;
            bestPriorityFrame = currentFrame;
            if ((nextPriority == 3)) break;
        }

        int tmp = template.refs[dataOffset + currentFrame];
        int frameDX = tmp << 10 >> 22;
        int frameDY = tmp << 20 >> 22;

        // interpolate the offset toward the next frame
        if (((tmp & 3) > 0) && loopCount != 0 && (currentFrame + 1 != frameCount || loopCount != 1)) {
            int nextFrameDX = 0;
            int nextFrameDY = 0;
            int index = 0;

            if (currentFrame + 1 == frameCount) {
                nextFrameDX = frameDX;
                nextFrameDY = frameDY;
                index = 0;
            } else {
                index = currentFrame + 1;
            }

            tmp = template.refs[dataOffset + index];
            nextFrameDX += tmp << 10 >> 22;
            nextFrameDY += tmp << 20 >> 22;
            // ti is the elapsed part of the frame in 1/4096ths. Example: timer 30 of frameTime 60
            // gives 2048, so an X offset moving from 4 to 12 yields 8.
            int ti = (timer << 12) / frameTime;
            frameDX += (nextFrameDX - frameDX) * ti >> 12;
            frameDY += (nextFrameDY - frameDY) * ti >> 12;
        }

        int deltaX = frameDX - accX;
        int deltaY = frameDY - accY;
        subTick = (char) timer;
        accX = (short) frameDX;
        accY = (short) frameDY;
        lastFrame = (short) bestPriorityFrame;

        if (flipMode == 0) {
            posX += deltaX;
            posY += deltaY;
        } else {
            // Bit 2 swaps the axes; otherwise bit 1 mirrors X and bit 0 mirrors Y. With the swap,
            // bit 0 negates the Y delta sent to posX and bit 1 negates the X delta sent to posY.
            if ((flipMode & 0x4) == 0) {
                posX += (flipMode & 0x2) == 0 ? deltaX : -deltaX;
                posY += (flipMode & 0x1) == 0 ? deltaY : -deltaY;
            } else {
                posX += (flipMode & 0x1) == 0 ? deltaY : -deltaY;
                posY += (flipMode & 0x2) == 0 ? deltaX : -deltaX;
            }
        }

        if (loopCount != 0) {
            return true;
        }
        return false;
    }

    public final void draw(Graphics graphics) {
        if ((template != null) && (frameCount != 0)) {
            int frameIndex = template.refs[dataOffset + lastFrame] >>> 22;
            template.draw(graphics, frameIndex, posX, posY, flipMode);
            priority = 0;
        }
    }

    /**
     * Shifts the position and XORs the flip for this one draw only, then restores both.
     */
    public final void drawAt(Graphics graphics, int x, int y, int flip) {
        posX += x;
        posY += y;
        flipMode ^= flip;
        this.draw(graphics);
        posX -= x;
        posY -= y;
        flipMode ^= flip;
    }

    public final Frame getShape() {
        if (shape == null)
            shape = template.getMirroredFrame(shapeIndex);
            
        return shape;
    }

    public final int getOffsetX(int flip) {
        return getShape().getOffsetX(flip);
    }

    public final int getOffsetY(int flip) {
        return getShape().getOffsetY(flip);
    }

    public final int getWidth() {
        return getShape().width;
    }

    public final int getHeight() {
        return getShape().height;
    }

    public final int getX() {
        return posX;
    }

    public final void setX(int x) {
        posX = (short) x;
    }

    public final int getY() {
        return posY;
    }

    public final void setY(int y) {
        posY = (short) y;
    }

    public final void clearFlip() {
        flipMode = 0;
    }

    public final void setTemplate(SpriteBank bank) {
        template = bank;
    }

}
