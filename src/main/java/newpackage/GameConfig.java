package newpackage;

import java.util.Random;

public final class GameConfig
{
   public static boolean
          active = true;
   static int frameCount, level;
   static int screenWidth, screenHeight;
   static float screenWidthF, screenHeightF;
   static boolean soundOn = true;
   static float speedScale;
   static float spawnRate;
   public static Random
          random =new Random();
   public static int 
          state;

  public static boolean randomBoolean()
  {
    // Uses a fresh generator per call, not the shared random.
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
