/*
 * Tests the picture gallery under Robolectric, with files it writes itself into the images folder
 * on external storage. Its static helpers also serve the other test classes: images names the
 * folder, savePicture writes a PNG there, waitFor drives the main looper until a condition holds,
 * and colourOf samples a shown bitmap. The setup writes three one-colour pictures out of name
 * order and a text file, then opens the gallery, so each test starts from the same three cells.
 */
package com.valsato.glassifier;

import static com.valsato.glassifier.VisionActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {
    private PictureActivity activity;
    private RecyclerView grid;
    private PhotoView big;

    static File images() {
        // The gallery and the magnifier's freeze both read and write this folder, so tests that
        // save pictures share it.
        return new File(Environment.getExternalStorageDirectory(), "valsato/images");
    }

    /** Saves a picture of one colour, as the magnifier's freeze names them (the time in ms). */
    static File savePicture(String name, int colour) throws IOException {
        // A 40 by 30 picture in one colour lets colourOf identify which file a view shows from a
        // single pixel.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return savePicture(name, bitmap);
    }

    static File savePicture(String name, Bitmap bitmap) throws IOException {
        // mkdirs is called on every save, so the folder need not exist beforehand.
        images().mkdirs();
        File file = new File(images(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper task by task until the condition holds; work on other threads posts to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Up to 3000 rounds: a pending main-looper task runs, and when the looper is idle the test
        // sleeps 10 ms to give worker threads time to post their work.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // Ending the loop does not by itself mean success, so the condition is asserted once more
        // and the test fails if time ran out.
        assertTrue(condition.getAsBoolean());
    }

    static int colourOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A view with no bitmap yet gives 0, which none of the opaque test colours equal, so a
        // waitFor on a colour keeps waiting.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1) : 0;
    }

    @Before
    public void startGallery() throws Exception {
        // Files are written out of name order, so the order checked in the grid test comes from
        // the names and not from the order of writing.
        savePicture("1700000000001.png", Color.RED);
        savePicture("1700000000003.png", Color.BLUE);
        savePicture("1700000000002.png", Color.GREEN);
        // The text file checks that only images become cells: the grid still counts three.
        new File(images(), "notes.txt").createNewFile();
        activity = Robolectric.buildActivity(PictureActivity.class).setup().get();
        grid = activity.findViewById(R.id.rv_img_list);
        big = activity.findViewById(R.id.pv_img_show);
        // Idling lets the grid lay out its cells, so cell() can find view holders right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition returns a holder only for a laid-out position, so this fits
     * the small grids used here.
     */
    private View cell(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The item count is checked first; then each cell is waited on, because images load off the
     * main thread.
     */
    private void assertCells(int... colours) throws InterruptedException {
        assertEquals(colours.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < colours.length; i++) {
            int position = i;
            waitFor(() -> colourOf(cell(position).findViewById(R.id.iv_item)) == colours[position]);
        }
    }

    @Test
    public void gridListsTheImagesNewestFirst() throws Exception {
        // The largest name, ending 003 and blue, comes first and the smallest, red, comes last.
        assertCells(Color.BLUE, Color.GREEN, Color.RED);
    }

    @Test
    public void tapOpensThePictureAndTapOrBackClosesIt() throws Exception {
        // Cell 1 holds the green picture, so the big view must end up showing green.
        tap(cell(1));
        assertEquals(View.VISIBLE, big.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_img_ocr).getVisibility());
        waitFor(() -> colourOf(big) == Color.GREEN);
        tap(big);
        assertEquals(View.GONE, big.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_img_ocr).getVisibility());

        tap(cell(0));
        activity.onBackPressed();
        assertEquals(View.GONE, big.getVisibility());
    }

    @Test
    public void volumeKeysZoomTheOpenPictureWithinItsScale() {
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // With no picture open the key is not consumed, so it still reaches the system.
        assertFalse(activity.dispatchKeyEvent(up));

        tap(cell(0));
        // Each volume-up press is expected to add one fifth of the range above scale 1; with a
        // maximum of 3 a step is 0.4, so the first press gives 1.4.
        float step = (big.getMaximumScale() - 1f) / 5;
        assertTrue(activity.dispatchKeyEvent(up));
        assertEquals(1f + step, big.getScale(), 0.01f);
        for (int i = 0; i < 10; i++) {
            activity.dispatchKeyEvent(up);
        }
        // Ten presses go past the top; the scale must stop within one step below the maximum and
        // never exceed it.
        assertTrue(big.getScale() <= big.getMaximumScale() && big.getScale() > big.getMaximumScale() - step);
        for (int i = 0; i < 10; i++) {
            activity.dispatchKeyEvent(down);
        }
        // Ten presses down are more than enough to reach the bottom, and the scale must stop at 1,
        // not below.
        assertEquals(1f, big.getScale(), 0.01f);
    }

    @Test
    public void longPressAsksThenDeletesThePictureAndItsCell() throws Exception {
        // Cell 1 is the green file ending 002, the one the dialog asks about.
        cell(1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button must leave both the file and its cell.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(images(), "1700000000002.png").exists());
        assertEquals(3, grid.getAdapter().getItemCount());

        cell(1).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(images(), "1700000000002.png").exists());
        assertCells(Color.BLUE, Color.RED);
        // After the delete, position 1 must open the red file, so the list behind the big view has
        // been updated too.
        tap(cell(1));
        waitFor(() -> colourOf(big) == Color.RED);
    }
}
