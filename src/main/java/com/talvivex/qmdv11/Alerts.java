/*
 * Lets the user view and edit twelve alert limits, a low and a high bound for lateral, vertical
 * and roll, both as a general range and at impact, kept as floats in the "QMD" shared preferences.
 * changeAlertsDialog reads the saved limits, or the defaults, into static fields, rounds them,
 * derives picker indexes and builds the main dialog. Each of its six range buttons disables the
 * main buttons and opens a second dialog, built by alertsRangeDialog, whose two NumberPickers step
 * through -10.0 to 9.9 in tenths. That dialog's Update writes the chosen pair back into the static
 * fields and refreshes the labels through setMetricsRangeTexts. The preferences are written only
 * by OK in the main dialog, which also reloads the displayed session. All state is static and
 * shared by both dialogs, so changeAlertsDialog must run before the other methods, since it
 * assigns the views they touch.
 */
package com.talvivex.qmdv11;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Every member is static, so only one main dialog and one set of edited limits exist at a time,
 * and each call to changeAlertsDialog replaces the previous dialog and views.
 */
public class Alerts {

    /**
     * Current limits for each axis, shown with a degree sign. Range edits change them in memory,
     * and only the main dialog's OK stores them. Each call to changeAlertsDialog reloads them from
     * preferences, so edits discarded by Cancel do not survive.
     */
    private static double  lateralRangeLowValue = 0;
    private static double  lateralRangeHighValue = 0;
    private static double  verticalRangeLowValue = 0;
    private static double  verticalRangeHighValue = 0;
    private static double  rollRangeLowValue = 0;
    private static double  rollRangeHighValue = 0;
    private static double  lateralImpactLowValue = 0;
    private static double  lateralImpactHighValue  = 0;
    private static double  verticalImpactLowValue = 0;
    private static double  verticalImpactHighValue  = 0;
    private static double  rollImpactLowValue = 0;
    private static double  rollImpactHighValue  = 0;

    /**
     * Picker index for each limit, computed as 10 * (value + 10), so index 0 is -10.0 and index
     * 199 is 9.9. They are kept as doubles and cast to int when given to a picker. Update stores
     * the picker's own index back here, so reopening a range shows the same position.
     */
    private static double  lateralRangeLowListPos = 0;
    private static double  lateralRangeHighListPos = 0;
    private static double  verticalRangeLowListPos = 0;
    private static double  verticalRangeHighListPos = 0;
    private static double  rollRangeLowListPos = 0;
    private static double  rollRangeHighListPos = 0;
    private static double  lateralImpactLowListPos = 0;
    private static double  lateralImpactHighListPos  = 0;
    private static double  verticalImpactLowListPos = 0;
    private static double  verticalImpactHighListPos  = 0;
    private static double  rollImpactLowListPos = 0;
    private static double  rollImpactHighListPos  = 0;

    /**
     * The range dialog is created anew on every range-button click, and this field always holds
     * the latest one, which is the one its own buttons dismiss.
     */
    private static Dialog changeAlertsDialog;
    private static Dialog alertsRangeDialog;

    /**
     * Views of the main dialog, assigned in changeAlertsDialog. disableEnableButtons and
     * setMetricsRangeTexts use them without null checks, so neither may run before that method.
     */
    private static Button alerts_lateral_range_button;
    private static Button alerts_vertical_range_button;
    private static Button alerts_roll_range_button;
    private static Button alerts_lateral_at_impact_button;
    private static Button alerts_vertical_at_impact_button;
    private static Button alerts_roll_at_impact_button;
    private static TextView alerts_lateral_range_button_text;
    private static TextView alerts_vertical_range_button_text;
    private static TextView alerts_roll_range_button_text;
    private static TextView alerts_lateral_at_impact_button_text;
    private static TextView alerts_vertical_at_impact_button_text;
    private static TextView alerts_roll_at_impact_button_text;
    private static TextView alerts_header_text1;
    private static TextView alerts_header_text2;
    private static Button alerts_cancel_button;
    private static Button alerts_ok_button;

    /**
     * Pickers of the open range dialog. They are kept static so each picker's change listener can
     * read and move the other.
     */
    private static NumberPicker npLow;
    private static NumberPicker npHigh;

    /**
     * Fallbacks used when a preference key is absent. Each minimum lies below its maximum, and all
     * lie inside the pickers' -10.0 to 9.9 span.
     */
    public static final float defaultPrefMinYawValue = -2;
    public static final float defaultPrefMaxYawValue = 2;
    public static final float defaultPrefMinPitchValue = -1;
    public static final float defaultPrefMaxPitchValue = 3;
    public static final float defaultPrefMinRollValue = -6;
    public static final float defaultPrefMaxRollValue = 6;

    /**
     * Fallbacks for the at-impact limits, read under the "...Impact..." keys.
     */
    public static final float defaultPrefMinImpactYawValue = -1;
    public static final float defaultPrefMaxImpactYawValue = 1;
    public static final float defaultPrefMinImpactPitchValue = -1;
    public static final float defaultPrefMaxImpactPitchValue = 2;
    public static final float defaultPrefMinImpactRollValue = -5;
    public static final float defaultPrefMaxImpactRollValue = 5;

    /**
     * Reads the twelve limits, builds and shows the main dialog, wires its eight buttons, sizes
     * its views to the screen and fills the range labels. It replaces any dialog and views left
     * from an earlier call.
     */
    public static void changeAlertsDialog() {
        // load saved ranges, defaults where preferences are missing
        SharedPreferences app_preferences = Metrics.thisMetrics.getSharedPreferences("QMD", Context.MODE_PRIVATE);
        // getFloat returns the stored float or the default. Assigning it to a double field widens
        // it, which is why the rounding step below follows.
        float minYawValue = app_preferences.getFloat("minYawValue", defaultPrefMinYawValue);
        lateralRangeLowValue = minYawValue;
        float maxYawValue = app_preferences.getFloat("maxYawValue", defaultPrefMaxYawValue);
        lateralRangeHighValue = maxYawValue;
        float minPitchValue = app_preferences.getFloat("minPitchValue", defaultPrefMinPitchValue);
        verticalRangeLowValue = minPitchValue;
        float maxPitchValue = app_preferences.getFloat("maxPitchValue", defaultPrefMaxPitchValue);
        verticalRangeHighValue = maxPitchValue;
        float minRollValue = app_preferences.getFloat("minRollValue", defaultPrefMinRollValue);
        rollRangeLowValue = minRollValue;
        float maxRollValue = app_preferences.getFloat("maxRollValue", defaultPrefMaxRollValue);
        rollRangeHighValue = maxRollValue;
        float minImpactYawValue = app_preferences.getFloat("minImpactYawValue", defaultPrefMinImpactYawValue);
        lateralImpactLowValue = minImpactYawValue;
        float maxImpactYawValue = app_preferences.getFloat("maxImpactYawValue", defaultPrefMaxImpactYawValue);
        lateralImpactHighValue = maxImpactYawValue;
        float minImpactPitchValue = app_preferences.getFloat("minImpactPitchValue", defaultPrefMinImpactPitchValue);
        verticalImpactLowValue = minImpactPitchValue;
        float maxImpactPitchValue = app_preferences.getFloat("maxImpactPitchValue", defaultPrefMaxImpactPitchValue);
        verticalImpactHighValue = maxImpactPitchValue;
        float minImpactRollValue = app_preferences.getFloat("minImpactRollValue", defaultPrefMinImpactRollValue);
        rollImpactLowValue = minImpactRollValue;
        float maxImpactRollValue = app_preferences.getFloat("maxImpactRollValue", defaultPrefMaxImpactRollValue);
        rollImpactHighValue = maxImpactRollValue;

        // Rounding removes the float-to-double widening error. For example, 0.1f widens to
        // 0.10000000149011612, and rounding gives 0.1, so labels and picker indexes start from the
        // intended tenth.
        lateralRangeLowValue = roundTwoDecimals(lateralRangeLowValue);
        lateralRangeHighValue = roundTwoDecimals(lateralRangeHighValue);
        verticalRangeLowValue = roundTwoDecimals(verticalRangeLowValue);
        verticalRangeHighValue = roundTwoDecimals(verticalRangeHighValue);
        rollRangeLowValue = roundTwoDecimals(rollRangeLowValue);
        rollRangeHighValue = roundTwoDecimals(rollRangeHighValue);
        lateralImpactLowValue = roundTwoDecimals(lateralImpactLowValue);
        lateralImpactHighValue = roundTwoDecimals(lateralImpactHighValue);
        verticalImpactLowValue = roundTwoDecimals(verticalImpactLowValue);
        verticalImpactHighValue = roundTwoDecimals(verticalImpactHighValue);
        rollImpactLowValue = roundTwoDecimals(rollImpactLowValue);
        rollImpactHighValue = roundTwoDecimals(rollImpactHighValue);

        // picker index: -10.0 .. 9.9 in steps of 0.1
        lateralRangeLowListPos = 10*(lateralRangeLowValue + 10);
        // Worked values: the default lateral low of -2 gives 10 * 8 = 80, and the default high of
        // 2 gives 10 * 12 = 120, the rows showing "2.0° left" and "2.0° right".
        lateralRangeHighListPos = 10*(lateralRangeHighValue + 10);
        verticalRangeLowListPos = 10*(verticalRangeLowValue + 10);
        verticalRangeHighListPos = 10*(verticalRangeHighValue + 10);
        rollRangeLowListPos = 10*(rollRangeLowValue + 10);
        rollRangeHighListPos = 10*(rollRangeHighValue + 10);
        lateralImpactLowListPos = 10*(lateralImpactLowValue + 10);
        lateralImpactHighListPos = 10*(lateralImpactHighValue + 10);
        verticalImpactLowListPos = 10*(verticalImpactLowValue + 10);
        verticalImpactHighListPos = 10*(verticalImpactHighValue + 10);
        rollImpactLowListPos = 10*(rollImpactLowValue + 10);
        rollImpactHighListPos = 10*(rollImpactHighValue + 10);

        // The dialog is tied to the Metrics.thisMetrics context, which must exist when this runs.
        changeAlertsDialog = new Dialog(Metrics.thisMetrics);
        changeAlertsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeAlertsDialog.setContentView(R.layout.change_alerts_dialog);
        changeAlertsDialog.setTitle("Change Alerts Dialog");

        // dialog is not closed by back key or outside touch
        changeAlertsDialog.setCancelable(false);

        // Buttons 1 to 6 map to lateral, vertical and roll ranges, then the same three at impact.
        // The number passed to alertsRangeDialog picks the title, label list and fields used.
        // Disabling the main buttons first keeps a second range dialog from opening over the
        // first; the range dialog's Update and Cancel enable them again.
        alerts_lateral_range_button = (Button) changeAlertsDialog.findViewById(R.id.alerts_lateral_range_button);
        alerts_lateral_range_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableEnableButtons('d');
                alertsRangeDialog(1);
                alertsRangeDialog.show();
            }
        });

        alerts_vertical_range_button = (Button) changeAlertsDialog.findViewById(R.id.alerts_vertical_range_button);
        alerts_vertical_range_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableEnableButtons('d');
                alertsRangeDialog(2);
                alertsRangeDialog.show();
            }
        });

        alerts_roll_range_button = (Button) changeAlertsDialog.findViewById(R.id.alerts_roll_range_button);
        alerts_roll_range_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableEnableButtons('d');
                alertsRangeDialog(3);
                alertsRangeDialog.show();
            }
        });

        alerts_lateral_at_impact_button = (Button) changeAlertsDialog.findViewById(R.id.alerts_lateral_at_impact_button);
        alerts_lateral_at_impact_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableEnableButtons('d');
                alertsRangeDialog(4);
                alertsRangeDialog.show();
            }
        });

        alerts_vertical_at_impact_button = (Button) changeAlertsDialog.findViewById(R.id.alerts_vertical_at_impact_button);
        alerts_vertical_at_impact_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableEnableButtons('d');
                alertsRangeDialog(5);
                alertsRangeDialog.show();
            }
        });

        alerts_roll_at_impact_button = (Button) changeAlertsDialog.findViewById(R.id.alerts_roll_at_impact_button);
        alerts_roll_at_impact_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableEnableButtons('d');
                alertsRangeDialog(6);
                alertsRangeDialog.show();
            }
        });

        // Closes without saving. The static fields may still hold edited limits, but the next
        // changeAlertsDialog call reloads them from preferences.
        alerts_cancel_button = (Button) changeAlertsDialog.findViewById(R.id.alerts_cancel_button);
        alerts_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAlertsDialog.dismiss();
            }
        });

        alerts_ok_button = (Button) changeAlertsDialog.findViewById(R.id.alerts_ok_button);
        alerts_ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save data to app_Preferences *****************************************************
                lateralRangeLowValue = roundTwoDecimals(lateralRangeLowValue);
                lateralRangeHighValue = roundTwoDecimals(lateralRangeHighValue);
                verticalRangeLowValue = roundTwoDecimals(verticalRangeLowValue);
                verticalRangeHighValue = roundTwoDecimals(verticalRangeHighValue);
                rollRangeLowValue = roundTwoDecimals(rollRangeLowValue);
                rollRangeHighValue = roundTwoDecimals(rollRangeHighValue);
                lateralImpactLowValue = roundTwoDecimals(lateralImpactLowValue);
                lateralImpactHighValue = roundTwoDecimals(lateralImpactHighValue);
                verticalImpactLowValue = roundTwoDecimals(verticalImpactLowValue);
                verticalImpactHighValue = roundTwoDecimals(verticalImpactHighValue);
                rollImpactLowValue = roundTwoDecimals(rollImpactLowValue);
                rollImpactHighValue = roundTwoDecimals(rollImpactHighValue);

                // Uses the same keys that the loading step at the top reads. Each double is
                // narrowed back to float for storage.
                SharedPreferences.Editor editor = app_preferences.edit();
                editor.putFloat("minYawValue", (float) lateralRangeLowValue);
                editor.putFloat("maxYawValue", (float) lateralRangeHighValue);
                editor.putFloat("minPitchValue", (float) verticalRangeLowValue);
                editor.putFloat("maxPitchValue", (float) verticalRangeHighValue);
                editor.putFloat("minRollValue", (float) rollRangeLowValue);
                editor.putFloat("maxRollValue", (float) rollRangeHighValue);
                editor.putFloat("minImpactYawValue", (float) (lateralImpactLowValue));
                editor.putFloat("maxImpactYawValue", (float) lateralImpactHighValue);
                editor.putFloat("minImpactPitchValue", (float) verticalImpactLowValue);
                editor.putFloat("maxImpactPitchValue", (float) verticalImpactHighValue);
                editor.putFloat("minImpactRollValue", (float) rollImpactLowValue);
                editor.putFloat("maxImpactRollValue", (float) rollImpactHighValue);

                // commit writes synchronously, so the new limits are stored before the dialog
                // closes and the session reload starts.
                editor.commit();
                changeAlertsDialog.dismiss();
                // The rows are flagged again with the limits just saved.
                Metrics.thisMetrics.loadSession(Metrics.displayingSession);
            }
        });

        // The labels are looked up here, before setMetricsRangeTexts fills them further down.
        alerts_header_text1 = (TextView) changeAlertsDialog.findViewById(R.id.alerts_header_text1);
        alerts_header_text2 = (TextView) changeAlertsDialog.findViewById(R.id.alerts_header_text2);
        alerts_lateral_range_button_text = (TextView) changeAlertsDialog.findViewById(R.id.alerts_lateral_range_button_text);
        alerts_vertical_range_button_text = (TextView) changeAlertsDialog.findViewById(R.id.alerts_vertical_range_button_text);
        alerts_roll_range_button_text = (TextView) changeAlertsDialog.findViewById(R.id.alerts_roll_range_button_text);
        alerts_lateral_at_impact_button_text = (TextView) changeAlertsDialog.findViewById(R.id.alerts_lateral_at_impact_button_text);
        alerts_vertical_at_impact_button_text = (TextView) changeAlertsDialog.findViewById(R.id.alerts_vertical_at_impact_button_text);
        alerts_roll_at_impact_button_text = (TextView) changeAlertsDialog.findViewById(R.id.alerts_roll_at_impact_button_text);
        // The dialog is shown before its views are sized and its window is given its final size.
        changeAlertsDialog.show();

        // Sizes scale from a 640 x 360 reference. A button gets 140/640 of the width and 24/360 of
        // the height. For example, at dpWidth 1280 and dpHeight 720, width is 280, height is 48,
        // font is (int)(20 + 0.5) = 20 and fontbig is 24. Adding 0.5 before the int cast rounds
        // positive values to the nearest whole number.
        float width = (Metrics.dpWidth / 640) * 140;
        float height = (Metrics.dpHeight / 360) * 24;
        int font = (int) (Metrics.dpHeight / 360.0 * 10 + 0.5);
        int fontbig = (int) (Metrics.dpHeight / 360.0 * 12 + 0.5);

        alerts_header_text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontbig);
        alerts_header_text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontbig);

        Metrics.setTextViewSize(alerts_lateral_range_button, width, height, font);
        Metrics.setTextViewSize(alerts_vertical_range_button, width, height, font);
        Metrics.setTextViewSize(alerts_roll_range_button, width, height, font);
        Metrics.setTextViewSize(alerts_lateral_at_impact_button, width, height, font);
        Metrics.setTextViewSize(alerts_vertical_at_impact_button, width, height, font);
        Metrics.setTextViewSize(alerts_roll_at_impact_button, width, height, font);
        Metrics.setTextViewSize(alerts_cancel_button, width, height, font);
        Metrics.setTextViewSize(alerts_ok_button, width, height, font);

        // The label column is wider than the buttons, at 180/640 of the width, with the same
        // height and font.
        width = (Metrics.dpWidth / 640) * 180;

        Metrics.setTextViewSize(alerts_lateral_range_button_text, width, height, font);
        Metrics.setTextViewSize(alerts_vertical_range_button_text, width, height, font);
        Metrics.setTextViewSize(alerts_roll_range_button_text, width, height, font);
        Metrics.setTextViewSize(alerts_lateral_at_impact_button_text, width, height, font);
        Metrics.setTextViewSize(alerts_vertical_at_impact_button_text, width, height, font);
        Metrics.setTextViewSize(alerts_roll_at_impact_button_text, width, height, font);

        // Fills the six labels from the limits just loaded, so the dialog opens showing the stored
        // or default values.
        setMetricsRangeTexts();

        // resize dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(changeAlertsDialog.getWindow().getAttributes());
        // make dialog size 80% of screen size
        lp.width = (int) (Metrics.dpWidth * 0.8 * Metrics.density);
        lp.height = (int) (Metrics.dpHeight * 0.8 * Metrics.density);
        changeAlertsDialog.getWindow().setAttributes(lp);

        // end resize dialog

    }

    /**
     * Sets all eight main-dialog buttons together. Only 'd' disables them, and any other
     * character, such as the 'e' used by the range dialog, enables them.
     */
    public static void disableEnableButtons(char inWhat) {
        // if inWhat is 'd' disable buttons else enable buttons
        Boolean what = true;
        if (inWhat == 'd') {
            what = false;
        }
        alerts_lateral_range_button.setEnabled(what);
        alerts_vertical_range_button.setEnabled(what);
        alerts_roll_range_button.setEnabled(what);
        alerts_lateral_at_impact_button.setEnabled(what);
        alerts_vertical_at_impact_button.setEnabled(what);
        alerts_roll_at_impact_button.setEnabled(what);
        alerts_cancel_button.setEnabled(what);
        alerts_ok_button.setEnabled(what);
    }

    /**
     * Builds a new range dialog for axis inWhat (1 to 6) and assigns it to alertsRangeDialog; the
     * caller must show it. For any other number, no title is set, the pickers are not positioned,
     * and Update stores nothing before enabling the buttons and refreshing the labels.
     */
    private static void alertsRangeDialog(int inWhat) {

        alertsRangeDialog = new Dialog(Metrics.thisMetrics);
        alertsRangeDialog.setContentView(R.layout.alerts_range_dialog);
        // Not cancelable, so only Update or Cancel can close it. Those are the two handlers that
        // enable the main buttons again; a back-key close would leave them disabled.
        alertsRangeDialog.setCancelable(false);

        TextView alerts_range_text0 = (TextView) alertsRangeDialog.findViewById(R.id.alerts_range_text0);
        TextView alerts_range_text1 = (TextView) alertsRangeDialog.findViewById(R.id.alerts_range_text1);
        Button alerts_range_update_button = (Button) alertsRangeDialog.findViewById(R.id.alerts_range_update_button);
        Button alerts_range_cancel_button = (Button) alertsRangeDialog.findViewById(R.id.alerts_range_cancel_button);

        if (inWhat == 1) {
            alertsRangeDialog.setTitle("Change Lateral Range");
        }
        if (inWhat == 2) {
            alertsRangeDialog.setTitle("Change Vertical Range");
        }
        if (inWhat == 3) {
            alertsRangeDialog.setTitle("Change Roll Range");
        }

        if (inWhat == 4) {
            alertsRangeDialog.setTitle("Change Lateral at Impact Range");
        }
        if (inWhat == 5) {
            alertsRangeDialog.setTitle("Change Vertical at Impact Range");
        }
        if (inWhat == 6) {
            alertsRangeDialog.setTitle("Change Roll at Impact Range");
        }

        // A final copy is needed because the anonymous listeners below read it.
        final int what = inWhat;
        // Each list has 200 labels, where index i shows the value -10 + 0.1 * i. The lists differ
        // only in which word marks negatives and which marks zero and positives: left/right for
        // lateral, right/left for roll, and high/low for vertical. setMetricsRangeTexts uses the
        // same pairings.
        String[] leftRightList = new String[200];
        String[] rightLeftList = new String[200];
        String[] highLowList = new String[200];
        // A float counter stepping by 0.1f collects a small rounding error, which the one-decimal
        // format below rounds away in the text.
        float value = -10;
        String suffix;
        suffix = " left";

        for (int i = 0; i < 200; i++) {
            // The suffix switches once the counter reaches zero and is never switched back. For
            // example, index 95 reads "0.5° left" and index 105 reads "0.5° right".
            if (value >= 0) {
                suffix = " right";
            }
            // The number is shown without its sign, which only the suffix carries. 0x00B0 is the
            // degree sign.
            String item = "   " + String.format("%.1f", Math.abs(value)) + (char) 0x00B0 + suffix;
            leftRightList[i] = item;
            value = value + 0.1f;
        }
        // The counter and starting suffix are reset for each list, since the previous loop left
        // them at the top of the range.
        value = -10;
        suffix = " right";
        for (int i = 0; i < 200; i++) {
            if (value >= 0) {
                suffix = " left";
            }
            String item = "   " + String.format("%.1f", Math.abs(value)) + (char) 0x00B0 + suffix;
            rightLeftList[i] = item;
            value = value + 0.1f;
        }
        value = -10;
        suffix = " high";
        for (int i = 0; i < 200; i++) {
            if (value >= 0) {
                suffix = " low";
            }
            String item = "   " + String.format("%.1f", Math.abs(value)) + (char) 0x00B0 + suffix;
            highLowList[i] = item;
            value = value + 0.1f;
        }
        // Both pickers cover indexes 0 to 199, matching the 200 labels in each list.
        npLow = (NumberPicker) alertsRangeDialog.findViewById(R.id.numberPickerLow);
        npHigh = (NumberPicker) alertsRangeDialog.findViewById(R.id.numberPickerHigh);
        npLow.setMinValue(0);
        npLow.setMaxValue(199);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        npLow.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, scrolling past 199 or below 0 stops at the end instead of jumping to
        // the other end.
        npLow.setWrapSelectorWheel(false);
        npHigh.setMinValue(0);
        npHigh.setMaxValue(199);
        npHigh.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npHigh.setWrapSelectorWheel(false);

        // The labels are set before the position, and their 200 entries match the 0 to 199 range.
        // Roll (3 and 6) uses the right/left list, and vertical (2 and 5) uses high/low.
        if (what == 1) {
            npLow.setDisplayedValues(leftRightList);
            npHigh.setDisplayedValues(leftRightList);
            npLow.setValue((int) lateralRangeLowListPos);
            npHigh.setValue((int) lateralRangeHighListPos);

        }
        if (what == 2) {
            npLow.setDisplayedValues(highLowList);
            npHigh.setDisplayedValues(highLowList);
            npLow.setValue((int) verticalRangeLowListPos);
            npHigh.setValue((int) verticalRangeHighListPos);
        }
        if (what == 3) {
            npLow.setDisplayedValues(rightLeftList);
            npHigh.setDisplayedValues(rightLeftList);
            npLow.setValue((int) rollRangeLowListPos);
            npHigh.setValue((int) rollRangeHighListPos);
        }
        if (what == 4) {
            npLow.setDisplayedValues(leftRightList);
            npHigh.setDisplayedValues(leftRightList);
            npLow.setValue((int) lateralImpactLowListPos);
            npHigh.setValue((int) lateralImpactHighListPos);
        }
        if (what == 5) {
            npLow.setDisplayedValues(highLowList);
            npHigh.setDisplayedValues(highLowList);
            npLow.setValue((int) verticalImpactLowListPos);
            npHigh.setValue((int) verticalImpactHighListPos);
        }
        if (what == 6) {
            npLow.setDisplayedValues(rightLeftList);
            npHigh.setDisplayedValues(rightLeftList);
            npLow.setValue((int) rollImpactLowListPos);
            npHigh.setValue((int) rollImpactHighListPos);
        }

        // keep the low picker below the high picker
        npLow.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // This reacts only when the low picker moves up, since that is the only move that
                // can overtake the high picker. For example, if low goes from 120 to 121 while
                // high is at 121, high is pushed to 122.
                if (oldVal < newVal) {
                    int low = newVal;
                    // Low is held at 198 at most, so index 199 stays free for the high picker to
                    // sit above it.
                    if (low > 198) {
                        npLow.setValue(198);
                        low = 198;
                    }
                    int high = npHigh.getValue();
                    if (high <= low) {
                        npHigh.setValue(low + 1);
                    }
                }
            }
        });
        npHigh.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // This mirrors the low picker: only a downward move of the high picker is checked.
                // High is held at 1 at least, and low is pushed to one below high when they meet,
                // so low stays below high.
                if (oldVal > newVal) {
                    int high = newVal;
                    if (high < 1) {
                        npHigh.setValue(1);
                        high = 1;
                    }
                    int low = npLow.getValue();
                    if (low >= high) {
                        npLow.setValue(high - 1);
                    }
                }
            }
        });

        // Turns both picker indexes back into limits and stores them, together with the indexes,
        // for the chosen axis. For example, index 83 gives -10 + 0.1 * 83 = -1.6999999999999993,
        // and rounding to two decimals gives -1.7.
        alerts_range_update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lowRangeValue = 0;
                double highRangeValue = 0;
                // The check holds for every axis from 1 to 6; for any other number both values
                // stay 0 and no field below is assigned.
                if (what == 1 || what == 2 || what == 3 || what == 4 || what == 5 || what == 6) {
                    lowRangeValue = -10 + 0.1 * npLow.getValue();
                    highRangeValue = -10 + 0.1 * npHigh.getValue();
                }
                // Same two-decimal rounding as roundTwoDecimals, applied to remove the error from
                // multiplying by 0.1.
                lowRangeValue = Math.round(lowRangeValue * 100) / 100.0;
                highRangeValue = Math.round(highRangeValue * 100) / 100.0;
                if (what == 1) {
                    lateralRangeLowValue = lowRangeValue;
                    lateralRangeHighValue = highRangeValue;
                    lateralRangeLowListPos = npLow.getValue();
                    lateralRangeHighListPos = npHigh.getValue();
                }
                if (what == 2) {
                    verticalRangeLowValue = lowRangeValue;
                    verticalRangeHighValue = highRangeValue;
                    verticalRangeLowListPos = npLow.getValue();
                    verticalRangeHighListPos = npHigh.getValue();
                }
                if (what == 3) {
                    rollRangeLowValue = lowRangeValue;
                    rollRangeHighValue = highRangeValue;
                    rollRangeLowListPos = npLow.getValue();
                    rollRangeHighListPos = npHigh.getValue();
                }
                if (what == 4) {
                    lateralImpactLowValue = lowRangeValue;
                    lateralImpactHighValue = highRangeValue;
                    lateralImpactLowListPos = npLow.getValue();
                    lateralImpactHighListPos = npHigh.getValue();
                }
                if (what == 5) {
                    verticalImpactLowValue = lowRangeValue;
                    verticalImpactHighValue = highRangeValue;
                    verticalImpactLowListPos = npLow.getValue();
                    verticalImpactHighListPos = npHigh.getValue();
                }
                if (what == 6) {
                    rollImpactLowValue = lowRangeValue;
                    rollImpactHighValue = highRangeValue;
                    rollImpactLowListPos = npLow.getValue();
                    rollImpactHighListPos = npHigh.getValue();
                }
                // Enables the main buttons before closing, then refreshes the labels. The new
                // limits live only in memory until OK in the main dialog saves them.
                disableEnableButtons('e');
                alertsRangeDialog.dismiss();
                setMetricsRangeTexts();
            }
        });

        // Picker moves are discarded here, since only Update copies them into the static fields.
        alerts_range_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableEnableButtons('e');
                alertsRangeDialog.dismiss();
            }
        });

        // Same 640 x 360 scaling as the main dialog, with the larger font for the two header
        // texts.
        float width = (Metrics.dpWidth / 640) * 140;
        float height = (Metrics.dpHeight / 360) * 24;
        int font = (int) (Metrics.dpHeight / 360.0 * 10 + 0.5);
        int fontbig = (int) (Metrics.dpHeight / 360.0 * 12 + 0.5);

        alerts_range_text0.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontbig);
        alerts_range_text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontbig);

        Metrics.setTextViewSize(alerts_range_update_button, width, height, font);
        Metrics.setTextViewSize(alerts_range_cancel_button, width, height, font);

        // Same pixel sizing as the main dialog, so the range dialog takes the same screen area on
        // top of it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertsRangeDialog.getWindow().getAttributes());
        // make dialog size 80% of screen size
        lp.width = (int) (Metrics.dpWidth * 0.8 * Metrics.density);
        lp.height = (int) (Metrics.dpHeight * 0.8 * Metrics.density);
        alertsRangeDialog.getWindow().setAttributes(lp);

    }

    /**
     * Writes a "From X  to  Y" label for each of the six limit pairs, with the number unsigned and
     * a word for the sign. For example, lateral -2 and 2 reads "From 2.0° Left  to  2.0° Right".
     * It needs the views assigned by changeAlertsDialog.
     */
    public static void setMetricsRangeTexts() {
        // Both strings are reused for every axis. Each value is tested for < 0 and for >= 0, so
        // each pair of tests replaces the previous axis's text before it is used.
        String what1 = " ";
        String what2 = " ";
        if (lateralRangeLowValue < 0) {
            what1 = String.format("%.1f", Math.abs(lateralRangeLowValue)) + (char) 0x00B0 + " Left";
        }
        if (lateralRangeLowValue >= 0) {
            what1 = String.format("%.1f", Math.abs(lateralRangeLowValue)) + (char) 0x00B0 + " Right";
        }
        if (lateralRangeHighValue < 0) {
            what2 = String.format("%.1f", Math.abs(lateralRangeHighValue)) + (char) 0x00B0 + " Left";
        }
        if (lateralRangeHighValue >= 0) {
            what2 = String.format("%.1f", Math.abs(lateralRangeHighValue)) + (char) 0x00B0 + " Right";
        }
        alerts_lateral_range_button_text.setText("From " + what1 + "  to  " + what2);

        // For vertical limits, negative values read "High" and zero or positive values read "Low",
        // matching the high/low picker list.
        if (verticalRangeLowValue < 0) {
            what1 = String.format("%.1f", Math.abs(verticalRangeLowValue)) + (char) 0x00B0 + " High";
        }
        if (verticalRangeLowValue >= 0) {
            what1 = String.format("%.1f", Math.abs(verticalRangeLowValue)) + (char) 0x00B0 + " Low";
        }
        if (verticalRangeHighValue < 0) {
            what2 = String.format("%.1f", Math.abs(verticalRangeHighValue)) + (char) 0x00B0 + " High";
        }
        if (verticalRangeHighValue >= 0) {
            what2 = String.format("%.1f", Math.abs(verticalRangeHighValue)) + (char) 0x00B0 + " Low";
        }
        alerts_vertical_range_button_text.setText("From " + what1 + "  to  " + what2);

        // For roll, the sign words are the reverse of lateral: negative values read "Right",
        // matching the right/left picker list.
        if (rollRangeLowValue < 0) {
            what1 = String.format("%.1f", Math.abs(rollRangeLowValue)) + (char) 0x00B0 + " Right";
        }
        if (rollRangeLowValue >= 0) {
            what1 = String.format("%.1f", Math.abs(rollRangeLowValue)) + (char) 0x00B0 + " Left";
        }
        if (rollRangeHighValue < 0) {
            what2 = String.format("%.1f", Math.abs(rollRangeHighValue)) + (char) 0x00B0 + " Right";
        }
        if (rollRangeHighValue >= 0) {
            what2 = String.format("%.1f", Math.abs(rollRangeHighValue)) + (char) 0x00B0 + " Left";
        }
        alerts_roll_range_button_text.setText("From " + what1 + "  to  " + what2);

        // The at-impact labels follow the same sign words as the matching general ranges above.
        if (lateralImpactLowValue < 0) {
            what1 = String.format("%.1f", Math.abs(lateralImpactLowValue)) + (char) 0x00B0 + " Left";
        }
        if (lateralImpactLowValue >= 0) {
            what1 = String.format("%.1f", Math.abs(lateralImpactLowValue)) + (char) 0x00B0 + " Right";
        }
        if (lateralImpactHighValue < 0) {
            what2 = String.format("%.1f", Math.abs(lateralImpactHighValue)) + (char) 0x00B0 + " Left";
        }
        if (lateralImpactHighValue >= 0) {
            what2 = String.format("%.1f", Math.abs(lateralImpactHighValue)) + (char) 0x00B0 + " Right";
        }
        alerts_lateral_at_impact_button_text.setText("From " + what1 + "  to  " + what2);

        if (verticalImpactLowValue < 0) {
            what1 = String.format("%.1f", Math.abs(verticalImpactLowValue)) + (char) 0x00B0 + " High";
        }
        if (verticalImpactLowValue >= 0) {
            what1 = String.format("%.1f", Math.abs(verticalImpactLowValue)) + (char) 0x00B0 + " Low";
        }
        if (verticalImpactHighValue < 0) {
            what2 = String.format("%.1f", Math.abs(verticalImpactHighValue)) + (char) 0x00B0 + " High";
        }
        if (verticalImpactHighValue >= 0) {
            what2 = String.format("%.1f", Math.abs(verticalImpactHighValue)) + (char) 0x00B0 + " Low";
        }
        alerts_vertical_at_impact_button_text.setText("From " + what1 + "  to  " + what2);

        if (rollImpactLowValue < 0) {
            what1 = String.format("%.1f", Math.abs(rollImpactLowValue)) + (char) 0x00B0 + " Right";
        }
        if (rollImpactLowValue >= 0) {
            what1 = String.format("%.1f", Math.abs(rollImpactLowValue)) + (char) 0x00B0 + " Left";
        }
        if (rollImpactHighValue < 0) {
            what2 = String.format("%.1f", Math.abs(rollImpactHighValue)) + (char) 0x00B0 + " Right";
        }
        if (rollImpactHighValue >= 0) {
            what2 = String.format("%.1f", Math.abs(rollImpactHighValue)) + (char) 0x00B0 + " Left";
        }
        alerts_roll_at_impact_button_text.setText("From " + what1 + "  to  " + what2);
    }

    /**
     * Multiplies by 100, rounds to a long, then divides by 100.0 for the nearest two-decimal
     * double. Math.round rounds halves toward positive infinity, so 0.125 gives 0.13 while -0.125
     * gives -0.12.
     */
    public static double roundTwoDecimals(double inDouble) {
        return Math.round(inDouble * 100) / 100.0;
    }

}
