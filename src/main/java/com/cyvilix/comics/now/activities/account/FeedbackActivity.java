/*
 * Collects a feedback text and an optional e-mail, and sends them through ApiService when submit
 * is clicked. initData sets the title and the input typefaces, and fills the e-mail field from
 * AppPrefs when a token is stored. Both back and submit close the screen. Submit closes it only
 * after the text passes the empty check.
 */
package com.cyvilix.comics.now.activities.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.FontUtils;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.http.ApiService;

public class FeedbackActivity extends BaseActivity {
  @BindView(R.id.ll_title)
  View vHeader;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.et_input)
  EditText etInput;
  @BindView(R.id.et_email)
  EditText etEmail;

  @OnClick(R.id.iv_back)
  void back() {
    finish();
  }

  @OnClick(R.id.tv_submit)
  void submit() {
    // Trimmed first, so input made only of spaces counts as empty and keeps the screen open with a
    // toast.
    String input = etInput.getText().toString().trim();
    if (TextUtils.isEmpty(input)) {
      ToastUtil.show(this, R.string.account_feedback_empty_suggestion);
      return;
    }
    // The e-mail is not checked here; an empty or unformatted string is passed on as is.
    String email = etEmail.getText().toString().trim();
    // No callback is passed, so the success toast below follows the call directly, whatever the
    // server later answers.
    ApiService.getInstance(this).submitFeedback(0, input, email);
    ToastUtil.show(this, R.string.account_feedback_submit_success);
    FlurryHelper.logEvent("send_feedback");
    finish();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_feedback;
  }

  @Override
  protected void initData() {
    tvTitle.setText(R.string.account_feedback);
    // Both fields get the same typeface variant so the two inputs match.
    etInput.setTypeface(FontUtils.loadTypeface(this, 1));
    etEmail.setTypeface(FontUtils.loadTypeface(this, 1));

    // Prefill the e-mail only for a signed-in user
    String token = AppPrefs.getToken(this);
    if (!TextUtils.isEmpty(token)) {
      String email = AppPrefs.getUserEmail(this);
      etEmail.setText(email);
    }
  }

  @Override
  protected void releaseResources() {
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
}
