package com.vk.extensions;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.vk.core.fragments.BaseFragment2;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.navigation.FragmentHelper;

import java.lang.ref.WeakReference;

public final class ToolbarExtensions {
   // Tapping the toolbar scrolls the list back to the top.
   public static final void bindScrollToTop(Toolbar toolbar, RecyclerView recyclerView) {
      // With a null list the toolbar keeps whatever click listener it already had.
      if(recyclerView != null) {
         // Held weakly so the toolbar's listener does not keep the list alive; once the list is
         // collected, taps do nothing.
         final WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(recyclerView);
         toolbar.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               RecyclerView target = recyclerViewRef.get();
               if(target != null) {
                  target.scrollToPosition(0);
               }

            }
         }));
      }

   }

   public static final void setupBackButton(Toolbar toolbar, BaseFragment2 fragment, kotlin.jvm.a.b<? super View, kotlin.i> onBackClick) {
      // The back icon and listener are installed only when FragmentHelper.setupToolbar returns
      // false.
      if(!FragmentHelper.setupToolbar(fragment, toolbar)) {
         ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_back_24);
         toolbar.setNavigationOnClickListener(new NavigationClickListener(onBackClick));
      }

   }
}
