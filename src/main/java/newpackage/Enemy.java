package newpackage;

public final class Enemy
{
   float x, y;
   float depth, weight;
   float dx, dy;
   int type;

   /**
    * Sets position, per-frame movement and type; depth and weight keep their values.
    */
   final void init(float x, float y, float dx, float dy, int type)
   {
      this.x = x;
      this.y = y;
      this.dx = dx;
      this.dy = dy;
      this.type = type;
   }
}
