/*
 * Holds one player's profile and a single score card (an ActorState kept under key 0 in frames),
 * and saves both through Storage. The profile is stored in record slot + 4, the card in record 5 +
 * side, and the best result in record 7 + side, where side 0 is main and 1 is side. The value 100
 * marks an unset byte throughout. GameScreen.ballIndex and GameScreen.currentLevel choose which
 * per-level array and trophy field are read or written. save and load, and saveFrame and
 * loadFrame, must keep the same field order.
 */
package unnamed;

public final class Player
{
  /** Selected index into {@link #sideValues}. */
  public byte sideIndex;
  /** Selected index into {@link #mainValues}. */
  public byte mainIndex;
  
  public byte flag;
  /** Per-level values used when {@link GameScreen#ballIndex} is 1. */
  public byte[] sideValues;
  /** Per-level values used when {@link GameScreen#ballIndex} is 0. */
  public byte[] mainValues;
  /** Trophy used instead of the card's practiceTrophy when {@link GameScreen#ballIndex} is 0. */
  public byte health;
  public int storedRange;
  public int storedLimit;
  public byte storedVolume;
  String name;
  /** Player slot id; the profile record is stored at slot + 4. */
  private byte slot;
  private Rect bounds;
  /** Set when the tournament is finished: practice then offers every hole ({@link #getLastOpenHole}). */
  public boolean isRandom;
  public boolean profileFlag;
  public boolean settingFlag;
  public boolean optionFlag;
  public byte phase;
  /** True once the profile has been saved (SaveData tells a first start by it). */
  public boolean saved;
  /** True when loadFrame found a stored frame record. */
  boolean loaded;
  
  /**
   * Per-level state storage holding {@link ActorState} objects.
   */

  public ObjectMap frames;

  /**
   * Both value arrays have one entry, so GameScreen.currentLevel must be 0 wherever they are
   * indexed by it. The net effect leaves sideValues[0] at 0 and mainValues[0] at 0, and sets the
   * unset marker 100 on health and the stored best fields.
   */
  public Player(byte slot)
  {
    this.slot = slot;
    if (this.bounds == null) {
      this.bounds = new Rect();
    }
    this.sideValues = new byte[1];
    this.mainValues = new byte[1];
    this.bounds.width = 40;
    this.bounds.height = 40;

    this.frames = new ObjectMap(1);
    this.profileFlag = true;
    Player player = this;
    this.saved = false;
    player.flag = 0;
    player.mainIndex = 0;
    player.sideIndex = 0;
    player.health = 100;
    fillSlot(player.sideValues, (byte)0);
    fillSlot(player.mainValues, (byte)100);
    player.mainValues[0] = 0;
    player.name = "Buster";
    player.isRandom = false;
    player.profileFlag = true;
    player.settingFlag = true;
    player.optionFlag = true;
    player.storedRange = 100;
    player.storedLimit = 100;
    player.storedVolume = 100;
    player.loaded = false;
    player.phase = 0;
  }

  /**
   * Marks every total and every per-hole entry of a card as unset (100); a null card is ignored.
   */
  private static void resetItem(ActorState state)
  {
    if (state != null)
    {
      state.lastHole = 100;
      state.passedRoundEnd = 100;
      state.totalOverPar = 100;
      state.totalStrokes = 100;
      state.totalPar = 100;
      state.volume = 100;
      state.practiceTrophy = 100;

      fillSlot(state.holeMedals, (byte)100);
      fillSlot(state.holeOverPar, (byte)100);
      fillSlot(state.holeStrokes, (byte)100);
    }
  }

  private static void fillSlot(byte[] values, byte value)
  {
    for (int i = 0; i < values.length; i++)
      values[i] = value;
  }

  /**
   * Builds a fresh card whose lastHole is value. It copies passedRoundEnd and the first value
   * holes from the old card. For value 9, holes 0 to 8 carry over. The value is also recorded as
   * the level's entry in mainValues or sideValues, by ballIndex. The map is then cleared so the
   * new card is the only one.
   */
  public final void startRound(byte value)
  {
    ActorState frame = new ActorState();
    resetItem(frame);
    ActorState previous = (ActorState)this.frames.first();
    if (GameScreen.ballIndex == 0)
      this.mainValues[GameScreen.currentLevel] = value;
    else if (GameScreen.ballIndex == 1) {
      this.sideValues[GameScreen.currentLevel] = value;
    }
    frame.lastHole = value;
    this.flag = 0;
    if (previous != null) {
      frame.passedRoundEnd = previous.passedRoundEnd;
      for (int i = 0; i < value; i++) {
        frame.holeOverPar[i] = previous.holeOverPar[i];
        frame.holeStrokes[i] = previous.holeStrokes[i];
        frame.holeMedals[i] = previous.holeMedals[i];
      }
    }
    this.frames.clear();
    this.frames.put(0, frame);
  }

  /**
   * Needs a card to exist. A reset card has totalOverPar 100 and so does not count as passed.
   */
  public final boolean roundPassed() {
    return ((ActorState)this.frames.first()).totalOverPar <= 0;
  }

  /**
   * Raises lastHole to at least selectedHole, treating 100 as 0, then sums strokes and over-par
   * for holes 0 to lastHole while skipping unset (100) entries. Par is summed up to the end of the
   * block holding the last open hole. An open hole of 12 sums levelData[0..17]; above 26 it sums
   * up to getHoleCount() - 1.
   */
  public final void updateTotals(ActorState item)
  {
    if (item != null) {
      if (item.lastHole == 100) {
        item.lastHole = 0;
      }
      if (item.lastHole < GameScreen.selectedHole) {
        item.lastHole = GameScreen.selectedHole;
      }
      item.totalStrokes = 0;
      item.totalPar = 0;
      item.totalOverPar = 0;
      for (int i = 0; i <= item.lastHole; i++) {
        if (item.holeStrokes[i] != 100)
        item.totalStrokes += item.holeStrokes[i];
        if (item.holeOverPar[i] == 100) {
          continue;
        }
        item.totalOverPar += item.holeOverPar[i];
      }

      byte value = getLastOpenHole();
      byte lastHole;
      if (value <= 8)
        lastHole = 8;
      else if (value <= 17)
        lastHole = 17;
      else if (value <= 17)
        lastHole = 17;
      else if (value <= 26)
        lastHole = 26;
      else {
        lastHole = (byte)(GameScreen.getHoleCount() - 1);
      }

      for (int i = 0; i <= lastHole; i++)
        item.totalPar += GameScreen.levelData[i];
    }
  }

  /**
   * ballIndex 0 reads mainValues. ballIndex 1 also reads mainValues unless isRandom is set, in
   * which case it returns the last hole index. Any other ballIndex gives 0.
   */
  public final byte getLastOpenHole()
  {
    if (GameScreen.ballIndex == 0) {
      return this.mainValues[GameScreen.currentLevel];
    }
    if (GameScreen.ballIndex == 1) {
      if (!this.isRandom) {
        return this.mainValues[GameScreen.currentLevel];
      }
      return (byte)(GameScreen.getHoleCount() - 1);
    }

    return 0;
  }

  /**
   * True on holes 8, 17 and 26, and on the last hole (maxHole - 1).
   */
  public static boolean isMilestone()
  {
    return (GameScreen.selectedHole == 8) || (GameScreen.selectedHole == 17) || (GameScreen.selectedHole == 26) || (GameScreen.selectedHole == GameScreen.maxHole - 1);
  }

  /**
   * Adds a reset card only when the map is empty; an existing card is kept as it is.
   */
  public final void ensureFrame()
  {
    if (!this.frames.hasItems()) {
      this.frames.put(0, new ActorState());
      resetItem((ActorState)this.frames.first());
    }
  }

  public final ActorState currentFrame() {
    return this.frames.hasItems() ? (ActorState)this.frames.first() : null;
  }

  public final void clearFrames() {
    this.frames.clear();
  }

  public final String getName() {
    return this.name;
  }

  /**
   * Writes the selected index and its value into the buffer.
   *
   * @param side {@code 0} for {@link #mainValues}, {@code 1} for {@link #sideValues}.
   * @param outBytes destination buffer (modified in place).
   */
  public final void fillSlotBytes(byte side, byte[] outBytes)
  {
    // A null buffer or one shorter than two bytes is left alone, and so is any side other than 0
    // or 1.
    if ((outBytes != null) && (outBytes.length >= 2)) {
      switch (side) {
      case 0:
        outBytes[0] = this.mainIndex;
        outBytes[1] = this.mainValues[this.mainIndex];
        break;
      case 1:
        outBytes[0] = this.sideIndex;
        outBytes[1] = this.sideValues[this.sideIndex];
      }
    }
  }

  /**
   * Returns the strokes over par on the selected hole.
   *
   * @return strokes over par on {@link GameScreen#selectedHole}, or {@code 100} if not available.
   */
  public final byte getHoleOverPar()
  {
    // Needs a card; with a card, it indexes holeOverPar by the global selectedHole.
    ActorState state = (ActorState)this.frames.first();
    if (state != null) {
      return state.holeOverPar[GameScreen.selectedHole];
    }
    return 100;
  }

  public final byte getLastHolePlayed()
  {
    ActorState state = (ActorState)this.frames.first();
    // Both a missing card and an unset lastHole (100) are reported as hole 0.
    if ((state == null) || (state.lastHole == 100)) {
      return 0;
    }
    return state.lastHole;
  }

  public final int getTotal()
  {
    ActorState state = (ActorState)this.frames.first();
    if (state != null) {
      return state.totalOverPar;
    }
    return 100;
  }

  /** Last hole of the last tournament round passed (8, 17, 26), or 100; {@link #startRound} keeps it. */
  public final byte getPassedRoundEnd()
  {
    ActorState state = (ActorState)this.frames.first();
    if (state != null) {
      return state.passedRoundEnd;
    }
    return 100;
  }

  public final void setPassedRoundEnd(byte status)
  {
    ActorState state = (ActorState)this.frames.first();
    if (state != null)
      state.passedRoundEnd = status;
  }

  public final byte getMedal(byte hole)
  {
    ActorState state = (ActorState)this.frames.first();
    if (state != null) {
      return state.holeMedals[hole];
    }
    return 100;
  }

  public final byte getExtra()
  {
    ActorState state = (ActorState)this.frames.first();
    if (state != null) {
      return state.volume;
    }
    return 100;
  }

  /** Trophy: the tournament's in {@link #health}, practice's in the card's practiceTrophy. */
  public final byte getTrophy() {
    ActorState state = (ActorState)this.frames.first();
    if (state != null) {
      if (GameScreen.ballIndex == 0) return this.health;
      return state.practiceTrophy;
    }
    return 100;
  }

  public final void setTrophy(byte bonus)
  {
    ActorState state = (ActorState)this.frames.first();
    if (state != null)
      if (GameScreen.ballIndex == 0)
        this.health = bonus;
      else
        state.practiceTrophy = bonus;
  }

  /**
   * Applies deleteRecord to the profile record and to the frame and
   * stored-result records of both sides.
   */
  public final void deleteRecords()
  {
    // Record numbers 5 to 8 do not depend on slot, so every player shares the two card records and
    // the two best-result records.
    Storage.deleteRecord(this.slot + 4);
    for (int i = 0; i < 2; i++) {
      Storage.deleteRecord(i + 5);
      Storage.deleteRecord(i + 5 + 2);
    }
  }

  /**
   * Deletes the profile record and the chosen side's card and best records. It then resets that
   * side's first value and index, and also health for side 0. save then rewrites the profile at
   * once.
   */
  public final void resetMode(int side)
  {
    Storage.deleteRecord(this.slot + 4);
    switch (side) {
    case 0:
      Storage.deleteRecord(side + 5);
      Storage.deleteRecord(side + 5 + 2);
      this.mainValues[0] = 0;
      this.mainIndex = 0;
      this.health = 100;
      break;
    case 1:
      Storage.deleteRecord(side + 5);
      Storage.deleteRecord(side + 5 + 2);
      this.sideValues[0] = 0;
      this.sideIndex = 0;
    }
    save();
  }

  /**
   * Reads fields in the same order save writes them. If the record is missing, every field keeps
   * its current value. GameScreen.ballIndex is set from the profile as well.
   */
  public final void load()
  {
    Storage.recordPos = 0;
    if ((Storage.recordStream = Storage.openRecord(this.slot + 4)) != null) {
      this.name = Storage.readString();
      this.phase = Storage.readByte();
      GameScreen.ballIndex = Storage.readByte();
      this.sideIndex = Storage.readByte();
      this.mainIndex = Storage.readByte();
      for (int i = 0; i <= 0; i++) {
        this.sideValues[0] = Storage.readByte();
        this.mainValues[0] = Storage.readByte();
      }

      this.health = Storage.readByte();
      this.flag = Storage.readByte();
      this.isRandom = Storage.readBoolean();
      this.profileFlag = Storage.readBoolean();
      this.settingFlag = Storage.readBoolean();
      this.optionFlag = Storage.readBoolean();
      this.saved = Storage.readBoolean();
    }
  }

  public final void save()
  {
    // saved is set before it is written, so any stored profile reads back with saved true.
    SoundManager.stopAll();
    this.saved = true;
    // The buffer is the name's length plus 29 bytes, to hold the name and the fixed fields that
    // follow it.
    int i = this.name.length() + 2;
    i += 27;
    Storage.writePos = 0;
    Storage.writeBuffer = new byte[i];
    Storage.writeString(this.name);
    Storage.writeByte(this.phase);
    Storage.writeByte(GameScreen.ballIndex);
    Storage.writeByte(this.sideIndex);
    Storage.writeByte(this.mainIndex);
    for (int k = 0; k <= 0; k++) {
      Storage.writeByte(this.sideValues[0]);
      Storage.writeByte(this.mainValues[0]);
    }

    Storage.writeByte(this.health);
    Storage.writeByte(this.flag);
    Storage.writeBoolean(this.isRandom);
    Storage.writeBoolean(this.profileFlag);
    Storage.writeBoolean(this.settingFlag);
    Storage.writeBoolean(this.optionFlag);
    Storage.writeBoolean(this.saved);
    Storage.saveRecord(this.slot + 4, Storage.writeBuffer);
  }

  /**
   * If the record exists, it reads a card in saveFrame's layout and sets loaded. Otherwise it
   * points GameScreen.selectedHole at the side's selected value, with 0 for an unknown side, and
   * clears loaded. Per-hole entries run up to lastHole, so the stored lastHole must fit the card's
   * arrays.
   */
  public final void loadFrame(int side)
  {
    int i = side + 5;
    if (i != -1) {
      Storage.recordPos = 0;
      if ((Storage.recordStream = Storage.openRecord(i)) != null)
      {
        ActorState frame = new ActorState();
        frame.totalOverPar = Storage.readShort();
        frame.totalStrokes = Storage.readShort();
        frame.totalPar = Storage.readShort();
        frame.lastHole = Storage.readByte();
        frame.volume = Storage.readByte();
        frame.practiceTrophy = Storage.readByte();
        frame.passedRoundEnd = Storage.readByte();
        for (int k = 0; k <= frame.lastHole; k++) {
          frame.holeMedals[k] = Storage.readByte();
          frame.holeOverPar[k] = Storage.readByte();
          frame.holeStrokes[k] = Storage.readByte();
        }
        this.frames.put(0, frame);
        this.loaded = true;
        return;
      }
      switch (side)
      {
      case 0:
        GameScreen.selectedHole = this.mainValues[this.mainIndex];
        break;
      case 1:
        GameScreen.selectedHole = this.sideValues[this.sideIndex];
        break;
      default:
        GameScreen.selectedHole = 0;
      }

      this.loaded = false;
    }
  }

  public final void saveFrame(int side) {
    ActorState state = (ActorState)this.frames.first();
    // An empty map or a card whose lastHole is still unset writes nothing.
    if ((state == null) || (state.lastHole == 100)) {
      return;
    }
    // The layout is three shorts and four bytes, then medal, over-par and strokes bytes for each
    // hole from 0 to lastHole.
    int i = state.recordSize;
    Storage.writePos = 0;
    Storage.writeBuffer = new byte[i];
    Storage.writeShort(state.totalOverPar);
    Storage.writeShort(state.totalStrokes);
    Storage.writeShort(state.totalPar);
    Storage.writeByte(state.lastHole);
    Storage.writeByte(state.volume);
    Storage.writeByte(state.practiceTrophy);
    Storage.writeByte(state.passedRoundEnd);
    for (int j = 0; j <= state.lastHole; j++) {
      Storage.writeByte(state.holeMedals[j]);
      Storage.writeByte(state.holeOverPar[j]);
      Storage.writeByte(state.holeStrokes[j]);
    }

    Storage.saveRecord(side + 5, Storage.writeBuffer);
  }

  /**
   * The stored fields start at 100, so a missing record leaves them marked unset. The last byte of
   * the record is the trophy, which is read and dropped.
   */
  public final void loadBest(int side)
  {
    int i = side + 5 + 2;
    this.storedRange = 100;
    this.storedLimit = 100;
    this.storedVolume = 100;
    if (i != -1) {
      Storage.recordPos = 0;
      if ((Storage.recordStream = Storage.openRecord(i)) != null)
      {
        this.storedRange = Storage.readShort();
        this.storedLimit = Storage.readShort();
        this.storedVolume = Storage.readByte();
        Storage.readByte();
      }
    }
  }

  /**
   * Writes the card's result when it is no worse than the stored one. With stored 3 and card -2, 3
   * >= -2 holds and the card is written. A missing record (stored 100) also lets it through. The
   * stored fields are reset to 100 afterwards.
   */
  public final void saveBest(int side)
  {
    loadBest(side);
    ActorState state = (ActorState)this.frames.first();
    if ((state != null) && ((this.storedRange >= state.totalOverPar) || (this.storedRange == 100)))
    {
      Storage.writePos = 0;
      Storage.writeBuffer = new byte[10];
      Storage.writeShort(state.totalOverPar);
      Storage.writeShort(state.totalPar);
      Storage.writeByte(state.volume);
      Storage.writeByte(state.practiceTrophy);
      Storage.saveRecord(side + 5 + 2, Storage.writeBuffer);
    }
    this.storedRange = 100;
    this.storedLimit = 100;
    this.storedVolume = 100;
  }
}
