/*
 * Stand-in for the phone's WMA API (JSR 120, javax.wireless.messaging), which MicroEmulator does
 * not ship: only the members the MIDlet's SmsSender and the SMS-centre stand-in use.
 */
package javax.wireless.messaging;

/** A message of a MessageConnection, addressed as "sms://<number>". */
public interface Message {
	String getAddress();
}
