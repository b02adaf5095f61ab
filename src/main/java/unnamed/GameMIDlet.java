package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: shows the canvas and starts its loop.
public final class GameMIDlet extends MIDlet {
   protected final void startApp() {
      MainCanvas canvas = new MainCanvas();
      Display.getDisplay(this).setCurrent(canvas);
      new Thread(canvas).start();
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }
}
