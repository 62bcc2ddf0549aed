/*
 * Displays one manga chapter as a vertical RecyclerView of pages and other items. Around it are a
 * header and bottom bar that slide in and out, comment and reply entry, sharing, brightness
 * control and chapter navigation. Loading and user actions go to a ReaderPresenter held in the
 * ReaderView field, which calls back into the ReaderScreen methods here (showReader, showEmpty,
 * showComment and the rest) to update the views. The ReaderAdapter is shared by both sides: the
 * presenter can reach it through getAdapter, and this class reads its item types to decide how
 * taps and scrolls behave. initData must run before any click handler, since it creates the
 * presenter, adapter and loading dialog those handlers use directly.
 */
package com.cyvilix.comics.now.activities.reader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.cyvilix.comics.now.App;
import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.BaseActivity;
import com.cyvilix.comics.now.activities.comment.CommentActivity;
import com.cyvilix.comics.now.activities.comment.CommentReplyActivity;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.model.NavItem;
import com.cyvilix.comics.now.model.detail.ModelComment;
import com.cyvilix.comics.now.model.detail.ModelCommentReply;
import com.cyvilix.comics.now.model.reader.ModelReader;
import com.cyvilix.comics.now.model.reader.ModelReaderPage;
import com.cyvilix.comics.now.model.reader.ModelSimilar;
import com.cyvilix.comics.now.share.ShareAdapter;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.FontUtils;
import com.cyvilix.comics.now.utils.NetworkUtil;
import com.cyvilix.comics.now.utils.ToastUtil;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.ShareUtils;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiService;
import com.cyvilix.comics.now.view.ClickLayerView;
import com.cyvilix.comics.now.view.LoadingDialog;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderActivity extends BaseActivity implements ReaderScreen {

  @BindView(R.id.rv_content) RecyclerView rvContent;
  @BindView(R.id.v_controller) ClickLayerView vController;
  @BindView(R.id.tv_title) TextView tvTitle;
  @BindView(R.id.tv_comment_count) TextView tvCommentCount;
  @BindView(R.id.iv_next) ImageView ivNext;
  @BindView(R.id.iv_previous) ImageView ivPrevious;
  @BindView(R.id.iv_subscribe) ImageView ivSubscribe;
  @BindView(R.id.ll_empty) View vEmpty;
  @BindView(R.id.ll_feedback) View vFeedBack;
  @BindView(R.id.ll_email) View vEmail;
  @BindView(R.id.v_guide) View vGuide;
  @BindView(R.id.ll_title) LinearLayout llHeader;
  @BindView(R.id.ll_bottom) LinearLayout llBottom;
  @BindView(R.id.ll_comment) LinearLayout llComment;
  @BindView(R.id.et_comment) EditText etComment;

  /**
   * Built anew on each showShareTargets call and stays null until the presenter first supplies
   * share targets.
   */
  private PopupWindow sharePopup;
  /**
   * Created on the first brightness tap and reused afterwards, together with the seek bar and
   * check box below.
   */
  private PopupWindow brightnessPopup;
  private Animation headerHideAnim;
  private Animation headerShowAnim;
  private Animation bottomHideAnim;
  private Animation bottomShowAnim;
  private String mangaId;
  private String replyCommentId;
  /**
   * Default 9 matches the fallback used when reading source_type from the launching intent and
   * from detail results; it is passed to every loadChapter and subscribe call.
   */
  private int sourceType = 9;
  private SeekBar brightnessSeekBar;
  private CheckBox autoBrightnessBox;
  /**
   * Posts the delayed hiding of the email feedback view; each new page load failure and
   * releaseResources clear its pending callbacks.
   */
  private Handler handler = new Handler();

  private ReaderAdapter readerAdapter;
  private ReaderView presenter;
  private Dialog loadingDialog;
  /**
   * Reply mode is set by onCommentReplyClick with the target's adapter position and id, and
   * cleared by layoutListener once the input area is lowered. comment() checks it to choose
   * between replyComment and sendComment.
   */
  private boolean replying = false;
  private int replyIndex = 0;

  @Override protected int getLayoutId() {
    return R.layout.activity_reader;
  }

  /**
   * Same back handling as the hardware key in onKeyUp: the presenter may consume the press, and
   * only otherwise does the activity finish.
   */
  @OnClick(R.id.iv_back) void back() {
    if (!presenter.interceptBack(mangaId)) {
      finish();
    }
  }

  /**
   * Hiding the guide also clears the preference that showReader checks before showing it.
   */
  @OnClick(R.id.v_guide) void guide() {
    vGuide.setVisibility(View.GONE);
    AppPrefs.clearGuideReaderVertical(this);
  }

  /**
   * Shows the loading dialog before asking the presenter to subscribe with the current source
   * type; the header icon is hidden when setFavorite(true) arrives.
   */
  @OnClick(R.id.iv_subscribe) void subscribe() {
    showProgress();
    presenter.subscribe(sourceType, true);
    FlurryHelper.logEvent("click_subscribe_speed_page_manga_read");
  }

  @OnClick(R.id.ll_email) void feedback() {
    CommUtils.sendFeedbackMail(true, this);
  }

  @Override protected void onResume() {
    super.onResume();
    FlurryHelper.logEventTimed("page_manga_read");
    // The subscribe icon stays hidden until a reader has loaded, and whenever the local database
    // already has a subscription for this manga; showReader and setFavorite update it as well.
    ivSubscribe.setVisibility(presenter.getReader() == null || DatabaseManager.getInstance(this)
        .getSubscribeByMangaId(mangaId) != null ? View.GONE : View.VISIBLE);
    presenter.resume();
  }

  /**
   * Retries with the presenter's pending chapter index rather than getChapterIndex, and shows the
   * feedback link next to the retry.
   */
  @OnClick(R.id.tv_empty_refresh) void refresh() {
    vFeedBack.setVisibility(View.VISIBLE);
    presenter.loadChapter(mangaId, presenter.getPendingChapterIndex(), true, false, sourceType);
  }

  @OnClick(R.id.tv_feedback) void emptyFeedback() {
    CommUtils.sendFeedbackMail(false, this);
  }

  /**
   * Request code 0 sends the detail screen's chapter choice back to onActivityResult, which clears
   * the reader and loads the returned manga and chapter.
   */
  @OnClick(R.id.iv_detail) void turnToDetail() {
    FlurryHelper.logEvent("click_manga_details_button");
    Intent intent = new Intent(this, DetailActivity.class);
    intent.putExtra("manga_id", mangaId);
    intent.putExtra("select_chapter", true);
    intent.putExtra("source_type", sourceType);
    startActivityForResult(intent, 0);
  }

  /**
   * Ignored until a reader is loaded. A blank or whitespace-only entry only shows a toast.
   * Otherwise the loading dialog opens while the presenter sends either a reply, when reply mode
   * is set, or a new top-level comment.
   */
  @OnClick(R.id.tv_comment) void comment() {
    if (presenter.getReader() != null) {
      String comment = etComment.getText().toString().trim();
      if (comment.isEmpty()) {
        ToastUtil.show(this, R.string.comment_submit_empty);
      } else {
        loadingDialog.show();
        if (replying) {
          presenter.replyComment(replyIndex, replyCommentId, comment);
        } else {
          presenter.sendComment(comment);
        }
      }
    }
  }

  /**
   * Passes the index one below the current chapter; the fourth argument is false here and true in
   * turnToNext.
   */
  @OnClick(R.id.iv_previous) void turnToPrevious() {
    presenter.loadChapter(mangaId, presenter.getChapterIndex() - 1, false, false, sourceType);
  }

  @OnClick(R.id.iv_next) void turnToNext() {
    presenter.loadChapter(mangaId, presenter.getChapterIndex() + 1, false, true, sourceType);
  }

  /**
   * Request code 1 makes onActivityResult add any comments returned by the comment screen to the
   * count and the adapter.
   */
  @OnClick(R.id.iv_comment) void turnToComment() {
    ModelReader reader = presenter.getReader();
    if (reader != null) {
      Intent intent = new Intent(this, CommentActivity.class);
      intent.putExtra("manga_id", reader.getMangaId());
      intent.putExtra("manga_name", reader.getMangaName());
      intent.putExtra("manga_cover", reader.getMangaCover());
      intent.putExtra("manga_pic", reader.getMangaPic());
      intent.putExtra("chapter_id", reader.get_id());
      intent.putExtra("chapter_name", reader.getChapterName());
      intent.putExtra("chapter_cover", reader.getChapterCover());
      intent.putExtra("chapter_index", presenter.getChapterIndex());
      startActivityForResult(intent, 1);
    }
  }

  @OnClick(R.id.tv_comment_count) void clickCommentCount() {
    turnToComment();
  }

  @OnClick(R.id.iv_share) void share() {
    // The popup exists only after showShareTargets has run. It opens only once a reader is loaded, which
    // the item click handler relies on when it reads the reader.
    if (sharePopup != null && presenter.getReader() != null) {
      sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
  }

  /**
   * The popup and its listeners are built only on the first tap; later taps reuse them and show
   * the popup only if it is not already showing.
   */
  @OnClick(R.id.iv_brightness) void showBrightnessDialog() {
    if (brightnessPopup == null) {
      View brightnessView = View.inflate(this, R.layout.layout_brightness_setting, null);
      brightnessSeekBar = (SeekBar) brightnessView.findViewById(R.id.sb_brightness);
      autoBrightnessBox = (CheckBox) brightnessView.findViewById(R.id.cb_auto_brightness);
      brightnessView.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (brightnessPopup != null) {
            brightnessPopup.dismiss();
          }
        }
      });
      brightnessPopup = new PopupWindow(brightnessView, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT, true);
      brightnessPopup.setTouchable(true);
      brightnessPopup.setOutsideTouchable(true);
      // A background drawable, even an empty one, lets the popup react to outside touches on older
      // platform versions.
      brightnessPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
      // The bar starts at the presenter's brightness, on the same 0 to 255 scale used in
      // onProgressChanged.
      brightnessSeekBar.setProgress(presenter.getBrightness());
      brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          Window window = getWindow();
          WindowManager.LayoutParams lp = window.getAttributes();
          // Maps progress linearly to the window's 0 to 1 brightness: 255 gives 1.0 and 128 gives
          // about 0.50. Only this activity's window changes, not the system setting.
          lp.screenBrightness = Float.valueOf(progress) * (1f / 255f);
          window.setAttributes(lp);
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
          // Dragging the bar unchecks the auto box, so manual and auto never appear active
          // together.
          autoBrightnessBox.setChecked(false);
        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {

        }
      });
      autoBrightnessBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Checking auto resets the bar to the presenter's brightness; when that value differs,
          // onProgressChanged fires and applies it to the window.
          if (isChecked) {
            brightnessSeekBar.setProgress(presenter.getBrightness());
          }
        }
      });
    }
    if (!brightnessPopup.isShowing()) {
      brightnessPopup.showAtLocation(rvContent, Gravity.CENTER, 0, 0);
    }
  }

  @Override protected void initData() {
    // Cleared here and set again by showEmpty, so the shared flag reflects only the latest load on
    // this screen.
    App.readerEmpty = false;
    // FLAG_SECURE blocks screenshots and keeps the window content from appearing on non-secure
    // displays.
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    etComment.setTypeface(FontUtils.getTypeface(this));
    // Watches layout changes to notice when the input area is lowered, which resets reply mode;
    // removed again in releaseResources.
    llComment.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    mangaId = getIntent().getStringExtra("manga_id");
    int chapterIndex = getIntent().getIntExtra("chapter_index", 1);
    sourceType = getIntent().getIntExtra("source_type", 9);
    // An index of zero or less is forced to 1, so an extra of 0 or -3 loads chapter 1.
    chapterIndex = chapterIndex <= 0 ? 1 : chapterIndex;
    // Presenter and adapter must exist before loadChapter, because the loaded chapter is drawn
    // through readerAdapter.
    presenter = new ReaderPresenter(this, this);
    readerAdapter = new ReaderAdapter(this);
    LinearLayoutManager lm = new LinearLayoutManager(this);
    lm.setOrientation(LinearLayoutManager.VERTICAL);
    rvContent.setLayoutManager(lm);
    rvContent.setAdapter(readerAdapter);
    loadingDialog = LoadingDialog.create(this);
    presenter.loadChapter(mangaId, chapterIndex, true, false, sourceType);
    // Animations are loaded after the first load starts; showHeader and hideHeader return early
    // while they are still null.
    initAnimations();
  }

  @Override protected void setupViews() {
    super.setupViews();
    readerAdapter.setListener(new ReaderAdapter.OnReaderActionListener() {

      @Override public void onChapterLikeClick(boolean isLiked) {
        presenter.likeChapter(isLiked);
      }

      @Override public void onSubscribeClick(boolean isSubscribe) {
        presenter.subscribe(sourceType, isSubscribe);
      }

      @Override public void onShareClick() {
        share();
      }

      @Override public void onPreviousClick() {
        presenter.loadChapter(mangaId, presenter.getChapterIndex() - 1, false, false, sourceType);
      }

      @Override public void onNextClick() {
        presenter.loadChapter(mangaId, presenter.getChapterIndex() + 1, false, true, sourceType);
      }

      // Unlike turnToDetail, no source_type extra is added here; the chosen chapter still returns
      // through request code 0.
      @Override public void onSimilarClick(String mangaId) {
        Intent intent = new Intent(ReaderActivity.this, DetailActivity.class);
        intent.putExtra("manga_id", mangaId);
        intent.putExtra("select_chapter", true);
        startActivityForResult(intent, 0);
      }

      @Override public void onCommentLikeClick(int position, String cid, boolean isLike) {
        presenter.likeComment(position, cid, isLike);
      }

      @Override public void onMoreCommentsClick() {
        turnToComment();
      }

      // Enters reply mode. The hint names the user being answered, and the position and id are
      // kept until comment() sends or layoutListener resets them.
      @Override public void onCommentReplyClick(int position, String cid, String nickname) {
        etComment.setHint(getString(R.string.reply_hint, nickname));
        replyIndex = position;
        replyCommentId = cid;
        replying = true;
        CommUtils.showKeyboard(etComment);
      }

      @Override public void onReplyClick(ModelComment comment) {
        Intent intent = new Intent(ReaderActivity.this, CommentReplyActivity.class);
        intent.putExtra("comment_id", comment.getId());
        startActivity(intent);
      }

      // Each failure cancels every pending post on handler, including an earlier hide, then shows
      // the email link for five seconds. Repeated failures therefore keep it visible until five
      // seconds after the last one.
      @Override public void onPageLoadFailed() {
        if (handler != null) {
          handler.removeCallbacksAndMessages(null);
        }
        if (!isDestroying()) {
          vEmail.setVisibility(View.VISIBLE);
          handler.postDelayed(new Runnable() {
            @Override public void run() {
              // Checked again because the activity may be closing by the time the delayed hide
              // runs.
              if (!isDestroying()) {
                vEmail.setVisibility(View.GONE);
              }
            }
          }, 5000);
        }
      }
    });
    // item view type 0 is a manga page
    vController.setOnLayerClickListener(new ClickLayerView.ClickLayerListener() {
      // Scrolls only while a fully visible page item is first on screen. The header is hidden
      // first, then the item type is read again before scrolling up by half the controller's
      // measured height, for example 960 px on a 1920 px layer.
      @Override public void onTopClick() {
        int dataType = readerAdapter.getItemViewType(
            ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        if (dataType == readerAdapter.TYPE_READER_PAGE) {
          if (llHeader.getVisibility() == View.VISIBLE) {
            hideHeader();
          }
          dataType = readerAdapter.getItemViewType(
              ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
          if (dataType == readerAdapter.TYPE_READER_PAGE) {
            rvContent.smoothScrollBy(0, -vController.getMeasuredHeight() / 2);
          }
        }
      }

      // Mirror of onTopClick, scrolling down by half the layer height instead of up.
      @Override public void onBottomClick() {
        int dataType = readerAdapter.getItemViewType(
            ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        if (dataType == readerAdapter.TYPE_READER_PAGE) {
          if (llHeader.getVisibility() == View.VISIBLE) {
            hideHeader();
          }
          dataType = readerAdapter.getItemViewType(
              ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
          if (dataType == readerAdapter.TYPE_READER_PAGE) {
            rvContent.smoothScrollBy(0, vController.getMeasuredHeight() / 2);
          }
        }
      }

      // Toggles the bars, but checks the first partly visible item rather than a fully visible
      // one, so a page only partly on screen still counts.
      @Override public void onCenterClick() {
        int dataType = readerAdapter.getItemViewType(
            ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstVisibleItemPosition());
        if (dataType == readerAdapter.TYPE_READER_PAGE) {
          if (llHeader.getVisibility() == View.INVISIBLE) {
            showHeader();
          } else {
            hideHeader();
          }
        }
      }

      // Any tap here closes the keyboard, but hides the bars only over a page.
      @Override public void onBlankClick() {
        CommUtils.hideKeyboard(etComment);
        int dataType = readerAdapter.getItemViewType(
            ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        if (dataType == readerAdapter.TYPE_READER_PAGE && llHeader.getVisibility() == View.VISIBLE) {
          hideHeader();
        }
      }
    });
    rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Work is done only when scrolling settles, not on every frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          int position = ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstVisibleItemPosition();
          // Prefetches around the first visible item: at position 5 that means items 6, 7 and 4.
          preloadPages(position);
          // At the first item, or -1 when nothing is laid out, the bars are always shown; further
          // down they reappear only when a non-page item comes first.
          if (position <= 0) {
            showHeader();
          } else {
            int dataType = readerAdapter.getItemViewType(
                ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstVisibleItemPosition());
            if (dataType != readerAdapter.TYPE_READER_PAGE) {
              if (llHeader.getVisibility() == View.INVISIBLE) {
                showHeader();
              }
            }
          }
        }
      }
    });
  }

  private void preloadPages(int startIndex) {
    preloadPage(startIndex + 1);
    preloadPage(startIndex + 2);
    preloadPage(startIndex - 1);
  }

  private void preloadPage(int index) {
    // Negative indices and the adapter's last item are skipped: with 12 items, only indices 0 to
    // 10 can be prefetched.
    if (index < 0 || index >= readerAdapter.getItemCount() - 1) {
      return;
    }
    int pageType = readerAdapter.getItemViewType(index);
    // only page items have an image to prefetch
    if (pageType == readerAdapter.TYPE_READER_PAGE) {
      ModelReaderPage page = readerAdapter.getPage(index);
      if (page != null) {
        // Downloads the image into the small disk cache without decoding it. FULL_FETCH allows a
        // network fetch when the image is not cached, and the null listener means the result is
        // not reported.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(page.getSrc()))
            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
            .build();
        Fresco.getImagePipeline().prefetchToDiskCache(request, null);
      }
    }
  }

  private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override public void onGlobalLayout() {
          if (llComment != null) {
            Rect r = new Rect();
            llComment.getWindowVisibleDisplayFrame(r);
            // Compares the root view height with the bottom of the visible window frame. Equal
            // values such as 1920 and 1920 give 0, while a keyboard raising the frame bottom to
            // 1100 gives 820. Below 200 px the input counts as lowered, so reply mode and its hint
            // are reset.
            int heightDiff = llComment.getRootView().getHeight() - r.bottom;
            if (heightDiff < 200) {
              replying = false;
              replyCommentId = "";
              replyIndex = 0;
              etComment.setHint(R.string.comment_hint);
              etComment.clearFocus();
            }
          }
        }
      };

  /**
   * Only successful results are handled; a cancelled detail or comment screen leaves the reader
   * unchanged.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        // Chapter chosen on the detail screen: clears the title and adapter, re-enables both
        // navigation buttons and resets the presenter, then loads the returned manga and chapter.
        // Missing extras default to chapter 1 and source 9.
        case 0:
          if (data != null) {
            tvTitle.setText("");
            readerAdapter.clear();
            ivNext.setEnabled(true);
            ivPrevious.setEnabled(true);
            mangaId = data.getStringExtra("manga_id");
            int chapterIndex = data.getIntExtra("chapter_index", 1);
            sourceType = data.getIntExtra("source_type", 9);
            presenter.reset();
            presenter.loadChapter(mangaId, chapterIndex, true, false, sourceType);
          }
          break;
        // Return from the comment screen. Without a loaded reader the activity closes. Otherwise
        // the count grows by the number of returned comments, so 12 plus 3 new gives 15, and the
        // comments are appended to the adapter.
        case 1:
          if (data != null) {
            ModelReader reader = presenter.getReader();
            if (reader == null) {
              finish();
              return;
            }
            List<ModelComment> newComments = data.getParcelableArrayListExtra("comment");
            if (reader != null && newComments != null) {
              reader.setCommentCount(reader.getCommentCount() + newComments.size());
            }
            tvCommentCount.setText(reader.getCommentCount() + "");
            readerAdapter.addComments(newComments);
          }
          break;
      }
    }
  }

  @Override protected void onPause() {
    // Hides the keyboard and pauses the presenter before super.onPause, and ends the timed event
    // started in onResume.
    CommUtils.hideKeyboard(etComment);
    presenter.pause();
    FlurryHelper.endEvent("page_manga_read");
    super.onPause();
  }

  @Override protected void releaseResources() {
    // removeOnGlobalLayoutListener exists only from API 16, so on older versions the listener is
    // left attached.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      llComment.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
    rvContent.clearOnScrollListeners();
    presenter.destroy();
    // Converts the 0 to 255 brightness to a percentage with integer division: 70 gives 27, logged
    // as under 30, and 200 gives 78, logged as over 70. Values from 30 to 70 log nothing.
    int brightness = presenter.getBrightness() * 100 / 255;
    if (brightness < 30) {
      FlurryHelper.logEvent("brightness_less_than_30");
    } else if (brightness > 70) {
      FlurryHelper.logEvent("brightness_more_than_70");
    }
    // Network type 1 is logged as wifi and 2 as network; any other type sends no reading_state
    // event.
    switch (NetworkUtil.getNetworkType(this)) {
      case 1:
        FlurryHelper.logEventWithParam("reading_state", "wifi");
        break;
      case 2:
        FlurryHelper.logEventWithParam("reading_state", "network");
        break;
    }
    // Drops the pending hide of the email view so it cannot run after release.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Called when a chapter has loaded: hides the empty view and dialog, fills the adapter, updates
   * the title and comment count, and scrolls straight to pageIndex.
   */
  @Override public void showReader(ModelReader reader, boolean isNext, int pageIndex) {
    ivSubscribe.setVisibility(DatabaseManager.getInstance(this)
        .getSubscribeByMangaId(mangaId) != null ? View.GONE : View.VISIBLE);
    vEmpty.setVisibility(View.GONE);
    rvContent.setVisibility(View.VISIBLE);
    hideProgress();
    // The guide overlay appears only while its preference is set; tapping it runs guide(), which
    // clears the preference.
    if (AppPrefs.isGuideReaderVertical(this)) {
      vGuide.setVisibility(View.VISIBLE);
    }
    readerAdapter.setReader(reader);
    tvTitle.setText(reader.getChapterName());
    tvCommentCount.setText(reader.getCommentCount() + "");
    // Re-enables only the button for the direction just loaded. showNoNextChapter and
    // showNoPreviousChapter disable next and previous respectively.
    if (isNext) {
      ivPrevious.setEnabled(true);
    } else {
      ivNext.setEnabled(true);
    }
    rvContent.scrollToPosition(pageIndex);
  }

  @Override public void showSimilar(List<ModelSimilar> similarMangas) {
    // RecyclerView throws if its adapter changes while it computes layout, so at that moment the
    // similar list is dropped rather than applied.
    if (rvContent.isComputingLayout()) {
      return;
    }
    readerAdapter.setSimilarList(similarMangas);
  }

  @Override public void showEmpty() {
    // Sets the shared flag and swaps the list for the empty view with its refresh button, also
    // hiding the subscribe icon.
    App.readerEmpty = true;
    hideProgress();
    vEmpty.setVisibility(View.VISIBLE);
    rvContent.setVisibility(View.GONE);
    ivSubscribe.setVisibility(View.GONE);
  }

  /**
   * Reports the reading position as the first visible item, clamped to the last page: with 10
   * pages and position 12 on a trailing item it returns 9. Before any layout the value can be -1,
   * and without a reader it is not clamped.
   */
  @Override public int getPage() {
    int pageNum = ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstVisibleItemPosition();
    if (presenter.getReader() != null && pageNum >= presenter.getReader().getPages().size()) {
      pageNum = presenter.getReader().getPages().size() - 1;
    }
    return pageNum;
  }

  @Override public void setCommentLiked(int position, boolean liked) {
    readerAdapter.setCommentLiked(position, liked);
  }

  @Override public void setChapterLiked(boolean liked) {
    readerAdapter.setChapterLiked(liked);
  }

  /**
   * Keeps the adapter's subscribe control and the header icon in step.
   */
  @Override public void setFavorite(boolean isFavorite) {
    readerAdapter.setSubscribed(isFavorite);
    ivSubscribe.setVisibility(isFavorite ? View.GONE : View.VISIBLE);
  }

  /**
   * The button is enabled again only by showReader for the opposite direction or by a chapter
   * chosen on the detail screen.
   */
  @Override public void showNoNextChapter() {
    hideProgress();
    ivNext.setEnabled(false);
  }

  @Override public void showNoPreviousChapter() {
    hideProgress();
    ivPrevious.setEnabled(false);
  }

  /**
   * Both methods can be called before initData creates the dialog; hideProgress also skips dismiss
   * when the dialog is not showing.
   */
  @Override public void showProgress() {
    if (loadingDialog != null) {
      loadingDialog.show();
    }
  }

  @Override public void hideProgress() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * After a comment is posted: clears the field, closes the keyboard, raises the count by one and
   * adds the comment to the adapter.
   */
  @Override public void showComment(ModelComment comment) {
    etComment.getText().clear();
    CommUtils.hideKeyboard(etComment);
    ToastUtil.show(this, R.string.comment_success);
    ModelReader reader = presenter.getReader();
    if (reader != null) {
      reader.setCommentCount(reader.getCommentCount() + 1);
    }
    tvCommentCount.setText(reader.getCommentCount() + "");
    readerAdapter.addComment(comment);
  }

  /**
   * Adds the reply under the comment at the given adapter position without changing the chapter's
   * comment count.
   */
  @Override public void showCommentReplies(int position, ModelCommentReply reply) {
    etComment.getText().clear();
    CommUtils.hideKeyboard(etComment);
    ToastUtil.show(this, R.string.comment_success);
    readerAdapter.addReply(position, reply);
  }

  /**
   * Rebuilds the share popup from the presenter's targets on every call; share() opens it later.
   */
  @Override public void showShareTargets(final List<NavItem> shareItems) {
    View shareView = View.inflate(this, R.layout.layout_share_view, null);
    GridView gvShare = (GridView) shareView.findViewById(R.id.gv_share);
    TextView tvCancel = (TextView) shareView.findViewById(R.id.tv_cancel);
    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (sharePopup != null) {
          sharePopup.dismiss();
        }
      }
    });
    shareView.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (sharePopup != null) {
          sharePopup.dismiss();
        }
      }
    });
    sharePopup =
        new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, true);
    sharePopup.setTouchable(true);
    sharePopup.setOutsideTouchable(true);
    sharePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    sharePopup.setAnimationStyle(R.style.popup_window_bottom_anim);
    sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    final ShareAdapter shareAdapter = new ShareAdapter(this, shareItems);
    gvShare.setAdapter(shareAdapter);
    gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the reader without a check, relying on share() opening the popup only when one is
        // loaded.
        String shareTxt = getString(R.string.reader_share_content, presenter.getReader().getMangaName());
        // Items with an intent get the share text and are launched directly; exceptions, such as a
        // missing target app, are only printed.
        Intent shareIntent = shareAdapter.getItemAt(position).getIntent();
        if (shareIntent != null) {
          try {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);
            startActivity(shareIntent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          // Without an intent, the last grid item copies the store link for this package to the
          // clipboard, and any other item uses the generic text share.
          if (position == shareAdapter.getCount() - 1) {
            CommUtils.copyToClipboard(ReaderActivity.this,
                getString(R.string.share_url) + getPackageName());
            ToastUtil.show(ReaderActivity.this, R.string.account_share_copy_success);
          } else {
            ShareUtils.shareText(ReaderActivity.this, shareTxt);
          }
        }
        if (sharePopup != null) {
          sharePopup.dismiss();
        }
        // Runs for every target, including copies and failed launches, after the popup closes.
        reportShare(presenter.getReader().getMangaId(), presenter.getReader().getMangaName(),
            presenter.getChapterIndex(), presenter.getReader().getChapterName());
      }
    });
  }

  /**
   * Sends one share event through the click-log upload. The clickId joins a random UUID with the
   * millisecond time, so two shares in the same millisecond still differ, and the chapter index is
   * sent as a string. Any exception while building or starting the upload is printed and otherwise
   * ignored.
   */
  public void reportShare(String mangaId, String mangaName, int chapter, String chapterName) {
    try {
      long timeStamp = System.currentTimeMillis();
      JSONArray jaLogs = new JSONArray();
      JSONObject jo = new JSONObject();
      jo.put("name", "bookChapter_share");
      jo.put("code", "2002");
      jo.put("clickId", UUID.randomUUID().toString() + "-" + timeStamp);
      jo.put("time", timeStamp);
      jo.put("isNetwork", NetworkUtil.getNetworkType(this));
      jo.put("clickVal", 1);

      JSONObject clickInfo = new JSONObject();
      clickInfo.put("mangaId", mangaId);
      clickInfo.put("mangaName", mangaName);
      clickInfo.put("chapterIndex", chapter + "");
      clickInfo.put("chapterName", chapterName);
      jo.put("info", clickInfo);
      jaLogs.put(jo);
      ApiService.getInstance(this).uploadClickLogs(jaLogs, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public ReaderAdapter getAdapter() {
    return readerAdapter;
  }

  /**
   * Tries the store app's market scheme first. If starting it throws, for example because no app
   * handles the scheme, it falls back to the web listing for the same package.
   */
  @Override public void openStoreListing() {
    try {
      Uri uri = Uri.parse("market://details?id=" + getPackageName());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (Exception ex) {
      ex.printStackTrace();
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
          "https://play.google.com/store/apps/details?id=" + getPackageName())));
    }
  }

  @Override public void closeReader() {
    finish();
  }

  /**
   * Visibility doubles as the bars' state. The show animation sets VISIBLE when it starts, but the
   * hide animation sets INVISIBLE only when it ends, so during a hide the header still counts as
   * visible and this method returns early.
   */
  private void showHeader() {
    if (headerShowAnim == null || llHeader.getVisibility() == View.VISIBLE) {
      return;
    }
    llHeader.clearAnimation();
    llBottom.clearAnimation();
    llHeader.startAnimation(headerShowAnim);
    llBottom.startAnimation(bottomShowAnim);
  }

  /**
   * Never hides while the first item is at the top (position 0 or -1), so the bars stay up at the
   * start of a chapter; hiding also closes the keyboard.
   */
  private void hideHeader() {
    if (headerHideAnim == null || llHeader.getVisibility() == View.INVISIBLE) {
      return;
    }
    int position = ((LinearLayoutManager) rvContent.getLayoutManager()).findFirstVisibleItemPosition();
    if (position > 0) {
      llHeader.clearAnimation();
      llBottom.clearAnimation();
      llHeader.startAnimation(headerHideAnim);
      llBottom.startAnimation(bottomHideAnim);
      CommUtils.hideKeyboard(etComment);
    }
  }

  /**
   * Header and bottom bar animate in pairs, and each listener updates only its own view's
   * visibility.
   */
  private void initAnimations() {
    headerHideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top_short);
    headerShowAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top_short);
    bottomHideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom_short);
    bottomShowAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_short);
    headerHideAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        llHeader.setVisibility(View.INVISIBLE);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
    headerShowAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        llHeader.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animation animation) {
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
    bottomHideAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        llBottom.setVisibility(View.INVISIBLE);
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
    bottomShowAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        llBottom.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animation animation) {
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  /**
   * Handles back on key release. When the presenter consumes it, the event is reported as handled;
   * otherwise default handling runs, as in back().
   */
  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (!presenter.interceptBack(mangaId)) {
        return super.onKeyUp(keyCode, event);
      }
      return true;
    } else {
      return super.onKeyUp(keyCode, event);
    }
  }
}
