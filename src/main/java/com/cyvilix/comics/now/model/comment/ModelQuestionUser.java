/*
 * Carries one nickname string for a question's user and stores whatever value is set, including
 * null.
 */
package com.cyvilix.comics.now.model.comment;

import com.cyvilix.comics.now.model.BaseModel;

public class ModelQuestionUser extends BaseModel {
    private String userNickName;

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
}
