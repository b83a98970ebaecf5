/*
 * Rx consumer that ignores the value it receives and shows the no-data toast; chart reloads use it
 * as their error handler.
 */
package com.vk.stats

import com.vk.core.util.ToastUtils
import com.renrero.next.R
import io.reactivex.functions.Consumer

internal object NoDataConsumer : Consumer<Any> {
  @Throws(Exception::class)
  override fun accept(o: Any) {
    ToastUtils.show(R.string.stats_no_data)
  }
}
