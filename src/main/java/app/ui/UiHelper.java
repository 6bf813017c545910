/*
 * Builds and animates the launcher's rounded pop-up menus and keeps a list of open dialogs so they
 * can all be closed at once. showMenuDialog assembles a header, a divider and a scrolling list of
 * rows from OptionItem entries, with each row styled by styleMenuItem and restyled later by its
 * focus listener. It then shows the AlertDialog, registers it through trackDialog, sizes and dims
 * the window, and scales the root in. The static dialogs list is the shared state: trackDialog
 * prunes it and adds to it, and dismissMenus closes every live entry and empties it. styleButton
 * gives buttons the same gradient-and-outline look that the focus listeners reuse.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * All members shown are static, and the class is abstract, so it is used without creating an
 * instance.
 */
public abstract class UiHelper {

    // Weak references to the dialogs opened through this class
    public static final ArrayList dialogs = new ArrayList();

    /**
     * Sets up a full-screen window with a transparent background and no system window animation,
     * so the only visible entrance is the one EnterAnimationListener runs on content.
     */
    public static void applyFullscreen(Dialog dialog, LinearLayout content) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(0);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // -1 is MATCH_PARENT for both width and height, so the window covers the whole screen.
            dialog.getWindow().setLayout(-1, -1);
        }
        // Alpha is zeroed before the pre-draw listener is attached, so the first frame never shows
        // content at full opacity.
        content.setAlpha(0f);
        content.getViewTreeObserver().addOnPreDrawListener(new EnterAnimationListener(content));
    }

    /**
     * A null dialog returns at once, but content must be non-null. dim goes into the window's
     * dimAmount, where 0 leaves the screen behind undimmed and 1 darkens it fully.
     */
    public static void showDimmed(Dialog dialog, LinearLayout content, float dim) {
        if (dialog == null) {
            return;
        }
        trackDialog(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dim;
            window.setAttributes(lp);
        }
        dialog.setOnKeyListener(new DialogKeyListener(dialog, 0));
        content.setAlpha(0f);
        content.setScaleX(0.92f);
        content.setScaleY(0.92f);
        // The content fades from 0 to 1 and scales from 92% to 100% over 175 ms, the same entrance
        // showMenuDialog uses for its root.
        content.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(175).setInterpolator(new DecelerateInterpolator(1.8f)).start();
    }

    /**
     * A lighter entrance than showDimmed: it starts at 97% scale and runs 185 ms, and a
     * null view is ignored.
     */
    public static void animateViewIn(View view) {
        if (view == null) {
            return;
        }
        view.setAlpha(0f);
        view.setScaleX(0.97f);
        view.setScaleY(0.97f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(185).setInterpolator(new DecelerateInterpolator(1.8f)).start();
    }

    /**
     * Stacks four layers that share one 24dp corner radius so their edges line up. From bottom to
     * top they are a solid fill, two diagonal gradients running in opposite directions, and an
     * outline-only layer.
     */
    public static LayerDrawable createMenuBackground(Context context) {
        float radius = AppUtils.dpToPx(context, 24.0f);
        GradientDrawable base = new GradientDrawable();
        base.setCornerRadius(radius);
        base.setColor(-267710955);

        GradientDrawable gradient = new GradientDrawable(Orientation.TL_BR, new int[]{1378839551, 3107839});
        gradient.setCornerRadius(radius);

        GradientDrawable accent = new GradientDrawable(Orientation.BR_TL, new int[]{1166695670, 9067766});
        accent.setCornerRadius(radius);

        GradientDrawable stroke = new GradientDrawable();
        stroke.setCornerRadius(radius);
        // Colour 0 makes this layer's fill transparent, so only its 1.2dp stroke is drawn over the
        // layers below.
        stroke.setColor(0);
        stroke.setStroke(AppUtils.dpToPx(context, 1.2f), 1308622847);

        return new LayerDrawable(new Drawable[]{base, gradient, accent, stroke});
    }

    /** The background of the launcher's small dialogs: the same layered glass as the menus. */
    public static Drawable dialogBackground(Context context) {
        return createMenuBackground(context);
    }

    /**
     * Walks the list from the end and dismisses only dialogs that are still alive and showing. An
     * exception from one dismiss is swallowed, so the loop still reaches the rest.
     */
    public static void dismissMenus() {
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = (Dialog) ((WeakReference) dialogs.get(i)).get();
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
        // The list is emptied after the loop, which also drops entries whose dialog was already
        // gone or hidden.
        dialogs.clear();
    }

    /**
     * items must contain only OptionItem objects, and an empty list gives a dialog with just the
     * header and divider. dismiss may be null. The dialog is already shown and tracked when it is
     * returned.
     */
    public static AlertDialog showMenuDialog(final Activity activity, String title, List items, HomeDismissListener dismiss) {
        final LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClipChildren(false);
        root.setClipToPadding(false);
        root.setBackground(createMenuBackground(activity));
        root.setPadding(AppUtils.dpToPx(activity, 14.0f), AppUtils.dpToPx(activity, 14.0f), AppUtils.dpToPx(activity, 14.0f), AppUtils.dpToPx(activity, 12.0f));

        TextView header = new TextView(activity);
        // A null title falls back to "Menu". Style 1 in setTypeface is bold, and the header stays
        // on one line, cut with an ellipsis at the end.
        ViewUtils.setTextStyle(header, title == null ? "Menu" : title, -1, 17.0f);
        header.setTypeface(null, 1);
        header.setSingleLine(true);
        header.setEllipsize(TruncateAt.END);
        header.setPadding(AppUtils.dpToPx(activity, 12.0f), AppUtils.dpToPx(activity, 2.0f), AppUtils.dpToPx(activity, 12.0f), AppUtils.dpToPx(activity, 10.0f));
        root.addView(header);

        View divider = new View(activity);
        divider.setBackgroundColor(654311423);
        LayoutParams dividerParams = new LayoutParams(-1, AppUtils.dpToPx(activity, 1.0f));
        dividerParams.setMargins(AppUtils.dpToPx(activity, 10.0f), 0, AppUtils.dpToPx(activity, 10.0f), AppUtils.dpToPx(activity, 8.0f));
        root.addView(divider, dividerParams);

        ScrollView scroll = new ScrollView(activity);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setFocusable(false);
        scroll.setClipChildren(false);
        scroll.setClipToPadding(false);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setClipChildren(false);
        list.setClipToPadding(false);
        list.setPadding(AppUtils.dpToPx(activity, 8.0f), AppUtils.dpToPx(activity, 4.0f), AppUtils.dpToPx(activity, 8.0f), AppUtils.dpToPx(activity, 4.0f));
        scroll.addView(list);
        root.addView(scroll, new LayoutParams(-1, -2));

        // The dialog is created before the rows because each row's CancelClickListener needs a
        // reference to it.
        AlertDialog alert = new Builder(activity).setView(root).create();
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);

        // Holds the first row so it can receive focus later. It stays null when items is empty,
        // and then no focus request is posted.
        LinearLayout first = null;
        for (int i = 0; i < items.size(); i++) {
            final OptionItem item = (OptionItem) items.get(i);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setFocusable(true);
            row.setClickable(true);
            row.setMinimumHeight(AppUtils.dpToPx(activity, 46.0f));
            row.setPadding(AppUtils.dpToPx(activity, 12.0f), AppUtils.dpToPx(activity, 8.0f), AppUtils.dpToPx(activity, 14.0f), AppUtils.dpToPx(activity, 8.0f));
            LayoutParams rowParams = new LayoutParams(-1, -2);
            rowParams.bottomMargin = AppUtils.dpToPx(activity, 5.0f);
            row.setLayoutParams(rowParams);

            ImageView icon = new ImageView(activity);
            icon.setScaleType(ScaleType.CENTER_INSIDE);
            int pad = AppUtils.dpToPx(activity, 6.0f);
            icon.setPadding(pad, pad, pad, pad);
            // The icon drawable is built from item.title and the label text from item.subtitle, so
            // changing either field changes a different part of the row.
            icon.setImageDrawable(new IconDrawable2(item.title));
            LayoutParams iconParams = new LayoutParams(AppUtils.dpToPx(activity, 28.0f), AppUtils.dpToPx(activity, 28.0f));
            iconParams.setMarginEnd(AppUtils.dpToPx(activity, 10.0f));
            row.addView(icon, iconParams);

            TextView label = new TextView(activity);
            label.setText(item.subtitle);
            label.setTextSize(15.0f);
            label.setSingleLine(true);
            label.setEllipsize(TruncateAt.END);
            // Width 0 with weight 1 gives the label all the space left after the 28dp icon and its
            // 10dp margin, so long text is cut with an ellipsis instead of pushing the row wider.
            row.addView(label, new LayoutParams(0, -2, 1.0f));

            // Every row starts unfocused and unanimated; only item.checked affects its first look.
            styleMenuItem(activity, row, icon, label, item.checked, false, false);
            row.setOnFocusChangeListener(new FocusChangeHandler(row, icon, label, item));
            row.setOnClickListener(new CancelClickListener(alert, item, 8, 0));
            list.addView(row);
            if (first == null) {
                first = row;
            }
        }

        alert.setOnKeyListener(new DialogKeyListener(alert, 1));
        if (dismiss != null) {
            alert.setOnDismissListener(dismiss);
        }
        WindowHelper.wrapDialogCallback(alert);
        // The dialog is registered after show(), so it is still showing the next time trackDialog
        // prunes the list.
        alert.show();
        trackDialog(alert);

        Window window = alert.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is fixed at 344dp and the dim at 0.42 once the window exists, overriding
            // the defaults of the AlertDialog window.
            lp.width = AppUtils.dpToPx(activity, 344.0f);
            lp.dimAmount = 0.42f;
            window.setAttributes(lp);
        }
        // This is the same 92%-to-full, 175 ms entrance as showDimmed, applied here to the
        // root.
        root.setAlpha(0f);
        root.setScaleX(0.92f);
        root.setScaleY(0.92f);
        root.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(175).setInterpolator(new DecelerateInterpolator(1.8f)).start();
        if (first != null) {
            // Focus is requested through post, so it runs after showMenuDialog returns rather than
            // in the middle of setting up the dialog.
            first.post(new FocusRunnable2(first, 2));
        }
        return alert;
    }

    /** The home screen's pop-up menus: the same dialog as showMenuDialog. */
    public static AlertDialog showMenu(Activity activity, String title, List items, HomeDismissListener dismiss) {
        return showMenuDialog(activity, title, items, dismiss);
    }

    /**
     * Chooses colours from the two flags. When the row already has a GradientDrawable it is
     * updated in place, which keeps its 16dp radius; otherwise a new rounded one is made. With
     * animate true the scale change is tweened over 120 ms; with it false the scale is set at
     * once.
     */
    public static void styleMenuItem(Context context, LinearLayout row, ImageView icon, TextView label, boolean checked, boolean focused, boolean animate) {
        int[] colors;
        if (focused) {
            colors = checked ? new int[]{-419478214, -859890917} : new int[]{1714383871, 1300913398};
        } else {
            // Unfocused rows get the same gradient whether checked or not, so checked shows only
            // through the icon background and the text colour.
            colors = new int[]{520093695, 218103807};
        }
        // A focused row gets a 1.8dp stroke against 1dp when unfocused, and the width is converted
        // to pixels on every call.
        float strokeWidth = focused ? 1.8f : 1.0f;
        int strokeColor = focused ? -855638017 : 788529151;

        // The background is reused across focus changes instead of building a new drawable each
        // time.
        if (row.getBackground() instanceof GradientDrawable) {
            GradientDrawable bg = (GradientDrawable) row.getBackground();
            bg.setColors(colors);
            bg.setStroke(AppUtils.dpToPx(context, strokeWidth), strokeColor);
            bg.invalidateSelf();
        } else {
            GradientDrawable newBg = new GradientDrawable(Orientation.TL_BR, colors);
            newBg.setCornerRadius(AppUtils.dpToPx(context, 16.0f));
            newBg.setStroke(AppUtils.dpToPx(context, strokeWidth), strokeColor);
            row.setBackground(newBg);
        }

        // focused takes priority over checked for the icon background, and the same priority
        // applies to the text colour below.
        int iconBg = focused ? 872415231 : (checked ? 620712530 : 452984831);
        if (icon.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) icon.getBackground()).setColor(iconBg);
        } else {
            GradientDrawable newIconBg = new GradientDrawable();
            newIconBg.setShape(1);
            newIconBg.setColor(iconBg);
            icon.setBackground(newIconBg);
        }

        int textColor = focused ? -1 : (checked ? -34182 : -335544321);
        // SRC_IN repaints the icon's visible pixels in the text colour while keeping their alpha,
        // so icon and label always match.
        icon.setColorFilter(textColor, Mode.SRC_IN);
        label.setTextColor(textColor);
        label.setTypeface(null, focused ? 1 : 0);
        // A focused row grows to 1.03 scale, and the parents disable clipping so the enlarged row
        // is not cut off.
        float scale = focused ? 1.03f : 1.0f;
        if (animate) {
            row.animate().scaleX(scale).scaleY(scale).setDuration(120).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            row.setScaleX(scale);
            row.setScaleY(scale);
        }
    }

    /**
     * A null dialog is ignored. Stale entries are pruned before the new one is added, and the same
     * dialog is not checked for, so tracking it twice leaves two entries.
     */
    public static void trackDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // Drop entries whose dialog is gone or no longer showing
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog tracked = (Dialog) ((WeakReference) dialogs.get(i)).get();
            if (tracked == null || !tracked.isShowing()) {
                dialogs.remove(i);
            }
        }
        dialogs.add(new WeakReference(dialog));
    }

    /**
     * focused wins over selectable, giving three looks. Unlike styleMenuItem, this also resets the
     * corner radius when it reuses an existing gradient, so radius can differ between calls.
     */
    public static void styleButton(Button button, boolean selectable, boolean focused, float radius) {
        if (button == null) {
            return;
        }
        Context context = button.getContext();
        int[] colors;
        float strokeWidth;
        int strokeColor;
        if (focused) {
            colors = new int[]{-2144375809, 1720343798};
            strokeWidth = 2.0f;
            strokeColor = -419430401;
        } else if (selectable) {
            colors = new int[]{-870414107, -1288737793};
            strokeWidth = 1.4f;
            strokeColor = -1275068417;
        } else {
            colors = new int[]{520093695, 218103807};
            strokeWidth = 1.0f;
            strokeColor = 872415231;
        }
        if (button.getBackground() instanceof GradientDrawable) {
            GradientDrawable bg = (GradientDrawable) button.getBackground();
            bg.setColors(colors);
            bg.setCornerRadius(AppUtils.dpToPx(context, radius));
            bg.setStroke(AppUtils.dpToPx(context, strokeWidth), strokeColor);
            bg.invalidateSelf();
        } else {
            GradientDrawable newBg = new GradientDrawable(Orientation.TL_BR, colors);
            newBg.setCornerRadius(AppUtils.dpToPx(context, radius));
            newBg.setStroke(AppUtils.dpToPx(context, strokeWidth), strokeColor);
            button.setBackground(newBg);
        }
        button.setTextColor(-1);
        // A button that is neither selectable nor focused is drawn at 85% alpha; the other two
        // states are fully opaque.
        button.setAlpha(selectable || focused ? 1.0f : 0.85f);
    }
}
