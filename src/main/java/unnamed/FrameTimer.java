/*
 * Measures wall-clock time between tick calls: each tick turns the milliseconds since the previous
 * tick into fixed-point seconds in delta and adds them to total, which reset zeroes, so total is
 * the time since the last reset.
 */
package unnamed;

public final class FrameTimer {
   private int resetMillis;
   private int frameCount;
   private long windowStart;
   private long lastTick;
   private int defaultLimit = 1000;
   public int elapsed;
   public int delta;
   public int total;

   public FrameTimer() {
      this.resetMillis = this.defaultLimit;
      this.reset();
   }

   public final void reset() {
      this.frameCount = 0;
      this.windowStart = System.currentTimeMillis();
      this.lastTick = this.windowStart;
      this.total = 0;
      this.elapsed = 0;
      this.delta = 0;
   }

   public final int getDelta() {
      return this.delta;
   }

   public final void tick() {
      long now = System.currentTimeMillis();
      ++this.frameCount;
      // frameCount restarts whenever more than resetMillis (1000) milliseconds have passed since
      // its window began.
      if(now - this.windowStart > this.resetMillis) {
         this.frameCount = 0;
         this.windowStart = now;
      }

      this.elapsed = (int)(now - this.lastTick);
      // elapsed milliseconds as fixed-point seconds
      this.delta = this.elapsed * FixedMath.fromString("0.001");
      this.lastTick = now;
      this.total += this.delta;
   }

   public final int getTotal() {
      return this.total;
   }
}
