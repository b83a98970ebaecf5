/*
 * Callback contract for three lookups keyed by a string. Each lookup delivers its answer through a
 * Holder, whose latch lets a waiting thread block until the callback answers or gives up.
 */
package com.vk.im.api;

import java.util.concurrent.CountDownLatch;

public interface LongPollCallbacks {

    public static final class Holder<T> {
        /**
         * The caller supplies the latch and waits on it. set writes the value before counting
         * down, so a thread released by the latch reads the new value through the volatile field.
         */
        private final CountDownLatch latch;
        private volatile T value;

        public Holder(CountDownLatch countDownLatch) {
            this.latch = countDownLatch;
        }

        public final T get() {
            return this.value;
        }

        public final void set(T t) {
            this.value = t;
            this.latch.countDown();
        }

        /**
         * Counts down without storing a value, so the waiter wakes and get returns whatever was
         * last set, or null if nothing was.
         */
        public final void release() {
            this.latch.countDown();
        }
    }

    public static final class PollResult {
        private final String first;
        private final String second;
        private final boolean valid;
        private final Integer wt;

        /**
         * For example, first "k" with second "s" is valid, while second " " or first "" makes it
         * invalid.
         */
        public PollResult(String first, String second, Integer wt) {
            this.first = first;
            this.second = second;
            this.wt = wt;
            // valid only when the second value is not blank and the first is not empty
            CharSequence charSequence = this.second;
            boolean z = true;
            if (charSequence != null && !kotlin.text.StringsKt.isBlank(charSequence)) {
                CharSequence charSequence2 = this.first;
                if (charSequence2 == null || charSequence2.length() == 0) {
                    z = false;
                }
            } else {
                z = false;
            }
            this.valid = z;
        }

        public final boolean isValid() {
            return this.valid;
        }

        public final String getFirst() {
            return this.first;
        }

        public final String getSecond() {
            return this.second;
        }
    }

    void checkFlag(String str, Holder<Boolean> holder);

    void fetchKey(String str, Holder<String> holder);

    void fetchPollResult(String str, Holder<PollResult> holder);
}
