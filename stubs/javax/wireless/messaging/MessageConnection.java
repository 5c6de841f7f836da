package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for JSR-120's MessageConnection (the phone's SMS API; interface only, no service behind it).
 */
public interface MessageConnection extends Connection {
    /**
     * JSR-120 defines TEXT_MESSAGE and the other type constants here; this stub has none.
     */
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
