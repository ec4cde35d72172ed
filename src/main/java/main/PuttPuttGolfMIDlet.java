/*
 * Creates the game canvas on the first start and only re-shows it on later starts; pause and
 * destroy are passed on to that canvas. On the first start it reads application properties before
 * showing the canvas. LangList, a comma-separated list, goes into languages, with en-GB as the
 * default. BYPASS_ENTER_NAME goes into GameScreen.ready, MOTO_KEYS into motoKeys and
 * UNITYGAMECATALOG into catalogUrl. setupLanguages depends on startApp having run first, because
 * it reads languages and writes into languageCodes, which startApp allocates.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.GameScreen;
import unnamed.IntList;

public class PuttPuttGolfMIDlet extends MIDlet {
    private BaseCanvas canvas;
    public static String language;
    public static Vector languages;
    public static int[] languageCodes;
    private static String motoKeysValue;
    public static boolean motoKeys = false;
    public static String catalogUrl;

    public void startApp() {
        // A null canvas marks the first start; after pauseApp a later startApp only calls
        // showNotify on the existing canvas.
        if (canvas == null) {
            canvas = new GameScreen(this);

            language = null;
            PuttPuttGolfMIDlet midlet = this;

            int comma;
            Vector vector1 = new Vector();
            String addStr = midlet.getAppProperty("LangList");
  
            if(addStr == null) {
            	vector1.addElement("en-GB");
            } else do {
            	String value;
            	if((comma = addStr.indexOf(",")) < 0) value = addStr.substring(0).trim();
            	else value = addStr.substring(0, comma).trim();
            	vector1.addElement(value);
            	if (comma > 0) addStr = addStr.substring(comma + 1);
            } while (comma > 0); 
            languages = vector1;

            
            boolean flag1 = false;
            String s;
            if ((s = getAppProperty("BYPASS_ENTER_NAME")) != null)
            {
                // The match ignores case, so "true" also sets it; any other value leaves ready
                // false.
                if (s.toUpperCase().compareTo("TRUE") == 0)
                {
                    flag1 = true;
                }
            }
            GameScreen.ready = flag1;

            // With exactly one listed language it is chosen here; with several, language stays
            // null.
            if (languages.size() == 1 && language == null)
            {
                language = (String)languages.elementAt(0);
            }           
  
           
            // Sized to match languages so setupLanguages can store a code at each list position.
            languageCodes = new int[languages.size()];
            
            if((motoKeysValue = getAppProperty("MOTO_KEYS")) != null && !motoKeysValue.equals(""))
            {
            	// Only the exact strings "yes" and "YES" enable this, so "Yes", an empty value or
            	// a missing property leave it false.
            	if (motoKeysValue.equals("yes") || motoKeysValue.equals("YES"))
            		motoKeys = true;
            	else
            		motoKeys = false;             
            } else {
            	motoKeys = false;
            }                      
            if ((catalogUrl = getAppProperty("UNITYGAMECATALOG")) != null)
            {
                catalogUrl.equals("");
            }
            
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            canvas.showNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        canvas.handleStateChange(3);
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    /**
     * Clears languageList and walks languages in order, adding one entry per recognised tag and
     * storing a code at the same index of languageCodes. An unrecognised tag adds nothing and
     * leaves its languageCodes slot at 0. For example, ["en-GB","xx","fr-FR"] gives the list
     * [46,47] and codes [127,0,128].
     */
    public static void setupLanguages(IntList languageList) {
        languageList.size = 0;
        for (int i = 0; i < languages.size(); i++) {
            String lang = (String)languages.elementAt(i);
            if (lang.equals("en-GB")) {
                languageList.add(46);
                languageCodes[i] = 127;
            } else if (lang.equals("fr-FR")) {
                languageList.add(47);
                languageCodes[i] = 128;
            } else if (lang.equals("it-IT")) {
                languageList.add(48);
                languageCodes[i] = 129;
            } else if (lang.equals("de-DE")) {
                languageList.add(49);
                languageCodes[i] = 130;
            } else if (lang.equals("es-ES")) {
                languageList.add(50);
                languageCodes[i] = 131;
            }
        }   
    }

    /**
     * The languageCode argument is used as an index into languageList.items, not as a code. Entry
     * 50 gives 55296, and any entry not tested here falls back to 51200, the same value as entry
     * 46.
     */
    public static int getStringTable(IntList languageList, int languageCode)
    {
        int fontBase = 51200;
        if (languageList.items[languageCode] == 46)
        {
            fontBase = 51200;
        }
        else if (languageList.items[languageCode] == 47)
        {
            fontBase = 52224;
        }
        else if (languageList.items[languageCode] == 50)
        {
            fontBase = 55296;
        }
        else if (languageList.items[languageCode] == 49)
        {
            fontBase = 53248;
        }
        else if (languageList.items[languageCode] == 48)
        {
            fontBase = 54272;
        }
        return fontBase;
    }


    /**
     * Gives the same result as getStringTable for the entry that setupLanguages adds for a tag:
     * "de-DE" maps to entry 49, and both paths give 53248. An unknown tag gives 51200.
     */
    public static int getStringTableFor(String language) {
        int fontBase = 51200;
        if (language.equals("en-GB"))
        {
            fontBase = 51200;
        }
        else if (language.equals("fr-FR"))
        {
            fontBase = 52224;
        }
        else if (language.equals("it-IT"))
        {
            fontBase = 54272;
        }
        else if (language.equals("de-DE"))
        {
            fontBase = 53248;
        }
        else if (language.equals("es-ES"))
        {
            fontBase = 55296;
        }
        return fontBase;
    }
}
