// Stand-in for FragNav's com.ncapdevi.fragnav.FragNavController (FragNav is not served here).
package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one stack of fragments per root tab in one container of a FragmentManager. The fragment on
 * top of the current tab is attached; the tops of the other tabs are detached, and the fragments
 * below a top are detached too. Each fragment is found again by the tag it was added with, so the
 * stacks survive a recreation of the activity through onSaveInstanceState / initialize.
 * Every change is committed at once (commitNow), so getCurrentFrag is right right after a call.
 */
public class FragNavController {

    /** Gives the number of tabs and creates the root fragment of each. */
    public interface RootFragmentListener {

        int getNumberOfRootFragments();

        @NonNull
        Fragment getRootFragment(int index);
    }

    private static final String EXTRA_TAG_COUNT = FragNavController.class.getName() + ":EXTRA_TAG_COUNT";
    private static final String EXTRA_SELECTED_TAB_INDEX = FragNavController.class.getName() + ":EXTRA_SELECTED_TAB_INDEX";
    private static final String EXTRA_STACK_COUNT = FragNavController.class.getName() + ":EXTRA_STACK_COUNT";
    private static final String EXTRA_FRAGMENT_STACK = FragNavController.class.getName() + ":EXTRA_FRAGMENT_STACK_";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private RootFragmentListener rootFragmentListener;
    private final List<List<String>> fragmentStacks = new ArrayList<>();   // tags, root first
    private int selectedTabIndex = -1;
    private int tagCount;

    public FragNavController(@NonNull FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setRootFragmentListener(@Nullable RootFragmentListener rootFragmentListener) {
        this.rootFragmentListener = rootFragmentListener;
    }

    /**
     * Sets up one stack per root tab and shows the root fragment of tab index, or, given the state
     * saved by onSaveInstanceState, finds the stacks and the selected tab again.
     */
    public void initialize(int index, @Nullable Bundle savedInstanceState) {
        if (rootFragmentListener == null) {
            throw new IllegalStateException("A RootFragmentListener must be set before initialize");
        }
        if (savedInstanceState != null && restoreFromBundle(savedInstanceState)) {
            return;
        }
        int numberOfTabs = rootFragmentListener.getNumberOfRootFragments();
        if (index < 0 || index >= numberOfTabs) {
            throw new IndexOutOfBoundsException("Can't initialize at tab " + index + " of " + numberOfTabs);
        }
        fragmentStacks.clear();
        for (int i = 0; i < numberOfTabs; i++) {
            fragmentStacks.add(new ArrayList<String>());
        }
        selectedTabIndex = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        addFragment(transaction, rootFragmentListener.getRootFragment(index));
        transaction.commitNow();
    }

    /** Shows the top fragment of tab index (its root, created on the first visit); the current tab's stack is kept. */
    public void switchTab(int index) {
        if (index < 0 || index >= fragmentStacks.size()) {
            throw new IndexOutOfBoundsException("Can't switch to tab " + index + " of " + fragmentStacks.size());
        }
        if (index == selectedTabIndex) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null) {
            transaction.detach(current);
        }
        selectedTabIndex = index;
        Fragment top = getCurrentFrag();
        if (top != null) {
            transaction.attach(top);
        } else {
            fragmentStacks.get(index).clear();
            addFragment(transaction, rootFragmentListener.getRootFragment(index));
        }
        transaction.commitNow();
    }

    public void pushFragment(@Nullable Fragment fragment) {
        pushFragment(fragment, null);
    }

    /** Puts the fragment on top of the current tab's stack. */
    public void pushFragment(@Nullable Fragment fragment, @Nullable FragNavTransactionOptions transactionOptions) {
        if (fragment == null || selectedTabIndex < 0) {
            return;
        }
        FragmentTransaction transaction = beginTransaction(transactionOptions, false);
        Fragment current = getCurrentFrag();
        if (current != null) {
            transaction.detach(current);
        }
        addFragment(transaction, fragment);
        transaction.commitNow();
    }

    public boolean popFragment() {
        return popFragment(null);
    }

    /**
     * Removes the top fragment of the current tab's stack and shows the one below.
     *
     * @return true once popped
     * @throws UnsupportedOperationException at the root of the tab, which can't be popped (replace it instead)
     */
    public boolean popFragment(@Nullable FragNavTransactionOptions transactionOptions) {
        if (selectedTabIndex < 0) {
            throw new UnsupportedOperationException("You can not pop fragments when no tab is selected");
        }
        List<String> stack = fragmentStacks.get(selectedTabIndex);
        if (stack.size() <= 1) {
            throw new UnsupportedOperationException("You can not pop the root fragment. If you need to change this fragment, use replaceFragment(fragment)");
        }
        FragmentTransaction transaction = beginTransaction(transactionOptions, true);
        Fragment top = fragmentManager.findFragmentByTag(stack.remove(stack.size() - 1));
        if (top != null) {
            transaction.remove(top);
        }
        Fragment below = getCurrentFrag();
        if (below != null) {
            transaction.attach(below);
        }
        transaction.commitNow();
        return true;
    }

    public void replaceFragment(@NonNull Fragment fragment) {
        replaceFragment(fragment, null);
    }

    /** Puts the fragment in place of the top fragment of the current tab's stack. */
    public void replaceFragment(@NonNull Fragment fragment, @Nullable FragNavTransactionOptions transactionOptions) {
        if (selectedTabIndex < 0) {
            return;
        }
        List<String> stack = fragmentStacks.get(selectedTabIndex);
        FragmentTransaction transaction = beginTransaction(transactionOptions, false);
        if (!stack.isEmpty()) {
            Fragment top = fragmentManager.findFragmentByTag(stack.remove(stack.size() - 1));
            if (top != null) {
                transaction.remove(top);
            }
        }
        addFragment(transaction, fragment);
        transaction.commitNow();
    }

    public void clearStack() {
        clearStack(null);
    }

    /** Removes every fragment of the current tab's stack but its root, and shows the root. */
    public void clearStack(@Nullable FragNavTransactionOptions transactionOptions) {
        if (selectedTabIndex < 0) {
            return;
        }
        List<String> stack = fragmentStacks.get(selectedTabIndex);
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = beginTransaction(transactionOptions, true);
        while (stack.size() > 1) {
            Fragment fragment = fragmentManager.findFragmentByTag(stack.remove(stack.size() - 1));
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        Fragment root = getCurrentFrag();
        if (root != null) {
            transaction.attach(root);
        }
        transaction.commitNow();
    }

    /** The fragment on top of the current tab's stack, or null if there is none. */
    @Nullable
    public Fragment getCurrentFrag() {
        if (selectedTabIndex < 0 || selectedTabIndex >= fragmentStacks.size()) {
            return null;
        }
        List<String> stack = fragmentStacks.get(selectedTabIndex);
        return stack.isEmpty() ? null : fragmentManager.findFragmentByTag(stack.get(stack.size() - 1));
    }

    /** Saves the stacks (the tags of their fragments) and the selected tab, for initialize. */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(EXTRA_TAG_COUNT, tagCount);
        outState.putInt(EXTRA_SELECTED_TAB_INDEX, selectedTabIndex);
        outState.putInt(EXTRA_STACK_COUNT, fragmentStacks.size());
        for (int i = 0; i < fragmentStacks.size(); i++) {
            outState.putStringArrayList(EXTRA_FRAGMENT_STACK + i, new ArrayList<>(fragmentStacks.get(i)));
        }
    }

    private boolean restoreFromBundle(Bundle savedInstanceState) {
        int stackCount = savedInstanceState.getInt(EXTRA_STACK_COUNT, -1);
        int selectedIndex = savedInstanceState.getInt(EXTRA_SELECTED_TAB_INDEX, -1);
        if (stackCount <= 0 || selectedIndex < 0 || selectedIndex >= stackCount) {
            return false;
        }
        List<List<String>> stacks = new ArrayList<>();
        for (int i = 0; i < stackCount; i++) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(EXTRA_FRAGMENT_STACK + i);
            if (tags == null) {
                return false;
            }
            for (String tag : tags) {
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    return false;
                }
            }
            stacks.add(new ArrayList<>(tags));
        }
        fragmentStacks.clear();
        fragmentStacks.addAll(stacks);
        selectedTabIndex = selectedIndex;
        tagCount = savedInstanceState.getInt(EXTRA_TAG_COUNT, 0);
        return true;
    }

    private FragmentTransaction beginTransaction(@Nullable FragNavTransactionOptions options, boolean popping) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (options != null) {
            if (popping) {
                transaction.setCustomAnimations(options.popEnterAnimation, options.popExitAnimation);
            } else {
                transaction.setCustomAnimations(options.enterAnimation, options.exitAnimation,
                        options.popEnterAnimation, options.popExitAnimation);
            }
        }
        return transaction;
    }

    /** Adds the fragment to the container, under a new tag, on top of the current tab's stack. */
    private void addFragment(FragmentTransaction transaction, Fragment fragment) {
        String tag = fragment.getClass().getName() + (++tagCount);
        transaction.add(containerId, fragment, tag);
        fragmentStacks.get(selectedTabIndex).add(tag);
    }
}
