/*
 * Declares the two sides of the post-target picker. TargetPickerPresenter is a PostingViewPart
 * bound to a PickerView; it loads, selects and deselects targets, follows start, resume, pause and
 * stop, and updates buttons, switches and state. PickerView extends BasePresenter and
 * HeaderCallback. It shows the list, loader or error, and the loading and refresh states. It also
 * sets group and target checks, the selected count and the save button's visibility.
 */
package com.vk.newsfeed.posting;

import com.vk.lists.AbstractPaginatedView;
import com.vk.mvp.MvpContract;
import com.vk.newsfeed.posting.viewpresenter.header.HeaderCallback;
import com.vk.sharing.target.Target;
import com.renrero.next.api.models.Group;
import com.renrero.next.data.VKList;

import java.util.List;

public interface TargetPickerContract {

    public interface TargetPickerPresenter extends PostingViewPart<PickerView> {
        AbstractPaginatedView getList();

        List<Target> getTargets();

        boolean isAllSelected();

        void loadTargets();

        void onPause();

        void onResume();

        void onStart();

        void onStop();

        void onRefresh();

        void selectTarget(Target target);

        void deselectTarget(Target target);

        void updateButtons(boolean visible, boolean animated);

        void updateState(boolean enabled, boolean animated);

        void updateSwitches(boolean visible, boolean animated);
    }

    public interface PickerView extends MvpContract.BasePresenter, HeaderCallback {

        final class Defaults {
            /**
             * Marks the target as checked when the flag is not passed explicitly.
             */
            public static void setTargetCheckedDefault(PickerView pickerView, Target target, boolean checked, int mask, Object marker) {
                // Bit 2 of mask overrides the passed value with true. For example, mask 2 with
                // checked false still checks the target, while mask 0 keeps false.
                if ((mask & 2) != 0) {
                    checked = true;
                }
                pickerView.setTargetChecked(target, checked);
            }
        }

        void addTarget(Target target);

        void clearSelection();

        void finishFlow();

        Target getTarget();

        void hideKeyboard();

        void hideSaveButton();

        boolean isSelectionEnabled();

        void notifyChanged();

        void scrollToTop();

        void setGroupChecked(Group group, boolean checked);

        void setGroups(VKList<Group> groups, boolean isReload);

        void setLoading(boolean loading);

        void setRefreshing(boolean refreshing);

        void setSelectedCount(int count);

        void setTargetChecked(Target target, boolean checked);

        void showError();

        void showList();

        void showLoader();

        void showSaveButton();
    }
}
