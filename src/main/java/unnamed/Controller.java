/*
 * Slot-based playback contract: load resources into slots, select, play, stop, query.
 */
package unnamed;

public interface Controller {
   void prepareSlot();

   void loadSound(int slot, int resourceId);

   void selectSlot(int slot);

   void play(int slot);

   void stop();

   boolean isPlaying(int slot);
}
