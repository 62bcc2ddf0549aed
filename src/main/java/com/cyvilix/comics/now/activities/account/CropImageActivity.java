/*
 * Crops an image given by Uri and returns the outcome to the calling activity. initData reads the
 * "image_uri" and "crop_option" extras, and initState starts an asynchronous load on first
 * creation. When the load finishes, the initial crop rectangle and rotation from the options are
 * applied. Submitting either returns at once or saves the crop asynchronously, and the save
 * callback then finishes the activity with the result Uri in the "crop_image_result" extra.
 * Listeners are attached in onStart and removed in onStop, so callbacks arriving while the
 * activity is stopped reach no handler.
 */
package com.cyvilix.comics.now.activities.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.utils.PathConfig;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.view.cropimage.CropImageOptions;
import com.cyvilix.comics.now.view.cropimage.CropImageView;

import java.io.File;
import java.io.IOException;

public class CropImageActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {



    /**
     * The crop image view widget used in the activity
     */
    @BindView(R.id.civ_crop)
    CropImageView civCrop;

    @BindView(R.id.ll_title)
    LinearLayout llHeader;

    /**
     * The image to show in cropping motion (from URI).
     */
    private Uri imageUri;

    /**
     * The options passed in for cropping
     */
    private CropImageOptions cropOptions;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop_image;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Both the toolbar arrow and the system back key end up in cancel(), so leaving never returns
     * a crop.
     */
    @OnClick(R.id.iv_back)
    void back() {
        cancel();
    }

    @Override
    protected void initData() {
        // Pushes the header down by the status-bar height on KitKat and newer. The cast assumes
        // the header's parent is a LinearLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llHeader.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
            llHeader.setLayoutParams(layoutParams);
        }
        imageUri = getIntent().getParcelableExtra("image_uri");
        cropOptions = getIntent().getParcelableExtra("crop_option");
    }

    @Override
    protected void initState(Bundle savedInstanceState) {
        super.initState(savedInstanceState);
        // The load starts only on a fresh creation. On recreation with saved state, nothing here
        // restarts it.
        if (savedInstanceState == null) {
            if (imageUri == null || imageUri.equals(Uri.EMPTY)) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED
                // and no data.
                finish();
            } else {
                civCrop.setImageUriAsync(imageUri);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // These registrations pair with the removals in onStop. A load or save that completes
        // while the activity is stopped is not delivered here.
        civCrop.setOnSetImageUriCompleteListener(this);
        civCrop.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        civCrop.setOnSetImageUriCompleteListener(null);
        civCrop.setOnCropImageCompleteListener(null);
    }


    @Override
    protected void releaseResources() {

    }



    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {

            // These options apply only after a successful load, because the crop rectangle and
            // rotation act on the loaded bitmap.
            if (cropOptions.initialCropWindowRectangle != null) {
                civCrop.setCropRect(cropOptions.initialCropWindowRectangle);
            }

            // A value of -1 or less keeps the image's current rotation. For example, 90 rotates
            // it, while -1 skips this call.
            if (cropOptions.initialRotation > -1) {
                civCrop.setRotatedDegrees(cropOptions.initialRotation);
            }

        } else {
            // A load failure ends the activity with RESULT_CANCELED and a null Uri.
            finishWithResult(null, error);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Whatever the save reports is passed straight through: a non-null error gives
        // RESULT_CANCELED, and otherwise the saved Uri is returned.
        finishWithResult(result.getUri(), result.getError());
    }

    @OnClick(R.id.tv_submit)
    void cropImage() {
        // With noOutputImage set, the activity reports RESULT_OK with a null Uri and saves
        // nothing.
        if (cropOptions.noOutputImage) {
            finishWithResult(null, null);
        } else {
            Uri outputUri = createOutputUri();
            civCrop.saveCroppedImageAsync(outputUri,
                    cropOptions.outputCompressFormat,
                    cropOptions.outputCompressQuality,
                    cropOptions.outputRequestWidth,
                    cropOptions.outputRequestHeight,
                    cropOptions.outputRequestSizeOptions);
        }
    }

    /**
     * Result with cropped image data or error if failed.
     */
    private void finishWithResult(Uri uri, Exception error) {
        // The result code depends only on the error. The Uri extra is put even when it is null.
        int resultCode = error == null ? RESULT_OK : RESULT_CANCELED;
        Intent intent = new Intent();
        intent.putExtra("crop_image_result", uri);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Cancel the activity and set result to be canceled.
     */
    void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Create Uri used as output for the cropping result.<br>
     * Use the uri from options if exists, if not create a temp file in the avatar directory.
     */
    private Uri createOutputUri() {
        // outputUri is dereferenced directly, so the options must carry a non-null value.
        // Uri.EMPTY selects a new temp file instead.
        Uri outputUri = cropOptions.outputUri;
        if (outputUri.equals(Uri.EMPTY)) {
            try {
                // JPEG maps to ".jpg" and PNG to ".png". Every other compress format gets ".webp".
                String ext =
                        cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                File directory = new File(PathConfig.avatarDir + File.separator);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // createTempFile inserts a unique part between "cropped" and the extension, so
                // repeated crops do not overwrite each other. An IOException is rethrown unchecked
                // from inside the submit click.
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, directory));
            } catch (IOException e) {
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }


}
