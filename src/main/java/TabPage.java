import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.Sprite;

/**
 *  A tab's page, or a set of square icons drawn before titles and lines.
 */
public final class TabPage {

    public int state;               // 0 not current, 1 current, 2 to 5 set by the owner

    public String title;            // Tab title

    public int index = -1;          // Icon drawn before the title, -1 for none

    public List screen;             // Menu shown by # or a soft key

    public TextView content;        // The page's text view

    private Image icons;            // Icons side by side, or null for an empty set

    private int size;               // Width and height in pixels of one icon


    /**
     *  An empty icon set.
     */
    public TabPage() {
    }


    /**
     *  An icon set from one image holding square icons side by side.
     */
    public TabPage(Image icons) {
        this.icons = icons;
        // Icons are square, so the image height gives both sides of one icon.
        size = icons.getHeight();
    }


    /**
     *  A tab's page; gap and limit go to its text view.
     */
    public TabPage(TabCanvas canvas, String title, int type, List screen,
                   int width, int height, int gap, int limit, int mode) {
        this.title = title;
        // The type becomes the icon index drawn before the title.
        this.index = type;
        this.screen = screen;
        content = new TextView(width, height, gap, limit);
    }


    public final int getWidth() {
        return size;
    }


    public final int getHeight() {
        return size;
    }


    public final int getCount() {
        // Integer division drops a partial icon at the right edge: a 50x16 image holds 3 icons. An
        // empty set has 0.
        return icons == null ? 0 : icons.getWidth() / size;
    }


    /**
     *  Draw icon i with its top-left corner at x, y.
     */
    public final void drawIcon(Graphics g, int i, int x, int y) {
        // No range check: i must be in 0 to getCount() - 1, or the region falls outside the image.
        g.drawRegion(icons, i * size, 0, size, size, Sprite.TRANS_NONE,
                     x, y, Graphics.LEFT | Graphics.TOP);
    }

}
