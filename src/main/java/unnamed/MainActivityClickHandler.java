/*
 * Handles clicks from many controls of a MainActivity through one listener type, choosing the
 * behaviour by the action code given at construction. Every branch reads and writes the activity's
 * own fields and calls its methods, so the listener keeps no state beyond that code and the
 * activity reference. The branches cover sharing text, an animated light/dark theme switch, a
 * fullscreen story viewer dialog, section, tab and converter-mode changes, a data refresh, and
 * swapping converter direction or currencies. Lateinit views are checked before use and throw
 * UninitializedPropertyAccessException while still unset.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.lifecycle.LifecycleOwner;

import com.example.widgetbonbast.MainActivity;
import com.example.widgetbonbast.StoryViewer;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import rateo.app.R;

public final class MainActivityClickHandler implements View.OnClickListener {
    /**
     * Branch selector: codes 0 to 12 each have their own case, and any other value falls through
     * to the default currency swap.
     */
    public final int action;
    public final MainActivity activity;
    public MainActivityClickHandler(int action,MainActivity activity){
        this.action=action;
        this.activity=activity;
    }
    @Override
    public final void onClick(View view) {
        int action = this.action;
        MainActivity activity = this.activity;
        switch (action){
            case 0:
                String shareText;
                String s3;

                // The convert mode ordinal picks the share text. Ordinals 0 and 2 both use
                // buildShareText, 1 builds an account/sheba message here, and any other ordinal
                // throws NoWhenBranchMatchedException.
                int ordinal = activity.convertMode.ordinal();
                if (ordinal == 0) {
                    shareText = activity.buildShareText();
                } else if (ordinal == 1) {
                    // sortKey is read only after convertSheba has run. A blank sortKey, empty or
                    // only whitespace, gives the no-valid-data status message instead of a
                    // conversion result.
                    activity.convertSheba();
                    if (StringsKt.isBlank(activity.sortKey)) {
                        String header = MainActivity.currentTehranDateText();
                        String string = activity.getString(R.string.copy_sheba_title);
                        String string2 = activity.getString(R.string.copy_status, activity.getString(R.string.sheba_no_valid_data));
                        String string3 = activity.getString(R.string.copy_telegram);
                        // The message is a date header, the title wrapped in asterisks, a status
                        // line and the telegram footer; trim drops the leading newline and the
                        // trailing spaces.
                        StringBuilder m = new StringBuilder("\n").append(header).append("\n\n🏦 *").append(string).append("*\n⚠️ ");
                        m.append(string2);
                        m.append("\n\n");
                        m.append(string3);
                        m.append("\n        ");
                        shareText = StringsKt.trim(m.toString()).toString();
                    } else {
                        // The mode label follows the swap direction stored in isIbanMode.
                        if (activity.isIbanMode) {
                            s3 = activity.getString(R.string.btn_sheba_to_account);
                        } else {
                            s3 = activity.getString(R.string.btn_account_to_sheba);
                        }
                        // Dereferences the label, so a null string throws NullPointerException
                        // before it is formatted into the message.
                        s3.getClass();
                        String header2 = MainActivity.currentTehranDateText();
                        String string4 = activity.getString(R.string.copy_sheba_title);
                        String string5 = activity.getString(R.string.copy_mode, s3);
                        String str = activity.sortKey;
                        String string6 = activity.getString(R.string.copy_telegram);
                        // Same layout as the blank case, except that the status line is replaced
                        // by the mode line followed by the sortKey text.
                        StringBuilder m2 = new StringBuilder("\n").append(header2).append("\n\n🏦 *").append(string4).append("*\n🔄 ");
                        m2.append(string5);
                        m2.append("\n\n");
                        m2.append(str);
                        m2.append("\n\n");
                        m2.append(string6);
                        m2.append("\n");
                        shareText = StringsKt.trim(m2.toString()).toString();
                    }
                } else if (ordinal == 2) {
                    shareText = activity.buildShareText();
                } else {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                // Sends the text as text/plain through ACTION_SEND wrapped in a chooser, so the
                // user picks the receiving app on each share.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.chooser_share)));
                return;
            case 1:
                // Clicks while isAnimatingTheme is set are ignored. Otherwise any earlier animator
                // is cancelled first, so it stops writing colours before the new one starts.
                if (!activity.isAnimatingTheme) {
                    ValueAnimator valueAnimator = activity.themeAnimator;
                    if (valueAnimator != null) {
                        valueAnimator.cancel();
                    }
                    boolean wasDark = activity.isDarkTheme();
                    final boolean toDark = !wasDark;
                    RateTileAdapter rateTileAdapter = activity.adapter;
                    if (rateTileAdapter != null) {
                        // The adapter is given the target theme up front, before any colour has
                        // blended.
                        rateTileAdapter.darkTheme = toDark;
                    }
                    // In each pair below, the first value belongs to the current theme (wasDark) and
                    // the second to the target theme. The updater blends from first to second.
                    final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
                    final int color = activity.getColor(wasDark ? R.color.app_bg_dark : R.color.app_bg_light);
                    final int color2 = activity.getColor(!wasDark ? R.color.app_bg_dark : R.color.app_bg_light);
                    final int color3 = activity.getColor(wasDark ? R.color.text_primary_dark : R.color.text_primary_light);
                    final int color4 = activity.getColor(!wasDark ? R.color.text_primary_dark : R.color.text_primary_light);
                    final int color5 = activity.getColor(wasDark ? R.color.text_secondary_dark : R.color.text_secondary_light);
                    final int color6 = activity.getColor(!wasDark ? R.color.text_secondary_dark : R.color.text_secondary_light);
                    final int color7 = activity.getColor(wasDark ? R.color.text_tertiary_dark : R.color.text_tertiary_light);
                    final int color8 = activity.getColor(!wasDark ? R.color.text_tertiary_dark : R.color.text_tertiary_light);
                    final int color9 = activity.getColor(wasDark ? R.color.card_bg_dark : R.color.surface_light);
                    final int color10 = activity.getColor(wasDark ? R.color.surface_light : R.color.card_bg_dark);
                    final int color11 = activity.getColor(wasDark ? R.color.stroke_dark : R.color.stroke_light);
                    final int color12 = activity.getColor(!wasDark ? R.color.stroke_dark : R.color.stroke_light);
                    final int color13 = activity.getColor(wasDark ? R.color.bottom_bar_dark : R.color.bottom_bar_light);
                    final int color14 = activity.getColor(!wasDark ? R.color.bottom_bar_dark : R.color.bottom_bar_light);
                    // Accent blue with its alpha set to 30 of 255, used as one end of two of the
                    // pairs below.
                    int accentTint = androidx.core.graphics.ColorUtils.setAlphaComponent(activity.getColor(R.color.accent_blue), 30);
                    final int i = wasDark ? 654311423 : accentTint;
                    final int i2 = !wasDark ? 654311423 : accentTint;
                    final int color15 = activity.getColor(wasDark ? R.color.bottom_inactive_dark : R.color.bottom_inactive_light);
                    final int color16 = activity.getColor(!wasDark ? R.color.bottom_inactive_dark : R.color.bottom_inactive_light);
                    final int color17 = activity.getColor(wasDark ? R.color.bottom_bar_dark : R.color.bottom_bar_light);
                    final int color18 = activity.getColor(!wasDark ? R.color.bottom_bar_dark : R.color.bottom_bar_light);
                    final int color19 = wasDark ? 654311423 : accentTint;
                    // accentTint is reused as the end value of the pair that starts at color19, so
                    // it is overwritten only after color19 has captured it. Example: going light
                    // to dark (wasDark false), color19 is the tint and accentTint becomes
                    // 654311423. Going dark to light, color19 is 654311423 and accentTint keeps
                    // the tint.
                    if (!wasDark) {
                        accentTint = 654311423;
                    }
                    final int color20 = activity.getColor(wasDark ? R.color.surface_dark_2 : R.color.surface_light_2);
                    final int color21 = activity.getColor(!wasDark ? R.color.surface_dark_2 : R.color.surface_light_2);
                    final int color22 = activity.getColor(wasDark ? R.color.text_primary_dark : R.color.accent_blue);
                    final int color23 = activity.getColor(!wasDark ? R.color.text_primary_dark : R.color.accent_blue);
                    final int color24 = activity.getColor(wasDark ? R.color.convert_button_text_dark : R.color.surface_light);
                    final int color25 = activity.getColor(!wasDark ? R.color.convert_button_text_dark : R.color.surface_light);
                    final int color26 = wasDark ? 16777215 : activity.getColor(R.color.accent_blue);
                    final int color27 = wasDark ? activity.getColor(R.color.accent_blue) : 16777215;
                    final int color28 = activity.getColor(wasDark ? R.color.convert_button_stroke_dark : R.color.accent_blue);
                    final int color29 = activity.getColor(!wasDark ? R.color.convert_button_stroke_dark : R.color.accent_blue);
                    View view2 = activity.btnThemeWrap;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnThemeWrap");
                        throw null;
                    }
                    // The theme button stays disabled while the animation runs, which blocks
                    // repeat clicks on that control.
                    view2.setEnabled(false);
                    final MainActivity mainActivity = activity;
                    // The animated fraction goes from 0 to 1 over 520 ms with
                    // accelerate-decelerate easing. ThemeColorUpdater receives every start/end
                    // pair plus both theme flags, and AnimationEndListener receives only the
                    // activity and the target flag.
                    ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
                    ofFloat.setDuration(520L);
                    ofFloat.setInterpolator(new AccelerateDecelerateInterpolator());
                    ofFloat.addUpdateListener(new ThemeColorUpdater(argbEvaluator, color, color2, color3, color4, color5, color6, color9,
                            color10, color11, color12, color13, color14, i, i2,
                            color15, color16, color20, color21, color17,
                            color18, color19, accentTint, color7, color8, color22, color23, color24, color25, color26, color27, color28,
                            color29, mainActivity, wasDark, toDark));
                    ofFloat.addListener(new AnimationEndListener(mainActivity, toDark));
                    ofFloat.start();
                    // Stored so that the next theme click can cancel it.
                    mainActivity.themeAnimator = ofFloat;
                    return;
                }
                return;
            case 2:
                int i3 = MainActivity.staticInitMarker;
                activity.hideToolbarSearch();
                return;
            case 3: {
                if (!activity.items.isEmpty()) {
                    // The story ring is hidden before the viewer opens. MainActivityProvider(1,
                    // activity) is handed to StoryViewer as its onFinished callback.
                    activity.setStoryRingVisible(false);
                    ArrayList stories = activity.items;
                    MainActivityProvider onFinished = new MainActivityProvider(1, activity);
                    StoryViewer controller = new StoryViewer(activity, stories, onFinished);
                    if (stories.isEmpty()) {
                        // The finished flag ensures this path runs the callback at most once for
                        // the controller.
                        if (!controller.finished) {
                            controller.finished = true;
                            onFinished.invoke();
                        }
                    } else {
                        // Resets the playback flags and, when a lifecycle source exists, registers
                        // the controller's observer on that lifecycle.
                        controller.paused = false;
                        controller.finished = false;
                        LifecycleOwner lifecycleSource = controller.lifecycleSource;
                        if (lifecycleSource != null) {
                            androidx.lifecycle.Lifecycle lifecycle = lifecycleSource.getLifecycle();
                            if (lifecycle != null) {
                                lifecycle.addObserver(controller.lifecycleObserver);
                            }
                        }
                        // Fullscreen black dialog that draws behind the system bars, because the
                        // decor does not fit system windows. On API 28 and later it also extends
                        // into short-edge display cutouts.
                        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(-16777216));
                        }
                        Window window1 = dialog.getWindow();
                        if (window1 != null) {
                            WindowCompat.setDecorFitsSystemWindows(window1, false);
                            if (Build.VERSION.SDK_INT >= 28) {
                                WindowManager.LayoutParams attributes = window1.getAttributes();
                                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                                window1.setAttributes(attributes);
                            }
                        }
                        // The dialog is stored on the controller first, and the later setup steps
                        // read it back from there.
                        controller.dialog = dialog;
                        FrameLayout layout = new FrameLayout(activity);
                        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        layout.setBackgroundColor(-16777216);
                        ImageView imageView = new ImageView(activity);
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // One full-size ImageView scales each story image to fit inside the screen
                        // while keeping its aspect ratio.
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        controller.imageView = imageView;
                        layout.addView(imageView);
                        // Progress row is 4dp tall with a 24dp top margin and 12dp side margins.
                        // weightSum equals the story count and each bar has width 0 and weight 1,
                        // so the bars split the row evenly. Example: 4 stories give each bar a
                        // quarter of the row, with a 5dp left margin on every bar after the first.
                        LinearLayout progressRow = new LinearLayout(activity);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, controller.dpToPx(4));
                        params.topMargin = controller.dpToPx(24);
                        params.leftMargin = controller.dpToPx(12);
                        params.rightMargin = controller.dpToPx(12);
                        progressRow.setLayoutParams(params);
                        progressRow.setOrientation(LinearLayout.HORIZONTAL);
                        progressRow.setWeightSum(stories.size());
                        // When insets arrive, this listener replaces the row's top and side
                        // margins with inset-based values.
                        MultiTaskCallback insetsListener = new MultiTaskCallback(1, progressRow, controller);
                        ViewCompat.setOnApplyWindowInsetsListener(layout, insetsListener);
                        int size = stories.size();
                        for (int i = 0; i < size; i++) {
                            ProgressBar bar = new ProgressBar(controller.context, null, android.R.attr.progressBarStyleHorizontal);
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
                            params1.leftMargin = i > 0 ? controller.dpToPx(5) : 0;
                            bar.setLayoutParams(params1);
                            // Each bar runs from 0 to 1000, giving a thousand progress steps per
                            // story, and starts empty.
                            bar.setMax(1000);
                            bar.setProgress(0);
                            bar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#40FFFFFF")));
                            bar.setProgressTintList(ColorStateList.valueOf(-1));
                            controller.progressBars.add(bar);
                            progressRow.addView(bar);
                        }
                        layout.addView(progressRow);
                        // Touches anywhere on the layout go to StoryTouchHandler(1, controller),
                        // and dismissal of the dialog goes to DismissHandler(2, controller).
                        layout.setOnTouchListener(new StoryTouchHandler(1, controller));
                        Dialog d = controller.dialog;
                        if (d != null) {
                            d.setContentView(layout);
                        }
                        Dialog d1 = controller.dialog;
                        if (d1 != null) {
                            d1.setOnDismissListener(new DismissHandler(2, controller));
                        }
                        Dialog d2 = controller.dialog;
                        if (d2 != null) {
                            d2.show();
                        }
                        // Insets are requested after show so the listener runs on the attached
                        // layout, and playback then starts from story index 0.
                        ViewCompat.requestApplyInsets(layout);
                        controller.showStory(0, true);
                    }
                    return;
                }
                // With no stories, a short toast is shown instead of opening the viewer.
                Toast.makeText(activity, activity.getString(R.string.msg_no_new_story), Toast.LENGTH_SHORT).show();
                return;
            }
            // Cases 4, 5 and 9 each switch the activity to one HomeScreen section.
            case 4:
                int i4 = MainActivity.staticInitMarker;
                activity.switchSection(HomeScreen.GRID);
                return;
            case 5:
                int i5 = MainActivity.staticInitMarker;
                activity.switchSection(HomeScreen.CONVERT);
                return;
            case 6:
                // switchPulseTab runs only when the chosen tab differs from pulseTab, so repeated
                // taps on the active tab do nothing.
                if (!Intrinsics.areEqual(activity.pulseTab, "global")) {
                    activity.switchPulseTab("global");
                    return;
                }
                return;
            case 7:
                if (!Intrinsics.areEqual(activity.pulseTab, "iran")) {
                    activity.switchPulseTab("iran");
                    return;
                }
                return;
            case 8:
                int i6 = MainActivity.staticInitMarker;
                activity.refreshData(true, true);
                return;
            case 9:
                int i7 = MainActivity.staticInitMarker;
                activity.switchSection(HomeScreen.SOON);
                return;
            case 10:
                int i8 = MainActivity.staticInitMarker;
                activity.applyMode(ConverterType.UNIVERSAL);
                return;
            case 11:
                int i9 = MainActivity.staticInitMarker;
                activity.applyMode(ConverterType.SHEBA);
                return;
            case 12:
                // Flips the sheba direction, then refreshes the swap controls and reconverts under
                // the new direction.
                activity.isIbanMode = !activity.isIbanMode;
                activity.updateShebaSwapMode();
                activity.convertSheba();
                return;
            default:
                // Swaps the two currency codes, then shows the new from and to values. setText
                // with filter false fills each field without running its suggestion filter.
                String str2 = activity.fromCurrency;
                String str3 = activity.toCurrency;
                activity.fromCurrency = str3;
                activity.toCurrency = str2;
                AutoCompleteTextView autoCompleteTextView = activity.acFxFrom;
                if (autoCompleteTextView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("acFxFrom");
                    throw null;
                }
                autoCompleteTextView.setText(MainActivity.fmt(str3), false);
                AutoCompleteTextView autoCompleteTextView2 = activity.acFxTo;
                if (autoCompleteTextView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("acFxTo");
                    throw null;
                }
                autoCompleteTextView2.setText(MainActivity.fmt(activity.toCurrency), false);
                TextInputLayout textInputLayout = activity.tilAmount;
                if (textInputLayout != null) {
                    // The amount hint is rebuilt for the new source currency, then the result is
                    // recomputed for the swapped pair.
                    textInputLayout.setHint(activity.getString(R.string.hint_amount_dynamic, activity.fromCurrency));
                    activity.updateConvertResult();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("tilAmount");
                throw null;
        }
    }
}
