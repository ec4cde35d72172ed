package unnamed;

public interface Controller {
   void clear();

   void setPosition(int x, int y);

   void setMode(int mode);

   void setLevel(int level);

   void advance();

   boolean hasKey(int key);
}
