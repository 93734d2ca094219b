package app.adapters;

import androidx.fragment.app.FragmentActivity;

import com.models.ReportType;
import com.welnonex.AddReportsSingleActivity;

import java.util.List;

/** The report types of the single report, chosen into AddReportsSingleActivity.formData. */
public class ReportsIncludedAdapter extends ReportsAdapter {

    public ReportsIncludedAdapter(FragmentActivity activity, List<ReportType> reports) {
        super(reports, AddReportsSingleActivity.formData);
    }
}
