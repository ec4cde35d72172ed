package unnamed;

public final class SaveData {
    private String savedTag = "";
    private boolean firstTime = true;
    public static boolean loaded;
    private int offset = 0;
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
        BaseCanvas.readPos = 0;
        if((BaseCanvas.readData = BaseCanvas.loadRecord(0)) != null) {
        	firstTime = false;
        	offset = 0;
			savedTag = BaseCanvas.readString();
   
			if (savedTag.compareTo("NOVA PLAYS") == 0) {
				SoundManager.enabled = BaseCanvas.readBoolean();
				// sound always starts disabled, whatever was saved
				SoundManager.enabled = false;
				GameScreen.resetFlag = BaseCanvas.readBoolean();
				GameScreen.currentHole = BaseCanvas.readInt();
				if (!GameScreen.ready) {
					for (i = 0; i <= 0; i++) {
						if (GameScreen.currentHole != 0) {
							GameScreen.holes[0].unlock();
						}
					}
					if (GameScreen.currentHole != -1) {
						GameScreen.holes[GameScreen.currentHole].unlock();
	           
						if (GameScreen.holes[GameScreen.currentHole].completed) {
							loaded = true;
						}                                         
					}
				} else {
					if (GameScreen.currentHole != -1) {
						for (i = 0; i <= 0; i++) {
							if (GameScreen.currentHole != 0) {
								GameScreen.holes[0].unlock();
							}
						}

						GameScreen.holes[GameScreen.currentHole].unlock();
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
        
        if(firstTime) {
        	System.out.println("FIRST TIME");
			GameScreen.resetFlag = true;
		}
    }

    public final void save() {
		offset = 0;
		offset += headerLength;
        offset += 1;
        offset += 1;
        offset += 4;
        firstTime = true;
        BaseCanvas.writePos = 0;
		BaseCanvas.writeData = new byte[offset];
        BaseCanvas.writeString("NOVA PLAYS");
        BaseCanvas.writeBoolean(SoundManager.enabled);
        BaseCanvas.writeBoolean(GameScreen.resetFlag);
        BaseCanvas.writeInt(GameScreen.currentHole);
        BaseCanvas.saveRecord(0, BaseCanvas.writeData);
	}
}
