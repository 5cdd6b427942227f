/*
 * Gallery screen that lists image files from a folder on external storage in a two-row horizontal
 * grid, sorted by path in descending order. Tapping an item opens it full screen in a zoomable
 * PhotoView with an OCR button; a long press offers to delete the file. While the image is shown,
 * the volume keys zoom it in fifths of its scale range and speak the direction on release. The OCR
 * button sends the image to the recognizer and shows the text in a scrolling panel. The imageShown
 * and ocrShown flags track these nested views, and back closes the OCR panel first, then the
 * image, then the screen.
 */
package com.valsato.glassifier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsato.glassifier.adapter.ImgAdapter;
import com.valsato.glassifier.utils.Logger;
import com.valsato.glassifier.view.ImgDecoration;
import com.valsato.glassifier.view.ScrollTextView;
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

public class PictureActivity extends BaseActivity {

    @BindView(R.id.iv_img_ocr)
    ImageView mOcrBtn;
    @BindView(R.id.tv_img_ocr)
    ScrollTextView mOcrView;
    @BindView(R.id.rv_img_list)
    RecyclerView mImgListView;
    @BindView(R.id.pv_img_show)
    PhotoView mBigImgView;
    /**
     * ocrShown can only become true while imageShown is true, and toggleBigImage clears both when
     * it hides the image.
     */
    private boolean imageShown = false;
    private boolean ocrShown = false;
    private Context activityContext;
    private String currentImagePath;
    private ImgAdapter imgAdapter;

    /**
     * Ten density-independent pixels converted once to pixels, then passed to both the adapter and
     * the item decoration so they use one value.
     */
    private int imgSpacing = DensityUtil.dip2px(10.0F);
    private List<String> imagePaths;

    private String[] imageExtensions = {"jpg", "png", "gif", "jpeg", "bmp"};

    /**
     * Compares the lowercased text after the last dot with the list, e.g. "/a/B.JPG" gives "jpg"
     * and matches. With no dot, lastIndexOf returns -1, so the whole lowercased path is compared
     * and matches none.
     */
    private boolean isImageFile(String path) {
        String fileExtension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        boolean isExtensionExists = false;
        for (String extension : imageExtensions) {
            if (fileExtension.equals(extension)) {
                isExtensionExists = true;
                break;
            }
        }
        return isExtensionExists;
    }

    /**
     * Hiding closes the OCR panel and clears ocrShown so the key and back handlers stop treating
     * it as open. Showing loads currentImagePath, so that field must be set first.
     */
    private void toggleBigImage() {
        if (imageShown) {
            //意味着大图在展示
            if (mOcrView.getVisibility() == View.VISIBLE) {
                mOcrView.hide();
            }
            ocrShown = false;
            mBigImgView.setVisibility(View.GONE);
            imageShown = false;
            mOcrBtn.setVisibility(View.GONE);
        } else {
            x.image().bind(mBigImgView, currentImagePath);
            mBigImgView.setVisibility(View.VISIBLE);
            mBigImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mBigImgView.setZoomable(true);
            // Resets the zoom so a scale left from the last image does not carry over.
            mBigImgView.setScale(1.f);
            imageShown = true;
            mOcrBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing folder, or a null listFiles result, gives an empty list. Directories are kept only
     * if their names end in one of the extensions.
     */
    private List<String> loadImagePaths() {
        List<String> imagePaths = new ArrayList<>();
        final String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valsato/images";
        File imageFolder = new File(folderPath);
        if (imageFolder.exists()) {
            File[] images = imageFolder.listFiles();
            if (images != null) {
                for (File image : images) {
                    if (isImageFile(image.getPath())) {
                        imagePaths.add(image.getPath());
                    }
                }
            }
        }
        // listFiles has no order; the names are the save times, so sorted and reversed is newest first
        Collections.sort(imagePaths);
        Collections.reverse(imagePaths);
        return imagePaths;
    }

    /**
     * The step is a fifth of the range from 1 to max; with max 3 the step is 0.4, so 1.0 goes to
     * 1.4, 1.8, 2.2, 2.6 and 3.0, and a further press is refused because 3.4 exceeds 3. Rounding
     * the current scale to two decimals trims float drift before the bound check.
     */
    private void zoomIn() {
        float max = mBigImgView.getMaximumScale();
        float zoomStep = (max - 1.f) / 5;
        float currentScale = mBigImgView.getScale();
        float roundedScale = new BigDecimal(currentScale).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        if (roundedScale + zoomStep <= max) {
            mBigImgView.setScale(roundedScale + zoomStep);
        }
    }

    /**
     * Mirrors zoomIn with 1 as the floor; with max 3, 1.4 goes to 1.0, and a further press is
     * refused because 0.6 is below 1.
     */
    private void zoomOut() {
        float max = mBigImgView.getMaximumScale();
        float zoomStep = (max - 1.f) / 5;
        float currentScale = mBigImgView.getScale();
        float roundedScale = new BigDecimal(currentScale).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        if (roundedScale - zoomStep >= 1.f) {
            mBigImgView.setScale(roundedScale - zoomStep);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture;
    }

    @Override
    public void onBackPressed() {
        // Unwinds the innermost view first, so one press closes only the OCR panel and leaves the
        // image shown.
        if (ocrShown) {
            ocrShown = false;
            mOcrView.hide();
        } else if (imageShown) {
            toggleBigImage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;

        // Two spans with horizontal orientation give two rows that scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false);
        mImgListView.setLayoutManager(gridLayoutManager);
        imagePaths = loadImagePaths();
        imgAdapter = new ImgAdapter(imagePaths, imgSpacing);
        imgAdapter.setOnItemClickListener(new ImgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String imagePath, int position) {
                // Set before toggling because toggleBigImage reads it when it shows the image.
                currentImagePath = imagePath;
                toggleBigImage();
            }

            @Override
            public void onItemLongClick(View view, String imagePath, int position) {
                // If the file no longer exists the press does nothing. On confirm the file is
                // deleted, then the path at that position is removed from the activity's list and
                // from the adapter.
                if (imagePath != null) {
                    final File file = new File(imagePath);
                    if (!file.exists()) return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                    builder.setMessage("是否确认删除图片")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    file.delete();
                                    dialog.dismiss();
                                    imagePaths.remove(position);
                                    PictureActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgAdapter.removeItem(position);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });
        mImgListView.setAdapter(imgAdapter);
        mImgListView.addItemDecoration(new ImgDecoration(imgSpacing));
        mBigImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Tapping the full-size image hides it again.
        mBigImgView.setOnClickListener((v) -> {
            toggleBigImage();
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears xUtils' in-memory and on-disk image caches when the screen goes away.
        x.image().clearMemCache();
        x.image().clearCacheFiles();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys zoom only while the image is shown and the OCR panel is closed;
        // otherwise false passes the key on to the system's default handling, such as changing the
        // volume.
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!imageShown || ocrShown) {
                    handled = false;
                } else {
                    zoomIn();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!imageShown || ocrShown) {
                    handled = false;
                } else {
                    zoomOut();
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Uses the same condition as onKeyDown, so each handled press is spoken once, on release.
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!imageShown || ocrShown) {
                    handled = false;
                } else {
                    tts.speak(getResources().getString(R.string.zoom_in));
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!imageShown || ocrShown) {
                    handled = false;
                } else {
                    tts.speak(getResources().getString(R.string.zoom_out));
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Does nothing unless an image is shown. The result callback posts to the UI thread, and it
     * shows the text only if the image is still open, since the user may have closed it while
     * recognition ran. Without support, the user gets a toast and a spoken message.
     */
    @OnClick
    public void textRecognize() {
        if (imageShown) {
            if (ocrSupported) {
                tts.speak(getString(R.string.recognizing));
                ocrHelper.recognize(currentImagePath, text -> {
                    Logger.info(text);
                    runOnUiThread(() -> {
                        mOcrView.hide();
                        if (imageShown) {
                            ocrShown = true;
                            mOcrView.setTtsUtil(tts);
                            mOcrView.setContentText(text);
                        }
                    });
                });
            } else {
                runOnUiThread(() -> {
                    Toast.makeText(this, getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                    tts.speak(getString(R.string.not_support));
                });
            }
        }
    }
}
