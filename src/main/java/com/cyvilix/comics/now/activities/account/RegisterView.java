package com.cyvilix.comics.now.activities.account;

/**
 * isDestroying is checked before each result is posted to these methods.
 */
public interface RegisterView {
    /**
     * 隐藏进度条
     */
    void hideLoading();

    /**
     * 是否销毁
     */
    boolean isDestroying();

    /**
     * 显示昵称结果
     *
     * @param nickname 昵称
     * @param unique true 昵称唯一，false昵称重复
     */
    void showNickNameResult(String nickname, boolean unique);

    /**
     * 显示注册结果
     */
    void showRegisterResult(boolean success);

    /**
     * 显示上传后的头像
     */
    void showAvatar(String avatar);
}
