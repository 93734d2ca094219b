/*
 * Shows each contact string as one row whose whole view is a TextView, with a call icon when the
 * list holds phone numbers and a mail icon otherwise.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.saferoad.business.R;

import java.util.List;

/** The e-mails or phone numbers entered on the report's contact page, one row each. */
public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> contacts;
    private final boolean phones;

    public ContactListAdapter(FragmentActivity host, List<String> contacts, boolean phones) {
        this.contacts = contacts;
        this.phones = phones;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass; the row keeps no looked-up
        // children.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contact, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(contacts.get(position));
        // Relative drawables put the icon at the start edge, so it moves to the right in
        // right-to-left layouts.
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(phones ? android.R.drawable.ic_menu_call : android.R.drawable.ic_dialog_email, 0, 0, 0);
    }
}
