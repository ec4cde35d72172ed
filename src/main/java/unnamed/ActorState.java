package unnamed;

public final class ActorState {
   public byte mode = 0;
   public byte speed = 100;
   public int ticks = 0;
   public int range = 100;
   public int weight = 100;
   public int limit = 100;
   public byte volume = 100;
   public byte level = 100;
   public byte[] lowLevels;
   public byte[] midLevels;
   public byte[] highLevels;

   public ActorState() {
      this.lowLevels = new byte[GameScreen.NUM_LEVELS];
      this.midLevels = new byte[GameScreen.NUM_LEVELS];
      this.highLevels = new byte[GameScreen.NUM_LEVELS];

      for(int index = 0; index < GameScreen.NUM_LEVELS; ++index) {
         this.midLevels[index] = 100;
         this.highLevels[index] = 100;
         this.lowLevels[index] = 100;
         this.ticks += 3;
      }

      this.ticks += 16;
   }
}
