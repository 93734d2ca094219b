/*
 * Lists report types and toggles each one's selected flag on tap, adding it to or removing it from
 * a shared ReportForm so the choice outlives the rows; the arrow icon mirrors the flag. The form
 * is the static formData of one activity or, through the protected constructor, any form a
 * subclass passes.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.models.ReportForm;
import com.models.ReportType;
import com.saferoad.business.R;
import com.views.TextViewRegular;
import com.welnonex.AddReportsActivity;

import java.util.List;

/** The report types of the scheduled report; a tap chooses one into the wizard's form or drops it. */
public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ReportViewHolder> {
    private final List<ReportType> reports;
    private final ReportForm form;

    public ReportsAdapter(FragmentActivity activity, List<ReportType> reports) {
        // AddReportsActivity.formData is read once here; a form assigned to that field later is
        // not seen by this adapter.
        this(reports, AddReportsActivity.formData);
    }

    protected ReportsAdapter(List<ReportType> reports, ReportForm form) {
        this.reports = reports;
        this.form = form;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_of_users, parent, false));
    }

    @Override
    public void onBindViewHolder(final ReportViewHolder holder, int position) {
        final ReportType report = reports.get(position);
        holder.nameView.setText(report.getName());
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the arrow
        // shows.
        holder.arrowIcon.setVisibility(report.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The flag lives on the ReportType object, not the row, so a recycled row rebinds to
            // the right state.
            report.setSelected(!report.isSelected());
            if (report.isSelected()) form.addReport(report);
            else form.removeReport(report);
            holder.arrowIcon.setVisibility(report.isSelected() ? View.VISIBLE : View.INVISIBLE);
        });
    }

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        final TextViewRegular nameView;
        final ImageView arrowIcon;

        ReportViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.reportsTypeTextView);
            arrowIcon = itemView.findViewById(R.id.arrowImageView);
        }
    }
}
