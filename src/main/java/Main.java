/*
 * Builds the user interface once, on the first start: the icon strip is loaded into a TabPage used
 * only as an icon set, an implicit List holds the tab titles, and the canvas gets one tab per
 * title, each with that same List as its menu. handleFire opens a TextBox titled with the current
 * tab's title. In commandAction, OK appends the typed text to the current page with the tab's icon
 * and scrolls to its end, a List selection switches tabs, and every command returns to the canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 *  The MIDlet: creates the tab canvas, owns it and adds typed lines to its pages.
 */
public class Main extends MIDlet implements TabListener, CommandListener {

    /**
     * Parallel to TYPES: startApp indexes both arrays with the same i, so they must have equal
     * length.
     */
    private static final String[] TITLES = { "Status", "A tab title too long for the tab bar", "Notes", "Plain" };

    private static final int[] TYPES = { 0, 1, 2, -1 };     // Icon of each tab, -1 for none

    Command ok = new Command("OK", Command.OK, 1);

    Command back = new Command("Back", Command.BACK, 1);

    private TabCanvas canvas;

    private List menu;


    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);

        // startApp runs again after a pause, so the null check keeps the existing canvas and its
        // pages instead of rebuilding them.
        if (canvas == null) {
            TabPage icons;
            try {
                icons = new TabPage(Image.createImage("/icons.png"));
            } catch (IOException e) {
                // A missing or unreadable icon image aborts the start with the exception's text.
                throw new MIDletStateChangeException(e.toString());
            }

            // List entries follow TITLES order, so entry i is tab i when commandAction selects a
            // tab.
            menu = new List("Tabs", List.IMPLICIT, TITLES, null);
            menu.setCommandListener(this);

            canvas = new TabCanvas();
            canvas.owner = this;
            canvas.setupWithOverlay(display, 0, 0, icons);
            for (int i = 0; i < TITLES.length; i++)
                canvas.addTab(TITLES[i], menu, TYPES[i], icons);
        }
        display.setCurrent(canvas);
    }


    protected void pauseApp() {
    }


    protected void destroyApp(boolean unconditional) {
    }


    /**
     *  Ask for a line to add to the current page.
     */
    public void handleFire(TabCanvas canvas) {
        // At most 256 characters of any kind can be typed.
        TextBox box = new TextBox(canvas.getTab(canvas.current).title, "", 256, TextField.ANY);
        box.addCommand(ok);
        box.addCommand(back);
        box.setCommandListener(this);
        Display.getDisplay(this).setCurrent(box);
    }


    public void commandAction(Command c, Displayable d) {
        // An implicit List reports a choice as SELECT_COMMAND; its index is used unchanged as the
        // tab index.
        if (c == List.SELECT_COMMAND)
            canvas.selectTab(menu.getSelectedIndex());

        if (c == ok) {
            TabPage p = canvas.getTab(canvas.current);
            // The line carries the tab's own icon, so a line on "Status" shows icon 0.
            p.content.addLine(((TextBox)d).getString(), p.index);
            // Scrolls so the new line is in view, even on a page that was already full.
            p.content.end();
            canvas.selectTab(canvas.current);
        }
        // Reached for every command, so Back returns to the canvas without adding the text.
        Display.getDisplay(this).setCurrent(canvas);
    }

}
