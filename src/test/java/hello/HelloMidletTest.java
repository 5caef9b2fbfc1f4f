/*
 * Drives HelloMidlet in a headless MicroEmulator through Phone and checks which screen the display
 * shows after start-up and after menu commands. The emulator changes screens on its own thread, so
 * each expected screen is polled with Phone.await. The splash check is the one direct assertion,
 * made right after Phone.start returns on the first current screen.
 */
package hello;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.netbeans.microedition.lcdui.SplashScreen;

public class HelloMidletTest {

    @Test
    public void startShowsSplashThenMainForm() throws Exception {
        HelloMidlet midlet = Phone.start();
        // The splash screen must be the first screen current; the main form only follows once the
        // splash timeout has run out.
        assertTrue(midlet.getDisplay().getCurrent() instanceof SplashScreen);
        Phone.await(() -> midlet.getDisplay().getCurrent() == midlet.get_helloForm());
    }

    @Test
    public void helpAndAboutReturnToMainForm() throws Exception {
        HelloMidlet midlet = Phone.mainForm();
        midlet.commandAction(midlet.get_helpCommand1(), midlet.get_helloForm());
        Phone.await(() -> midlet.getDisplay().getCurrent() == midlet.get_helpForm());
        midlet.commandAction(midlet.get_okCommand3(), midlet.get_helpForm());
        Phone.await(() -> midlet.getDisplay().getCurrent() == midlet.get_helloForm());

        midlet.commandAction(midlet.get_aboutCommand(), midlet.get_helloForm());
        Phone.await(() -> midlet.getDisplay().getCurrent() == midlet.get_aboutForm());
        midlet.commandAction(midlet.get_backCommand2(), midlet.get_aboutForm());
        Phone.await(() -> midlet.getDisplay().getCurrent() == midlet.get_helloForm());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        HelloMidlet midlet = Phone.start();
        midlet.commandAction(midlet.get_exitCommand(), midlet.get_helloForm());
        // After the exit command the test expects MicroEmulator to hold no context for this MIDlet
        // any more, so getMIDletContext gives null.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
