/*
 * Stand-in for the phone's SMS network, which MicroEmulator doesn't have: Connector opens each
 * sms://<number> address through this class. A sent text message is delivered by writing one
 * line with the number and the text to standard output, the phone's outbox. It counts the
 * connections that are open, which a phone has few of.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    /** Connections opened and not yet closed. */
    public static int open;

    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        number = name.substring("sms://".length());
        if (number.length() == 0) {
            throw new IllegalArgumentException("No number in " + name);
        }
        open++;
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        System.out.println("SMS to " + number + ": " + ((Text) message).payload);
    }

    public void close() {
        open--;
    }

    private static class Text implements TextMessage {

        private String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
