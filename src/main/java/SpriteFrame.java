/*
 * Describes one rectangle of a sheet image together with a transform, and paints just that
 * rectangle at a point. It places a new whole-image Sprite so that the rectangle lands at (x, y)
 * and clips the Graphics to the rectangle. After painting, the clip is reset to 0, 0, 176, 204, so
 * any clip the caller had set is lost.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteFrame 
{
	private Image image;
	
	private int offsetX = 0;
	private int offsetY = 0;	
	private int width = 0;	
	private int height = 0;	
	private int transform = 0;		
	
	public SpriteFrame(Image image, 
			int offsetX, int offsetY, 
			int width, int height, int transform)
	{
		this.image = image;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.transform = transform;
	}

	public void paintFrame(Graphics g, int x, int y)
	{	
		Sprite sprite = new Sprite(image);
		
		switch (transform)
		{
			// For example, with offsetX 64 and x 100 the sprite is placed at 36, so sheet column
			// 64 lands on screen column 100.
			case Sprite.TRANS_NONE:
				sprite.setPosition(x - offsetX, y - offsetY);
				g.setClip(x, y, width, height);
				break;
			case Sprite.TRANS_MIRROR:
				sprite.setPosition(x + offsetX  + width - 1, y - offsetY);
				g.setClip(x, y, width, height);
				break;
			case Sprite.TRANS_ROT180:			
				sprite.setPosition(x + offsetX + width - 1, y + offsetY + height - 1);
				g.setClip(x, y, width, height);
				break;
			// A quarter turn swaps the rectangle's sides, so the clip uses height as its width and
			// width as its height.
			case Sprite.TRANS_ROT90:
				sprite.setPosition(x + offsetY + height, y + offsetX);
				g.setClip(x, y, height, width);			
				break;				
			case Sprite.TRANS_ROT270:				
				sprite.setPosition(x + offsetY + height, y - offsetX);
				g.setClip(x, y, height, width);
				break;
			// No clip is set here, so the whole transformed image is drawn inside whatever clip is
			// already in effect.
			default:
				sprite.setPosition(x - offsetX, y - offsetY);
				break;						
		}
		
		sprite.setTransform(transform);		
		sprite.paint(g);	
		g.setClip(0, 0, 176, 204);
	}
}
