package unnamed;

public final class GameConstants {
   public static int userId;
   // there is no login screen
   public static String userName = "Player";
}
