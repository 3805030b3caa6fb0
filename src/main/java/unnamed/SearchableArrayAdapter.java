/*
 * A list adapter that shows each item's toString in a TextView and can narrow the list as the user
 * types. Search keys are built once in the constructor from PinyinCombiner, one set per item and
 * in item order. On the first filter pass the current items are copied into originalItems, and
 * every later pass searches that copy. publishResults then swaps items for the matches, which
 * getCount, getItem and getView read. On Android a Filter runs performFiltering on a worker thread
 * and publishResults on the UI thread, and lock guards the copies of the item list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchableArrayAdapter<T> extends BaseAdapter implements Filterable {

    // region Fields
    private final Object lock = new Object();
    private LayoutInflater inflater;

    /**
     * Starts as the constructor's list itself, not a copy, and is replaced by each published
     * filter result.
     */
    private List<T> items;

    private int layoutResource;

    /**
     * Null until the first filter pass, then a fixed copy of the items as they were at that
     * moment.
     */
    private ArrayList<T> originalItems;

    /**
     * itemTokens.get(i) belongs to the i-th item of the constructor's list, and performFiltering
     * reads it by position in originalItems.
     */
    private List<Set<String>> itemTokens;

    /**
     * 0 means the whole inflated row is the TextView; the constructor always passes 0.
     */
    private int textViewResId = 0;

    /**
     * Upper bound on matches per search; 0 or a negative value removes the limit.
     */
    private int maxResults = 10;

    private ItemFilter filter;

    public SearchableArrayAdapter(Context context, int layoutResource,
            List<T> objects,int maxResults) {
        initFields(context, layoutResource, 0, objects);
        // Keys are computed at once for every item, so construction time grows with the list size.
        itemTokens = buildTokens(objects);
        this.maxResults = maxResults;
    }

    private void initFields(Context context, int layoutResource, int resource,
            List<T> objects) {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResource = layoutResource;
        this.items = objects;
        this.textViewResId = resource;
    }

    // endregion

    // Search keys of each item, in the same order as the items
    private List<Set<String>> buildTokens(List<T> objects) {
        List<Set<String>> tokens = new ArrayList<>();
        PinyinCombiner pinyinUtils = new PinyinCombiner();
        for (int i = 0; i < objects.size(); i++) {
            tokens.add(pinyinUtils.getPinyinCombinations(objects.get(i).toString()));
        }
        return tokens;
    }

    // region BaseAdapter Interface
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever a filter replaces items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, layoutResource);
    }
    // endregion

    private View createView(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            // Since textViewResId is always 0 here, the row layout's root must be a TextView, or
            // the cast fails and an IllegalStateException is thrown.
            if (textViewResId == 0) {
                //  If no custom TextView has been specified, try to get the default TextView
                text = (TextView) view;
            } else {
                text = (TextView) view.findViewById(textViewResId);
            }
        } catch (ClassCastException e) {
            LogUtil.error("ArrayAdapter","You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        text.setText(getItem(position).toString());

        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    /**
     * The method's own T hides the class's T; it copies the set into a new ArrayList.
     */
    public <T extends Object> List<T> toList(Set<T> set) {
        return new ArrayList<T>(set);
    }

    class ItemFilter extends Filter {
        private ItemFilter() {
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The copy is taken only once, so originalItems keeps the full list after items has
            // been narrowed.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }
            // A null or empty prefix returns a fresh copy of the full list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<T> list = new ArrayList<T>(originalItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<T> values = originalItems;
                int count = values.size();

                // A HashSet merges items that are equal and does not keep the original order, so
                // results can come back in any order.
                Set<T> newValues = new HashSet<T>(count);

                for (int i = 0; i < count; i++) {
                    T value = values.get(i);

                    String valueToken = value.toString();
                    Set<String> valueTokens = itemTokens.get(i);

                    boolean match = false;

                    // The toString check sits inside this loop, so it is only reached for items
                    // that have at least one search key.
                    for(String s : valueTokens) {
                        if(s.toLowerCase().indexOf(prefixString) != -1) {
                            match = true;
                        } else if(valueToken.toLowerCase().indexOf(prefixString) != -1) {
                            match = true;
                        }
                    }

                    if(match)
                        newValues.add(value);
                    // With maxResults = 10 the loop stops once the tenth distinct match is added,
                    // because 10 > 9.
                    if(maxResults > 0 && newValues.size() > (maxResults - 1))
                        break;
                }

                List<T> filteredList = toList(newValues);
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // The matches become the live list that the adapter methods read.
            items =(List<T>)results.values;
            // With no matches the observers are told the data is invalid instead of changed.
            if(results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
