/*
 * Groups schedule items by calendar day, turning each item's start time into a Joda LocalDate key,
 * and lets callers list days and step between neighbouring days. Access to the map is synchronized
 * on the map itself. A sorted copy of the day keys is cached in sortedDays, built when setSchedule
 * runs or when it is first needed.
 */
package com.pelnolin.app.models;

import com.pelnolin.app.models.db.entities.ScheduleItemEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Holds schedule information for an event, organized by day.
 */
public class ScheduleByDay {
    /**
     * Cached ascending day list. It is rebuilt by sortSchedule and used by getNextDay and
     * getDayList.
     */
    private List<LocalDate> sortedDays;
    private final Map<LocalDate, List<ScheduleItemEntity>> schedule = new HashMap<>();

    public boolean containsDay(Date day) {
        synchronized (this.schedule) {
            // Converting to LocalDate drops the time of day, so any moment within a stored day
            // matches that day.
            return this.schedule.keySet().contains(new LocalDate(day));
        }
    }

    public Date getPreviousDay(Date date) {
        LocalDate day = new LocalDate(date);
        if (containsDay(date)) {
            List<LocalDate> sortedDayList = this.getAllDaysSorted();
            int currentIndex = sortedDayList.indexOf(day);
            // Example: with days [d1, d2, d3], d2 is at index 1 and yields d1. d1 is at index 0
            // and yields null, as does a day not in the schedule.
            if (currentIndex > 0) {
                LocalDate previousDay = sortedDayList.get(currentIndex - 1);
                return previousDay.toDate();
            }
        }

        return null;
    }

    public Date getNextDay(Date date) {
        LocalDate day = new LocalDate(date);
        if (this.containsDay(date)) {
            int currentIndex = this.getSortedDays().indexOf(day);
            // With days [d1, d2, d3], d3 is at index 2 and 2+1 < 3 is false, so the last day has
            // no next day and null is returned.
            if (currentIndex + 1 < this.getSortedDays().size()) {
                LocalDate nextDay = this.getSortedDays().get(currentIndex + 1);
                return nextDay.toDate();
            }
        }

        return null;
    }

    public List<Date> getDayList() {
        synchronized (this.schedule) {
            List<Date> dayList = new ArrayList<>(this.schedule.keySet().size());

            for (LocalDate day : this.getSortedDays()) {
                // Each LocalDate becomes a Date at the start of that day in the default time zone.
                dayList.add(day.toDate());
            }

            return dayList;
        }
    }

    public List<ScheduleItemEntity> getScheduleForDay(Date day) {
        synchronized (this.schedule) {
            // A known day returns its stored list itself. An unknown day gets a fresh empty list,
            // so adding to that list never changes the schedule.
            return this.schedule.containsKey(new LocalDate(day)) ?
                    this.schedule.get(new LocalDate(day)) :
                    new ArrayList<ScheduleItemEntity>(0);
        }
    }

    public void setSchedule(Collection<ScheduleItemEntity> schedule) {
        synchronized (this.schedule) {
            // Items are appended to any existing day lists and nothing is cleared, so repeated
            // calls accumulate items.
            for (ScheduleItemEntity item : schedule) {
                LocalDate day = new LocalDate(item.getStartTime());
                this.ensureDayListExists(day);
                this.schedule.get(day).add(item);
            }
        }

        // Sorting after all inserts refreshes the cached day order and puts each day's items in
        // their natural ordering.
        this.sortSchedule();
    }

    private void ensureDayListExists(LocalDate day) {
        synchronized (this.schedule) {
            if (!this.schedule.containsKey(day)) {
                this.schedule.put(day, new ArrayList<ScheduleItemEntity>());
            }
        }
    }

    private void sortSchedule() {
        this.sortedDays = this.getAllDaysSorted();
        synchronized (this.schedule) {
            for (List<ScheduleItemEntity> daySchedule : this.schedule.values()) {
                Collections.sort(daySchedule);
            }
        }
    }

    private List<LocalDate> getAllDaysSorted() {
        synchronized (this.schedule) {
            ArrayList<LocalDate> days = new ArrayList<>(this.schedule.keySet());
            Collections.sort(days);
            return days;
        }
    }

    private List<LocalDate> getSortedDays() {
        // Lazily builds the cache when setSchedule has never run. With no days, that yields an
        // empty list.
        if (this.sortedDays == null) {
            this.sortSchedule();
        }

        return this.sortedDays == null ? new ArrayList<LocalDate>() : this.sortedDays;
    }
}
