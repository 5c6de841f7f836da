package javax.wireless.messaging;

/**
 * Stand-in for JSR-120's TextMessage (the phone's SMS API; interface only, no service behind it).
 */
public interface TextMessage extends Message {
    /**
     * getPayloadText, part of JSR-120's TextMessage, is not declared here.
     */
    void setPayloadText(String text);
}
