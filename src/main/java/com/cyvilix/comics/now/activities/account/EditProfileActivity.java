/*
 * Edits the user's profile: avatar, nickname, gender and birth date. The fields are preloaded from
 * AppPrefs and submitted through a RegisterPresenter, and the activity receives the presenter's
 * answers through RegisterView callbacks. The avatar flow goes from a chooser dialog to the
 * gallery (request 1) or camera (request 2), then to CropImageActivity (request 3), and finally
 * uploads the cropped file, whose returned URL is what submit sends. Opening the gender or birth
 * picker triggers a nickname uniqueness check. AppPrefs are written only when showRegisterResult
 * reports success, and leaving after a "login_unique" launch clears the stored user.
 */
package com.cyvilix.comics.now.activities.account;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FileUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.FontUtils;
import com.cyvilix.comics.now.utils.Md5Util;
import com.cyvilix.comics.now.utils.PathConfig;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.view.LoadingDialog;
import com.cyvilix.comics.now.view.cropimage.CropImageOptions;
import com.cyvilix.comics.now.view.cropimage.CropImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class EditProfileActivity extends BaseActivity implements RegisterView {

    @BindView(R.id.iv_user_avatar)
    SimpleDraweeView ivUserAvatar;

    @BindView(R.id.tv_nick_name_unique)
    TextView tvNickNameUnique;

    @BindView(R.id.tv_user_birth)
    TextView tvUserBirth;

    @BindView(R.id.tv_user_gender)
    TextView tvUserGender;

    @BindView(R.id.et_user_name)
    EditText etUserName;

    @BindView(R.id.ll_title)
    LinearLayout llHeader;

    /**
     * Holds the camera's target file between launching the camera and receiving its result. After
     * that it holds the picked, converted or cropped image Uri.
     */
    private Uri avatarUri;

    private RegisterPresenter presenter;

    private Dialog avatarDialog;

    private Dialog genderDialog;

    private Dialog loadingDialog;

    /**
     * 0 means unset, 1 means male and 2 means female, matching the labels chosen in initData and
     * in the gender dialog.
     */
    private int gender = 0;

    /**
     * Set from the "login_unique" extra. When true, the nickname warning starts visible, and
     * backing out clears the stored user.
     */
    private boolean fromLoginUnique = false;

    /**
     * The starting date for the date picker. It is set to 1 January 1990 when no birth date is
     * stored.
     */
    private Calendar birthCalendar;

    /**
     * 0 means no birth date. It changes only when the user picks a date, so an untouched profile
     * without a birth date submits 0.
     */
    private long birthMillis = 0;

    /**
     * The avatar URL that submit sends. It starts from AppPrefs and is replaced by the URL
     * returned from a successful upload.
     */
    private String avatarUrl;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected void initData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llHeader.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this);
            llHeader.setLayoutParams(layoutParams);
        }
        etUserName.setTypeface(FontUtils.loadTypeface(this,1));
        fromLoginUnique = getIntent().getBooleanExtra("login_unique", false);
        if (fromLoginUnique) {
            tvNickNameUnique.setVisibility(View.VISIBLE);
        }
        avatarUrl = AppPrefs.getUserAvatar(this);
        ivUserAvatar.setImageURI(AppPrefs.getUserAvatar(this));
        etUserName.setText(AppPrefs.getUsername(this));
        // Places the cursor after the preloaded name.
        etUserName.setSelection(etUserName.getText().length());

        gender = AppPrefs.getUserSex(this);
        switch (gender) {
            case 1:
                tvUserGender.setText(R.string.male);
                break;
            case 2:
                tvUserGender.setText(R.string.female);
                break;
            default:
                tvUserGender.setText(R.string.edit_profile_empty);
                break;
        }
        birthMillis = AppPrefs.getUserBirth(this);
        birthCalendar = Calendar.getInstance();
        // A positive stored value means a birth date exists. The format pattern with the ENGLISH
        // locale renders, for example, 5 March 1992 as "05-Mar-1992".
        if (AppPrefs.getUserBirth(this) > 0) {
            birthCalendar.setTimeInMillis(birthMillis);
            tvUserBirth.setText(String.format(Locale.ENGLISH, "%1$td-%1$tb-%1$tY", birthCalendar.getTime()));

        } else {
            // Only the picker's starting date is set here. birthMillis stays 0, so this default
            // date is never submitted unless the user confirms it in the picker.
            birthCalendar.set(Calendar.YEAR, 1990);
            birthCalendar.set(Calendar.MONTH, Calendar.JANUARY);
            birthCalendar.set(Calendar.DAY_OF_MONTH, 1);
            tvUserBirth.setText(R.string.edit_profile_empty);
        }

        loadingDialog = LoadingDialog.create(this);

        // The activity is passed twice because it serves both as the context and as the
        // RegisterView that receives results.
        presenter = new RegisterPresenterImpl(this, this);
        // This timed event is closed by endEvent in releaseResources.
        FlurryHelper.logEventTimed("page_user_editing");

    }

    @OnClick(R.id.iv_back)
    void back() {
        // A user who arrived from the uniqueness prompt and backs out is logged out, because the
        // stored user is cleared.
        if (fromLoginUnique) {
            AppPrefs.clearUser(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @OnClick(R.id.tv_submit)
    void submit() {
        // The dialog stays up until hideLoading runs from showRegisterResult.
        loadingDialog.show();
        presenter.registerUser(avatarUrl,
                etUserName.getText().toString().trim(),
                gender,
                birthMillis);
    }

    @OnClick(R.id.iv_user_avatar)
    void changeAvatar() {
        // The chooser is built once on first use and reused on later taps.
        if (avatarDialog == null) {
            View view = View.inflate(this, R.layout.dialog_user_avatar_chooser, null);
            View selectFromGallery = view.findViewById(R.id.iv_select_from_gallery);
            View selectFromCamera = view.findViewById(R.id.iv_select_from_camera);
            selectFromGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                    avatarDialog.dismiss();
                }
            });

            selectFromCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File directory = new File(PathConfig.avatarDir + File.separator);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    // The file name is the MD5 of the current time in milliseconds written as a
                    // decimal string, which gives a new name for each capture.
                    File file = new File(PathConfig.avatarDir, Md5Util.md5(System.currentTimeMillis() + ""));
                    avatarUri = Uri.fromFile(file);
                    Uri cameraUri = avatarUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cameraUri = FileProvider.getUriForFile(EditProfileActivity.this, "com.cyvilix.comics.now.fileprovider", file);
                    }
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Lets the camera app access the content Uri it is given.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.setAction("android.media.action.IMAGE_CAPTURE");

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    startActivityForResult(intent, 2);
                    avatarDialog.dismiss();
                }
            });

            avatarDialog = new Dialog(this, R.style.Dlg_Warn);
            avatarDialog.setCancelable(true);
            avatarDialog.setCanceledOnTouchOutside(true);
            // The dialog is the screen width minus twice dpToPx(32). For example, a 1080px screen
            // where dpToPx(32) returns 96 gives 1080 - 192 = 888px.
            int width = ScreenUtils.getScreenWidth(this) - CommUtils.dpToPx(this, 32) * 2;
            avatarDialog.setContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

        }
        avatarDialog.show();
    }

    @OnClick(R.id.tv_user_gender)
    void selectGender() {
        // The check runs only for a non-blank name. The answer arrives in showNickNameResult,
        // which ignores it if the text has changed since.
        if (!TextUtils.isEmpty(etUserName.getText().toString().trim())) {
            presenter.checkNickname(etUserName.getText().toString().trim());
        }
        // Built once and reused. Each option closes the dialog, then updates both gender and its
        // label.
        if (genderDialog == null) {
            genderDialog = new Dialog(this, R.style.Dlg_Warn);
            View view = View.inflate(this, R.layout.dialog_user_gender, null);
            View male = view.findViewById(R.id.v_male);
            View female = view.findViewById(R.id.v_female);

            genderDialog.setCancelable(true);
            genderDialog.setCanceledOnTouchOutside(true);
            int width = ScreenUtils.getScreenWidth(this) - CommUtils.dpToPx(this, 32) * 2;
            genderDialog.setContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

            male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderDialog.dismiss();
                    gender = 1;
                    tvUserGender.setText(R.string.male);
                }
            });

            female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genderDialog.dismiss();
                    gender = 2;
                    tvUserGender.setText(R.string.female);
                }
            });
        }
        genderDialog.show();
    }


    @OnClick(R.id.tv_user_birth)
    void selectBirth() {
        if (!TextUtils.isEmpty(etUserName.getText().toString().trim())) {
            presenter.checkNickname(etUserName.getText().toString().trim());
        }
        // The picker opens at birthCalendar's current date. DatePicker months are 0-based like
        // Calendar.MONTH, so they pass through without adjustment.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                birthCalendar.set(Calendar.YEAR, year);
                birthCalendar.set(Calendar.MONTH, month);
                birthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tvUserBirth.setText(String.format(Locale.ENGLISH, "%1$td-%1$tb-%1$tY", birthCalendar.getTime()));
                // The calendar keeps its existing time-of-day fields, so birthMillis includes that
                // time, not midnight.
                birthMillis = birthCalendar.getTimeInMillis();
            }
        }, birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH), birthCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored. The crop options are built for every request code,
        // although request 3 does not use them.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, CropImageActivity.class);

            CropImageOptions cropImageOptions = new CropImageOptions();
            cropImageOptions.cropShape = CropImageView.CropShape.OVAL;
            // A fixed 5:5 ratio with an oval shape produces a round avatar, and RESIZE_INSIDE
            // keeps the output within 216x216.
            cropImageOptions.outputRequestWidth = 216;
            cropImageOptions.outputRequestHeight = 216;
            cropImageOptions.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;

            cropImageOptions.aspectRatioX = 5;
            cropImageOptions.aspectRatioY = 5;
            cropImageOptions.fixAspectRatio = true;

            cropImageOptions.multiTouchEnabled = true;

            cropImageOptions.borderCornerThickness = CommUtils.dpToPx(this, 4);
            cropImageOptions.borderCornerColor = ContextCompat.getColor(this, R.color.white_a08);
            cropImageOptions.backgroundColor = ContextCompat.getColor(this, R.color.black_a05);
            intent.putExtra("crop_option", cropImageOptions);
            switch (requestCode) {
                case 3:
                    // This is the Uri returned by CropImageActivity. It is null when nothing was
                    // saved, and in that case no upload starts.
                    avatarUri = data.getParcelableExtra("crop_image_result");
                    if (avatarUri != null) {
                        loadingDialog.show();
                        presenter.uploadAvatar(FileUtils.toFileUri(this, avatarUri).getPath());
                    }
                    break;
                case 2:
                    // The camera writes to the file chosen before launch, so data is not read
                    // here. The stored Uri is converted and passed on to cropping.
                    avatarUri = FileUtils.toFileUri(this, avatarUri);
                    intent.putExtra("image_uri", avatarUri);
                    startActivityForResult(intent, 3);
                    break;
                case 1:
                    // The gallery returns the chosen image's Uri in data, and it is converted
                    // before being sent to the crop screen.
                    avatarUri = data.getData();
                    avatarUri = FileUtils.toFileUri(this, avatarUri);
                    intent.putExtra("image_uri", avatarUri);
                    startActivityForResult(intent, 3);
                    break;

            }
        }
    }



    @Override
    protected void releaseResources() {
        FlurryHelper.endEvent("page_user_editing");
        presenter.release();
    }

    @Override
    public void hideLoading() {
        // The null check covers calls that arrive before initData has created the dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showAvatar(String avatar) {
        hideLoading();
        ivUserAvatar.setImageURI(avatar);
        // Later submits send this uploaded URL instead of the one stored in prefs.
        this.avatarUrl = avatar;
    }

    @Override
    public void showNickNameResult(String nickname, boolean unique) {
        // Only a result for the name currently typed is applied, so answers to earlier text have
        // no effect.
        if (etUserName.getText().toString().trim().equals(nickname)) {
            if (unique) {
                tvNickNameUnique.setVisibility(View.INVISIBLE);
            } else {
                tvNickNameUnique.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the warning until the next uniqueness check answers.
                tvNickNameUnique.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void showRegisterResult(boolean result) {
        hideLoading();
        // Prefs are written only on success. The two notifyChange calls let observers of login
        // status and subscriptions refresh.
        if (result) {
            AppPrefs.setUserAvatar(this, avatarUrl);
            AppPrefs.setUserSex(this, gender);
            AppPrefs.setUsername(this, etUserName.getText().toString().trim());
            AppPrefs.setUserBirth(this, birthMillis);
            getContentResolver().notifyChange(DatabaseManager.loginStatusUri, null);
            getContentResolver().notifyChange(DatabaseManager.subscribeUri, null);
            ToastUtil.show(this,R.string.succeeded);
            finish();
        } else {
            // A failed registration is shown as a nickname conflict for the current name.
            showNickNameResult(etUserName.getText().toString().trim(),false);
        }
    }
}
