/*
 * Shows the user's bookshelf as covers with titles, and supports a selection mode switched on and
 * off through setCheckboxVisibility. In selection mode each row's checkbox is visible, a cover tap
 * toggles it, and the check state is written straight into the ResBook.BookList object, which
 * getCheckedBooks later reads back. Outside selection mode a cover tap reports the row position to
 * the OnItemClickListener.
 */
package com.norroza.online.edu.common.adapter.bookrack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.ResBook;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import unnamed.ImageLoader2;

/**
 * 书架 全部
 */
public class BookRackListAdapter extends RecyclerView.Adapter<BookRackListAdapter.BookRackViewHolder> {

    private ArrayList<ResBook.BookList> books;
    private Context context;
    private OnItemClickListener itemClickListener = null;
    /**
     * This value is shared by all rows, and View.VISIBLE marks selection mode, which also changes
     * what a cover tap reports.
     */
    private int checkboxVisibility = View.GONE;

    public BookRackListAdapter(ArrayList<ResBook.BookList> books, Context context) {
        this.books = books;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public BookRackViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new BookRackViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_book_rack,
                        viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NotNull final BookRackViewHolder holder, final int position) {
        ResBook.BookList book = books.get(position);
        holder.itemView.setTag(position);
        holder.titleView.setText(book.getBookName());
        holder.checkBox.setVisibility(checkboxVisibility);
        // The old listener is removed before setChecked so that, on a recycled holder, restoring
        // this book's state does not write into the previously bound book.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(book.isCheck());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> setBookChecked(book, buttonView, isChecked));
        // The image URL must be non-null. URLs containing "storage" or the app's package name are
        // loaded with caching, and any other URL is loaded as a rounded medium image.
        if (book.getImgUrl().contains("storage") || book.getImgUrl().contains(context.getPackageName())) {
            ImageLoader2.loadImageWithCache(context, holder.coverView, book.getImgUrl());
        } else {
            ImageLoader2.loadRoundedImageMedium(context, holder.coverView, books.get(position).getImgUrl());
        }
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    if (checkboxVisibility == View.VISIBLE) {
                        // Toggling the checkbox fires setBookChecked, which updates the book
                        // before the listener is told, and -2 is passed in place of the position
                        // for a selection-mode tap.
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        itemClickListener.onItemClicked(-2, book);
                    } else {
                        itemClickListener.onItemClicked(position, book);
                    }
                }
            }
        });
    }

    /**
     * Only the book and the new state are used, and the button argument is there only to match the
     * listener signature.
     */
    private static void setBookChecked(ResBook.BookList book, CompoundButton buttonView, boolean isChecked) {
        book.setCheck(isChecked);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public void setCheckboxVisibility(int visibility) {
        this.checkboxVisibility = visibility;
        // Every row is rebound so each checkbox picks up the new visibility.
        notifyDataSetChanged();
    }

    public ArrayList<ResBook.BookList> getCheckedBooks() {
        // Returns a new list in adapter order that is empty when nothing is checked, and it holds
        // the same book objects as the adapter rather than copies.
        ArrayList<ResBook.BookList> bookLists = new ArrayList<>();
        for (ResBook.BookList book : books) {
            if (book.isCheck()) {
                bookLists.add(book);
            }
        }
        return bookLists;
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, ResBook.BookList bookList);
    }


    class BookRackViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView coverView;
        CheckBox checkBox;

        BookRackViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_book_name);
            coverView = itemView.findViewById(R.id.iv_book_icon);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
