/*
 * Drives a row of Screen slots, of which only the current one is ticked, painted and fed keys. A
 * switch to another slot is requested with setPending and carried out by the next advance call.
 * While a switch is pending, dispatch, startCurrent and pauseCurrent return early. update adds
 * elapsed time to a timer and acts only once it reaches the current screen's cursorY, which works
 * as that screen's tick delay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer
{
  public Screen[] sprites = null;
  /**
   * Index of the live slot, or -1 for none; update and stepCurrent need a valid index here.
   */
  public int current = -1;
  /**
   * Slot to switch to on the next advance, or -1 when no switch is waiting.
   */
  private int pending = -1;
  /**
   * Time that update has gathered since the last tick. It is set to -1 on a switch or start, so
   * with elapsed 50 the next update leaves 49.
   */
  private long timer;
  public boolean animating = true;

  /**
   * Does nothing for a null screen, a missing array, an index out of range or a screen equal to
   * the one already in the slot. The new cursorY becomes the delay update waits for. Setting dirty
   * true and finished false keeps keys out until a tick paints the screen.
   */
  public final void setSprite(int index, Screen screen, int cursorY, boolean active) {
    if ((this.sprites != null) && (screen != null) && (index >= 0) && (index < this.sprites.length) && (!screen.equals(this.sprites[index])))
    {
      if (this.sprites[index] != null) {
        this.sprites[index] = null;
      }
      this.sprites[index] = screen;
      this.sprites[index].cursorY = cursorY;
      this.sprites[index].active = active;
      this.sprites[index].dirty = true;
      this.sprites[index].finished = false;
    }
  }

  /**
   * The index must point at a filled slot, because that slot is read at once. Clearing animating
   * makes update mark the current screen dirty instead of painting it.
   */
  public final void setPending(int index)
  {
    this.pending = index;
    this.animating = false;
    this.sprites[this.pending].cursorX = 0;
    this.sprites[this.pending].pressed = false;
  }

  public final boolean hasSprite(int index)
  {
    return this.sprites[index] != null;
  }

  public final void dispatch(int key) {
    if (this.sprites == null) {
      return;
    }
    if (this.pending >= 0) {
      return;
    }
    if (this.current < 0) {
      return;
    }
    if (this.sprites[this.current] == null) {
      return;
    }
    if ((this.sprites[this.current].dirty) || (!this.sprites[this.current].finished)) {
      return;
    }
    this.sprites[this.current].handleKey(key);
  }

  public final void startCurrent()
  {
    if (this.sprites == null) {
      return;
    }
    if (this.pending >= 0) {
      return;
    }
    if (this.current < 0) {
      return;
    }
    if (this.sprites[this.current] == null) {
      return;
    }
    this.timer = -1L;
    this.sprites[this.current].setActive(true);
  }

  public final void pauseCurrent()
  {
    if (this.sprites == null) {
      return;
    }
    if (this.pending >= 0) {
      return;
    }
    if (this.current < 0) {
      return;
    }
    if (this.sprites[this.current] == null) {
      return;
    }
    this.sprites[this.current].setVisible(true);
  }

  /**
   * A pending index that is out of range or points at an empty slot is dropped. Otherwise the old
   * screen gets setActive(false), and its slot is emptied if its active flag is still set. The
   * pending screen then becomes current with selected cleared, so its first tick resets lastTime.
   */
  public final void advance() {
    if (this.sprites == null) {
      return;
    }
    if (this.pending >= 0) {
      this.timer = -1L;
      if ((this.pending >= this.sprites.length) || (this.sprites[this.pending] == null))
      {
        this.pending = -1;
        return;
      }if ((this.current >= 0) && (this.sprites[this.current] != null)) {
        this.sprites[this.current].setActive(false);
        if (this.sprites[this.current].active)
          this.sprites[this.current] = null;
      }
      this.current = this.pending;
      this.sprites[this.pending].selected = false;
      this.pending = -1;
      return;
    }
    if ((this.current >= 0) && (this.sprites[this.current].dirty)) {
      this.sprites[this.current].finished = false;
      this.sprites[this.current].setVisible(false);
    }
  }

  public final void stepCurrent()
  {
    if ((this.sprites[this.current] != null) && (!this.sprites[this.current].dirty))
      this.sprites[this.current].init();
  }

  public final void update(Graphics graphics, int elapsed)
  {
    this.timer += elapsed;
    // With cursorY 100 and 40 per call, work happens on the third call (40, 80, 120), and the
    // timer then restarts at 0.
    if ((this.sprites[this.current] == null) || (this.timer < this.sprites[this.current].cursorY)) {
      return;
    }
    this.timer = 0L;
    if (!this.sprites[this.current].selected) {
      this.sprites[this.current].lastTime = 0L;
      this.sprites[this.current].selected = true;
    }
    if (!this.sprites[this.current].dirty) {
      this.sprites[this.current].init();
    }

    if ((!this.animating) || (this.sprites[this.current].dirty)) {
      if (this.sprites[this.current] != null) {
        this.sprites[this.current].loaded = true;
        this.sprites[this.current].dirty = true;
        this.sprites[this.current].finished = false;
      }
    }
    else {
      this.sprites[this.current].update();
      // Only a screen that is neither loaded nor dirty after its update is painted and marked
      // finished, and that is what lets dispatch pass keys to it.
      if ((!this.sprites[this.current].loaded) && (!this.sprites[this.current].dirty)) {
        this.sprites[this.current].paint(graphics);

        this.sprites[this.current].finished = true;
      }
    }
  }

  /**
   * True when no screen is current; otherwise the current screen's dirty flag.
   */
  public final boolean isFinished() {
    if ((this.current < 0) || (this.sprites[this.current] == null)) {
      return true;
    }
    return this.sprites[this.current].dirty;
  }
}
