/*
 * Performs the registration requests through ApiService and reports each outcome to a
 * RegisterView. Each success callback first parses its JSON reply, then, if the view is not being
 * destroyed, posts a Runnable to uiHandler so the view call runs on the thread that built the
 * presenter. release removes any posts still waiting.
 */
package com.cyvilix.comics.now.activities.account;

import android.content.Context;
import android.os.Handler;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenterImpl implements RegisterPresenter {
    private Context context;
    private RegisterView callback;
    private Handler uiHandler = new Handler();

    /**
     * The context serves ApiService, prefs and toasts; the view receives all results.
     */
    public RegisterPresenterImpl(Context context, RegisterView callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void checkNickname(final String nickname) {
        // The nickname is echoed back with the flag to showNickNameResult. A reply without a
        // boolean nickNameUnique throws inside onSuccess before anything is posted, so the view
        // gets no result.
        ApiService.getInstance(context).checkNickNameUnique(nickname,
                new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess(String response) throws JSONException {
                        JSONObject result = new JSONObject(response);
                        final boolean unique = result.getBoolean("nickNameUnique");
                        if (!callback.isDestroying()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.showNickNameResult(nickname, unique);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int statusCode) {

                    }
                });
    }

    @Override
    public void uploadAvatar(String filePath) {
        // Expects a reply with an avatar string, which showAvatar receives. Both failure paths
        // hide the view's loading indicator and show a toast: a generic network error for an error
        // status, and a no-network message when the network is unavailable.
        ApiService.getInstance(context).uploadAvatar(filePath, new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject result = new JSONObject(response);
                final String avatar = result.getString("avatar");
                if (!callback.isDestroying()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.showAvatar(avatar);
                        }
                    });
                }
            }

            @Override
            public void onError(int statusCode) {
                if (!callback.isDestroying()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.hideLoading();
                            ToastUtil.show(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onNetworkUnavailable() {
                // The base handling runs before the view is updated.
                super.onNetworkUnavailable();
                if (!callback.isDestroying()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.hideLoading();
                            ToastUtil.show(context, R.string.error_no_network);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void registerUser(String avatar, final String nickname, int gender, long birthDate) {
        // editUserInfo takes nickname before avatar, the reverse of this method's parameter order.
        // Example: a reply with nickNameUnique false stores no token and leads to
        // showRegisterResult(false); with true, the token is saved on the handler thread and then
        // true is reported.
        ApiService.getInstance(context).editUserInfo(nickname, avatar, gender, birthDate,
                new HttpRequest.ResultCallback() {
                    @Override
                    public void onSuccess(String response) throws JSONException {
                        JSONObject result = new JSONObject(response);
                        final boolean unique = result.getBoolean("nickNameUnique");
                        // The token is read only when the nickname was accepted; a reply for a
                        // taken one may leave it out.
                        final String token = unique ? result.getString("token") : null;
                        // If the view is being destroyed nothing is posted, so even a received
                        // token is not saved.
                        if (!callback.isDestroying()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (unique) {
                                        // Saving before showRegisterResult means the view finds
                                        // the new token already stored when it gets the result.
                                        AppPrefs.setToken(context, token);
                                    }
                                    callback.showRegisterResult(unique);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int statusCode) {
                        if (!callback.isDestroying()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.hideLoading();
                                    ToastUtil.show(context, R.string.error_load_data_network);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        super.onNetworkUnavailable();
                        if (!callback.isDestroying()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.hideLoading();
                                    ToastUtil.show(context, R.string.error_no_network);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void release() {
        if (uiHandler != null) {
            // Removes queued posts, including a pending token save, so none of them runs after
            // release.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
}
