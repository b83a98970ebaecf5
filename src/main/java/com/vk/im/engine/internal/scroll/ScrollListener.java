package com.vk.im.engine.internal.scroll;

import android.support.v7.widget.RecyclerView;

/**
 * Both notify hooks are empty here, so nothing happens unless a subclass overrides them.
 */
public class ScrollListener extends RecyclerView.OnScrollListener {
  /**
   * Null until setTitleProvider is called, so the getter may return null.
   */
  private TitleProvider titleProvider;

  public void setTitleProvider(TitleProvider titleProvider) {
    this.titleProvider = titleProvider;
  }

  public TitleProvider getTitleProvider() {
    return titleProvider;
  }

  /**
   * Notify on scroll
   */
  public void notifyScrolled(RecyclerView recyclerView) {
  }

  /**
   * Notify on idle
   */
  public void notifyScrollIdle(RecyclerView recyclerView) {
  }


  public interface TitleProvider {
    /**
     * Get title for position
     *
     * @return title for position
     */
    String getTitle(int position);
  }
}
