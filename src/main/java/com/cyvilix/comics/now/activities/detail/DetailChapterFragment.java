/*
 * Shows a manga's chapter list in a RecyclerView on the detail screen and reacts to chapter taps.
 * The host passes the id, pick flag and source type through setArgs and the data through
 * setDetail. setDetail may run before or after initViews creates the adapter, and both paths push
 * the state, the status text and the chapters into the adapter. Read progress is reloaded from the
 * database on every resume and whenever new detail arrives. A tapped chapter either returns its
 * index to the calling activity as a result or opens ReaderActivity, depending on the pick flag.
 */
package com.cyvilix.comics.now.activities.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.cyvilix.comics.now.History;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.ReadChapter;
import com.cyvilix.comics.now.fragments.BaseFragment;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.model.detail.ModelChapter;
import com.cyvilix.comics.now.model.detail.ModelDetail;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.view.scrollable.ScrollableHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementing Scrollable lets the enclosing scroll container get the list through
 * getScrollableView.
 */
public class DetailChapterFragment extends BaseFragment implements ScrollableHelper.Scrollable {
    @BindView(R.id.rv_container)
    RecyclerView rvChapter;

    private String mangaId;
    /**
     * When true, a chapter tap finishes the host activity with a result instead of opening the
     * reader.
     */
    private boolean resultMode = false;
    private int sourceType;

    private ChapterListAdapter chapterAdapter;
    private ModelDetail detail;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * mangaId drives every database lookup here, so this should run before setDetail or resume; an
     * empty or null id makes refreshReadState do nothing.
     */
    public void setArgs(String mangaId, boolean pick, int sourceType) {
        this.mangaId = mangaId;
        this.resultMode = pick;
        this.sourceType = sourceType;
    }

    public void setDetail(ModelDetail detail) {
        this.detail = detail;
        // If a subscription exists for this manga, the chapter list is reversed in place; this
        // changes the list held by detail itself, so passing the same object to setDetail twice
        // flips it back.
        if (DatabaseManager.getInstance(getContext()).getSubscribeByMangaId(mangaId) != null) {
            Collections.reverse(detail.getChapters());
        }
        // If the adapter does not exist yet, initViews applies this detail later, and read state
        // follows on the next resume.
        if (chapterAdapter != null) {
            chapterAdapter.setHeaderAndChapters(detail.getState(), detail.getStateDetail(), detail.getChapters());
            refreshReadState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshReadState();
    }

    /**
     * Combines the history's chapter count, used as the current index (-1 when there is no
     * history), with the index of every read chapter; for example, a count of 5 and read chapters
     * at 0 and 2 give setReadState(5, [0, 2]).
     */
    private void refreshReadState() {
        if (!TextUtils.isEmpty(mangaId)) {
            History history = DatabaseManager.getInstance(getContext()).getHistoryById(mangaId);
            int currentIndex = history != null ? history.getChapterCount() : -1;
            List<ReadChapter> readChapters = DatabaseManager.getInstance(getContext()).getReadChapters(mangaId);

            List<Integer> list = new ArrayList<>();
            for (ReadChapter item : readChapters) {
                list.add(item.getChapterIndex());
            }
            chapterAdapter.setReadState(currentIndex, list);
        }
    }

    @Override
    protected void initViews() {
        chapterAdapter = new ChapterListAdapter(getContext());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvChapter.setLayoutManager(layoutManager);
        rvChapter.setAdapter(chapterAdapter);

        if (detail != null) {
            chapterAdapter.setHeaderAndChapters(detail.getState(), detail.getStateDetail(), detail.getChapters());
        }
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        chapterAdapter.setListener(new ChapterListAdapter.ChapterClickListener() {
            @Override
            public void onChapterClick(ModelChapter chapter) {
                // Taps that arrive before detail has been set are ignored.
                if (detail != null) {
                    FlurryHelper.logEvent("click_page_manga_details_chapter");

                    if (resultMode) {
                        // The result intent uses the same three keys as the reader intent, so the
                        // caller gets the manga id, chapter index and source type.
                        Intent intent = new Intent();
                        intent.putExtra("manga_id", mangaId);
                        intent.putExtra("chapter_index", chapter.getIndex());
                        intent.putExtra("source_type", sourceType);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        Intent intent = new Intent(getContext(), ReaderActivity.class);
                        intent.putExtra("manga_id", mangaId);
                        intent.putExtra("chapter_index", chapter.getIndex());
                        intent.putExtra("source_type", sourceType);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    public void scrollToTop() {
        // rvChapter is null when no views are bound; the call then does nothing.
        if (rvChapter != null) {
            rvChapter.scrollToPosition(0);
        }
    }

    @Override
    public View getScrollableView() {
        return rvChapter;
    }
}
