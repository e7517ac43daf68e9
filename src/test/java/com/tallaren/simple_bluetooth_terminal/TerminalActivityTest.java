/*
 * Checks the activity itself: the three screens are added once and switched by show and hide, and
 * connecting to the picked printer succeeds or reports failure. Also covered are the Bluetooth-off
 * warning, one byte sent per char, where received chunks go, one observer per screen after
 * re-attaching, and saving a PNG.
 */
package com.tallaren.simple_bluetooth_terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest {

    @Test
    public void startsOnTextModeAndSwitchesScreensByShowAndHide() throws Exception {
        AppHost host = new AppHost();
        List<Fragment> fragments = host.activity.getSupportFragmentManager().getFragments();
        // Exactly three fragments, and the same instances are still there after switching screens.
        assertEquals(3, fragments.size());
        assertTrue(host.view("btnT").isShown());
        assertFalse(host.view("btnSend").isShown());
        host.step("click btnImageMode");
        assertTrue(host.view("btnSend").isShown());
        assertFalse(host.view("btnT").isShown());
        host.step("click btnSetting");
        assertTrue(host.view("btnA").isShown());
        assertFalse(host.view("btnSend").isShown());
        assertEquals(fragments, host.activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void connectsToThePickedPrinter() throws Exception {
        // "pick Printer" chooses the paired device named Printer, and the success toast carries
        // that name.
        assertTrue(new AppHost().step("pick Printer").contains("toast: به Printer متصل شد."));
    }

    @Test
    public void failedConnectionIsToldAndSendThenOnlyWarns() throws Exception {
        AppHost host = new AppHost();
        // A socket to the printer's address is closed before the pick, and the connect that
        // follows is expected to fail.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrinterStandIn.ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        socket.close();
        assertTrue(host.step("pick Printer").contains("toast: اتصال برقرار نشد."));
        // After the failed connect, outputStream is still null, so a command button only warns and
        // sends nothing.
        assertEquals("> click btnT\n  toast: به چاپگر متصل نیستید.\n", host.step("click btnT"));
    }

    @Test
    public void bluetoothOffIsTold() {
        // With the adapter disabled, the warning appears while the activity is being created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Robolectric.buildActivity(TerminalActivity.class).setup();
        assertEquals("بلوتوث روشن نیست.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendWritesOneBytePerChar() throws Exception {
        AppHost host = AppHost.connected();
        host.activity.send("l\u0080x");
        host.run(300);
        assertEquals(List.of("l\u0080x"), host.printer.newMessages());
    }

    @Test
    public void receivedChunksGoToTheViewModelAndTheOneListenerHeld() throws Exception {
        AppHost host = AppHost.connected();
        SharedViewModelTerminalActivity viewModel = new ViewModelProvider(host.activity).get(SharedViewModelTerminalActivity.class);
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        // Removing through a fresh first::add leaves held in place. "xy" then reaches held and the
        // view model, and after held is removed, "z" reaches only the view model.
        OnRecieveData held = second::add;
        host.activity.setOnRecieveListener(first::add);
        host.activity.setOnRecieveListener(held);
        host.activity.removeListener(first::add);
        host.printer.reply("xy");
        host.run(300);
        assertEquals("xy", viewModel.getData().getValue());
        host.activity.removeListener(held);
        host.printer.reply("z");
        host.run(300);
        assertEquals("z", viewModel.getData().getValue());
        assertEquals(List.of(), first);
        assertEquals(List.of("xy"), second);
    }

    @Test
    public void screensMadeAgainKeepOneObserverEach() throws Exception {
        AppHost host = AppHost.connected();
        FragmentManager manager = host.activity.getSupportFragmentManager();
        for (Fragment fragment : manager.getFragments()) {
            // Detaching and attaching rebuilds each screen's view, so a screen that observed again
            // without dropping its old observer would toast twice for one chunk.
            manager.beginTransaction().detach(fragment).commitNow();
            manager.beginTransaction().attach(fragment).commitNow();
        }
        host.printer.reply("rlk"); // text mode, settings and image mode each show one toast
        host.run(300);
        // One chunk with three letters gives exactly one toast from each screen.
        assertEquals(List.of("متن ارسال شد", "تصویر ارسال شد.", "تاخیر اولیه تنظیم شد."), host.newToasts());
    }

    @Test
    public void saveImageWritesAPngIntoPictures() throws Exception {
        TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class).setup().get();
        // The name "drawing" must produce drawing.png in the pictures folder.
        activity.saveImage(Bitmap.createBitmap(240, 154, Bitmap.Config.ARGB_8888), "drawing");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "drawing.png");
        assertEquals(154, BitmapFactory.decodeFile(file.getPath()).getHeight());
    }
}
