/*
 * register starts one GreenMail server per process, held in a static field shared by every
 * MailApi, and hooks seed into the backend reset. On reset, seed empties all mailboxes, gives each
 * seeded user a random password, and delivers each message that build makes from the seed. account
 * later sets the caller's password to their access token.
 */
package com.branoro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the company mail server: GreenMail serves IMAP, POP3 and SMTP on 127.0.0.1 (ports
 * below; the app reads them from string resources). Every seeded user has a mailbox at their e-mail
 * address, filled on each reset from the "mail" key of the seed data. The platform API
 * GET /mail/account tells the logged-in user's mail address and protocol ("mail.protocols", imap by
 * default) and makes the user's access token the mail password, so only a logged-in user reads mail.
 */
public class MailApi {
    public static final int IMAP_PORT = 3143;
    public static final int POP3_PORT = 3110;
    public static final int SMTP_PORT = 3025;
    private static GreenMail sServer;
    private final Backend backend;

    public MailApi(Backend backend) {
        this.backend = backend;
    }

    public void register() {
        synchronized (MailApi.class) {
            if (sServer == null) {
                sServer = new GreenMail(new ServerSetup[]{new ServerSetup(IMAP_PORT, "127.0.0.1", "imap"),
                        new ServerSetup(POP3_PORT, "127.0.0.1", "pop3"), new ServerSetup(SMTP_PORT, "127.0.0.1", "smtp")});
                sServer.start();
            }
        }
        backend.onReset(this::seed);
        backend.route("GET", "/mail/account", this::account);
    }

    /** The messages in the user's INBOX on the server. */
    public static List<StoredMessage> inbox(String email) throws Exception {
        GreenMailUser user = sServer.getUserManager().getUserByEmail(email);
        return sServer.getManagers().getImapHostManager().getInbox(user).getMessages();
    }

    private Object account(Backend.Request r) {
        if (r.uid == null) {
            return Backend.fail(401, "not logged in");
        }
        String email = PlatformApi.str(new PlatformApi(backend).user(r.uid), "email");
        sServer.setUser(email, email, r.headers.get("access_token"));
        JsonObject protocols = backend.seed.getAsJsonObject("mail").getAsJsonObject("protocols");
        Map<String, String> account = new LinkedHashMap<>();
        account.put("email", email);
        account.put("protocol", protocols.has(r.uid) ? protocols.get(r.uid).getAsString() : "imap");
        return Backend.ok(account);
    }

    private void seed() {
        try {
            sServer.purgeEmailFromAllMailboxes();
            for (JsonElement e : backend.seed.getAsJsonArray("users")) {
                // A fresh random password: a token handed out before the reset no longer opens the mailbox.
                String email = PlatformApi.str(e.getAsJsonObject(), "email");
                sServer.setUser(email, email, UUID.randomUUID().toString());
            }
            for (JsonElement e : backend.seed.getAsJsonObject("mail").getAsJsonArray("messages")) {
                MimeMessage message = build(e.getAsJsonObject());
                Set<String> recipients = new LinkedHashSet<>();
                for (jakarta.mail.Address to : message.getAllRecipients()) {
                    recipients.add(((InternetAddress) to).getAddress());
                }
                for (String to : recipients) {
                    GreenMailUser user = sServer.getUserManager().getUserByEmail(to);
                    if (user != null) {
                        user.deliver(new MimeMessage(message));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("mail seed failed", e);
        }
    }

    /** A message from its seed: from, to, cc, subject, date, html, inline images and attachments. */
    private static MimeMessage build(JsonObject m) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(encoded(m.get("from").getAsString())[0]);
        message.setRecipients(Message.RecipientType.TO, join(m.getAsJsonArray("to")));
        if (m.has("cc")) {
            message.setRecipients(Message.RecipientType.CC, join(m.getAsJsonArray("cc")));
        }
        message.setSubject(m.get("subject").getAsString(), "UTF-8");
        message.setSentDate(Date.from(OffsetDateTime.parse(m.get("date").getAsString()).toInstant()));
        MimeBodyPart body = new MimeBodyPart();
        body.setText(m.get("html").getAsString(), "UTF-8", "html");
        MimeMultipart related = new MimeMultipart("related");
        related.addBodyPart(body);
        for (JsonElement e : list(m, "inline")) {
            MimeBodyPart image = part(e.getAsJsonObject());
            image.setDisposition(Part.INLINE);
            image.setContentID("<" + e.getAsJsonObject().get("cid").getAsString() + ">");
            related.addBodyPart(image);
        }
        MimeMultipart mixed = new MimeMultipart("mixed");
        MimeBodyPart relatedPart = new MimeBodyPart();
        relatedPart.setContent(related);
        mixed.addBodyPart(relatedPart);
        for (JsonElement e : list(m, "attachments")) {
            MimeBodyPart attachment = part(e.getAsJsonObject());
            attachment.setDisposition(Part.ATTACHMENT);
            mixed.addBodyPart(attachment);
        }
        message.setContent(mixed);
        message.saveChanges();
        return message;
    }

    private static MimeBodyPart part(JsonObject a) throws Exception {
        byte[] data = a.has("base64") ? Base64.getDecoder().decode(a.get("base64").getAsString())
                : a.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, a.get("type").getAsString())));
        part.setFileName(a.get("name").getAsString());
        return part;
    }

    private static JsonArray list(JsonObject m, String key) {
        return m.has(key) ? m.getAsJsonArray(key) : new JsonArray();
    }

    /** The addresses with their names encoded (RFC 2047), as mail programs send them. */
    private static InternetAddress[] encoded(String addresses) throws Exception {
        InternetAddress[] parsed = InternetAddress.parse(addresses);
        for (int i = 0; i < parsed.length; i++) {
            parsed[i] = new InternetAddress(parsed[i].getAddress(), parsed[i].getPersonal(), "UTF-8");
        }
        return parsed;
    }

    private static InternetAddress[] join(JsonArray addresses) throws Exception {
        List<String> list = new ArrayList<>();
        addresses.forEach(a -> list.add(a.getAsString()));
        return encoded(String.join(", ", list));
    }
}
