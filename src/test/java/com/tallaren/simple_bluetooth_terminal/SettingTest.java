/*
 * Checks the settings screen: each seek bar and its text field mirror each other, value buttons
 * send a letter plus the value as one char, and date, time, direction and counter buttons send
 * their messages. It also checks how a reply chunk with several known letters is turned into one
 * toast.
 */
package com.tallaren.simple_bluetooth_terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Returns a connected host with the settings screen shown.
     */
    private static AppHost settings() throws Exception {
        AppHost host = AppHost.connected();
        host.step("click btnSetting");
        return host;
    }

    @Test
    public void eachBarAndFieldMirrorEachOtherClampedAt128() throws Exception {
        AppHost host = new AppHost();
        String[][] pairs = {{"seekBarDelay1", "txtDelay1"}, {"seekBarDelay2", "txtDelay2"}, {"seekBarCount", "txtCont"},
                {"seekBarResu", "txtResu"}, {"seekBarDpi", "txtDpi"}};
        for (String[] pair : pairs) {
            SeekBar bar = (SeekBar) host.view(pair[0]);
            EditText field = (EditText) host.view(pair[1]);
            bar.setProgress(65);
            assertEquals("65", field.getText().toString());
            field.setText("300");
            assertEquals(128, bar.getProgress());
            field.setText("");
            assertEquals(128, bar.getProgress());
            field.setText("7");
            assertEquals(7, bar.getProgress());
            field.setText("99999999999");
            assertEquals(128, bar.getProgress());
        }
    }

    @Test
    public void valueButtonsSendTheLetterAndTheValueAsOneChar() throws Exception {
        AppHost host = settings();
        String[][] rows = {{"seekBarDelay1", "btnDelay1", "تاخیر اولیه تنظیم شد."}, {"seekBarDelay2", "btnDelay2", "تاخیر ثانویه تنظیم شد."},
                {"seekBarCount", "btnCount", "تعداد چاپ تنظیم شد."}, {"seekBarResu", "btnResu", " وضوح چاپ تنظیم شد."},
                {"seekBarDpi", "btnDpi", "میزان پاشش جوهر تنظیم شد."}};
        for (int i = 0; i < rows.length; i++) {
            // Values 65 to 69 are the ASCII codes of 'A' to 'E', so each button's message is its
            // letter followed by one of those chars.
            host.step("seek " + rows[i][0] + " " + (65 + i));
            assertTrue(host.step("click " + rows[i][1]).contains("toast: " + rows[i][2]));
        }
        assertEquals(List.of("lA", "RB", "rC", "BD", "qE"), host.printer.messages());
    }

    @Test
    public void dateAndTimeComeFromThePhonesClock() throws Exception {
        AppHost host = settings();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(host.step("click btnSetDate").contains("toast: تاریخ دستگاه تنظیم شد."));
        assertTrue(host.step("click btnSetTime").contains("toast: ساعت دستگاه تنظیم شد."));
        List<String> got = host.printer.messages();
        assertEquals("d" + today, got.get(0));
        // The time is checked only by shape, t followed by HHmmss on a 24-hour clock, because it
        // changes between clicks.
        assertTrue(got.get(1), got.get(1).matches("t([01]\\d|2[0-3])[0-5]\\d[0-5]\\d"));
    }

    @Test
    public void directionAndLetterButtons() throws Exception {
        AppHost host = settings();
        assertTrue(host.step("click btnSetLeft").contains("toast: چاپگر چپگرد شد."));
        assertTrue(host.step("click btnSetRight").contains("toast: چاپگر راستگرد شد."));
        host.step("click btnL");
        // The wait lets btnL's messages out before btnA, which fixes the order of the five
        // messages.
        host.step("wait 1000");
        host.step("click btnA");
        assertEquals(List.of("h", "H", "l", "C", "u"), host.printer.messages());
    }

    @Test
    public void setCounterDialogSendsTheNumberBehindItsPaddedLength() throws Exception {
        AppHost host = settings();
        host.step("click btnSetCounter");
        TextView title = AppHost.dialog().findViewById(R.id.alertTitle);
        assertEquals("تنظیم شمارنده", title.getText().toString());
        // The dialog title must use the byekan font.
        assertEquals(ResourcesCompat.getFont(host.activity, R.font.byekan), title.getTypeface());
        assertTrue(host.step("dialog 42").contains("toast: شمارنده دستگاه تنظیم شد."));
        for (String number : new String[]{"", "123456789012", "1".repeat(100)}) {
            host.step("click btnSetCounter");
            host.step("dialog " + number);
        }
        // Worked cases: 42 gives c, then 0002, then 42; empty gives c0000; 12 digits give c0012
        // followed by them. A length of 100 is written as c100, not widened to four digits.
        assertEquals(List.of("c000242", "c0000", "c0012123456789012", "c100" + "1".repeat(100)), host.printer.messages());
    }

    @Test
    public void theFirstAcknowledgementInTheListWins() throws Exception {
        AppHost host = settings();
        // The chunk "dl" holds two known letters but yields only the first-delay toast, so the
        // screen's own order decides and not the order in the chunk. An unknown "x" yields no
        // toast.
        host.printer.reply("dl");
        host.run(300);
        host.printer.reply("x");
        host.run(300);
        assertEquals(List.of("تاخیر اولیه تنظیم شد."), host.newToasts());
    }
}
