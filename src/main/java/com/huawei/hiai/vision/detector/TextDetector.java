/*
 * Text-recognition detector built on VisionBase. detect checks the frame and takes its bitmap,
 * either directly or decoded from the path. It then runs prepare and sends the bitmap to the
 * service, with the current TextConfiguration serialised as JSON. The service's JSON comes back as
 * the result. The configuration set through setTextConfiguration decides both the engine type that
 * prepare queries and the size limits applied in checkInputFrame. convertResult turns the
 * "common_text" field of such a result into a TextResult, and detect must run on a worker thread
 * after VisionBase.init.
 */
package com.huawei.hiai.vision.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.huawei.hiai.vision.base.VisionBase;
import com.huawei.hiai.vision.visionkit.VisionCallback;
import com.huawei.hiai.vision.visionkit.util.Logger;
import com.huawei.hiai.vision.visionkit.util.VisionFrame;
import com.huawei.hiai.vision.visionkit.config.TextConfiguration;
import com.huawei.hiai.vision.visionkit.config.TextResult;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import org.json.JSONException;
import org.json.JSONObject;

public class TextDetector extends VisionBase {
    /**
     * Starts as a default configuration, so the engine type and limits are defined even if
     * setTextConfiguration is never called.
     */
    private TextConfiguration textConfiguration = null;

    public TextDetector(Context context) {
        super(context);
        textConfiguration = new TextConfiguration();
    }


    @Override
    public int checkInputFrame(VisionFrame frame) {
        int ret = super.checkInputFrame(frame);
        if (201 == ret) {
            return ret;
        }
        // A frame with only a path passes the base check as 211 but has no bitmap, so it is
        // rejected here with 201.
        Bitmap bm = frame.getBitmap();
        if (null == bm) {
            ret = 201;
            Logger.error("TextDetector", "bitmap is null");
            return ret;
        }

        int bmW = bm.getWidth();
        int bmH = bm.getHeight();
        // The engine type picks the limit. NN accepts up to 1440 wide and 15210 tall, so
        // 1080x20000 gives 200. Vision accepts up to 1440x2560. Cloud and unknown types keep the
        // base code of 210 or 211.
        switch (textConfiguration.getEngineType()) {
            case TextConfiguration.ENGINE_TYPE_NN:
                if (bmW > 1440 || bmH > 15210) {
                    ret = 200;
                    Logger.error("TextDetector", String.format(
                                                           "bmW(%d)>DETECT_SCREEN_SHOT_MAXW(%d) || bmH(%d)>DETECT_SCREEN_SHOT_MAXH(%d)",
                                                           bmW, 1440, bmH,
                                                           15210));
                } else {
                    ret = 210;
                }
                break;
            case TextConfiguration.ENGINE_TYPE_VISION:
                if (bmW > 1440 || bmH > 2560) {
                    ret = 200;
                    Logger.error("TextDetector", String.format(
                                                           "bmW(%d)>DETECT_SCREEN_SHOT_MAXW(%d) || bmH(%d)>DETECT_SCREEN_SHOT_MAXH(%d)",
                                                           bmW, 1440, bmH,
                                                           2560));
                } else {
                    ret = 210;
                }
                break;
            // There is no size limit for cloud. The dimensions are stored in the configuration,
            // which detect later serialises into the request parameters.
            case TextConfiguration.ENGINE_TYPE_CLOUD:
                textConfiguration.setWidth(bmW);
                textConfiguration.setHeight(bmH);
                break;
            default:
                break;
        }
        return ret;
    }


    /**
     * Returns null when the object is null, has no "common_text" key, or that key cannot be read;
     * otherwise the key's string is parsed by Gson as TextResult JSON.
     */
    public TextResult convertResult(JSONObject object) {

        TextResult result = null;

        if (null == object) {
            Logger.error("TextDetector", "JSONObject is null");
            return result;
        }

        if (!object.has("common_text")) {
            Logger.error("TextDetector", "convertResult no common text result ");
            return result;
        }

        Gson gson = new Gson();
        String text = null;
        try {
            text = object.getString("common_text");
        } catch (JSONException e) {
            Logger.error("TextDetector", "get json string error: " + e.getMessage());
            return result;
        }
        if (text != null) {
            result = gson.fromJson(text,
                                                                 new com.google.gson.reflect.TypeToken<TextResult>() {
            }.getType());
        } else {
            Logger.info("TextDetector", "There is no text in the object(result)");
        }
        return result;
    }

    public JSONObject detect(VisionFrame frame, VisionCallback call) {
        Logger.info("TextDetector", "Text detect");
        checkWorkThread();

        JSONObject result = null;
        Bitmap bm = null;
        int bmW = 0;
        int bmH = 0;

        if (null == frame) {
            Logger.error("TextDetector", "Input frame is null");
            result = buildErrorResult(201);
            return result;
        }

        // Only 211 leads to decoding the path, which needs a frame that has a bitmap and uses the
        // cloud or an unrecognised engine type; any other code, such as 201 or 200, is returned as
        // the resultCode.
        int errorCode = checkInputFrame(frame);
        if (errorCode == 211) {
            bm = frame.decodeScaled();
        } else if (errorCode == 210) {
            bm = frame.getBitmap();
        } else {
            result = buildErrorResult(errorCode);
            return result;
        }
        bmW = bm.getWidth();
        bmH = bm.getHeight();
        // Any nonzero prepare status (521, 601, -2 or -1) is handed back unchanged as the
        // resultCode.
        int retBase = prepare();
        if (retBase != 0) {
            Logger.error("TextDetector", "Can't start engine, try restart app, status " +retBase);
            result = buildErrorResult(retBase);
            return result;
        }

        if (null == visionService) {
            Logger.error("TextDetector", "null == service");
            // Produces resultCode 500 when no service handle is held at this point.
            result = buildErrorResult(500);
            return result;
        }

        try {
            Gson gson = new Gson();
            Feature feature = new Feature();
            feature.setType(textConfiguration.getEngineType());
            Rect rect = textConfiguration.getRoi();
            // Only the right and bottom edges are clamped, and the configuration's own Rect is
            // modified. For example, right 2000 on a bitmap 1080 wide becomes 1080, while left and
            // top are left as given.
            if (rect != null) {
                // keep the region inside the bitmap
                if (rect.right > bmW) {
                    rect.right = bmW;
                }
                if (rect.bottom > bmH) {
                    rect.bottom = bmH;
                }
                textConfiguration.setRoi(rect);
            }
            // The whole configuration, including the region of interest and any cloud width and
            // height, becomes the feature's parameter JSON.
            feature.setParameters(gson.toJson(textConfiguration));
            AnnotateResult annotateResult = visionService.annotateBitmapWithCallback(bm,
                                                                          feature, call);
            // A null result falls through to the generic 101 error below, as do remote and JSON
            // parse failures.
            if (annotateResult != null) {
                result = new JSONObject(annotateResult.getResult());
                return result;
            }
        } catch (RemoteException ex) {
            Logger.error("TextDetector", "detect error: " + ex.getMessage());
        } catch (JSONException ex) {
            Logger.error("TextDetector", "convert json error: " + ex.getMessage());
        }

        result = buildErrorResult(101);
        return result;
    }

    /**
     * set the detector configuration
     * @param textConfiguration the detector configuration
     */
    public void setTextConfiguration(TextConfiguration textConfiguration) {
        // A null argument is logged and ignored, so the previous configuration stays in effect.
        if (null == textConfiguration) {
            Logger.error("TextDetector", "setTextConfiguration null == textConfiguration");
        } else {
            this.textConfiguration = textConfiguration;
        }
    }

    @Override
    public int getEngineType() {
        // Because this reads the configuration, replacing it changes which engine prepare queries.
        return this.textConfiguration.getEngineType();
    }
}
