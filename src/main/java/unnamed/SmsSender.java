package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message through the Wireless Messaging API and reports to its listener: 2 when it
 * was sent, 4 when it failed.
 */
public final class SmsSender {
    private final EventListener listener;

    public SmsSender(EventListener listener) {
        this.listener = listener;
    }

    public final void sendSms(String number, String text) {
        MessageConnection connection = null;
        // Success is assumed, and the catch below is the only place that changes it.
        int result = 2;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } catch (Exception e) {
            Logger.log(-1, "sms:" + number, e, 0);
            result = 4;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    // 忽略关闭异常。
                }
            }
        }
        listener.onMessage(result, this);
    }

    public static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // 忽略关闭异常。
            }
        }
    }
}
