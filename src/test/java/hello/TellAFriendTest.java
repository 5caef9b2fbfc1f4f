package hello;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TellAFriendTest {

    /** The SMS network stand-in delivers to standard output, the phone's outbox. */
    private final ByteArrayOutputStream outbox = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    private HelloMidlet midlet;

    @Before
    public void openTellAFriend() throws Exception {
        midlet = Phone.mainForm();
        System.setOut(new PrintStream(outbox, true));
        midlet.commandAction(midlet.get_sendFriendCommand(), midlet.get_helloForm());
        Phone.await(() -> midlet.getDisplay().getCurrent() == midlet.get_sendSMS());
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    private void send(String number) {
        midlet.get_textField1().setString(number);
        midlet.commandAction(midlet.get_sendSMS1(), midlet.get_sendSMS());
    }

    @Test
    public void sendsTheMessageToTheNumber() {
        send("5550100");
        assertSame(midlet.get_smsOK(), midlet.getDisplay().getCurrent());
        assertTrue(outbox.toString().contains("SMS to 5550100: Check it out! Get FunPhotos at http://funphotos.example\n"));
    }

    @Test
    public void emptyNumberShowsTheErrorAndSendsNothing() {
        send("");
        assertSame(midlet.get_smsError(), midlet.getDisplay().getCurrent());
        assertFalse(outbox.toString().contains("SMS to"));
    }
}
