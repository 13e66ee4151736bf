package newpackage;

import java.util.Random;

public final class GameState
{
   public static boolean
          active = true;
   static int frameCount, level;
   static float speedScale;
   static float spawnRate;
   public static Random
          rng =new Random();
   public static int 
          mode;

  public static boolean randomBoolean()
  {
    // Uses a fresh generator per call, not the shared rng.
    Random r = new Random();

    // Math.abs folds the remainder -1 onto 1, so rnum is always 0 or 1.
    int rnum = Math.abs(r.nextInt() % 2);

   /*-----------------------------
    * Boolean Equivalence use i/0
    * - 1 = TRUE
    * - 0 = FALSE
    *-----------------------------*/
    return ((0 >= rnum) ? 0 : 1) == 1 ? true : false;
  }
}
