/*
 * Holds one car's position, heading, motion tuning and race counters; place resets it at a spot
 * and heading, and turn keeps the heading normalized.
 */
package newpackage;

public final class PlayerCar
{
   float
         x, y,

         angle, wheelAngle = 5f,
         accel = 0.001f, friction = 0.0005f,
         gravity, velocity,
         maxSpeed = 0.02f, drag,
         glowPulse, glowPulseStep = 0.05f,
         brake, velX, velY,
         throttle, damping = 0.1f;
   boolean
         isMoving, isVisible, glowOn;
   int
         gear, lapCount,
         checkpoint, score = 0,
         timer, frame, damage, blastFrame = 7;
   MainCanvas
         canvas;

   public PlayerCar(final MainCanvas canvas)
   {
        this.canvas = canvas;
   }

   final void place(final float x, final float y, final float angle)
   {
      this.x = x;
      this.y = y;
      this.angle = angle;
      // Turning by zero only normalizes the given angle and sets frame to match it.
      turn(0);
      velocity = 0;
      // Starts a direction vector of length 0.01 along the heading; angle 90 gives velX about 0,
      // velY 0.01.
      velX = (float)(Math.cos(Math.toRadians(this.angle)) * 0.01);
      velY = (float)(Math.sin(Math.toRadians(this.angle)) * 0.01);
      timer = 100;
      isMoving = false;
      isVisible = true;
      lapCount = 0;
      checkpoint = 0;
      score = 0;
      timer = 10;
      gear = 0;
      damage = 0;
      blastFrame = 7;
   }

   /**
    * Turns by degrees, keeping angle in 0..360, and picks the one of the 166 frames that faces it.
    */
   final void turn(final float degrees)
   {
      // The double modulo handles negatives: 10 turned by -30 gives -20, then 340.
      angle = ((angle + degrees) % 360 + 360) % 360;
      frame = (int)(angle * 166 / 360) % 166;
   }
}
