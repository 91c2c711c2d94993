/*
 * Builds one SMTP e-mail through chained with-setters and sends it with send(), which runs the
 * network work on a new thread. The server comes from "pref_smtp" and is read once when newBuilder
 * is called. Every failure, including unset fields, is caught, logged and reported through the
 * fail callback. Each send posts one callback call to the main thread.
 */
package pl.th.stw.EscoLog.email;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one e-mail over SMTP from a background thread, then calls the success or fail callback
 * on the main thread. The server is the "pref_smtp" setting, "host:port".
 */
public class BackgroundMail {

    public interface OnSuccessCallback {
        void onSuccess();
    }

    public interface OnFailCallback {
        void onFail();
    }

    private final String smtp;
    private String username, password, mailto, subject, body;
    private OnSuccessCallback onSuccessCallback;
    private OnFailCallback onFailCallback;

    private BackgroundMail(Context context) {
        // An unset "pref_smtp" falls back to "smtp.gmail.com:587". A later change to the setting
        // does not affect a builder that already exists.
        smtp = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_smtp", "smtp.gmail.com:587");
    }

    public static BackgroundMail newBuilder(Context context) {
        return new BackgroundMail(context);
    }

    /**
     * Each setter returns the same builder so the calls can be chained. No setter is required, but
     * a missing value fails the send and leads to the fail callback.
     */
    public BackgroundMail withUsername(String value) {
        username = value;
        return this;
    }

    public BackgroundMail withPassword(String value) {
        password = value;
        return this;
    }

    public BackgroundMail withMailto(String value) {
        mailto = value;
        return this;
    }

    public BackgroundMail withSubject(String value) {
        subject = value;
        return this;
    }

    public BackgroundMail withBody(String value) {
        body = value;
        return this;
    }

    public BackgroundMail withOnSuccessCallback(OnSuccessCallback callback) {
        onSuccessCallback = callback;
        return this;
    }

    public BackgroundMail withOnFailCallback(OnFailCallback callback) {
        onFailCallback = callback;
        return this;
    }

    public void send() {
        // Tied to the main looper, so send() may be called from any thread and the callbacks still
        // run on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    Properties props = new Properties();
                    // "mail.example.org:465" gives host "mail.example.org" and port "465". A value
                    // without a colon is all host, with port 587.
                    props.put("mail.smtp.host", smtp.split(":")[0]);
                    props.put("mail.smtp.port", smtp.contains(":") ? smtp.split(":")[1] : "587");
                    props.put("mail.smtp.auth", "true");
                    // Authentication and STARTTLS are always requested, so the server must support
                    // both.
                    props.put("mail.smtp.starttls.enable", "true");
                    Session session = Session.getInstance(props, new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(username, password);
                        }
                    });
                    MimeMessage message = new MimeMessage(session);
                    // The username is also the From address, so it must be a valid e-mail address.
                    message.setFrom(new InternetAddress(username));
                    // InternetAddress.parse accepts a comma-separated list, so mailto may name
                    // several recipients.
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailto));
                    message.setSubject(subject, "UTF-8");
                    message.setText(body, "UTF-8");
                    Transport.send(message);
                    sent = true;
                } catch (Exception e) {
                    // Any exception from the properties through the transport ends up here, and
                    // sent stays false.
                    Log.e("BackgroundMail", "not sent: " + e);
                }
                final boolean success = sent;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one branch matches. A callback that was never set is skipped.
                        if (success && onSuccessCallback != null) onSuccessCallback.onSuccess();
                        if (!success && onFailCallback != null) onFailCallback.onFail();
                    }
                });
            }
        }).start();
    }
}
