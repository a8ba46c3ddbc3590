/*
 * Callbacks through which the content list hands user actions to its host, carrying URLs, titles
 * or content objects rather than adapter rows. ContentListFragmentBase resolves rows to data and
 * tags analytics before most of these calls. userHasClickedOnContent receives all loaded contents
 * together with the clicked item's index.
 */
package com.e_i.presse.view.contentlist;

import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuListByBlock;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.view.FragmentBaseListener;

import java.util.List;

public interface ContentListFragmentListener extends FragmentBaseListener {

    void userHasClickedOnGenericModule(String url);
    void userHasClickedOnContent(List<ContentLight> allContents, int position, UserPath userPath);
    void userHasClickedOnLink(String url, String title);
    void userHasClickedOnGoToLibra(String url);
    void userHasClickedOnReadLaterButton(ContentLight content);
    void userHasClickedOnElectionBanner();
    void userHasClickedOnTaboolaContent(String url, boolean organic);

    /**
     * Title-less form of userHasClickedOnLink. ContentListFragmentBase calls the two-argument form
     * for list links.
     */
    void userHasClickedOnLink(String url);

    void userHasClickedOnFolderReadMore(String readMoreUrl);

    void userHasClickedOnKeywordBlock(MenuListContent menuListContent);
    void userHasClickedOnGoToElectionPortal(MenuListByBlock portalConfiguration);
}
