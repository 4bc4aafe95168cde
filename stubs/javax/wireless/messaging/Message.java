/*
 * Stand-in for the Wireless Messaging API (JSR 120) of a phone, which MicroEmulator lacks: only
 * the members the app calls. See org.microemu.cldc.sms.Connection for where messages go.
 */
package javax.wireless.messaging;

public interface Message {
}
