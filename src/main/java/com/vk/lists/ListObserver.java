package com.vk.lists;

/**
 * The filter that an adapter's ForwardingObserver keeps: it lets every item through.
 */
final class ListObserver implements ObservableList.ItemFilter {
}
