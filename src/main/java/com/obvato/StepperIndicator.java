/*
 * Shows progress through a fixed number of steps as a horizontal row of equal-width text views,
 * which render rebuilds from scratch after every setter. Each step reads as a check mark or its
 * 1-based number, followed by its label when labels has one at that index.
 */
package com.obvato;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of numbered steps with optional labels. Steps before the current one show a check mark,
 * the current one is highlighted; a current step equal to the step count means all are done.
 */
public class StepperIndicator extends LinearLayout {

    private CharSequence[] labels;
    private int stepCount = 2;
    private int currentStep;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        render();
    }

    public void setLabels(CharSequence[] labels) {
        this.labels = labels;
        render();
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        // Lowering the count pulls currentStep down with it, so it never exceeds stepCount.
        currentStep = Math.min(currentStep, stepCount);
        render();
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setCurrentStep(int currentStep) {
        // Clamped to 0..stepCount; a value of stepCount highlights no step and checks every step.
        this.currentStep = Math.max(0, Math.min(currentStep, stepCount));
        render();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    private void render() {
        removeAllViews();
        for (int i = 0; i < stepCount; i++) {
            TextView step = new TextView(getContext());
            // E.g. with 3 steps and current 1, step 0 is a green check, step 1 a bold blue "2",
            // and step 2 a grey "3".
            String mark = i < currentStep ? "✓" : String.valueOf(i + 1);
            String label = labels != null && i < labels.length ? " " + labels[i] : "";
            step.setText(mark + label);
            step.setGravity(Gravity.CENTER);
            step.setSelected(i == currentStep);
            step.setTypeface(null, i == currentStep ? Typeface.BOLD : Typeface.NORMAL);
            step.setTextColor(i < currentStep ? Color.rgb(0x2E, 0x7D, 0x32) : i == currentStep ? Color.rgb(0x15, 0x65, 0xC0) : Color.GRAY);
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
