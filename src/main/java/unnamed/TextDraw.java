package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextDraw {
   public static Graphics graphics;

   // anchor is a horizontal Graphics anchor: 1 (HCENTER) centres on x
   public static void drawText(String text, int x, int y, int anchor) {
      graphics.setColor(0xFFFFFF);
      graphics.drawString(text, x, y, anchor | Graphics.TOP);
   }
}
