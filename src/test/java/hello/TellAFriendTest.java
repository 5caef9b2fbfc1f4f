/*
 * Opens the Tell a Friend screen from the main form and sends an SMS through the Connection stub.
 * That stub writes each sent message to standard output, so the test swaps System.out for a buffer
 * after start-up and restores it afterwards. Each test sets a number, presses Send and waits for
 * the alert the sending thread shows.
 */
package hello;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class TellAFriendTest {

    /** The SMS network stand-in delivers to standard output, the phone's outbox. */
    private final ByteArrayOutputStream outbox = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    private HelloMidlet midlet;

    @Before
    public void openTellAFriend() throws Exception {
        midlet = Phone.mainForm();
        // The swap comes after Phone.mainForm, so the buffer only gets output from the send.
        System.setOut(new PrintStream(outbox, true));
        midlet.commandAction(midlet.get_sendFriendCommand(), midlet.get_helloForm());
        Phone.await(() -> midlet.getDisplay().getCurrent() == midlet.get_sendSMS());
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    /** Presses Send and waits for the alert that the sending thread shows. */
    private void send(String number, Alert shown) throws InterruptedException {
        midlet.get_textField1().setString(number);
        midlet.commandAction(midlet.get_sendSMS1(), midlet.get_sendSMS());
        Phone.await(() -> midlet.getDisplay().getCurrent() == shown);
    }

    @Test
    public void sendsTheMessageToTheNumberAndClosesTheConnection() throws InterruptedException {
        send("5550100", midlet.get_smsOK());
        // Connection.open is a static count; returning to 0 shows that each connection opened for
        // the send was closed.
        Phone.await(() -> Connection.open == 0);
        assertTrue(outbox.toString().contains("SMS to 5550100: Check it out! Get FunPhotos at http://funphotos.example\n"));
    }

    @Test
    public void emptyNumberShowsTheErrorAndSendsNothing() throws InterruptedException {
        // For an empty number the stub's openConnection throws before any connection is counted,
        // and the MIDlet is expected to show smsError.
        send("", midlet.get_smsError());
        assertFalse(outbox.toString().contains("SMS to"));
    }
}
