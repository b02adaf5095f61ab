/*
 * Runs the client: the constructor loads one image from the UI pack and creates the game, and run
 * connects to the server on localhost port 5000, sends the join frame and loops. Each pass reads
 * every waiting length-prefixed frame into the game, ticks the game while state is 4, repaints and
 * sleeps 50 ms. Key presses become boolean flags, paint draws the game under the message box, and
 * the static helpers read texts, big-endian ints and repeated image strips.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {
   public static String resourcePath = "";
   public static String textPath = "/text/";
   /**
    * resourcePath and textPath are declared above, so they are set before this initializer joins
    * them with "Text" and loads the texts.
    */
   public static String[] strings = loadTexts(resourcePath + textPath, "Text");
   public boolean keyUp;
   public boolean keyDown;
   public boolean keyLeft;
   public boolean keyRight;
   public boolean keyFire;
   public boolean softKey;
   public CommandBar commandBar = new CommandBar();
   public MessageBox messageBox = new MessageBox();
   public Image[] images = new Image[15];
   public BaseGame game;
   // 4 is the game's screen, drawn and updated once a game arrives
   private int state;
   private DataOutputStream output;

   public MainCanvas() {
      this.setFullScreenMode(true);
      ResourceLoader.open(resourcePath + "/176/ui.pak", 1);
      try {
         // Skips the pack's first 14 entries so that readBytes returns the fifteenth, which
         // becomes images[14].
         ResourceLoader.skip(14, false);
         byte[] bytes = ResourceLoader.readBytes();
         this.images[14] = Image.createImage(bytes, 0, bytes.length);
      } catch (Exception e) {
         System.out.println("=>\t loadImages: " + e);
      }
      ResourceLoader.close();
      this.game = new ReversiScreen(this);
   }

   public final void run() {
      try {
         StreamConnection connection = (StreamConnection)Connector.open("socket://localhost:5000");
         DataInputStream input = connection.openDataInputStream();
         this.output = connection.openDataOutputStream();
         this.join();
         while(true) {
            // Frames are read only while bytes are waiting, so the loop keeps ticking between
            // messages; once a length arrives, readFully blocks until the whole frame is in.
            while(input.available() > 0) {
               byte[] data = new byte[input.readInt()];
               input.readFully(data);
               // Type 1 starts a game: bytes 1 to 4 hold this user's id and the game state follows
               // from byte 5, after which state 4 turns on updates and the game screen. Any other
               // type goes to loadState past its type byte.
               if (data[0] == 1) {
                  GameConstants.userId = readInt(data, 1);
                  this.game.restoreState(data, 5);
                  this.setState(4);
               } else {
                  this.game.loadState(data, 1);
               }
            }
            if (this.state == 4) {
               this.game.update();
            }
            this.repaint();
            // About 20 ticks a second; any exception, from the socket or the sleep, ends the loop
            // and the thread.
            Thread.sleep(50);
         }
      } catch (Exception e) {
         System.out.println("=>\t connection: " + e);
      }
   }

   // [1][type id][UTF user name]
   private void join() {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      bytes.write(1);
      bytes.write(this.game.getTypeId());
      try {
         new DataOutputStream(bytes).writeUTF(GameConstants.userName);
      } catch (IOException e) {
         // a byte array stream does not fail
      }
      this.send(bytes.toByteArray(), bytes.size());
   }

   public final void send(byte[] data, int length) {
      try {
         this.output.writeInt(length);
         this.output.write(data, 0, length);
         this.output.flush();
      } catch (IOException e) {
         System.out.println("=>\t send: " + e);
      }
   }

   public final void setState(int state) {
      this.state = state;
   }

   public final void leaveGame() {
      this.game.restart();
      // State 0 stops updates and the game screen until the server answers the new join with
      // another type-1 frame.
      this.setState(0);
      this.join();
   }

   protected final void keyPressed(int keyCode) {
      // -6 and -7 are taken as the soft keys; they get action 0 so they set none of the direction
      // or fire flags.
      boolean soft = keyCode == -6 || keyCode == -7;
      int action = soft ? 0 : this.getGameAction(keyCode);
      // while the message box shows, keys go to it: fire or a soft key closes it
      if (this.messageBox.text != null) {
         if (soft || action == FIRE) {
            this.messageBox.text = null;
         }
      } else {
         // Each press overwrites all six flags, so a later press replaces an earlier one not yet
         // read.
         this.softKey = soft;
         this.keyFire = action == FIRE;
         this.keyUp = action == UP;
         this.keyDown = action == DOWN;
         this.keyLeft = action == LEFT;
         this.keyRight = action == RIGHT;
      }
   }

   protected final void paint(Graphics graphics) {
      TextDraw.graphics = graphics;
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      if (this.state == 4) {
         this.commandBar.draw();
         this.game.render(graphics);
      }
      if (this.messageBox.text != null) {
         this.drawPanel(graphics, 8, 94, 160, 32, -1);
         TextDraw.drawText(this.messageBox.text, 88, 102, Graphics.HCENTER);
      }
   }

   // -1: the panel's green
   public final void drawPanel(Graphics graphics, int x, int y, int width, int height, int color) {
      graphics.setColor(color == -1 ? 0x206020 : color);
      graphics.fillRect(x, y, width, height);
      // Graphics.drawRect covers width + 1 by height + 1 pixels, so the outline is drawn one
      // smaller to stay on the filled area.
      drawRect(graphics, 0xC0C0C0, x, y, width - 1, height - 1);
   }

   public final void drawSoftKeys(Graphics graphics, String left, String right) {
      graphics.setColor(0x203060);
      graphics.fillRect(0, 200, 176, 20);
      TextDraw.drawText(left, 2, 202, Graphics.LEFT);
      TextDraw.drawText(right, 174, 202, Graphics.RIGHT);
   }

   public static String[] loadTexts(String path, String name) {
      Vector lines = new Vector();
      try {
         InputStreamReader reader = new InputStreamReader(MainCanvas.class.getResourceAsStream(path + name), "UTF-8");
         String line = "";
         // Lines end at '\n' only: a '\r' before it stays in the line, and text after the last
         // newline is not added.
         for(int c = reader.read(); c != -1; c = reader.read()) {
            if (c == '\n') {
               lines.addElement(line);
               line = "";
            } else {
               line += (char)c;
            }
         }
         reader.close();
      } catch (IOException e) {
         System.out.println("=>\t loadTexts " + name + ": " + e);
      }
      String[] texts = new String[lines.size()];
      lines.copyInto(texts);
      return texts;
   }

   public static int readInt(byte[] data, int offset) {
      // Big-endian; masking each byte with 255 stops sign extension, so bytes 0, 0, 1, 0xFF give
      // 511.
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   public static void drawRect(Graphics graphics, int color, int x, int y, int width, int height) {
      graphics.setColor(color);
      graphics.drawRect(x, y, width, height);
   }

   // fills width pixels from x by repeating srcWidth pixels of the image from srcX
   public static void drawImageRegion(Graphics graphics, Image image, int x, int y, int width, int height, int srcX, int srcWidth, int srcY, int transform) {
      // Example: width 50 and srcWidth 20 draw strips at x, x + 20 and x + 40, the last cut to 10
      // pixels by the min.
      for(int left = x; left < x + width; left += srcWidth) {
         graphics.drawRegion(image, srcX, srcY, Math.min(srcWidth, x + width - left), height, transform, left, y, Graphics.TOP | Graphics.LEFT);
      }
   }
}
