/*
 * Record of per-level byte arrays sized by GameScreen.NUM_LEVELS, plus totals and two byte
 * settings; lastHole and recordSize start at 0, every other value at 100.
 */
package unnamed;

public final class ActorState {
   public byte lastHole = 0;
   public byte passedRoundEnd = 100;
   public int recordSize = 0;
   public int totalOverPar = 100;
   public int totalStrokes = 100;
   public int totalPar = 100;
   public byte volume = 100;
   public byte practiceTrophy = 100;
   public byte[] holeMedals;
   public byte[] holeOverPar;
   public byte[] holeStrokes;

   public ActorState() {
      this.holeMedals = new byte[GameScreen.NUM_LEVELS];
      this.holeOverPar = new byte[GameScreen.NUM_LEVELS];
      this.holeStrokes = new byte[GameScreen.NUM_LEVELS];

      for(int index = 0; index < GameScreen.NUM_LEVELS; ++index) {
         this.holeOverPar[index] = 100;
         this.holeStrokes[index] = 100;
         this.holeMedals[index] = 100;
         // recordSize ends as three per level plus sixteen, e.g. 46 for ten levels.
         this.recordSize += 3;
      }

      this.recordSize += 16;
   }
}
