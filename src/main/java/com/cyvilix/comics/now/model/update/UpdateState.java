/*
 * Pairs one ModelUpdateDay with index and count counters that start at 0. It only stores the
 * values, so callers decide how they change. Unlike ModelUpdateDay, it is not Serializable.
 */
package com.cyvilix.comics.now.model.update;

public class UpdateState {
    private int index = 0;
    private ModelUpdateDay updateDay;
    private int count = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ModelUpdateDay getUpdateDay() {
        return updateDay;
    }

    public void setUpdateDay(ModelUpdateDay updateDay) {
        this.updateDay = updateDay;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
