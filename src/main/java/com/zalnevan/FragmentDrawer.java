/*
 * Builds the navigation drawer list and turns taps on it into title string ids for a listener.
 * onCreate captures the activity and loads the label array, and onCreateView builds one item per
 * label with the icon and title at the same index. The host must call setupDrawerToggle and
 * setOnDrawerItemListener before the first tap, because the click handler closes the drawer
 * through containerView and drawerLayout and reports to itemListener. RecyclerTouchListener
 * watches raw touches and uses a GestureDetector to tell a tap from a long press.
 */
package com.zalnevan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.MainActivity;
import com.models.DrawerItem;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.views.ButtonBold;

import app.adapters.DrawerAdapter;
import app.data.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Static, so it is shared by every instance and replaced each time onCreate runs. It is null until
     * onCreate has run once.
     */
    private static String[] drawerLabels;
    /**
     * These icons are indexed in parallel with drawerLabels and drawerTitleIds, so entry i of each
     * forms item i. The label array may hold at most nine entries, or buildDrawerItems throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] drawerIconIds = new int[]{
            R.drawable.sidebar_home,
            R.drawable.sidebar_map_of_vehicles,
            R.drawable.sidebar_car_list,
            R.drawable.ic_placeholder,
            R.drawable.sidebar_landmark,
            R.drawable.sidebar_alarm,
            R.drawable.sidebar_help,
            R.drawable.sidebar_about,
            R.drawable.sidebar_exit
    };
    /**
     * itemListener receives these ids, not the labels, so the host tells items apart by title
     * resource. For example, a tap on row 0 reports R.string.nav_home.
     */
    private static int[] drawerTitleIds = new int[]{
            R.string.nav_home,
            R.string.nav_map,
            R.string.nav_list_of_vehicles,
            R.string.nav_geo_fence_list,
            R.string.nav_landmark_list,
            R.string.nav_alarm_notification,
            R.string.nav_help,
            R.string.nav_about,
            R.string.nav_logout
    };
    public ActionBarDrawerToggle drawerToggle;
    private View containerView;
    private RecyclerView drawerList;
    private DrawerLayout drawerLayout;
    private DrawerAdapter drawerAdapter;
    private TextView userNameView;
    private ButtonBold changeLanguageView;
    /**
     * Set by setOnDrawerItemListener. A tap before that throws NullPointerException in
     * onItemClick.
     */
    private DrawerItemListener itemListener;
    private Activity activity;

    /**
     * Requires drawerLabels to be loaded by onCreate, otherwise it throws NullPointerException. It
     * builds one item per label.
     */
    public static List<DrawerItem> buildDrawerItems() {
        List<DrawerItem> drawerItemList = new ArrayList<>();
        for (int i = 0; i < drawerLabels.length; i++) {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.setLabel(drawerLabels[i]);
            drawerItem.setIconRes(drawerIconIds[i]);
            drawerItem.setTitleRes(drawerTitleIds[i]);
            drawerItemList.add(drawerItem);
        }
        return drawerItemList;
    }

    public void setOnDrawerItemListener(DrawerItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Requires activity to be set by onCreate. Item clicks later use both containerView and
     * drawerLayout, so this must run before the first tap.
     */
    public void setupDrawerToggle(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = activity.findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Both drawer callbacks refresh the options menu. Only onDrawerOpened also hides the keyboard.
                activity.invalidateOptionsMenu();
                AppUtils2.hideKeyboard(activity);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                activity.invalidateOptionsMenu();
            }
        };
        // The toggle must be registered as a drawer listener to receive the slide, open and close
        // callbacks above.
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // Posted, so syncState() runs on a later turn of the main loop rather than during this call.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // syncState makes the toolbar icon match whether the drawer is currently open or
                // closed.
                drawerToggle.syncState();
            }
        });
    }

    protected void initViews(View view) {
        drawerList = view.findViewById(R.id.drawerList);
        userNameView = view.findViewById(R.id.userNameTextView);
        changeLanguageView = view.findViewById(R.id.changeLanguageButton);
        // If the stored value is null, the concatenation shows it as the text null instead of
        // throwing.
        userNameView.setText("" + PreferenceStore.getInstance().getString("username"));
        List<DrawerItem> drawerItems = buildDrawerItems();
        drawerAdapter = new DrawerAdapter(activity, drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setLayoutManager(new LinearLayoutManager(activity));
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(activity, drawerList, new ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position picks the title id, so the adapter's row order must match
                // drawerTitleIds. The drawer is then closed through containerView.
                itemListener.onItemSelected(view, drawerTitleIds[position]);
                drawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // The cast requires the host activity to be MainActivity. Any other host throws
        // ClassCastException when the button is tapped.
        changeLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).changeLanguage();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and used by initViews and the drawer callbacks. onCreate always runs
        // before onCreateView, so it is set in time.
        activity = getActivity();
        // Reloaded on every onCreate, so the labels come from the resources of the current
        // configuration.
        drawerLabels = activity.getResources().getStringArray(R.array.nav_drawer_labels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        initViews(view);
        return view;
    }

    /**
     * Implemented by the host to act on a selected drawer row. titleId is one of the
     * drawerTitleIds entries.
     */
    public interface DrawerItemListener {
        void onItemSelected(View view, int titleId);
    }

    interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event that ends a single tap. onInterceptTouchEvent uses that signal to fire
                    // onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press is resolved to the child under the press point inside the
                    // detector's own callback, because onInterceptTouchEvent acts only on the
                    // value returned for each event.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The short-circuit order matters. Events over empty space, or with no listener, never
            // reach the detector, so a gesture that starts between rows is not tracked from its
            // start.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never takes the gesture over. The RecyclerView still scrolls, and
            // onTouchEvent below is never called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
