package com.vk.lists;

public final class StepCounter {

    /**
     * Null after advanceOrReset passes max. getIntValue then gives 0, so only getValue shows the
     * end.
     */
    private volatile String value = "0";

    private int step = 30;

    /**
     * Returns the count
     * step
     */
    public final int getStep() {
        return step;
    }

    /**
     * Sets the count step
     */
    public final void setStep(int step) {
        this.step = step;
    }

    /**
     * Sets the value
     */
    public synchronized final void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the counter
     * value.
     */
    public synchronized final int getIntValue() {
        // Any parse failure, including a null value, counts as 0.
        try {
            return Integer.parseInt(getValue());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sets the value
     */
    public synchronized final void setIntValue(int value) {
        setValue(String.valueOf(value));
    }

    /**
     * Returns the value
     */
    public synchronized final String getValue() {
        return value;
    }

    /**
     * Advances the current
     * counter.
     */
    public synchronized final void advanceOrReset(int max) {
        // For example, value 20, step 30 and max 50 give 50 >= 50, so the value is reset to null.
        // Value 0 with max 100 becomes 30.
        if (getIntValue() + step >= max) {
            setValue(null);
        } else {
            setIntValue(getIntValue() + step);
        }
    }
}
