package com.valreria.register.Act;

import host.AppHost;

import static com.valreria.register.Act.AccountSite.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.mivanix.wp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }
    private AccountSite s;

    @After
    public void tearDown() {
        s.stop();
    }

    /** Login's forgotten-password link: the dialog with the name typed in, submitted. */
    private Dialog ask(String name) {
        Login login = Robolectric.buildActivity(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class)).setup().get();
        login.findViewById(R.id.login_txt_forgetpas).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_forget_edt_mail)).setText(name);
        dialog.findViewById(R.id.dlg_forget_btnforget).performClick();
        return dialog;
    }

    /**
     * The message text holds the password after its first colon. For "...: abc123 " the result is
     * "abc123". With no colon, indexOf gives -1 and the whole trimmed text is returned.
     */
    private String sentPassword(String to) {
        String text = s.site.store().accounts.lastMessageTo(to);
        return text.substring(text.indexOf(':') + 1).trim();
    }

    @Test
    public void byEmailTheSiteMailsANewPasswordThatLogsIn() throws Exception {
        s = new AccountSite();
        final Dialog dialog = ask("reza");
        AccountSite.waitFor(() -> "ایمیل خود را بررسی کنید.".equals(toast()));
        assertFalse(dialog.isShowing());
        String pass = sentPassword("reza@example.com");
        // The mailed password becomes the account's password.
        assertEquals(pass, s.site.store().findUser("reza").getString("user_pass"));
    }

    @Test
    public void anUnknownNameIsNotSent() throws Exception {
        s = new AccountSite();
        ask("nobody");
        AccountSite.waitFor(() -> "نام کاربری ثبت نمی باشد.".equals(toast()));
        assertEquals("Reza1234", s.site.store().findUser("reza").getString("user_pass"));
        // An unknown name gets no mail at all, and the password stays the same.
        assertNull(s.site.store().accounts.lastMessageTo("reza@example.com"));
    }

    @Test
    public void withTheSmsSettingOnTheNewPasswordIsTexted() throws Exception {
        // Passing true switches the site to texting the new password.
        s = new AccountSite(true);
        final Dialog dialog = ask("09121234567");
        AccountSite.waitFor(() -> "رمز عبور پیامک شد.".equals(toast()));
        assertFalse(dialog.isShowing());
        assertEquals(sentPassword("09121234567"), s.site.store().findUser("reza").getString("user_pass"));

        // An unknown number is refused with its own message.
        ask("09000000000");
        AccountSite.waitFor(() -> "کاربری با این مشخصات یافت نشد.".equals(toast()));
    }
}
