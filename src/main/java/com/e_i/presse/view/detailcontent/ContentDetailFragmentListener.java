/*
 * Callbacks through which a content detail screen reports user clicks to its host, on top of those
 * in FragmentBaseListener.
 */
package com.e_i.presse.view.detailcontent;

import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuListByBlock;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.view.FragmentBaseListener;

import java.util.List;

public interface ContentDetailFragmentListener extends FragmentBaseListener {
    void userHasClickedOnConnexion();
    void userHasClickedOnDisplaySettingsButton();
    @Override
    void userHasClickedOnBackButton();
    void userHasClickedOnComments(ContentBase content);
    void userHasClickedOnKeyword(MenuListContent keyword);
    void userHasClickedOnLink(final String url, final String title);
    void userHasClickedOnTaboolaContent(final String url, final boolean isPremium);
    /**
     * Read-later has two overloads, one taking a ContentLight and one a ContentBase, so callers
     * pass whichever form of the content they hold.
     */
    void userHasClickedOnReadLaterButton(final ContentLight contentLight);
    void userHasClickedOnReadLaterButton(ContentBase content);
    void userHasClickedOnSubscribeButton(String subscribeUrl);
    void userHasClickedOnGoToElectionPortal(MenuListByBlock section);
    void userHasClickedOnRelatedContent(ContentLight content);
    void userHasClickedOnCmpButton();
    void userHasClickedOnSuggestedContent(ContentLight content, UserPath userPath, List<ContentLight> contentList);
}
