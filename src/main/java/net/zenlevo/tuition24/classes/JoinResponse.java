/*
 * Response holding accepted and rejected string lists, timing and size numbers, a response text, a
 * message id, and an envelope with a sender and recipients.
 */
package net.zenlevo.tuition24.classes;

import java.util.List;

public class JoinResponse {

    public List<String> accepted = null;
    public List<String> rejected = null;
    public Integer envelopeTime;
    public Integer messageTime;
    public Integer messageSize;
    public String response;
    public Envelope envelope;
    public String messageId;

    public class Envelope {

        public String from;
        public List<String> to = null;

    }

}
