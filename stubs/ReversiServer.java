// Stand-in for the game server, which this project does not rebuild. It serves one client at a time.
// For each join it starts a Reversi game, this user (id 1, black) against its own player (id 2,
// white), applies the moves by the rules and plays its own side by the first legal cell, column by
// column. Run: java stubs/ReversiServer.java [port]
import java.io.*;
import java.net.*;
import java.util.Arrays;

public class ReversiServer {
   // 8 bytes a column: -1 empty, 0 black, 1 white
   static byte[] board = new byte[64];
   static int gameId;
   static DataOutputStream out;
   static ByteArrayOutputStream bytes = new ByteArrayOutputStream();
   static DataOutputStream frame = new DataOutputStream(bytes);

   public static void main(String[] args) throws Exception {
      ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
      System.out.println("ReversiServer listening on port " + server.getLocalPort());
      while (true) {
         try (Socket socket = server.accept()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
               byte[] received = new byte[in.readInt()];
               in.readFully(received);
               if (received[0] == 1) {
                  // [1][int userId][int gameId][header][board][colour 0]
                  Arrays.fill(board, (byte) -1);
                  board[27] = board[36] = 1;
                  board[28] = board[35] = 0;
                  frame.write(new byte[] {1, 0, 0, 0, 1});
                  frame.writeInt(++gameId);
                  frame.write(new byte[] {2, 0, 0, 0, 1});
                  frame.write(received, 2, received.length - 2);
                  frame.writeInt(2);
                  frame.writeUTF("Computer");
                  writeBoard(0);
                  frame.writeByte(0);
                  send();
               } else if (received[1] == 0 && flip(received[2] * 8 + received[3], 0, false) > 0) {
                  int side = move(received[2] * 8 + received[3], 0);
                  for (; side == 1; side = move(first(1), 1)) {
                     Thread.sleep(200);
                  }
                  if (side == -1) {
                     frame.write(new byte[] {2, 1});
                     send();
                  }
               }
            }
         } catch (IOException e) {
            System.out.println("connection closed: " + e);
         }
      }
   }

   // returns the next side, -1 for none
   static int move(int cell, int side) throws IOException {
      flip(cell, side, true);
      board[cell] = (byte) side;
      int next = first(1 - side) >= 0 ? 1 - side : first(side) >= 0 ? side : -1;
      frame.write(new byte[] {2, 0});
      frame.writeInt(gameId);
      frame.write(new byte[] {(byte) (cell / 8), (byte) (cell % 8), 0, 0, 0, (byte) (next + 1)});
      writeBoard(next);
      send();
      return next;
   }

   static int first(int side) {
      int cell = 0;
      while (cell < 64 && flip(cell, side, false) == 0) {
         ++cell;
      }
      return cell < 64 ? cell : -1;
   }

   // counts what a move of side would flip; flips them if apply
   static int flip(int cell, int side, boolean apply) {
      int flipped = 0;
      for (int d = 0; board[cell] == -1 && d < 9; ++d) {
         int dc = d / 3 - 1, dr = d % 3 - 1, c = cell / 8 + dc, r = cell % 8 + dr, count = 0;
         for (; c >= 0 && c < 8 && r >= 0 && r < 8 && board[c * 8 + r] == 1 - side; c += dc, r += dr) {
            ++count;
         }
         if (count > 0 && c >= 0 && c < 8 && r >= 0 && r < 8 && board[c * 8 + r] == side) {
            flipped += count;
            while (apply && count-- > 0) {
               board[(c -= dc) * 8 + (r -= dr)] = (byte) side;
            }
         }
      }
      return flipped;
   }

   static void writeBoard(int next) throws IOException {
      for (int cell = 0; cell < 64; ++cell) {
         frame.writeByte(next == 0 && flip(cell, 0, false) > 0 ? 2 : board[cell]);
      }
   }

   static void send() throws IOException {
      out.writeInt(bytes.size());
      bytes.writeTo(out);
      bytes.reset();
   }
}
