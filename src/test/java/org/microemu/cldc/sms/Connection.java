package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only SMS connection, found by MicroEmulator's Connector before its own. Unless a test sets
 * paid, it fails to open like MicroEmulator's; when paid, each message sent is counted.
 */
public class Connection implements MessageConnection, ClosedConnection {
    /**
     * Static and shared across tests, so each test that sets it must also clear it.
     */
    public static boolean paid;
    public static int sent;

    public javax.microedition.io.Connection open(String name) {
        return paid ? this : null;
    }

    public Message newMessage(String type) {
        // The message keeps only what is set on it; the timestamp is always null.
        return new TextMessage() {
            private String address;
            private String text;

            public String getPayloadText() {
                return text;
            }

            public void setPayloadText(String data) {
                text = data;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String addr) {
                address = addr;
            }

            public Date getTimestamp() {
                return null;
            }
        };
    }

    public Message newMessage(String type, String address) {
        return newMessage(type);
    }

    public int numberOfSegments(Message msg) {
        return 1;
    }

    public Message receive() {
        return null;
    }

    public void send(Message msg) {
        // Nothing is sent; the message's content is ignored and only the count changes.
        sent++;
    }

    public void setMessageListener(MessageListener l) {
    }

    public void close() {
    }
}
