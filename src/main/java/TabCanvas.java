/*
 * Draws a row of tabs and the selected tab's page into an off-screen image, and paint only copies
 * that image to the full-screen canvas. setupCanvas or setupWithOverlay must run first to size the
 * buffer and pick the font; addTab then appends TabPage objects to the tabs vector, and the first
 * one added starts selected. Key presses either move within the current page's content and redraw
 * the page area through drawFooter, or change tabs through selectTab, which updates each page's
 * state and redraws both the tab bar and the page. The pound key and two raw key codes switch the
 * display to the current tab's List, and fire is passed to owner when it is set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class TabCanvas extends Canvas {

    private Display	display;           // The display

    private int	mode;              // Mode passed on to each new page

    private int width;              // Canvas width in pixels

    private int height;             // Overall height in pixels
    
    private int	lineHeight;        // Height in pixels of a text line

    private int firstVisible = 0;   // First visible tab

    /**
     * Extra tab bar height so a taller overlay icon fits; zero until setupWithOverlay sets it.
     */
    private int yOffset = 0;

    public int		current	= 0;	// Index of current selected tab

    /**
     * TabPage objects in display order; current and firstVisible index into this vector.
     */
    private Vector tabs;

    private Font font;

    /**
     * Off-screen buffer that every drawing step writes to through g.
     */
    private Image image;

    private Graphics g;

    /**
     * Icon source for tabs; when null, tabs are drawn with text only.
     */
    private TabPage overlay;

    /**
     * Receives fire presses; while null, fire is ignored.
     */
    public  Main owner;


    /**
     * The overlay created here is replaced by setupCanvas, which sets it to null.
     */
    public TabCanvas() {
        super.setFullScreenMode(true);
        tabs = new Vector();
        overlay = new TabPage();
    }


    /**
     *  Setup the display.
     */
    public final void setupCanvas (Display display, int mode, int footPixels) {

        // Reset state variables
        this.display = display;
        this.mode = mode;
        overlay = null;

        // Determine width/height
        width = getWidth();
        // footPixels is added to the reported height, so the buffer and page area reach that many
        // pixels past getHeight().
        height = getHeight() + footPixels;

        // Get font and offset
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();

        // A new buffer loses earlier drawing, so tabs that already exist are redrawn below.
        image = Image.createImage(width, height);
        g = image.getGraphics();

        // drawFooter reads the current tab, so nothing is drawn until at least one tab exists.
        if (tabs.size() > 0) {
            drawTabs();
            drawFooter();
        }
    }


    public final void setupWithOverlay (Display display, int mode, int footPixels, TabPage overlay) {
        setupCanvas(display, mode, footPixels);
        this.overlay = overlay;
        // Example: an overlay 20 pixels high with lineHeight 14 gives yOffset 7, deepening the tab
        // bar to fit the icon.
        if (overlay != null && overlay.getHeight() > lineHeight)
            yOffset = (overlay.getHeight() - lineHeight) + 1;
    }


    public final void addTab(String title, List screen, int type, TabPage overlay) {
        // The page gets the buffer height minus the bar and 2 pixels; height 320, lineHeight 14
        // and yOffset 0 give 304.
        TabPage tp = new TabPage (this, title, type, screen, width,
                            height - lineHeight - yOffset - 2, 1, 999, mode);

        tp.state = 0;

        tp.content.overlay = overlay;

        // The first tab starts selected, which matches the initial current value of 0.
        if (tabs.size() == 0)
            tp.state = 1;

        tabs.addElement(tp);
        // Relies on g, width and height from setupCanvas, so setup must be called before any tab
        // is added.
        drawFooter();
        drawTabs();
    }


    public final TabPage getTab (int which) {
        return (TabPage)tabs.elementAt (which);
    }


    /**
     * Past the last tab, selection wraps to the first.
     */
    private void selectNext() {
        if (current < getTabCount() - 1)
            selectTab (current + 1);
        else selectTab (0);
    }


    public final void selectTab (int which) {

        // Out-of-range indexes are ignored, so nothing changes and nothing is redrawn.
        if (which > -1 && which < getTabCount()) {

            // Scrolling left happens here; scrolling right happens in drawTabs when the selected
            // tab runs past the edge.
            if (which < firstVisible)
                firstVisible = which;

            // Set new current tab
            getTab(current).state = 0;
            current = which;
            getTab(current).state = 1;

            drawFooter();
            drawTabs();
        }
    }


    /**
     * Before the first tab, selection wraps to the last.
     */
    private void selectPrevious() {
        if (current > 0)
            selectTab (current - 1);
        else selectTab (getTabCount() - 1);
    }


    public final int getTabCount() {
        return tabs.size();
    }


    /**
     * Draw the tabs.
     */
    private void drawTabs() {

        int		offs	= 0;
        int idx = 0;
        int w = 0;
        int h = 0;

        TabPage p = null;
        String str = null;
        boolean		curSeen	= false;

        // Bar background; its height grows with yOffset.
        g.setColor(0xdfdfdf);
        g.fillRect(0, 0, width, lineHeight + 3 + yOffset);

        // Separator line below the tab bar
        g.setColor(0x000000);
        g.drawLine(0, lineHeight + 3 + yOffset, width + 3, lineHeight + 3 + yOffset);

        // Draw and count tabs
        while ((offs < width || ! curSeen) && (firstVisible + idx) < tabs.size()) {
            // Drawing continues past the right edge until the selected tab has been drawn, so the
            // check after the loop can tell whether it overflowed.
            p = getTab(firstVisible + idx);
            
            // Is there an icon?
            int im = (overlay != null && p.index > -1 && p.index < overlay.getCount()) ? overlay.getWidth() + 1 : 0; 
            str = p.title;

            if (font.stringWidth (str) >= width - 10 - im)
            {
                // A title that is too wide keeps a prefix, then ".." and its last two characters;
                // chars shrinks until the whole string fits in width - 10 - im, e.g. "abcdefghij"
                // becomes "abcd..ij" when only four leading characters fit.
                int chars = str.length() - 3;

                while (chars >= 0 && font.substringWidth (str, 0, chars) > width - 10 - im - font.stringWidth ("..".concat(str.substring (str.length() - 2))))
                    chars--;

                str = str.substring (0, chars) + "..".concat (str.substring (str.length() - 2));
            }

            // The frame adds 5 pixels to w, and the next tab starts w + 6 further on, leaving a
            // 1-pixel gap between tabs.
            w = font.stringWidth (str) + im + 2;
            h = lineHeight + yOffset;

            g.setFont (font);

            // Side frame
            if (p.state == 1) {
                curSeen = true;
                g.setColor (0x000000);
                // The selected tab starts at y 0 and its fills reach the separator row, so the
                // white text area covers the line and joins the tab to the page.
                g.fillRect (offs + 1, 0, w + 5, h + 4);

                // Tab frame
                g.setColor (0x969600);
                g.fillRect (offs + 2, 1, w + 3, h + 3);

                // Text background
                g.setColor (0xFFFFFF);
                g.fillRect (offs + 3, 2, w + 1, h + 2);

                // Text color
                g.setColor (0x000000);
            }
            else if (p.state == 0) {
                // Side frame
                g.setColor (0x000000);
                // Other states start 2 pixels lower and leave the separator black beneath them;
                // states 5, 3, 2 and 4 differ only in their frame and text colours.
                g.fillRect (offs + 1, 2, w + 5, h + 2);

                // Tab frame
                g.setColor (0xaaaaaa);
                g.fillRect (offs + 2, 3, w + 3, h);

                // Text background
                g.setColor (0xe1e1e1);
                g.fillRect (offs + 3, 4, w + 1, h - 1);

                // Text color
                g.setColor (0x000000);
            }
            else if (p.state == 5) {
                // Side frame
                g.setColor (0x000000);
                g.fillRect (offs + 1, 2, w + 5, h + 2);

                // Tab frame
                g.setColor (0xaa0000);
                g.fillRect (offs + 2, 3, w + 3, h);

                // Text background
                g.setColor (0xe1e1e1);
                g.fillRect (offs + 3, 4, w + 1, h - 1);

                // Text color
                g.setColor (0xfa5050);
            }
            else if (p.state == 3) {
                // Side frame
                g.setColor (0x000000);
                g.fillRect (offs + 1, 2, w + 5, h + 2);

                // Tab frame
                g.setColor (0x0000aa);
                g.fillRect (offs + 2, 3, w + 3, h);

                // Text background
                g.setColor (0xe1e1e1);
                g.fillRect (offs + 3, 4, w + 1, h - 1);

                // Text color
                g.setColor (0x0000aa);
            }
            else if (p.state == 2) {
                // Side frame
                g.setColor (0x000000);
                g.fillRect (offs + 1, 2, w + 5, h + 2);

                // Tab frame
                g.setColor (0xaa00aa);
                g.fillRect (offs + 2, 3, w + 3, h);

                // Text background
                g.setColor (0xe1e1e1);
                g.fillRect (offs + 3, 4, w + 1, h - 1);

                // Text color
                g.setColor (0xaa00aa);
            }
            else if (p.state == 4) {
                // Side frame
                g.setColor (0x000000);
                g.fillRect (offs + 1, 2, w + 5, h + 2);

                // Tab frame
                g.setColor (0x0000aa);
                g.fillRect (offs + 2, 3, w + 3, h);

                // Text background
                g.setColor (0xe1e1e1);
                g.fillRect (offs + 3, 4, w + 1, h - 1);

                // Text color
                g.setColor (0x0000aa);
            }

            // And print the string
            g.drawString (str, offs + im + 3, 3 + yOffset, Graphics.LEFT | Graphics.TOP);

            // Render icon
            if (overlay != null && p.index > -1 && p.index < overlay.getCount())
                overlay.drawIcon (g, p.index, offs + 4, 4);

            // offs tracks the left edge of the next tab, and idx counts the tabs drawn.
            offs += w + 6;
            idx++;             
        } // while

        // Shift view 1 right at end               
        if (p.state == 1 && offs >= width) { 
            // When the last tab drawn is the selected one and reaches the edge, the view shifts
            // one tab right and everything is redrawn, repeating while this still holds.
            firstVisible++;
            drawTabs();
        }            

        // Only the tab bar is refreshed; h comes from the last tab drawn.
        repaint (0, 0, width, h + 6);
    }


    private void drawFooter() {
        // The page starts one pixel below the separator line at lineHeight + yOffset + 3.
        getTab(current).content.draw(g, 0, lineHeight + yOffset + 4);

        // Draw menu indicator
        g.setColor (235, 100, 0);
        g.drawLine (width - 14, height - 7, width - 9, height - 7);
        g.drawLine (width - 13, height - 6, width - 10, height - 6);
        g.drawLine (width - 12, height - 5, width - 11, height - 5);

        // Refreshes only the page area below the tab bar.
        repaint(0, lineHeight + yOffset + 4, width,
                        height - lineHeight - yOffset - 4);
    }


    private void showDisplayable (Displayable screen) {
        display.setCurrent (screen);
    }


    public final void paint(Graphics g) {
        g.drawImage(image, 0, 0, 0);
    }


    /**
     *  Repaint and pass through keys to active text view.
     */
    public final void keyPressed (int keyCode) {

        // Up-key, go up the list
        if (getGameAction(keyCode) == Canvas.UP || keyCode == Canvas.KEY_NUM2 || keyCode == -13) {
            // Each check returns when it matches, so a key is handled by the first test it passes.
            getTab(current).content.up();
            drawFooter();
            return;
        }

        // Down-key, go down the list
        if (getGameAction(keyCode) == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 || keyCode == -14) {
            getTab(current).content.down();
            drawFooter();
            return;
        }

        // Left-key, shift to left tab
        if (getGameAction(keyCode) == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            selectPrevious();
            return;
        }

        // Right-key, shift to right tab
        if (getGameAction(keyCode) == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            selectNext();
            return;
        }

        // Num 1, move to start of page
        if (keyCode == Canvas.KEY_NUM1) {
            getTab(current).content.home();
            drawFooter();
            return;
        }

        // Num 7, move to end of page
        if (keyCode == Canvas.KEY_NUM7) {
            getTab(current).content.end();
            drawFooter();
            return;
        }

        // Num 3, move one page up
        if (keyCode == Canvas.KEY_NUM3) {
            getTab(current).content.pageUp();
            drawFooter();
            return;
        }

        // Num 9, move one page down
        if (keyCode == Canvas.KEY_NUM9) {
            getTab(current).content.pageDown();
            drawFooter();
            return;
        }

        // See if soft-button was pressed
        if (keyCode == Canvas.KEY_POUND || keyCode == -7 || keyCode == -4) {
            // The pound key and raw codes -7 and -4 hand the display to the current tab's List
            // screen.
            showDisplayable (getTab(current).screen);
            return;
        }

        // See if fire was pressed
        if (getGameAction(keyCode) == Canvas.FIRE && owner != null) {
            // Keys that match no test fall through and do nothing.
            owner.handleFire(this);
        }

    } // keyPressed


    /**
     *  Treat repeated keys as new presses.
     */
    public final void keyRepeated (int keyCode) {
        // Holding a key repeats its action, scrolling or switching tabs continuously.
        keyPressed(keyCode);
    }

}
