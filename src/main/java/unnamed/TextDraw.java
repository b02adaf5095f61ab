/*
 * Draws white strings, top-anchored, on the Graphics that paint stores in the shared static field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextDraw {
   public static Graphics graphics;

   public static void drawText(String text, int x, int y, int anchor) {
      graphics.setColor(0xFFFFFF);
      graphics.drawString(text, x, y, anchor | Graphics.TOP);
   }
}
