/*
 * Shows a framed text box and turns elapsed time or key presses into a numeric result. open lays
 * the text out, sizes and places the box, and may turn on scrolling. paint draws the box, and
 * update is polled for the outcome, returning -5 while nothing is decided and storing the outcome
 * in the static result and lastValue. A decided dialog calls reset, which restores the animate,
 * wrapText and cooldown defaults, so stopAnimate and setWrapText only count when called between
 * reset and the next open.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogBox {
   private GameScreen screen;
   private Rect box;
   private int margin = 5;
   private int boxWidth;
   public TextLayout content;
   private int padding;
   public static int result;
   public static int lastValue;
   private int maxVisible;
   private int visibleCount;
   private int lineHeight;
   private int scrollOffset;
   private int optionY;
   private int optionX;
   private int altValue;
   private int okValue;
   private int cooldown;
   private boolean scrollingUp;
   private boolean scrolling;
   private boolean scrollable;
   public boolean done;
   public boolean usePosition;
   public boolean active;
   public boolean animate;
   public boolean wrapText;

   public DialogBox(GameScreen screen) {
      // Leaves four margins of room: a 176-pixel canvas gives a 156-pixel box.
      this.boxWidth = GameScreen.canvasWidth - (this.margin << 2);
      this.screen = screen;
      this.animate = true;
      this.wrapText = false;
      // Cooldown uses the fixed-point units of frameTimer.total, which update compares it with.
      this.cooldown = FixedMath.fromInt(2);
      this.maxVisible = 6;
      if(GameScreen.canvasHeight < 150) {
         this.maxVisible = 5;
      }

   }

   public final void reset() {
      this.content = null;
      this.box = null;
      this.active = false;
      this.altValue = -1;
      this.okValue = -1;
      this.animate = true;
      this.wrapText = false;
      this.visibleCount = 0;
      this.cooldown = FixedMath.fromInt(2);
   }

   public final void setCooldown(int seconds) {
      this.cooldown = FixedMath.fromInt(seconds);
   }

   public final void stopAnimate() {
      this.animate = false;
   }

   public final void setWrapText(boolean wrapText) {
      this.wrapText = wrapText;
   }

   public final void open(String text, int placement) {
      result = -5;
      // A quarter of the text height pads each side, so text is laid out boxWidth - 2 × padding
      // wide.
      this.padding = GameScreen.textHeight >> 2;
      this.scrollOffset = 0;
      this.active = false;
      this.scrollable = false;
      this.scrollingUp = false;
      this.scrolling = false;
      this.done = false;
      this.usePosition = true;
      this.altValue = -1;
      this.okValue = -1;
      this.optionX = 30;
      this.optionY = 30;
      this.screen.frameTimer.reset();
      this.visibleCount = 0;
      this.active = true;
      this.content = this.screen.getTextBox(this.content);
      this.screen.setFont(this.screen.fontBuffer);
      this.screen.setFont(this.screen.fontBuffer);
      this.lineHeight = this.screen.getFontHeight();
      int textWidth = this.screen.stringWidth(text);
      this.content.layout(text, this.boxWidth - (this.padding << 1));
      this.visibleCount = this.content.getLineCount();
      // A long text is capped and scrolled only when animate is on: 9 lines against a limit of 6
      // give a 6-line box with 3 hidden lines. With animate off the box grows to hold every line.
      if(this.animate && this.visibleCount > this.maxVisible) {
         this.visibleCount = this.maxVisible;
         this.scrollable = true;
         this.scrollingUp = false;
         this.scrolling = true;
         GameScreen.loadArrows();
      }

      int boxHeight = this.lineHeight * this.visibleCount + (this.padding << 1);
      // With wrapText, text narrower than the inner width is laid out on its own width and the box
      // shrinks around it: textWidth 80 and padding 3 give an 86-pixel box.
      if(this.wrapText) {
         if(textWidth > this.boxWidth - (this.padding << 1)) {
            this.box = new Rect(this.boxWidth, boxHeight);
         } else {
            this.content.layout(text, textWidth + (this.padding >> 1));
            this.box = new Rect(textWidth + (this.padding << 1), boxHeight);
         }
      } else {
         this.box = new Rect(this.boxWidth, boxHeight);
      }

      // Shift binds looser than subtraction, so x is (canvasWidth - box width) / 2. Placement 1
      // sits 20 pixels from the top, 2 is centred, and 3 sits above a strip of one and a quarter
      // font heights plus two margins; any other value calls no setPosition.
      switch(placement) {
      case 1:
         this.box.setPosition(GameScreen.canvasWidth - this.box.width >> 1, this.margin << 2);
         break;
      case 2:
         this.box.setPosition(GameScreen.canvasWidth - this.box.width >> 1, GameScreen.canvasHeight - this.box.height >> 1);
         break;
      case 3:
         this.box.setPosition(GameScreen.canvasWidth - this.box.width >> 1, GameScreen.canvasHeight - this.box.height - (this.margin << 1) - this.screen.getFontHeight() - (this.screen.getFontHeight() >> 2));
      }

      // Restarting the timer after layout makes the cooldown count from when the dialog is ready.
      this.screen.frameTimer.reset();
   }

   /**
    * Switches update from timed closing to key handling; the pair is drawn as button hints and
    * copied into lastValue by the matching key.
    */
   public final void setOptionPosition(int x, int y) {
      this.optionY = y;
      this.optionX = x;
      this.usePosition = false;
   }

   /**
    * -1 gives a key no result; okValue -2 makes confirming call handleStateChange(3) instead.
    */
   public final void setResults(int okValue, int altValue) {
      this.okValue = okValue;
      this.altValue = altValue;
   }

   /**
    * The clip limits text to the visible rows while scrollOffset, 0 or negative, moves earlier
    * lines above it; a scrollable box starts its text half a padding lower instead of a full one.
    */
   public final void paint(Graphics graphics) {
      GameScreen.drawRectFrame(graphics, this.box);
      int clipX;
      int clipY;
      if(this.scrollable) {
         clipX = this.box.x;
         clipY = this.box.y + (this.padding >> 1);
         graphics.setClip(clipX, clipY, this.box.width, this.lineHeight * this.visibleCount);
         this.content.draw(graphics, this.box.x + this.padding, this.box.y + (this.padding >> 1) + this.scrollOffset, 17);
      } else {
         clipX = this.box.x;
         clipY = this.box.y + this.padding;
         graphics.setClip(clipX, clipY, this.box.width, this.lineHeight * this.visibleCount);
         this.content.draw(graphics, this.box.x + this.padding, this.box.y + this.padding + this.scrollOffset, 17);
      }

      graphics.setClip(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
      GameScreen.drawArrowPair(graphics, this.scrollingUp, this.scrolling, this.box.y + this.box.height + this.padding);
      this.screen.drawButtonHints(this.optionX, this.optionY, graphics, this.screen.fontBuffer);
   }

   public final int update() {
      if(!this.active) {
         return -5;
      } else if(this.usePosition) {
         if(this.screen.frameTimer.total >= this.cooldown) {
            this.done = true;
            if(this.okValue != -1) {
               result = this.okValue;
            }

            this.reset();
            return result;
         } else {
            return -5;
         }
      } else {
         // Left confirms whenever it is pressed; fire and up confirm only when optionX is not 3. A
         // confirm with okValue -1 sets done but leaves the dialog active.
         boolean confirmed = false;
         if(GameScreen.leftPressed) {
            confirmed = true;
         } else if(GameScreen.firePressed && this.optionX != 3) {
            confirmed = true;
         } else if(GameScreen.upPressed && this.optionX != 3) {
            confirmed = true;
         }

         if(confirmed) {
            this.done = true;
            if(this.okValue == -2) {
               this.reset();
               this.done = true;
               this.screen.handleStateChange(3);
               return -5;
            }

            if(this.okValue != -1) {
               result = this.okValue;
               lastValue = this.optionX;
               this.done = true;
               this.reset();
               return result;
            }
         } else if(GameScreen.rightPressed) {
            this.done = true;
            if(this.altValue != -1) {
               result = this.altValue;
               lastValue = this.optionY;
               this.done = true;
               this.reset();
               return result;
            }
         } else if(!this.screen.wasPressed((byte)1) && !this.screen.wasPressed((byte)18)) {
            if(this.screen.wasPressed((byte)6) || this.screen.wasPressed((byte)24)) {
               this.scrollList(false);
            }
         } else {
            this.scrollList(true);
         }

         return -5;
      }
   }

   /**
    * Keeps scrollOffset between 0 and -(lineCount - maxVisible) × lineHeight and clears the arrow
    * flag for whichever end is reached: with 9 lines, limit 6 and lineHeight 12, three downward
    * steps stop at -36 with scrolling false.
    */
   private void scrollList(boolean up) {
      if(!this.scrollable) {
         return;
      }

      if(up) {
         this.scrollOffset += this.lineHeight;
         if(this.scrollOffset >= 0) {
            this.scrollOffset = 0;
            this.scrolling = true;
            this.scrollingUp = false;
         } else {
            this.scrollingUp = true;
            this.scrolling = true;
         }
      } else {
         this.scrollOffset -= this.lineHeight;
         if(this.scrollOffset <= -(this.lineHeight * (this.content.getLineCount() - this.maxVisible))) {
            this.scrollOffset = -(this.lineHeight * (this.content.getLineCount() - this.maxVisible));
            this.scrolling = false;
            this.scrollingUp = true;
         } else {
            this.scrollingUp = true;
            this.scrolling = true;
         }
      }
   }
}
