package com.tallaren.simple_bluetooth_terminal;

/**
 * Receives each chunk that TerminalActivity reads from the printer, on the main thread.
 */
public interface OnRecieveData {
    void onDataRecive(String data);
}
