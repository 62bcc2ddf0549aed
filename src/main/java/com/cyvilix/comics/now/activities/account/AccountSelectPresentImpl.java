/*
 * Runs third-party sign-in for the account selection screen through Facebook or Google and hands
 * the identity to loginModel.login, whose listener either closes the activity or opens the profile
 * editor. init must run before any login call or release, because it creates the managers,
 * trackers, loading dialog and Google client. On the Facebook path, the login result starts a
 * Graph request for email and gender while the profile tracker waits for the profile, and
 * whichever finishes second calls loginSuccessUpdate. Google results return through
 * onActivityResult, and the closing steps are posted on one Handler that release clears.
 */
package com.cyvilix.comics.now.activities.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.account.ModelLogin;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.view.LoadingDialog;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 登录、注册选择界面的presenter的实现
 */

public class AccountSelectPresentImpl implements ActivityCallbacks {
    private AccountSelectActivity activity;
    Dialog loadingDialog;
    /**
     * Bound to the looper of the thread that builds this presenter; SDK and network callbacks post
     * their closing UI steps here so those steps run on that thread.
     */
    private Handler handler = new Handler();
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private LoginContract loginModel;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private Profile profile;
    private AccessToken accessToken;
    /**
     * Edge length in pixels of the requested Facebook profile picture, set in init from 64 dp and
     * used for both width and height.
     */
    private int avatarSize = 0;
    /**
     * Set by the profile tracker once a profile arrives; together with extraInfoGet it lets the
     * later of the two Facebook events start loginSuccessUpdate.
     */
    private boolean profileReady = false;
    /**
     * Filled from the stored user email in init. It keeps that value if the Graph reply has
     * no email.
     */
    private String email = "";
    /**
     * Empty until a Graph reply supplies a gender; the Google path also sends whatever value this
     * holds at that moment.
     */
    private String gender = "";
    /**
     * Set after each Graph reply, even one whose parsing failed, unless the activity was being
     * destroyed when the reply came.
     */
    private boolean extraInfoGet = false;
    private GoogleApiClient googleClient;

    /**
     * Only stores the activity and creates the login model; the SDK objects are not built until
     * init.
     */
    public AccountSelectPresentImpl(AccountSelectActivity activity) {
        this.activity = activity;
        loginModel = new LoginPresenter(activity);
    }

    /**
     * Does nothing before init has created the dialog.
     */
    private void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void loginWithFacebook() {
        // With a token and profile already cached, from the SDK at init or from the trackers, the
        // Facebook screen is skipped and login proceeds with the current email and gender, passing
        // 4 as the plugin type just as loginSuccessUpdate does. Otherwise the login screen opens,
        // and its result reaches the registered callback only after onActivityResult forwards it
        // to callbackManager.
        if (accessToken != null && profile != null) {
            String name = profile.getName();
            Uri avatar = profile.getProfilePictureUri(avatarSize, avatarSize);
            String token = accessToken.getToken();
            Logger.d("AccountSelectActivityPresentImpl", "loginSuccessUpdate name = " +
                    name + " uri = " + avatar);
            performLogin(name, 4, token, email, gender, avatar);
        } else {
            //调用facebook登陆
            loginManager.logInWithReadPermissions(activity, Arrays.asList("email", "user_about_me"));
        }
    }

    @Override
    public void loginWithGoogle() {
        //调用google登陆
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
        // The request code 257 must match the case in onActivityResult, which turns the returned
        // intent into a sign-in result.
        activity.startActivityForResult(signInIntent, 257);
    }

    private void initGoogleSignIn() {
        // requestEmail makes the returned account carry the email that onActivityResult passes to
        // performLogin.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to the activity's lifecycle, so no
        // separate connect or disconnect calls appear here.
        googleClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void release() {
        // Removing queued posts keeps finishLogin and the profile-editor launch from running after
        // release; the trackers exist only after init, so release assumes init ran.
        handler.removeCallbacksAndMessages(null);
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    @Override
    public void init() {
        email = AppPrefs.getUserEmail(activity);
        loadingDialog = LoadingDialog.create(activity);
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        // Seeding the token and profile from the SDK lets an earlier Facebook session make
        // loginWithFacebook skip the login screen.
        accessToken = AccessToken.getCurrentAccessToken();
        profile = Profile.getCurrentProfile();
        avatarSize = CommUtils.dpToPx(activity, 64.0F);
        // Both trackers begin tracking when constructed and stay active until release stops them.
        initProfileTracker();
        initAccessTokenTracker();
        initFacebookCallback();
        initGoogleSignIn();
    }

    private void initAccessTokenTracker() {

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Logger.d("AccountSelectActivityPresentImpl", "oldAccessToken = "
                        + oldAccessToken + " currentAccessToken = " + currentAccessToken);
                // Keeps the cached token in step with the SDK, including a null token.
                accessToken = currentAccessToken;
            }

        };
    }

    private void initProfileTracker() {

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Logger.d("AccountSelectActivityPresentImpl", "oldProfile = "
                        + oldProfile + " currentProfile = " + currentProfile + " isExtraInfoGet = "
                        + extraInfoGet);
                // Example: if the Graph reply has already set extraInfoGet, this call finishes the
                // login; if not, the Graph callback does it once it sees profileReady.
                profile = currentProfile;
                profileReady = true;
                if (extraInfoGet) {
                    loginSuccessUpdate();
                }
            }
        };
    }

    /**
     * 结束当前登陆过程
     */
    private void finishLogin(final int loginPlugin, final String name, final Uri avatar) {
        // Returning before the post means a closing activity gets no toast and no second finish.
        if (activity.isDestroying()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // An empty or null name is the failure signal; each failure caller in this class
                // passes an empty string.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(activity, R.string.toast_login_failed);
                } else {
                    // Observers of loginStatusUri are told about the change only on success.
                    activity.getContentResolver().notifyChange(DatabaseManager.loginStatusUri, null);
                    ToastUtil.show(activity, R.string.toast_login_success);
                }
                // The activity closes on both outcomes.
                activity.finish();
            }
        });
    }

    private void loginSuccessUpdate() {
        // Reached from whichever Facebook event comes second; a token or profile still missing at
        // that point ends the attempt as a failure.
        if (accessToken != null && profile != null) {
            String name = profile.getName();
            Uri avatar = profile.getProfilePictureUri(avatarSize, avatarSize);
            String token = accessToken.getToken();
            Logger.d("AccountSelectActivityPresentImpl", "loginSuccessUpdate name = " +
                    name + " uri = " + avatar);
            performLogin(name, 4, token, email, gender, avatar);
        } else {
            // Clearing both makes a later loginWithFacebook take its else branch rather than reuse a
            // half-set pair.
            accessToken = null;
            profile = null;
            finishLogin(4, "", null);
        }
    }

    /**
     * 执行第三方登录
     */
    private void performLogin(final String name, final int linkPlugin, String token, String email, String gender, final Uri avatar) {
        Logger.d("AccountSelectActivityPresentImpl", "login name  = " +
                name + " loginType = " + linkPlugin + " email = " + email + " avatar = " + avatar +
                " gender = " + gender);
        // The dialog shown here is hidden only inside the posts made by finishLogin or
        // onLoginSuccess.
        showLoading();
        // A null avatar is sent as an empty string.
        String avatarStr = avatar == null ? "" : avatar.toString();
        // The listener ends the flow in one of two ways: onNickNameChecked closes this screen with
        // a toast, while onLoginSuccess opens the profile editor.
        loginModel.login(name, linkPlugin, token, email, gender, avatarStr, new LoginContract.LoginListener() {

            @Override
            public void onNickNameChecked(final boolean success) {
                Logger.d("AccountSelectActivityPresentImpl", "callback success = " + success);
                if (success) {
                    finishLogin(linkPlugin, name, avatar);
                } else {
                    // A failed check clears the stored user before the empty name produces the
                    // failure toast.
                    AppPrefs.clearUser(activity);
                    finishLogin(linkPlugin, "", null);
                }
            }

            @Override
            public void onLoginSuccess(ModelLogin loginInfo) {
                // Same destroy guard as finishLogin, so a closing activity never starts the
                // editor.
                if (activity.isDestroying()) {
                    return;
                }
                //登陆成功进入修改界面(需要完善昵称)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Intent intent = new Intent(activity, EditProfileActivity.class);
                        //标记首次登陆
                        intent.putExtra("login_unique", true);
                        activity.startActivity(intent);
                        // Finishing after starting the editor removes this screen from the back
                        // stack.
                        activity.finish();
                    }
                });
            }
        });
    }

    private void initFacebookCallback() {

        // The callback fires only when onActivityResult forwards a result to callbackManager.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.d("AccountSelectActivityPresentImpl", "initLoginCallback onSuccess");
                // Only the token is cached here; the profile comes from the profile tracker.
                accessToken = loginResult.getAccessToken();
                //获取用户邮箱和性别信息
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // A null object from a failed request throws in this log line
                                    // and lands in the catch, so the login still goes on with the
                                    // previous email and gender.
                                    Logger.d("AccountSelectActivityPresentImpl", " object = " +
                                            response.toString() + " object = " + object.toString() + " isProfileInfoGet = "
                                            + profileReady);
                                    // getString throws for a missing field; if only gender is
                                    // absent, email has already changed but the save below is
                                    // skipped.
                                    email = object.getString("email");
                                    gender = object.getString("gender");
                                    // Returning here also skips setting extraInfoGet, so a
                                    // destroyed activity never reaches loginSuccessUpdate.
                                    if (activity.isDestroying()) {
                                        return;
                                    }
                                    AppPrefs.setUserEmail(activity, email);
                                    Logger.d("AccountSelectActivityPresentImpl", "mEmail = " + email);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                extraInfoGet = true;
                                if (profileReady)
                                    loginSuccessUpdate();
                            }
                        });
                Bundle requestParams = new Bundle();
                // The fields parameter limits the Graph reply to these fields.
                requestParams.putString("fields", "id,name,email,gender");
                request.setParameters(requestParams);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancel only logs; the activity stays open.
                Logger.d("AccountSelectActivityPresentImpl", "initLoginCallback onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                // The error toast appears only while the activity is alive, and the activity stays
                // open.
                if (!activity.isDestroying()) {
                    ToastUtil.show(activity, R.string.error_load_data_network);
                    Logger.d("AccountSelectActivityPresentImpl", "initLoginCallback onError = " + e.getMessage() + " ");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely, including any Facebook result that
        // would be forwarded to callbackManager.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 257:
                    Logger.d("AccountSelectActivityPresentImpl", "REQUEST_CODE_GOOGLE");
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        //执行google登陆
                        GoogleSignInAccount account = result.getSignInAccount();
                        if (account != null) {
                            // The Google account id is sent as the token, with plugin type 1 and
                            // the current gender field; the break skips the failure fallback
                            // below.
                            performLogin(account.getDisplayName(), 1,
                                    account.getId(), account.getEmail(), gender, account.getPhotoUrl());
                            break;
                        }
                    }
                    // Reached when the result failed or carried no account; the empty name ends
                    // the attempt with the failure toast.
                    finishLogin(1, "", null);
                    break;
                default:
                    // Other request codes, including the one used by the Facebook login screen, go
                    // to callbackManager, which dispatches to the callback from
                    // initFacebookCallback.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }
}
