package com.zalnevan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.AddReportsSingleActivity;
import com.models.Item;
import com.lorverel.MultiLevelRecyclerView;
import com.lorverel.node.MultiLevelNode;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.views.LoadingDialog;

import app.adapters.GroupedVehicleAdapter;
import app.adapters.VehicleListAdapter;
import app.data.ApiClient;
import app.data.StringResponseCallback;
import app.data.SessionStore;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTreeFragment extends Fragment {
    private Activity activity;
    private AutoCompleteTextView searchText;
    private SearchView searchView;
    private MultiLevelRecyclerView treeView;
    private RecyclerView vehicleRecycler;
    private GroupedVehicleAdapter treeAdapter;
    private VehicleListAdapter vehicleAdapter;
    /**
     * Top-level rows the tree adapter is built on; most handlers derive row 0's check state from
     * rows 1 and up. setupTree stores this same list in allItems, so a change made through either
     * name shows in both. refreshVehicles sets it to null, which makes the next setupTree parse
     * the JSON again.
     */
    private List<Item> treeItems;
    private List<Item> allItems;
    private List<Item> visibleItems;
    /**
     * Rows for the flat vehicle list. initViews creates it, prepareVehicles appends collected
     * child nodes to it, and filterBySearch replaces its contents with the top-level rows whose
     * title starts with "V". The list adapter's check callback writes toggled items back into it
     * by position.
     */
    private List<Item> flatItems;
    /**
     * Stays null until the first publish made while treeItems is non-null.
     */
    private List<Item> selectedVehicles;
    /**
     * Fetched vehicle items gathered by the selection handlers. onGroupItemSelected and
     * onVehicleSelected keep one entry per vehicle id, the row 0 handlers replace its whole
     * contents, and the uncheck handlers remove entries by title. formData gets its list from
     * treeItems, not from this one.
     */
    private List<Item> selectedItems = new ArrayList<>();
    /**
     * Descendants gathered by applyChildFlags. It stays null until clearSelections or the
     * non-expanded path of loadGroupVehicles assigns a fresh list, and applyChildFlags appends
     * only when it is non-null, so a call made while it is null collects nothing.
     */
    private ArrayList<Item> childItems;

    /**
     * The same list instance is cleared, refilled and handed to formData on each call. Only
     * entries of treeItems itself are scanned, not their nested children. A null treeItems (a tree
     * still loading) publishes nothing and leaves the published list as it is.
     */
    private void publishSelectedVehicles() {
        try {
            if (treeItems == null) return;
            if (selectedVehicles == null) {
                selectedVehicles = new ArrayList<>();
            } else {
                selectedVehicles.clear();
            }


            // Only rows whose title begins with an uppercase "V" are considered, so a checked
            // group row or the root row adds nothing by itself; its vehicles count only if they
            // are rows of treeItems.
            for (Item item : filterVehicleItems(treeItems)) {
                if (item.isSelected()) {
                    selectedVehicles.add(item);
                }
            }

            AddReportsSingleActivity.formData.setSelectedVehicles(selectedVehicles);

        } catch (Exception e) {
            // An exception from a row or from formData is not rethrown, and the caller carries on
            // as if publishing had finished.
            e.getMessage();
        }
    }

    // Vehicle nodes carry an ID starting with "V"
    private List<Item> filterVehicleItems(List<Item> source) {
        // The test is a case-sensitive startsWith, while the checks in the selection handlers
        // compare the first character with equalsIgnoreCase, so a title starting with "v" passes
        // those checks but not this one. Rows with a null title are skipped, the source list is
        // left untouched, and an empty source gives an empty list.
        List<Item> result = new ArrayList<>();
        for (Item item : source) {
            if (item.getTitle() != null && item.getTitle().startsWith("V")) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Exactly one of the two lists is visible: true shows the tree and hides the flat vehicle
     * list, and false does the reverse. filterBySearch picks the mode from whether the query is
     * blank.
     */
    private void setTreeVisible(boolean treeMode) {
        if (treeMode) {
            vehicleRecycler.setVisibility(View.GONE);
            treeView.setVisibility(View.VISIBLE);
        } else {
            vehicleRecycler.setVisibility(View.VISIBLE);
            treeView.setVisibility(View.GONE);
        }
    }

    private void fetchTree(String statusKey) {
        // The string SessionStore keeps through getToken and setToken serves here as the cached
        // tree response. When it is present, setupTree runs on it at once, no request is made, and
        // statusKey plays no part. refreshVehicles clears it before calling here, so a status
        // change leads to a fresh request.
        String cachedTree = SessionStore.getInstance().getToken();
        if (cachedTree == null) {
            ApiClient.getTree(statusKey, new StringResponseCallback() {

                @Override
                public void onFailure(int statusCode, String error) {
                    // On failure the loading dialog is dismissed and a toast is shown; the tree is
                    // left as it was and nothing is cached.
                    LoadingDialog.dismiss();
                    Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    try {
                        // Only a non-null body is cached, but setupTree is called either way. Any
                        // exception other than JSONException that escapes setupTree is printed and
                        // dropped here.
                        if (response != null) {
                            SessionStore.getInstance().setToken(response);
                        }
                        setupTree(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            setupTree(SessionStore.getInstance().getToken());
        }
    }

    /**
     * Walks the tree depth-first and appends the children lists of the visited nodes to flatItems,
     * each node's descendants first and its own children after; the nodes of the list passed in
     * are not added themselves. For [G1(G2(V1))] it recurses down to [V1], which adds nothing,
     * then adds G2's children [V1], then G1's children [G2], giving flatItems [V1, G2]. Group
     * nodes below the first level therefore land in the list as well.
     */
    private void collectChildren(List<MultiLevelNode> flatTree) {
        try {
            for (int v = 0; v < flatTree.size(); v++) {
                if (flatTree.get(v).getChildren() != null && flatTree.get(v).getChildren().size() > 0) {
                    collectChildren(flatTree.get(v).getChildren());
                }

                // Each node is cast to Item here, so a node of another MultiLevelNode type raises
                // a ClassCastException. The catch below then stops the walk and keeps whatever was
                // added so far.
                if (((Item) flatTree.get(v)).getChildren() != null && ((Item) flatTree.get(v)).getChildren().size() > 0) {
                    if (flatItems != null) {
                        flatItems.addAll((Collection<? extends Item>) (Collection) ((Item) flatTree.get(v)).getChildren());
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Post-order walk that sets every node in the given lists and below to the isExpanded argument
     * for selection and to isEnabled for enablement. While childItems is non-null, it also appends
     * each node's children list to it, in the same order collectChildren uses. Callers pass (true,
     * false) to check and lock a subtree and (false, false) to clear and lock it.
     */
    private void applyChildFlags(List<MultiLevelNode> tree, boolean isExpanded, boolean isEnabled) {
        try {
            for (int v = 0; v < tree.size(); v++) {
                if (tree.get(v).getChildren() != null && tree.get(v).getChildren().size() > 0) {
                    applyChildFlags(tree.get(v).getChildren(), isExpanded, isEnabled);
                }
                ((Item) tree.get(v)).setSelected(isExpanded);
                ((Item) tree.get(v)).setEnabled(isEnabled);
                if (((Item) tree.get(v)).getChildren() != null && ((Item) tree.get(v)).getChildren().size() > 0) {
                    if (childItems != null) {
                        childItems.addAll((Collection<? extends Item>) (Collection) ((Item) tree.get(v)).getChildren());
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Each label is compared, ignoring case, with the text of a string resource and mapped to the
     * code string handed to fetchTree. A label equal to R.string.all comes back as that same
     * resource text rather than a numeric code, and a label that matches none of them yields null,
     * which is passed on unchanged. activity must already be set, as it is from onCreate onward.
     */
    private String toStatusCode(String label) {
        if (label.equalsIgnoreCase(activity.getString(R.string.all))) return activity.getString(R.string.all);
        if (label.equalsIgnoreCase(activity.getString(R.string.offline))) return "5";
        if (label.equalsIgnoreCase(activity.getString(R.string.running))) return "1";
        if (label.equalsIgnoreCase(activity.getString(R.string.stopped))) return "0";
        if (label.equalsIgnoreCase(activity.getString(R.string.idle))) return "2";
        if (label.equalsIgnoreCase(activity.getString(R.string.over_speed))) return "101";
        if (label.equalsIgnoreCase(activity.getString(R.string.over_street_speed))) return "100";
        return null;
    }

    /**
     * Builds a new VehicleListAdapter on each call, replacing the previous one, so only the latest
     * list's callback is live. The callback flips the row's selection and stores it back at that
     * position in flatItems. It then either fetches with onVehicleSelected or, on uncheck, runs
     * updateTreeAfterUnselect; both get allItems, which is the tree's own row list, and the type
     * "vehicle".
     */
    private void bindVehicleList(List<Item> list) {
        vehicleAdapter = new VehicleListAdapter(getActivity(), list, new VehicleListAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(Item item, int position) {
                item.setSelected(!item.isSelected());
                flatItems.set(position, item);
                vehicleAdapter.notifyItemChanged(position);

                if (item.isSelected()) {
                    onVehicleSelected(item, allItems, "vehicle");
                } else {
                    updateTreeAfterUnselect(item, allItems, "vehicle");
                }

                // Runs before the request from onVehicleSelected returns, and that method's
                // success path does not publish. Rows it replaces later reach formData only on the
                // next publish from another handler.
                publishSelectedVehicles();
            }
        });
        vehicleRecycler.setAdapter(vehicleAdapter);
        vehicleAdapter.notifyDataSetChanged();
    }

    /**
     * Only the children of the first row are flattened, and after setupTree that row is the
     * decoded server root. An empty tree, or any other exception, ends this without binding a
     * list.
     */
    private void prepareVehicles(List<Item> tree) {
        try {
            collectChildren(tree.get(0).getChildren());
            bindVehicleList(flatItems);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Creates flatItems here so that collectChildren and filterBySearch have a list to fill. This
     * must run before setupSearchView and before any tree data arrives, since both use the views
     * found here.
     */
    private void initViews(View view) {
        searchView = view.findViewById(R.id.cityNameSearchView);
        treeView = view.findViewById(R.id.rv_list);
        treeView.setLayoutManager(new LinearLayoutManager(activity));
        treeView.setVisibility(View.VISIBLE);

        vehicleRecycler = view.findViewById(R.id.vehiclesRecyclerView);
        vehicleRecycler.setLayoutManager(new LinearLayoutManager(activity));
        flatItems = new ArrayList<>();
    }

    /**
     * Handles checking any row other than row 0. It fetches the vehicles for the row's title,
     * copies the row's display state onto the fetched items and forces their selection to match
     * the row. It then swaps them into treeItems by title, recomputes the parent group and row 0,
     * adds the selected vehicles to selectedItems and publishes. type is "grope" for a group row
     * or "vehicle" for a single vehicle; any other value skips the display copy and the parent
     * updates, but still sets the first fetched item's selection as "vehicle" does.
     */
    private void onGroupItemSelected(final Item selected, final List<Item> treeItems, final int position, final String type) {
        LoadingDialog.show(activity);

        ApiClient.getVehicles(selected.getTitle(), new StringResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                try {
                    LoadingDialog.dismiss();
                    Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                LoadingDialog.dismiss();
                try {

                    // Arrays.asList gives a fixed-size view over the decoded array: set works on
                    // it, but add and remove throw. An empty JSON array gives an empty list, so
                    // the copy, replacement and selectedItems steps find nothing to do.
                    List<Item> vehicleList1 = Arrays.asList(new Gson().fromJson(response, Item[].class));

                    for (int t = 0; t < vehicleList1.size(); t++) {
                        // Fetched items take the clicked row's level so that they indent like it
                        // in the tree.
                        vehicleList1.get(t).setLevel(selected.getLevel());
                    }
                    // position comes from the adapter callback and indexes treeItems directly. A
                    // position outside the list throws, and the catch below ends the whole update.
                    Item itm = treeItems.get(position);

                    // For a group row the state is copied pairwise by index, and only when the row
                    // has exactly as many children as the server returned. With 3 children and 3
                    // fetched items, the pairs are 0-0, 1-1 and 2-2. With 3 children and 2 items
                    // nothing is copied, and those items keep whatever Gson decoded.
                    if (itm != null && itm.getChildren() != null && type.equalsIgnoreCase("grope")) {
                        List<MultiLevelNode> localChildren = itm.getChildren();
                        if (localChildren.size() == vehicleList1.size()) {
                            for (int t = 0; t < vehicleList1.size(); t++) {
                                vehicleList1.get(t).setSubtitle(((Item) localChildren.get(t)).getSubtitle());
                                vehicleList1.get(t).setTitle(((Item) localChildren.get(t)).getTitle());
                                vehicleList1.get(t).setSelected(((Item) localChildren.get(t)).isSelected());
                                vehicleList1.get(t).setExpanded2(((Item) localChildren.get(t)).isExpanded2());
                                vehicleList1.get(t).setParent(selected);
                            }
                        }
                    } else {
                        // For a single vehicle, only the first fetched item takes the row's title,
                        // subtitle and flags; any extra items keep what Gson decoded.
                        if (itm != null && type.equalsIgnoreCase("vehicle") && vehicleList1.size() > 0) {
                            vehicleList1.get(0).setSubtitle(itm.getSubtitle());
                            vehicleList1.get(0).setTitle(itm.getTitle());
                            vehicleList1.get(0).setSelected(itm.isSelected());
                            vehicleList1.get(0).setExpanded2(itm.isExpanded2());

                        }
                    }
                    // The selection copied above is then overridden. For a group, every fetched
                    // item follows the group row's check; for anything else, only the first item
                    // does. Unchecking a vehicle also re-enables the clicked row.
                    if (type.equalsIgnoreCase("grope")) {
                        if (selected.isSelected()) {
                            for (int t = 0; t < vehicleList1.size(); t++) {
                                vehicleList1.get(t).setSelected(true);

                            }
                        } else {
                            for (int t = 0; t < vehicleList1.size(); t++) {
                                vehicleList1.get(t).setSelected(false);
                            }
                        }
                    } else if (vehicleList1.size() > 0) {
                        if (selected.isSelected()) {
                            vehicleList1.get(0).setSelected(true);
                        } else {
                            vehicleList1.get(0).setSelected(false);
                            selected.setEnabled(true);
                        }

                    }

                    // Children2 gets its own ArrayList copy, while addChildren gets the fixed-size list.
                    // itm and treeItems.get(position) are the same object, so the second pair of
                    // calls repeats the first.
                    if (itm != null && itm.getChildren() != null && type.equalsIgnoreCase("grope")) {
                        itm.addChildren((List) vehicleList1);
                        ArrayList finalDefaultVehicleList = new ArrayList<>(vehicleList1);
                        itm.setChildren2(finalDefaultVehicleList);
                        treeItems.get(position).setChildren2(finalDefaultVehicleList);
                        treeItems.get(position).addChildren((List) vehicleList1);
                    }

                    // Every row whose title equals a fetched item's title, ignoring case, is
                    // replaced by that item, which first takes the old row's parent if it had one.
                    // Titles are the only key, so two rows with the same title both end up holding
                    // the same item.
                    for (int i = 0; i < vehicleList1.size(); i++) {
                        for (int y = 0; y < treeItems.size(); y++) {
                            if (vehicleList1.get(i).getTitle().equalsIgnoreCase(treeItems.get(y).getTitle())) {
                                if (treeItems.get(y).getParent() != null)
                                    vehicleList1.get(i).setParent(treeItems.get(y).getParent());

                                treeItems.set(y, vehicleList1.get(i));
                            }

                        }

                    }

                    // For a vehicle, the parent group's state is derived from how many of its
                    // Children2 entries match a selected row. With 3 entries, 3 matches check and
                    // lock the parent, 1 or 2 uncheck and unlock it, and 0 unchecks and locks it.
                    // The parent object and every row titled like it get the same flags. A child
                    // title that appears in several rows is counted once per row, so count can
                    // exceed the entry total, and it then falls into the middle case.
                    if (type.equalsIgnoreCase("vehicle")) {
                        if (selected.getParent() != null) {
                            for (int i = 0; i < treeItems.size(); i++) {
                                if (selected.getTitle().equalsIgnoreCase(treeItems.get(i).getTitle())) {
                                    if (selected.getParent() != null && selected.getParent().getChildren2() != null && selected.getParent().getChildren2().size() > 0) {
                                        int count = 0;
                                        for (int p = 0; p < selected.getParent().getChildren2().size(); p++) {
                                            for (int q = 0; q < treeItems.size(); q++) {


                                                if (((Item) selected.getParent().getChildren2().get(p)).getTitle().equalsIgnoreCase(treeItems.get(q).getTitle()) && treeItems.get(q).isSelected()) {
                                                    count++;
                                                }
                                            }
                                        }
                                        if (count == selected.getParent().getChildren2().size()) {
                                            selected.getParent().setEnabled(false);
                                            selected.getParent().setSelected(true);
                                            for (int z = 0; z < treeItems.size(); z++) {
                                                if (selected.getParent().getTitle().equalsIgnoreCase(treeItems.get(z).getTitle())) {
                                                    treeItems.get(z).setEnabled(false);
                                                    treeItems.get(z).setSelected(true);
                                                }
                                            }

                                        } else if (count > 0) {
                                            selected.getParent().setEnabled(true);
                                            selected.getParent().setSelected(false);
                                            for (int z = 0; z < treeItems.size(); z++) {
                                                if (selected.getParent().getTitle().equalsIgnoreCase(treeItems.get(z).getTitle())) {
                                                    treeItems.get(z).setEnabled(true);
                                                    treeItems.get(z).setSelected(false);
                                                }
                                            }
                                        } else {
                                            selected.getParent().setEnabled(false);
                                            selected.getParent().setSelected(false);
                                            for (int z = 0; z < treeItems.size(); z++) {
                                                if (selected.getParent().getTitle().equalsIgnoreCase(treeItems.get(z).getTitle())) {
                                                    treeItems.get(z).setEnabled(false);
                                                    treeItems.get(z).setSelected(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (type.equalsIgnoreCase("grope")) {
                        // A group row is locked once its vehicles are loaded, together with every
                        // row that shares its title.
                        if (selected.isEnabled()) {
                            selected.setEnabled(false);
                            for (int z = 0; z < treeItems.size(); z++) {
                                if (selected.getTitle().equalsIgnoreCase(treeItems.get(z).getTitle())) {
                                    treeItems.get(z).setEnabled(false);
                                }
                            }
                        }
                    }

                    // all becomes true only when every row from 1 to the end is selected and there
                    // is at least one such row. With rows [root, A checked, B unchecked], the loop
                    // breaks at B, and row 0 ends up enabled and unchecked. A list of only one row
                    // leaves all false.
                    boolean all = false;
                    for (int i = 1; i < treeItems.size(); i++) {
                        if (!treeItems.get(i).isSelected()) {
                            all = false;
                            break;
                        }
                        all = true;
                    }
                    if (all) {
                        treeItems.get(0).setEnabled(false);
                        treeItems.get(0).setSelected(true);
                    } else {
                        treeItems.get(0).setEnabled(true);
                        treeItems.get(0).setSelected(false);
                    }

                    // Only checked fetched items whose title begins with "V" in either case are
                    // added. An empty title makes substring throw, and the catch then ends the
                    // update before the adapter is refreshed.
                    for (int h = 0; h < vehicleList1.size(); h++) {

                        if (vehicleList1.get(h).isSelected() && vehicleList1.get(h).getTitle().substring(0, 1).equalsIgnoreCase("V")) {
                            selectedItems.add(vehicleList1.get(h));
                        }


                    }
                    // Deduplicates selectedItems by vehicle id. For equal ids the entry later in
                    // the list wins, entries with a null id are dropped, and the result comes back
                    // in HashMap order rather than in the order of selection.
                    HashMap<String, Item> hashMap = new HashMap<>();
                    for (Item s : selectedItems) {
                        if (s != null && s.getVehicleId() != null) {
                            hashMap.put(String.valueOf(s.getVehicleId()), s);
                        }
                    }

                    selectedItems.clear();
                    selectedItems.addAll(hashMap.values());


                    // The tree is refreshed before publishing, and both run on whatever thread
                    // ApiClient delivers the callback on. loadGroupVehicles' expanded path, by
                    // contrast, posts its work to the UI thread.
                    treeAdapter.notifyDataSetChanged();
                    publishSelectedVehicles();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Runs when row 0 is checked. The isExpanded() path does all its work, including the adapter refresh
     * and the dialog dismissal, inside runOnUiThread. The other path works directly in the
     * callback.
     */
    private void loadGroupVehicles(final Item selected, final List<Item> treeItems) {
        LoadingDialog.show(activity);
        ApiClient.getVehicles(selected.getTitle(), new StringResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                try {
                    LoadingDialog.dismiss();
                    Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, final String response) {
                // The branch depends on row 0's isExpanded() flag when the response arrives, not
                // when the request was made.
                if (selected.isExpanded()) {
                    try {
                        // getActivity() is null once the fragment is detached; requireNonNull then
                        // throws, and the catch below drops the whole update.
                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Item> vehicleList1 = Arrays.asList(new Gson().fromJson(response, Item[].class));

                                // Fetched items are keyed by their vehicle id as a string. For
                                // repeated ids the last one wins, and items with a null id are
                                // left out of the map and of everything built from it.
                                HashMap<String, Item> hashMap = new HashMap<>();
                                try {
                                    for (Item s : vehicleList1) {
                                        if (s != null && s.getVehicleId() != null) {
                                            hashMap.put(String.valueOf(s.getVehicleId()), s);
                                        }
                                    }
                                    // Fetched items are looked up by the title without its first
                                    // two characters. A row whose id is missing from the response
                                    // has nothing to copy onto and is passed over.
                                    for (Item selectedItem : treeItems) {
                                        String str = selectedItem.getTitle();
                                        if (str.substring(0, 1).equalsIgnoreCase("V")) {
                                            // Example: a row titled "V-17" looks up key "17",
                                            // which is the key String.valueOf produces for an item
                                            // with vehicle id 17.
                                            Item items2 = hashMap.get(str.substring(2, str.length()));
                                            if (items2 == null) continue;
                                            items2.setLevel(selectedItem.getLevel());
                                            items2.setSelected(selectedItem.isSelected());
                                            items2.setExpanded2(selectedItem.isExpanded2());
                                            items2.setTitle(selectedItem.getTitle());
                                            items2.setSubtitle(selectedItem.getSubtitle());
                                        }

                                    }
                                } catch (Exception e) {
                                    e.getMessage();
                                }

                                // finalItems holds one fetched item per distinct vehicle id, in
                                // map order; the steps below write state onto these same objects.
                                List<Item> finalItems = new ArrayList<>(hashMap.values());

                                for (int v = 0; v < treeItems.size(); v++) {

                                    // Only group rows for which isExpanded() is false are processed. Their
                                    // whole subtree is marked selected and disabled, and state is
                                    // copied from matching direct children onto the fetched items.
                                    // The tail of each vehicle title must parse as an integer
                                    // here.
                                    if (treeItems.get(v).getTitle().substring(0, 1).equalsIgnoreCase("G") && !treeItems.get(v).isExpanded()) {
                                        // Marks every node under the group as selected and
                                        // disabled. The children it meets are collected into
                                        // childItems only if an earlier call left that list
                                        // non-null.
                                        applyChildFlags(treeItems.get(v).getChildren(), true, false);

                                        // Integer.valueOf is compared with the int id, so both are
                                        // unboxed and the test is numeric: title tails "07" and
                                        // "7" both match vehicle id 7.
                                        for (int i = 0; i < finalItems.size(); i++) {

                                            if (treeItems.get(v).getChildren() != null)
                                                for (int y = 0; y < treeItems.get(v).getChildren().size(); y++) {

                                                    String s = ((Item) treeItems.get(v).getChildren().get(y)).getTitle();
                                                    int vehicleId = finalItems.get(i).getVehicleId();
                                                    if (s.substring(0, 1).equalsIgnoreCase("V") && Integer.valueOf(s.substring(2, s.length())) == vehicleId) {
                                                        finalItems.get(i).setLevel(((Item) treeItems.get(v).getChildren().get(y)).getLevel());
                                                        finalItems.get(i).setSelected(((Item) treeItems.get(v).getChildren().get(y)).isSelected());
                                                        finalItems.get(i).setExpanded2(((Item) treeItems.get(v).getChildren().get(y)).isExpanded2());
                                                        finalItems.get(i).setTitle(((Item) treeItems.get(v).getChildren().get(y)).getTitle());
                                                        finalItems.get(i).setSubtitle(((Item) treeItems.get(v).getChildren().get(y)).getSubtitle());
                                                    }

                                                }

                                        }


                                    }
                                }
                                // childItems entries are matched in the same way and applied after
                                // the group children, so where both match, childItems sets the
                                // final state.
                                if (childItems != null && childItems.size() > 0) {
                                    for (int y = 0; y < finalItems.size(); y++) {
                                        for (int t = 0; t < childItems.size(); t++) {
                                            String v = childItems.get(t).getTitle();
                                            int vehicleId = finalItems.get(y).getVehicleId();
                                            if (v.substring(0, 1).equalsIgnoreCase("V") && Integer.valueOf(v.substring(2, v.length())) == vehicleId) {
                                                finalItems.get(y).setLevel(childItems.get(t).getLevel());
                                                finalItems.get(y).setSelected(childItems.get(t).isSelected());
                                                finalItems.get(y).setExpanded2(childItems.get(t).isExpanded2());
                                                finalItems.get(y).setTitle(childItems.get(t).getTitle());
                                                finalItems.get(y).setSubtitle(childItems.get(t).getSubtitle());

                                            }
                                        }
                                    }

                                }

                                // The map is rebuilt from finalItems, whose ids are already
                                // distinct, so it holds the same items as finalItems.
                                HashMap<String, Item> hashMap1 = new HashMap<>();
                                for (Item s : finalItems) {
                                    if (s != null && s.getVehicleId() != null) {
                                        hashMap1.put(String.valueOf(s.getVehicleId()), s);
                                    }
                                }
                                // w tracks the index because the loop is a for-each. set does not
                                // change the list's structure, so it does not trigger a
                                // ConcurrentModificationException. A row whose id the response
                                // lacks stays as it is.
                                int w = 0;
                                for (Item selectedItem : treeItems) {
                                    String str2 = selectedItem.getTitle();
                                    if (str2.substring(0, 1).equalsIgnoreCase("V")) {
                                        // Each vehicle row is replaced by the fetched item whose
                                        // id appears in its title, and that item takes the old
                                        // row's parent if there was one. Fetched items whose id
                                        // matches no row are not inserted anywhere.
                                        Item items2 = hashMap1.getOrDefault(str2.substring(2, str2.length()), selectedItem);
                                        if (selectedItem.getParent() != null) {
                                            items2.setParent(selectedItem.getParent());
                                        }
                                        treeItems.set(w, items2);
                                    } else {
                                        // A group row with children gets Children2 refreshed to a
                                        // new ArrayList of its current children; the set call
                                        // writes the same object back to its own index.
                                        if (selectedItem.getChildren() != null) {
                                            List children2 = selectedItem.getChildren();

                                            selectedItem.setChildren2(new ArrayList<>(children2));

                                            treeItems.set(w, selectedItem);
                                        }
                                    }
                                    w++;
                                }

                                // After the swap, every row, row 0 included, is checked and
                                // locked.
                                for (Item selectedItem : treeItems) {
                                    selectedItem.setEnabled(false);
                                    selectedItem.setSelected(true);
                                }

                                // Inside row 0's children, each grandchild entry is swapped for
                                // the treeItems row with the same title, so tree nodes and list
                                // rows share objects two levels down; deeper levels are not
                                // visited. set does not change the list's structure, so the
                                // for-each keeps going.
                                List<MultiLevelNode> children = treeItems.get(0).getChildren();

                                for (Item child : (List<Item>) (List) children) {
                                    List<MultiLevelNode> children1 = child.getChildren();
                                    if (children1 != null && children1.size() > 0) {
                                        int v = 0;
                                        for (Item children2 : (List<Item>) (List) children1) {
                                            for (Item selectedItem : treeItems) {
                                                if (selectedItem.getTitle().equalsIgnoreCase(children2.getTitle())) {
                                                    children1.set(v, selectedItem);
                                                }
                                            }
                                            v++;
                                        }
                                    }
                                }

                                // selectedItems ends up holding every fetched item that has an id,
                                // whether selected or not.
                                if (selectedItems.size() > 0) {
                                    selectedItems.clear();
                                }

                                selectedItems.addAll(finalItems);

                                // publishSelectedVehicles reads treeItems only after the swaps
                                // above, so formData receives the fetched objects.
                                treeAdapter.notifyDataSetChanged();
                                publishSelectedVehicles();
                                LoadingDialog.dismiss();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // This path runs on the callback's own thread. It checks and locks row 0's
                    // subtree while collecting its descendants into a fresh childItems, then pairs
                    // the fetched items with those descendants by index.
                    try {
                        List<Item> vehicleList1 = Arrays.asList(new Gson().fromJson(response, Item[].class));
                        if (treeItems != null && treeItems.size() > 0) {
                            if (treeItems.get(0).getChildren() != null && treeItems.get(0).getChildren().size() > 0) {
                                childItems = new ArrayList<>();
                                // For row 0 children [G1(V1, V2), G2(V3)], childItems becomes [V1,
                                // V2, V3]. The direct children G1 and G2 are not collected, only
                                // what lies below them.
                                applyChildFlags(treeItems.get(0).getChildren(), true, false);
                                if (selectedItems.size() > 0) {
                                    selectedItems.clear();
                                }
                                // The pairing needs equal sizes. With 3 fetched items and 3
                                // collected descendants, each item is copied index to index; with
                                // 4 against 3, the ERROR toast is shown and selectedItems stays
                                // empty, since it was cleared above. On this path the fetched
                                // items are not put into treeItems; only selectedItems receives
                                // them.
                                if (vehicleList1.size() == childItems.size()) {
                                    for (int i = 0; i < vehicleList1.size(); i++) {
                                        Item items1 = childItems.get(i);
                                        Item items2 = vehicleList1.get(i);
                                        if (items1 != null && items1.getTitle() != null) {
                                            items2.setTitle(items1.getTitle());
                                        }
                                        if (items1 != null && items1.getSubtitle() != null) {
                                            items2.setSubtitle(items1.getSubtitle());
                                        }
                                        if (items1 != null && items1.getParent() != null) {
                                            items2.setParent(items1.getParent());
                                        }
                                        if (items1 != null) {
                                            items2.setLevel(items1.getLevel());
                                        }
                                        if (items1 != null) {
                                            items2.setPosition(items1.getPosition());
                                        }
                                        if (items1 != null) {
                                            items2.setExpanded(items1.isExpanded());
                                        }
                                        if (items1 != null) {
                                            items2.setExpanded2(items1.isExpanded2());
                                        }
                                        if (items1 != null) {
                                            items2.setSelected(items1.isSelected());
                                        }

                                        // set is allowed on the fixed-size list and stores the
                                        // same object back, so selectedItems receives the item
                                        // that was already updated in place.
                                        vehicleList1.set(i, items2);
                                        selectedItems.add(vehicleList1.get(i));
                                    }

                                } else {
                                    Toast.makeText(activity, "ERROR", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Dismissal and publishing come after the try, so they run even when decoding
                    // or pairing threw.
                    LoadingDialog.dismiss();
                    publishSelectedVehicles();

                }

            }
        });
    }

    /**
     * Fetch-and-merge for the flat vehicle list, called from bindVehicleList with allItems and
     * "vehicle". It follows the same steps as onGroupItemSelected, but copies state from selected
     * itself rather than from a row looked up by position. It ends with an adapter refresh and
     * does not publish.
     */
    private void onVehicleSelected(final Item selected, final List<Item> treeItems, final String type) {
        LoadingDialog.show(activity);
        ApiClient.getVehicles(selected.getTitle(), new StringResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                try {
                    LoadingDialog.dismiss();
                    Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                LoadingDialog.dismiss();
                try {

                    List<Item> vehicleList1 = Arrays.asList(new Gson().fromJson(response, Item[].class));

                    for (int t = 0; t < vehicleList1.size(); t++) {
                        vehicleList1.get(t).setLevel(selected.getLevel());
                    }

                    if (selected != null && selected.getChildren() != null && type.equalsIgnoreCase("grope")) {
                        List<MultiLevelNode> localChildren = selected.getChildren();
                        if (localChildren.size() == vehicleList1.size()) {
                            for (int t = 0; t < vehicleList1.size(); t++) {
                                vehicleList1.get(t).setSubtitle(((Item) localChildren.get(t)).getSubtitle());
                                vehicleList1.get(t).setTitle(((Item) localChildren.get(t)).getTitle());
                                vehicleList1.get(t).setSelected(((Item) localChildren.get(t)).isSelected());
                                vehicleList1.get(t).setExpanded2(((Item) localChildren.get(t)).isExpanded2());
                                vehicleList1.get(t).setParent(selected);
                            }
                        }
                    } else {
                        // With type "vehicle", the first fetched item takes the clicked item's
                        // title, subtitle and flags, so the title-based replacement below finds
                        // the row it came from.
                        if (selected != null && type.equalsIgnoreCase("vehicle") && vehicleList1.size() > 0) {
                            vehicleList1.get(0).setSubtitle(selected.getSubtitle());
                            vehicleList1.get(0).setTitle(selected.getTitle());
                            vehicleList1.get(0).setSelected(selected.isSelected());
                            vehicleList1.get(0).setExpanded2(selected.isExpanded2());

                        }
                    }
                    if (type.equalsIgnoreCase("grope")) {
                        if (selected.isSelected()) {
                            for (int t = 0; t < vehicleList1.size(); t++) {
                                vehicleList1.get(t).setSelected(true);
                            }
                        } else {
                            for (int t = 0; t < vehicleList1.size(); t++) {
                                vehicleList1.get(t).setSelected(false);
                            }
                        }
                    } else if (vehicleList1.size() > 0) {
                        // Unchecking sets the first fetched item to unchecked and re-enables the
                        // clicked item itself.
                        if (selected.isSelected()) {
                            vehicleList1.get(0).setSelected(true);
                        } else {
                            vehicleList1.get(0).setSelected(false);
                            selected.setEnabled(true);
                        }
                    }

                    // selected gets the fetched items through both addChildren and a separate ArrayList
                    // copy in Children2. The repeated calls write the same values again.
                    if (selected != null && selected.getChildren() != null && type.equalsIgnoreCase("grope")) {
                        selected.addChildren((List) vehicleList1);
                        ArrayList finalDefaultVehicleList = new ArrayList<>(vehicleList1);
                        selected.setChildren2(finalDefaultVehicleList);
                        selected.setChildren2(finalDefaultVehicleList);
                        selected.addChildren((List) vehicleList1);

                    }

                    // Rows titled like a fetched item are replaced by it, keeping the old row's
                    // parent. After this step, the tree row and the entry the flat list holds for
                    // the same vehicle are different objects.
                    for (int i = 0; i < vehicleList1.size(); i++) {
                        for (int y = 0; y < treeItems.size(); y++) {
                            if (vehicleList1.get(i).getTitle().equalsIgnoreCase(treeItems.get(y).getTitle())) {
                                if (treeItems.get(y).getParent() != null)
                                    vehicleList1.get(i).setParent(treeItems.get(y).getParent());

                                treeItems.set(y, vehicleList1.get(i));
                            }

                        }

                    }
                    // The parent's check state is recomputed from its Children2, with the same
                    // three cases as in onGroupItemSelected: all matched and selected, some, or
                    // none.
                    if (type.equalsIgnoreCase("vehicle")) {
                        if (selected.getParent() != null) {
                            for (int i = 0; i < treeItems.size(); i++) {
                                if (selected.getTitle().equalsIgnoreCase(treeItems.get(i).getTitle())) {
                                    if (selected.getParent() != null && selected.getParent().getChildren2() != null && selected.getParent().getChildren2().size() > 0) {
                                        int count = 0;
                                        for (int p = 0; p < selected.getParent().getChildren2().size(); p++) {
                                            for (int q = 0; q < treeItems.size(); q++) {


                                                if (((Item) selected.getParent().getChildren2().get(p)).getTitle().equalsIgnoreCase(treeItems.get(q).getTitle()) && treeItems.get(q).isSelected()) {
                                                    count++;
                                                }
                                            }
                                        }
                                        if (count == selected.getParent().getChildren2().size()) {
                                            selected.getParent().setEnabled(false);
                                            selected.getParent().setSelected(true);
                                            for (int z = 0; z < treeItems.size(); z++) {
                                                if (selected.getParent().getTitle().equalsIgnoreCase(treeItems.get(z).getTitle())) {
                                                    treeItems.get(z).setEnabled(false);
                                                    treeItems.get(z).setSelected(true);
                                                }
                                            }

                                        } else if (count > 0) {
                                            selected.getParent().setEnabled(true);
                                            selected.getParent().setSelected(false);
                                            for (int z = 0; z < treeItems.size(); z++) {
                                                if (selected.getParent().getTitle().equalsIgnoreCase(treeItems.get(z).getTitle())) {
                                                    treeItems.get(z).setEnabled(true);
                                                    treeItems.get(z).setSelected(false);
                                                }
                                            }
                                        } else {
                                            selected.getParent().setEnabled(false);
                                            selected.getParent().setSelected(false);
                                            for (int z = 0; z < treeItems.size(); z++) {
                                                if (selected.getParent().getTitle().equalsIgnoreCase(treeItems.get(z).getTitle())) {
                                                    treeItems.get(z).setEnabled(false);
                                                    treeItems.get(z).setSelected(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (type.equalsIgnoreCase("grope")) {
                        if (selected.isEnabled()) {
                            selected.setEnabled(false);
                            for (int z = 0; z < treeItems.size(); z++) {
                                if (selected.getTitle().equalsIgnoreCase(treeItems.get(z).getTitle())) {
                                    treeItems.get(z).setEnabled(false);
                                }
                            }
                        }
                    }

                    // Row 0 is checked and locked only if every row from 1 onward is checked;
                    // otherwise it is unchecked and enabled.
                    boolean all = false;
                    for (int i = 1; i < treeItems.size(); i++) {
                        if (!treeItems.get(i).isSelected()) {
                            all = false;
                            break;
                        }
                        all = true;
                    }
                    if (all) {
                        treeItems.get(0).setEnabled(false);
                        treeItems.get(0).setSelected(true);
                    } else {
                        treeItems.get(0).setEnabled(true);
                        treeItems.get(0).setSelected(false);
                    }

                    // Selected items titled with "V" are added and then deduplicated by vehicle
                    // id, with the later entry winning.
                    for (int h = 0; h < vehicleList1.size(); h++) {
                        if (vehicleList1.get(h).isSelected() && vehicleList1.get(h).getTitle().substring(0, 1).equalsIgnoreCase("V")) {
                            selectedItems.add(vehicleList1.get(h));
                        }


                    }
                    HashMap<String, Item> hashMap = new HashMap<>();
                    for (Item s : selectedItems) {
                        if (s != null && s.getVehicleId() != null) {
                            hashMap.put(String.valueOf(s.getVehicleId()), s);
                        }

                    }

                    selectedItems.clear();
                    selectedItems.addAll(hashMap.values());


                    // No publishSelectedVehicles call follows here, because the list callback
                    // already published before this request returned.
                    treeAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Parses the tree JSON only while treeItems is null, so later calls with cached data just
     * reapply the view settings. The adapter is created once and wired so that checks on row 0 go
     * to loadGroupVehicles or clearSelections, and checks on other rows go to onGroupItemSelected
     * or updateTreeAfterClick.
     */
    private void setupTree(String jsonData) {
        try {
            if (allItems == null) {
                allItems = new ArrayList<>();
            }
            if (visibleItems == null) {
                visibleItems = new ArrayList<>();
            }
            if (treeItems == null) {
                // Wrap the response in a synthetic root node
                JSONObject holderRoot = new JSONObject(jsonData);
                JSONObject holder = new JSONObject();
                JSONArray childItems = new JSONArray();
                childItems.put(holderRoot);
                holder.put("Childs", childItems);
                holder.put("ID", "0");
                holder.put("Name", "o0");
                holder.put("VehicleStatus", "0");

                // The result is a one-element list holding the server's root object as a level 0
                // Item. If parsing failed, null comes back, and the size check below skips
                // prepareVehicles.
                List<Item> tree = (List<Item>) parseTreeNodes(holder, 0);
                treeItems = tree;
                // allItems points at the very same list, so the flat-list handlers that receive
                // allItems edit the tree rows.
                allItems = tree;
                if (treeItems != null && treeItems.size() > 0) {
                    prepareVehicles(treeItems);
                }
            }
            // The dialog is dismissed on both the cached and the fetched path; fetchTree does not
            // show it itself.
            LoadingDialog.dismiss();
            // refreshVehicles sets treeAdapter to null, so each refresh builds a new adapter on
            // the new treeItems; otherwise the existing adapter is kept.
            if (treeAdapter == null) {
                treeAdapter = new GroupedVehicleAdapter(activity, treeItems, treeView, new GroupedVehicleAdapter.OnItemCheckedListener() {
                    @Override
                    public void onItemChecked(Item item, int position, boolean isChecked, String type) {
                        if (!isChecked) {
                            if (position == 0) {
                                clearSelections(item);
                            } else {
                                // Unchecking a row other than row 0 updates the tree locally,
                                // without a request.
                                updateTreeAfterClick(item, treeItems, type);
                            }
                        } else {
                            if (position == 0) {
                                loadGroupVehicles(item, treeItems);
                            } else {
                                onGroupItemSelected(item, treeItems, position, type);
                            }
                        }

                        // Runs right away, before the request started above returns. It reflects
                        // the toggle; the callback publishes again once it has changed the rows.
                        publishSelectedVehicles();
                    }
                });
                treeView.setAdapter(treeAdapter);
                // openTill is called only for rows whose title starts with "G". Every title must be at
                // least one character long here, and only JSONException is caught by this method.
                for (int i = 0; i < treeItems.size(); i++) {
                    String str = treeItems.get(i).getTitle();

                    if (str.substring(0, 1).equalsIgnoreCase("G")) {
                        treeView.openTill(i);
                    }
                }
            }
            // These three settings are applied again on each call, whether or not the adapter was
            // just built.
            treeView.setToggleItemOnClick(false);
            treeView.setAccordion(false);
            treeView.scrollToPosition(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the "Childs" array of jsonObject into Item nodes at the given level, recursing with
     * level + 1 for any child whose "Childs" array is non-empty. Each node takes "ID" as its
     * title, "Name" as its subtitle and "VehicleStatus", starts with Expanded2 true, and gets as
     * its parent an Item that Gson decodes from jsonObject. That parent is a separate object from
     * the node built for the same JSON one level up. Any exception, such as a missing key, is
     * printed, and the whole call returns null.
     */
    private List<?> parseTreeNodes(JSONObject jsonObject, int level) {
        try {
            List<?> items = new ArrayList<>();
            Item parent = null;

            if (jsonObject != null) {
                Gson parser = new Gson();

                parent = parser.fromJson(String.valueOf(jsonObject), Item.class);
            }
            JSONArray jsonArray = jsonObject.getJSONArray("Childs");

            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject objectInArray = jsonArray.getJSONObject(i);
                Item node;
                // A "Childs" key that is present but null or empty gives a node with no children,
                // the same as a leaf; both branches set the same fields.
                if (objectInArray.has("Childs") && !objectInArray.isNull("Childs")) {
                    // For a holder with Childs [R], where R's Childs are [A, B] and A's Childs is
                    // empty, this returns [R at level 0]. R holds A and B at level 1, and A has no
                    // children.
                    node = new Item(level);
                    if (objectInArray.getJSONArray("Childs").length() > 0) {
                        node.addChildren((List) parseTreeNodes(objectInArray, level + 1));
                    }

                    node.setSubtitle((objectInArray.getString("Name")));
                    node.setTitle(objectInArray.getString("ID"));
                    node.setVehicleStatus(objectInArray.getString("VehicleStatus"));
                    node.setExpanded2(true);
                    node.setParent(parent);
                } else {
                    node = new Item(level);
                    node.setSubtitle((objectInArray.getString("Name")));
                    node.setTitle(objectInArray.getString("ID"));
                    node.setVehicleStatus(objectInArray.getString("VehicleStatus"));
                    node.setExpanded2(true);
                    node.setParent(parent);
                }
                ((List<Item>) items).add(node);
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A non-blank query switches to list mode. flatItems is rebuilt from the top-level rows of
     * treeItems whose title starts with "V", replacing what prepareVehicles put there, and the
     * list shows those whose subtitle contains the query. The match is case-sensitive and uses the
     * untrimmed query: subtitle "Truck 12" matches "12" and " 12" but not "truck". A blank query
     * returns to tree mode and binds all of flatItems.
     */
    private void filterBySearch(String query) {
        List<Item> filteredVehicles = new ArrayList<>();
        if (!TextUtils.isEmpty(query.trim())) {
            setTreeVisible(false);
            flatItems.clear();
            flatItems.addAll(filterVehicleItems(treeItems));

            for (Item vehicle : flatItems) {
                if (vehicle.getSubtitle().contains(query)) {
                    filteredVehicles.add(vehicle);
                }
            }
            bindVehicleList(filteredVehicles);
        } else {
            setTreeVisible(true);
            flatItems.clear();
            flatItems.addAll(filterVehicleItems(treeItems));
            bindVehicleList(flatItems);
        }
    }

    /**
     * Runs when row 0 is unchecked. On the isExpanded() path every row is cleared and disabled. allItems is
     * the same list as treeItems after setupTree, so the second loop repeats the first. Otherwise
     * the subtree is unselected and disabled through a fresh childItems.
     */
    private void clearSelections(Item selected) {
        try {
            if (treeItems != null) {
                if (selected.isExpanded()) {
                    for (int n = 0; n < treeItems.size(); n++) {
                        treeItems.get(n).setSelected(false);
                        treeItems.get(n).setEnabled(false);
                    }

                    for (int n = 0; n < allItems.size(); n++) {
                        allItems.get(n).setSelected(false);
                        allItems.get(n).setEnabled(false);
                    }

                } else {
                    if (treeItems != null && treeItems.size() > 0) {
                        if (treeItems.get(0).getChildren() != null && treeItems.get(0).getChildren().size() > 0) {
                            childItems = new ArrayList<>();
                            // Unchecks and locks row 0's whole subtree. The descendants are also
                            // gathered into the new childItems, which the expanded path of
                            // loadGroupVehicles reads later.
                            applyChildFlags(treeItems.get(0).getChildren(), false, false);
                        }
                    }
                }
            }
            // selectedItems is emptied on both paths. Publishing is left to the adapter listener,
            // which calls publishSelectedVehicles right after this returns.
            if (selectedItems.size() > 0) {
                selectedItems.clear();
            }
            treeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Handles unchecking a tree row other than row 0, with no request. For key "grope" it unchecks
     * the group's children, swaps them into items by title and removes them from selectedItems.
     * For "vehicle" it swaps the row in and recomputes its parent group. Both paths then recompute
     * row 0; any other key returns before the adapter is notified.
     */
    private void updateTreeAfterClick(Item selected, List<Item> items, String key) {
        RecyclerView.Adapter adapter;

        try {
            if (selected != null && key.equalsIgnoreCase("grope")) {
                if (selected.getChildren() != null) {
                    List<MultiLevelNode> localSelectedChildList = selected.getChildren();
                    for (int k = 0; k < localSelectedChildList.size(); k++) {
                        ((Item) localSelectedChildList.get(k)).setSelected(false);
                    }

                    // Children2 gets a new ArrayList of the now unchecked children, and
                    // addChildren is given that same copy, which the replacement loop below also
                    // reads.
                    ArrayList finalDLocalSelectedChildList = new ArrayList<>(localSelectedChildList);
                    selected.setChildren2(finalDLocalSelectedChildList);

                    selected.addChildren(finalDLocalSelectedChildList);
                    selected.setChildren2(finalDLocalSelectedChildList);


                    // Each row in items whose title matches a child is replaced by that child
                    // object, so list rows and tree children share objects.
                    for (int i = 0; i < selected.getChildren2().size(); i++) {
                        for (int j = 0; j < items.size(); j++) {
                            if (((Item) selected.getChildren2().get(i)).getTitle().equalsIgnoreCase(items.get(j).getTitle())) {
                                items.set(j, (Item) selected.getChildren2().get(i));
                            }
                        }
                    }
                }

                // Entries of selectedItems titled like one of the group's children are removed.
                if (selected.getChildren() != null && selected.getChildren().size() > 0) {
                    List<MultiLevelNode> children1 = selected.getChildren();
                    for (int y = 0; y < children1.size(); y++) {
                        for (int n = 0; n < selectedItems.size(); n++) {
                            if (((Item) children1.get(y)).getTitle().equalsIgnoreCase(selectedItems.get(n).getTitle())) {
                                selectedItems.remove(n);
                            }
                        }
                    }

                }

                if (items == null) {
                    return;
                }
                // Row 0 is derived from rows 1 and up. With 4 rows and 3 checked, innerCount 3
                // equals size - 1, and row 0 is checked and locked; with 1 checked it is unchecked
                // and enabled; with 0 it is unchecked and locked. A list holding only row 0 gives
                // 0 == 0 and so counts as all checked, unlike the all loop in the fetch handlers.
                int innerCount = 0;
                for (int a = 1; a < items.size(); a++) {
                    if (items.get(a).isSelected()) {
                        innerCount++;
                    }
                }

                if (innerCount == items.size() - 1) {
                    items.get(0).setEnabled(false);
                    items.get(0).setSelected(true);
                } else {
                    if (innerCount > 0) {
                        items.get(0).setEnabled(true);
                        items.get(0).setSelected(false);
                    } else {
                        items.get(0).setEnabled(false);
                        items.get(0).setSelected(false);
                    }
                }
                adapter = treeAdapter;
            } else if (key.equalsIgnoreCase("vehicle")) {
                // The row titled like selected is replaced by selected itself.
                for (int n = 0; n < items.size(); n++) {
                    if (selected != null && selected.getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                        items.set(n, selected);
                    }
                }
                // m records whether a checked sibling has been seen. It is declared outside the
                // loop over rows, so a checked sibling found while visiting one row still counts
                // for later rows.
                int m = 0;
                for (int n = 0; n < items.size(); n++) {

                    // For the row that is selected's parent, its Children2 entries are matched to
                    // rows by title. A checked match under that parent unchecks and enables the
                    // parent; if none has been found by the last entry, the parent is unchecked
                    // and locked. With Children2 [A, B], a checked A leaves the parent enabled,
                    // and with neither checked the parent is locked when B, the last entry, is
                    // reached. The parent is never checked on this path.
                    if (selected != null && selected.getParent() != null && selected.getParent().getTitle() != null) {

                        if (selected.getParent().getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                            if (selected.getParent().getChildren2() != null && selected.getParent().getChildren2().size() > 0) {

                                for (int g = 0; g < (selected.getParent().getChildren2().size()); g++) {
                                    for (int h = 0; h < items.size(); h++) {
                                        if (((Item) selected.getParent().getChildren2().get(g)).getTitle().equalsIgnoreCase(items.get(h).getTitle())) {
                                            if (items.get(h).isSelected()) {
                                                if (items.get(h).getParent().getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                                                    items.get(n).setSelected(false);
                                                    items.get(n).setEnabled(true);
                                                }
                                                m = 1;
                                            } else {
                                                if (m == 0 && g == selected.getParent().getChildren2().size() - 1) {
                                                    if (items.get(h).getParent().getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                                                        items.get(n).setSelected(false);
                                                        items.get(n).setEnabled(false);
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                int innerCount = 0;
                for (int x = 1; x < items.size(); x++) {
                    if (items.get(x).isSelected()) {
                        innerCount++;
                    }
                }

                if (innerCount == items.size() - 1) {
                    items.get(0).setEnabled(false);
                    items.get(0).setSelected(true);
                } else {
                    if (innerCount > 0) {
                        items.get(0).setEnabled(true);
                        items.get(0).setSelected(false);
                    } else {
                        items.get(0).setEnabled(false);
                        items.get(0).setSelected(false);
                    }
                }

                // selected is removed from selectedItems by title.
                for (int k = 0; k < selectedItems.size(); k++) {
                    if (selected != null && selected.getTitle().equalsIgnoreCase(selectedItems.get(k).getTitle())) {
                        selectedItems.remove(k);
                    }
                }

                // Last, selected replaces the same-titled entry in its parent row's children list,
                // so the tree node and the list row are the same object.
                if (selected != null && selected.getParent() != null) {
                    for (int i = 0; i < items.size(); i++) {
                        if (selected.getParent().getTitle().equalsIgnoreCase(items.get(i).getTitle())) {
                            if (items.get(i) != null && items.get(i).getChildren() != null && items.get(i).getChildren().size() > 0) {

                                for (int d = 0; d < items.get(i).getChildren().size(); d++) {
                                    List<MultiLevelNode> children = items.get(i).getChildren();
                                    if (selected.getTitle().equalsIgnoreCase(((Item) children.get(d)).getTitle())) {
                                        children.set(d, selected);

                                    }
                                }
                            }
                        }
                    }
                }
                adapter = treeAdapter;
            } else {
                return;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as updateTreeAfterClick, applied to an uncheck in the flat vehicle list.
     * bindVehicleList calls it with allItems and "vehicle", so only the vehicle branch runs from
     * there.
     */
    private void updateTreeAfterUnselect(Item selected, List<Item> items, String key) {
        RecyclerView.Adapter adapter;
        try {
            // The group branch unchecks the children, swaps them into items and removes them from
            // selectedItems, as in updateTreeAfterClick.
            if (selected != null && key.equalsIgnoreCase("grope")) {
                if (selected.getChildren() != null) {
                    List<MultiLevelNode> localSelectedChildList = selected.getChildren();
                    for (int k = 0; k < localSelectedChildList.size(); k++) {
                        ((Item) localSelectedChildList.get(k)).setSelected(false);
                    }

                    ArrayList finalDLocalSelectedChildList = new ArrayList<>(localSelectedChildList);
                    selected.setChildren2(finalDLocalSelectedChildList);

                    selected.addChildren(finalDLocalSelectedChildList);
                    selected.setChildren2(finalDLocalSelectedChildList);


                    for (int i = 0; i < selected.getChildren2().size(); i++) {
                        for (int j = 0; j < items.size(); j++) {
                            if (((Item) selected.getChildren2().get(i)).getTitle().equalsIgnoreCase(items.get(j).getTitle())) {
                                items.set(j, (Item) selected.getChildren2().get(i));
                            }
                        }
                    }
                }

                if (selected.getChildren() != null && selected.getChildren().size() > 0) {
                    List<MultiLevelNode> children1 = selected.getChildren();
                    for (int y = 0; y < children1.size(); y++) {
                        for (int n = 0; n < selectedItems.size(); n++) {
                            if (((Item) children1.get(y)).getTitle().equalsIgnoreCase(selectedItems.get(n).getTitle())) {
                                selectedItems.remove(n);
                            }
                        }
                    }

                }

                if (items == null) {
                    return;
                }
                int innerCount = 0;
                for (int a = 1; a < items.size(); a++) {
                    if (items.get(a).isSelected()) {
                        innerCount++;
                    }
                }

                // The same three-way rule for row 0: all rows from 1 on checked, some checked, or
                // none checked.
                if (innerCount == items.size() - 1) {
                    items.get(0).setEnabled(false);
                    items.get(0).setSelected(true);
                } else {
                    if (innerCount > 0) {
                        items.get(0).setEnabled(true);
                        items.get(0).setSelected(false);
                    } else {
                        items.get(0).setEnabled(false);
                        items.get(0).setSelected(false);
                    }
                }
                adapter = treeAdapter;
            } else if (key.equalsIgnoreCase("vehicle")) {
                for (int n = 0; n < items.size(); n++) {
                    if (selected != null && selected.getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                        items.set(n, selected);
                    }
                }
                int m = 0;
                // The parent row is unchecked and enabled once a checked sibling is seen, and
                // unchecked and locked if none is found by the last Children2 entry.
                for (int n = 0; n < items.size(); n++) {

                    if (selected != null && selected.getParent() != null && selected.getParent().getTitle() != null) {

                        if (selected.getParent().getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                            if (selected.getParent().getChildren2() != null && selected.getParent().getChildren2().size() > 0) {

                                for (int g = 0; g < (selected.getParent().getChildren2().size()); g++) {
                                    for (int h = 0; h < items.size(); h++) {
                                        if (((Item) selected.getParent().getChildren2().get(g)).getTitle().equalsIgnoreCase(items.get(h).getTitle())) {
                                            if (items.get(h).isSelected()) {
                                                if (items.get(h).getParent().getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                                                    items.get(n).setSelected(false);
                                                    items.get(n).setEnabled(true);
                                                }
                                                m = 1;
                                            } else {
                                                if (m == 0 && g == selected.getParent().getChildren2().size() - 1) {
                                                    if (items.get(h).getParent().getTitle().equalsIgnoreCase(items.get(n).getTitle())) {
                                                        items.get(n).setSelected(false);
                                                        items.get(n).setEnabled(false);
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                int innerCount = 0;
                for (int x = 1; x < items.size(); x++) {
                    if (items.get(x).isSelected()) {
                        innerCount++;
                    }
                }

                if (innerCount == items.size() - 1) {
                    items.get(0).setEnabled(false);
                    items.get(0).setSelected(true);
                } else {
                    if (innerCount > 0) {
                        items.get(0).setEnabled(true);
                        items.get(0).setSelected(false);
                    } else {
                        items.get(0).setEnabled(false);
                        items.get(0).setSelected(false);
                    }
                }

                // The unchecked vehicle leaves selectedItems; the entry is matched by title, not
                // by vehicle id.
                for (int k = 0; k < selectedItems.size(); k++) {
                    if (selected != null && selected.getTitle().equalsIgnoreCase(selectedItems.get(k).getTitle())) {
                        selectedItems.remove(k);
                    }
                }

                // The parent's children list is made to hold selected itself, so later tree checks
                // see the unchecked object.
                if (selected != null && selected.getParent() != null) {
                    for (int i = 0; i < items.size(); i++) {
                        if (selected.getParent().getTitle().equalsIgnoreCase(items.get(i).getTitle())) {
                            if (items.get(i) != null && items.get(i).getChildren() != null && items.get(i).getChildren().size() > 0) {

                                for (int d = 0; d < items.get(i).getChildren().size(); d++) {
                                    List<MultiLevelNode> children = items.get(i).getChildren();
                                    if (selected.getTitle().equalsIgnoreCase(((Item) children.get(d)).getTitle())) {
                                        children.set(d, selected);

                                    }
                                }
                            }
                        }
                    }
                }
                adapter = treeAdapter;
            } else {
                return;

            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point for reloading. It drops treeItems, allItems and the adapter, clears the
     * cached tree string, shows the tree view, and fetches again for the status in formData, using
     * the all label when that status is null. flatItems and selectedItems are not reset here. The
     * views must already exist; otherwise the first view call throws and the exception is dropped.
     */
    public void refreshVehicles() {
        try {
            String status = AddReportsSingleActivity.formData.getStatus();
            allItems = null;
            visibleItems = null;
            treeItems = null;
            if (treeAdapter != null) {
                treeAdapter = null;
            }
            searchView.clearFocus();
            vehicleRecycler.setVisibility(View.GONE);
            treeView.setVisibility(View.VISIBLE);
            // Clearing the cached string is what makes fetchTree go to the network instead of
            // reusing the old tree.
            SessionStore.getInstance().clearToken();
            fetchTree(toStatusCode(status == null ? activity.getString(R.string.all) : status));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    protected void setupSearchView() {
        searchView.setQueryHint(getString(R.string.search));
        // The new Handler binds to the calling thread's looper. After 100 ms the search view is
        // expanded through runOnUiThread, so the field opens without a tap.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        searchView.setIconified(false);
                    }
                });
            }
        }, 100);

        searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setBackgroundColor(Color.WHITE);
        searchText.setTextColor(Color.BLACK);
        searchText.setDropDownBackgroundResource(android.R.color.white);
        // Suggestions open after one typed character.
        searchText.setThreshold(1);

        // The drop-down is sized to leave equal margins on both sides. On a display 1080 pixels
        // wide, with the anchor at x = 40 and no horizontal offset, the width is 1080 - 2 × 40 =
        // 1000.
        View view = searchView.findViewById(searchText.getDropDownAnchor());
        if (view != null) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int[] locationOnScreen = new int[2];
                    view.getLocationOnScreen(locationOnScreen);

                    int anchorLeft = locationOnScreen[0];
                    int screenWidth = 0;

                    int leftMargin = anchorLeft + searchText.getDropDownHorizontalOffset();

                    Rect visibleFrame = new Rect();
                    getActivity().getWindowManager().getDefaultDisplay().getRectSize(visibleFrame);
                    screenWidth = visibleFrame.width();

                    int width = screenWidth - leftMargin * 2;

                    searchText.setDropDownWidth(width);

                }
            });
        }

        searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Picking a suggestion writes it into the field as text.
                String selectedItem = (String) parent.getItemAtPosition(position);
                searchText.setText(String.format(Locale.getDefault(), "%s", selectedItem));

                TextUtils.isEmpty(selectedItem.trim());
            }
        });

        // Each text change filters the list, and a submit also hides the keyboard first. Returning
        // false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                filterBySearch(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                if (searchView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    filterBySearch(s);
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is taken here, before onCreateView, because initViews, fetchTree and
        // toStatusCode all use it.
        activity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: initViews finds the views and creates flatItems, setupSearchView
        // needs searchView, and only then is the tree fetched. The all label is passed as it is,
        // which equals what toStatusCode returns for it.
        View view = inflater.inflate(R.layout.fragment_reports_single_vehicles, container, false);
        initViews(view);
        setupSearchView();
        fetchTree(activity.getString(R.string.all));
        AppUtils2.styleSearchView(activity, searchView);
        return view;
    }

}
