/*
 * Builds the reader's top bar: a centred title, a subtitle with the material's issue date, a back
 * button that closes the reader and, when configuration and summary allow, a right-hand articles
 * button, above a one-pixel divider. Colours, icons and titles come from the reader's
 * configuration. Children are positioned by hand: onMeasure computes an orientation-dependent
 * height whenever the width changes and calls updateLayout to size and place every child from that
 * height and width. Once the reader reports itself closed, both steps stop adjusting the children.
 */
package com.evdarix.lib.pdfreader.ui.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.runtime.DisplayUtils;
import com.evdarix.lib.pdfreader.material.Material;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ReaderToolbar extends FrameLayout {
    @NonNull
    private static final String TAG = "a";

    /**
     * Supplies configuration, material, summary and activity, and is what the back button closes.
     */
    @NonNull
    private final PdfReader reader;

    @NonNull
    private final TextView titleView;

    @NonNull
    private final TextView subtitleView;

    @NonNull
    private final ImageView backButton;

    /**
     * Null when articles mode is off or the summary has no articles; every use checks for that.
     */
    @Nullable
    private final ImageView articlesButton;

    @NonNull
    private final View divider;

    /**
     * Both start at -1 so the first measure pass always differs from lastWidth and triggers a
     * layout; afterwards they hold the width and height last used by updateLayout.
     */
    private int lastWidth = -1;
    private int toolbarHeight = -1;

    /**
     * Create a toolbar
     */
    public ReaderToolbar(@NonNull final Context context, @NonNull final PdfReader reader) {
        super(context);

        this.reader = reader;

        final Material material = reader.getMaterial();

        setBackgroundColor(reader.getConfiguration().getNavigationTintColor(context));

        titleView = new TextView(getContext());
        if (material != null) {
            final String navigationTitle = reader.getConfiguration().getNavigationTitleForDocument();
            // A configured navigation title takes priority over the material's own title.
            titleView.setText(navigationTitle == null ? material.getTitle() : navigationTitle);
        }
        titleView.setTextColor(reader.getConfiguration().getNavigationTextColor());
        titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        titleView.setTextSize(18.0f);
        titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(titleView);

        subtitleView = new TextView(getContext());
        if (material != null) {
            try {
                if (material.getIssueDate() != null) {
                    // Keeps only the first ten characters, the yyyy-MM-dd part of an ISO 8601
                    // timestamp, and parses them in a fixed US locale so the digits are read the
                    // same on every device.
                    final String iso8601 = material.getIssueDate().substring(0, 10);
                    final Date iso8601Date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(iso8601);
                    final String newsFormat = reader.getConfiguration().getNavigationSubTitleDateFormatter().format(iso8601Date);
                    // Upper-cases only the first character, so a format that begins with a
                    // lower-case day or month name, as in some locales, starts with a capital.
                    final String newsFormatUp = newsFormat.substring(0, 1).toUpperCase() + newsFormat.substring(1);
                    subtitleView.setText(newsFormatUp);
                }

            } catch (final ParseException e) {
                // When the date text cannot be parsed, falls back to the material's separate year,
                // month and day fields, formatted in the device's full date style.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(material.getIssueYear(), material.getIssueMonth(), material.getIssueDay());
                subtitleView.setText(DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(calendar.getTime()));
            }
        }
        subtitleView.setTextColor(reader.getConfiguration().getNavigationTextColor());
        subtitleView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        subtitleView.setTextSize(14.0f);
        subtitleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(subtitleView);

        backButton = new ImageView(getContext());
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), this.reader.getConfiguration().getBackIcon(), null));
        backButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, @NonNull final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // About 10% black as a pressed highlight, cleared again on release or cancel.
                    backButton.setBackgroundColor(0x19000000);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setBackgroundColor(0x00000000);
                }

                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                reader.close();
            }
        });

        // Icons are tinted to the text colour unless that colour is black, in which case the
        // drawable keeps its own colours.
        if (this.reader.getConfiguration().getNavigationTextColor() != Color.BLACK) {
            backButton.setColorFilter(this.reader.getConfiguration().getNavigationTextColor());
        }
        addView(backButton);

        if (this.reader.getConfiguration().isArticlesModeEnabled() && this.reader.getSummary() != null && this.reader.getSummary().hasArticles()) {
            articlesButton = new ImageView(getContext());
            articlesButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            articlesButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), this.reader.getConfiguration().getArticlesIcon(), null));
            articlesButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(final View v, @NonNull final MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        articlesButton.setBackgroundColor(0x19000000);

                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        articlesButton.setBackgroundColor(0x00000000);
                    }

                    return false;
                }
            });
            articlesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final PdfReaderActivity activity = reader.getActivity();
                    if (activity != null) {
                        // On phones the current article is cleared, on tablets the bars are shown
                        // instead; nothing happens when the reader has no activity.
                        if (!DisplayUtils.isTablet(activity)) {
                            activity.clearArticle();

                        } else {
                            activity.showBars();
                        }
                    }
                }
            });

            if (this.reader.getConfiguration().getNavigationTextColor() != Color.BLACK) {
                articlesButton.setColorFilter(this.reader.getConfiguration().getNavigationTextColor());
            }
            addView(articlesButton);

        } else {
            this.articlesButton = null;
        }

        divider = new View(getContext());
        divider.setBackgroundColor(0xFFCFCFCF);
        // Full width and one pixel tall; updateLayout moves it onto the last pixel row of the bar.
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(divider);
    }

    /**
     * 64 dp in portrait and 56 dp otherwise, in device pixels; at a density of 3.0 that is 192 or
     * 168.
     */
    public int getToolbarHeight() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Math.round(DisplayUtils.getDisplayMetrics().density * 64);

        } else {
            return Math.round(DisplayUtils.getDisplayMetrics().density * 56);
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // After the reader closes, default measuring is used and no child is repositioned.
        if (reader.isClosed()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // Height and child layout are recomputed only when the width changes; a rotation normally
        // changes the width, which is how the new orientation's height is picked up.
        if (lastWidth != width) {
            lastWidth = width;

            toolbarHeight = getToolbarHeight();
            updateLayout();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the height from the spec, so the bar is always exactly toolbarHeight tall.
        setMeasuredDimension(lastWidth, toolbarHeight);
    }

    /**
     * Sizes and places children from lastWidth and toolbarHeight, so it relies on values set by
     * onMeasure; with a height of 192 the title sits at y 9 and the subtitle at y 87, each 96
     * tall, overlapping slightly in the middle.
     */
    public void updateLayout() {
        if (reader.isClosed()) {
            return;
        }

        titleView.setY(toolbarHeight / 20);
        titleView.getLayoutParams().width = lastWidth;
        titleView.getLayoutParams().height = toolbarHeight / 2;

        subtitleView.setY((toolbarHeight / 2) - (toolbarHeight / 20));
        subtitleView.getLayoutParams().width = lastWidth;
        subtitleView.getLayoutParams().height = toolbarHeight / 2;

        // Buttons are squares as tall as the bar with one-fifth padding on each side, so a height
        // of 192 leaves 38 pixels around the icon; the back button keeps x 0, on the left.
        backButton.setPadding(toolbarHeight / 5, toolbarHeight / 5, toolbarHeight / 5, toolbarHeight / 5);
        backButton.getLayoutParams().height = toolbarHeight;
        backButton.getLayoutParams().width = toolbarHeight;

        if (articlesButton != null) {
            articlesButton.setPadding(toolbarHeight / 5, toolbarHeight / 5, toolbarHeight / 5, toolbarHeight / 5);
            articlesButton.getLayoutParams().height = toolbarHeight;
            articlesButton.getLayoutParams().width = toolbarHeight;
            // Right-aligned: with a width of 1080 and a height of 192 it starts at x 888.
            articlesButton.setX(lastWidth - articlesButton.getLayoutParams().width);
        }

        divider.setY(toolbarHeight - 1);
    }
}
