/*
 * Draws an image through a fresh Sprite on each call, shifting it by refX and refY, transforming
 * it, and painting only a window at the given screen point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * Draws an image as a transformed Sprite, clipped to a region
 * at the given screen position.
 */
public class PositionedSprite {
    private Image image;
    private int refX;
    private int refY;
    private int clipWidth;
    private int clipHeight;
    private int transform;

    public PositionedSprite(Image image, int refX, int refY,
			    int clipWidth, int clipHeight, int transform) {
	this.image = image;
	this.refX = refX;
	this.refY = refY;
	this.clipWidth = clipWidth;
	this.clipHeight = clipHeight;
	this.transform = transform;
    }
	
    public void draw(Graphics g, int screenRefX, int screenRefY) {
	Sprite s = new Sprite(image);
	// Centering the reference pixel makes setTransform rotate or mirror the image about its
	// middle, because a Sprite keeps its reference pixel fixed on screen.
	s.defineReferencePixel(s.getWidth() / 2, s.getHeight() / 2);
	s.setPosition(screenRefX - refX, screenRefY - refY);
	s.setTransform(transform);
	g.setClip(screenRefX, screenRefY, clipWidth, clipHeight);
	s.paint(g);
	// Afterwards the clip becomes a fixed rectangle at the origin, not the clip the caller had.
	g.setClip(0, 0, 128, 149);
    }
}
