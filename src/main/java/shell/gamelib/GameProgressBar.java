/*
 * Builds the loading screen's bar with four white texts around it, and lets the loading flow set
 * each text, the bar's maximum and its progress. The children are added once, in the constructor,
 * and callers reach them only through the setters. setAllVisibility shows or hides the whole group
 * together, and initText blanks the texts between stages.
 */
package shell.gamelib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading screen's bar with its texts: the tip above it, the progress text below it and the
 * current and new resource versions.
 */
public class GameProgressBar extends LinearLayout {
    private TextView textTip;
    private ProgressBar progressBar;
    private TextView textProgressTip;
    private TextView textResCurVersion;
    private TextView textResUpVersion;

    public GameProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order of these calls fixes the child order: tip, bar, progress text, current
        // version, new version.
        textTip = addText(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar);
        textProgressTip = addText(context);
        textResCurVersion = addText(context);
        textResUpVersion = addText(context);
    }

    private TextView addText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        addView(text);
        return text;
    }

    /**
     * Only the four texts are blanked; the bar keeps its maximum and progress until setMax and
     * setProgress change them.
     */
    public void initText() {
        textTip.setText("");
        textProgressTip.setText("");
        textResCurVersion.setText("");
        textResUpVersion.setText("");
    }

    /**
     * Each direct child gets the same visibility, so a child hidden on its own shows again when
     * VISIBLE is passed here.
     */
    public void setAllVisibility(int visibility) {
        setVisibility(visibility);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    public void setTextTip(String text) {
        textTip.setText(text);
    }

    public void setTextProgressTip(String text) {
        textProgressTip.setText(text);
    }

    public TextView getProgressTextView() {
        return textProgressTip;
    }

    public void setTextResCurVersion(String text) {
        textResCurVersion.setText(text);
    }

    public void setTextResUpVersion(String text) {
        textResUpVersion.setText(text);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public int getMax() {
        return progressBar.getMax();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
