/*
 * Covers the account screens: the account tab in MainActivity, Google and Facebook sign-in through
 * AccountSelectActivity, profile editing with avatar crop and upload, the messages list, feedback,
 * and the about and service pages. setUp starts a StubServer, moves the app past its first start
 * and starts the Facebook SDK through its provider. Sign-in results are delivered with
 * receiveResult, using intents built in the form each provider's activity returns. Clicks go
 * through click, which runs the main looper afterward. Toasts, dialogs and started activities are
 * read from Robolectric shadows, and tearDown waits, stops the server and resets singletons in
 * that order.
 */
package com.cyvilix.comics.now.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.activities.detail.DetailActivity;
import com.cyvilix.comics.now.activities.main.MainActivity;
import com.cyvilix.comics.now.activities.reader.ReaderActivity;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.cyvilix.comics.now.utils.http.ApiConfig;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stub.LogApi;
import stub.StubServer;

/** The account tab, sign-in, profile, messages, feedback, about and the service page. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
        // Keeps MainActivity and the other screens off the first-start path.
        AppPrefs.setFirst(app, false);
        // Robolectric does not create the manifest's providers by itself; this one starts the Facebook SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.cyvilix.comics.now.FacebookInitProvider");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.awaitIdle();
        server.stop();
        TestSupport.resetSingletons();
    }

    @Test
    public void accountTabSignsInWithGoogleShowsTheUserChecksUpgradeClearsCacheAndLogsOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.rl_account));
        // The account tab's views exist only after the tab is opened, so the name view is awaited
        // before it is used.
        TestSupport.await(() -> main.findViewById(R.id.tv_account_user_name) != null);
        TextView name = main.findViewById(R.id.tv_account_user_name);
        assertEquals("Sign in", name.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_account_logout).getVisibility());

        click(name);
        Intent select = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountSelectActivity.class.getName(), select.getComponent().getClassName());
        AccountSelectActivity activity = Robolectric.buildActivity(AccountSelectActivity.class, select).setup().get();
        click(activity.findViewById(R.id.llGoogleAccount));
        // The Google sign-in intent is started for a result, and that same intent is answered with
        // a built account.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, googleResult("Kai Tan", "kai@example.com"));
        // Success finishes the select screen, shows a toast and stores the account's name and
        // e-mail.
        TestSupport.await(activity::isFinishing);
        assertEquals("Signed in", toastText());
        assertEquals("Kai Tan", AppPrefs.getUsername(app));
        assertEquals("kai@example.com", AppPrefs.getUserEmail(app));

        // The tab picks the sign-in up by itself, replacing "Sign in" with the name and showing
        // logout.
        TestSupport.await(() -> "Kai Tan".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_account_logout).getVisibility());

        // The catalogue offers nothing newer, so the check reports that this is the latest
        // version.
        click(main.findViewById(R.id.tv_upgrade));
        TestSupport.await(() -> "You have the latest version".equals(toastText()));

        // Clearing asks first; tv_right confirms, and the size label then reads 0 KB.
        click(main.findViewById(R.id.ll_clear_cache));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        assertEquals("0 KB", ((TextView) main.findViewById(R.id.tv_image_cache_size)).getText().toString());
        assertEquals("Cache cleared", toastText());

        // Logout also asks first; confirming clears the token to an empty string and returns the
        // tab to "Sign in".
        click(main.findViewById(R.id.tv_account_logout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right));
        TestSupport.await(() -> "Sign in".equals(name.getText().toString()));
        assertEquals("", AppPrefs.getToken(app));
        assertEquals(View.GONE, main.findViewById(R.id.tv_account_logout).getVisibility());
    }

    @Test
    public void closingTheMainScreenStopsTheAccountTabWatchingTheSignIn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.rl_account));
        TestSupport.await(() -> controller.get().findViewById(R.id.tv_account_user_name) != null);
        // Opening the account tab registers exactly one observer on loginStatusUri; destroy must
        // remove it, or each closed MainActivity would leave one behind.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(DatabaseManager.loginStatusUri).size());

        controller.pause().stop().destroy();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(DatabaseManager.loginStatusUri).isEmpty());
    }

    @Test
    public void signInWithoutAGoogleAccountFailsAndStoresNoUser() {
        AccountSelectActivity activity = Robolectric.buildActivity(AccountSelectActivity.class).setup().get();
        click(activity.findViewById(R.id.llGoogleAccount));
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result with only a googleSignInStatus and no account, which the app treats as a failed
        // sign-in that stores no token.
        Intent noAccount = new Intent().putExtra("googleSignInStatus",
                new com.google.android.gms.common.api.Status(12501));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, noAccount);
        TestSupport.await(activity::isFinishing);
        assertEquals("Sign-in failed", toastText());
        assertEquals("", AppPrefs.getToken(app));
    }

    @Test
    public void facebookSignInWithTheTokenAndProfileHandedInLogsInOnTheServer() throws Exception {
        // The e-mail comes from Facebook's Graph, which cannot be reached here: one stored by an earlier reply.
        AppPrefs.setUserEmail(app, "ann@example.com");
        AccountSelectActivity activity = Robolectric.buildActivity(AccountSelectActivity.class).setup().get();
        click(activity.findViewById(R.id.llFacebookAccount));
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The login request the Facebook SDK started with is taken from the started intent, so the
        // success result can refer to that same request.
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-ann", "0", "4711",
                Arrays.asList("email", "user_about_me"), null, null, null, null, null);
        // createTokenResult is not public, so it is called through reflection to build the success
        // result the SDK reads under its Result key.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, data);
        // The stored username comes from this profile, which is set only after the result is
        // delivered, so the app must pick it up later; the await below allows for that.
        Profile.setCurrentProfile(new Profile("4711", "Ann", null, "Lee", "Ann Lee", null));
        TestSupport.await(activity::isFinishing);
        assertEquals("Signed in", toastText());
        assertEquals("Ann Lee", AppPrefs.getUsername(app));
        assertFalse(AppPrefs.getToken(app).isEmpty());
    }

    @Test
    public void aGalleryPickWithoutAFilePathGoesToTheCropAsItIs() {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(edit.findViewById(R.id.iv_user_avatar));
        // Chooses the gallery from the avatar dialog; the pick is answered with a content URI that
        // has no file path.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_select_from_gallery));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://com.example.photos/picked/1");
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // That URI is handed to the crop activity unchanged as image_uri.
        assertEquals(photo, shadowOf(edit).getNextStartedActivityForResult().intent.getParcelableExtra("image_uri"));
    }

    @Test
    public void editProfileUploadsTheCroppedAvatarAndSavesGenderBirthdayAndNickname() throws Exception {
        // Signs in first so the edit screen has a token to upload and save with.
        signIn("Mia", "g-mia");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(edit.findViewById(R.id.iv_user_avatar));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_select_from_gallery));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A file URI for a real PNG, so the cropper has something to decode.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        View image = cropper.findViewById(R.id.civ_crop);
        TestSupport.await(() -> ReflectionHelpers.getField(image, "bitmap") != null); // decoded on a worker thread
        click(cropper.findViewById(R.id.tv_submit));
        TestSupport.await(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's result intent is passed back to the edit screen, which uploads while a
        // progress dialog is shown.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Dialog uploading = ShadowDialog.getLatestDialog();
        TestSupport.await(() -> !uploading.isShowing());
        String avatarUrl = "http://" + server.address() + "/img/avatar/1.jpg";
        // After the upload the server serves the avatar at this address, which is also the avatar
        // the save below must store.
        assertTrue(isServed(avatarUrl));

        click(edit.findViewById(R.id.tv_user_gender));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.v_female));
        click(edit.findViewById(R.id.tv_user_birth));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the 4 passed here shows as the fifth month in the
        // label.
        date.updateDate(1996, 4, 6);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("06-May-1996", ((TextView) edit.findViewById(R.id.tv_user_birth)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_user_name)).setText("Mia Lee");
        click(edit.findViewById(R.id.tv_submit));
        TestSupport.await(edit::isFinishing);
        assertEquals("Saved", toastText());
        assertEquals("Mia Lee", AppPrefs.getUsername(app));
        assertEquals(avatarUrl, AppPrefs.getUserAvatar(app));
        // Choosing female in the gender dialog stores sex 2.
        assertEquals(2, AppPrefs.getUserSex(app));
        assertTrue(AppPrefs.getUserBirth(app) > 0);
    }

    @Test
    public void editProfileRefusesAnEmptyOrTakenNickname() throws Exception {
        signIn("Kai", "g-kai");
        // Two users exist, the second signed in; "kai" differs only in case from the first user's
        // name and is still refused.
        signIn("Mia", "g-mia");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        View notice = edit.findViewById(R.id.tv_nick_name_unique);
        // Both an empty name and a taken one show the uniqueness notice and keep the screen open.
        for (String taken : new String[]{"", "kai"}) {
            ((EditText) edit.findViewById(R.id.et_user_name)).setText(taken);
            click(edit.findViewById(R.id.tv_submit));
            TestSupport.await(() -> notice.getVisibility() == View.VISIBLE);
            assertFalse(edit.isFinishing());
        }
        // A refusal that leaves out the token is shown the same way.
        server.route("api/user/userInfo/edit", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("nickNameUnique", false);
            return reply;
        });
        ((EditText) edit.findViewById(R.id.et_user_name)).setText("kai");
        click(edit.findViewById(R.id.tv_submit));
        TestSupport.await(() -> notice.getVisibility() == View.VISIBLE);
        assertFalse(edit.isFinishing());
        // A refused save leaves the stored username as it was.
        assertEquals("Mia", AppPrefs.getUsername(app));
    }

    @Test
    public void messagesPageOnScrollMarkReadAndOpenTheChapterOrComic() {
        AppPrefs.setNewMsg(app, true);
        // Opening the page clears the new-message flag.
        MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_container);
        TestSupport.await(() -> list.getAdapter().getItemCount() > 1);
        int firstPage = list.getAdapter().getItemCount();
        assertFalse(AppPrefs.isNewMsg(app));

        // Scrolls to the last row, then drags so the list sees a scroll at its end and loads the
        // next page.
        list.scrollToPosition(firstPage - 1);
        settle();
        drag(list);
        TestSupport.await(() -> list.getAdapter().getItemCount() > firstPage);

        boolean reader = false, detail = false;
        // Clicks rows until both kinds of target have been seen; a row that starts nothing gives
        // null and is skipped.
        for (int pos = 0; pos < list.getAdapter().getItemCount() && !(reader && detail); pos++) {
            TestSupport.row(list, pos).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) continue;
            String target = next.getComponent().getClassName();
            // Only a reader start with a chapter_index above 0 counts, so a chapter must have been
            // passed.
            reader |= target.equals(ReaderActivity.class.getName()) && next.getIntExtra("chapter_index", 0) > 0;
            detail |= target.equals(DetailActivity.class.getName()) && next.getStringExtra("manga_id") != null;
        }
        assertTrue(reader && detail);
    }

    @Test
    public void messagesPullThatFailsStopsTheSpinnerAndPagingGoesOnFromTheShownPage() {
        MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.srl_container);
        RecyclerView list = activity.findViewById(R.id.rv_container);
        MyMsgAdapter adapter = (MyMsgAdapter) list.getAdapter();
        TestSupport.await(() -> !refresh.isRefreshing() && adapter.getItemCount() > 1);
        int firstPage = adapter.getItemCount();
        // The oldest timestamp shown so far, used below to tell a next page from a reload of the
        // first.
        long lastShown = adapter.getLastDetail().getTimestamp();

        // Offline, the pull shows the network toast and must still stop the spinner.
        setNetwork(false);
        TestSupport.pull(refresh);
        TestSupport.await(() -> "No network connection".equals(toastText()));
        assertFalse(refresh.isRefreshing());
        // Network is back and paging continues from the shown page.
        setNetwork(true);
        list.scrollToPosition(firstPage - 1);
        settle();
        drag(list);
        TestSupport.await(() -> adapter.getItemCount() > firstPage);
        assertTrue(adapter.getLastDetail().getTimestamp() < lastShown); // the next page, not the first again

        // Every messages request now fails with a server error, so the pull shows the failure
        // toast and stops the spinner.
        server.route("api/user/message/list", request -> {
            throw new StubServer.ApiError(1001, "server down");
        });
        TestSupport.pull(refresh);
        TestSupport.await(() -> "Loading failed, please try again".equals(toastText()));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void feedbackRefusesAnEmptySuggestionAndSendsAFilledOne() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_input)).setText("   ");
        // Whitespace alone counts as empty: a toast is shown and the screen stays open.
        click(activity.findViewById(R.id.tv_submit));
        assertEquals("Please write your suggestion first", toastText());
        assertFalse(activity.isFinishing());

        // Counts earlier feedback entries so the first new one is at index before.
        int before = LogApi.received("api/feedback/indexs").size();
        ((EditText) activity.findViewById(R.id.et_input)).setText("Pages load slowly at night");
        ((EditText) activity.findViewById(R.id.et_email)).setText("ann@example.com");
        // The thank-you toast and finish happen at once; the server receives the feedback later,
        // hence the await.
        click(activity.findViewById(R.id.tv_submit));
        assertEquals("Thank you for your feedback!", toastText());
        assertTrue(activity.isFinishing());
        TestSupport.await(() -> LogApi.received("api/feedback/indexs").size() > before);
        JsonElement sent = LogApi.received("api/feedback/indexs").get(before);
        assertEquals("Pages load slowly at night", sent.getAsJsonObject().get("content").getAsString());
        assertEquals("ann@example.com", sent.getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheServicePageFromTheServer() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about screen shows the version as "Version 1.0".
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about.findViewById(R.id.tv_team_service));
        Intent service = shadowOf(about).getNextStartedActivity();
        TeamsServiceActivity page = Robolectric.buildActivity(TeamsServiceActivity.class, service).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wvService)).getLastLoadedUrl();
        // The service page loads from BASE_URL plus the disclaimer path; fetching it proves the
        // server really serves that page.
        assertEquals(ApiConfig.BASE_URL + "api/disclaimer/index", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Terms of Service</title>"));
        }
    }

    /** Signs in through the app's login presenter, as AccountSelectPresentImpl does after a provider's result. */
    private void signIn(String name, String account) {
        // The e-mail is the lower-cased name at the example domain, matching what the test users'
        // accounts use.
        new LoginPresenter(app).login(name, 1, account, name.toLowerCase() + "@example.com", "", "", null);
        // Done only when both the username and a non-empty token are stored.
        TestSupport.await(() -> name.equals(AppPrefs.getUsername(app)) && !AppPrefs.getToken(app).isEmpty());
    }

    /** What Google's sign-in activity returns: the signed-in account under "googleSignInAccount". */
    private static Intent googleResult(String name, String email) {
        try {
            // The GoogleSignInAccount constructor is not public, so reflection builds an account
            // with the given name and e-mail.
            Constructor<GoogleSignInAccount> constructor = GoogleSignInAccount.class.getDeclaredConstructor(int.class,
                    String.class, String.class, String.class, String.class, Uri.class, String.class, long.class,
                    String.class, List.class, String.class, String.class);
            constructor.setAccessible(true);
            GoogleSignInAccount account = constructor.newInstance(3, "1098", null, email, name,
                    Uri.parse("https://example.com/kai.png"), null, Long.MAX_VALUE / 1000, "obf", new ArrayList<Scope>(),
                    null, null);
            return new Intent().putExtra("googleSignInAccount", account);
        } catch (ReflectiveOperationException e) {
            // A missing constructor or a failed call becomes an AssertionError, so the test fails
            // at once.
            throw new AssertionError(e);
        }
    }

    private File picture() throws Exception {
        File file = new File(app.getCacheDir(), "gallery.png");
        // A 400 by 300 black PNG written to the cache directory as a picture the gallery pick can
        // return.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Clicks, then lets the main looper run (ButterKnife ignores clicks until its re-enable post has run). */
    private static void click(View view) {
        view.performClick();
        settle();
    }

    private static void settle() {
        // Runs 100 ms of main-looper time so posted work, such as the re-enable post after a
        // click, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean isServed(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // Any failure or an empty body counts as not served.
            return in.readAllBytes().length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Sets the same state for mobile and Wi-Fi, so whichever the app asks about gives the same
        // answer.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected
                    ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
        }
    }

    private static void drag(View view) {
        long now = SystemClock.uptimeMillis();
        // A 150 px upward drag in 50 ms, then no movement until the release at 900 ms, so the list
        // scrolls with the finger and ends with little speed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 100, 150, 0));
    }

    private static String toastText() {
        // Returns null when no toast has been shown; otherwise it reads the toast's view as a
        // TextView.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
