/*
 * Checks DatabaseManager's storage rules through the singleton taken from the application context.
 * It covers trimmed, newest-first search history; whole-list replacement of hot searches and
 * categories; history kept to one row per manga and capped; read chapters; cache rows updated in
 * place; and subscriptions that need a token and merge with a server list. The history and
 * subscribe helpers build entities carrying only the fields the assertions read, and tearDown
 * resets the singletons after each test.
 */
package com.cyvilix.comics.now.utils.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvilix.comics.now.Category;
import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.HotSearch;
import com.cyvilix.comics.now.ReadChapter;
import com.cyvilix.comics.now.SearchHistory;
import com.cyvilix.comics.now.Subscribe;
import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DatabaseManager (created by App) writes through the greenDAO DAOs and reads the rows back. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseManager db = DatabaseManager.getInstance(context);

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void searchHistoryIsTrimmedNewestFirstAndListsAreReplaced() {
        // The surrounding spaces are removed on save, and the newest search comes back first, so
        // "two" is at index 0.
        db.addSearchHistory(" one ");
        db.addSearchHistory("two");
        List<SearchHistory> history = db.getSearchHistory();
        assertEquals("two", history.get(0).getKeyword());
        assertEquals("one", history.get(1).getKeyword());
        db.removeSearchHistory(history.get(0));
        assertEquals(1, db.getSearchHistory().size());
        db.clearSearchHistory();
        assertTrue(db.getSearchHistory().isEmpty());

        db.replaceHotSearches(Arrays.asList(new HotSearch(null, "a", "m1"), new HotSearch(null, "b", "m2")));
        // The second replace drops every row of the first, leaving only m3.
        db.replaceHotSearches(new ArrayList<>(Arrays.asList(new HotSearch(null, "c", "m3"))));
        assertEquals("m3", db.getHotSearches().get(0).getLinkContent());
        assertEquals(1, db.getHotSearches().size());

        db.replaceCategories(Arrays.asList(new Category(null, "x"), new Category(null, "y")));
        db.replaceCategories(Arrays.asList(new Category(null, "z")));
        assertEquals(1, db.getCategories().size());
        assertEquals("z", db.getCategories().get(0).getName());
    }

    @Test
    public void historyKeepsOneRowPerMangaAndAtMostSixty() {
        db.saveHistory(history("m1", 1));
        // Saving the same manga again keeps one row and updates it to chapter 4.
        db.saveHistory(history("m1", 4));
        assertEquals(1, db.getHistory().size());
        assertEquals(4, (int) db.getHistoryById("m1").getChapterCount());

        // This adds 60 more manga (m2 to m61), giving 61 distinct rows. The cap of 60 drops the
        // oldest, m1, and the newest, m61, is listed first.
        for (int i = 2; i <= 61; i++) db.saveHistory(history("m" + i, 0));
        List<History> all = db.getHistory();
        assertEquals(60, all.size());
        assertEquals("m61", all.get(0).getTitle());
        assertNull(db.getHistoryById("m1"));

        db.saveReadChapter("m1", 3);
        db.saveReadChapter("m1", 1);
        db.saveReadChapter("m2", 7);
        // Only m1's chapters come back, sorted by index (1 then 3) whatever the order they were
        // saved in.
        List<ReadChapter> read = db.getReadChapters("m1");
        assertEquals(2, read.size());
        assertEquals(1, (int) read.get(0).getChapterIndex());
        assertEquals(3, (int) read.get(1).getChapterIndex());
    }

    @Test
    public void cacheKeepsOneRowPerKeyAndIgnoresNull() {
        db.saveCache(new byte[]{1}, "k");
        Long id = db.getCache("k").getId();
        // The same key updates the existing row, keeping its id. The later null save changes
        // nothing, so the data stays {2}.
        db.saveCache(new byte[]{2}, "k");
        db.saveCache(null, "k");
        assertEquals(id, db.getCache("k").getId());
        assertArrayEquals(new byte[]{2}, db.getCache("k").getData());
        assertNull(db.getCache("other"));
    }

    @Test
    public void subscribesNeedATokenAndMergeWithTheServerList() {
        // With no token stored, the save is dropped, so neither the list nor the lookup finds m1.
        db.saveSubscribe(subscribe("m1", 5, 10, true));
        assertTrue(db.getSubscribes().isEmpty());
        assertNull(db.getSubscribeByMangaId("m1"));

        AppPrefs.setToken(context, "t");
        db.saveSubscribe(subscribe("m2", 5, 10, false));
        // Server list: m2 read less far but with more chapters, m3 new.
        db.mergeSubscribes(new ArrayList<>(Arrays.asList(subscribe("m2", 3, 12, null), subscribe("m3", 2, 8, null))));
        // The merge keeps the larger local readSpeed (5 over 3) and takes the server's count, 12,
        // as chapterCount.
        Subscribe m2 = db.getSubscribeByMangaId("m2");
        assertEquals(5, (int) m2.getReadSpeed());
        assertEquals(12, (int) m2.getChapterCount());
        Subscribe m3 = db.getSubscribeByMangaId("m3");
        // A server-only entry is inserted with the current token, isLocal false, and its count of
        // 8.
        assertEquals("t", m3.getToken());
        assertFalse(m3.getIsLocal());
        assertEquals(8, (int) m3.getChapterCount());
        assertEquals(2, db.getSubscribes().size());

        db.clearUnsyncedSubscribes();
        assertNull(db.getSubscribeByMangaId("m1"));
        // The first remove reports true; removing the same manga again finds nothing and returns
        // false.
        assertTrue(db.removeSubscribe("m2"));
        assertFalse(db.removeSubscribe("m2"));
        assertEquals(1, db.getSubscribes().size());
    }

    private static History history(String mangaId, int chapter) {
        History history = new History();
        history.setTitle(mangaId);
        history.setChapterCount(chapter);
        return history;
    }

    /**
     * A local entry gets an empty token, while others get "t". The timestamp simply copies
     * lastChapterCount.
     */
    private static Subscribe subscribe(String mangaId, int readSpeed, int lastChapterCount, Boolean local) {
        Subscribe subscribe = new Subscribe();
        subscribe.setMangaId(mangaId);
        subscribe.setReadSpeed(readSpeed);
        subscribe.setLastChapterCount(lastChapterCount);
        subscribe.setTimestamp((long) lastChapterCount);
        subscribe.setIsLocal(local);
        subscribe.setToken(local != null && local ? "" : "t");
        return subscribe;
    }
}
