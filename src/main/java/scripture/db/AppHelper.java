/*
 * A single enum instance that the screens call for preferences, text formatting, mark colours,
 * screen launches, rating and sharing dialogs, push-token checks, the pinned shortcut and device
 * facts. Every saved value goes through one private preferences file, which getPreferences opens.
 * The mark colour methods depend on COLOR_NAMES and COLOR_RES being in the same order. The only
 * state in memory is the language and banner fields, which live only as long as the process.
 */
package scripture.db;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import bible.darby.francais.BibleApplication;
import bible.darby.francais.HomeActivity;
import bible.darby.francais.R;
import bible.darby.francais.shamgarclasse.ChairEnseign;
import bible.darby.francais.shamgarclasse.PerpetuNeurent;
import bible.darby.francais.shamgarclasse.SalutProchai;
import bible.darby.francais.tserudesau.PushMessagingService;

/**
 * Shared helpers of the screens: preferences, texts, colours, sharing, navigation, dialogs and
 * device details.
 */
public enum AppHelper {
    /**
     * The enum constant is the one instance, so language and bannerActive are shared by every
     * caller.
     */
    INSTANCE;

    /** The mark colours; a verse's mark is the 1-based index of its colour here. */
    private static final List<String> COLOR_NAMES = Arrays.asList("vavonsNehemi", "ugardesProche",
            "ssoientBethani", "erecevoZobxs", "omoquaiBatta", "iabrahPropre", "zotyirAuron",
            "uquausParaly", "ypartisCampagn", "dbarbaHeureux");
    /**
     * Parallel to COLOR_NAMES: "ugardesProche" is at index 1, so it is mark 2 and COLOR_RES[1].
     * Both lists must stay in the same order.
     */
    private static final int[] COLOR_RES = {R.color.vavonsNehemi, R.color.ugardesProche,
            R.color.ssoientBethani, R.color.erecevoZobxs, R.color.omoquaiBatta, R.color.iabrahPropre,
            R.color.zotyirAuron, R.color.uquausParaly, R.color.ypartisCampagn, R.color.dbarbaHeureux};
    /**
     * Prefix to which the package name is appended to form the web store page of this app.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";
    /**
     * Written under "ShorcutInstalled" once a pin request has been sent.
     */
    private static final int SHORTCUT_VERSION = 1;

    private String language;
    private boolean bannerActive;

    /**
     * Every saved value in this class is read and written through this single private file.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    // ---- Texts

    /** Texts are stored as they are shown, so decoding hands them back unchanged. */
    public String decode(String text, String key) {
        return text;
    }

    /**
     * Identity, like decode, so encoding then decoding gives the same text back.
     */
    public String encode(String text) {
        return text;
    }

    /** "yyyy-MM-dd HH:mm:ss" as "dd/MM/yyyy HH:mm"; text in another form is returned as it is. */
    public String formatDate(String date) {
        try {
            // DateFormat.parse reads from the start of the text, so extra characters after the
            // seconds are ignored. A null date throws NullPointerException, which is caught, so
            // null comes back.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    public String getCurrentTime() {
        // Hours on the 24-hour clock, in the default locale and time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /** "book chapter:verse text" and the app's store link; the text may hold HTML. */
    public String getShareText(Context context, String target, String book, String chapter, String verse, String text) {
        // Html.fromHtml drops the tags before trimming. For book "Jean", chapter "3", verse "16"
        // and text "<b>Car</b> Dieu" this gives "Jean 3:16 Car Dieu", then a new line with the
        // store page. target is not read.
        return book + " " + chapter + ":" + verse + " " + Html.fromHtml(text).toString().trim()
                + "\n" + STORE_LINK + context.getPackageName();
    }

    // ---- Window and views

    public void setupWindow(Context context, Window window) {
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.bamalekBenis));
        }
    }

    /**
     * Changes the passed configuration and scaledDensity together so text sized in sp follows the
     * new scale. For example, scale 1.2 at density 2 gives a scaledDensity of 2.4.
     */
    public void applyFontScale(Activity activity, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.scaledDensity = scale * metrics.density;
        activity.getResources().updateConfiguration(configuration, metrics);
    }

    public int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 8 dp at density 2.75 gives 22.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The row at a list position (header rows counted), drawn anew when it is off screen. */
    public View getViewByPosition(int position, ListView listView) {
        // With the first visible position 5 and 4 child rows on screen, positions 5 to 8 are on
        // screen and position 7 is child 2. Position 9 is drawn anew by the adapter and is not
        // attached to the list.
        int first = listView.getFirstVisiblePosition();
        if (position < first || position >= first + listView.getChildCount()) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    /**
     * A null view is ignored. ArgbEvaluator blends each colour channel separately; duration and
     * delay are in milliseconds.
     */
    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int delay) {
        if (view == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Shows text in a snackbar at the foot of parent; length is "SHORT" or "LONG". kind tells
     * what the message is about (0 general, 1 favourite, 3 mark) and does not change how it shows.
     */
    public void showMessage(Context context, View parent, String text, String length, int kind) {
        // Any length other than "LONG", null included, gives a short snackbar; calling equals on
        // the literal avoids a NullPointerException when length is null.
        Snackbar.make(parent, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /** Stops a view from taking touches for some milliseconds. */
    public void disableFor(final View view, int milliseconds) {
        // Re-enabled through the view's own message queue after the delay, whatever has happened
        // to it in between.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, milliseconds);
    }

    // ---- Mark colours

    /** The mark index (1 to 10) of a colour name. */
    public int getColorId(String colorName) {
        // An unknown name gives 0, which getMarkColorRes and getColorNameByIndex reject with an
        // index exception.
        return COLOR_NAMES.indexOf(colorName) + 1;
    }

    public String getColorNameByIndex(int mark) {
        // Valid marks are 1 to 10; any other value throws IndexOutOfBoundsException.
        return COLOR_NAMES.get(mark - 1);
    }

    public int getColorByName(Context context, String colorName) {
        // Name to mark index to colour resource to colour value, so getColorByName("vavonsNehemi")
        // resolves R.color.vavonsNehemi.
        return getColorValue(context, getMarkColorRes(getColorId(colorName)));
    }

    public int getMarkColorRes(int mark) {
        return COLOR_RES[mark - 1];
    }

    public int getColorValue(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    // ---- Screens

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily, String source) {
        // Chapter screen extras: Book, Chap, Ver, ChapQuant, BookName, Daily, and the caller name
        // under jaucuneOgbyq.
        Intent intent = new Intent(context, PerpetuNeurent.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("jaucuneOgbyq", source);
        context.startActivity(intent);
    }

    public void openDailyVerse(Context context, String source, int chapQuant, String text, String bookName, String verseNo, int chapter, int bookId, int image) {
        Intent intent = new Intent(context, ChairEnseign.class);
        intent.putExtra("ChapQuant", chapQuant);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        intent.putExtra("v_number", verseNo);
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", image);
        intent.putExtra("jaucuneOgbyq", source);
        context.startActivity(intent);
    }

    /** Opens the verse card, from which the verse is shared as an image. */
    public void shareAsImage(Context context, String source, int chapterCount, String text, String bookName, String verseNo, int chapter, int bookId, int image) {
        openDailyVerse(context, source, chapterCount, text, bookName, verseNo, chapter, bookId, image);
    }

    /** The background of the verse card. */
    public int getShareImageOptions(Context context) {
        // Always the same drawable; context is not read.
        return R.drawable.verse_card_bg;
    }

    public void openMainScreen(Context context, String source) {
        // NEW_TASK together with CLEAR_TASK removes every other activity in the task, so Home
        // becomes the only screen and Back leaves the app.
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("jaucuneOgbyq", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Store ("str") and video ("vid") links show when their string is not empty. */
    public boolean isFeatureEnabled(Context context, String feature) {
        // Any feature other than "vid" is checked against store_url; an empty string resource
        // hides that link.
        return !featureUrl(context, feature).isEmpty();
    }

    public void openFeature(Context context, String feature) {
        // Reads the same string as isFeatureEnabled, so both agree on which link a feature name
        // means.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(featureUrl(context, feature))));
    }

    private String featureUrl(Context context, String feature) {
        return context.getString("vid".equals(feature) ? R.string.video_url : R.string.store_url);
    }

    public void rateApp(Context context) {
        // Tries the market: scheme first. If no app can handle it, the ActivityNotFoundException
        // falls back to the web store page.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK + context.getPackageName())));
        }
    }

    // ---- Dialogs

    /** Asks for a rating; rateMeNow is set once answered, so the launches ask no more. */
    public Dialog showRateDialog(Context context, Activity activity) {
        // Both overloads ask the same question and differ only in the flag they set; activity is
        // not read.
        return ask(context, R.string.rate_question, "rateMeNow", null);
    }

    /** The rating question asked from the chapters screen; it sets rateMeCall once answered. */
    public Dialog showRateDialog(Context context, String kind) {
        return ask(context, R.string.rate_question, "rateMeCall", null);
    }

    /** Invites to share the app; rateMeTool is set once answered. */
    public Dialog showToolDialog(Context context, String kind) {
        // The share text is a string resource followed by the store page. Wrapping it in a chooser
        // lets OK open the share sheet instead of rating.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.mvztgwPlanch) + "\n " + STORE_LINK + context.getPackageName());
        return ask(context, R.string.tool_question, "rateMeTool", Intent.createChooser(share, context.getString(R.string.ymaitreEuxmeme)));
    }

    /** A question with OK and Later; either answer stores 1 under flag. OK opens target or rates. */
    private Dialog ask(final Context context, int question, final String flag, final Intent target) {
        // Back or a tap outside dismisses the dialog without storing the flag, so the question can
        // be asked again.
        return new AlertDialog.Builder(context)
                .setMessage(question)
                .setPositiveButton(R.string.wdisentTress, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before anything is started; apply saves it
                        // asynchronously.
                        getPreferences(context).edit().putInt(flag, 1).apply();
                        if (target != null) {
                            context.startActivity(target);
                        } else {
                            rateApp(context);
                        }
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPreferences(context).edit().putInt(flag, 1).apply();
                    }
                })
                .show();
    }

    public boolean canAskForRating(Context context) {
        // The only condition is a connected network.
        return isNetworkAvailable(context);
    }

    // ---- Saved values

    /** A list kept as one preference string. */
    public ArrayList<String> getSavedList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key reads as "[]" and yields an empty list; stored text ["a","b"] yields a
            // and b.
            JSONArray array = new JSONArray(getPreferences(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Malformed text returns an empty list, dropping any items already added.
            list.clear();
        }
        return list;
    }

    public void saveList(Context context, String key, List<String> list) {
        // Stored as a JSON array string, the form getSavedList reads back.
        getPreferences(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public String getLastChapter(Context context, String bookName) {
        // Key is "last" followed by the book name; null when nothing was stored for that book.
        return getPreferences(context).getString("last" + bookName, null);
    }

    public boolean isMainFlagSet(Context context) {
        return getPreferences(context).getBoolean("mainFlag", false);
    }

    public void setMainFlag(Context context, boolean set) {
        getPreferences(context).edit().putBoolean("mainFlag", set).apply();
    }

    /** False once the user leaves through the exit dialog, true again when the app is launched. */
    public void setRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("running", running).apply();
    }

    public boolean shouldFinish(Activity activity) {
        // Defaults to true when never set, so a fresh install does not finish any screen.
        return !getPreferences(activity).getBoolean("running", true);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setBannerActive(boolean active, Activity activity) {
        // Kept only in memory, not in preferences, so it resets when the process restarts.
        bannerActive = active;
    }

    // ---- Push registration

    /** True when no push token is stored or it was stored by another version of the app. */
    public boolean needsStartupCheck(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // A missing appVersion reads as Integer.MIN_VALUE, which never equals a package version
        // code, so it counts as a mismatch. A stored 3 against a current 4 also returns true.
        return prefs.getString("registration_id", "").isEmpty()
                || prefs.getInt("appVersion", Integer.MIN_VALUE) != getAppVersion(context);
    }

    public void runStartupCheck(Context context) {
        PushMessagingService.getInstance().registerToken(context);
    }

    // ---- Shortcut

    public int getShortcutVersion(Context context) {
        return SHORTCUT_VERSION;
    }

    public boolean canInstallShortcut(Context context) {
        // False when the launcher cannot pin shortcuts; installShortcut still works on the same
        // check internally.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void installShortcut(Context context) {
        // Shortcut intents must carry an action, so ACTION_MAIN is set. The id "bible" makes a
        // later request refer to the same shortcut.
        Intent launch = new Intent(context, SalutProchai.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIntent(launch)
                .build();
        // True means the pin request was sent, not that the user accepted it, so the stored
        // version only records that a request was made.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", SHORTCUT_VERSION).apply();
        }
    }

    // ---- Device details

    public int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    public int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppName() {
        // Uses the application context, so no caller context is needed.
        return BibleApplication.getContext().getString(R.string.app_name);
    }

    /** The Android version of the device. */
    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCountry(Context context) {
        // Taken from the default locale, not from the SIM or the network.
        return Locale.getDefault().getCountry();
    }

    public String getInstallSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The installer is null when the system has no record of one; this maps it to "".
        return installer == null ? "" : installer;
    }

    /** 1 when the app is installed: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome. */
    public int getSocialFlag(int app, Context context) {
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp", "com.android.chrome"};
        // app must be 1 to 5 and indexes the list from 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return isInstalled(context, packages[app - 1]) ? 1 : 0;
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isInstalled(context, "com.whatsapp");
    }

    private boolean isInstalled(Context context, String packageName) {
        try {
            // Only whether this throws matters; the returned info is not read.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A random id made on first use and kept. */
    public String getUserId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String id = prefs.getString("userId", null);
        // Made once and stored. apply saves asynchronously, but the id is returned at once either
        // way.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("userId", id).apply();
        }
        return id;
    }

    public boolean isDebug(Context context) {
        // Reads the debuggable flag of the installed build.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        // A guess from build strings that the standard emulator images report; other emulators may
        // not match.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
