package newpackage;

public final class Body
{
   float x, y;
   float depth, weight;
   float size, rotation;
   int id;

   /**
    * Sets position, size, rotation and id; depth and weight keep their values.
    */
   final void init(float x, float y, float size, float rotation, int id)
   {
      this.x = x;
      this.y = y;
      this.size = size;
      this.rotation = rotation;
      this.id = id;
   }
}
