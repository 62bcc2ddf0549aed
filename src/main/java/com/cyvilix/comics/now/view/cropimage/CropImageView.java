/*
 * Holds two bitmaps, the decoded original and the shown copy, which is the original or a rotated
 * copy of it, plus a crop window in shown-bitmap pixels. setImageUriAsync fills both bitmaps and
 * resets the window, while setRotatedDegrees rebuilds the shown copy from the original.
 * setCropRect, one-finger drags and pinches change the window, always clamped to the image. onDraw
 * fits the bitmap to the view and records the scale that touch handling uses to turn finger
 * movement into bitmap pixels. saveCroppedImageAsync snapshots the bitmap and the window, then
 * crops, scales and writes on its own thread.
 */
package com.cyvilix.comics.now.view.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image with a crop window over it that one finger moves (and two fingers resize when
 * multi-touch is enabled). The look comes from the "crop_option" extra of the hosting activity.
 * Loading and saving run on a worker thread; the results come back on the main thread through
 * the listeners.
 */
public class CropImageView extends View {

    /**
     * Only the overlay drawn in onDraw follows the shape: OVAL dims the area around an ellipse
     * inscribed in the window, but the saved crop is the window's rectangle either way. Parceled
     * by ordinal, so the constant order is part of CropImageOptions' format.
     */
    public enum CropShape {
        RECTANGLE, OVAL
    }

    /**
     * Also parceled by ordinal, so reordering these constants changes how stored options read
     * back.
     */
    public enum RequestSizeOptions {
        /** Keep the cropped size. */
        NONE,
        /** Scale down, keeping the aspect ratio, to fit within the requested width and height. */
        RESIZE_INSIDE
    }

    /**
     * Called on the main thread once per setImageUriAsync; error is null on success, and on
     * failure the previous image and window stay.
     */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * Called on the main thread once per saveCroppedImageAsync, whether the save worked or not.
     */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The saved image's Uri, or the error that stopped the crop.
     */
    public static class CropResult {
        /**
         * Exactly one of the two is non-null: the Uri written to on success, or the exception
         * caught on failure.
         */
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    /** Images are decoded at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 2048;

    /**
     * Read once in the constructor and fixed for the view's lifetime.
     */
    private final CropImageOptions options;
    /**
     * Worker threads post their results through this, so listeners and view fields are touched
     * only on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Path path = new Path();
    /**
     * The crop window mapped to view coordinates, recomputed every frame and reused rather than
     * allocated in onDraw.
     */
    private final RectF viewWindow = new RectF();

    /**
     * The decoded image, kept unrotated so that every rotation starts from it.
     */
    private Bitmap original;
    /**
     * The image shown and cropped, either original itself or a rotated copy; it stays null until
     * the first load succeeds, which every entry point checks.
     */
    private Bitmap bitmap;
    /** The crop window in pixels of the shown (rotated) bitmap. */
    private final RectF window = new RectF();
    /**
     * Bitmap-to-view scale from the last onDraw, used to divide touch deltas; it stays 1 until the
     * first draw.
     */
    private float scale = 1;
    /**
     * Position of pointer 0 and distance between the first two pointers at the previous event, the
     * baselines that moves are measured against.
     */
    private float lastX, lastY, lastSpan;

    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CropImageOptions fromIntent = null;
        // Unwraps wrappers such as a ContextThemeWrapper until it reaches an Activity or a context
        // that is no wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            fromIntent = ((Activity) context).getIntent().getParcelableExtra("crop_option");
        }
        // A missing activity, intent or extra each fall back to the default options.
        options = fromIntent != null ? fromIntent : new CropImageOptions();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * Decodes the image on a worker thread, then shows it with the default crop window.
     */
    public void setImageUriAsync(final Uri uri) {
        // Each call starts its own thread; decoding touches no view fields, which are set only in
        // the runnable posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    decoded = decode(uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the current image and window stay, and the listener still
                        // receives the error.
                        if (result != null) {
                            original = result;
                            bitmap = result;
                            resetWindow();
                            invalidate();
                        }
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }, "crop-load").start();
    }

    /**
     * Decodes in two passes, first only the bounds and then the pixels, with a power-of-two
     * inSampleSize chosen so the longer side is at most MAX_SIDE. For 5000 by 3000 the sample goes
     * 1, 2, 4, because 5000 / 2 = 2500 is still over 2048, giving about 1250 by 750. The stream is
     * opened twice because the bounds pass consumes it.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / decodeOptions.inSampleSize > MAX_SIDE) {
            decodeOptions.inSampleSize *= 2;
        }
        in = getContext().getContentResolver().openInputStream(uri);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, decodeOptions);
            // A null result means the data could not be decoded, and it is turned into an
            // IOException so callers see a single failure path.
            if (decoded == null) {
                throw new IOException("Cannot decode image " + uri);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    /**
     * Sets the crop window, in pixels of the loaded image; it is kept inside the image.
     */
    public void setCropRect(Rect rect) {
        // Does nothing before an image is loaded or for a null rect; the rect is not adjusted to a
        // fixed aspect ratio.
        if (bitmap == null || rect == null) {
            return;
        }
        window.set(rect);
        // intersect clips the window to the image, so for a 1000 by 800 image (900, 700, 1200,
        // 1000) becomes (900, 700, 1000, 800). With no overlap it returns false and leaves the
        // window as given, so the default window is used instead.
        if (!window.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            resetWindow();
        }
        invalidate();
    }

    /**
     * Shows the loaded image turned clockwise by the given degrees, with the default window.
     */
    public void setRotatedDegrees(int degrees) {
        // Rotation always starts from the unrotated original, so calling setRotatedDegrees(90)
        // twice still shows 90 degrees, not 180.
        if (original == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.setRotate(degrees);
        bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), rotation, true);
        // The window is reset because its coordinates belong to the previous orientation.
        resetWindow();
        invalidate();
    }

    /**
     * Crops the window out of the image, resizes it as asked, and writes it to the Uri on a
     * worker thread; the result arrives in the OnCropImageCompleteListener.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality,
                                      final int reqWidth, final int reqHeight, final RequestSizeOptions sizeOptions) {
        // The bitmap and the rounded window are captured here on the calling thread, so later
        // touches or reloads do not change what the worker crops.
        final Bitmap source = bitmap;
        final Rect area = new Rect();
        // round moves each edge to the nearest whole pixel.
        window.round(area);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CropResult result;
                try {
                    if (source == null) {
                        throw new IllegalStateException("No image loaded");
                    }
                    // A window that rounds to zero width or height makes createBitmap throw, which
                    // ends as an error result like any other failure.
                    Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
                    // Scales only down, and only when both requested sides are above 0. A 1200 by
                    // 800 crop asked for 600 by 600 gets ratio min(0.5, 0.75) = 0.5 and becomes
                    // 600 by 400, while a crop already inside the box is left as it is.
                    if (sizeOptions == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                            && (cropped.getWidth() > reqWidth || cropped.getHeight() > reqHeight)) {
                        float ratio = Math.min(reqWidth / (float) cropped.getWidth(), reqHeight / (float) cropped.getHeight());
                        // Math.max keeps each side at least one pixel for very thin crops.
                        cropped = Bitmap.createScaledBitmap(cropped,
                                Math.max(1, Math.round(cropped.getWidth() * ratio)),
                                Math.max(1, Math.round(cropped.getHeight() * ratio)), true);
                    }
                    // file Uris are written straight to their path; every other scheme goes
                    // through the ContentResolver.
                    OutputStream out = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath())
                            : getContext().getContentResolver().openOutputStream(saveUri);
                    try {
                        cropped.compress(format, quality, out);
                    } finally {
                        out.close();
                    }
                    result = new CropResult(saveUri, null);
                } catch (Exception e) {
                    // Any exception, the missing-image case included, is delivered as a CropResult
                    // with a null Uri instead of being thrown.
                    result = new CropResult(null, e);
                }
                final CropResult cropResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, cropResult);
                        }
                    }
                });
            }
        }, "crop-save").start();
    }

    /**
     * The whole image, or with a fixed aspect ratio the largest centred window of that ratio.
     */
    private void resetWindow() {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // Requires a loaded bitmap, and a ratio side of 0 or less ignores fixAspectRatio. With 1:1
        // on a 1000 by 600 image, w = min(1000, 600) = 600 and h = 600, giving the window (200, 0,
        // 800, 600).
        if (options.fixAspectRatio && options.aspectRatioX > 0 && options.aspectRatioY > 0) {
            float ratio = options.aspectRatioX / (float) options.aspectRatioY;
            float w = Math.min(width, height * ratio);
            float h = w / ratio;
            window.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        } else {
            window.set(0, 0, width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Fits the whole bitmap into the view, centred: for a 1080 by 1920 view and a 1000 by 600
        // bitmap, scale = min(1.08, 3.2) = 1.08, dx = 0 and dy = (1920 - 648) / 2 = 636.
        scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, matrix, paint);

        // The same matrix maps the window from bitmap pixels to view pixels.
        matrix.mapRect(viewWindow, window);
        path.reset();
        if (options.cropShape == CropShape.OVAL) {
            path.addOval(viewWindow, Path.Direction.CW);
        } else {
            path.addRect(viewWindow, Path.Direction.CW);
        }
        // Clipping out the window's shape and filling what remains dims only the area outside the
        // crop; restore lifts the clip so the corner marks below are not cut off.
        canvas.save();
        canvas.clipOutPath(path);
        canvas.drawColor(options.backgroundColor);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(options.borderCornerColor);
        paint.setStrokeWidth(options.borderCornerThickness);
        // Each corner mark is two strokes a sixth of the window's shorter side long, so a 600 by
        // 400 window gets marks of about 66.7 pixels.
        float corner = Math.min(viewWindow.width(), viewWindow.height()) / 6;
        float l = viewWindow.left, t = viewWindow.top, r = viewWindow.right, b = viewWindow.bottom;
        canvas.drawLine(l, t, l + corner, t, paint);
        canvas.drawLine(l, t, l, t + corner, paint);
        canvas.drawLine(r, t, r - corner, t, paint);
        canvas.drawLine(r, t, r, t + corner, paint);
        canvas.drawLine(l, b, l + corner, b, paint);
        canvas.drawLine(l, b, l, b - corner, paint);
        canvas.drawLine(r, b, r - corner, b, paint);
        canvas.drawLine(r, b, r, b - corner, paint);
        // Puts the shared paint back to FILL, the style it had when drawBitmap ran at the start of
        // this frame.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image the touch passes on; otherwise every event is consumed, starting with
        // ACTION_DOWN so that the rest of the gesture arrives.
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // A pointer joining or leaving resets the baselines, so the next move is measured from
            // the new set of pointers and the window does not jump.
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX();
                lastY = event.getY();
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // With two or more fingers but multi-touch disabled, neither branch runs and the
                // window stays still.
                if (event.getPointerCount() > 1 && options.multiTouchEnabled) {
                    float current = span(event);
                    // The ratio of finger distances is the resize factor, so spreading from 200 to
                    // 220 pixels grows the window by 1.1; a zero baseline is skipped so it is
                    // never divided by.
                    if (lastSpan > 0) {
                        resizeWindow(current / lastSpan);
                    }
                    lastSpan = current;
                } else if (event.getPointerCount() == 1) {
                    // Dividing by scale turns view pixels into bitmap pixels: with scale 1.08, a
                    // 54-pixel drag moves the window 50 image pixels.
                    moveWindow((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Distance between pointers 0 and 1 in view pixels, or 0 while fewer than two are down.
     */
    private static float span(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Clamps the move so the window stays inside the image: with left at 20, a drag of -50 moves
     * it only -20. The window's size never changes here.
     */
    private void moveWindow(float dx, float dy) {
        dx = Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, dx));
        dy = Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, dy));
        window.offset(dx, dy);
    }

    /**
     * Scales the window about its centre by factor, so its aspect ratio is kept. Growth is capped
     * so that no side exceeds the image. A step that would make the shorter side less than 40
     * image pixels is dropped whole rather than clamped.
     */
    private void resizeWindow(float factor) {
        float maxFactor = Math.min(bitmap.getWidth() / window.width(), bitmap.getHeight() / window.height());
        float minSide = Math.min(window.width(), window.height());
        factor = Math.min(factor, maxFactor);
        if (minSide * factor < 40) {
            return;
        }
        float cx = window.centerX(), cy = window.centerY();
        float w = window.width() * factor / 2, h = window.height() * factor / 2;
        window.set(cx - w, cy - h, cx + w, cy + h);
        // Scaling about the centre can push an edge outside the image, and these shifts bring it
        // back without changing the size: (0, 0, 300, 200) scaled by 1.5 becomes (-75, -50, 375,
        // 250), then is shifted to (0, 0, 450, 300).
        if (window.left < 0) window.offset(-window.left, 0);
        if (window.top < 0) window.offset(0, -window.top);
        if (window.right > bitmap.getWidth()) window.offset(bitmap.getWidth() - window.right, 0);
        if (window.bottom > bitmap.getHeight()) window.offset(0, bitmap.getHeight() - window.bottom);
    }
}
