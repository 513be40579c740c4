/*
 * Holds one time-sheet entry: ids for the entry, task category and matter, plus text for times,
 * matter and task names, duration, note, split day, month and year, entry date and a comment. It
 * carries no logic. HistoryAdapter reads the date parts, times, task name and note to draw a row.
 * AddUpdateTimeSheetTask overwrites the comment with a geocoded address before saving.
 * Implementing Serializable lets an instance be written with Java serialization.
 */
package startv.cld.tasks;

import java.io.Serializable;

public class TimeEntry implements Serializable {
    private int entryId, categoryId, matterId;
    /**
     * All text fields start as null; HistoryAdapter reads the note's length, so a displayed entry
     * needs a non-null note, at least an empty string.
     */
    private String startTime, endTime, matter, taskName, duration, note,
            day, month, year, entryDate, comment;

    public int getEntryId() {
        return entryId;
    }

    public void setEntryId(int entryId) {
        this.entryId = entryId;
    }

    public void setMatter(String matter) {
        this.matter = matter;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getMatterId() {
        return matterId;
    }

    public void setMatterId(int matterId) {
        this.matterId = matterId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getMatter() {
        return matter;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDuration() {
        return duration;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getNote() {
        return note;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDay() {
        return day;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getMonth() {
        return month;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getYear() {
        return year;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getComment() {
        return comment;
    }
}
