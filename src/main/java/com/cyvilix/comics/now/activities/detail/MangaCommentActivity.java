/*
 * Lets the user write and send a comment on the manga whose id arrives in the "manga_id" extra.
 * Submit trims the input, rejects empty text, shows a loading dialog and sends the comment. Its
 * callbacks post back through a Handler to dismiss the dialog and show a toast, and success also
 * closes the screen. Resume and pause start and end a timed analytics event.
 */
package com.cyvilix.comics.now.activities.detail;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;
import com.cyvilix.comics.now.view.LoadingDialog;

public class MangaCommentActivity extends BaseActivity {
    @BindView(R.id.ll_title)
    View vHeader;
    @BindView(R.id.et_input)
    EditText etInput;

    /**
     * Replaced in initData by the intent extra, which is null when the extra is absent.
     */
    private String mangaId = "";
    private Dialog loadingDialog;
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manga_comment;
    }

    @Override
    protected void initData() {
        loadingDialog = LoadingDialog.create(this);
        mangaId = getIntent().getStringExtra("manga_id");
    }

    @Override protected void releaseResources() {
        // Clears queued callbacks and closes the dialog so neither outlives the screen.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        dismissLoading();
    }

    private void dismissLoading() {
        // The check lets this run when the dialog was never shown or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @OnClick(R.id.iv_back) void back() {
        finish();
    }

    @OnClick(R.id.tv_submit) void submit() {
        // Trimming means text made only of whitespace counts as empty, and what is sent has no
        // outer spaces.
        String content = etInput.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtil.show(this, R.string.comment_submit_empty);
            return;
        }

        FlurryHelper.logEvent("publish_page_book_comment");
        // The dialog stays up until a callback posts dismissLoading or the activity is destroyed.
        // Callbacks that arrive while the activity is being destroyed post nothing.
        loadingDialog.show();
        ApiService.getInstance(this).submitBookComment(mangaId, content, new HttpRequest.ResultCallback() {
            @Override public void onSuccess(String response) {
                if (!isDestroying()) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            dismissLoading();
                            ToastUtil.show(MangaCommentActivity.this, R.string.comment_for_approval);
                            // Only success closes the screen. After an error the typed text stays
                            // so the user can submit again.
                            finish();
                        }
                    });
                }
            }

            @Override public void onError(int errorCode) {
                if (!isDestroying()) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            dismissLoading();
                            ToastUtil.show(MangaCommentActivity.this, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if (!isDestroying()) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            dismissLoading();
                            ToastUtil.show(MangaCommentActivity.this, R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // Starts a timed event that onPause ends, so each visible period is measured once.
        FlurryHelper.logEventTimed("page_book_comment");
    }

    @Override protected void onPause() {
        FlurryHelper.endEvent("page_book_comment");
        super.onPause();
    }
}
