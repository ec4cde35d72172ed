/*
 * Keeps the settings and the current hole in record 0 as a header tag, two flags and an int, read
 * and written through Storage's static position and buffer. load checks the tag and then asks
 * GameScreen's holes to load their own data. save rebuilds the whole record each time, writing
 * fields in the order load reads them.
 */
package unnamed;

public final class SaveData {
    private String savedTag = "";
    private boolean firstTime = true;
    public static boolean loaded;
    private int offset = 0;
    /**
     * The tag's length plus two extra units reserved alongside the tag.
     */
    private int headerLength = "NOVA PLAYS".length() + 2;
 
    public SaveData() {
    	offset += headerLength;
        loaded = false;
    }

    public final boolean isFirstTime() {
        return firstTime;
    }

    public final synchronized void load() {
       int i;
        Storage.recordPos = 0;
        if((Storage.recordStream = Storage.openRecord(0)) != null) {
        	firstTime = false;
        	offset = 0;
			savedTag = Storage.readString();
   
			// A missing record or a different tag is treated as a first run, with currentHole set
			// to -1.
			if (savedTag.compareTo("NOVA PLAYS") == 0) {
				SoundManager.enabled = Storage.readBoolean();
				// sound always starts disabled, whatever was saved
				SoundManager.enabled = false;
				GameScreen.vibrationOn = Storage.readBoolean();
				GameScreen.currentHole = Storage.readInt();
				// In both branches the single-pass loop loads hole 0 first unless it is the
				// current hole, and then loads the current hole. loaded is set only in this
				// branch, and only when that hole reports it was saved.
				if (!GameScreen.ready) {
					for (i = 0; i <= 0; i++) {
						if (GameScreen.currentHole != 0) {
							GameScreen.holes[0].load();
						}
					}
					if (GameScreen.currentHole != -1) {
						GameScreen.holes[GameScreen.currentHole].load();
	           
						if (GameScreen.holes[GameScreen.currentHole].saved) {
							loaded = true;
						}                                         
					}
				} else {
					if (GameScreen.currentHole != -1) {
						for (i = 0; i <= 0; i++) {
							if (GameScreen.currentHole != 0) {
								GameScreen.holes[0].load();
							}
						}

						GameScreen.holes[GameScreen.currentHole].load();
					}	               
				}
			} else {
				firstTime = true;
				GameScreen.currentHole = -1;
			}   
		} else {	   	   
	   		firstTime = true;
	   		GameScreen.currentHole = -1;
		}
        
        // On a first run vibration defaults to on.
        if(firstTime) {
        	System.out.println("FIRST TIME");
			GameScreen.vibrationOn = true;
		}
    }

    /**
     * Sizes the buffer as the tag length plus two, one each for the two flags and four for the
     * int: 12+1+1+4 gives 18.
     */
    public final void save() {
		offset = 0;
		offset += headerLength;
        offset += 1;
        offset += 1;
        offset += 4;
        firstTime = false;
        Storage.writePos = 0;
		Storage.writeBuffer = new byte[offset];
        Storage.writeString("NOVA PLAYS");
        Storage.writeBoolean(SoundManager.enabled);
        Storage.writeBoolean(GameScreen.vibrationOn);
        Storage.writeInt(GameScreen.currentHole);
        Storage.saveRecord(0, Storage.writeBuffer);
	}
}
