package com.cyvilix.comics.now;

import java.util.Map;

import org.greenrobot.greendao.b.a;
import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Owns one DAO per entity, all built from the config map that DaoMaster.newSession hands over.
 */
public class DaoSession extends c_2 {

    private final CacheDao cacheDao;
    private final CategoryDao categoryDao;
    private final HistoryDao historyDao;
    private final HotSearchDao hotSearchDao;
    private final IssueDao issueDao;
    private final RankTypeDao rankTypeDao;
    private final ReadChapterDao readChapterDao;
    private final SearchHistoryDao searchHistoryDao;

    private final a cacheIdentityScope;
    private final a categoryIdentityScope;
    private final a historyIdentityScope;
    private final a hotSearchIdentityScope;
    private final a issueIdentityScope;
    private final a rankTypeIdentityScope;
    private final a readChapterIdentityScope;
    private final a searchHistoryIdentityScope;

    private final SubscribeDao subscribeDao;

    private final a subscribeIdentityScope;

    public DaoSession(org.greenrobot.greendao.a.a db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.a_2<?, ?>>, a>
            daoConfigMap) {
        super(db);

        // Each DAO class must have an entry in daoConfigMap. A missing one makes get return null,
        // and this line then throws a NullPointerException.
        cacheIdentityScope = daoConfigMap.get(CacheDao.class).a();
        cacheIdentityScope.a(type);

        categoryIdentityScope = daoConfigMap.get(CategoryDao.class).a();
        categoryIdentityScope.a(type);

        historyIdentityScope = daoConfigMap.get(HistoryDao.class).a();
        historyIdentityScope.a(type);

        hotSearchIdentityScope = daoConfigMap.get(HotSearchDao.class).a();
        hotSearchIdentityScope.a(type);

        issueIdentityScope = daoConfigMap.get(IssueDao.class).a();
        issueIdentityScope.a(type);

        rankTypeIdentityScope = daoConfigMap.get(RankTypeDao.class).a();
        rankTypeIdentityScope.a(type);

        readChapterIdentityScope = daoConfigMap.get(ReadChapterDao.class).a();
        readChapterIdentityScope.a(type);

        searchHistoryIdentityScope = daoConfigMap.get(SearchHistoryDao.class).a();
        searchHistoryIdentityScope.a(type);

        subscribeIdentityScope = daoConfigMap.get(SubscribeDao.class).a();
        subscribeIdentityScope.a(type);

        // The DAOs are built only after every scope has been given type. Each DAO gets this
        // session as its owner.
        cacheDao = new CacheDao(cacheIdentityScope, this);
        categoryDao = new CategoryDao(categoryIdentityScope, this);
        historyDao = new HistoryDao(historyIdentityScope, this);
        hotSearchDao = new HotSearchDao(hotSearchIdentityScope, this);
        issueDao = new IssueDao(issueIdentityScope, this);
        rankTypeDao = new RankTypeDao(rankTypeIdentityScope, this);
        readChapterDao = new ReadChapterDao(readChapterIdentityScope, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryIdentityScope, this);

        subscribeDao = new SubscribeDao(subscribeIdentityScope, this);

        // Each entity class is paired with the DAO whose table holds that entity.
        a(Cache.class, cacheDao);
        a(Category.class, categoryDao);
        a(History.class, historyDao);
        a(HotSearch.class, hotSearchDao);
        a(Issue.class, issueDao);
        a(RankType.class, rankTypeDao);
        a(ReadChapter.class, readChapterDao);
        a(SearchHistory.class, searchHistoryDao);

        a(Subscribe.class, subscribeDao);
    }

    public CacheDao getCacheDao() {
        return cacheDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public HotSearchDao getHotSearchDao() {
        return hotSearchDao;
    }

    public IssueDao getIssueDao() {
        return issueDao;
    }

    public RankTypeDao getRankTypeDao() {
        return rankTypeDao;
    }

    public ReadChapterDao getReadChapterDao() {
        return readChapterDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public SubscribeDao getSubscribeDao() {
        return subscribeDao;
    }

}
