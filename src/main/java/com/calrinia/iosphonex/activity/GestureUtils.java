/*
 * Drives the gesture settings section of MainActivity. It has four rows (up, left, right, long),
 * and each shows a chosen action. Tapping a row opens a single-choice action dialog, or a
 * RewardVideoDialog when that row is locked. setUpGesture must run first, because it binds every
 * view field, wires the row click listener and loads the saved action keys; setViewEnable,
 * showDialogSelectGesture and updateSelectActionView all use those fields. A choice in the dialog
 * updates the row label, the in-memory key and the preference together, so the three stay in step.
 */
package com.calrinia.iosphonex.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calrinia.iosphonex.R;
import com.calrinia.iosphonex.database.ACTION;
import com.calrinia.iosphonex.database.AppPreferencesUtils;
import com.calrinia.iosphonex.database.Constants;
import com.calrinia.iosphonex.datamodel.AppInfo;
import com.calrinia.iosphonex.dialog.RewardVideoDialog;
import com.calrinia.iosphonex.util.Utils;

public class GestureUtils {

    private MainActivity mainActivity;
    /**
     * Public and static, so it is shared by every instance and readable outside this class. The
     * click handler sets it to 1 (up), 2 (left), 3 (right) or 4 (long) just before it shows the
     * reward dialog for a locked row. It stays at -1 until that happens.
     */
    public static int clickIndex = -1;
    private ImageView ivAppUp;
    private ImageView ivAppLeft;
    private ImageView ivAppRight;
    private ImageView ivAppLong;

    private LinearLayout selectAppUpContainer;
    private LinearLayout selectAppLeftContainer;
    private LinearLayout selectAppRightContainer;
    private LinearLayout selectAppLongContainer;

    private TextView tvActionUp;
    private TextView tvActionLeft;
    private TextView tvActionRight;
    private TextView tvActionLong;

    /**
     * First-line labels of each row; setViewEnable toggles only their enabled state, while the
     * second-line labels above show the chosen action name.
     */
    private TextView tvActionUp1;
    private TextView tvActionLeft1;
    private TextView tvActionRight1;
    private TextView tvActionLong1;

    /**
     * Current action key per row, holding values from ACTION.key_action_arr; loaded in
     * setUpGesture and replaced whenever the dialog records a new choice.
     */
    private int selectedActionUp;
    private int selectedActionLeft;
    private int selectedActionRight;
    private int selectedActionLong;

    /**
     * Counts action choices to pace ads. Starting at 2 makes the first choice reach 3, and 3 % 3
     * == 0, so a non-premium user sees an ad right away. Ads then come again at the 4th choice
     * (6), the 7th (9) and so on.
     */
    private int checkShowAds = 2;


    /**
     * Only stores the activity; no view is bound until setUpGesture is called.
     */
    public GestureUtils(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Binds all row views from the activity layout, loads the stored action keys and chosen apps,
     * then fills the second-line labels. It must be called once the activity's content view is
     * set, since every lookup here depends on it.
     */
    public void setUpGesture() {
        // Registering listeners before binding the text views works because dialogOnClickListener
        // is a field initializer and is already non-null when the constructor returns.
        setOnClickForView();
        this.tvActionUp = this.mainActivity.findViewById(R.id.action_up_tv_second);
        this.tvActionLeft = this.mainActivity.findViewById(R.id.action_left_tv_second);
        this.tvActionRight = this.mainActivity.findViewById(R.id.action_right_tv_second);
        this.tvActionLong = this.mainActivity.findViewById(R.id.action_long_tv_second);

        ivAppUp = mainActivity.findViewById(R.id.action_up_app_icon);
        ivAppLeft = mainActivity.findViewById(R.id.action_left_app_icon);
        ivAppRight = mainActivity.findViewById(R.id.action_right_app_icon);
        ivAppLong = mainActivity.findViewById(R.id.action_long_app_icon);

        this.tvActionUp1 = this.mainActivity.findViewById(R.id.action_up_tv_first);
        this.tvActionLeft1 = this.mainActivity.findViewById(R.id.action_left_tv_first);
        this.tvActionRight1 = this.mainActivity.findViewById(R.id.action_right_tv_first);
        this.tvActionLong1 = this.mainActivity.findViewById(R.id.action_long_tv_first);

        this.selectAppUpContainer = this.mainActivity.findViewById(R.id.action_up_select_app_container);
        this.selectAppLeftContainer = this.mainActivity.findViewById(R.id.action_left_select_app_container);
        this.selectAppRightContainer = this.mainActivity.findViewById(R.id.action_right_select_app_container);
        this.selectAppLongContainer = this.mainActivity.findViewById(R.id.action_long_select_app_container);

        // Row-to-key mapping: up uses action_up, left uses action_down, right uses action_left and
        // long uses action_long_click. showDialogSelectGesture writes these same keys, so renaming
        // one means changing both places. Constants.DEFALT_VALUE supplies the key when nothing is
        // stored.
        this.selectedActionUp = AppPreferencesUtils.getInstance(this.mainActivity).getInt("action_up", Constants.DEFALT_VALUE.DEFAULT_ACTION_SWIPE);

        this.selectedActionLeft = AppPreferencesUtils.getInstance(this.mainActivity).getInt("action_down", Constants.DEFALT_VALUE.DEFAULT_ACTION_CLICK);
        this.selectedActionRight = AppPreferencesUtils.getInstance(this.mainActivity).getInt("action_left", Constants.DEFALT_VALUE.DEFAULT_ACTION_DOUBLE);
        this.selectedActionLong = AppPreferencesUtils.getInstance(this.mainActivity).getInt("action_long_click", Constants.DEFALT_VALUE.DEFAULT_ACTION_LONG);

        //Load the app chosen for each gesture
        selectedAppUp.setActivityLaunch(AppPreferencesUtils.getInstance(mainActivity).getString("app_activity_up", ""));
        selectedAppLeft.setActivityLaunch(AppPreferencesUtils.getInstance(mainActivity).getString("app_activity_down", ""));
        selectedAppRight.setActivityLaunch(AppPreferencesUtils.getInstance(mainActivity).getString("app_activity_left", ""));
        selectedAppLong.setActivityLaunch(AppPreferencesUtils.getInstance(mainActivity).getString("app_activity_long", ""));

        // Packages are stored under app_up, app_down, app_left and app_long, following the same
        // up/down/left row mapping as the action keys.
        selectedAppUp.setPackageName(AppPreferencesUtils.getInstance(mainActivity).getString("app_up", ""));
        selectedAppLeft.setPackageName(AppPreferencesUtils.getInstance(mainActivity).getString("app_down", ""));
        selectedAppRight.setPackageName(AppPreferencesUtils.getInstance(mainActivity).getString("app_left", ""));
        selectedAppLong.setPackageName(AppPreferencesUtils.getInstance(mainActivity).getString("app_long", ""));

        // Runs last because it reads the four selectedAction fields just loaded and writes to the
        // second-line labels bound at the top.
        updateSelectActionView();
    }

    /**
     * Attaches one shared listener to all four row containers; the listener tells them apart by
     * view id.
     */
    private void setOnClickForView() {
        this.mainActivity.findViewById(R.id.action_up_container).setOnClickListener(dialogOnClickListener);
        this.mainActivity.findViewById(R.id.action_left_container).setOnClickListener(dialogOnClickListener);
        this.mainActivity.findViewById(R.id.action_right_container).setOnClickListener(dialogOnClickListener);
        this.mainActivity.findViewById(R.id.action_long_container).setOnClickListener(dialogOnClickListener);
    }

    /**
     * Field-initialised, so setUpGesture can fill them directly; they carry only the package and
     * launch-activity strings read from preferences.
     */
    private AppInfo selectedAppLeft = new AppInfo();
    private AppInfo selectedAppLong = new AppInfo();
    private AppInfo selectedAppRight = new AppInfo();
    private AppInfo selectedAppUp = new AppInfo();

    /**
     * A row is locked when the user is not VIP and the row's unlock flag (is_swipe_up,
     * is_one_click, is_double_click or is_long_press) is false. A locked tap records clickIndex
     * and shows the reward dialog. An unlocked tap opens the action chooser, preselected with that
     * row's current key.
     */
    private View.OnClickListener dialogOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_up_container: {
                    if (!AppPreferencesUtils.isVIP(mainActivity) && !AppPreferencesUtils.getInstance(mainActivity).getBoolean("is_swipe_up", false)) {
                        clickIndex = 1;
                        new RewardVideoDialog(mainActivity).show();
                    } else {
                        showDialogSelectGesture(view, selectedActionUp);
                    }
                    break;
                }
                case R.id.action_long_container:
                    if (!AppPreferencesUtils.isVIP(mainActivity) && !AppPreferencesUtils.getInstance(mainActivity).getBoolean("is_long_press", false)) {
                        clickIndex = 4;
                        new RewardVideoDialog(mainActivity).show();
                    } else {
                        showDialogSelectGesture(view, selectedActionLong);
                    }
                    break;
                case R.id.action_left_container:
                    if (!AppPreferencesUtils.isVIP(mainActivity) && !AppPreferencesUtils.getInstance(mainActivity).getBoolean("is_one_click", false)) {
                        clickIndex = 2;
                        new RewardVideoDialog(mainActivity).show();
                    } else {
                        showDialogSelectGesture(view, selectedActionLeft);
                    }
                    break;
                case R.id.action_right_container:
                    if (!AppPreferencesUtils.isVIP(mainActivity) && !AppPreferencesUtils.getInstance(mainActivity).getBoolean("is_double_click", false)) {
                        clickIndex = 3;
                        new RewardVideoDialog(mainActivity).show();
                    } else {
                        showDialogSelectGesture(view, selectedActionRight);
                    }
                    break;
            }
        }
    };

    /**
     * With true, every first-line label is enabled and each icon gets its own color. With false,
     * each row follows its stored unlock flag. For example, if only is_swipe_up is set, just the
     * up row stays enabled and colored, and the other three icons get the disabled tint.
     */
    public void setViewEnable(boolean isEnable) {
        if (isEnable) {
            this.tvActionUp1.setEnabled(isEnable);
            this.tvActionLeft1.setEnabled(isEnable);
            this.tvActionRight1.setEnabled(isEnable);
            this.tvActionLong1.setEnabled(isEnable);
            setIconColor(true, false, false, false, false);
        } else {
            boolean isSwipeUp = AppPreferencesUtils.getInstance(this.mainActivity).getBoolean("is_swipe_up", false);
            boolean isOneClick = AppPreferencesUtils.getInstance(this.mainActivity).getBoolean("is_one_click", false);
            boolean isDoubleClick = AppPreferencesUtils.getInstance(this.mainActivity).getBoolean("is_double_click", false);
            boolean isLongPress = AppPreferencesUtils.getInstance(this.mainActivity).getBoolean("is_long_press", false);
            this.tvActionUp1.setEnabled(isSwipeUp);
            this.tvActionLeft1.setEnabled(isOneClick);
            this.tvActionRight1.setEnabled(isDoubleClick);
            this.tvActionLong1.setEnabled(isLongPress);
            setIconColor(false, isSwipeUp, isOneClick, isDoubleClick, isLongPress);
        }
    }

    /**
     * Builds the display names in ACTION.key_action_arr order, so a list position maps straight
     * back to an action key. The initially checked item is the position of selectedAction in that
     * array.
     */
    public void showDialogSelectGesture(final View view, int selectedAction) {
        String[] arr = new String[ACTION.key_action_arr.length];
        for (int i = 0; i < ACTION.key_action_arr.length; i++) {
            arr[i] = ACTION.getActionMap().get(ACTION.key_action_arr[i]);
        }

        AlertDialog.Builder alertDialogSelectGesture = new AlertDialog.Builder(this.mainActivity).setTitle("Choose action").setSingleChoiceItems(arr, Utils.findIndex(ACTION.key_action_arr, selectedAction), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Takes the checked position from the dialog's list view and turns it back into a
                // key through the same array that built the labels.
                int selectedKeyAction = ACTION.key_action_arr[((AlertDialog) dialog).getListView().getCheckedItemPosition()];
                String selectedNameAction = ACTION.getActionMap().get(selectedKeyAction);
                int id = view.getId();
                // Dispatches on the container id captured from the tapped row. Each branch updates
                // label, field and preference together, so a later setUpGesture reloads the same
                // choice.
                if (id == R.id.action_left_container) {
                    tvActionLeft.setText(selectedNameAction);
                    selectedActionLeft = selectedKeyAction;
                    AppPreferencesUtils.getInstance(mainActivity).setInt("action_down", selectedKeyAction);
                } else if (id == R.id.action_long_container) {
                    tvActionLong.setText(selectedNameAction);
                    selectedActionLong = selectedKeyAction;
                    AppPreferencesUtils.getInstance(mainActivity).setInt("action_long_click", selectedKeyAction);
                } else if (id == R.id.action_right_container) {
                    tvActionRight.setText(selectedNameAction);
                    selectedActionRight = selectedKeyAction;
                    AppPreferencesUtils.getInstance(mainActivity).setInt("action_left", selectedKeyAction);
                } else if (id == R.id.action_up_container) {
                    tvActionUp.setText(selectedNameAction);
                    selectedActionUp = selectedKeyAction;
                    AppPreferencesUtils.getInstance(mainActivity).setInt("action_up", selectedKeyAction);
                }
                // The counter belongs to this instance and advances on every choice, premium or
                // not, so the cadence keeps counting even while ads are skipped.
                checkShowAds++;
                if (checkShowAds % 3 == 0) {
                    if (!MainActivity.mIsPremium){
                        mainActivity.showAds();
                    }
                }
                // Closing on the first tap turns the single-choice list into a pick-and-close
                // menu.
                dialog.dismiss();
            }
        });
        alertDialogSelectGesture.show();
    }

    /**
     * isEnableAll short-circuits: it paints all four icons in their own colors and returns,
     * ignoring the per-row flags. Otherwise each icon gets its own color when its flag is true and
     * the text_disable tint when false. MULTIPLY multiplies the tint with the icon's pixels
     * instead of replacing them.
     */
    private void setIconColor(boolean isEnableAll, boolean isEnableUp, boolean isEnableOneClick, boolean isEnableDoubleClick, boolean isEnableLongPress) {
        if (isEnableAll) {
            ((ImageView) this.mainActivity.findViewById(R.id.action_up_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.MULTIPLY);
            ((ImageView) this.mainActivity.findViewById(R.id.action_left_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
            ((ImageView) this.mainActivity.findViewById(R.id.action_right_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);
            ((ImageView) this.mainActivity.findViewById(R.id.action_long_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);
            return;
        }
        if (isEnableUp) {
            ((ImageView) this.mainActivity.findViewById(R.id.action_up_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) this.mainActivity.findViewById(R.id.action_up_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
        }
        if (isEnableOneClick) {
            ((ImageView) this.mainActivity.findViewById(R.id.action_left_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) this.mainActivity.findViewById(R.id.action_left_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
        }
        if (isEnableDoubleClick) {
            ((ImageView) this.mainActivity.findViewById(R.id.action_right_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) this.mainActivity.findViewById(R.id.action_right_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
        }
        if (isEnableLongPress) {
            ((ImageView) this.mainActivity.findViewById(R.id.action_long_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);
        } else {
            ((ImageView) this.mainActivity.findViewById(R.id.action_long_icon)).setColorFilter(this.mainActivity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Converts each stored action key to its display name through ACTION's map and shows it on the
     * matching row's second-line label.
     */
    private void updateSelectActionView() {
        this.tvActionUp.setText(ACTION.getActionMap().get(this.selectedActionUp));
        this.tvActionLeft.setText(ACTION.getActionMap().get(this.selectedActionLeft));
        this.tvActionRight.setText(ACTION.getActionMap().get(this.selectedActionRight));
        this.tvActionLong.setText(ACTION.getActionMap().get(this.selectedActionLong));
    }
}
