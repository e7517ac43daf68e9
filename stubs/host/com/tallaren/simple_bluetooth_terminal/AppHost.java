package com.tallaren.simple_bluetooth_terminal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone, under Robolectric: pairs the printer stand-in, starts TerminalActivity as
 * the launcher does and passes the user's steps to it, one a line:
 * click ID | type ID TEXT | seek ID N | select ID N | doubletap ID | pick NAME (in the open list
 * dialog) | dialog TEXT (typed into the open dialog, then its OK) | image FILE (the picked image) |
 * grant (the storage permission) | wait MS | shot FILE (PNG of the window).
 * After each step it lets the app run for a while and prints the toasts shown and the messages
 * that the printer received.
 */
public class AppHost {
    final PrinterStandIn printer;
    final TerminalActivity activity;
    private int toastsSeen;

    AppHost() throws IOException {
        printer = PrinterStandIn.pair();
        activity = Robolectric.buildActivity(TerminalActivity.class).setup().get();
    }

    /** Starts the app and picks the paired printer in its device dialog. */
    static AppHost connected() throws IOException {
        AppHost host = new AppHost();
        host.step("pick Printer");
        return host;
    }

    /** Runs one step and returns what it printed. */
    String step(String line) throws IOException {
        String[] w = line.trim().split(" ", 3);
        switch (w[0]) {
            case "click": view(w[1]).performClick(); break;
            case "type": ((EditText) view(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "seek": ((SeekBar) view(w[1])).setProgress(Integer.parseInt(w[2])); break;
            case "select": ((Spinner) view(w[1])).setSelection(Integer.parseInt(w[2])); break;
            case "doubletap": tap(view(w[1])); tap(view(w[1])); break;
            case "pick": pick(line.substring(5)); break;
            case "dialog": typeIntoDialog(line.length() > 7 ? line.substring(7) : ""); break;
            case "image": pickImage(new File(line.substring(6))); break;
            case "grant": shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); break;
            case "wait": run(Long.parseLong(w[1])); break;
            case "shot": shot(new File(w[1])); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        run(300);
        StringBuilder out = new StringBuilder("> " + line + "\n");
        for (String toast : newToasts()) out.append("  toast: ").append(toast).append('\n');
        for (String m : printer.newMessages()) out.append("  printer got: ").append(show(m)).append('\n');
        if (w[0].equals("shot")) out.append("  screenshot: ").append(new File(w[1]).getAbsolutePath()).append('\n');
        return out.toString();
    }

    View view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    /** Lets the app run for ms: its clock and the printer's real time move together. */
    void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> newToasts() {
        List<Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            texts.add(ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text"));
        }
        return texts;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void pick(String name) {
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new IllegalArgumentException("no item " + name);
    }

    private void typeIntoDialog(String text) {
        AlertDialog dialog = (AlertDialog) dialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Answers the image chooser that the app started last with the file. */
    private void pickImage(File file) {
        Intent chooser;
        do {
            chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The window, and the dialog open over it. */
    void shot(File file) throws IOException {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((window.getWidth() - top.getWidth()) / 2f, (window.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The message with unprintable chars as \xNN, shortened when long. */
    static String show(String message) {
        StringBuilder s = new StringBuilder();
        for (char c : message.toCharArray()) {
            s.append(c >= 32 && c < 127 ? String.valueOf(c) : String.format("\\x%02X", (int) c));
        }
        return s.length() > 60 ? s.substring(0, 60) + "... (" + message.length() + " chars)" : s.toString();
    }
}
