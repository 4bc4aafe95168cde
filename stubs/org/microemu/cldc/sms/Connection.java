/*
 * Stand-in for a phone's SMS service: MicroEmulator's Connector opens "sms://<number>" through this
 * class (it looks up org.microemu.cldc.<scheme>.Connection). There is no phone network here, so
 * each sent message is appended as one line "<number>\t<text>" to the outbox file named by the
 * system property sms.outbox (default sms-outbox.txt in the working directory).
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring("sms://".length());
        if (connection.number.length() == 0) {
            throw new IOException("no number: " + name);
        }
        return connection;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        String line = number + "\t" + ((Text) message).text + "\n";
        try (OutputStream out = new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true)) {
            out.write(line.getBytes("UTF-8"));
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String text = "";

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
