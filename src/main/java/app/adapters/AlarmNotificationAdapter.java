/*
 * Shows alarm notifications in a RecyclerView and asks for the next page as the user scrolls near
 * the end. Null entries in the list are drawn as a spinner row. The constructor's scroll listener
 * compares the last visible position with the item count and calls onLoadMore once. It then waits
 * until resetLoading clears the flag. The caller owns the list: it appends items or a null
 * placeholder and notifies the adapter itself.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.models.Notification;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.views.TextViewLight;

import java.util.List;

public class AlarmNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set when a load is requested and cleared only by resetLoading. While it is true the scroll
     * listener requests nothing, so one approach to the end gives one callback.
     */
    private boolean isLoading;//verifica se está carregando
    /**
     * Number of positions before the end that trigger loading. With 20 items, a last visible
     * position of 18 gives 20 <= 20 and loads, while 17 gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    private List<Notification> alarms;//lista com dados

    private OnLoadMoreListener loadMoreListener;//comuinicação com o recycler view

    public AlarmNotificationAdapter(List<Notification> recList, RecyclerView recyclerView) {
        alarms = recList;
        // Paging works only if the view already has a LinearLayoutManager when the adapter is
        // built. Otherwise no scroll listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so a trigger before
                        // setLoadMoreListener also blocks later triggers until resetLoading.
                        isLoading = true;
                    }
                }
            });
        }
    }

    /**
     * Call after each page is appended or the load fails; until then no further load-more
     * callbacks fire.
     */
    public void resetLoading(){
        isLoading=false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    /**
     * Type 1 is a real notification and type 0 a null placeholder; onCreateViewHolder maps any
     * type other than 1 to the progress row.
     */
    @Override
    public int getItemViewType(int position) {
        Notification notification=alarms.get(position);
        if (notification!=null)
            return 1;
        else return 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlarmViewHolder){
            AlarmViewHolder historyViewHolder= (AlarmViewHolder) holder;
            Notification alarm=alarms.get(position);
            // The formatted text must contain a space between date and time. With no space,
            // datetime has a single element and datetime[1] throws.
            String[] datetime= AppUtils2.formatDateTime(alarm.getDatetime()).split(" ");
            String date=datetime[0].trim();
            String time=datetime[1].trim();

            historyViewHolder.dateText.setText(date);
            historyViewHolder.timeText.setText(time);
            historyViewHolder.alarmText.setText(alarm.getNotificationText());
            historyViewHolder.addressText.setText(alarm.getAddress());

        }
        else if (holder instanceof AlarmProgressViewHolder){
            AlarmProgressViewHolder alarmProgressViewHolder= (AlarmProgressViewHolder) holder;
            alarmProgressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==1){
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_alarm_notification,parent
                            ,false);
            return new AlarmViewHolder(view);
        }
        else{
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_progress_item,parent
                            ,false);
            return new AlarmProgressViewHolder(view);
        }

    }
    public class AlarmViewHolder extends RecyclerView.ViewHolder{

        private TextViewLight dateText,timeText,addressText,alarmText;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            dateText=itemView.findViewById(R.id.dateTextView);
            timeText=itemView.findViewById(R.id.timeTextView);
            addressText=itemView.findViewById(R.id.addressTextView);
            alarmText=itemView.findViewById(R.id.alarmTextView);
        }
    }

    public static class AlarmProgressViewHolder extends RecyclerView.ViewHolder{

        ProgressBar progressBar;
        AlarmProgressViewHolder(View v)
        {
            super(v);
            progressBar= v.findViewById(R.id.progressBar1);

        }
    }
    public interface OnLoadMoreListener{
        void onLoadMore();
    }
}
