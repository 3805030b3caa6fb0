package com.norroza.online.edu.api.bean.response;

import java.util.ArrayList;

/**
 * A page of books on the user's bookshelf.
 */
public class ResBook {
    private ArrayList<BookList> list;
    private boolean hasNextPage;

    public ArrayList<BookList> getList() {
        return list;
    }

    public void setList(ArrayList<BookList> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public static class BookList {
        private int bookId;
        private String bookName;
        private String imgUrl;
        private String coding;
        private boolean check;

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getCoding() {
            return coding;
        }

        public void setCoding(String coding) {
            this.coding = coding;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
