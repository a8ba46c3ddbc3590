/*
 * Binds one live-feed instant into a timeline row. The constructor looks up the row's time label,
 * team logo, event icon, timeline connectors, optional picture and description once, and bind
 * refills them for each item. newInstance inflates the row layout. bind acts only on an
 * InstantItem, reading its instant, its team and its first/last flags. The event icon comes from a
 * switch over the instant type, the connectors hide at the ends of the list, and the description's
 * font weight follows the instant's highlight flag.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.live.LiveInstant;
import com.e_i.presse.businessmodel.editorial.content.live.Team;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.e_i.presse.view.utils.TypefaceUtils;

/**
 * Content View Holder for instants.
 */
class InstantViewHolder extends NativeDefaultViewHolder {

    /**
     * Child views are cached so a recycled holder skips findViewById on each bind, so bind must
     * set every view's state rather than assume a fresh layout.
     */
    private CustomTextView timeTextView;
    private ImageView teamLogoImageView;
    private ImageView logoImageView;
    private View topTimelineView;
    private View bottomTimelineView;
    private ImageView imageView;
    private CustomTextView descriptionTextView;

    private InstantViewHolder(View itemView) {
        super(itemView);
        timeTextView = itemView.findViewById(R.id.instant_time_textview);
        teamLogoImageView = itemView.findViewById(R.id.instant_team_logo_imageview);
        logoImageView = itemView.findViewById(R.id.instant_logo_imageview);
        topTimelineView = itemView.findViewById(R.id.instant_timeline_view);
        bottomTimelineView = itemView.findViewById(R.id.instant_bottom_timeline_view);
        imageView = itemView.findViewById(R.id.instant_imageview);
        descriptionTextView = itemView.findViewById(R.id.instant_description_textview);
    }

    /**
     * Picks a color by the position of the instant's type in its enum declaration, so reordering
     * or inserting enum constants silently changes which types get blue, red or green. Any ordinal
     * not listed falls back to the black text color. Colors are resolved through ContextCompat
     * against the row's own context.
     */
    private int getColorForHighlightedInstant(LiveInstant liveInstant) {
        // Colors are chosen from the ordinal of the instant type
        switch (liveInstant.getType().ordinal()) {
            case 8:
            case 22:
                return ContextCompat.getColor(itemView.getContext(), R.color.summer_sky_blue);
            case 7:
            case 12:
            case 15:
                return ContextCompat.getColor(itemView.getContext(), R.color.red);
            case 1:
            case 9:
            case 14:
            case 16:
            case 19:
                return ContextCompat.getColor(itemView.getContext(), R.color.kelly_green);
            default:
                return ContextCompat.getColor(itemView.getContext(), R.color.text_color_black);
        }
    }

    @Override
    public void bind(NativeContentDetailFragmentViewModel.NativeItem nativeItem, float zoomLevel) {
        // Items of any other class are ignored and leave the views as the previous bind left them.
        if (nativeItem instanceof LiveDetailFragmentViewModel.InstantItem) {
            LiveDetailFragmentViewModel.InstantItem instantItem = (LiveDetailFragmentViewModel.InstantItem)nativeItem;

            LiveInstant liveInstant = instantItem.liveInstant;
            Team team = instantItem.team;
            boolean isFirstElement = instantItem.isFirst;
            boolean isLastElement = instantItem.isLast;

            // When there is no time, the label is hidden rather than blanked so the row collapses
            // that space. The zoom level is applied only when text is shown.
            if (!StringUtils.isEmpty(liveInstant.getTime())) {
                timeTextView.setText(liveInstant.getTime());
                timeTextView.setTextSizeWithZoom(zoomLevel);
                timeTextView.setVisibility(View.VISIBLE);
            } else {
                timeTextView.setVisibility(View.GONE);
            }

            // Displays team icon
            if (team != null) {
                // The logo needs both a logo object and a non-empty URL. Otherwise it is hidden so
                // a recycled row does not keep the previous team's image.
                if (team.getLogo() != null && !StringUtils.isEmpty(team.getLogo().getUrl())) {
                    // The team name is the fallback accessibility label and is replaced below by
                    // the logo caption when one exists.
                    teamLogoImageView.setContentDescription(team.getName());

                    teamLogoImageView.setVisibility(View.VISIBLE);
                    ImageLoadingUtils.loadImageFromUrl(teamLogoImageView, team.getLogo().getUrl(), ImageView.ScaleType.FIT_CENTER);

                    if (!StringUtils.isEmpty(team.getLogo().getCaption())) {
                        teamLogoImageView.setContentDescription(team.getLogo().getCaption());
                    }
                } else {
                    teamLogoImageView.setVisibility(View.GONE);
                }
            } else {
                teamLogoImageView.setVisibility(View.GONE);
            }

            // The icon is applied as a background resource chosen by getImageResourceForInstant.
            logoImageView.setBackgroundResource(getImageResourceForInstant(liveInstant));
            // Connectors use INVISIBLE rather than GONE, so the first row has no line above and
            // the last row none below while the layout keeps their space.
            topTimelineView.setVisibility(isFirstElement ? View.INVISIBLE : View.VISIBLE);
            bottomTimelineView.setVisibility(isLastElement ? View.INVISIBLE : View.VISIBLE);

            // Displays image
            if (liveInstant.getImage() != null && !StringUtils.isEmpty(liveInstant.getImage().getUrl())) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setContentDescription(liveInstant.getText());
                // The URL goes through getUrlForSmallDisplay before loading. The content
                // description starts as the instant text and is replaced by the image caption if
                // present.
                ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForSmallDisplay(liveInstant.getImage().getUrl()), ImageView.ScaleType.CENTER);

                if (!StringUtils.isEmpty(liveInstant.getImage().getCaption())) {
                    imageView.setContentDescription(liveInstant.getImage().getCaption());
                }
            } else {
                imageView.setVisibility(View.GONE);
            }

            // Displays description
            if (!StringUtils.isEmpty(liveInstant.getText())) {
                descriptionTextView.setText(liveInstant.getText());
            } else {
                // Setting empty text clears the previous item's description on a recycled row.
                descriptionTextView.setText("");
            }
            descriptionTextView.setTextSizeWithZoom(zoomLevel);
            // Highlighted instants get the bold Franklin face and others the light one. It is set
            // on every bind so recycled rows switch correctly.
            descriptionTextView.setTypeface(liveInstant.isHighLight() ?
                    TypefaceUtils.loadFranklinBold(descriptionTextView.getContext()) :
                    TypefaceUtils.loadFranklinLight(descriptionTextView.getContext()));
        }
    }

    /**
     * Get the image ressource associated to the live instant
     * @param liveInstant Live instant
     */
    private int getImageResourceForInstant(LiveInstant liveInstant) {
        int imageRawId;
        // Several types share one drawable: penalty, both fault types and out map to the fault
        // icon, and each card color covers both sports. Any type without a case gets the default
        // icon.
        switch (liveInstant.getType()) {
            case GAME_START:
                imageRawId = R.drawable.ic_liveinstant_gamestart;
                break;
            case HALF_TIME:
                imageRawId = R.drawable.ic_liveinstant_halftime;
                break;
            case TRY:
                imageRawId = R.drawable.ic_liveinstant_essai;
                break;
            case TRANSFORMATION:
                imageRawId = R.drawable.ic_liveinstant_transformation;
                break;
            case DROP:
                imageRawId = R.drawable.ic_liveinstant_drop;
                break;
            case PENALITE:
            case FAULT:
            case SOCCER_FAULT:
            case OUT:
                imageRawId = R.drawable.ic_liveinstant_fault;
                break;
            case YELLOW_CARD:
            case SOCCER_YELLOW_CARD:
                imageRawId = R.drawable.ic_liveinstant_yellowcard;
                break;
            case RED_CARD:
            case SOCCER_RED_CARD:
                imageRawId = R.drawable.ic_liveinstant_redcard;
                break;
            case SUBSTITUTION:
                imageRawId = R.drawable.ic_liveinstant_substitution;
                break;
            case GAME_RESUME:
                imageRawId = R.drawable.ic_liveinstant_gameresume;
                break;
            case SOCCER_GOAL:
            case GOAL:
                imageRawId = R.drawable.ic_liveinstant_goal;
                break;
            case SOCCER_CORNER:
                imageRawId = R.drawable.ic_liveinstant_corner;
                break;
            case SOCCER_FREE_KICK:
                imageRawId = R.drawable.ic_liveinstant_freekick;
                break;
            case SOCCER_PENALTY:
                imageRawId = R.drawable.ic_liveinstant_penalty;
                break;
            case FREE_THROWS:
                imageRawId = R.drawable.ic_liveinstant_freethrows;
                break;
            case END:
                imageRawId = R.drawable.ic_liveinstant_end;
                break;
            default:
                imageRawId = R.drawable.ic_liveinstant_default;
        }
        return imageRawId;
    }

    /**
     * Inflates the instant row layout against the parent and wraps it. The adapter calls this for
     * its instant view type.
     */
    public static InstantViewHolder newInstance(ViewGroup parent) {
        return new InstantViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.live_content_instant_layout));
    }
}
