package com.pelnolin.utils.time;

import java.util.Date;

/**
 * The Duration class is used to represent a single duration between two unix times. It is a special
 * kind of time span where only a single span is represented. The time span which a duration describes
 * does not have to be the current day either. A Duration simply describes a time length.
 */
public class Duration implements Comparable<Duration> {

    /** Static durations used to describe unit time. Do not instantiate new units, but use these instances instead. */
    public static final Duration MINUTE = new Duration(60 * 1000);
    /**
     * Each unit reads the one declared above it, so this declaration order must be kept for static
     * initialization.
     */
    public static final Duration HOUR = new Duration(60 * MINUTE.getDurationInMillis());
    public static final Duration DAY = new Duration(24 * HOUR.getDurationInMillis());
    public static final Duration WEEK = new Duration(7 * DAY.getDurationInMillis());
    /**
     * MONTH is fixed at 31 days and YEAR at 365 days, whatever the calendar month or year.
     */
    public static final Duration MONTH = new Duration(31 * DAY.getDurationInMillis());
    public static final Duration YEAR = new Duration(365 * DAY.getDurationInMillis());

    private long startTime;
    private long endTime;
    /**
     * Every constructor keeps duration equal to endTime minus startTime.
     */
    private long duration;

    /**
     * Instantiate a new duration with two unix times. It doesn't matter which order the two times are in, the Duration
     * used the earlier one for the start time and later one for the end time. This ensures that duration will always be
     * non-negative.
     *
     * @param t1 A unix timestamp.
     * @param t2 A unix timestamp.
     */
    public Duration(long t1, long t2) {
        this.startTime = t1 < t2 ? t1 : t2;
        this.endTime = t1 < t2 ? t2 : t1;
        this.duration = this.endTime - this.startTime;
    }

    /**
     * Instantiate a new duration with two unix times represented as java Date objects. It doesn't matter which order the
     * two times are in, the Duration used the earlier one for the start time and later one for the end time. This ensures
     * that duration will always be non-negative.
     *
     * @param startDateTime A Java Date object representing an instant of time (to be interpreted or converted to a long representative of a unix time).
     * @param endDateTime A Java Date object representing an instant of time (to be interpreted or converted to a long representative of a unix time).
     */
    public Duration(Date startDateTime, Date endDateTime) {
        this(startDateTime.getTime(), endDateTime.getTime());
    }

    /**
     * Instantiate a new Duration with a specific time length.
     *
     * @param duration The total amount to represent by this duration measured in milliseconds.
     */
    public Duration(long duration) {
        // This form starts at 0 and stores a negative length unchanged, unlike the two-time form.
        this.startTime = 0;
        this.endTime = duration;
        this.duration = duration;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getDurationInMillis() {
        return this.duration;
    }

    public Duration multiplyBy(Duration multiplicand) {
        // The other duration's length is cast to int, so lengths above Integer.MAX_VALUE ms (about
        // 24.8 days) wrap.
        return this.multiplyBy((int)multiplicand.getDurationInMillis());
    }

    public Duration multiplyBy(int multiplicand) {
        // The start stays and the length is scaled. For example, HOUR times 3 gives 10,800,000 ms.
        // A negative multiplicand swaps the ends, so the length stays non-negative.
        return new Duration(this.startTime, this.startTime + (this.duration * multiplicand));
    }

    public Duration divideBy(Duration divisor) {
        return this.divideBy((int)divisor.getDurationInMillis());
    }

    public Duration divideBy(int divisor) {
        // Integer division truncates: 7 ms divided by 2 gives 3 ms. A zero divisor throws
        // ArithmeticException.
        return new Duration(this.startTime, this.startTime + (this.duration / divisor));
    }

    public Duration switchStartTime(long startTime) {
        // The length is kept and the span is moved to begin at startTime.
        return new Duration(startTime, startTime + this.duration);
    }

    public Duration switchEndTime(long endTime) {
        return new Duration(endTime - this.duration, endTime);
    }

    @Override
    public int compareTo(Duration another) {
        // Ordering and equality use only the length, so spans at different times with equal
        // lengths are equal.
        return Long.compare(this.duration, another.duration);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof Duration && ((Duration)o).duration == this.duration;
    }
}
