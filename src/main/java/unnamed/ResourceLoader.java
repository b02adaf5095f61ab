package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Reads a pak: the int that open is given, then entries, each an int length and that many bytes.
public final class ResourceLoader {
   private static DataInputStream input;

   public static void open(String path, int id) {
      input = new DataInputStream(ResourceLoader.class.getResourceAsStream(path));
      try {
         input.readInt();
      } catch (IOException e) {
         System.out.println("=>\t open " + path + ": " + e);
      }
   }

   public static byte[] readBytes() throws IOException {
      byte[] bytes = new byte[input.readInt()];
      input.readFully(bytes);
      return bytes;
   }

   // every caller gives false; the flag changes nothing
   public static void skip(int count, boolean flag) throws IOException {
      for(int i = 0; i < count; ++i) {
         readBytes();
      }
   }

   public static void close() {
      try {
         input.close();
      } catch (IOException e) {
         System.out.println("=>\t close: " + e);
      }
   }
}
