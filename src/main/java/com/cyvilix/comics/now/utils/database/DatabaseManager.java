/*
 * Single shared access point to the local greenDAO database named "offline". It opens the database
 * once, keeps one DAO per entity table from a single session, and offers read, save, replace and
 * merge helpers for search history, hot searches, byte caches, reading history, subscriptions,
 * categories, rank types, read chapters and issues. Subscription reads depend on the login token
 * stored in AppPrefs. saveHistory, removeSubscribe, saveSubscribe and updateSubscribe call
 * notifyChange on content URIs so registered observers can refresh. mergeSubscribes and
 * clearUnsyncedSubscribes write without notifying.
 */
package com.cyvilix.comics.now.utils.database;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvilix.comics.now.Cache;
import com.cyvilix.comics.now.Category;
import com.cyvilix.comics.now.CategoryDao;
import com.cyvilix.comics.now.DaoMaster;
import com.cyvilix.comics.now.DaoSession;
import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.HistoryDao;
import com.cyvilix.comics.now.HotSearch;
import com.cyvilix.comics.now.HotSearchDao;
import com.cyvilix.comics.now.Issue;
import com.cyvilix.comics.now.IssueDao;
import com.cyvilix.comics.now.RankType;
import com.cyvilix.comics.now.RankTypeDao;
import com.cyvilix.comics.now.ReadChapter;
import com.cyvilix.comics.now.ReadChapterDao;
import com.cyvilix.comics.now.SearchHistory;
import com.cyvilix.comics.now.SearchHistoryDao;
import com.cyvilix.comics.now.Subscribe;
import com.cyvilix.comics.now.SubscribeDao;
import com.cyvilix.comics.now.CacheDao;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DatabaseManager {
    /**
     * volatile makes a fully built instance visible to other threads for the double-checked
     * locking in getInstance.
     */
    private static volatile DatabaseManager instance;

    /**
     * Content URIs that observers can watch. In this class, notifyChange is sent only on
     * historyUri and subscribeUri.
     */
    public static final Uri loginStatusUri = Uri.parse("content://com.cyvilix.comics.now.provide/loginStatus");
    public static final Uri historyUri = Uri.parse("content://com.cyvilix.comics.now.provide/history");
    public static final Uri subscribeUri = Uri.parse("content://com.cyvilix.comics.now.provide/subscribe");
    public static final Uri replyUri = Uri.parse("content://com.cyvilix.comics.now.provide/reply");
    public static final Uri msgUri = Uri.parse("content://com.cyvilix.comics.now.provide/msg");


    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SearchHistoryDao searchHistoryDao;
    private HotSearchDao hotSearchDao;
    private CacheDao cacheDao;
    private HistoryDao historyDao;
    private SubscribeDao subscribeDao;
    private CategoryDao categoryDao;
    private RankTypeDao rankTypeDao;
    private ReadChapterDao readChapterDao;
    private IssueDao issueDao;
    private Context context;

    /**
     * Creates the master lazily on first use. greenDAO's DevOpenHelper drops and recreates all
     * tables when the schema version rises. getReadableDatabase normally returns the same writable
     * database, which is why the DAOs built on it can insert and delete.
     */
    private DaoMaster getDaoMaster(Context context) {
        Logger.d("DBHelper","getDaoMaster");
        if(daoMaster == null){
            final DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "offline", null);
            daoMaster = new DaoMaster(helper.getReadableDatabase());
        }
        return daoMaster;
    }

    /**
     * Creates the master first if needed, then caches one session, so every DAO taken from it
     * shares that session's entity cache.
     */
    private DaoSession getDaoSession(Context context) {
        Logger.d("DBHelper","getDaoSession");
        if(daoSession == null){
            if(daoMaster == null){
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }

        return daoSession;
    }

    private DatabaseManager(Context context){
        // Keeps the application context, so the long-lived singleton holds no reference to an
        // Activity.
        this.context = context.getApplicationContext();
        // All DAO fields are filled here in the constructor. Every public method relies on them
        // being non-null.
        DaoSession daoSession = getDaoSession(this.context);

        Logger.d("DBHelper"," daoSession = " + daoSession);
        searchHistoryDao = daoSession.getSearchHistoryDao();
        hotSearchDao = daoSession.getHotSearchDao();
        cacheDao = daoSession.getCacheDao();
        historyDao = daoSession.getHistoryDao();
        subscribeDao = daoSession.getSubscribeDao();
        categoryDao = daoSession.getCategoryDao();
        rankTypeDao = daoSession.getRankTypeDao();
        readChapterDao = daoSession.getReadChapterDao();
        issueDao = daoSession.getIssueDao();
    }

    /**
     * Only the first call's context is used to build the instance. Later calls ignore their
     * argument and return the same object.
     */
    public static DatabaseManager getInstance(Context context){
        if(instance == null){
            synchronized (DatabaseManager.class){
                if(instance == null){
                    instance = new DatabaseManager(context);
                }
            }
        }
        return instance;
    }

    public List<SearchHistory> getSearchHistory(){
        QueryBuilder<SearchHistory> queryBuilder = searchHistoryDao.queryBuilder();
        // Newest first, assuming ids grow with each insert. An empty or null result becomes a
        // fresh empty list.
        queryBuilder.orderDesc(SearchHistoryDao.Properties.id);
        List<SearchHistory> list = queryBuilder.build().list();
        if(list == null || list.isEmpty()) {
            list = new ArrayList<SearchHistory>();
        }
        return list;
    }

    public void removeSearchHistory(SearchHistory history){
        searchHistoryDao.delete(history);
    }

    public void addSearchHistory(String key){
        SearchHistory searchHistory = new SearchHistory();
        // The keyword is trimmed before storing, so " cat " is saved as "cat". A null key throws
        // NullPointerException from trim.
        searchHistory.setKeyword(key.trim());
        searchHistoryDao.insert(searchHistory);
    }

    public void clearSearchHistory(){
        searchHistoryDao.deleteAll();
    }

    public void replaceHotSearches(List<HotSearch> list){
        // Leaves the table holding exactly the given list. getHotSearches then returns those rows
        // in ascending id order.
        hotSearchDao.deleteAll();
        hotSearchDao.insertOrReplaceInTx(list);
    }

    public List<HotSearch> getHotSearches(){
        QueryBuilder<HotSearch> queryBuilder = hotSearchDao.queryBuilder();
        queryBuilder.orderAsc(HotSearchDao.Properties.id);
        List<HotSearch> list = queryBuilder.build().list();
        if(list == null) {
            list = new ArrayList<HotSearch>();
        }
        return list;
    }

    public Cache getCache(String key){
        Logger.d("DBHelper","getCache = " + key);
        QueryBuilder<Cache> queryBuilder = cacheDao.queryBuilder();
        // Returns the first row whose key column equals the key, or null when none matches.
        queryBuilder.where(CacheDao.Properties.key.eq(key));
        List<Cache> list = queryBuilder.build().list();

        if(list == null || list.isEmpty()){
            Logger.d("DBHelper","getCache empty ");
            return null;
        }
        Logger.d("DBHelper","getCache list  size = " + list.size());
        return list.get(0);
    }

    public void saveCache(byte[] array, String key){
        Logger.d("DBHelper","insertOrReplaceCache name = " + key);
        if(array == null){
            Logger.d("DBHelper","insertOrReplaceCache name = " + key + " object == null");
            return;
        }
        // Reusing an existing row keeps its primary key, so insertOrReplace overwrites that row's
        // data instead of adding a second row for the same key. A null array returns above without
        // touching the table.
        Cache cache = getCache(key);
        if(cache == null){
            cache = new Cache();
            cache.setKey(key);
        }

        cache.setData(array);
        cacheDao.insertOrReplace(cache);
        Logger.d("DBHelper","insertOrReplaceCache name = " + key + " finished");

    }

    public List<History> getHistory(){
        QueryBuilder<History> queryBuilder = historyDao.queryBuilder();
        queryBuilder.orderDesc(HistoryDao.Properties.id);
        return queryBuilder.build().list();
    }

    /**
     * A row with the same title is removed before the new one is inserted. Without a match,
     * getOldestHistory removes the lowest-id row once 60 or more rows exist. For example, with 60
     * rows and a new title, one row is deleted and one added, leaving 60 rows.
     */
    public void saveHistory(History history){
        History staleHistory = getHistoryById(history.getTitle());
        if(staleHistory != null){
            historyDao.delete(staleHistory);
        }else{
            staleHistory = getOldestHistory();
            if(staleHistory != null){
                historyDao.delete(staleHistory);
            }
        }

        historyDao.insertOrReplace(history);
        context.getContentResolver().notifyChange(historyUri, null);
    }

    /**
     * Matches the given value against the title column. An empty or null argument returns null
     * without querying.
     */
    public History getHistoryById(String mangaId){
        History history = null;

        if(!TextUtils.isEmpty(mangaId)){
            QueryBuilder<History> queryBuilder = historyDao.queryBuilder();
            queryBuilder.where(HistoryDao.Properties.title.eq(mangaId));
            List<History> list = queryBuilder.build().list();
            if(list != null && list.size() > 0){
                history = list.get(0);
            }
        }

        return history;
    }

    /**
     * Returns the lowest-id row only when at least 60 rows exist. With 59 rows it returns null, so
     * saveHistory deletes nothing.
     */
    public History getOldestHistory(){
        History history = null;

        QueryBuilder<History> queryBuilder = historyDao.queryBuilder();
        queryBuilder.orderAsc(HistoryDao.Properties.id);
        List<History> list = queryBuilder.build().list();
        if(list != null && list.size() >= 60){
            history = list.get(0);
        }

        return history;
    }

    /**
     * Returns false when no row is found, which also happens when no token is stored or mangaId is
     * empty.
     */
    public boolean removeSubscribe(String mangaId){
        Subscribe subscribe = getSubscribeByMangaId(mangaId);
        if(subscribe == null){
            return false;
        }
        subscribeDao.delete(subscribe);
        context.getContentResolver().notifyChange(subscribeUri, null);

        return true;
    }

    public void clearUnsyncedSubscribes(){
        QueryBuilder<Subscribe> queryBuilder = subscribeDao.queryBuilder();
        queryBuilder.where(SubscribeDao.Properties.isLocal.eq(true));
        // Deletes every row flagged isLocal directly in SQL. Subscribe objects already loaded into
        // the session's entity cache are not detached.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public List<Subscribe> getSubscribes(){
        String token = AppPrefs.getToken(context);
        // With no stored token, returns an empty list without querying. Otherwise it returns only
        // rows saved under the current token, newest timestamp first.
        if(TextUtils.isEmpty(token)){
            return new ArrayList<Subscribe>();
        }

        QueryBuilder<Subscribe> queryBuilder = subscribeDao.queryBuilder();
        queryBuilder.where(SubscribeDao.Properties.token.eq(token));
        queryBuilder.orderDesc(SubscribeDao.Properties.timestamp);
        List<Subscribe> list = queryBuilder.build().list();
        if(list == null){
            list = new ArrayList<Subscribe>();
        }
        else{
            Logger.d("DBHelper", "getSubscribe size= " + list.size());
        }

        return list;
    }

    public Subscribe getSubscribeByMangaId(String mangaId){
        Subscribe subscribe = null;

        // The token check only gates the lookup. The query matches mangaId alone, so it returns a
        // row whatever token that row was saved under.
        if(!TextUtils.isEmpty(mangaId) && !TextUtils.isEmpty(AppPrefs.getToken(context))){
            QueryBuilder<Subscribe> queryBuilder = subscribeDao.queryBuilder();
            queryBuilder.where(SubscribeDao.Properties.mangaId.eq(mangaId));
            List<Subscribe> list = queryBuilder.build().list();
            if(list != null && list.size() > 0){
                subscribe = list.get(0);
            }
        }

        return subscribe;
    }

    public boolean saveSubscribe(Subscribe subscribe){
        // Deletes any row with the same mangaId before inserting, so a mangaId appears at most
        // once after the call. The method always returns true.
        Subscribe existSubscribe = getSubscribeByMangaId(subscribe.getMangaId());
        if(existSubscribe != null){
            subscribeDao.delete(existSubscribe);
        }
        subscribeDao.insertOrReplace(subscribe);
        context.getContentResolver().notifyChange(subscribeUri, null);

        return true;
    }

    /**
     * Writes every incoming subscription in one transaction. When a row with the same mangaId
     * exists, that row is kept and updated: the token is set, chapterCount is taken from the
     * incoming lastChapterCount, readSpeed becomes the larger of the two values, and the timestamp
     * is taken from the incoming row. For example, a local readSpeed of 5 and an incoming 3 keep
     * 5. An empty list writes nothing.
     */
    public void mergeSubscribes(List<Subscribe> subscribes){
        int total = subscribes.size();
        Subscribe old, sub;
        String token = AppPrefs.getToken(context);
        List<Subscribe> results = new ArrayList<Subscribe>();

        for(int i = 0; i < total; i++){
            sub = subscribes.get(i);
            old = getSubscribeByMangaId(sub.getMangaId());
            if(old != null){
                old.setToken(token);
                old.setChapterCount(sub.getLastChapterCount());
                old.setReadSpeed(old.getReadSpeed() >= sub.getReadSpeed() ? old.getReadSpeed():sub.getReadSpeed());
                old.setTimestamp(sub.getTimestamp());
                results.add(old);
            }
            else{
                // New incoming rows are stamped with the current token and flagged not local, so
                // clearUnsyncedSubscribes will not delete them.
                subscribes.get(i).setToken(token);
                subscribes.get(i).setChapterCount(subscribes.get(i).getLastChapterCount());
                subscribes.get(i).setIsLocal(false);
                results.add(subscribes.get(i));
            }
        }

        subscribeDao.insertOrReplaceInTx(results);
    }

    public void updateSubscribe(Subscribe subscribe){
        // Overwrites the row with the same key, or inserts it, and notifies subscribeUri
        // observers.
        subscribeDao.insertOrReplace(subscribe);
        context.getContentResolver().notifyChange(subscribeUri, null);
    }

    public List<Category> getCategories(){
        QueryBuilder<Category> queryBuilder = categoryDao.queryBuilder();
        // No ordering is applied, so rows come back in the order SQLite returns them.
        List<Category> list = queryBuilder.build().list();

        if(list == null){
            list = new ArrayList<Category>();
        }

        return list;
    }

    public void replaceCategories(List<Category> categories){
        // Empties the table, then inserts the whole list in one transaction, so the table ends up
        // holding exactly the given categories.
        categoryDao.deleteAll();
        categoryDao.insertInTx(categories);
    }

    public void replaceRankTypes(List<RankType> rankTypes){
        // Same full replacement as replaceCategories, applied to the rank type table.
        rankTypeDao.deleteAll();
        rankTypeDao.insertInTx(rankTypes);
    }

    /**
     * Stores one chapter index for the manga as read. Reading state is kept only as these
     * per-chapter rows.
     */
    public void saveReadChapter(String mangaId, int chapterIndex){
        ReadChapter readChapter = new ReadChapter();
        readChapter.setMangaId(mangaId);
        readChapter.setChapterIndex(chapterIndex);
        readChapter.setIsRead(true);
        readChapterDao.insertOrReplace(readChapter);
    }

    public List<ReadChapter> getReadChapters(String mangaId){
        QueryBuilder<ReadChapter> queryBuilder = readChapterDao.queryBuilder();
        queryBuilder.where(ReadChapterDao.Properties.mangaId.eq(mangaId));
        // Rows come back in ascending chapter index for the given mangaId. An empty result is
        // returned as an empty list.
        queryBuilder.orderAsc(ReadChapterDao.Properties.chapterIndex);
        List<ReadChapter> list = queryBuilder.build().list();

        if(list == null){
            list = new ArrayList<ReadChapter>();
        }
        return list;
    }

    public void replaceIssues(List<Issue> issues){
        // Empties the issue table, then writes the given list in one transaction, so only these
        // issues remain.
        issueDao.deleteAll();
        issueDao.insertOrReplaceInTx(issues);
    }
}
