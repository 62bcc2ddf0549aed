/*
 * Sends a social-login request through ApiService and turns the reply into stored preferences and
 * listener callbacks. The constructor fetches the ApiService instance for the given context. login
 * checks its inputs, issues the request, and on success parses the JSON into ModelLogin, writes
 * the token and profile fields into AppPrefs, then branches on the nickname-uniqueness flag.
 * Server errors and a lost network both end in onNickNameChecked(false), the same callback used
 * for invalid input.
 */
package com.cyvilix.comics.now.activities.account;

import android.content.Context;
import android.text.TextUtils;

import com.cyvilix.comics.now.model.account.ModelLogin;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

public class LoginPresenter implements LoginContract {
    private ApiService apiService;
    private Context context;

    public LoginPresenter(Context context) {
        this.context = context;
        apiService = ApiService.getInstance(context);
    }

    @Override
    public void login(String nickName, int type, final String token, final String email, String gender, String avatar, final LoginListener listener) {
        // An empty name, token or email skips the request and reports a failed login
        // (onNickNameChecked(false)) without contacting the server.
        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(token) || TextUtils.isEmpty(email)) {
            //空字段
            if(listener != null)
                listener.onNickNameChecked(false);
            return;
        }

        // ApiService.login takes email, gender and avatar before the token, unlike the parameter
        // order of this method.
        apiService.login(nickName, type, email, gender, avatar, token, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                //登录成功
                ModelLogin modelLogin = CommUtils.fromJson(result, ModelLogin.class);
                // Every stored value comes from the parsed reply except the email, which is the
                // one passed into login.
                AppPrefs.setToken(context, modelLogin.getToken());
                AppPrefs.setUsername(context, modelLogin.getUser().getNickName());
                AppPrefs.setUserAvatar(context, modelLogin.getUser().getAvatar());
                AppPrefs.setUserEmail(context, email);
                AppPrefs.setUserSex(context, modelLogin.getUser().getSex());
                AppPrefs.setUserBirth(context, modelLogin.getUser().getBirthday());
                AppPrefs.setServerDiffTime(context, modelLogin.getServerTime());

                // Only the unique case notifies observers of the subscription and login-status
                // URIs. The other case hands the whole model to onLoginSuccess without notifying
                // anyone.
                if(modelLogin.isNickNameUnique()){
                    context.getContentResolver().notifyChange(DatabaseManager.subscribeUri, null);
                    context.getContentResolver().notifyChange(DatabaseManager.loginStatusUri, null);

                    if(listener != null)
                        listener.onNickNameChecked(true);
                }else {
                    if(listener != null)
                        listener.onLoginSuccess(modelLogin);
                }
            }

            @Override
            public void onError(int code) {
                if(listener != null)
                    listener.onNickNameChecked(false);
            }

            // The base class's onNetworkUnavailable is still invoked before the listener is told
            // the login failed.
            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                if(listener != null)
                    listener.onNickNameChecked(false);
            }
        });
    }
}
