package com.mivanix.wp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered for android.provider.Telephony.SMS_RECEIVED while the register form is open: takes
 * the verification code out of an incoming SMS and hands it to the listener the verify dialog
 * set, so the code field fills itself. Without a listener an SMS is ignored.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Only the first run counts. In a 9-digit run, the first 8 digits match.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("[0-9]{4,8}");

    /**
     * Static, so it stays set after the dialog goes, until setListener(null) is called.
     */
    private static CodeListener listener;

    /**
     * One listener at a time (the open verify dialog); null stops the hand-over.
     */
    public static void setListener(CodeListener codeListener) {
        listener = codeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and so is every SMS while no listener is set.
        if (listener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))
            return;

        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null)
            return;

        // A long SMS arrives in parts; the code is looked for in the whole text.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            // Null parts and parts without a body are skipped.
            if (message != null && message.getMessageBody() != null)
                body.append(message.getMessageBody());
        }

        String code = findCode(body.toString());
        if (code != null)
            listener.onCodeReceived(code);
    }

    /**
     * The first run of 4 to 8 digits in the text, Persian and Arabic digits read as 0-9; null when
     * there is none.
     */
    public static String findCode(String text) {
        StringBuilder latin = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Character.digit maps any Unicode decimal digit, e.g. a Persian five, to 5, and
            // forDigit turns that into '5'. Other characters pass through. text must not be null.
            latin.append(Character.isDigit(c) ? Character.forDigit(Character.digit(c, 10), 10) : c);
        }
        Matcher matcher = CODE_PATTERN.matcher(latin);
        return matcher.find() ? matcher.group() : null;
    }

    public interface CodeListener {
        void onCodeReceived(String code);
    }
}
