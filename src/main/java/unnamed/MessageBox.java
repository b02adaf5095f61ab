package unnamed;

public final class MessageBox {
   // the text shown over the screen, null when closed
   public String text;

   public final void show(String text) {
      this.text = text;
   }
}
