/*
 * Checks the Reversi client end to end: a headless emulator runs the MIDlet against a local server
 * process, and each test presses keys and compares a text rendering of the paint. screen turns
 * paint calls into eight 9-character board rows, the cursor's column and row and the painted
 * texts, so a position is checked as one string. The lettered tests share the running game and
 * rely on name order; stateBytesBranches builds its own unconnected canvases.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The job tests, a to e, play in turn on one headless MIDlet against the stand-in.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReversiScreenTest {
   static final String START = "--------/--------/---+----/--+WB---/---BW+--/----+---/--------/--------/";
   static MainCanvas canvas;
   static Display display;

   @BeforeClass
   public static void start() throws Exception {
      // Reading one byte waits until the server prints its listening line, so its socket is open
      // before the MIDlet connects.
      Process server = new ProcessBuilder("java", "stubs/ReversiServer.java").start();
      Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
      server.getInputStream().read();
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--appclassloader", "system", "unnamed.GameMIDlet"});
      // getCurrent stays null until startApp has set the canvas, so this waits for it.
      await(() -> (canvas = (MainCanvas) (display = Display.getDisplay(MIDletBridge.getCurrentMIDlet())).getCurrent()) != null);
   }

   static void await(Callable<Boolean> condition) throws Exception {
      // Polls about every 10 ms for up to 1000 tries; the final call makes a condition still false
      // fail the test.
      for (int i = 0; i < 1000 && !condition.call(); ++i) {
         Thread.sleep(10);
      }
      assertTrue(condition.call());
   }

   static void press(int action, int times) throws Exception {
      for (int i = 0; i < times; ++i) {
         canvas.keyPressed(canvas.getKeyCode(action));
         // Waits up to about 200 ms for the five flags to read false again, so the next press does
         // not overwrite flags still set.
         for (int wait = 0; wait < 20 && (canvas.keyFire || canvas.keyUp || canvas.keyDown || canvas.keyLeft || canvas.keyRight); ++wait) {
            Thread.sleep(10);
         }
      }
   }

   // the cells (B black, W white, + highlight, 1 and 2 flip frames), cursor and texts painted
   static String screen(MainCanvas canvas) throws Exception {
      StringBuffer cells = new StringBuffer("--------/".repeat(8));
      StringBuffer texts = new StringBuffer();
      Graphics recorder = new Graphics() {
         int color;

         public void setColor(int color) {
            this.color = color;
         }

         public void fillRect(int x, int y, int width, int height) {
            if (this.color == 0xBB5A19) {
               // Cells are 19 pixels from x 12, y 34, and each row takes 9 characters with its
               // '/': a cell drawn at x 69, y 110 is column 3, row 4, index 4 * 9 + 3 = 39.
               cells.setCharAt((y - 34) / 19 * 9 + (x - 12) / 19, '+');
            }
         }

         public void drawImage(Image image, int x, int y, int anchor) {
            int[] rgb = new int[1];
            image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
            cells.setCharAt((y - 34) / 19 * 9 + (x - 12) / 19, "BW12".charAt(Arrays.asList(0, 0xFFFFFF, 0x606060, 0xB0B0B0).indexOf(rgb[0] & 0xFFFFFF)));
         }

         public void drawRect(int x, int y, int width, int height) {
            if (width == 19) {
               // Only the 19-wide outline, the cursor, is recorded, appended after the 72 cell
               // characters as column,row.
               cells.append((x - 11) / 19 + "," + (y - 33) / 19);
            }
         }

         public void drawString(String text, int x, int y, int anchor) {
            texts.append(text).append('|');
         }

         public void drawLine(int x1, int y1, int x2, int y2) {}
         public void drawRegion(Image image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {}
      };
      // paints share TextDraw.graphics: this one runs on the emulator's paint thread too
      FutureTask<?> paint = new FutureTask<>(() -> canvas.paint(recorder), null);
      display.callSerially(paint);
      paint.get();
      return cells + "" + texts;
   }

   @Test
   public void aStartJoinsAGameAndShowsIt() throws Exception {
      await(() -> screen(canvas).equals(START + "4,4Your turn|You play black|"));
      // Fire closes the "You play black" box and leaves the board and turn text.
      press(Canvas.FIRE, 1);
      assertEquals(START + "4,4Your turn|", screen(canvas));
   }

   @Test
   public void bArrowsMoveTheCursorUpToTheEdges() throws Exception {
      // Eight presses from 4,4 would pass the edge, so the cursor must stop at 0,0 and later at
      // 7,7.
      press(Canvas.LEFT, 8);
      press(Canvas.UP, 8);
      assertTrue(screen(canvas).startsWith(START + "0,0"));
      press(Canvas.RIGHT, 8);
      press(Canvas.DOWN, 8);
      assertTrue(screen(canvas).startsWith(START + "7,7"));
   }

   @Test
   public void cFireOnAnotherCellShowsTheInvalidMoveText() throws Exception {
      press(Canvas.FIRE, 1);
      assertEquals(START + "7,7Your turn|Invalid move|", screen(canvas));
      press(Canvas.FIRE, 1);
   }

   @Test
   public void dFireOnAHighlightedCellPlaysTheMove() throws Exception {
      // From 7,7, five lefts and four ups reach 2,3, a highlighted cell of the starting board.
      press(Canvas.LEFT, 5);
      press(Canvas.UP, 4);
      press(Canvas.FIRE, 1);
      assertTrue(screen(canvas).endsWith("2,3Menu|Chat|Waiting for Computer|"));
      // Expected after the reply: black's move at 2,3 and the Computer's at 2,2, with the cursor
      // on 2,2 and highlights for the next turn.
      await(() -> screen(canvas).equals("--------/--+-----/--W+----/--BWB---/---BW+--/----+---/--------/--------/2,2Menu|Chat|Your turn|"));
   }

   // the cursor staying on the cell played shows a pass
   @Test
   public void eAWholeGameEndsOnTheResultScreenAndANewGameFollows() throws Exception {
      int passes = 0;
      for (String played = "none"; ; ) {
         await(() -> screen(canvas).matches(".*\\+.*Your turn.*|.*Game over.*"));
         String screen = screen(canvas);
         if (screen.contains("Game over")) {
            break;
         }
         // Characters 72 to 74 hold the cursor; if it is still on the cell this side last played,
         // the Computer had no move, counted as a pass.
         passes += screen.startsWith(played, 72) ? 1 : 0;
         int target = screen.lastIndexOf('+');
         // target % 9 is the column and target / 9 the row: for target 39 with the cursor at 7,7,
         // right is -4 and down is -3, so LEFT 4 and UP 3 are pressed.
         int right = target % 9 - (screen.charAt(72) - '0');
         int down = target / 9 - (screen.charAt(74) - '0');
         press(right > 0 ? Canvas.RIGHT : Canvas.LEFT, Math.abs(right));
         press(down > 0 ? Canvas.DOWN : Canvas.UP, Math.abs(down));
         press(Canvas.FIRE, 1);
         played = target % 9 + "," + target / 9;
         await(() -> screen(canvas).charAt(target) == 'B');
      }
      assertEquals(2, passes);
      assertTrue(screen(canvas).endsWith("Game over||Leave|"));
      press(Canvas.FIRE, 1);
      // Fire on the result screen leaves and joins again, so a fresh start position with the
      // cursor at 4,4 is awaited.
      await(() -> screen(canvas).equals(START + "4,4Menu|Chat|Your turn|You play black|"));
      assertEquals(1, canvas.game.messages.size());
   }

   @Test
   public void stateBytesBranches() throws Exception {
      MainCanvas own = new MainCanvas();
      byte[] data = new byte[76];
      data[4] = 1;
      data[75] = 1;
      // The 76 bytes read as an int game id, a header of one player with id 0 and an empty name
      // (bytes 4 to 10), 64 board bytes and byte 75, the colour, set to 1.
      own.game.restoreState(data, 0);
      assertEquals("You play white", own.messageBox.text);
      // [0][int gameId][col -1][row -1][int next player id][board]
      own = new MainCanvas();
      data = new byte[75];
      // Bytes 5 to 74 become -1: no cell played, next player id -1 and an empty board; byte 38 is
      // board index 27, column 3, row 3, made white.
      Arrays.fill(data, 5, 75, (byte) -1);
      data[38] = 1;
      own.game.loadState(data, 0);
      assertTrue(screen(own).startsWith("4,4", 72));
      // a new canvas shows black everywhere
      String shown = "";
      // Character 30 is cell 3,3; it shows B, 2, 1, W after turning white and W, 1, 2, B after
      // byte 38 turns it black at i = 4, one step per update.
      for (int i = 0; i < 8; ++i, own.game.update()) {
         if (i == 4) {
            data[38] = 0;
            own.game.loadState(data, 0);
         }
         shown += screen(own).charAt(30);
      }
      assertEquals("B21WW12B", shown);
      byte[] move = new byte[3];
      own.game.messageType = 0;
      // The move save is the type then the cursor's column and row, which the server reads as
      // bytes 1 to 3 after the 2 that send puts first; type 1 writes only itself.
      assertEquals(3, own.game.saveState(move, 0));
      assertArrayEquals(new byte[] {0, 4, 4}, move);
      own.game.messageType = 1;
      assertEquals(1, own.game.saveState(move, 0));
   }
}
