/*
 * Fills a four-cell dashboard grid of vehicle counts. Each position gets a fixed icon, a count
 * taken from the label list, a caption, and a click action that opens a vehicle list or the alarm
 * screen. getView reuses cell views through a holder stored in the view's tag, and bindView does
 * the per-position setup. Only positions 0 to 3 are bound; any other position leaves the reused
 * cell's views as they were.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import androidx.core.content.ContextCompat;

import app.data.map.VehicleListNavigator;
import com.welnonex.MainActivity;
import com.saferoad.business.R;
import com.views.TextViewRegular;

import java.util.List;

public class CarsGridAdapter extends BaseAdapter {
    private List<String> labels;
    private Activity activity;

    /**
     * Leaves labels and activity null; getCount and getView need the two-argument constructor.
     */
    public CarsGridAdapter()
    {}

    public CarsGridAdapter(Activity activity,List<String> labels ) {
        this.labels = labels;
        this.activity=activity;
    }

    /**
     * The label at a position is the number shown, and its meaning is fixed by the position: 0
     * all, 1 offline, 2 online, 3 alarm.
     */
    public void bindView(CarViewHolder holder, int position) {
        try {
            String label = labels.get(position);
            switch (position) {
                case 0:
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.all));
                    holder.numberText.setText(label);
                    holder.typeText.setText(activity.getResources().getText(R.string.all));
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The result is not stored, so any effect comes from constructing the
                            // navigator with the activity.
                            new VehicleListNavigator(activity);
                        }
                    });


                    break;
                case 1:
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.offline));
                    holder.numberText.setTextColor(ContextCompat.getColor(activity,R.color.car_yellow));
                    holder.numberText.setText(label);
                    holder.typeText.setText(activity.getResources().getText(R.string.offline));
                    // The cast to MainActivity happens when the card is tapped, not when it is
                    // bound. A host of another type therefore fails on click, outside this
                    // method's try block.
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity)activity).navigateTo(R.string.nav_list_of_vehicles
                                    ,activity.getResources().getString(R.string.nav_list_of_vehicles)
                                    ,"offline_cars");
                        }
                    });
                    break;
                case 2:
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.online));
                    holder.numberText.setTextColor(ContextCompat.getColor(activity,R.color.car_green));
                    holder.numberText.setText(label);
                    holder.typeText.setText(activity.getResources().getText(R.string.online));
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity)activity).navigateTo(R.string.nav_list_of_vehicles
                                    ,activity.getResources().getString(R.string.nav_list_of_vehicles)
                                    ,"online_casr");

                        }
                    });

                    break;

                case 3:
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.notification));
                    holder.numberText.setTextColor(ContextCompat.getColor(activity,R.color.car_red));
                    holder.numberText.setText(label);
                    holder.typeText.setText(activity.getResources().getText(R.string.alarm));
                    // Navigates with the alarm_notification id, the nav_alarm_notification title
                    // and an empty extra.
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity)activity).navigateTo(R.string.alarm_notification
                                    ,activity.getResources().getString(R.string.nav_alarm_notification)
                                    ,"");
                        }
                    });

                    break;
            }
        }
        catch (Exception e){
            // An exception thrown while binding is printed and leaves the cell partly bound;
            // exceptions thrown later inside click handlers are not caught here.
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the label.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarViewHolder holder;

        // A null convertView means there is no recycled cell, so one is inflated and its holder
        // stored in the tag. Otherwise the tag already holds the holder created with that view.
        if (convertView==null){
            convertView= LayoutInflater.from(activity).inflate(R.layout.adapter_cars_grid,parent,false);
            holder=new CarViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder= (CarViewHolder) convertView.getTag();
        }

        bindView(holder,position);
        return convertView;
    }

    public class CarViewHolder{
        private ImageView icon;
        private TextViewRegular numberText,typeText;
        private CardView cardView;

        public CarViewHolder(View view){
            icon=view.findViewById(R.id.carAvailableImageView);
            numberText=view.findViewById(R.id.carNumbersTextView);
            typeText=view.findViewById(R.id.carTypeTextView);
            cardView =view.findViewById(R.id.cardView);
        }

    }
}
