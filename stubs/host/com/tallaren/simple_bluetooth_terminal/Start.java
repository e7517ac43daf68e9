package com.tallaren.simple_bluetooth_terminal;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The start (README): runs the app on the phone stand-in AppHost with the paired printer stand-in,
 * picks "Printer" in the app's device dialog, runs the steps of the file -Dscript=FILE, prints
 * what each did and writes a screenshot of the window to -Dshot (target/terminal.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.print(host.step("pick Printer"));
        String script = System.getProperty("script", "");
        if (!script.isEmpty()) {
            for (String line : Files.readAllLines(new File(script).toPath())) {
                try {
                    if (!line.isBlank() && !line.startsWith("#")) System.out.print(host.step(line));
                } catch (IllegalArgumentException e) {
                    System.out.println("> " + line + "\n  not done: " + e.getMessage());
                }
            }
        }
        System.out.print(host.step("shot " + System.getProperty("shot", "target/terminal.png")));
        System.out.println("printer received in all: " + host.printer.messages().size() + " messages");
        // the phone's folders go with the run: keep the saved pictures in target/
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        for (File picture : pictures == null ? new File[0] : pictures) {
            Path kept = Files.copy(picture.toPath(), Path.of("target", picture.getName()), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("picture saved: " + kept.toAbsolutePath());
        }
    }
}
