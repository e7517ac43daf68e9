/*
 * Hosts the text mode, image mode and settings screens in one container and keeps exactly one of
 * them visible. On creation it offers the paired devices, and a picked device is connected on a
 * background thread. That thread sets outputStream and socket, then reads chunks and hands each
 * one, on the main thread, to the view model and then to the one held listener. send() writes on
 * the calling thread through the same outputStream, so nothing can go out until a connect has
 * succeeded. onDestroy closes the socket, which ends the reading thread.
 */
package com.tallaren.simple_bluetooth_terminal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The launcher screen: holds the text mode, image mode and settings screens, and the Bluetooth
 * serial link to the printer that they send through and receive from.
 */
public class TerminalActivity extends AppCompatActivity {

    /**
     * The standard Serial Port Profile service UUID, which asks the device for its RFCOMM serial
     * channel.
     */
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Fragment tags; showScreen loops over these three, so a screen added under any other tag
     * would never be shown or hidden.
     */
    private static final String TEXT = "text", IMAGE = "image", SETTING = "setting";

    /**
     * Obtained through ViewModelProvider with this activity, so a recreated activity gets the same
     * instance, and each received chunk is stored in it.
     */
    SharedViewModelTerminalActivity viewModel;
    /**
     * Holds one listener at most; it is read only inside runOnUiThread, on the main thread.
     */
    OnRecieveData receiveListener;
    /**
     * Volatile because the connect thread writes these fields and the main thread reads them in
     * send() and onDestroy().
     */
    volatile BluetoothSocket socket;
    /**
     * Stays null until a connect succeeds, and send() uses that null to tell the user there is no
     * link.
     */
    volatile OutputStream outputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal);
        viewModel = new ViewModelProvider(this).get(SharedViewModelTerminalActivity.class);
        // Each screen is added once and then only shown or hidden, so it keeps what it holds.
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores the three fragments and their hidden
            // state, so adding them again would make duplicates. commitNow makes them findable by
            // tag before showScreen runs.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new TextModeFragment(), TEXT)
                    .add(R.id.container, new ImageModeFragment(), IMAGE)
                    .add(R.id.container, new SettingFragment(), SETTING)
                    .commitNow();
            // Text mode is the first screen shown, and the other two start hidden.
            showScreen(TEXT);
        }
        // a new activity (after a rotation, say) has no link yet
        chooseDevice();
        // Switching only shows and hides, so no screen is rebuilt and typed text or the canvas
        // survive.
        findViewById(R.id.btnTextMode).setOnClickListener(view -> showScreen(TEXT));
        findViewById(R.id.btnImageMode).setOnClickListener(view -> showScreen(IMAGE));
        findViewById(R.id.btnSetting).setOnClickListener(view -> showScreen(SETTING));
    }

    /**
     * Needs all three tagged fragments to be added. A tag outside the three hides every screen.
     */
    void showScreen(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String t : new String[]{TEXT, IMAGE, SETTING}) {
            Fragment fragment = manager.findFragmentByTag(t);
            if (t.equals(tag)) transaction.show(fragment);
            else transaction.hide(fragment);
        }
        transaction.commitNow();
    }

    /** Lists the paired devices; the one picked is connected. */
    @SuppressLint("MissingPermission")
    void chooseDevice() {
        // Returns null on a phone without Bluetooth, which gets the same toast as Bluetooth being
        // off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, "بلوتوث روشن نیست.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The set is copied into a list so that the index the dialog passes back picks the same
        // device that built names[which].
        List<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();
        }
        // Dismissing the dialog without a pick leaves the activity unconnected.
        new AlertDialog.Builder(this)
                .setTitle("انتخاب چاپگر")
                .setItems(names, (dialog, which) -> connect(devices.get(which)))
                .show();
    }

    @SuppressLint("MissingPermission")
    void connect(BluetoothDevice device) {
        // connect() and read() both block, so they run off the main thread.
        new Thread(() -> {
            InputStream inputStream;
            try {
                BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERIAL_UUID);
                s.connect();
                inputStream = s.getInputStream();
                // The output stream is published before the socket. From here on, send() writes to
                // this link.
                outputStream = s.getOutputStream();
                socket = s;
            } catch (IOException e) {
                // On failure the fields are left as they were, so with no earlier link send()
                // keeps warning.
                runOnUiThread(() -> Toast.makeText(this, "اتصال برقرار نشد.", Toast.LENGTH_SHORT).show());
                return;
            }
            runOnUiThread(() -> Toast.makeText(this, "به " + device.getName() + " متصل شد.", Toast.LENGTH_SHORT).show());
            byte[] buffer = new byte[1024];
            try {
                int n;
                // A read blocks until at least one byte arrives and returns -1 when the stream
                // ends, which stops the loop. A reply can arrive split across chunks or joined
                // with another.
                while ((n = inputStream.read(buffer)) > 0) {
                    // ISO-8859-1 maps each byte to the char of the same value, 0 to 255, mirroring
                    // send(). The String is built before the buffer is reused.
                    String data = new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
                    runOnUiThread(() -> {
                        viewModel.setData(data);
                        if (receiveListener != null) receiveListener.onDataRecive(data);
                    });
                }
            } catch (IOException ignored) {
                // the link is gone; send() reports it on the next write
            }
        }).start();
    }

    /** Writes the string, one byte for each char. */
    public void send(String str) {
        if (outputStream == null) {
            Toast.makeText(this, "به چاپگر متصل نیستید.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            outputStream.write(str.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            Toast.makeText(this, "ارسال انجام نشد.", Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnRecieveListener(OnRecieveData listener) {
        receiveListener = listener;
    }

    /**
     * Compares by reference, so only the exact instance that was set clears the listener.
     */
    public void removeListener(OnRecieveData listener) {
        if (receiveListener == listener) receiveListener = null;
    }

    /** Writes the bitmap as the PNG file name.png in the phone's pictures folder. */
    public void saveImage(Bitmap bitmap, String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Throws only when the folder is missing and cannot be made.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
        // Try-with-resources closes the file even when compress fails, and an existing file of the
        // same name is overwritten.
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG not written");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Closing the socket makes the blocked read throw, which ends the reading thread.
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }
}
