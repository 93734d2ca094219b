/*
 * Lists a vehicle's tracking history in a RecyclerView, showing date, time, address and status for
 * each record, and pages in more records as the user nears the end. Null entries in the list
 * become spinner rows. The constructor's scroll listener calls onLoadMore once per approach to the
 * end and then waits for resetLoading. The caller owns the list and does the appending and
 * notifying.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.models.VehicleAddressRecord;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.views.TextViewLight;

import java.util.List;

public class TrackingHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Gate for the scroll listener: set when a load is requested and cleared only by resetLoading,
     * so repeated scroll events near the end produce one request.
     */
    private boolean isLoading;//verifica se está carregando
    /**
     * With 30 records, a last visible position of 28 gives 30 <= 30 and triggers; position 27
     * gives 30 <= 29 and does not.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    private List<VehicleAddressRecord> history;//lista com dados

    private HistoryLoadMoreListener loadMoreListener;//comuinicação com o recycler view

    public TrackingHistoryAdapter(List<VehicleAddressRecord> recList, RecyclerView recyclerView) {
        history = recList;
        // With any other layout manager no listener is attached and paging never starts.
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
                        // Set whether or not a listener exists, so a trigger before
                        // setLoadMoreListener blocks later ones until resetLoading.
                        isLoading = true;
                    }
                }
            });
        }
    }

    /**
     * Call after a page is appended or the load fails; until then scrolling requests nothing more.
     */
    public void resetLoading(){
        isLoading=false;
    }

    public void setLoadMoreListener(HistoryLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    /**
     * A null record marks the loading row and gets type 0, which onCreateViewHolder maps to the
     * progress layout.
     */
    @Override
    public int getItemViewType(int position) {
        VehicleAddressRecord record=history.get(position);
        if (record!=null)
            return 1;
        else return 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder){
            HistoryViewHolder historyViewHolder= (HistoryViewHolder) holder;
            VehicleAddressRecord historyEntity=history.get(position);
            // The converted text is split at 'T': the part before it is shown as the date and the
            // part after as the time. The text must therefore contain a 'T', or datetime[1]
            // throws.
            String[] datetime= AppUtils2.convertDateTime(
                    historyEntity.getRecordDateTime()).split("T");
            String date=datetime[0].trim();
            String time=datetime[1].trim();

            historyViewHolder.dateText.setText(date);
            historyViewHolder.timeText.setText(time);
            historyViewHolder.addressText.setText(historyEntity.getAddress());
            historyViewHolder.carStateText.setText(historyEntity.getVehicleStatus());

        }
        else if (holder instanceof HistoryProgressViewHolder){
            HistoryProgressViewHolder historyProgressViewHolder= (HistoryProgressViewHolder) holder;
            historyProgressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 rows use the adapter_data_analysis layout that HistoryViewHolder binds.
        if (viewType==1){
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_data_analysis,parent
                            ,false);
            return new HistoryViewHolder(view);
        }
        else{
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_progress_item,parent
                            ,false);
             return new HistoryProgressViewHolder(view);
        }

    }
    public class HistoryViewHolder extends RecyclerView.ViewHolder{

        private TextViewLight dateText,timeText,addressText,carStateText;
        private View timeLineView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            dateText=itemView.findViewById(R.id.dateTextView);
            timeText=itemView.findViewById(R.id.timeTextView);
            addressText=itemView.findViewById(R.id.addressTextView);
            carStateText=itemView.findViewById(R.id.carStateTextView);

            ImageView lineImg=itemView.findViewById(R.id.timeLineImageView);
            ImageView calendarImg=itemView.findViewById(R.id.dateImageView);
            ImageView timeImg=itemView.findViewById(R.id.timeImageView);
            timeLineView=itemView.findViewById(R.id.timeLineView);

        }
    }

    public static class HistoryProgressViewHolder extends RecyclerView.ViewHolder{

        ProgressBar progressBar;
        HistoryProgressViewHolder(View v)
        {
            super(v);
            progressBar= v.findViewById(R.id.progressBar1);

        }
    }
    public interface HistoryLoadMoreListener {
        void onLoadMore();
    }
}
