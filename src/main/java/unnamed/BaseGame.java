/*
 * Base of a game screen: subclasses draw, tick and turn their state into bytes, while this class
 * keeps the canvas, the players and two message lists. readHeader fills playerIds and players
 * together from a server frame, getOpponent then searches players, and send wraps saveState output
 * for the canvas.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public abstract class BaseGame {
   public MainCanvas canvas;
   public int gameId;
   public Vector messages = new Vector();
   public Vector history = new Vector();
   public byte messageType;
   public int[] playerIds;
   public Player[] players = new Player[0];

   public abstract void update();

   public abstract void render(Graphics graphics);

   public abstract void restart();

   public abstract int saveState(byte[] data, int offset);

   public abstract int loadState(byte[] data, int offset);

   public abstract int restoreState(byte[] data, int offset);

   public abstract byte getTypeId();

   // sends [2][saveState bytes] to the server
   public final void send(byte type) {
      this.messageType = type;
      // saveState writes from index 1 of this 16-byte array and returns its count, so a save may
      // use up to 15 bytes; messageType is set first so the save can depend on it.
      byte[] data = new byte[16];
      data[0] = 2;
      this.canvas.send(data, 1 + this.saveState(data, 1));
   }

   // reads [byte count] and per player [int id][UTF name]; returns the bytes it read
   public final int readHeader(byte[] data, int offset) {
      DataInputStream input = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
      try {
         this.playerIds = new int[input.readByte()];
         this.players = new Player[this.playerIds.length];
         for(int i = 0; i < this.players.length; ++i) {
            this.players[i] = new Player(this.playerIds[i] = input.readInt(), input.readUTF());
         }
         // The result is what the stream consumed: two players named "A" and "Bob" take 1 + (4 + 2
         // + 1) + (4 + 2 + 3) = 17 bytes, each UTF name being a two-byte length and its bytes.
         return data.length - offset - input.available();
      } catch (IOException e) {
         throw new RuntimeException(e.toString());
      }
   }

   // id 0 when there is no other player
   public final Player getOpponent() {
      for(int i = 0; i < this.players.length; ++i) {
         if (this.players[i].id != GameConstants.userId) {
            return this.players[i];
         }
      }
      return new Player(0, "");
   }

   // and in the history when asked
   public final void addMessage(GameMessage message, boolean keep) {
      this.messages.addElement(message);
      if (keep) {
         this.history.addElement(message);
      }
   }
}
