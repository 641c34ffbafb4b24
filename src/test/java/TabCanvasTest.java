/*
 * Starts the MIDlet once in MicroEmulator's headless mode, waits until it and its canvas are
 * reachable, and records the starting tab states and the screen geometry that the assertions use.
 * All tests share that one static MIDlet and canvas, so lines added to a page in one test stay
 * there for later ones. Screens are checked by painting the canvas into an off-screen image and
 * comparing exact pixel colours. Key codes go straight to keyPressed and keyRepeated, and commands
 * straight to Main.commandAction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 *  Runs the MIDlet in MicroEmulator's headless mode and drives its canvas as a user does.
 */
public class TabCanvasTest {

    static Main main;
    static TabCanvas canvas;
    static String startStates = "";
    /**
     * rows is the number of text lines a page shows below the tab bar.
     */
    static int width, lineHeight, rows;

    @BeforeClass
    public static void start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        // Polls up to 100 times, 50 ms apart, about five seconds, until the bridge reports the
        // running MIDlet.
        for (int i = 0; i < 100 && main == null; i++, Thread.sleep(50))
            main = (Main)MIDletBridge.getCurrentMIDlet();
        canvas = (TabCanvas)shown(TabCanvas.class);
        // Read before any test changes them, as one digit per tab.
        for (int i = 0; i < canvas.getTabCount(); i++)
            startStates += canvas.getTab(i).state;
        width = canvas.getWidth();
        lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        // Takes the bar as lineHeight + 2 pixels and each line as lineHeight + 1; with a 320-pixel
        // canvas and lineHeight 15 that is (320 - 15 - 2) / 16 = 18 rows.
        rows = (canvas.getHeight() - lineHeight - 2) / (lineHeight + 1);
    }

    @Before
    public void firstTab() {
        // The canvas is shared, so each test starts from tab 0.
        canvas.selectTab(0);
    }

    static Displayable shown(Class type) throws InterruptedException {
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            Displayable d = Display.getDisplay(main).getCurrent();
            if (type.isInstance(d))
                return d;
        }
        // Reached after about five seconds without that kind of screen being current.
        throw new AssertionError("no " + type.getName() + " shown");
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    static int[] screen() {
        Image image = Image.createImage(width, canvas.getHeight());
        // Painting into an image gives pixels that do not depend on the emulator's own screen.
        canvas.paint(image.getGraphics());
        return pixels(image);
    }

    static int rgb(int x, int y) {
        // Repaints the whole canvas on each call; pixels are stored row by row.
        return screen()[y * width + x];
    }

    /** Rightmost x of a colour in row y of the screen, -1 where it is absent. */
    static int lastX(int y, int colour) {
        int[] screen = screen();
        for (int x = width - 1; x >= 0; x--)
            if (screen[y * width + x] == colour)
                return x;
        return -1;
    }

    static void press(int keyCode) {
        // Game actions such as RIGHT are first turned into this device's key codes with
        // getKeyCode.
        canvas.keyPressed(keyCode);
    }

    @Test
    public void startShowsTheCanvasWithTheFirstTabCurrent() throws Exception {
        assertEquals(4, canvas.getTabCount());
        // Tab 0 is in state 1 and the other three are in state 0.
        assertEquals("1000", startStates);
    }

    @Test
    public void tabBarDrawsStatesIconsShortTitlesAndKeepsTheCurrentTabInView() {
        // Set before painting, so the bar draws this tab's frame in its state-5 colour.
        canvas.getTab(1).state = 5;
        canvas.selectTab(0);
        assertEquals(0x969600, rgb(2, 1));              // current tab's frame
        assertEquals(0xE02020, rgb(4, 4));              // icon 0 before "Status"
        assertTrue(lastX(3, 0xAA0000) > 0);             // frame of a tab in state 5

        // The long title is cut to fit, ending with ".." and its last two characters
        canvas.selectTab(1);
        int right = lastX(1, 0x969600);
        assertTrue(right > 0 && right < width - 2);
        String title = canvas.getTab(1).title;
        // For this title the tail is "..ar".
        String tail = "..".concat(title.substring(title.length() - 2));
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Image expected = Image.createImage(font.stringWidth(tail), lineHeight);
        Graphics g = expected.getGraphics();
        g.setFont(font);
        g.setColor(0x000000);
        g.drawString(tail, 0, 0, Graphics.LEFT | Graphics.TOP);
        int[] want = pixels(expected), screen = screen();
        for (int i = 0; i < want.length; i++)
            assertEquals(want[i], screen[(3 + i / expected.getWidth()) * width + right - 3 - expected.getWidth() + i % expected.getWidth()]);

        // The last tab starts beyond the bar: the bar shifts until it is whole
        canvas.selectTab(3);
        right = lastX(1, 0x969600);
        assertTrue(right > 0 && right < width - 2);
    }

    @Test
    public void rightAndLeftSwitchTabsAndWrap() {
        int[] keys = { canvas.getKeyCode(Canvas.RIGHT), Canvas.KEY_NUM6, Canvas.KEY_NUM6,
                       canvas.getKeyCode(Canvas.RIGHT), canvas.getKeyCode(Canvas.LEFT), Canvas.KEY_NUM4 };
        // Traced from tab 0: RIGHT to 1, 6 to 2, 6 to 3, RIGHT wraps to 0, LEFT wraps to 3, 4 to
        // 2.
        int[] current = { 1, 2, 3, 0, 3, 2 };
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
            assertEquals(current[i], canvas.current);
        }
        // The newly current tab is in state 1 and the tab left behind is back to 0.
        assertEquals(1, canvas.getTab(2).state);
        assertEquals(0, canvas.getTab(3).state);

        // Indices outside 0 to 3 leave tab 2 current.
        canvas.selectTab(-1);
        canvas.selectTab(4);
        assertEquals(2, canvas.current);
    }

    @Test
    public void scrollKeysMoveThePageWithinItsEnds() {
        canvas.selectTab(1);
        TextView view = canvas.getTab(1).content;
        for (int i = 0; i < 40; i++)
            view.addLine("line " + i, -1);
        // Matches TextView.last(); with 18 rows that is 22.
        int last = 40 - rows;

        int[] keys = { Canvas.KEY_NUM7, canvas.getKeyCode(Canvas.DOWN), canvas.getKeyCode(Canvas.UP),
                       Canvas.KEY_NUM3, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM9 };
        // 7 goes to the end, DOWN stays there, UP moves back one, 3 pages up, 1 goes home, 2 stays
        // at 0, 8 moves down one, and 9 pages down. last - 1 - rows needs 40 lines to exceed two
        // pages plus one.
        int[] first = { last, last, last - 1, last - 1 - rows, 0, 0, 1, 1 + rows };
        for (int i = 0; i < keys.length; i++) {
            canvas.keyRepeated(keys[i]);
            assertEquals(first[i], view.first);
        }
        // The page is drawn below the tab bar's separator line, not over it
        assertEquals(0x000000, rgb(width - 1, lineHeight + 3));

        canvas.selectTab(2);
        view = canvas.getTab(2).content;
        press(Canvas.KEY_NUM9);
        press(Canvas.KEY_NUM7);
        press(canvas.getKeyCode(Canvas.DOWN));
        // Tab 2's page is empty, so last() is 0 and no key can move first from 0.
        assertEquals(0, view.first);
    }

    @Test
    public void poundOpensTheMenuAndChoosingATabShowsIt() throws Exception {
        press(Canvas.KEY_POUND);
        List menu = (List)shown(List.class);
        // Each tab's menu is the one List that Main builds.
        assertSame(canvas.getTab(0).screen, menu);
        menu.setSelectedIndex(2, true);
        // Stands in for the user choosing entry 2.
        main.commandAction(List.SELECT_COMMAND, menu);
        assertSame(canvas, shown(TabCanvas.class));
        assertEquals(2, canvas.current);
    }

    @Test
    public void fireAddsTheTypedLineOnOkAndNothingOnBack() throws Exception {
        TextView view = canvas.getTab(0).content;
        // Exactly one page, so adding one more line has to scroll the page by one.
        for (int i = 0; i < rows; i++)
            view.addLine("line " + i, -1);

        press(canvas.getKeyCode(Canvas.FIRE));
        TextBox box = (TextBox)shown(TextBox.class);
        assertEquals("Status", box.getTitle());
        box.setString("hello");
        main.commandAction(main.ok, box);
        shown(TabCanvas.class);
        assertEquals("hello", view.lines.lastElement());
        assertEquals(rows + 1, view.lines.size());
        assertEquals(1, view.first);                    // the end of the page is shown
        // The last visible row holds the new line, and icon 0's red shows at x = 1 because Main
        // stores the tab's icon with the line.
        assertEquals(0xE02020, rgb(1, lineHeight + 4 + (rows - 1) * (lineHeight + 1)));

        press(canvas.getKeyCode(Canvas.FIRE));
        box = (TextBox)shown(TextBox.class);
        box.setString("dropped");
        // Back still shows the canvas again, but the text is not added.
        main.commandAction(main.back, box);
        shown(TabCanvas.class);
        assertEquals(rows + 1, view.lines.size());
    }

    @Test
    public void aPageKeepsItsLimitOfLinesDroppingTheOldest() {
        TextView view = canvas.getTab(3).content;
        for (int i = 0; i < 1000; i++)
            view.addLine(String.valueOf(i), -1);
        // If limit is 999 on an empty page, the 1000th call removes "0", leaving 999 lines that
        // start at "1".
        assertEquals(999, view.lines.size());
        assertEquals("1", view.lines.firstElement());
    }

}
