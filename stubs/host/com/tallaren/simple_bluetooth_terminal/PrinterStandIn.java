package com.tallaren.simple_bluetooth_terminal;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the label printer, a device: it reads what the app writes to the Bluetooth socket
 * of the paired device "Printer" (Robolectric's socket pipes) and answers as the app's screens
 * expect. A message is what arrives before the link is quiet for QUIET_MS. It keeps every message.
 * "T" -> "}", then a frame of four digits of length and the text -> "r"; "P" -> "$", then "$"
 * after each chunk of image values and "k" after the 11th; "s" then a slot digit 1-5 -> "w", 100
 * "%" ticks, "v"; a message starting with l, R, r, B, q, d, t, c, h, H -> l, G, g, B, q, d, t, c,
 * h, H; anything else gets no answer.
 */
public class PrinterStandIn extends Thread {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final int QUIET_MS = 50, IMAGE_CHUNKS = 11;
    private static final String COMMANDS = "lRrBqdtchH", ANSWERS = "lGgBqdtchH";

    private final PipedInputStream fromApp;
    private final PipedOutputStream toApp;
    private final List<String> messages = new ArrayList<>();
    private int read;
    private char state;
    private int chunks;

    private PrinterStandIn(PipedInputStream fromApp, PipedOutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        setDaemon(true);
    }

    /** Pairs a device named "Printer" on an enabled adapter and wires its socket to a stand-in. */
    static PrinterStandIn pair() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Printer");
        shadowOf(adapter).setBondedDevices(Set.of(device));
        shadowOf(adapter).setEnabled(true);
        // Robolectric hands the app this same socket.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        PrinterStandIn printer = new PrinterStandIn(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        printer.start();
        return printer;
    }

    /** The messages received since the last call. */
    synchronized List<String> newMessages() {
        List<String> list = new ArrayList<>(messages.subList(read, messages.size()));
        read = messages.size();
        return list;
    }

    synchronized List<String> messages() {
        return new ArrayList<>(messages);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                // polled: a pipe wakes its reader only on flush, and the app does not flush
                while (fromApp.available() == 0) Thread.sleep(5);
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                do {
                    message.write(buffer, 0, fromApp.read(buffer));
                    // a pipe leaves a writer that found it full waiting up to 1 s: wake it
                    synchronized (fromApp) {
                        fromApp.notifyAll();
                    }
                } while (fromApp.available() > 0 || quiet());
                answer(message.toString(StandardCharsets.ISO_8859_1));
            }
        } catch (IOException | InterruptedException e) {
            // the app or the run is gone
        }
    }

    /** Waits QUIET_MS; true when more has arrived by then. */
    private boolean quiet() throws IOException, InterruptedException {
        Thread.sleep(QUIET_MS);
        return fromApp.available() > 0;
    }

    private void answer(String message) throws IOException, InterruptedException {
        synchronized (this) {
            messages.add(message);
        }
        char mode = state;
        state = 0;
        if (mode == 'T') {
            if (message.matches("\\d{4}[\\s\\S]*") && Integer.parseInt(message.substring(0, 4)) == message.length() - 4) reply("r");
        } else if (mode == 'P') {
            reply(++chunks < IMAGE_CHUNKS ? "$" : "k");
            if (chunks < IMAGE_CHUNKS) state = 'P';
        } else if (mode == 's') {
            if (!message.matches("[1-5]")) return;
            reply("w");
            for (int i = 0; i < 100; i++) reply("%");
            reply("v");
        } else if (message.equals("T") || message.equals("P") || message.equals("s")) {
            state = message.charAt(0);
            chunks = 0;
            if (state != 's') reply(state == 'T' ? "}" : "$");
        } else if (COMMANDS.indexOf(message.charAt(0)) >= 0) {
            int i = COMMANDS.indexOf(message.charAt(0));
            reply(ANSWERS.substring(i, i + 1));
        }
    }

    /** Writes an answer, then pauses so that the app reads each answer on its own. */
    void reply(String answer) throws IOException, InterruptedException {
        toApp.write(answer.getBytes(StandardCharsets.ISO_8859_1));
        toApp.flush();
        Thread.sleep(10);
    }
}
