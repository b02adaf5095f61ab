/*
 * Keeps the text labels of a row of commands and draws them spread evenly along y 202.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class CommandBar {
   private Vector labels = new Vector();

   public final void clear() {
      this.labels.removeAllElements();
   }

   // no command has an action: the value is not kept
   public final void add(int textIndex, int value) {
      this.labels.addElement(MainCanvas.strings[textIndex]);
   }

   public final void draw() {
      int count = this.labels.size();
      for(int i = 0; i < count; ++i) {
         // Label i is centred in the i-th of count equal slices of the 176-pixel width: with two
         // labels, at x 44 and 132.
         TextDraw.drawText((String)this.labels.elementAt(i), 176 * (2 * i + 1) / (2 * count), 202, Graphics.HCENTER);
      }
   }
}
