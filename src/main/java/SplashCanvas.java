/*
 * A canvas animation driven by its own thread, which repaints it synchronously about every 83 ms.
 * paint both draws the current state and advances the state machine, so every state change happens
 * during a paint call. Still states count down a frame timer. The sliding reveal advances a slide
 * position up to a limit taken from the sprite's width. The loading state builds the next
 * GameCanvas partway through, and the last state stops the thread and hands the display to that
 * canvas.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash sequence stepped by its own thread: states 0 and 1 show still images, 2 loads sp3, 3
 * slides it open, 4 shows the loading bar, 5 switches to GameCanvas.
 */
public class SplashCanvas extends Canvas  implements Runnable
{
	private Random random;
	
	private int state;
	/**
	 * Nine frames at 83 ms each hold a still for about 747 ms.
	 */
	private final int stillFrames = 9;
	private Image[] images = new Image[4];
	
	private int spriteWidth;
	private int spriteHalfHeight;
	private int frameCounter = 0;
	
	private int loadBarOffset = 15;			
	private int spriteX;		
	private int slideLimit;	
	
	/**
	 * Sparks 0 to 11 lie in the band y 0 to 67; sparks 12 to 15 lie in the band y 102 to 135.
	 */
	private int[] sparkX = new int[16];		
	private int[] sparkY = new int[16];		
	private int slide = 0;
	private int timer = 0;			
	private boolean running = true;					
	
	private Canvas nextScreen;				
	
	public SplashCanvas()
	{
		setFullScreenMode(true);
		timer = stillFrames;				
		loadImage(0);				
		state = 0;			
	
		random = new Random( System.currentTimeMillis() );
		for (int i = 0; i < 12; i++)
		{
			sparkX[i] = randomInt(176);
			sparkY[i] = randomInt(68);
		}
		
		// Decrementing i makes the loop's i++ retry the same index with fresh random values.
		for (int i = 12; i < 16; i++)
		{
			sparkX[i] = randomInt(176);
			sparkY[i] = randomInt(136);
			// retry until the spark lies in the lower part of the screen
			if (sparkY[i] < 102)
				i--;			
		}
		new Thread(this).start();
	}
	
	private void loadImage(int index)
	{
		try
		{
			images[index] = Image.createImage("/sp" + index + ".png");
		}
		catch (Exception ex)
		{
		}
	}
	
	private void clearImages()
	{
		for (int i = 0; i < 4; i++)
		{
			images[i] = null;
		}
	}
	
	/**
	 * slide must reach exactly slideLimit; drawSlide clamps it with Math.min, so it always does.
	 */
	private void checkSlideDone()
	{
		if (slide == slideLimit)
		{			
			state++;
			timer = 0;
			frameCounter = 0;
		}
	}
	
	/**
	 * The backdrop is drawn in two-pixel bands from y 102, with blue rising five times faster than
	 * red and green and capped at 255. Both sprite draws fall in the same clip rectangle at y 68:
	 * the first shows the image's upper half, and the second, drawn after the glowing bar at
	 * spriteX + slide, shows its lower half.
	 */
	private void drawSlide(Graphics g)
	{	
		fillRectColor(g, 0, 0, 176, 204, 0);
		for (int i = 0; i < 102; i++)
		{
			g.setColor(i, i, Math.min(255, i * 5));		
			g.drawLine(0, i * 2 + 102, 176, i * 2 + 102);		
			g.drawLine(0, i * 2 + 102 + 1, 176, i * 2 + 102 + 1);
		}
		
		g.setClip(spriteX, 68, spriteWidth, spriteHalfHeight);		
		g.drawImage(images[3], spriteX, 68, 0);
		
		for (int i = 0; i < 3; i++)
		{
			g.setColor(255 - i * 20, 255 - i * 20, 140 - i * 30);
			g.drawLine(slide + i + spriteX, 68, slide +i + spriteX, 68 + spriteHalfHeight - 5);
			g.drawLine(slide - i + spriteX, 68, slide -i + spriteX, 68 + spriteHalfHeight - 5);
		}
		
		g.drawImage(images[3], spriteX, 68 - spriteHalfHeight, 0);
		g.setClip(0, 0, 176, 204);
		
		// slide advances 7 pixels per frame; for a 100-pixel-wide sprite the limit is 96, which is
		// reached on the 14th frame (91 after 13 frames, then clamped to 96).
		slide = Math.min(slide + 7, slideLimit);

		g.setColor(GameConfig.COLOR_WHITE);
		for (int i = 0; i < 16; i++)
		{
			drawSpark(g, sparkX[i], sparkY[i], 1);		
		}
		
		// One randomly chosen spark is redrawn as a larger cross each frame to make it twinkle.
		int randInt = randomInt(16);
		drawSpark(g, sparkX[randInt], sparkY[randInt], 2);
		
		g.setClip(0, 0, 176, 204);			
	}
	
	/**
	 * Draws count segments, each 2 pixels wide and 3 pixels apart; at count 33, the largest passed
	 * before the state changes, the last one starts at x 133, inside the outline that ends at x
	 * 138.
	 */
	private void drawLoadingBar(Graphics g, int count)
	{	
		g.setColor(0xE4DC04);
		g.drawRoundRect(37, 204 - loadBarOffset, 101, 6, 2, 2);
		for (int i = 0; i < count; i++)
		{
			g.setColor(250 - i * 7, 150 + i * 3, i * 3);
			g.fillRect(37 + 3 * i + 2, 204 - loadBarOffset + 2, 2, 3);
		}
		
		g.setColor(0x00FF00);
		g.drawString("数据载入中...", 88, 204 - loadBarOffset - 32, Graphics.TOP | Graphics.HCENTER);
	}
	
	private void drawSpark(Graphics g, int x, int y, int size)
	{
		if (size == 1)
		{
			g.drawLine(x, y, x, y);	
		}
		else if (size == 2)
		{
			g.drawLine(x - size, y, x + size, y);	
			g.drawLine(x, y - size, x, y + size);
			g.drawRect(x -1, y - 1, size, size);
		}
	}
	
	/**
	 * paint is called once per frame by the thread, so each timer and counter step here equals one
	 * 83 ms frame.
	 */
	protected void paint(Graphics g)
	{
		switch (state)
		{
			case 0:	
				fillRectColor(g, 0, 0, 176, 204, GameConfig.COLOR_WHITE);
				g.drawImage(images[0], 88, 102, Graphics.VCENTER | Graphics.HCENTER);
				
				timer = Math.max(0, timer-1);				
				if (timer == 0)
				{					
					clearImages();						
					loadImage(1);								
					loadImage(2);			
					timer = stillFrames;
					state = 1;
				}								
				break;
			case 1:
				fillRectColor(g, 0, 0, 176, 204, GameConfig.COLOR_WHITE);
			
				// images[1] is shifted up and left from (58, 68) by two thirds of its own width
				// and height.
				g.drawImage(images[1], 58 - images[1].getWidth() * 2 / 3, 68 - images[1].getHeight() * 2 / 3, Graphics.TOP | Graphics.LEFT);
				g.drawImage(images[2], 88, 102 + images[2].getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				timer = Math.max(0, timer-1);
				
				if (timer == 0)
				{					
					clearImages();									
					state = 2;
				}
				break;
			// This state only loads and measures sp3 and draws nothing; spriteX centres the sprite
			// in the 176-pixel width.
			case 2:							
				loadImage(3);				
				spriteWidth = images[3].getWidth();					
				spriteHalfHeight = images[3].getHeight() / 2;
						
				spriteX = (176 - spriteWidth) / 2;		
					
				slideLimit = spriteWidth - 4;
				
				timer = stillFrames;
				state++;

				break;
			case 3:
				drawSlide(g);				
				checkSlideDone();
				break;
			case 4:
				fillRectColor(g, 0, 0, 176, 204, 0);

				drawLoadingBar(g, frameCounter);			
				frameCounter++;
				
				// GameCanvas is built here, 20 frames before the switch at 34.
				if (frameCounter == 14)
				{
					nextScreen = new GameCanvas();
				}
				
				if (frameCounter == 34)
				{					
					state++;
				}
				break;
			// Clearing running ends the run loop, and moving to state 6 makes any later paint fall
			// through the switch and do nothing.
			case 5:	
				clearImages();					
				images = null;
				sparkX = null;
				sparkY = null;
				running = false;
				System.gc();
				
				state++;				
				
				// The display is looked up through the static instance set by GMIDlet's
				// constructor.
				Display.getDisplay(GMIDlet.instance).setCurrent(nextScreen);
				break;
		}
	}
	
	public void run()
	{
		long beginTime;		
		int frameMillis = 83;		
		
		while (running)
		{
			Thread.yield();
			beginTime = System.currentTimeMillis();
			
			repaintNow();
			
			// busy-wait until the frame time has passed (or the clock went backwards)
			long mills;
			do 
			{
				Thread.yield();
				mills = System.currentTimeMillis() - beginTime;	
			} 
			while (mills < frameMillis && mills >= 0);		
		}
	}
	
	/**
	 * serviceRepaints blocks until paint has finished, so the frame time measured in run includes
	 * the painting.
	 */
	private void repaintNow()
	{
		repaint();
		serviceRepaints();
	}
	
	private int randomInt(int bound)
	{
		// clear the sign bit so the result is never negative
		return (random.nextInt() << 1 >>> 1) % bound;
	}
	
	/**
	 * The previous colour is restored, so a colour set by the caller survives the fill.
	 */
	public void fillRectColor(Graphics g, int x, int y, int w, int h, int c) 
	{
		int color = g.getColor();
		g.setColor(c);
		
		g.fillRect(x, y, w, h);
		g.setColor(color);
	}
}
