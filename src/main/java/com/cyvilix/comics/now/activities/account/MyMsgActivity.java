/*
 * Shows the user's messages as a paged list with date headers. initData starts a worker thread,
 * and loadCachedMessages reads the last saved first page from DatabaseManager under key "msg",
 * shows it if present, then calls refreshMessages in either case. refreshMessages fetches the
 * first page, saves it back to that cache and stores the paging cursor in timestamp. Scrolling to
 * the end calls loadMoreMessages, which requests the page after timestamp and appends it. The
 * adapter's load mode gates paging: WAIT_TO_LOAD allows a fetch, LOADING blocks a repeat, and
 * BOTTOM stops paging. UI changes from the worker thread and HTTP callbacks are posted to
 * uiHandler, each after an isDestroying check.
 */
package com.cyvilix.comics.now.activities.account;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.cyvilix.comics.now.Cache;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.activities.WebViewActivity;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.activities.main.MainActivity;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.model.account.ModelMsg;
import com.cyvilix.comics.now.model.account.ModelMsgDetail;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.ScreenUtils;
import com.cyvilix.comics.now.utils.SerializeUtil;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.utils.http.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MyMsgActivity extends BaseActivity {
  @BindView(R.id.ll_title)
  View vHeader;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.srl_container)
  SwipeRefreshLayout srlContainer;
  @BindView(R.id.rv_container)
  RecyclerView rvContainer;
  /**
   * Created along with the activity, so tasks posted here run on the main thread's looper.
   */
  private Handler uiHandler = new Handler();
  private DatabaseManager dataCache;
  /**
   * Background thread for the cache read; it is quit in releaseResources.
   */
  private HandlerThread workerThread;
  private MyMsgAdapter adapter;
  /**
   * Paging cursor passed to getMessages by loadMoreMessages. It is null until refreshMessages
   * first succeeds, and the load mode stays BOTTOM until then.
   */
  private String timestamp;
  /**
   * Used as a day key: two timestamps fall on the same calendar day exactly when their
   * "yyyy.MM.dd" strings match.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
  /**
   * Bound to workerThread's looper, so runnables posted here run off the main thread.
   */
  private Handler workerHandler;

  @OnClick(R.id.iv_back)
  void back() {
    finish();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_my_msg;
  }

  @Override
  protected void initData() {
    // On API 19 and above the header is pushed down by the status bar height through its top
    // margin. The cast requires the header's parent to be a LinearLayout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) vHeader.getLayoutParams();
      headerParams.topMargin = ScreenUtils.getStatusBarHeight(this);
      vHeader.setLayoutParams(headerParams);
    }
    dataCache = DatabaseManager.getInstance(this);
    // The thread is started and its handler created before loadCachedMessages, which posts to
    // workerHandler straight away.
    workerThread = new HandlerThread("msg");
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
    tvTitle.setText(R.string.my_message);
    // The adapter is attached before the cache read, so the posted results have a list to fill.
    adapter = new MyMsgAdapter(this);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    rvContainer.setLayoutManager(layoutManager);
    rvContainer.setAdapter(adapter);
    loadCachedMessages();
    // Timed event; it is ended in releaseResources.
    FlurryHelper.logEventTimed("page_my_message");
  }

  @Override
  protected void setupViews() {
    super.setupViews();
    srlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshMessages();
      }
    });
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (isDestroying()) {
          return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Load the next page once the list rests on its last item
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
          // Paging starts only when no refresh is running and the previous page has finished.
          // Switching to LOADING first means further idle events at the bottom start no second
          // request until a callback changes the mode.
          if (!srlContainer.isRefreshing() && adapter.getLoadMode() == MyMsgAdapter.LOAD_MODE.WAIT_TO_LOAD) {
            adapter.setLoadMode(MyMsgAdapter.LOAD_MODE.LOADING);
            loadMoreMessages();
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    };
    rvContainer.addOnScrollListener(scrollListener);
    adapter.setOnDetailClickListener(new MyMsgAdapter.OnDetailClickListener() {
      @Override
      public void onDetailClick(ModelMsgDetail detail) {
        FlurryHelper.logEvent("click_page_my_message_card");
        // A message without an action does nothing on click.
        if (detail == null || detail.getAction() == null) {
          return;
        }
        int type = detail.getAction().getType();
        String value = detail.getAction().getVal();
        // Action types: 1 opens the reader, 2 a web page, 3 the detail page, and 4 to 6 return to
        // MainActivity with different skip_type extras. Any other type is ignored.
        switch (type) {
          case 1:
            // The value holds the manga id and the chapter index separated by a comma. For
            // example, "abc,3" opens manga "abc" at chapter index 3.
            String[] idChap = value.split(",");
            String mangaId = idChap[0];
            int chaptersIndex = Integer.parseInt(idChap[1]);
            Intent readerIntent = new Intent(MyMsgActivity.this, ReaderActivity.class);
            readerIntent.putExtra("manga_id", mangaId);
            readerIntent.putExtra("chapter_index", chaptersIndex);
            readerIntent.putExtra("source_type", 13);
            startActivity(readerIntent);
            break;
          case 2:
            Intent webIntent = new Intent(MyMsgActivity.this, WebViewActivity.class);
            webIntent.putExtra("url", value);
            startActivity(webIntent);
            break;
          case 3:
            Intent detailIntent = new Intent(MyMsgActivity.this, DetailActivity.class);
            detailIntent.putExtra("manga_id", value);
            detailIntent.putExtra("source_type", 13);
            startActivity(detailIntent);
            break;
          case 4:
            // CLEAR_TOP closes the activities stacked above an existing MainActivity in this task,
            // this screen included.
            Intent popularIntent = new Intent(MyMsgActivity.this, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
            popularIntent.putExtra("skip_type", 21);
            startActivity(popularIntent);
            break;
          case 5:
            Intent recommendIntent = new Intent(MyMsgActivity.this, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER)
                                                                                       .setAction(Intent.ACTION_MAIN)
                                                                                       .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            recommendIntent.putExtra("skip_type", 22);
            startActivity(recommendIntent);
            break;
          case 6:
            Intent latestIntent = new Intent(MyMsgActivity.this, MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER)
                                                                                    .setAction(Intent.ACTION_MAIN)
                                                                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            latestIntent.putExtra("skip_type", 23);
            startActivity(latestIntent);
            break;
        }
      }
    });
  }

  /**
   * Reads the cache on workerThread. Both branches set BOTTOM and then refresh, so paging stays
   * off until refreshMessages supplies a cursor. With no cache, the spinner shows over an empty
   * list. With a cache, the saved page shows first and is then replaced.
   */
  private void loadCachedMessages() {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        Cache cache = dataCache.getCache("msg");
        if (cache == null) {
          if (!isDestroying()) {
            uiHandler.post(new Runnable() {
              @Override
              public void run() {
                srlContainer.setRefreshing(true);
                adapter.setLoadMode(MyMsgAdapter.LOAD_MODE.BOTTOM);
                refreshMessages();
              }
            });
          }
        } else {
          // The cache holds the List<ModelMsgDetail> written by refreshMessages, which is the type
          // this cast expects.
          final List<ModelMsgDetail> list = (List<ModelMsgDetail>) SerializeUtil.deserialize(cache.getData());
          // The empty previous date gives the first message a header.
          final List<ModelMsg> items = buildItems(list, "");
          if (!isDestroying()) {
            uiHandler.post(new Runnable() {
              @Override
              public void run() {
                adapter.setLoadMode(MyMsgAdapter.LOAD_MODE.BOTTOM);
                adapter.setMessages(items);
                srlContainer.setRefreshing(true);
                refreshMessages();
              }
            });
          }
        }
      }
    });
  }

  /**
   * Fetches the first page with cursor "0". On success it replaces the cache, timestamp and the
   * whole list, sets the load mode from nextPage, and clears the new-message flag in AppPrefs.
   */
  private void refreshMessages() {
    ApiService.getInstance(this).getMessages("0", new HttpRequest.ResultCallback() {
      @Override
      public void onSuccess(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        final List<ModelMsgDetail> list = CommUtils.fromJson(json.getString("list"), new TypeToken<ArrayList<ModelMsgDetail>>() {
        }.getType());
        // Only the first page is cached; pages appended later are not saved.
        dataCache.saveCache(SerializeUtil.serialize(list), "msg");
        final boolean hasNext = json.getBoolean("nextPage");
        // Written before the UI post, so a loadMoreMessages reply already in flight sees a changed
        // cursor and discards its page.
        timestamp = json.getString("timestamp");
        final List<ModelMsg> items = buildItems(list, "");

        if (!isDestroying()) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              srlContainer.setRefreshing(false);
              // When nextPage is false the mode becomes BOTTOM, and the scroll listener asks for
              // no more pages.
              adapter.setLoadMode(hasNext ? MyMsgAdapter.LOAD_MODE.WAIT_TO_LOAD : MyMsgAdapter.LOAD_MODE.BOTTOM);
              adapter.setMessages(items);
              AppPrefs.setNewMsg(MyMsgActivity.this, false);
            }
          });
        }
      }

      @Override
      public void onError(int errorCode) {
        // On failure the spinner stops; the list, load mode and cursor stay as they were, and a
        // toast is shown.
        if (!isDestroying()) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              srlContainer.setRefreshing(false);
              ToastUtil.show(MyMsgActivity.this, R.string.error_load_data_network);
            }
          });
        }
      }

      @Override
      public void onNetworkUnavailable() {
        super.onNetworkUnavailable();
        if (!isDestroying()) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              srlContainer.setRefreshing(false);
              ToastUtil.show(MyMsgActivity.this, R.string.error_no_network);
            }
          });
        }
      }
    });
  }

  /**
   * Requests the page after the current cursor. The cursor is copied so the reply can tell whether
   * timestamp has moved since the request.
   */
  private void loadMoreMessages() {
    final String cursor = timestamp;
    ApiService.getInstance(this).getMessages(cursor, new HttpRequest.ResultCallback() {
      @Override
      public void onSuccess(String result) throws JSONException {
        // A refresh answered since this page was asked for and moved the cursor: its list stands
        if (!cursor.equals(timestamp)) {
          return;
        }
        JSONObject json = new JSONObject(result);
        final List<ModelMsgDetail> list = CommUtils.fromJson(json.getString("list"), new TypeToken<ArrayList<ModelMsgDetail>>() {
        }.getType());
        final boolean hasNext = json.getBoolean("nextPage");
        timestamp = json.getString("timestamp");
        // Date label of the last shown message, so the next page does not repeat it
        String lastDateMsg = "";
        ModelMsgDetail lastDetail = adapter.getLastDetail();
        if (lastDetail != null) {
          // The last message's date is turned into a today or yesterday label the same way
          // buildItems labels it, so it equals the header already on screen. For example, if the
          // last shown message is from yesterday and the new page starts with yesterday's
          // messages, no second yesterday header is added.
          lastDateMsg = dateFormat.format(new Date(lastDetail.getTimestamp()));
          Calendar calendar = Calendar.getInstance();
          Calendar calendarYesterday = Calendar.getInstance();
          calendarYesterday.setTime(calendar.getTime());
          // Calendar is lenient by default, so on the first of a month day 0 rolls back to the
          // previous month's last day.
          calendarYesterday.set(Calendar.DAY_OF_MONTH, calendarYesterday.get(Calendar.DAY_OF_MONTH) - 1);
          String today = dateFormat.format(calendar.getTime());
          String yesterday = dateFormat.format(calendarYesterday.getTime());
          if (today.equals(lastDateMsg)) {
            lastDateMsg = getString(R.string.today);
          } else if (yesterday.equals(lastDateMsg)) {
            lastDateMsg = getString(R.string.yesterday);
          }
        }
        final List<ModelMsg> items = buildItems(list, lastDateMsg);

        if (!isDestroying()) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              srlContainer.setRefreshing(false);
              adapter.setLoadMode(hasNext ? MyMsgAdapter.LOAD_MODE.WAIT_TO_LOAD : MyMsgAdapter.LOAD_MODE.BOTTOM);
              // The new rows are appended after the existing ones instead of replacing the list.
              adapter.appendMessages(items);
            }
          });
        }
      }

      @Override
      public void onError(int errorCode) {
        if (!isDestroying()) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              // The cursor was not changed on failure, so the next idle scroll at the bottom
              // retries the same page.
              adapter.setLoadMode(MyMsgAdapter.LOAD_MODE.WAIT_TO_LOAD);
            }
          });
        }
      }

      @Override
      public void onNetworkUnavailable() {
        super.onNetworkUnavailable();
        if (!isDestroying()) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              adapter.setLoadMode(MyMsgAdapter.LOAD_MODE.WAIT_TO_LOAD);
            }
          });
        }
      }
    });
  }

  /**
   * Turns messages into adapter rows: a type-1 date row before each new day, and a type-0 row for
   * each message. A label is the formatted date, or the today or yesterday string. For example,
   * with lastDateMsg "" and messages from today, today and yesterday, the rows are: today header,
   * message, message, yesterday header, message. Each day is compared only with the row before it,
   * so two runs of one day separated by another day each get a header.
   */
  private List<ModelMsg> buildItems(List<ModelMsgDetail> list, String lastDateMsg) {
    List<ModelMsg> items = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    Calendar calendarYesterday = Calendar.getInstance();
    calendarYesterday.setTime(calendar.getTime());
    // The lenient Calendar turns day 0 into the last day of the previous month, so yesterday is
    // correct on the first of a month.
    calendarYesterday.set(Calendar.DAY_OF_MONTH,
        calendarYesterday.get(Calendar.DAY_OF_MONTH) - 1);
    String today = dateFormat.format(calendar.getTime());
    String yesterday = dateFormat.format(calendarYesterday.getTime());
    for (ModelMsgDetail detail : list) {
      String dateMsg = dateFormat.format(new Date(detail.getTimestamp()));
      if (today.equals(dateMsg)) {
        dateMsg = getString(R.string.today);
      } else if (yesterday.equals(dateMsg)) {
        dateMsg = getString(R.string.yesterday);
      }
      // A date header precedes the first message of each day
      if (!lastDateMsg.equals(dateMsg)) {
        ModelMsg msgDate = new ModelMsg();
        msgDate.setType(1);
        msgDate.setDate(dateMsg);
        items.add(msgDate);
        lastDateMsg = dateMsg;
      }
      ModelMsg msgDetail = new ModelMsg();
      msgDetail.setType(0);
      msgDetail.setDetail(detail);
      items.add(msgDetail);
    }
    return items;
  }

  @Override
  protected void releaseResources() {
    // The scroll listener is removed first. Queued worker tasks are dropped before the thread
    // quits, and pending UI posts are removed so none runs after release.
    rvContainer.clearOnScrollListeners();
    if (workerHandler != null) {
      workerHandler.removeCallbacksAndMessages(null);
    }
    if (workerThread != null) {
      workerThread.quit();
    }
    if (uiHandler != null) {
      uiHandler.removeCallbacksAndMessages(null);
    }
    // Closes the timed event opened in initData.
    FlurryHelper.endEvent("page_my_message");
  }
}
