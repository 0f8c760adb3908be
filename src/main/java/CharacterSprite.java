/*
 * Loads a per-type sheet image and cuts it into a body frame and two smaller part frames whose
 * sheet rectangles are fixed for types 1 to 4. paint draws the body at GameConfig's per-type
 * offsets, then at most one part on top of it, chosen by partMode. setType must run before paint,
 * because it loads the image and builds the frames that paint reads. Any other type gets no frames
 * and is painted as the whole sheet.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CharacterSprite
{
	private Image image;
	
	private SpriteFrame mainPart;	
	private SpriteFrame topPart;
	private SpriteFrame bottomPart;
	
	/**
	 * 0 draws the body only, 1 adds the top part and 2 adds the bottom part; any other value also
	 * draws the body only.
	 */
	private int partMode = 0;
	private int type;
	
	/**
	 * If the image fails to load, image stays null and the trace is printed, but the frames below
	 * are still built from it.
	 */
	public void setType(int newType)
	{
		type = newType;
		image = null;
		
		try
		{			
			image = Image.createImage(GameConfig.CHARACTER_IMAGE_PREFIX + type + ".png");			
		} 					
		catch (IOException ioex) 
		{
			ioex.printStackTrace();
		}
		
		// Cleared first so that a type outside 1 to 4 leaves all three parts null and does not
		// keep frames from the previous type.
		mainPart = null;
		topPart = null;
		bottomPart = null;

		switch (type)
		{
			// The body sits at the sheet's left edge, and the two parts are stacked one pixel to
			// its right with a one-pixel gap between them; for type 1 the body spans x 0 to 62,
			// the parts start at x 64, the top covers y 0 to 27 and the bottom starts at y 29.
			case 1:
				mainPart = new SpriteFrame(image, 0, 0, 63, 78, Sprite.TRANS_NONE);
				topPart = new SpriteFrame(image, 64, 0, 30, 28, Sprite.TRANS_NONE);
				bottomPart = new SpriteFrame(image, 64, 29, 30, 28, Sprite.TRANS_NONE);
				break;
			case 2:
				mainPart = new SpriteFrame(image, 0, 0, 68, 68, Sprite.TRANS_NONE);
				topPart = new SpriteFrame(image, 69, 0, 24, 24, Sprite.TRANS_NONE);
				bottomPart = new SpriteFrame(image, 69, 25, 24, 24, Sprite.TRANS_NONE);
				break;
			case 3:
				mainPart = new SpriteFrame(image, 0, 0, 48, 60, Sprite.TRANS_NONE);
				topPart = new SpriteFrame(image, 49, 0, 32, 30, Sprite.TRANS_NONE);
				bottomPart = new SpriteFrame(image, 49, 31, 32, 30, Sprite.TRANS_NONE);
				break;
			case 4:
				mainPart = new SpriteFrame(image, 0, 0, 61, 68, Sprite.TRANS_NONE);
				topPart = new SpriteFrame(image, 62, 0, 28, 28, Sprite.TRANS_NONE);
				bottomPart = new SpriteFrame(image, 62, 29, 28, 28, Sprite.TRANS_NONE);
				break;
		}
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setPartMode(int mode)
	{
		partMode = mode;
	}
	
	/**
	 * Only this field is cleared; the SpriteFrame objects built by setType keep their own
	 * reference to the image.
	 */
	public void releaseImage()
	{
		image = null;
	}
	
	/**
	 * Both the frame path and the whole-sheet path index the BODY_OFFSET tables by type, so every
	 * type passed to setType needs an entry there.
	 */
	public void paint(Graphics g, int offsetX, int offsetY)
	{		
		if (type >= 1 && type <= 4)
		{			
			mainPart.paintFrame(g, offsetX + GameConfig.BODY_OFFSET_X[type], offsetY + GameConfig.BODY_OFFSET_Y[type]);		
			switch (partMode)
			{
				case 0:				
					break;					
				case 1:
					// PART_OFFSET tables start at type 1, hence type - 1; BODY_OFFSET tables are
					// indexed by type itself.
					topPart.paintFrame(g, offsetX + GameConfig.BODY_OFFSET_X[type] + GameConfig.PART_OFFSET_X[type - 1],
										  offsetY + GameConfig.BODY_OFFSET_Y[type] + GameConfig.PART_OFFSET_Y[type - 1]);
					break;
				case 2:
					bottomPart.paintFrame(g, offsetX + GameConfig.BODY_OFFSET_X[type] + GameConfig.PART_OFFSET_X[type - 1], 
											 offsetY + GameConfig.BODY_OFFSET_Y[type] + GameConfig.PART_OFFSET_Y[type - 1]);
					break;
			}
		}
		else
		{
			// Other types draw the whole sheet, but type must still be a valid BODY_OFFSET index.
			g.drawImage(image, offsetX + GameConfig.BODY_OFFSET_X[type], offsetY + GameConfig.BODY_OFFSET_Y[type], 0);
		}
	}
}
