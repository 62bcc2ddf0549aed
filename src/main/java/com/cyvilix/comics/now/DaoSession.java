/*
 * Builds one DAO per entity for a single session and makes each one reachable both through a
 * getter and by its entity class. The constructor takes the shared per-DAO configs from DaoMaster
 * and clones each one. It gives the clone the requested identity scope, builds the DAO on it, and
 * then registers the DAO under its entity class. Every DAO is created once here and kept in a
 * final field for the life of the session.
 */
package com.cyvilix.comics.now;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    private final CacheDao cacheDao;
    private final CategoryDao categoryDao;
    private final HistoryDao historyDao;
    private final HotSearchDao hotSearchDao;
    private final IssueDao issueDao;
    private final RankTypeDao rankTypeDao;
    private final ReadChapterDao readChapterDao;
    private final SearchHistoryDao searchHistoryDao;

    /**
     * These are per-session copies of the configs in daoConfigMap, and each holds the identity
     * scope of the DAO built from it.
     */
    private final DaoConfig cacheIdentityScope;
    private final DaoConfig categoryIdentityScope;
    private final DaoConfig historyIdentityScope;
    private final DaoConfig hotSearchIdentityScope;
    private final DaoConfig issueIdentityScope;
    private final DaoConfig rankTypeIdentityScope;
    private final DaoConfig readChapterIdentityScope;
    private final DaoConfig searchHistoryIdentityScope;

    private final SubscribeDao subscribeDao;

    private final DaoConfig subscribeIdentityScope;

    /**
     * daoConfigMap comes from DaoMaster, which registers all nine DAO classes. A class missing
     * from the map would make get return null, and the clone call would then throw a
     * NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning puts the identity scope on a copy, so two sessions opened from the same
        // DaoMaster do not share cached entities through the master's config.
        cacheIdentityScope = daoConfigMap.get(CacheDao.class).clone();
        cacheIdentityScope.initIdentityScope(type);

        categoryIdentityScope = daoConfigMap.get(CategoryDao.class).clone();
        categoryIdentityScope.initIdentityScope(type);

        historyIdentityScope = daoConfigMap.get(HistoryDao.class).clone();
        historyIdentityScope.initIdentityScope(type);

        hotSearchIdentityScope = daoConfigMap.get(HotSearchDao.class).clone();
        hotSearchIdentityScope.initIdentityScope(type);

        issueIdentityScope = daoConfigMap.get(IssueDao.class).clone();
        issueIdentityScope.initIdentityScope(type);

        rankTypeIdentityScope = daoConfigMap.get(RankTypeDao.class).clone();
        rankTypeIdentityScope.initIdentityScope(type);

        readChapterIdentityScope = daoConfigMap.get(ReadChapterDao.class).clone();
        readChapterIdentityScope.initIdentityScope(type);

        searchHistoryIdentityScope = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryIdentityScope.initIdentityScope(type);

        subscribeIdentityScope = daoConfigMap.get(SubscribeDao.class).clone();
        subscribeIdentityScope.initIdentityScope(type);

        // Each DAO is built on the cloned config whose scope was set just above, together with
        // this session.
        cacheDao = new CacheDao(cacheIdentityScope, this);
        categoryDao = new CategoryDao(categoryIdentityScope, this);
        historyDao = new HistoryDao(historyIdentityScope, this);
        hotSearchDao = new HotSearchDao(hotSearchIdentityScope, this);
        issueDao = new IssueDao(issueIdentityScope, this);
        rankTypeDao = new RankTypeDao(rankTypeIdentityScope, this);
        readChapterDao = new ReadChapterDao(readChapterIdentityScope, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryIdentityScope, this);

        subscribeDao = new SubscribeDao(subscribeIdentityScope, this);

        // registerDao maps the entity class to its DAO, so the session's generic calls, such as
        // insert with an entity or load with a class and key, find the right DAO by class.
        registerDao(Cache.class, cacheDao);
        registerDao(Category.class, categoryDao);
        registerDao(History.class, historyDao);
        registerDao(HotSearch.class, hotSearchDao);
        registerDao(Issue.class, issueDao);
        registerDao(RankType.class, rankTypeDao);
        registerDao(ReadChapter.class, readChapterDao);
        registerDao(SearchHistory.class, searchHistoryDao);

        registerDao(Subscribe.class, subscribeDao);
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
