package javax.wireless.messaging;

/**
 * Stand-in for the phone's SMS API (JSR-120 Wireless Messaging): the emulated phone has no SMS
 * service, so Connector.open("sms://...") fails and no message is ever sent.
 */
public interface Message {
    /**
     * getAddress and getTimestamp, part of JSR-120's Message, are not declared here.
     */
    void setAddress(String addr);
}
