/*
 * Drives the image mode screen through host steps on a connected printer. The results are checked
 * through the rendered sticker canvas, the saved PNG, the toasts and the exact values the printer
 * receives. Native graphics mode makes drawing produce real pixels, which darkPixels and getPixel
 * read. The last test checks BitmapConvertor alone on a hand-made 2×9 bitmap.
 */
package com.tallaren.simple_bluetooth_terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageModeTest {

    private AppHost host;
    private ImageModeFragment fragment;

    /**
     * Finds the fragment under the same "image" tag the activity uses, and shows its screen before
     * running the given steps.
     */
    private void start(String... steps) throws Exception {
        host = AppHost.connected();
        fragment = (ImageModeFragment) host.activity.getSupportFragmentManager().findFragmentByTag("image");
        host.step("click btnImageMode");
        for (String step : steps) host.step(step);
    }

    private void startWithText() throws Exception {
        // Adds one text sticker of Persian letters and digits, so the canvas has dark pixels to
        // count and convert.
        start("type txtStickerText سلام 123", "click btnAddSticker");
    }

    private Bitmap canvas() {
        return fragment.stickerView.createBitmap();
    }

    /**
     * Reads only the red channel, so black and blue pixels both count as dark.
     */
    private static int darkPixels(Bitmap bitmap) {
        int dark = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) dark++;
            }
        }
        return dark;
    }

    /**
     * Writes a solid-colour PNG to a temp file, which the "image" step feeds in as the picked
     * picture.
     */
    private static File png(int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the printer should receive after "P": 11 chunks of 500 values from index 1, held at 5280. */
    private static String chunks(int[] imageData) {
        // For a 240×154 resized canvas, convert gives 22 groups per column and 240 × 22 = 5280
        // values after index 0, so 5280 is the last index. The loop sends indexes 1 to 5280 and
        // then repeats index 5280 for the remaining 220 of the 5500 places. Values are appended as
        // decimal digits with no separator.
        StringBuilder values = new StringBuilder("P");
        for (int index = 1, i = 0; i < 11 * 500; i++) {
            values.append(imageData[index]);
            if (index < 5280) index++;
        }
        return values.toString();
    }

    @Test
    public void addsATextStickerInEachFontOrAsksForText() throws Exception {
        start();
        // With an empty text field the add button only toasts and draws nothing.
        assertTrue(host.step("click btnAddSticker").contains("toast: لطفا متن خود را وارد نمایید."));
        assertEquals(0, darkPixels(canvas()));
        int[] fonts = {R.font.bnazanin, R.font.byekan, R.font.tahomaregular, R.font.tahomabold, R.font.timesnewromanregular, R.font.timesnewromanbold};
        // Spinner position i must load fonts[i], in this order.
        for (int i = 0; i < fonts.length; i++) {
            host.step("select fontSpin " + i);
            host.step("type txtStickerText سلام");
            host.step("click btnAddSticker");
            assertEquals(ResourcesCompat.getFont(host.activity, fonts[i]), fragment.typeface);
        }
        assertTrue(darkPixels(canvas()) > 20);
    }

    @Test
    public void styleButtonsActOnceAndOnlyUntilADoubleTapLocks() throws Exception {
        startWithText();
        // Each style button acts the first time only; a second press only toasts.
        assertFalse(host.step("click btnBold").contains("toast"));
        assertTrue(host.step("click btnBold").contains("toast: متن انتخاب شده از قبل توپر شده است."));
        assertFalse(host.step("click btnItalic").contains("toast"));
        assertTrue(host.step("click btnItalic").contains("toast: متن انتخاب شده از قبل کج نویس شده است."));
        host.step("select fontSpin 3");
        host.step("click btnSetFont");
        assertEquals(ResourcesCompat.getFont(host.activity, R.font.tahomabold), fragment.typeface);
        int before = darkPixels(canvas());
        assertFalse(host.step("click btnIncFont").contains("toast"));
        // Enlarging the font must add dark pixels; after a double tap locks the sticker, the size
        // button finds no selection.
        assertTrue(darkPixels(canvas()) > before);
        host.step("doubletap sticker");
        assertTrue(fragment.stickerView.isLocked());
        assertTrue(host.step("click btnIncFont").contains("toast: متنی انتخاب نشده است."));
        assertTrue(darkPixels(canvas()) > 20);
    }

    @Test
    public void dateButtonPutsTodayIntoTheText() throws Exception {
        start("click btnAddDate");
        // Compares with the date in yyyy/MM/dd form, formatted in the test's default locale.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), ((EditText) host.view("txtStickerText")).getText().toString());
    }

    @Test
    public void pickedLogoBecomesAStickerOrTheBundledDrawable() throws Exception {
        startWithText();
        int text = darkPixels(canvas());
        host.step("click btnAddPhoto");
        host.step("image " + png(Color.BLACK, 4, 4));
        // (120, 77) is the centre of the 240×154 canvas, where the picked black logo lands. An
        // unreadable path falls back to the bundled drawable, whose colour at that point is
        // checked instead.
        assertEquals(Color.BLACK, canvas().getPixel(120, 77));
        assertTrue(darkPixels(canvas()) >= text); // the text stays
        host.step("click btnAddPhoto");
        host.step("image /no/such/logo.png");
        assertEquals(0xFF0D47A1, canvas().getPixel(120, 77));
    }

    @Test
    public void openImageAsksForStorageThenFillsTheCanvas() throws Exception {
        start("click btnOpenDraw");
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        // Drains the permission request; the null that follows shows that no picker was opened
        // before the grant.
        shadowOf(host.activity).getNextStartedActivityForResult(); // the permission request
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        host.step("grant");
        host.step("click btnOpenDraw");
        host.step("image " + png(Color.BLUE, 48, 20));
        // (5, 150) lies near the bottom-left corner, so the 48×20 picture must cover the whole
        // canvas.
        assertEquals(Color.BLUE, canvas().getPixel(5, 150));
    }

    @Test
    public void newSpaceBlanksTheCanvas() throws Exception {
        startWithText();
        host.step("click btnNewSpace");
        Bitmap blank = canvas();
        int[] pixels = new int[240 * 154];
        // Reads every pixel of the 240×154 canvas, with a row stride of 240.
        blank.getPixels(pixels, 0, 240, 0, 0, 240, 154);
        assertTrue(Arrays.stream(pixels).allMatch(pixel -> pixel == Color.WHITE));
    }

    @Test
    public void saveDrawingAsksForStorageThenWritesTheScaledPng() throws Exception {
        startWithText();
        host.step("click btnSaveDraw");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
        host.step("grant");
        assertTrue(host.step("click btnSaveDraw").contains("toast: طراحی شما با موفقیت ذخیره شده."));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // Exactly one file, named tallaren, then 14 digits, then .png, and scaled to 240×154.
        assertTrue(saved[0].getName().matches("tallaren\\d{14}\\.png"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(240, bitmap.getWidth());
        assertEquals(154, bitmap.getHeight());
        assertTrue(darkPixels(bitmap) > 20);
    }

    @Test
    public void sendImageSendsTheCanvasInChunksOnEachDollar() throws Exception {
        startWithText();
        int[] imageData = BitmapConvertor.convert(fragment.get_Resized_Bitmap(canvas(), 154, 240));
        // Makes sure some bit is set, so the comparison below cannot pass on all-zero data.
        assertTrue(Arrays.stream(imageData).anyMatch(value -> value != 0));
        host.step("click btnSend");
        // The wait lets every chunk exchange finish; after it the progress dialog must be closed.
        assertTrue(host.step("wait 3000").contains("toast: تصویر ارسال شد."));
        assertEquals(chunks(imageData), String.join("", host.printer.messages()));
        assertFalse(fragment.dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void convertThenSendDoesTheSameInTwoSteps() throws Exception {
        startWithText();
        assertTrue(host.step("click btncon").contains("toast: Converted"));
        int[] imageData = BitmapConvertor.convert(fragment.get_Resized_Bitmap(canvas(), 154, 240));
        host.step("click btn1");
        assertTrue(host.step("wait 3000").contains("toast: تصویر ارسال شد."));
        assertEquals(chunks(imageData), String.join("", host.printer.messages()));
    }

    @Test
    public void printersPEndsTheTransferWithAnError() throws Exception {
        startWithText();
        host.activity.send("s"); // the printer now awaits a slot, and so answers nothing to "P"
        host.step("click btnSend");
        host.step("wait 1000");
        // A "$" alone keeps the transfer waiting with the dialog open, while a "p" reply aborts
        // it. The abort shows an error toast, closes the dialog and resets currentIndex to 1, the
        // first value index.
        host.printer.reply("$");
        host.run(300);
        assertTrue(fragment.dialog.isShowing());
        host.printer.reply("p");
        host.run(300);
        assertTrue(host.newToasts().contains("خطا در ارسال تصویر!!!"));
        assertFalse(fragment.dialog.isShowing());
        assertEquals(1, fragment.currentIndex);
    }

    @Test
    public void savesIntoTheChosenSlotWithTheProgressDialog() throws Exception {
        start("click btnSetSlot");
        assertEquals(View.VISIBLE, host.view("slotLayout").getVisibility());
        host.step("click btnSetSlot");
        assertEquals(View.GONE, host.view("slotLayout").getVisibility());
        host.step("click btnSetSlot");
        host.step("select saveSpin 4");
        String out = host.step("click btnSaveFromSpinner") + host.step("wait 2000");
        // Spinner position 4 saves into slot 5: "s" goes first, then the slot number.
        assertEquals(List.of("s", "5"), host.printer.messages());
        assertTrue(out.contains("toast: در حال ذخیره در حافظه!") && out.contains("toast: تصویر در حافظه ذخیره شده!"));
        assertFalse(fragment.saveDialog.isShowing());
    }

    @Test
    public void uButtonAndTheCountersThatWrapWithin1To8() throws Exception {
        start("click btn_send_image", "click btnaddexpire", "click btndecexpire", "click btndecexpire",
                "click btnDesFontEx", "click btnIncFontEx", "click btnIncFontPR");
        // Only btn_send_image sends anything, the single "u"; the counter buttons only change the
        // labels.
        assertEquals(List.of("u"), host.printer.messages());
        assertEquals("99", ((TextView) host.view("tvExCount")).getText().toString());
        assertEquals("1", ((TextView) host.view("tvExFont")).getText().toString());
        assertEquals("1", ((TextView) host.view("tvPrFont")).getText().toString());
        host.step("click btnDecFontPR");
        // Stepping the print font down from 1 wraps it to 8.
        assertEquals("8", ((TextView) host.view("tvPrFont")).getText().toString());
    }

    @Test
    public void convertorPacksSevenPixelsAColumnTopPixelFirst() {
        // Column 0 gives 65: the black top pixel sets bit 0 (1) and DKGRAY at row 6, with
        // luminance 68, sets bit 6 (64). Its second group, rows 7 and 8, gives 1 from the black
        // row 7. Column 1 gives 0 and 0, because LTGRAY has luminance 204 and TRANSPARENT has
        // alpha 0. Index 0 stays 0.
        Bitmap bitmap = Bitmap.createBitmap(2, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(0, 6, Color.DKGRAY);
        bitmap.setPixel(0, 7, Color.BLACK);
        bitmap.setPixel(1, 3, Color.LTGRAY);
        bitmap.setPixel(1, 8, Color.TRANSPARENT);
        assertArrayEquals(new int[]{0, 65, 1, 0, 0}, BitmapConvertor.convert(bitmap));
    }
}
