import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 *  A scrolling list of text lines, each after an optional icon.
 */
public final class TextView {

    public TabPage overlay;         // Icon set, may be null

    Vector lines = new Vector();    // Text of each line

    Vector icons = new Vector();    // Icon index of each line, -1 for none

    int first = 0;                  // First shown line

    private int width;              // View width in pixels

    private int height;             // View height in pixels

    private int step;               // Pixels from one line's top to the next

    private int limit;              // Most lines kept

    private Font font;


    public TextView(int width, int height, int gap, int limit) {
        this.width = width;
        this.height = height;
        this.limit = limit;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Line pitch is font height plus gap: height 12 and gap 1 give 13.
        step = font.getHeight() + gap;
    }


    /**
     *  Add a line, dropping the oldest past the limit.
     */
    public final void addLine(String text, int icon) {
        lines.addElement(text);
        // lines and icons are parallel and always change together, so index i means the same line
        // in both.
        icons.addElement(new Integer(icon));
        // Keeps at most limit lines: with 999, adding 1000 leaves "1" to "999". A limit of 0 or
        // less keeps nothing.
        if (lines.size() > limit) {
            lines.removeElementAt(0);
            icons.removeElementAt(0);
        }
    }


    /**
     *  Number of lines that fit in the view.
     */
    private int rows() {
        // Only whole rows count: height 100 and step 13 give 7. A view lower than one step has 0
        // rows.
        return height / step;
    }


    /**
     *  First shown line of the last page.
     */
    private int last() {
        // With 40 lines and 7 rows this is 33; with fewer lines than rows it is 0.
        return Math.max(0, lines.size() - rows());
    }


    public final void draw(Graphics g, int x, int y) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, width, height);
        g.setFont(font);
        g.setColor(0x000000);

        // Stops at the last line when the page is not full.
        int stop = Math.min(lines.size(), first + rows());
        for (int i = first; i < stop; i++) {
            int idx = ((Integer)icons.elementAt(i)).intValue();
            int yy = y + (i - first) * step;

            // Is there an icon?
            int im = (overlay != null && idx > -1 && idx < overlay.getCount()) ? overlay.getWidth() + 1 : 0;
            if (im > 0)
                overlay.drawIcon(g, idx, x + 1, yy);

            g.drawString((String)lines.elementAt(i), x + im + 1, yy, Graphics.LEFT | Graphics.TOP);
        }
    }


    public final void up() {
        first = Math.max(0, first - 1);
    }


    public final void down() {
        // Never scrolls past the point where the last line sits on the bottom row.
        first = Math.min(last(), first + 1);
    }


    public final void home() {
        first = 0;
    }


    public final void end() {
        first = last();
    }


    public final void pageUp() {
        first = Math.max(0, first - rows());
    }


    public final void pageDown() {
        first = Math.min(last(), first + rows());
    }

}
