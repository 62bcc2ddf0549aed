/*
 * Wraps each server endpoint of the app in one method that builds its parameters and passes them,
 * with the caller's callback, to the inherited post, postWithToken, get, postJson or uploadFile.
 * Those methods all run on one shared worker thread and reply asynchronously. Form calls collect
 * their values in a HashMap, so field order is unspecified and every value becomes text through
 * String.valueOf. The batch uploads for logs and feedback wrap the caller's callback so that a
 * failed batch is handed to FileUtils.appendLogs under a tag before the caller is told.
 * HttpRequest also calls getInstance to report its own request failures back through this class.
 */
package com.cyvilix.comics.now.utils.http;

import android.content.Context;

import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.FileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton, so one instance, and with it one HttpRequest worker thread and one OkHttp client,
 * serves the whole app.
 */
public class ApiService extends HttpRequest {

    /**
     * Application context kept for the AppPrefs lookups; holding it instead of the caller's
     * context keeps the long-lived singleton from pinning an Activity.
     */
    private Context appContext;
    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile ApiService instance;

    private ApiService(Context context) {
        super(context.getApplicationContext());
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored because the instance
     * already exists. The second null check inside the lock stops two racing threads from each
     * building an instance, which would also start two worker threads.
     */
    public static ApiService getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiService.class) {
                if (instance == null) {
                    instance = new ApiService(context);
                }
            }
        }

        return instance;
    }

    /**
     * Sends a batch of error records as {"contents": [...]}. HttpRequest.logError calls this with
     * a null callback, which is why every forward below checks for null. A 1005 error drops the
     * batch, while any other error and a missing network both hand the batch to
     * FileUtils.appendLogs under the tag errContent.
     */
    public void uploadErrorLogs(final JSONArray contentLogs, final ResultCallback callback) {
        postJson("api/log/errContent", "contents", contentLogs, new ResultCallback() {
            @Override
            public void onSuccess(String responseString) {
                if (callback != null) {
                    try {
                        // This override declares no JSONException, so one thrown by the caller is
                        // caught and printed here. The request still counts as a success and the
                        // batch is not saved.
                        callback.onSuccess(responseString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int errorCode) {

                // 1005 is the code uploadAvatar reports locally for a missing file. Here an error
                // with that code drops the batch, while every other code, including -100 and -1000
                // from HttpRequest, keeps it.
                if (errorCode != 1005) {
                    FileUtils.appendLogs(contentLogs, "errContent");
                }
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onNetworkUnavailable() {
                // The base method is empty; the batch is always saved when no network was found,
                // because nothing was sent.
                super.onNetworkUnavailable();
                FileUtils.appendLogs(contentLogs, "errContent");
                if (callback != null) {
                    callback.onNetworkUnavailable();
                }
            }
        });

    }

    /**
     * Posts with no parameters, which gives an empty form body; the reply goes straight to the
     * caller's callback.
     */
    public void initialize(final ResultCallback callback) {
        post("api/base/init", null, callback);

    }

    /**
     * Unlike the other calls, the given privateToken goes out as a qtoken header through
     * postWithToken, alongside any token already stored in AppPrefs. The avatar field is filled
     * from cover, and a null argument is sent as the text null because every value is turned into
     * text with String.valueOf.
     */
    public void login(String nickName,int type, String email, String gender, String cover, String privateToken, final ResultCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("nickName",nickName);
        params.put("avatar", cover);
        params.put("email", email);
        params.put("gender", gender);
        params.put("type", "" + type);

        postWithToken("api/user/login", privateToken, params, callback);
    }

    /**
     * A missing file is reported at once on the calling thread as onError(1005), so callback must
     * be non-null here. Otherwise the file goes up on the worker thread as one multipart part
     * named avatar.
     */
    public void uploadAvatar(String path, final ResultCallback callback) {
        File file = new File(path);
        if (!file.exists()) {
            callback.onError(1005);
        } else {
            uploadFile("api/img/userCover/upload", "avatar", file, callback);
        }
    }

    /**
     * gender is sent under the name sex, and birthday goes as the decimal text of the long, for
     * example 123456789 is sent as 123456789.
     */
    public void editUserInfo(String nickName, String cover, int gender, long birthday, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickName", nickName);
        params.put("avatar", cover);
        params.put("sex", gender);
        params.put("birthday", birthday);

        post("api/user/userInfo/edit", params, callback);
    }

    public void checkNickNameUnique(String nickName, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickName", nickName);

        post("api/user/nickName/unique", params, callback);
    }


    /**
     * The only GET request: it has no body, no parameters and no callback wrapper, just the info
     * and token headers.
     */
    public void checkUpgrade(final ResultCallback callback) {

        get("api/base/upgrade", callback);
    }

    /**
     * Takes no callback, so the outcome is seen only through the saved batch. The single record is
     * wrapped in a one-element array so it has the same shape as the batches uploadFeedbackLogs
     * sends.
     */
    public void submitFeedback(int type, String content, String contact) {
        final JSONArray params = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("content", content);
            json.put("email", contact);
            // The device clock is shifted by the offset stored in AppPrefs, unlike logError's
            // records, which use the raw clock.
            json.put("timestamp", System.currentTimeMillis() + AppPrefs.getServerDiffTime(appContext));
            params.put(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postJson("api/feedback/indexs", "contents", params, new ResultCallback() {
            @Override
            public void onSuccess(String responseString) {

            }

            @Override
            public void onError(int errorCode) {
                // Same rule as the log uploads: every error except 1005, and any missing network,
                // saves the record under the feedback tag, the same tag uploadFeedbackLogs uses.
                if (errorCode != 1005) {
                    FileUtils.appendLogs(params, "feedback");
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                FileUtils.appendLogs(params, "feedback");
            }
        });
    }


    /**
     * isFirst is the boolean from AppPrefs.isFirstRun, read when this method is called and sent as
     * true or false.
     */
    public void getPopularDay(final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("isFirst", AppPrefs.isFirstRun(appContext));
        post("api/book/popularV2/day", params, callback);
    }

    public void getBookDetail(String mangaId, int sourceType, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("sourceType", sourceType);
        params.put("isFirst", AppPrefs.isFirstRun(appContext));
        post("api/book/detail", params, callback);
    }

    /**
     * Posts an empty map, which yields the same empty form body as passing null the way initialize
     * does.
     */
    public void getHomeSection(final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        post("api/home/part1", params, callback);
    }
    public void getThemeList(String timestamp, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        post("api/home/theme/list", params, callback);
    }

    public void getBookComments(String mangaId, String timestamp, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("timestamp", timestamp);
        post("api/comment/book/list", params, callback);
    }

    /**
     * readSpeed and sourceType are ints sent as decimal text; isFirst is read from AppPrefs on
     * every call.
     */
    public void likeBook(String mangaId, String pic, String cover, String name, int readSpeed, int sourceType, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("pic", pic);
        params.put("cover", cover);
        params.put("name", name);
        params.put("readSpeed", readSpeed);
        params.put("sourceType", sourceType);
        params.put("isFirst", AppPrefs.isFirstRun(appContext));

        post("api/user/likeBook/like", params, callback);
    }

    public void unlikeBook(String mangaId, int sourceType, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("sourceType", sourceType);
        post("api/user/likeBook/unlike", params, callback);
    }

    /**
     * index is turned into text here, so 3 becomes 3, which matches what String.valueOf in post
     * would produce anyway.
     */
    public void getChapterDetail(String mangaId, int index, int sourceType, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("index", "" + index);
        params.put("sourceType", sourceType);
        params.put("isFirst", AppPrefs.isFirstRun(appContext));
        post("api/book/chapter/detail", params, callback);
    }

    /**
     * The keyword is percent-encoded with UTF-8 before it enters the form, so a space becomes +
     * and é becomes %C3%A9. If encoding throws, including for a null keyword, the unencoded value
     * is kept.
     */
    public void searchBook(String keyword, String timestamp, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("name", keyword);
        params.put("timestamp", timestamp);

        post("api/book/search", params, callback);
    }

    /**
     * Unlike the other list calls, the timestamp comes from AppPrefs.getHotTimestamp instead of
     * from the caller.
     */
    public void getHotBooks(final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("timestamp", AppPrefs.getHotTimestamp(appContext));
        post("api/book/hot", params, callback);
    }

    public void getRankTypes(final ResultCallback callback) {
        post("api/home/rankType", null, callback);
    }

    public void getRankList(String typeId, String timestamp, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("typeId", typeId);
        params.put("timestamp", timestamp);

        post("api/home/rankList", params, callback);
    }

    public void getCategoryList(final ResultCallback callback) {
        post("api/category/list", null, callback);
    }


    /**
     * Encodes the keyword the same way searchBook does; sortIndex is sent under the name
     * filterType.
     */
    public void searchCategory(String keyword, int sortIndex, String timestamp, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("name", keyword);
        params.put("filterType", sortIndex);
        params.put("timestamp", timestamp);

        post("api/category/search", params, callback);
    }


    /**
     * bookChapterId is sent under the name mangaChapterId, and sort under the name type.
     */
    public void getChapterComments(String bookChapterId, int sort, String timestamp, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("mangaChapterId", bookChapterId);
        params.put("type", sort);
        params.put("timestamp", timestamp);

        post("api/comment/bookChapter/v2/list", params, callback);

    }

    /**
     * 提交章节评论
     */
    public void submitChapterComment(String mangaId, String mangaName, String mangaCover, String mangaPic, String mangaChapterCover, String mangaChapterName, String mangaChapterId, int mangaChapterIndex, String comment, final ResultCallback resultCallback) {

        // mangaChapterIndex is the only field converted here; the string fields go out as they
        // are, and null ones as the text null.
        Map<String, Object> params = new HashMap<>();

        params.put("mangaId", mangaId);
        params.put("mangaName", mangaName);
        params.put("mangaCover", mangaCover);
        params.put("mangaPic", mangaPic);
        params.put("mangaChapterCover", mangaChapterCover);
        params.put("mangaChapterIndex", "" + mangaChapterIndex);
        params.put("mangaChapterName", mangaChapterName);
        params.put("mangaChapterId", mangaChapterId);
        params.put("content", comment);

        post("api/comment/bookChapter", params, resultCallback);
    }

    /**
     * sort is sent under the name type, as in getChapterComments.
     */
    public void replyComment(String commentId, String replyContent, int sort, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("commentId", commentId);
        params.put("content", replyContent);
        params.put("type", sort);
        post("api/comment/bookChapter/reply", params, callback);

    }

    public void getCommentReplies(String commentId, String timestamp, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("commentId", commentId);
        params.put("timestamp", timestamp);

        post("api/comment/bookChapter/replyList", params, callback);
    }


    public void getLikedBooks(final ResultCallback callback) {
        post("api/user/likeBook/list", null, callback);
    }


    /**
     * status is sent under the name type.
     */
    public void getUserComments(int status, String timestamp, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("type", status);
        params.put("timestamp", timestamp);

        post("api/user/comment/v2/list", params, callback);
    }

    public void deleteComment(int type, String commentId, String chapterId, ResultCallback callback) {

        Map<String, Object> params = new HashMap<>();

        params.put("type", type);
        params.put("commentId", commentId);
        params.put("chapterId", chapterId);
        post("api/user/comment/delete", params, callback);
    }

    public void submitBookComment(String mangaId, String commentString, final ResultCallback callback) {

        Map<String, Object> params = new HashMap<>();

        params.put("mangaId", mangaId);
        params.put("content", commentString);

        post("api/comment/book", params, callback);
    }

    /**
     * Same fields as unlikeComment; only the endpoint differs.
     */
    public void likeComment(String commentId, int type, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("type", type);
        params.put("commentId", commentId);

        post("api/comment/like", params, callback);
    }

    public void unlikeComment(String commentId, int type, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("type", type);
        params.put("commentId", commentId);

        post("api/comment/unlike", params, callback);
    }


    /**
     * chapterIndex is already text here, unlike submitChapterComment, which converts an int index.
     */
    public void likeChapter(String mangaId, String chapterId, String chapterIndex, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("mangaChapterId", chapterId);
        params.put("mangaId", mangaId);
        params.put("mangaChapterIndex", chapterIndex);

        post("api/book/chapter/like", params, callback);
    }

    public void unlikeChapter(String mangaId, String chapterId, String chapterIndex, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("mangaChapterId", chapterId);
        params.put("mangaId", mangaId);
        params.put("mangaChapterIndex", chapterIndex);

        post("api/book/chapter/unlike", params, callback);
    }

    /**
     * Categories go out as the JSON text of an array: the array {"a","b"} becomes ["a","b"], and a
     * null or empty array becomes []. The timestamp comes from AppPrefs.getSimilarTimestamp.
     */
    public void likeBookWithCategories(String mangaId, String[] categories, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("timestamp", AppPrefs.getSimilarTimestamp(appContext));
        JSONArray categoryJson = new JSONArray();

        if (categories != null && categories.length > 0) {
            for (String item : categories) {
                categoryJson.put(item);
            }
        }
        // The JSONArray is stored as an object and becomes its JSON text through String.valueOf in
        // post.
        params.put("category", categoryJson);
        post("api/book/like", params, callback);
    }

    /**
     * 获取通知
     */
    public void getMessages(String timestamp, final ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", timestamp);
        post("api/user/message/list", params, callback);

    }

    /**
     * Same wrapper as uploadErrorLogs, but the batch goes under the key actions, and a failed
     * batch is saved under the tag logContent. logError ignores failures of this endpoint, so they
     * never turn into error records.
     */
    public void uploadContentLogs(final JSONArray contentLogs, final ResultCallback callback) {
        postJson("api/log/content", "actions", contentLogs, new ResultCallback() {
            @Override
            public void onSuccess(String responseString) {
                if (callback != null) {
                    try {
                        callback.onSuccess(responseString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendLogs(contentLogs, "logContent");
                }
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                FileUtils.appendLogs(contentLogs, "logContent");

                if (callback != null) {
                    callback.onNetworkUnavailable();
                }
            }
        });
    }

    /**
     * Click batches go under the key actions and are saved under logClick on failure. Like the
     * other two log endpoints, failures here are not reported back through logError.
     */
    public void uploadClickLogs(final JSONArray clickLogs, final ResultCallback callback) {
        postJson("api/log/event/click", "actions", clickLogs, new ResultCallback() {
            @Override
            public void onSuccess(String responseString) {
                if (callback != null) {
                    try {
                        callback.onSuccess(responseString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendLogs(clickLogs, "logClick");
                }
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                FileUtils.appendLogs(clickLogs, "logClick");
                if (callback != null) {
                    callback.onNetworkUnavailable();
                }
            }
        });
    }

    /**
     * Same endpoint, key and tag as submitFeedback, but with the caller's batch and callback. This
     * endpoint is not in logError's skip list, so its failures also produce an error record
     * through uploadErrorLogs.
     */
    public void uploadFeedbackLogs(final JSONArray feedbackLogs, final ResultCallback callback) {
        postJson("api/feedback/indexs", "contents", feedbackLogs, new ResultCallback() {
            @Override
            public void onSuccess(String responseString) {
                if (callback != null) {
                    try {
                        callback.onSuccess(responseString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode != 1005) {
                    FileUtils.appendLogs(feedbackLogs, "feedback");
                }
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onNetworkUnavailable() {
                super.onNetworkUnavailable();
                FileUtils.appendLogs(feedbackLogs, "feedback");
                if (callback != null) {
                    callback.onNetworkUnavailable();
                }
            }
        });
    }
}
