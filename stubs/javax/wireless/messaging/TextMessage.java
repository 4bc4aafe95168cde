/*
 * Stand-in for the Wireless Messaging API (JSR 120) of a phone: only the members the app calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
