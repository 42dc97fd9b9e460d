package com.example.manyopen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;

/** An SMTP transport for the tests (mail.smtp.class): it keeps what is sent instead of sending it. */
public class RecordingTransport extends Transport {
    public static final List<Message> SENT = new CopyOnWriteArrayList<>();

    public RecordingTransport(Session session, URLName urlName) {
        super(session, urlName);
    }

    @Override
    protected boolean protocolConnect(String host, int port, String user, String password) {
        return true;
    }

    @Override
    public void sendMessage(Message message, Address[] addresses) {
        SENT.add(message);
    }
}
