/*
 * Pairs a player's server id with the name shown for them.
 */
package unnamed;

public final class Player {
   public int id;
   public String name;

   public Player(int id, String name) {
      this.id = id;
      this.name = name;
   }
}
