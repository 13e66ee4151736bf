package newpackage;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Parking extends MIDlet
{
   /**
    * Created once on the first start; pauseApp reads it only in state 5, which startMainApp never
    * sets itself.
    */
   private MainCanvas canvas;
   public boolean isStart;

   public void startMainApp()
   {
      try
      {

         // The isStart guard keeps a resume after pause from building a second canvas and thread.
         if (!isStart)
         {
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
            isStart = true;
         }
      }
      catch (Exception e)
      {
      }
   }

   protected void startApp()
   {
     startMainApp();
   }

   protected void pauseApp()
   {
      try
      {

         // Only state 5 is paused; every other state is left running as is.
         if (GameConfig.state == 5)
         {
            GameConfig.state = 14;
            // Turns the stored start time into time already spent, for later resumption.
            canvas.levelStartTime = System.currentTimeMillis()-canvas.levelStartTime;
            canvas.stopThread();
            canvas.saveState();
            canvas.releaseResources();
            canvas.resumeTimers();
         }
      }
      catch (Exception e){}
   }

   protected void destroyApp(boolean b)
   {

   }

   public void constructorMainApp()
   {
   }
}
