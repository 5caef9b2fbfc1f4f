/*
 * Stand-in for the NetBeans MIDP component SplashScreen, which no registry serves,
 * written from FunPhotos' calls: a canvas that shows a text and, a set time after it
 * is shown, hands over to the next screen.
 */
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Canvas {

    private final Display display;
    private String text;
    private Displayable nextDisplayable;
    private long timeout;

    public SplashScreen(Display display) {
        this.display = display;
    }

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void setNextDisplayable(Displayable nextDisplayable) {
        this.nextDisplayable = nextDisplayable;
    }

    /** Milliseconds from showing this screen to showing the next one. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    protected void showNotify() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                display.setCurrent(nextDisplayable);
            }
        }, timeout);
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString(text, getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
    }
}
