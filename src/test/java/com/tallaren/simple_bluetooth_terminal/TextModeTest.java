/*
 * Checks the text mode screen. Quick buttons send fixed text, and placeholder buttons append ^
 * codes to the text field. Sending first writes "T" and sends the text only after the printer's
 * brace reply, as a four-digit length followed by the text. Further tests cover what happens when
 * the activity is recreated mid-send and when the reply lacks the brace.
 */
package com.tallaren.simple_bluetooth_terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextModeTest {

    @Test
    public void quickCommandButtonsSendTheirText() throws Exception {
        AppHost host = AppHost.connected();
        host.step("click btnT");
        host.step("click btnabc");
        host.step("click btn4");
        // btnabc sends "abcd" and btn4 sends "0004".
        assertEquals(List.of("T", "abcd", "0004"), host.printer.messages());
    }

    @Test
    public void placeholderButtonsAppendToTheText() throws Exception {
        // Needs no link; each placeholder button appends its ^ code after the typed "a", and the
        // font seek bar at 3 appends ^3.
        AppHost host = new AppHost();
        host.step("type txtTextMode a");
        for (String id : new String[]{"btnAddDay", "btnAddMonth", "btnAddYear", "btnAddrooz", "btnAddMah", "btnAddSal", "btnAddTime", "btnAddCounter"}) {
            host.view(id).performClick();
        }
        host.step("seek seekBarFontNumber 3");
        host.step("click btnSetFontFromSeekbar");
        assertEquals("a^d^m^y^D^M^Y^t^c^3", ((EditText) host.view("txtTextMode")).getText().toString());
    }

    @Test
    public void sendTextSendsTheFrameAfterThePrintersBrace() throws Exception {
        AppHost host = AppHost.connected();
        host.step("type txtTextMode hello");
        host.step("click btnSendTextMode");
        assertTrue(host.step("wait 2000").contains("toast: متن ارسال شد"));
        // "hello" has 5 chars, so it goes out as 0005hello, after the "T".
        assertEquals(List.of("T", "0005hello"), host.printer.messages());
    }

    @Test
    public void leavingWhileASendWaitsSendsNothingMore() throws Exception {
        AppHost host = AppHost.connected();
        host.step("type txtTextMode hello");
        host.step("click btnSendTextMode");
        host.step("click btnImageMode");
        host.step("click btnSend");
        // Recreating the activity while both screens wait must cancel the pending sends, so within
        // 2000 ms only the first "T" arrives.
        host.activity.recreate(); // the phone is turned
        host.run(2000);
        assertEquals(List.of("T"), host.printer.messages());
    }

    @Test
    public void lengthIsPaddedToFourDigits() throws Exception {
        AppHost host = AppHost.connected();
        // Lengths 0, 12, 123 and 1234 are written as 0000, 0012, 0123 and 1234, each after its own
        // "T".
        for (String text : new String[]{"", "x".repeat(12), "x".repeat(123), "x".repeat(1234)}) {
            host.step("type txtTextMode " + text);
            host.step("click btnSendTextMode");
            host.step("wait 2000");
        }
        assertEquals(List.of("T", "0000", "T", "0012" + "x".repeat(12), "T", "0123" + "x".repeat(123), "T", "1234" + "x".repeat(1234)),
                host.printer.messages());
    }

    @Test
    public void withoutTheBraceNothingMoreIsSent() throws Exception {
        AppHost host = AppHost.connected();
        // Once "P" is sent, the printer answers "T" with "$" and not the brace, so the text is
        // never sent.
        host.activity.send("P"); // the printer now awaits image values and answers "T" with "$"
        host.run(300);
        host.step("type txtTextMode hello");
        host.step("click btnSendTextMode");
        host.step("wait 2000");
        assertEquals(List.of("P", "T"), host.printer.messages());
    }

    @Test
    public void onlyAnRWithoutABraceShowsTheSentToast() throws Exception {
        AppHost host = AppHost.connected();
        // The sent toast needs an "r" in a chunk without "}"; "r}" in one chunk shows nothing.
        host.printer.reply("r}");
        host.run(300);
        assertEquals(List.of(), host.newToasts());
        host.printer.reply("r");
        host.run(300);
        assertEquals(List.of("متن ارسال شد"), host.newToasts());
    }
}
