/*
 * Holds one message for the game's lists: text, sender, an int time and a type byte.
 */
package unnamed;

public final class GameMessage {
   public String text;
   public String from;
   public int time;
   public byte type;

   public GameMessage(String text, String from, int time, byte type) {
      this.text = text;
      this.from = from;
      this.time = time;
      this.type = type;
   }
}
