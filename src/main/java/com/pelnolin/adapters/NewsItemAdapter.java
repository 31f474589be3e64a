/*
 * Backs a list of news items split into sections: a header and the sticky items first, then one
 * header per non-empty age bucket followed by its non-sticky items. setNewsItems sorts the given
 * list newest first, copies sticky items into stickyGroup, spreads the rest over the prebuilt
 * timeGroups and then refreshes the list. getCount, getItemViewType and getItem all walk the same
 * flattened order (the sticky section, then the buckets in build order, with empty ones skipped),
 * so a change to the layout must be made in all three. getView reuses a recycled row or inflates
 * one for the row's type, then fills it.
 */
package com.pelnolin.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.models.db.entities.NewsItemEntity;
import com.pelnolin.utils.time.Duration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsItemAdapter extends BaseAdapter {
	////////////////////////////////////////////////////////////////////////////
	// Members
	////////////////////////////////////////////////////////////////////////////
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The list passed to setNewsItems, held by reference and sorted in place, so the caller's list
	 * is reordered too.
	 */
	private List<NewsItemEntity> items;
	private List<NewsItemEntity> stickyGroup;
	/**
	 * Built once in the constructor and reused; fillTimeGroups clears and refills each bucket's
	 * items on every update, and bucket order decides which bucket an item lands in.
	 */
	private List<TimeGroup> timeGroups;		

    /**
     * Scratch fields overwritten by createView and fillView for the row being handled; they carry
     * nothing from one call to the next.
     */
    private NewsItemEntity newsItem;
    private NewsItemHolder newsItemHolder;
    private TextView newsHeaderView;
    private String newsHeader;

	/**
	 * ListView expects type values in 0..getViewTypeCount()-1 and uses them to hand back a
	 * recycled row with a matching layout.
	 */
	private final static int VIEW_TYPE_ITEM = 0;
	private final static int VIEW_TYPE_HEADER = 1;
	
	private static class TimeGroup {
		public Duration duration;
		public String title;
		public List<NewsItemEntity> items;
		
		public TimeGroup(Duration duration, String title) {
			this.duration = duration;
			this.title = title;
			this.items = new ArrayList<>();
		}
	}
    private static class NewsItemHolder {
        public ImageView iconImageView;
        public TextView titleTextView;
        public TextView subtitleTextView;
    }
	
	////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////
	public NewsItemAdapter(Context context) {
		// Initialize
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<>(0);
		this.stickyGroup = new ArrayList<>(0);
		
		// Buckets must exist before setNewsItems, which only clears and refills them.
		buildTimeGroups();
	}
	
	/**
	 * Appends buckets in ascending span within each unit, from minutes through years; the first
	 * three are 1, 2 and 3 minutes, titled "less than a minute ago", "2 minutes ago" and "3
	 * minutes ago". An item goes to the first bucket whose span its age compares below, so a title
	 * names its bucket's upper bound.
	 */
	private void buildTimeGroups() {
		timeGroups = new ArrayList<>();
	
		// Minutes
		for (int i = 1; i < 60; i++) {
			Duration duration = Duration.MINUTE.multiplyBy(i);
			String title = i == 1 ? "less than a minute ago" : i + " minutes ago";
			TimeGroup timeGroup = new TimeGroup(duration, title);
			timeGroups.add(timeGroup);
		}

		// Hours
		for (int i = 1; i < 24; i++) {
			Duration duration = Duration.HOUR.multiplyBy(i);
			String title = i == 1 ? "an hour ago" : i + " hours ago";
			TimeGroup timeGroup = new TimeGroup(duration, title);
			timeGroups.add(timeGroup);
		}

		// Days
		for (int i = 1; i < 7; i++) {
			Duration duration = Duration.DAY.multiplyBy(i);
			String title = i == 1 ? "yesterday" : i + " days ago";
			TimeGroup timeGroup = new TimeGroup(duration, title);
			timeGroups.add(timeGroup);
		}

		// Weeks
		for (int i = 1; i < 4; i++) {
			Duration duration = Duration.WEEK.multiplyBy(i);
			String title = i == 1 ? "last week" : i + " weeks ago";
			TimeGroup timeGroup = new TimeGroup(duration, title);
			timeGroups.add(timeGroup);
		}

		// Months
		for (int i = 1; i < 12; i++) {
			Duration duration = Duration.MONTH.multiplyBy(i);
			String title = i == 1 ? "last month" : i + " months ago";
			TimeGroup timeGroup = new TimeGroup(duration, title);
			timeGroups.add(timeGroup);
		}

		// Years
		for (int i = 0; i < 5; i++) {
			Duration duration = Duration.YEAR.multiplyBy(i);
			String title = i == 1 ? i + " year ago" : i + " years ago";
			TimeGroup timeGroup = new TimeGroup(duration, title);
			timeGroups.add(timeGroup);
		}		
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Public interface
	////////////////////////////////////////////////////////////////////////////
	public void setNewsItems(List<NewsItemEntity> items) {
		// Set items
		this.items = items;
		
		// Sort
		sortNewsItems();
		
		// Create sticky group
		fillStickyGroup();

		// Create time groups
		fillTimeGroups();
		
		// Notify data set changed
		notifyDataSetChanged();
	}
	
	/**
	 * Runs first so that fillStickyGroup and fillTimeGroups, which both keep list order, produce
	 * sections with the newest item first.
	 */
	private void sortNewsItems() {
		// Newest first
		Comparator<NewsItemEntity> comparator = new Comparator<NewsItemEntity>() {
			@Override
			public int compare(NewsItemEntity lhs, NewsItemEntity rhs) {
				// Comparing rhs to lhs reverses the natural date order, so later creation dates
				// come first.
				return rhs.getDateCreated().compareTo(lhs.getDateCreated());
			}
		};
		Collections.sort(items, comparator);
	}
	
	private void fillStickyGroup() {
		// A fresh list on each update, so sticky items from an earlier list do not linger.
		stickyGroup = new ArrayList<>();
		
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSticky()) {
				stickyGroup.add(items.get(i));
			}
		}				
	}
	
	private void fillTimeGroups() {
		// Empty all time groups
		for (TimeGroup timeGroup : timeGroups) {
			timeGroup.items.clear();			
		}
		
		// Fill all time groups
		long now = System.currentTimeMillis();
		for (int i = 0; i < items.size(); i++) {
			NewsItemEntity newsItem = items.get(i);
			// Sticky items are skipped here because they appear only in the sticky section.
			if (!newsItem.isSticky()) {
				Duration duration = new Duration(newsItem.getDateCreated().getTime(), now);
				for (int j = 0; j < timeGroups.size(); j++) {
					// Buckets are tested in build order and the first one the age compares below
					// takes the item; for example, an age of 90 seconds passes the 1-minute bucket
					// and lands in "2 minutes ago". An item older than every bucket is added to
					// none and so is not shown.
					if (duration.compareTo(timeGroups.get(j).duration) < 0) {
						timeGroups.get(j).items.add(newsItem);
						break;
					}
				}
			}
		}		
	}
	
	////////////////////////////////////////////////////////////////////////////
	// BaseAdapter
	////////////////////////////////////////////////////////////////////////////
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// n counts down the rows still to pass, and the row where it reaches 0 or below is the one
		// asked for. With 2 sticky items and one bucket of 3, position 3 gives n=4, then 3 after
		// the sticky header, 1 after the sticky items, and 0 at the bucket header, so HEADER.
		int n = position+1;
		
		// Sticky group
		if (stickyGroup.size() > 0) {
			// Sticky group title
			if (--n == 0) { return VIEW_TYPE_HEADER; }
			
			// Sticky news items
			n -= stickyGroup.size();
			if (n <= 0) { return VIEW_TYPE_ITEM; }
		}
		
		// Time group titles
		for (int i = 0; i < timeGroups.size(); i++) {
			// Empty buckets are skipped here just as in getCount and getItem, which keeps the
			// three mappings aligned.
			if (timeGroups.get(i).items.size() > 0) {
				// Time group title
				if (--n == 0) { return VIEW_TYPE_HEADER; }
				
				// News items for current time group
				n -= timeGroups.get(i).items.size();
				if (n <= 0) { return VIEW_TYPE_ITEM; }
			}
		}
		
		// Positions past the end fall through and are reported as item rows.
		return VIEW_TYPE_ITEM;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return getItemViewType(position) == VIEW_TYPE_ITEM;
	}
	
	@Override
	public int getCount() {
		int count = 0;

		// Sticky group
		count += stickyGroup.size() == 0 ? 0 : stickyGroup.size() + 1;
		
		// Time groups
		for (int i = 0; i < timeGroups.size(); i++) {
			count += timeGroups.get(i).items.size() == 0 ? 0 : timeGroups.get(i).items.size() + 1;				
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
        // Initialize
        int n = position + 1;
        // Returns the entity for an item row, the bucket title for a bucket header, an empty
        // string for the sticky header, and null past the end.
        Object item = null;

        // Sticky and group title
        if (stickyGroup.size() > 0) {
            // Sticky group title
            if (--n == 0) { return ""; }

            // Sticky news items
            for (NewsItemEntity itemEntity : stickyGroup) {
                if (--n == 0) {
                    item = itemEntity;
                    break;
                }
            }
        }

        // Check time groups
        if (item == null) {
            // Time group titles
            for (int i = 0; i < timeGroups.size(); i++) {
                TimeGroup timeGroup = timeGroups.get(i);

                // Skip empty time groups
                if (timeGroup.items.size() > 0) {
                    if (--n == 0) {
                        item = timeGroup.title;
                        break;
                    }

                    // News items within the current group
                    for (NewsItemEntity itemEntity : timeGroup.items) {
                        if (--n == 0) {
                            item = itemEntity;
                            break;
                        }
                    }
                }
            }
        }

        return item;
	}
	
	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;		
		// ListView recycles rows by getItemViewType, so a convertView already has this row's
		// layout and only new rows are inflated.
		if (view == null) {
			view = createView(position, parent);
		}
		
		fillView(position, view);
		
		return view;
	}
	
	private View createView(int position, ViewGroup parent) {
		View view = null;

		switch (getItemViewType(position)) {
			case VIEW_TYPE_ITEM:
				// The holder stored as the view's tag lets fillView reach the child views without
				// repeated findViewById lookups.
				view = inflater.inflate(R.layout.listitem_newsfeed, parent, false);

                // Cache views in a holder
                newsItemHolder = new NewsItemHolder();

                // Lookup fields from layout
                newsItemHolder.iconImageView = (ImageView)view.findViewById(R.id.imageview_icon);
                newsItemHolder.titleTextView = (TextView)view.findViewById(R.id.textview_title);
                newsItemHolder.subtitleTextView = (TextView)view.findViewById(R.id.textview_subtitle);

                // Remember holder instance in row view
                view.setTag(newsItemHolder);
				break;
			case VIEW_TYPE_HEADER:
				// Inflate header layout
				view = inflater.inflate(R.layout.listitem_newsfeed_header, parent, false);
				// The header layout's root must be a TextView, since fillView casts the whole row
				// to one.
				break;			
		}
		
		return view;
	}
	
	private void fillView(int position, View view) {
		switch (getItemViewType(position)) {
			case VIEW_TYPE_ITEM:
				// Get the item to fill the view for
                newsItem = (NewsItemEntity)getItem(position);

				// Cache lookups in holder
                newsItemHolder = (NewsItemHolder) view.getTag();

                // Icon background color and icon depend on the news item type
                switch (newsItem.getType()) {
                    // Each listed type sets its own background color and bundled drawable on the
                    // icon.
                    case ANNOUNCEMENT:
                        newsItemHolder.iconImageView.setBackgroundColor(context.getResources().getColor(R.color.newsfeed_icon_bk_announcement));
                        Picasso.with(context).load(R.drawable.newsfeed_announcement).noFade().into(newsItemHolder.iconImageView);
                        break;
                    case TWEET:
                        newsItemHolder.iconImageView.setBackgroundColor(context.getResources().getColor(R.color.newsfeed_icon_bk_tweet));
                        Picasso.with(context).load(R.drawable.newsfeed_tweet).noFade().into(newsItemHolder.iconImageView);
                        break;
                    case SPONSOR:
                        newsItemHolder.iconImageView.setBackgroundColor(context.getResources().getColor(R.color.newsfeed_icon_bk_sponsor));
                        Picasso.with(context).load(R.drawable.newsfeed_sponsor).noFade().into(newsItemHolder.iconImageView);
                        break;
                }

                // Load icon image from remote URL, if exists
                if (newsItem.getPictureUrl() != null && !TextUtils.isEmpty(newsItem.getPictureUrl())) {
                    // A picture URL is loaded into the same ImageView after the type drawable, so
                    // the remote picture replaces it once it arrives.
                    newsItemHolder.iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Picasso.with(view.getContext()).load(newsItem.getPictureUrl()).noFade()
                            .into(newsItemHolder.iconImageView);
                }

                // Text data
                newsItemHolder.titleTextView.setText(newsItem.getTitle());
                newsItemHolder.subtitleTextView.setText(newsItem.getSubtitle());
				break;

			// getItem gives "" for the sticky header row, so that header shows no text.
			case VIEW_TYPE_HEADER:
                // Get title item to fill the view for
                newsHeader = (String)getItem(position);

                // The header view is the text view itself
				newsHeaderView = (TextView)view;

                // Fill data
				newsHeaderView.setText(newsHeader);
				break;
		}		
	}
	
}
