/*
 * Contract for the registration presenter: nickname check, avatar upload and profile submission,
 * plus release to drop pending UI work.
 */
package com.cyvilix.comics.now.activities.account;

public interface RegisterPresenter {

    /**
     * 检测昵称是否重复
     */
    void checkNickname(String nickname);

    /**
     * 上传头像
     */
    void uploadAvatar(String filePath);

    /**
     * 注册用户信息
     */
    void registerUser(String avatar, String nickname, int gender, long birthDate);

    void release();
}
