/*
 * Drives the front-end menus: one static state number picks which menu is built, drawn and
 * answered to keys. For each state, enterState fills two parallel lists: subMenu holds the string
 * ids shown, and mainMenu holds the state each entry leads to plus one extra last entry naming the
 * parent state. A history stack keeps the cursor of each level so popState can go back. handleKey
 * changes state and sets loaded, init then rebuilds the lists through enterState, and paint draws
 * the result with the dialog box on top. While the dialog box is active it takes every key, and
 * its result picks the next state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.PuttPuttGolfMIDlet;

public final class GolfGameScreen extends Screen {
	/**
	 * Static, so the current menu survives a new instance; init only rebuilds the lists for it
	 * when loaded is set.
	 */
	private static int state;

	/**
	 * Created once by the first constructor and shared; drawBackground fills and outlines it as
	 * the menu panel.
	 */
	public static Rect painter;

	/**
	 * Target state per visible entry, indexed by selectedIndex - 1; its last item is the parent
	 * state read by popState.
	 */
	private IntList mainMenu;

	/**
	 * String ids of the entries drawn, in display order; its size bounds selectedIndex.
	 */
	private IntList subMenu;

	/**
	 * Stack of selectedIndex values pushed on each descent and popped by popState, so going back
	 * restores the cursor.
	 */
	private IntList history;

	private ObjectMap animator;

	/**
	 * Y position of each subMenu entry, replaced by refreshCursor whenever the list is rebuilt.
	 */
	private int[] positions;

	private Rect highlight;

	private Rect frame;
	
	private TextPanel dialog;

	private ScoreView listRenderer;

	private ScoreTablePanel scoreCard;

	private DialogBox messageBox;
	/**
	 * Cleared on every state entry except state 5.
	 */
	public static ValueList soundManager;

	private String title;  
	/**
	 * One-based cursor into subMenu; the up and down keys wrap it between 1 and subMenu.size.
	 */
	private byte selectedIndex = 1;
	private int height;
	private int width;
	/**
	 * Credits page number, kept between 51 and 54 by the select handler of state 3.
	 */
	private byte creditsScroll;
	/**
	 * Step for state 4; moves between 56 and 59 to pick which of two texts is shown.
	 */
	private byte creditsStep;
	private int hudY;
	/**
	 * Passed to drawButtonHints with hudY; the value 30 also turns off the select key, and hudY at
	 * 30 turns off back.
	 */
	private int hudX;
	GameScreen game;
	/**
	 * Set in state 6 when a game mode is chosen; restoreSelection needs it to reload mode 1.
	 */
	private boolean hasSelection;
	private boolean showingMessage;
	/**
	 * Set when the scores menu shows its no-record notice, so paint resets the dialog once it
	 * closes.
	 */
	private boolean needsRedraw;
	public GolfGameScreen(GameScreen game) {
		this.game = game;
		if (painter == null)
			painter = new Rect();
	}
	
	/**
	 * Dialog box first: when it is active every key goes to it, and only once it reports done is
	 * its static result applied as the new state. Otherwise up and down move the cursor or scroll,
	 * select descends or acts on the entry, and back pops a level or asks to quit.
	 */
	protected final void handleKey(int keyCode) {
		if (messageBox.active) {
			int result = messageBox.update();
			if (messageBox.done) {
				// A dialog that uses the option position applies its result whatever key closed
				// it, then clears both flags so the next dialog starts fresh.
				if (messageBox.usePosition) {
					messageBox.done = false;
					messageBox.usePosition = false;
					// -5 is the result that keeps the current state, so no rebuild is asked for.
					if (result != -5) {
						state = DialogBox.result;
						loaded = true;
						selectedIndex = 1;
					}
					game.resetInput();
				} else if (result != -5) {
					switch (keyCode) {
					case 8:
					case 21:
					case 27:
						state = DialogBox.result;
						// Result 8 starts a TaskRunner on a new thread and hands off to the game
						// with state change 3; result 9 deletes the first player's records and
						// replaces it with a new Player before going back to the main menu.
						if (state == 8) {
							Thread thread = new Thread(new TaskRunner(this));
							thread.start();
							game.handleStateChange(3);
						} else if (state == 9) {
							game.frameTimer.reset();
							GameScreen.currentHole = 0;
							if (GameScreen.holes[GameScreen.currentHole] != null) {
								GameScreen.holes[GameScreen.currentHole].deleteRecords();
								GameScreen.holes[GameScreen.currentHole] = null;
							}
							GameScreen.holes[GameScreen.currentHole] = new Player((byte)GameScreen.currentHole);
							selectedIndex = 1;
							state = 0;
							loaded = true;
							game.resetInput();
						} else {
							state = DialogBox.result;
							loaded = true;
						}
						break;
					case 29:
						state = DialogBox.result;
						loaded = true;
						break;
					}
				} else {
					// The dialog gave -5: keep the state, skip the rebuild, and restart the main
					// menu effect when on it.
					loaded = false;
					if (state == 0) {
						GameScreen.sound.playEffect(0);
					}
				}
			}
		} else {
			switch (keyCode) {
			case 1:
			case 18:
				// move the cursor up
				switch (state) {
				case 0:
				case 2:
				case 7:
				case 10:
				case 12:
					// Wraps from the first entry to the last, e.g. 1 becomes subMenu.size.
					this.selectedIndex--;
					if (this.selectedIndex <= 0)
						this.selectedIndex = (byte) subMenu.size;
					ScoreView.drawHoleIndex(positions, selectedIndex);
					break;
				case 3:
				case 4:
					this.dialog.scroll(true);
					break;
				case 14:
				case 15:
				case 17:
					scoreCard.select(true);
					break;
				case 16:
					GameScreen.updateArrows(1);
					break;
				}
				break;
			case 2:
			case 20:
				return;
			case 5:
			case 22:
				return;
			case 6:
			case 24:
				moveCursorNext();
				break;
			case 8:
			case 21:
			case 27:
				// select
				if (hudX != 30) {
					switch (state) {
					case 0:
						// mainMenu has one more item than subMenu, the parent slot, so every
						// visible entry passes this check.
						if (selectedIndex < mainMenu.size) {
							state = mainMenu.items[selectedIndex - 1];
							switch (state) {
							case 8:
								state = 0;
								SoundManager.stopAll();
								messageBox.animate = false;
								messageBox.wrapText = false;
								messageBox.open(game
										.getString(119),
										3);
								messageBox.setOptionPosition(3, 4);
								messageBox.setResults(8, -5);
								break;
							default:
								loaded = true;
								history.add(selectedIndex);
								selectedIndex = 1;
							}
						}
						break;
					case 2:
						if (messageBox == null)
							messageBox = new DialogBox(game);
						messageBox.animate = false;
						messageBox.wrapText = false;
						// The first three codes toggle a setting in place without leaving the
						// options menu; code 20 asks for confirmation, and its dialog result 9
						// wipes the player data.
						if (subMenu.items[selectedIndex - 1] == 16) {
							if (!SoundManager.enabled) {
								SoundManager.enabled = true;
								GameScreen.sound
								.playEffect(1);
							} else {
								SoundManager.enabled = false;
								SoundManager.stopAll();
							}

						} else if (subMenu.items[selectedIndex - 1] == 39) {
							if (!GameScreen.effectsOn) {
								GameScreen.effectsOn = true;
							} else {
								GameScreen.effectsOn = false;
							}
						} else if (subMenu.items[selectedIndex - 1] == 40) {
							if (!GameScreen.vibrationOn) {
								GameScreen.vibrationOn = true;
							} else {
								GameScreen.vibrationOn = false;
							}
						} else if (subMenu.items[selectedIndex - 1] == 20) {
							messageBox.animate = false;
							messageBox.open(game
									.getString(77),
									3);
							messageBox.setOptionPosition(3, 4);
							messageBox.setResults(9, 2);
							game.frameTimer.reset();
						} else if (selectedIndex < mainMenu.size) {
							state = mainMenu.items[selectedIndex - 1];
							loaded = true;
							history.add(selectedIndex);
							selectedIndex = 1;
						}
						break;
					case 3:
						// Cycles pages 51 to 54: from 54 the counter reaches 55, goes back to 51,
						// and the page offset returns to 1.
						creditsScroll++;
						GameScreen.rangeOffset++;
						if (creditsScroll > 54) {
							creditsScroll = 51;
							GameScreen.rangeOffset = 1;
						}
						dialog.showMessage(creditsScroll, title);
						break;
					case 4:
						// Alternates two pages: 56 becomes 59 and shows string 59, then 62 goes
						// past 59, resets to 56 and shows the version text again.
						creditsStep+=3;
						String message_text = "";
						if (creditsStep<=59){
							GameScreen.rangeOffset = 2;
							message_text = game
							.getString(59);
						}
						else{
							GameScreen.rangeOffset = 1;
							creditsStep = 56;
							message_text = new StringBuffer().append("PuttPuttGolf\n")
											  .append(game.getString(56))
											  .append("\n").append(game.getString(57))
											  .append("1.0.4").append("\n")
											  .append(game.getString(58)).toString();
						}
							dialog.showText(message_text, this.title);
						break;
					case 10:
						// Loads the chosen string table and returns to the options menu; popState
						// sets loaded so the options menu is rebuilt with the new strings.
						int fid = PuttPuttGolfMIDlet.getStringTable(subMenu, selectedIndex-1);
						game.loadStrings(fid);
						this.popState();
						// falls through
					case 7:
						// In state 7 the entry picks the game mode: entry 1 sets ballIndex 0 and
						// goes to state 18, entry 2 sets ballIndex 1 and goes to state 16.
						if (selectedIndex < mainMenu.size) {
							GameScreen.ballIndex = (byte) (0 + (selectedIndex - 1));
							state = mainMenu.items[selectedIndex - 1];
							loaded = true;
							history.add(selectedIndex);
							selectedIndex = 1;
						}
						break;
					case 12:
						needsRedraw = false;
						if (messageBox == null)
							messageBox = new DialogBox(game);
						messageBox.wrapText = false;
						// subMenu codes 21 and 22 map to modes 0 and 1.
						GameScreen.ballIndex = (byte) (subMenu.items[selectedIndex - 1] - 21);
						switch (GameScreen.ballIndex) {
						case 0:
						case 1:
							Player player = GameScreen.holes[GameScreen.currentHole];
							boolean hasRecords = false;
							player.clearFrames();
							switch (GameScreen.ballIndex) {
							case 0:
								player.load();
								// Mode 0 counts as having records unless health is 100 and either
								// the level value is below maxHole - 1 or flag is not 1.
								if (player.health == 100 && ((player.mainValues[GameScreen.currentLevel] < GameScreen.maxHole - 1) || player.flag != 1))
									hasRecords = false;
								else 
									hasRecords = true;
								break;
							case 1:
								player.loadFrame(GameScreen.ballIndex);
								if (player.loaded && player.getTotal() != 100)
									hasRecords = true;
								else
									hasRecords = false;
								break;
							}
							// With nothing to show, a notice opens and the handler returns before
							// the state change, so the scores menu stays active.
							if (!hasRecords) {
								messageBox.open(game.getString(78), 3);
								messageBox.setOptionPosition(30, 7);
								messageBox.setResults(-1, 12);
								game.frameTimer.reset();
								needsRedraw = true;
								return;
							}
							break;
						}
						if (selectedIndex < mainMenu.size) {
							state = mainMenu.items[selectedIndex - 1];
							loaded = true;
							history.add(selectedIndex);
							selectedIndex = 1;
						}
						messageBox.reset();
						break;
					case 16:
						// The highlighted row in the picker becomes the hole, e.g. rangeBase 5 and
						// rangeCount 2 give hole 6.
						GameScreen.selectedHole = (byte) (GameScreen.rangeCount - 1 + GameScreen.rangeBase);

						// Only mode 1 stores the chosen hole in the player's side values, where
						// state 16 reads it back the next time.
						if (GameScreen.ballIndex == 1)
							GameScreen.holes[GameScreen.currentHole]
							                             .sideValues[GameScreen.currentLevel] = GameScreen.selectedHole;

						// The picker's first mainMenu item is 18, which starts play.
						state = mainMenu.items[0];

						loaded = true;
						break;
					case 17:
						game.sceneState = 2;
						game.updateScene();
						break;
					}
				}
				break;
			case 29:
				// back
				if (hudY != 30) {
					switch (state) {
					// The main menu has no parent to pop to; back asks for confirmation, and the
					// dialog gives -2 or keeps the state with -5.
					case 0:
						SoundManager.stopAll();
						messageBox.animate = false;
						messageBox.open(game
								.getString(15), 3);
						messageBox.setOptionPosition(3, 4);
						messageBox.setResults(-2, -5);
						break;
					case 12:
						if (scoreCard != null) {
							scoreCard.release();
						}
						this.popState();
						break;
					default:
						this.popState();
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Goes up one level: the parent is the last mainMenu item, and the cursor comes back from the
	 * top of history when there is one.
	 */
	private void popState() {
		state = mainMenu.items[mainMenu.size - 1];
		loaded = true;
		if (history.size > 0) {
			selectedIndex = (byte)history.items[history.size - 1];    
			history.removeAt(history.size - 1);
		}
		// Dropping the text panel on return to the main menu makes states 3 and 4 create a new one
		// on their next entry.
		if (state == 0 && dialog != null)
			dialog = null;
	}
	
	/**
	 * Mirror of the up key: wraps from the last entry back to 1, scrolls text down, or moves the
	 * score card or picker the other way.
	 */
	private void moveCursorNext(){
		switch (state) {
		case 0:
		case 2:
		case 7:
		case 10:
		case 12:
			this.selectedIndex++;
			if (this.selectedIndex > subMenu.size)
				this.selectedIndex = 1;
			ScoreView.drawHoleIndex(positions, selectedIndex);
			break;
		case 3:
		case 4:
			this.dialog.scroll(false);
			break;
		case 14:
		case 15:
		case 17:
				scoreCard.select(false);
			break;
		case 16:
			GameScreen.updateArrows(2);
			break;
		}
	}

	/**
	 * On deactivation, empties and drops the history and both picker rects and sets loaded, so the
	 * next init builds the current state again.
	 */
	protected final void setActive(boolean flag) {
		if (!flag) {
			SoundManager.stopAll();// this stops all sounds
			this.selectedIndex = 1;
			if (this.history != null)
				this.history.size = 0;
			this.history = null;
			this.loaded = true;
			highlight = null;
			frame = null;
		}
	}

	/**
	 * With true, resets input and silences everything except on the main menu. With false, each
	 * call runs the loading step matching cursorX and then advances cursorX by one.
	 */
	protected final void setVisible(boolean flag) {
		game.resetInput();
		if (flag) {
			switch (state) {
			case 0:
				break;
			default:
				SoundManager.stopAll();
				break;
			}
		} else {
			// loads the screen step by step
			if (!pressed) {
				// Steps before pressed: size and flags, then the lists, then the helpers, then the
				// first state, then the switch to the later steps.
				switch (cursorX) {
				case 2:
					this.hasSelection = false;
					GameScreen.resultFlag = false;
					this.loaded = true;
					height = GameScreen.canvasHeight;
					width = GameScreen.canvasWidth;
					break;

				case 3:
					listRenderer = new ScoreView();
					this.mainMenu = new IntList();
					this.subMenu = new IntList();
					this.history = new IntList();
					break;
				case 4:
					this.animator = new ObjectMap(10);
					soundManager = new ValueList(5, (byte) 0);
					// 30 in both turns off the select and back keys until enterState sets real
					// values.
					hudY = 30;
					hudX = 30;
					messageBox = new DialogBox(this.game);
					positions = new int[5];
					break;
				case 5:
					// Goes to state 6 when a hole is current and its level was loaded, else to the
					// main menu.
					if (GameScreen.currentHole != -1 && GameScreen.levelLoaded) 	
					 state = 6;
					 else 
					state = 0;
					break;
				case 6:
					GameScreen.levelLoaded = false;
					this.pressed = true;
				}
			} else {
				switch (cursorX) {
				case 9:
					int[] data2 = new int[5];
					// The entry for key 12 is centered horizontally, 10 pixels right of the
					// middle.
					data2[1] = ((this.width >> 1) + 10);
					data2[3] = 52;
					data2[4] = 38;
					this.animator.put(12, data2);
					break;
				case 10:
					GameScreen.initialized = false;
					this.dirty = false;
					break;
				}
			}
			cursorX++;
		}
	}

	/**
	 * Rebuilds only when loaded is set; the lists are emptied first except for state 5.
	 */
	protected final void init() {
		if (loaded) {
			if (state != 5) {
				if (mainMenu == null)
					mainMenu = new IntList();
				if (subMenu == null)
					subMenu = new IntList();
				mainMenu.size = 0;
				subMenu.size = 0;
			}
			enterState();
			loaded = false;
			game.resetInput();
		}
	}

	protected final void update() {
	}

	/**
	 * Asks the renderer for one y slot per visible entry; drawBackground and drawHoleIndex read
	 * them by index.
	 */
	private void refreshCursor() {
		int counter = subMenu.size;
		int[] availablePositions = listRenderer.computeSlots(counter);
		positions = availablePositions;
	}

	/**
	 * Sound is set first, then the lists, title and hud for the new state are built; init has
	 * already emptied the lists, so entries are only appended.
	 */
	private void enterState() {
		if (state != 5)
			soundManager.clear();
		switch (state) {
		case 0:
			GameScreen.sound.playEffect(0);
			break;
		case 6:
			break;
		default:
			SoundManager.stopAll();
			break;
		}

		switch (state) {
		case 0:
			this.hasSelection = false;
			GameScreen.ballIndex = -1;
			this.title = game.getString(31);
			mainMenu.add(7);
			mainMenu.add(2);
			mainMenu.add(3);
			mainMenu.add(4);
			// The catalog entry is added to both lists together, so the target and label at each
			// index stay paired.
			if (PuttPuttGolfMIDlet.catalogUrl!=null && PuttPuttGolfMIDlet.catalogUrl.compareTo(" ")!=0)
				mainMenu.add(8);
			// Parent slot of the main menu; back never pops from state 0, since it opens the quit
			// dialog.
			mainMenu.add(-1);
			subMenu.add(10);
			subMenu.add(12);
			subMenu.add(13);
			subMenu.add(14);
			if (PuttPuttGolfMIDlet.catalogUrl!=null && PuttPuttGolfMIDlet.catalogUrl.compareTo(" ")!=0)
				subMenu.add(118);
			history.clear();
			this.hudY = 9;
			this.hudX = 5;
			break;
		case 2:
			this.title = game.getString(12);
			mainMenu.add(11);
			mainMenu.add(9);
			mainMenu.add(12);
			// The language entry is likewise added to both lists only when no language is fixed.
			if (PuttPuttGolfMIDlet.language == null) 
				mainMenu.add(10);
			mainMenu.add(0);
			subMenu.add(16);
			subMenu.add(20);
			subMenu.add(11);
			if (PuttPuttGolfMIDlet.language == null) 
				subMenu.add(45);
			this.hudY = 7;
			this.hudX = 5;
			break;
		case 3:
			GameScreen.rangeOffset = 1;
			this.title = game.getString(13);
			mainMenu.add(0);
			if (dialog == null)
				dialog = new TextPanel(this.game);
			creditsScroll = 51;
			dialog.showMessage(creditsScroll, this.title);
			this.hudY = 31;
			this.hudX = 24;
			break;
		case 4:
			GameScreen.rangeOffset = 1;
			this.title = game.getString(14);
			mainMenu.add(0);
			if (dialog == null)
				dialog = new TextPanel(this.game);
			String message_text = new StringBuffer().append("PuttPuttGolf\n")
                                  .append(game.getString(56))
                                  .append("\n").append(game.getString(57))
                                  .append("1.0.4").append("\n")
                                  .append(game.getString(58)).toString();			
			dialog.showText(message_text, this.title);
			creditsStep = 56;
			this.hudY = 31;
			this.hudX = 24;
			break;
		case 5:
			this.title = game.getString(9);
			mainMenu.add(0);
			messageBox.stopAnimate();
			messageBox.open(game
					.getString(15), 3);
			messageBox.setOptionPosition(3, 4);
			messageBox.setResults(-2, 0);
			break;
		case 6: {
			mainMenu.add(0);
			mainMenu.add(18);
			String name = GameScreen.holes[GameScreen.currentHole].name;
			// fillSlotBytes fills a rank in slot 0 and a position in slot 1.
			byte[] ranking = new byte[2];
			GameScreen.holes[GameScreen.currentHole].fillSlotBytes(GameScreen.ballIndex, ranking);
			String header = new StringBuffer().append(game.getString(97)).append(" ")
					.append(name).append("!\n").append(game.getString(99)).append("\n").toString();
			String message;
			switch (GameScreen.ballIndex) {
			case 0:
				message = new StringBuffer().append(header).append(game.getString(21))
						.append("\n").toString();
				break;
			case 1:
				message = new StringBuffer().append(header).append(game.getString(22))
						.append("\n").toString();
				break;
			default:
				if (GameScreen.holes[GameScreen.currentHole].isRandom) {
					if (GameScreen.holes[GameScreen.currentHole].health != 100) {
						message = new StringBuffer().append(game.getString(98)).append(" ")
								.append(name).append("!").toString();
						break;
					}
					message = new StringBuffer().append(game.getString(97)).append(" ")
							.append(name).append("!").toString();
					break;
				}
				if (GameScreen.holes[GameScreen.currentHole].health != 100) {
					message = new StringBuffer().append(game.getString(98)).append(" ")
							.append(name).append("!").toString();
					break;
				}
				message = new StringBuffer().append(game.getString(97)).append(" ")
						.append(name).append("!").toString();
				break;
			}
			byte rank;
			// A rank adds string rank + 33 and the 1-based place, e.g. ranking {1, 2} adds string
			// 34 and then 3.
			if (GameScreen.ballIndex != -1 && (rank = ranking[0]) != -1) {
				message = new StringBuffer().append(message).append(game.getString(rank + 33))
						.append(" ").append(game.getString(94)).append(" ")
						.append(ranking[1] + 1).toString();
			}
			messageBox.stopAnimate();
			messageBox.open(message, 2);
			// After a played mode the dialog offers 18 to play again, and hasSelection lets
			// restoreSelection reload mode 1.
			if (GameScreen.ballIndex != -1) {
				messageBox.setOptionPosition(37, 31);
				messageBox.setResults(18, 0);
				this.hasSelection = true;
				break;
			}
			messageBox.setOptionPosition(37, 30);
			messageBox.setResults(0, 6);
			this.hasSelection = false;
			break;
		}
		case 7:
			this.title = game.getString(30);
			mainMenu.add(18);
			mainMenu.add(16);
			mainMenu.add(0);
			subMenu.add(21);
			subMenu.add(22);
			GameScreen.currentLevel = 0;
			this.hudY = 7;
			this.hudX = 5;
			break;
		case 9:
			game.frameTimer.reset();
			break;
		case 10:
			mainMenu.add(2);
			PuttPuttGolfMIDlet.setupLanguages(subMenu);
			this.hudY = 7;
			this.hudX = 5;
			break;
		case 12:
			this.title = game.getString(11);
			mainMenu.add(14);
			mainMenu.add(15);
			mainMenu.add(2);
			subMenu.add(21);
			subMenu.add(22);
			this.hudY = 7;
			this.hudX = 5;
			break;
		case 14:
		case 15:
			// Both score states name 12 as parent, so back returns to the scores menu.
			if (state == 14) {
				GameScreen.ballIndex = 0;
				mainMenu.add(12);
			} else {
				GameScreen.ballIndex = 1;
				mainMenu.add(12);
			}
			if (scoreCard == null)
				scoreCard = new ScoreTablePanel(this.game);
			GameScreen.holes[GameScreen.currentHole].clearFrames();
			scoreCard.setup(1, GameScreen.holes, GameScreen.currentHole);
			this.showingMessage = false;
			if (messageBox == null)
				messageBox = new DialogBox(this.game);
			messageBox.setWrapText(false);
			// A notice is opened for health or trophy values 0 to 2, and showingMessage hides the
			// card until paint sees the dialog close.
			switch (GameScreen.ballIndex) {
			case 0:
				if (GameScreen.holes[GameScreen.currentHole].health != 100) {
					this.showingMessage = true;
					switch (GameScreen.holes[GameScreen.currentHole].health) {
					case 0:
						messageBox.open(game
								.getString(74), 2);
						break;
					case 1:
						messageBox.open(game
								.getString(75), 2);
						break;
					case 2:
						messageBox.open(game
								.getString(76), 2);
						break;
					}
					game.frameTimer.reset();
				}
				break;
			case 1:
				byte result = GameScreen.holes[GameScreen.currentHole]
						.getTrophy();
				if (result != 100) {
					this.showingMessage = true;
					switch (result) {
					case 0:
						messageBox.open(game
								.getString(89), 2);
						break;
					case 1:
						messageBox.open(game
								.getString(90), 2);
						break;
					case 2:
						messageBox.open(game
								.getString(91), 2);
						break;
					}
					game.frameTimer.reset();
				}
				break;
			}
			this.hudY = 7;
			// 30 turns off select on the score card, so only navigation and back work.
			this.hudX = 30;
			break;
		case 16:
			GameScreen.currentLevel = 0;
			this.selectedIndex = 1;
			this.title = game
					.getString(96);
			mainMenu.add(18);
			mainMenu.add(7);
			subMenu.add(94);
			GameScreen.maxRange = 5;

			// Mode 1 starts at the last hole stored in sideValues, or hole 0 when that value is
			// 100.
			if (GameScreen.ballIndex == 1) {
				GameScreen.holes[GameScreen.currentHole].clearFrames();
				GameScreen.holes[GameScreen.currentHole]
				                             .loadFrame(GameScreen.ballIndex);
				if (GameScreen.holes[GameScreen.currentHole].sideValues[GameScreen.currentLevel] != 100)
					GameScreen.selectedHole = GameScreen.holes[GameScreen.currentHole].sideValues[GameScreen.currentLevel];
				else 
					GameScreen.selectedHole = 0;
			}
			GameScreen.rangeBase = 0;
			
			GameScreen.updateRange(GameScreen.selectedHole);
			this.hudY = 7;
			this.hudX = 5;
			if (frame != null)
				frame = null;
			if (highlight == null)
				highlight = null;
			// The frame is 20 pixels narrower than the canvas and leaves room for the title line
			// plus 32 pixels on screens taller than 150, else 16.
			frame = new Rect(GameScreen.canvasWidth - 20, GameScreen.canvasHeight
					- GameScreen.textHeight - (height > 150 ? 32 : 16));
			// Shift binds looser than minus, so these center the frame, e.g. canvas height 208 and
			// text height 16 give frame height 160 and y (208 - 160 - 16) / 2 = 16.
			frame.x = GameScreen.canvasWidth - frame.width >> 1;
			frame.y = GameScreen.canvasHeight - frame.height
					- GameScreen.textHeight >> 1;
			highlight = new Rect(frame.width - 8, GameScreen.textHeight);
			highlight.x = (width - highlight.width) >> 1;
			GameScreen.updateArrows(0);
			break;
		case 18:
			if (dialog != null)
				dialog = null;
			restoreSelection();
			game.sceneState = 2;
			game.updateScene();
			break;
		}// end switch

		// refreshCursor must run before drawHoleIndex because it replaces positions; the picker
		// draws its own rows instead.
		if ((state != 16)
				&& (subMenu.count() > 0)) {
			refreshCursor();
			ScoreView.drawHoleIndex(positions, selectedIndex);
		}// end if
	}

	/**
	 * Sets the level and hole from saved data before play starts; mode 1 is restored only when
	 * state 6 set hasSelection.
	 */
	private void restoreSelection() {
		switch (GameScreen.ballIndex) {
		case 0:
			GameScreen.holes[GameScreen.currentHole].clearFrames();
			GameScreen.holes[GameScreen.currentHole].load();
			GameScreen.ballIndex = 0;
			GameScreen.currentLevel = GameScreen.holes[GameScreen.currentHole].mainIndex;
			GameScreen.selectedHole = GameScreen.holes[GameScreen.currentHole].mainValues[GameScreen.currentLevel];
			GameScreen.holes[GameScreen.currentHole].loadFrame(GameScreen.ballIndex);
			break;
		case 1:
			if (this.hasSelection) {
				GameScreen.resultFlag = true;
				GameScreen.holes[GameScreen.currentHole].clearFrames();
				GameScreen.holes[GameScreen.currentHole].load();
				GameScreen.ballIndex = 1;
				GameScreen.currentLevel = GameScreen.holes[GameScreen.currentHole].sideIndex;
				GameScreen.selectedHole = GameScreen.holes[GameScreen.currentHole].sideValues[GameScreen.currentLevel];
				GameScreen.holes[GameScreen.currentHole].loadFrame(GameScreen.ballIndex);
			}
			break;
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(16761856);
		g.fillRect(0, 0, width, height);

		switch (state) {
		case 0:
		case 7:
		case 12:
			drawBackground(g);
			// When the scores menu showed its notice, the dialog is reset once it is no longer
			// active.
			if (this.needsRedraw && !this.messageBox.active) {
				this.needsRedraw = false;
				this.messageBox.reset();
			}
			if (!this.messageBox.active) {
				game.drawButtonHints(hudX, hudY, g, game.fontBuffer);
			}
			break;
		case 2:
		case 10:
			listRenderer.drawPlayers(g, subMenu, positions);
			if (!this.messageBox.active) {
				game.drawButtonHints(hudX, hudY, g, game.fontBuffer);
			}
			break;
		case 3:
		case 4:
			game.drawButtonHints(hudX, hudY, g, game.fontBuffer);
			dialog.paint(g);
			break;
		case 5:
			drawBackground(g);
			break;
		case 14:
		case 15:
		case 17:
			// While the score notice is up the card is skipped; the notice itself is drawn at the
			// end.
			if (this.showingMessage) {
				if (!messageBox.active) {
					showingMessage = false;
					messageBox.reset();
				}
			} else {
				scoreCard.paint(g);
				game.drawButtonHints(hudX, hudY, g, game.fontBuffer);
			}
			break;
		case 16:
			GameScreen.drawRectFrame(g, this.frame);
			game.setFont(game.fontBuffer);
			game.drawText(g, this.title, (this.width >> 1),
					this.frame.y
							+ (this.height > 150 ? GameScreen.textHeight >> 1
									: GameScreen.textHeight >> 2),
					Graphics.HCENTER | Graphics.TOP);
			game.setFont(game.fontBuffer);
			// Row pitch is one text line, or one pixel less on screens of 150 or less.
			int step = this.height > 150 ? GameScreen.textHeight
					: GameScreen.textHeight - 1;
			// Aligns the bar with row rangeCount - 1: text height 16 on a tall screen and
			// rangeCount 2 give frame.y + 16 + 32 - 0 - 1 = frame.y + 47, one pixel above that row
			// at frame.y + 48.
			this.highlight.y = this.frame.y
					+ (this.height > 150 ? GameScreen.textHeight
							: GameScreen.textHeight >> 1) + step
							* GameScreen.rangeCount
							- ((this.highlight.height - GameScreen.textHeight) >> 1)
							- 1;

			this.highlight.fillFrame(g, 16444375);

			int coordPosX, coordPosY;
			coordPosX = this.frame.x + (this.frame.width >> 4);
			byte subValue;
			// Draws maxRange rows labeled from rangeBase + 1 upward, so scrolling only changes
			// rangeBase.
			for (byte index = 0; index < GameScreen.maxRange; index++) {
				coordPosY = this.frame.y
						+ (this.height > 150 ? GameScreen.textHeight
								: GameScreen.textHeight >> 1)
						+ step
						* (index + 1);
				game.drawText(g, new StringBuffer().append(
						game.getString(subMenu.items[0])).append(" ").append((index + GameScreen.rangeBase) + 1).toString(),
						coordPosX, coordPosY, Graphics.LEFT | Graphics.TOP);
				// A return of 100 skips the icon; any other value indexes scratchBuffer, drawn
				// right-aligned inside the frame and centered on the bar.
				if ((subValue = GameScreen.holes[GameScreen.currentHole]
						.getMedal((byte) (index + GameScreen.rangeBase))) != 100) {
					int iconDy = (this.highlight.height - game.scratchBuffer[0].height) >> 1;
					game.scratchBuffer[subValue].drawAt(g, this.frame.x
							+ this.frame.width
							- (this.frame.width >> 4)
							- game.scratchBuffer[subValue].getWidth(), coordPosY
							+ iconDy, 0);
				}
			}

			game.drawButtonHints(hudX, hudY, g, game.fontBuffer);
			GameScreen.drawArrows(g, (this.frame.y + this.frame.height), 0);// keys
			// navigation
			break;
		}// end switch
		
		// Drawn last so the dialog covers whatever the state drew.
		if (this.messageBox.active) {
			this.messageBox.paint(g);
		}
	}

	/**
	 * positions must hold at least subMenu.size slots, which refreshCursor gives for the current
	 * list.
	 */
	private void drawBackground(Graphics g) {
		ScoreView renderer = this.listRenderer;
		IntList items = this.subMenu;
		int[] pos = this.positions;
		renderer.game.setFont(renderer.game.fontBuffer);
		painter.fillFrame(g, 16580352);
		painter.drawFrame(g, 113151);
		// centered menu entries
		for (int index = 0; index < items.size; index++) {
			int code = items.items[index];
			// Centers each label across the renderer's viewport, e.g. width 176 and label width 60
			// give x 58.
			renderer.game.drawText(g, renderer.game.getString(code),
					renderer.viewport.width
							- renderer.game.stringWidth(renderer.game.getString(code)) >> 1,
					pos[index], Graphics.LEFT | Graphics.TOP);
		}
	}
}
