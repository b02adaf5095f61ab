/*
 * Runs an 8x8 Reversi board against an opponent whose moves arrive as data. update moves a cursor
 * from the canvas key flags and, on fire over a cell holding 2, sends a move and waits. loadState
 * takes in the incoming move updates and the end of the game. restoreState sets up the starting
 * board and color. board holds the true cell values, while shownBoard is what render draws;
 * syncBoard moves shownBoard one step toward board on every update, so flipped pieces show two
 * in-between frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReversiScreen extends BaseGame {
   private static String gameName = "reversi";
   private static String[] texts = null;
   public static String pakPath;
   /**
    * Each cell is spaced cellSize + 1 = 19 pixels apart, so nine spacings span 171 pixels, centred
    * on a 176x220 screen.
    */
   public byte cellSize = 18;
   /**
    * 0 while playing, 1 once the game has ended and the result screen is shown.
    */
   public byte state = 0;
   private byte[][] board;
   /**
    * The drawn copy of board, which can lag behind it by up to three syncBoard steps for a
    * flipping piece.
    */
   private byte[][] shownBoard;
   private byte cursorCol = 0;
   private byte cursorRow = 0;
   private int zeroCount;
   private int oneCount;
   private byte firstTurn = 1;
   /**
    * reset sets this to the opposite of firstTurn, and while it is 0 the player is waiting.
    */
   private byte turnOwner = 1;
   private boolean waiting = false;
   /**
    * Maps the nth image in the pak to a slot in cellImages, and a negative entry skips that pak
    * entry. Slot 2 is the highlight image, 0 and 1 are the two piece colors, and 3 and 4 are the
    * flip frames.
    */
   private int[] imageOrder = new int[]{2, 0, 1, 3, 4};
   private Image[] cellImages;

   static {
      texts = MainCanvas.loadTexts(MainCanvas.resourcePath + MainCanvas.textPath, "GameText");
      pakPath = "/176/game.pak";
   }

   public ReversiScreen(MainCanvas canvas) {
      this.cellImages = new Image[this.imageOrder.length];
      this.canvas = canvas;
      this.loadImages();
      this.board = new byte[8][8];
      this.shownBoard = new byte[8][8];
      // reset writes into board, so the arrays must be allocated first.
      this.reset();
   }

   public final void update() {
      switch(this.state) {
      case 0:
         if (!this.waiting) {
            // Each key flag is cleared when it is acted on, so one press moves the cursor one
            // cell, kept within 0..7.
            if (this.canvas.keyDown && this.cursorRow < 7) {
               this.canvas.keyDown = false;
               ++this.cursorRow;
            }

            if (this.canvas.keyUp && this.cursorRow > 0) {
               this.canvas.keyUp = false;
               --this.cursorRow;
            }

            if (this.canvas.keyRight && this.cursorCol < 7) {
               this.canvas.keyRight = false;
               ++this.cursorCol;
            }

            if (this.canvas.keyLeft && this.cursorCol > 0) {
               this.canvas.keyLeft = false;
               --this.cursorCol;
            }

            if (this.canvas.keyFire) {
               this.canvas.keyFire = false;
               // board is indexed [col][row]. Only cells holding 2 are accepted as a move; any
               // other cell shows texts[4].
               if (this.board[this.cursorCol][this.cursorRow] == 2) {
                  // Input stays blocked until loadState reports that this user is next. The
                  // command bar is rebuilt for the waiting phase.
                  this.waiting = true;
                  this.send((byte)0);
                  this.canvas.commandBar.clear();
                  this.canvas.commandBar.add(48, -1);
                  this.canvas.commandBar.add(50, -1);
               } else {
                  this.canvas.messageBox.show(texts[4]);
               }
            }
         }
         break;
      case 1:
         // On the result screen, either the soft key or fire leaves the game.
         if (this.canvas.softKey || this.canvas.keyFire) {
            this.canvas.keyFire = false;
            this.canvas.softKey = false;
            this.canvas.leaveGame();
         }
      }

      // Runs in both states, giving one animation step per frame.
      this.syncBoard();
   }

   public final void render(Graphics graphics) {
      switch(this.state) {
      case 0:
         this.drawBoard(graphics);
         this.drawHeader(graphics, 0);
         // While waiting, it shows string 151 plus the opponent's name, or string 153 when the
         // opponent id is not positive. Otherwise it shows string 152.
         TextDraw.drawText(this.waiting ? MainCanvas.strings[151] + (this.getOpponent().id > 0 ? this.getOpponent().name : MainCanvas.strings[153]) : MainCanvas.strings[152], 88, 0, Graphics.HCENTER);
         break;
      case 1:
         this.drawHeader(graphics, 0);
         TextDraw.drawText(MainCanvas.strings[83], 88, 0, Graphics.HCENTER);
         this.drawBoard(graphics);
         this.canvas.drawSoftKeys(graphics, "", MainCanvas.strings[122]);
      }

   }

   private void drawBoard(Graphics graphics) {
      // With cellSize 18, the panel is 171 wide at x = (176-171)/2 = 2 and y = (220-171)/2 = 24.
      // The grid lines start half a cell in, at x 11 and y 33.
      int top = (220 - 9 * (this.cellSize + 1)) / 2;
      this.canvas.drawPanel(graphics, (176 - 9 * (this.cellSize + 1)) / 2, top, 9 * (this.cellSize + 1), 9 * (this.cellSize + 1), -1);
      int lineY = top + this.cellSize / 2;
      int lineX = (176 - 9 * (this.cellSize + 1)) / 2 + this.cellSize / 2;
      graphics.setColor(0xFF9454);

      // horizontal grid lines
      for(int line = 0; line <= 8; ++line) {
         graphics.drawLine(lineX, lineY, lineX + 8 * (this.cellSize + 1), lineY);
         lineY += this.cellSize + 1;
      }

      // vertical grid lines
      int gridTop = (220 - 9 * (this.cellSize + 1)) / 2 + this.cellSize / 2;

      for(int line = 0; line <= 8; ++line) {
         graphics.drawLine(lineX, gridTop, lineX, gridTop + 8 * (this.cellSize + 1));
         lineX += this.cellSize + 1;
      }

      int cellY = (220 - 9 * (this.cellSize + 1)) / 2 + this.cellSize / 2;

      for(int row = 0; row < 8; ++row) {
         int cellX = (176 - 9 * (this.cellSize + 1)) / 2 + this.cellSize / 2;

         for(int col = 0; col < 8; ++col) {
            boolean selected = this.cursorCol == col && this.cursorRow == row;
            // Cells holding 2 get a filled square and no image.
            if (this.shownBoard[col][row] == 2) {
               graphics.setColor(0xBB5A19);
               graphics.fillRect(cellX + 1, cellY + 1, this.cellSize, this.cellSize);
            }

            // Values 0 and 1 draw the piece images in slots 1 and 0. Values 3 and 4 draw the flip
            // frames, and -1 or 2 draw nothing here.
            switch(this.shownBoard[col][row]) {
            case 0:
               graphics.drawImage(this.cellImages[1], cellX + 1, cellY + 1, 0);
               break;
            case 1:
               graphics.drawImage(this.cellImages[0], cellX + 1, cellY + 1, 0);
               break;
            case 2:
            default:
               break;
            case 3:
               graphics.drawImage(this.cellImages[3], cellX + 1, cellY + 1, 0);
               break;
            case 4:
               graphics.drawImage(this.cellImages[4], cellX + 1, cellY + 1, 0);
            }

            if (selected) {
               graphics.setColor(0xFFFFFF);
               // The cursor outline covers the whole 19-pixel cell, including its grid line.
               MainCanvas.drawRect(graphics, 0xFFFFFF, cellX, cellY, this.cellSize + 1, this.cellSize + 1);
            }

            cellX += this.cellSize + 1;
         }

         cellY += this.cellSize + 1;
      }

   }

   private void drawHeader(Graphics graphics, int y) {
      int width = this.canvas.images[14].getWidth();
      int height = this.canvas.images[14].getHeight();
      MainCanvas.drawImageRegion(graphics, this.canvas.images[14], 0, y, 176, height, 0, width, 0, 0);
   }

   private void reset() {
      for(int col = 0; col < this.board.length; ++col) {
         for(int row = 0; row < this.board[col].length; ++row) {
            this.board[col][row] = -1;
         }
      }

      // The four starting pieces sit on the two centre diagonals.
      this.board[3][3] = 1;
      this.board[4][4] = 1;
      this.board[3][4] = 0;
      this.board[4][3] = 0;
      this.cursorCol = 4;
      this.cursorRow = 4;
      this.turnOwner = (byte)(this.firstTurn == 0 ? 1 : 0);
      this.waiting = this.turnOwner == 0;
      this.state = 0;
   }

   public final void restart() {
      this.reset();
      this.gameId = 0;
      this.messages.removeAllElements();
      this.history.removeAllElements();
      // Unlike reset, this always gives the first move to this user, whatever firstTurn holds.
      this.turnOwner = 1;
      this.waiting = false;
   }

   public final int saveState(byte[] data, int offset) {
      int start = offset;
      data[offset] = this.messageType;
      ++offset;
      // Type 0 falls through into default after writing the cursor, so it returns 3 bytes. Every
      // other type returns only the one type byte.
      switch(this.messageType) {
      case 0:
         data[offset++] = this.cursorCol;
         data[offset++] = this.cursorRow;
      default:
         return offset - start;
      }
   }

   public final int loadState(byte[] data, int offset) {
      int start = offset;
      this.messageType = data[offset];
      ++offset;
      switch(this.messageType) {
      case 0:
         // Type 0 layout after the type byte: 4 skipped bytes, then cursor col and row (-1 keeps
         // the current cursor), then the next player's id as an int, then 64 board bytes column by
         // column.
         offset += 4;
         byte col = data[offset++];
         byte row = data[offset++];
         if (col != -1 && row != -1) {
            this.cursorCol = col;
            this.cursorRow = row;
         }

         int nextPlayer = MainCanvas.readInt(data, offset);
         offset += 4;

         for(int i = 0; i < this.board.length; ++i) {
            System.arraycopy(data, offset, this.board[i], 0, this.board[i].length);
            offset += this.board[i].length;
         }

         // The player waits unless the next player's id is this user's.
         this.waiting = nextPlayer != GameConstants.userId;
         this.canvas.setState(4);
         break;
      case 1:
         // Type 1 ends the game. It counts the pieces of each color on the last board received and
         // switches to the result screen.
         this.oneCount = 0;
         this.zeroCount = 0;

         for(int i = 0; i < 8; ++i) {
            for(int j = 0; j < 8; ++j) {
               if (this.board[i][j] == 1) {
                  ++this.oneCount;
               } else if (this.board[i][j] == 0) {
                  ++this.zeroCount;
               }
            }
         }

         this.state = 1;
      }

      // Returns the number of bytes consumed: 71 for type 0 and 1 for any other type.
      return offset - start;
   }

   private void loadImages() {
      // Images are read in pak order, so imageOrder must match the entry order in the file.
      ResourceLoader.open(MainCanvas.resourcePath + pakPath, 268634500);

      try {
         for(int i = 0; i < this.imageOrder.length; ++i) {
            if (this.imageOrder[i] < 0) {
               ResourceLoader.skip(1, false);
            } else {
               byte[] bytes = ResourceLoader.readBytes();
               this.cellImages[this.imageOrder[i]] = Image.createImage(bytes, 0, bytes.length);
            }
         }
      } catch (Exception e) {
         // If loading fails, the message is printed and any slots not yet filled stay null.
         System.out.println("=>\t loadGameImages: " + e);
      }

      ResourceLoader.close();
   }

   public final Image getHighlightImage() {
      // Filled from the first pak entry, since imageOrder[0] is 2.
      return this.cellImages[2];
   }

   public final byte getTypeId() {
      return 6;
   }

   public final String getName() {
      return gameName;
   }

   /**
    * Layout: a game id int, a header parsed by readHeader, 64 board bytes, then one color byte.
    * Returns the total bytes consumed.
    */
   public final int restoreState(byte[] data, int offset) {
      int start = offset;
      this.gameId = MainCanvas.readInt(data, offset);
      offset += 4;
      int position = offset + this.readHeader(data, offset);
      this.reset();
      // Whoever holds playerIds[0] moves first, so this user is not waiting only when listed
      // first.
      this.turnOwner = (byte)(this.playerIds[0] == GameConstants.userId ? 1 : 0);
      this.waiting = this.turnOwner == 0;
      // The welcome message is added only when the message list is empty, so a restore does not
      // repeat it.
      if (this.messages.size() == 0) {
         this.addMessage(new GameMessage(MainCanvas.strings[27], GameConstants.userName, 0, (byte)6), true);
      }

      for(int i = 0; i < this.board.length; ++i) {
         System.arraycopy(data, position, this.board[i], 0, this.board[i].length);
         // Copying into shownBoard as well means a restored board appears at once, with no flip
         // animation.
         System.arraycopy(this.board[i], 0, this.shownBoard[i], 0, this.board[i].length);
         position += this.board[i].length;
      }

      byte color = data[position++];
      this.canvas.messageBox.show(texts[1] + (color == 0 ? texts[2] : texts[3]));
      this.state = 0;
      return position - start;
   }

   public final String getTitle() {
      return texts[0];
   }

   // steps the shown board toward the real one, passing flipped pieces through states 3 and 4
   private void syncBoard() {
      for(int col = 0; col < 8; ++col) {
         for(int row = 0; row < 8; ++row) {
            if (this.shownBoard[col][row] != this.board[col][row]) {
               // For example, a piece turning from 1 to 0 goes 1, 3, 4, 0 over three calls, and
               // one turning from 0 to 1 goes 0, 4, 3, 1. Any other shown value, such as -1 or 2,
               // becomes the piece in one step.
               if (this.board[col][row] == 0) {
                  if (this.shownBoard[col][row] == 1) {
                     this.shownBoard[col][row] = 3;
                  } else if (this.shownBoard[col][row] == 3) {
                     this.shownBoard[col][row] = 4;
                  } else {
                     this.shownBoard[col][row] = 0;
                  }
               } else if (this.board[col][row] == 1) {
                  if (this.shownBoard[col][row] == 0) {
                     this.shownBoard[col][row] = 4;
                  } else if (this.shownBoard[col][row] == 4) {
                     this.shownBoard[col][row] = 3;
                  } else {
                     this.shownBoard[col][row] = 1;
                  }
               } else {
                  // Values other than pieces, such as -1 or 2, are copied across at once.
                  this.shownBoard[col][row] = this.board[col][row];
               }
            }
         }
      }

   }
}
