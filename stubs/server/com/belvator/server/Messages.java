// Part of the stand-in for the app's own backend server, which cannot be had (see BelvatorServer).
package com.belvator.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.belvator.server.BelvatorServer.Member;
import static com.belvator.server.BelvatorServer.Request;
import static com.belvator.server.BelvatorServer.SUCCESS;
import static com.belvator.server.BelvatorServer.now;
import static com.belvator.server.BelvatorServer.obj;

/**
 * Part of the backend stand-in (see BelvatorServer): messages, canned requests, the inbox, the
 * conversations and their read state.
 */
class Messages {
    /**
     * The canned requests the app sends: name, actionId, and the text the recipient and the sender
     * see, each with one %s for a nickname (the app fills it in).
     */
    private static final String[][] REQUESTS = {
            {"privatePhoto", "1", "%s would like to see your private photos.", "%s, your request for private photos was sent."},
            {"publicPhoto", "8", "%s would like to see more of your photos.", "%s, your request for more photos was sent."},
            {"aboutMe", "4", "%s would like to know more about you.", "%s, your request to know more was sent."},
            {"idealDate", "9", "%s would like to know about your ideal date.", "%s, your request about the ideal date was sent."}};

    private static class Message {
        int id, from, to, actionId, created, originId;
        String community, messageType, content, sentContent;
        String status = "N"; // N new, S seen by the recipient
        boolean deletedByFrom, deletedByTo;
    }

    private final BelvatorServer s;
    private final List<Message> messages = new ArrayList<>();
    /** from:to:request of the canned requests sent. */
    private final Set<String> requests = new HashSet<>();

    Messages(BelvatorServer s) {
        this.s = s;
        s.route("/member/mailbox/getList", this::inbox);
        s.route("/member/v1.1/json/stats/conversation/list", this::conversation);
        s.route("/member/{c}/json/im/send", r -> r.get("requestSent") != null ? request(r) : send(r, "0", r.get("text")));
        s.route("/member/{c}/json/mail/send", r -> send(r, "1", r.get("body")));
        s.route("/member/{c}/json/mail/reply", r -> send(r, r.get("messageType"), r.get("body")));
        s.route("/member/action/messages/update", this::update);
    }

    boolean requested(Member from, Member to, String request) {
        return requests.contains(from.userId + ":" + to.userId + ":" + request);
    }

    /** Received messages not yet seen, from members still shown. */
    int unseen(Member me) {
        int count = 0;
        for (Message m : messages) {
            if (m.to == me.userId && !m.deletedByTo && "N".equals(m.status) && s.visible(me, s.members.get(m.from)))
                count++;
        }
        return count;
    }

    private Message add(Request r, String messageType, String content) {
        Member target = s.members.get(r.num("targetId", 0));
        if (!s.visible(r.me(), target))
            return null;
        Message m = new Message();
        m.id = messages.size() + 1;
        m.from = r.me.userId;
        m.to = target.userId;
        m.community = r.community;
        m.messageType = messageType;
        m.content = content;
        m.originId = r.num("originId", 0);
        m.created = now();
        messages.add(m);
        return m;
    }

    private Object send(Request r, String messageType, String content) {
        Message m = add(r, messageType, String.valueOf(content));
        return m == null ? obj("success", false) : obj("success", true, "messageId", m.id);
    }

    private Object request(Request r) {
        for (String[] request : REQUESTS) {
            Message m = request[0].equals(r.get("requestSent")) ? add(r, "0", request[2]) : null;
            if (m != null) {
                m.actionId = Integer.parseInt(request[1]);
                m.sentContent = request[3];
                requests.add(m.from + ":" + m.to + ":" + request[0]);
                return obj("success", true, "messageId", m.id);
            }
        }
        return obj("success", false);
    }

    /** Whether me sees the message in a box: received, sent or both. */
    private static boolean inBox(Member me, Message m, boolean received, boolean sent) {
        return received && m.to == me.userId && !m.deletedByTo || sent && m.from == me.userId && !m.deletedByFrom;
    }

    /** One row per partner, newest first, showing the newest message of the box. */
    private Object inbox(Request r) {
        Member me = r.me();
        if (r.get("searchId") != null)
            return s.page(me, r.num("searchId", 0), r.num("page", 0), r.num("resultPerPage", 16));
        String box = String.valueOf(r.get("boxType")).toLowerCase(Locale.US);
        boolean received = !box.equals("sent"), sent = !box.equals("received");
        List<Integer> partners = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            int partner = m.from == me.userId ? m.to : m.from;
            if (inBox(me, m, received, sent) && !partners.contains(partner))
                partners.add(partner);
        }
        return s.firstPage(me, r, partners, partner -> {
            Member other = s.members.get(partner);
            Message newest = null;
            boolean unseen = false;
            for (Message m : messages) {
                if ((m.from == partner || m.to == partner) && inBox(me, m, received, sent)) {
                    newest = m;
                    unseen |= m.to == me.userId && "N".equals(m.status);
                }
            }
            if (newest == null || !s.visible(me, other))
                return null;
            Map<String, Object> item = s.people.item(me, other);
            List<?> pictures = (List<?>) item.get("pictures");
            item.putAll(obj("id", newest.id, "status", unseen ? "N" : "S", "subject", text(me, newest), "date", newest.created,
                    "community", newest.community, "profilePicture", pictures.isEmpty() ? null : pictures.get(0)));
            return item;
        });
    }

    /** The text as me sees it; a canned request's nickname filled in as the app does. */
    private String text(Member me, Message m) {
        boolean received = m.to == me.userId;
        String content = received || m.sentContent == null ? m.content : m.sentContent;
        return m.actionId == 0 ? content : String.format(content, received ? s.members.get(m.from).nickname() : me.nickname());
    }

    /** The messages between me and the partner that me has not deleted, newest first. */
    private Object conversation(Request r) {
        Member me = r.me();
        int partner = r.num("userId", 0);
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.US);
        List<Object> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            boolean received = m.to == me.userId && m.from == partner;
            if (received && !m.deletedByTo || m.from == me.userId && m.to == partner && !m.deletedByFrom) {
                list.add(obj("messageId", m.id, "community", m.community, "messageType", m.messageType, "boxType", received ? "1" : "0",
                        "content", received || m.sentContent == null ? m.content : m.sentContent,
                        "nickname", s.members.get(m.from).nickname(), "dateCreated", format.format(new Date(1000L * m.created)),
                        "messageStatus", m.status, "actionId", m.actionId, "product", ""));
            }
        }
        return list;
    }

    /** S marks what me received from the partner as seen; T deletes the conversation for me only. */
    private Object update(Request r) {
        Member me = r.me();
        int partner = r.num("userId", 0);
        for (Message m : messages) {
            if ("S".equals(r.get("status")) && m.to == me.userId && m.from == partner)
                m.status = "S";
            if ("T".equals(r.get("status")) && m.to == me.userId && m.from == partner)
                m.deletedByTo = true;
            if ("T".equals(r.get("status")) && m.from == me.userId && m.to == partner)
                m.deletedByFrom = true;
        }
        return SUCCESS;
    }
}
