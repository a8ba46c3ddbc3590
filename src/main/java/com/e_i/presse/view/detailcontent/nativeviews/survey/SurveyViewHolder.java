/*
 * Renders one survey block inside native content detail: an options list driven by an
 * OptionsAdapter, a status label, a total-votes line, and vote and see-results buttons. bind picks
 * one of four display states from the SurveyItem flags and sets each view's visibility for that
 * state. It also installs click handlers that capture the bound item. Option taps come back
 * through userHasClickedOnOption to enable the submit button. A submit tap reads the adapter's
 * selection and reports the chosen option to the weakly held Listener. handleZoomLevelChange
 * resizes the texts and runs at the end of each bind.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.ItemDecoration;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;

import java.lang.ref.WeakReference;

class SurveyViewHolder extends NativeDefaultViewHolder implements OptionsAdapter.Listener {

    private CustomTextView votedTextView;

    private CustomTextView totalResultsTextView;

    private CustomTextView submitVoteTextView;

    private CustomTextView seeResultsTextView;

    private RecyclerView optionsRecyclerView;

    /**
     * Held weakly so this holder does not keep the listener alive; once the listener has been
     * collected, vote clicks are dropped without effect.
     */
    private WeakReference<Listener> listenerWeakReference;

    /**
     * Created with this holder as its Listener, so option taps reach userHasClickedOnOption; the
     * same adapter instance is kept across binds and receives each new list through submitList.
     */
    private OptionsAdapter adapter = new OptionsAdapter(this);

    private SurveyViewHolder(View itemView, Listener listener) {
        super(itemView);

        votedTextView = itemView.findViewById(R.id.voted_textview);
        totalResultsTextView = itemView.findViewById(R.id.total_votes_textview);
        submitVoteTextView = itemView.findViewById(R.id.submit_vote_button);
        seeResultsTextView = itemView.findViewById(R.id.see_results_button);
        optionsRecyclerView = itemView.findViewById(R.id.options_recyclerview);
        // Nested scrolling is turned off so the options list does not scroll on its own inside the
        // surrounding scrolling screen.
        optionsRecyclerView.setNestedScrollingEnabled(false);
        optionsRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // Spacing between option rows comes from the normal_margin_100 dimension, converted to
        // whole pixels.
        ItemDecoration itemDecoration = new ItemDecoration(itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.normal_margin_100));
        optionsRecyclerView.addItemDecoration(itemDecoration);
        optionsRecyclerView.setAdapter(adapter);

        listenerWeakReference = new WeakReference<>(listener);
    }

    /**
     * Shared display for surveys the user can no longer vote on, either already voted or closed.
     * It shows the given label and hides both buttons. When shouldDisplayResults is set, it shows
     * the options in result mode with the vote count; otherwise it hides the options and the
     * count. With a null surveyItem only the label and buttons change.
     */
    private void handleLimitedVote(String label, SurveyDetailFragmentViewModel.SurveyItem surveyItem) {
        if (votedTextView != null) {
            votedTextView.setText(label);
            votedTextView.setVisibility(View.VISIBLE);
        }

        if (submitVoteTextView != null) {
            submitVoteTextView.setVisibility(View.GONE);
        }

        if (seeResultsTextView != null) {
            seeResultsTextView.setVisibility(View.GONE);
        }

        if (surveyItem != null) {
            if (surveyItem.shouldDisplayResults) {
                if (optionsRecyclerView != null) {
                    optionsRecyclerView.setVisibility(View.VISIBLE);
                }

                if (adapter != null) {
                    adapter.setResultMode(true);
                }

                if (totalResultsTextView != null) {
                    // The vote-count string resource is used as a format pattern filled with
                    // numberOfVotes.
                    totalResultsTextView.setText(String.format(itemView.getContext().getString(R.string.contentdetailsurvey_label_number_votes), surveyItem.numberOfVotes));
                    totalResultsTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (optionsRecyclerView != null) {
                    optionsRecyclerView.setVisibility(View.GONE);
                }

                if (totalResultsTextView != null) {
                    totalResultsTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void bind(NativeContentDetailFragmentViewModel.NativeItem item, float currentZoomLevel) {
        // Null items and items of any other type leave the holder untouched.
        if (item == null || !(item instanceof SurveyDetailFragmentViewModel.SurveyItem)) {
            return;
        }

        SurveyDetailFragmentViewModel.SurveyItem surveyItem = (SurveyDetailFragmentViewModel.SurveyItem) item;

        if (submitVoteTextView != null) {
            // A new handler is set on every bind, so it always works on the item bound last.
            submitVoteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with three options, a selected index of 2 passes the check and the
                    // third entry's SurveyOption is reported with its own getPosition(); an index
                    // of -1 or 3 is rejected and nothing is sent.
                    if (!surveyItem.hasAlreadyVoted) {
                        int selectedItem = adapter.getSelectedItem();
                        if (surveyItem.options != null && surveyItem.options.size() > 0 && selectedItem >= 0 && selectedItem < surveyItem.options.size()) {
                            SurveyOption surveyOption = surveyItem.options.get(selectedItem).option;
                            if (listenerWeakReference.get() != null) {
                                listenerWeakReference.get().userHasClickedOnVoteForSurvey(surveyOption, surveyOption.getPosition());
                            }
                        }
                    }
                }
            });
        }

        // Reveals results in place without voting: switches the adapter to result mode, hides both
        // buttons and shows the total vote count.
        seeResultsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.setResultMode(true);
                }

                if (submitVoteTextView != null) {
                    submitVoteTextView.setVisibility(View.GONE);
                }

                if (seeResultsTextView != null) {
                    seeResultsTextView.setVisibility(View.GONE);
                }

                if (totalResultsTextView != null) {
                    totalResultsTextView.setText(String.format(itemView.getContext().getString(R.string.contentdetailsurvey_label_number_votes), surveyItem.numberOfVotes));
                    totalResultsTextView.setVisibility(View.VISIBLE);
                }

            }
        });

        // The options are pushed to the adapter on every bind, whichever state is chosen below.
        if (adapter != null) {
            adapter.submitList(surveyItem.options);
        }

        // hasAlreadyVoted is checked first, so a user who voted on a survey that has since closed
        // sees the already-voted label rather than the closed one.
        if (surveyItem.hasAlreadyVoted) {
            handleLimitedVote(itemView.getContext().getString(R.string.contentdetailsurvey_label_already_voted), surveyItem);
        } else if (surveyItem.isOpened) {
            // Open but restricted: options become unclickable, the restricted label is shown and
            // both buttons are hidden.
            if (surveyItem.isRestrictedToAuthenticatedUsers) {
                if (votedTextView != null) {
                    votedTextView.setText(itemView.getContext().getString(R.string.contentdetailsurvey_label_restricted));
                    votedTextView.setVisibility(View.VISIBLE);
                }

                if (optionsRecyclerView != null) {
                    if (adapter != null) {
                        adapter.setClickable(false);
                        optionsRecyclerView.setEnabled(false);
                    }
                }

                if (submitVoteTextView != null) {
                    submitVoteTextView.setVisibility(View.GONE);
                }

                if (seeResultsTextView != null) {
                    seeResultsTextView.setVisibility(View.GONE);
                }
            } else {
                // Open and votable: every view is reset to its voting state, because a recycled
                // holder may still carry another state's visibility, clickability and result mode.
                if (votedTextView != null) {
                    votedTextView.setVisibility(View.GONE);
                }

                if (optionsRecyclerView != null) {
                    if (adapter != null) {
                        adapter.setClickable(true);
                        optionsRecyclerView.setVisibility(View.VISIBLE);
                        optionsRecyclerView.setEnabled(true);
                    }
                }

                if (adapter != null) {
                    adapter.setResultMode(false);
                }

                if (submitVoteTextView != null) {
                    submitVoteTextView.setVisibility(View.VISIBLE);
                }

                if (seeResultsTextView != null) {
                    // Before voting, the see-results button is offered only when the item allows
                    // results to be displayed.
                    seeResultsTextView.setVisibility(surveyItem.shouldDisplayResults ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            // An item that is neither voted on nor open is treated as closed.
            handleLimitedVote(itemView.getContext().getString(R.string.contentdetailsurvey_label_closed), surveyItem);
        }

        // Applying the zoom last lets a freshly bound holder match the current zoom level.
        handleZoomLevelChange(currentZoomLevel);
    }

    @Override
    public void handleZoomLevelChange(float newZoomLevel) {
        if (adapter != null) {
            adapter.setZoomLevel(newZoomLevel);
        }

        if (votedTextView != null) {
            votedTextView.setTextSizeWithZoom(newZoomLevel);
        }

        if (submitVoteTextView != null) {
            submitVoteTextView.setTextSizeWithZoom(newZoomLevel);
        }

        if (seeResultsTextView != null) {
            seeResultsTextView.setTextSizeWithZoom(newZoomLevel);
        }
    }

    /**
     * Inflates survey_item_layout into the parent and hands the listener to the constructor.
     */
    public static SurveyViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new SurveyViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.survey_item_layout), listener);
    }

    public interface Listener {
        /**
         * Receives the selected option and that option's own getPosition() value, not an adapter
         * index.
         */
        void userHasClickedOnVoteForSurvey(SurveyOption option, int surveyPosition);
    }

    @Override
    public void userHasClickedOnOption(int position) {
        submitVoteTextView.setEnabled(true);
    }

}
