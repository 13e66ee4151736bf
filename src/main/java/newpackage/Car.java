package newpackage;

public final class Car
{
   float
         startX, startY,

         angle, wheelAngle,
         accel, friction,
         gravity, velocity,
         maxSpeed, drag,
         brake, velX, velY,
         throttle, damping = 0.1f;
   boolean
         isMoving, isVisible;
   int
         gear, lapCount,
         checkpoint, score = 0,
         timer;
   GameCanvas
         canvas;

   public Car(final GameCanvas canvas)
   {
        this.canvas = canvas;
   }

   final void reset(final float x, final float y, final float angle)
   {
      startX = x;
      startY = y;
      this.angle = angle;
      velocity = 0;
      // Gives a tiny 0.01 unit step along the heading, for example angle 90 gives velX near 0 and
      // velY 0.01.
      velX = (float)(Math.cos(Math.toRadians(this.angle)) * 0.01);
      velY = (float)(Math.sin(Math.toRadians(this.angle)) * 0.01);
      timer = 100;
      isMoving = false;
      isVisible = true;
      lapCount = 0;
      checkpoint = 0;
      score = 0;
      // This second assignment wins, so timer ends at 10, not 100.
      timer = 10;
      gear = 0;
   }
}
