/*
 * Stands in for SMTP delivery in tests: messages given to this transport are kept in the static
 * SENT list instead of being sent, or are refused with a MessagingException while refusing is set.
 */
package com.example.manyopen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;

/** An SMTP transport for the tests (mail.smtp.class): it keeps what is sent instead of sending it. */
public class RecordingTransport extends Transport {
    /**
     * This list is static and shared by every instance, and nothing here clears it, so a test sees
     * every message sent since the class loaded.
     */
    public static final List<Message> SENT = new CopyOnWriteArrayList<>();
    /** Set by a test whose mail server refuses what is sent. */
    public static volatile boolean refusing;

    public RecordingTransport(Session session, URLName urlName) {
        super(session, urlName);
    }

    @Override
    protected boolean protocolConnect(String host, int port, String user, String password) {
        // This accepts any host, port and credentials, so connect succeeds without a server.
        return true;
    }

    @Override
    public void sendMessage(Message message, Address[] addresses) throws MessagingException {
        if (refusing) {
            throw new MessagingException("refused");
        }
        SENT.add(message);
    }
}
