/*
 * Carries one reading session for a book as plain data: the book id and name, a start and end
 * time, and a start and end page. All fields are public and boxed, so they can be read or written
 * directly or through the accessors, and any field not filled stays null.
 */
package com.norroza.online.edu.api.bean.response.online_library;

public class BookReadingRecord{
    public Long _id;
    public Long bookId;
    /**
     * Times and pages are Long, so unboxing an unset value into a long throws
     * NullPointerException.
     */
    public Long startTime;
    public Long startPage;
    public Long endTime;
    public Long endPage;
    public String bookName;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getStartPage() {
        return startPage;
    }

    public void setStartPage(Long startPage) {
        this.startPage = startPage;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getEndPage() {
        return endPage;
    }

    public void setEndPage(Long endPage) {
        this.endPage = endPage;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
