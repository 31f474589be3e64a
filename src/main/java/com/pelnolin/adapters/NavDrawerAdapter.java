/*
 * Builds the navigation drawer list from sections in a fixed order: an optional profile row,
 * special app items, regular app items, then an event header followed by its items. Each setter
 * replaces one section and notifies the list. getItemViewType, getItem and fillView each recompute
 * section boundaries from the current array lengths, so their index arithmetic must stay in step.
 * createView inflates a row and attaches a holder, fillView fills it, and getView then tints the
 * row according to whether the ListView has it checked.
 */
package com.pelnolin.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.R;
import com.pelnolin.app.App;
import com.pelnolin.app.SelectedEventManager;
import com.pelnolin.app.models.NavItem;
import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.utils.FLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class NavDrawerAdapter extends BaseAdapter {

    private static final String TAG = "NavDrawerAdapter";

    /**
     * Type ids must run from 0 to 4, because getViewTypeCount returns 5 and ListView expects every
     * id to be below that count.
     */
    private static final int TYPE_ITEM_PROFILE = 0;
    private static final int TYPE_ITEM_APP_SPECIAL = 1;
    private static final int TYPE_ITEM_APP = 2;
    private static final int TYPE_HEADER_EVENT = 3;
    private static final int TYPE_ITEM_EVENT = 4;

    /**
     * An event item with exactly this title is shown under the selected event's title profile name
     * when that profile exists.
     */
    private static final String EVENT_FEATURED_SPONSOR_TITLE = "Featured Sponsor";

    private NavItem.NavItemProfile profileNavItem;
    /**
     * These arrays start empty rather than null, so the length arithmetic works before any setter
     * runs. profileNavItem and eventTitle do start as null.
     */
    private NavItem.NavItemSimple[] appItemsSpecial = new NavItem.NavItemSimple[0];
    private NavItem.NavItemSimple[] appItems = new NavItem.NavItemSimple[0];
    private String eventTitle;
    private NavItem.NavItemSimple[] eventItems = new NavItem.NavItemSimple[0];
    private Context context;
    private LayoutInflater inflater;
    /**
     * profileHolder and appItemHolder are scratch fields overwritten on every createView or
     * fillView call.
     */
    private ProfileHolder profileHolder;
    private AppItemHolder appItemHolder;

    /**
     * Kept in a field so the Target stays strongly referenced during loading, because Picasso
     * holds only a weak reference to a Target. Only the most recent target is kept.
     */
    private PicassoAvatarLoadTarget avatarLoadTarget;

    public NavDrawerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setProfileItem(NavItem.NavItemProfile profile) {
        FLog.d(TAG, "Setting profile nav item to: " + profile);
        profileNavItem = profile;

        notifyDataSetChanged();
    }

    public void setSpecialAppItems(List<NavItem> items) {
        // Copying into a NavItemSimple[] requires every element to be a NavItemSimple; toArray
        // throws ArrayStoreException otherwise. The same rule applies to setAppItems and setEvent.
        appItemsSpecial = items.toArray(new NavItem.NavItemSimple[0]);

        notifyDataSetChanged();
    }

    public void setAppItems(List<NavItem> items) {
        appItems = items.toArray(new NavItem.NavItemSimple[0]);

        notifyDataSetChanged();
    }

    public void setEvent(String eventTitle, List<NavItem> items) {
        this.eventTitle = eventTitle;
        this.eventItems = items.toArray(new NavItem.NavItemSimple[0]);

        notifyDataSetChanged();
    }

    public void clearEvent() {
        // With an empty title and zero items, getCount leaves out the event header row as well.
        this.eventTitle = "";
        this.eventItems = new NavItem.NavItemSimple[0];

        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // itemCount grows section by section into a running upper bound. With a profile, 1 special
        // item and 2 app items, position 0 is the profile, 1 is special, 2 to 3 are app items, 4
        // is the event header, and 5 onward are event items.
        int itemCount = 0;

        itemCount += (profileNavItem != null) ? 1 : 0;

        if (position < itemCount) {
            return TYPE_ITEM_PROFILE;
        }

        itemCount += appItemsSpecial.length;

        if (position < itemCount) {
            return TYPE_ITEM_APP_SPECIAL;
        }

        itemCount += appItems.length;

        if (position < itemCount) {
            return TYPE_ITEM_APP;
        }

        // One slot is always reserved for the event header after the app items. When there are no
        // event items, getCount ends before that slot, so it is never reached.
        itemCount++;

        if (position < itemCount) {
            return TYPE_HEADER_EVENT;
        }

        return TYPE_ITEM_EVENT;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_HEADER_EVENT);
    }

    @Override
    public int getCount() {
        int profileCount = (profileNavItem != null) ? 1 : 0;
        // The event header counts only when there are event items. For example, a profile, 1
        // special, 2 app and 3 event items give 1 + 1 + 2 + 4 = 8 rows.
        int eventCount = (eventItems.length > 0) ? eventItems.length + 1 : 0;

        return profileCount + appItemsSpecial.length + appItems.length + eventCount;
    }

    @Override
    public Object getItem(int position) {
        // positionModifier is the number of rows the profile takes: 1 if set, else 0.
        int positionModifier = (profileNavItem != null) ? 1 : 0;

        switch (getItemViewType(position)) {
            case TYPE_ITEM_PROFILE:
                return profileNavItem;

            case TYPE_ITEM_APP_SPECIAL:
                return appItemsSpecial[position - positionModifier];

            case TYPE_ITEM_APP:
                return appItems[position - positionModifier - appItemsSpecial.length];

            case TYPE_HEADER_EVENT:
                return eventTitle;

            case TYPE_ITEM_EVENT:
                // The trailing - 1 skips the event header. For example, with a profile, 1 special
                // and 2 app items, position 6 gives 6 - 1 - 1 - 2 - 1 = 1.
                return eventItems[position - positionModifier - appItemsSpecial.length - appItems.length - 1];
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newConvertView = convertView;

        if (newConvertView == null) {
            newConvertView = createView(position, parent);
        }

        fillView(position, newConvertView);

        // The disabled event header keeps its layout background. Every other row is recoloured on
        // each call, so a recycled row never keeps a highlight from its previous position. The
        // parent must be a ListView for the cast to work.
        if (isEnabled(position)) {
            newConvertView.setBackgroundColor(((ListView) parent).isItemChecked(position) ? context.getResources().getColor(R.color.nav_drawer_selector) : context.getResources().getColor(R.color.nav_drawer_bk));
        }

        return newConvertView;
    }

    private View createView(int position, ViewGroup parent) {
        View view;

        // The type is recomputed from the current position. The ListView recycles views per type,
        // so a convertView reaching fillView already has the holder its type expects.
        switch (getItemViewType(position)) {
            case TYPE_ITEM_PROFILE:
                view = inflater.inflate(R.layout.listitem_nav_profile, parent, false);

                profileHolder = new ProfileHolder();
                profileHolder.avatarImageView = (ImageView) view.findViewById(R.id.imageview_avatar);
                profileHolder.nameTextView = (TextView) view.findViewById(R.id.textview_name);
                profileHolder.headlineTextView = (TextView) view.findViewById(R.id.textview_headline);

                view.setTag(profileHolder);
                break;

            case TYPE_ITEM_APP_SPECIAL:
                view = inflater.inflate(R.layout.listitem_nav_app_special, parent, false);

                appItemHolder = new AppItemHolder();
                appItemHolder.iconImageView = (ImageView) view.findViewById(R.id.imageview_icon);
                appItemHolder.titleTextView = (TextView) view.findViewById(R.id.textview_title);

                view.setTag(appItemHolder);
                break;

            case TYPE_ITEM_APP:
                view = inflater.inflate(R.layout.listitem_nav_app, parent, false);

                appItemHolder = new AppItemHolder();
                appItemHolder.iconImageView = (ImageView) view.findViewById(R.id.imageview_icon);
                appItemHolder.titleTextView = (TextView) view.findViewById(R.id.textview_title);

                view.setTag(appItemHolder);
                break;

            case TYPE_HEADER_EVENT:
                // The event header layout's root must be a TextView, since fillView casts the
                // whole view to one.
                view = inflater.inflate(R.layout.listitem_nav_header_event, parent, false);
                break;

            // The default branch covers TYPE_ITEM_EVENT, reusing the regular app layout and
            // holder.
            default:
                view = inflater.inflate(R.layout.listitem_nav_app, parent, false);

                appItemHolder = new AppItemHolder();
                appItemHolder.iconImageView = (ImageView) view.findViewById(R.id.imageview_icon);
                appItemHolder.titleTextView = (TextView) view.findViewById(R.id.textview_title);

                view.setTag(appItemHolder);
                break;
        }

        return view;
    }

    private void fillView(int position, View view) {
        String title;
        String headline;
        boolean noName = false;
        int positionModifier = (profileNavItem != null) ? 1 : 0;

        switch (getItemViewType(position)) {
            case TYPE_ITEM_PROFILE:
                profileHolder = (ProfileHolder) view.getTag();

                // A null picture URL shows the no_image drawable directly. Any other value is
                // loaded through the target.
                if(profileNavItem.getProfile().getPictureUrl() == null)
                {
                    FLog.w(TAG, "Profile Image is null");

                    profileHolder.avatarImageView.setImageResource(R.drawable.no_image);

                }else
                {

                    FLog.w(TAG, "Profile image is NOT null");

                    // For a Target, Picasso passes the placeholder to onPrepareLoad. That method
                    // ignores it here, so a recycled avatar view keeps its previous image until
                    // the new bitmap arrives.
                    avatarLoadTarget = new PicassoAvatarLoadTarget(profileHolder.avatarImageView);
                    Picasso.with(context).load(profileNavItem.getProfile().getPictureUrl()).placeholder(R.drawable.no_image).into(avatarLoadTarget);
                }


                // When both names are empty, the row reads "Edit Profile" and noName forces the
                // headline text to be blank.
                if (TextUtils.isEmpty(profileNavItem.getProfile().getFirstName()) && TextUtils.isEmpty(profileNavItem.getProfile().getLastName())) {
                    title = "Edit Profile";
                    noName = true;
                }
                else {
                    // getFullName leaves a missing first or last name out rather than showing "null".
                    title = profileNavItem.getProfile().getFullName();
                }

                profileHolder.nameTextView.setText(title);

                if ((noName) || (TextUtils.isEmpty(profileNavItem.getProfile().getHeadline()))) {
                    headline = "";
                }
                else {
                    headline = profileNavItem.getProfile().getHeadline();
                }

                profileHolder.headlineTextView.setText(headline);
                // Visibility depends only on whether the headline itself is empty, not on noName.
                profileHolder.headlineTextView.setVisibility(TextUtils.isEmpty(profileNavItem.getProfile().getHeadline()) ? View.GONE : View.VISIBLE);

                break;

            case TYPE_ITEM_APP_SPECIAL:
                appItemHolder = (AppItemHolder) view.getTag();
                Picasso.with(context).load(appItemsSpecial[position - positionModifier].getIconId()).noFade().into(appItemHolder.iconImageView);
                ProfileEntity titleProfile;
                // Every special row gets the same title: the configured title profile's full name
                // when an id is set and a profile with that remote id is found. Otherwise each row
                // keeps its own title. The lookup runs again on every fill.
                if(App.getInstance().getAppConfig().getTitleProfileId()==null){
                    titleProfile = null;
                }
                else {
                    titleProfile = ProfileEntity.getByRemoteId(App.getInstance().getAppConfig().getTitleProfileId());
                }
                if(titleProfile!= null){
                    appItemHolder.titleTextView.setText(titleProfile.getFullName());
                }
                else {
                    appItemHolder.titleTextView.setText(appItemsSpecial[position - positionModifier].getTitle());
                }

                break;

            case TYPE_ITEM_APP:
                appItemHolder = (AppItemHolder) view.getTag();
                Picasso.with(context).load(appItems[position - positionModifier - appItemsSpecial.length].getIconId()).noFade().into(appItemHolder.iconImageView);
                appItemHolder.titleTextView.setText(appItems[position - positionModifier - appItemsSpecial.length].getTitle());
                break;

            case TYPE_HEADER_EVENT:
                ((TextView) view).setText((String) getItem(position));
                break;

            case TYPE_ITEM_EVENT:
                appItemHolder = (AppItemHolder) view.getTag();
                // This uses the same index as getItem: subtract the header, the profile row and
                // both app sections.
                NavItem.NavItemSimple navItemSimple = eventItems[position - 1 - positionModifier - appItems.length - appItemsSpecial.length];
                Picasso.with(context).load(navItemSimple.getIconId()).noFade().into(appItemHolder.iconImageView);

                if (EVENT_FEATURED_SPONSOR_TITLE.equals(navItemSimple.getTitle())) {
                    FLog.d(TAG, "Trying to get event sponsor's name");
                    // getSelectedEvent() is dereferenced directly, so an event must be selected
                    // whenever event items are shown.
                    ProfileEntity sponsorProfile = SelectedEventManager.getInstance().getSelectedEvent().getTitleProfile();

                    if (sponsorProfile != null) {
                        FLog.d(TAG, " - got event sponsors name: " + sponsorProfile.getFullName());
                        appItemHolder.titleTextView.setText(sponsorProfile.getFullName());
                    } else {
                        FLog.d(TAG, " - event sponsor is null");
                        appItemHolder.titleTextView.setText(navItemSimple.getTitle());
                    }
                } else {
                    appItemHolder.titleTextView.setText(navItemSimple.getTitle());
                }
                break;
        }
    }

    /**
     * Picasso Target that only copies a successfully loaded bitmap into the given image view.
     */
    private static class PicassoAvatarLoadTarget implements Target {

        private ImageView imageView;

        public PicassoAvatarLoadTarget(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Ignore
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Ignore
        }

    }

    /**
     * Shared by special app rows, regular app rows and event rows, which all use an icon and a
     * title.
     */
    private static class AppItemHolder {
        public ImageView iconImageView;
        public TextView titleTextView;
    }

    private static class ProfileHolder {
        public ImageView avatarImageView;
        public TextView nameTextView;
        public TextView headlineTextView;
    }

}
