/*
 * MIDlet entry point: the constructor publishes itself in a static field and shows the splash
 * canvas, and quit destroys, notifies the platform and clears that field.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet
{
	public static GMIDlet instance = null;

	public GMIDlet()
	{
		instance = this;
		Display.getDisplay(this).setCurrent( new SplashCanvas() );
	}
	
	public void startApp()
	{
	}
	
	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}
	
	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
