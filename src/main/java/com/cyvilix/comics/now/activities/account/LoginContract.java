/*
 * Declares the login call and the listener that receives its outcome: a nickname-uniqueness flag
 * or the parsed login model.
 */
package com.cyvilix.comics.now.activities.account;

import com.cyvilix.comics.now.model.account.ModelLogin;

interface LoginContract {
    void login(String nickName, int type, String token, String email, String gender, String avatar, LoginListener listener);

    interface LoginListener{
        void onNickNameChecked(boolean nickNameUnique);
        void onLoginSuccess(ModelLogin modelLogin);
    }
}
