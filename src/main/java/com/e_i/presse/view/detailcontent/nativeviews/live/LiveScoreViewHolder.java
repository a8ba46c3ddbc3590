/*
 * Renders the scoreboard row of a match live. bind reads a ScoreItem and gives each team its name
 * and, when it has one, a logo loaded from its URL. The main score is always shown, the
 * current-set score only for volleyball, and the live state becomes a localized label. bind then
 * applies the zoom level, and handleZoomLevelChange applies it again to all five texts when the
 * user zooms.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.utils.ImageLoadingUtils;

class LiveScoreViewHolder extends NativeDefaultViewHolder {

    /**
     * Scores are formatted local first, then visitor: 3 and 1 give "3 - 1".
     */
    private final static String SCORE_FORMAT = "%s - %s";

    private ImageView localTeamLogoImageView;
    private CustomTextView localTeamTextView;
    private ImageView visitorTeamLogoImageView;
    private CustomTextView visitorTeamTextView;
    private CustomTextView currentScoreTextView;
    private CustomTextView currentRoundScoreTextView;
    private CustomTextView stateTextView;

    private LiveScoreViewHolder(@NonNull View itemView) {
        super(itemView);

        localTeamLogoImageView = itemView.findViewById(R.id.local_team_logo_imageview);
        localTeamTextView = itemView.findViewById(R.id.local_team_name_textview);

        visitorTeamLogoImageView = itemView.findViewById(R.id.visitor_team_logo_imageview);
        visitorTeamTextView = itemView.findViewById(R.id.visitor_team_name_textview);

        currentScoreTextView = itemView.findViewById(R.id.live_current_score_textview);
        currentRoundScoreTextView = itemView.findViewById(R.id.live_current_round_score_textview);

        stateTextView = itemView.findViewById(R.id.live_state_textview);

    }

    /**
     * WAITING gives the queued label and ONGOING the processing label; every other state falls
     * through to the terminated label.
     */
    @NonNull
    private String getMessageForState(@NonNull Live.LiveState liveState) {
        String message;

        switch (liveState) {
            case WAITING:
                message = itemView.getContext().getString(R.string.content_label_live_queued);
                break;
            case ONGOING:
                message = itemView.getContext().getString(R.string.content_label_live_processing);
                break;
            default:
                message = itemView.getContext().getString(R.string.content_label_live_terminated);
                break;
        }

        return message;
    }

    @Override
    public void bind(@NonNull NativeContentDetailFragmentViewModel.NativeItem nativeItem, float zoomLevel) {
        // Items that are not a ScoreItem leave the row unchanged.
        if (nativeItem instanceof LiveDetailFragmentViewModel.ScoreItem) {
            LiveDetailFragmentViewModel.ScoreItem item = (LiveDetailFragmentViewModel.ScoreItem) nativeItem;

            // Without a logo the image view is removed from the layout; with one it is shown,
            // described by the team name for accessibility, and filled center-cropped from the
            // logo URL.
            if (item.localTeam.getLogo() != null) {
                localTeamLogoImageView.setVisibility(View.VISIBLE);
                localTeamLogoImageView.setContentDescription(item.localTeam.getName());
                ImageLoadingUtils.loadImageFromUrl(localTeamLogoImageView, item.localTeam.getLogo().getUrl(),
                        ImageView.ScaleType.CENTER_CROP);
            } else {
                localTeamLogoImageView.setVisibility(View.GONE);
            }
            localTeamTextView.setText(item.localTeam.getName());

            // The visitor team gets the same logo handling as the local team.
            if (item.visitorTeam.getLogo() != null) {
                visitorTeamLogoImageView.setVisibility(View.VISIBLE);
                visitorTeamLogoImageView.setContentDescription(item.visitorTeam.getName());
                ImageLoadingUtils.loadImageFromUrl(visitorTeamLogoImageView, item.visitorTeam.getLogo().getUrl(),
                        ImageView.ScaleType.CENTER_CROP);
            } else {
                visitorTeamLogoImageView.setVisibility(View.GONE);
            }
            visitorTeamTextView.setText(item.visitorTeam.getName());

            // For volleyball the main line shows sets and the second line the points of the
            // current set, such as "2 - 1" and "15 - 12"; other sports show only the main score
            // and hide the second line.
            if (item.isVolleyBallMatch) {
                String currentRoundScore = String.format(SCORE_FORMAT, item.currentRoundScoreLocal,
                        item.currentRoundScoreVisitor);
                currentRoundScoreTextView.setText(currentRoundScore);

                currentScoreTextView.setText(String.format(SCORE_FORMAT, item.currentScoreLocal, item.currentScoreVisitor));

                currentRoundScoreTextView.setVisibility(View.VISIBLE);
            } else {
                currentScoreTextView.setText(String.format(SCORE_FORMAT, item.currentScoreLocal, item.currentScoreVisitor));
                currentRoundScoreTextView.setVisibility(View.GONE);
            }

            stateTextView.setText(getMessageForState(item.state));

            // Applied at the end of each bind, so a recycled row picks up the current zoom level.
            handleZoomLevelChange(zoomLevel);
        }
    }

    /**
     * Rescales only the text views; the logos keep their size.
     */
    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        stateTextView.setTextSizeWithZoom(zoomLevel);
        currentRoundScoreTextView.setTextSizeWithZoom(zoomLevel);
        currentScoreTextView.setTextSizeWithZoom(zoomLevel);
        localTeamTextView.setTextSizeWithZoom(zoomLevel);
        visitorTeamTextView.setTextSizeWithZoom(zoomLevel);

    }

    /**
     * Inflates the live score layout into a new holder.
     */
    @NonNull
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new LiveScoreViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.live_score_item_layout));

    }

}
