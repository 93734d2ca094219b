/*
 * Builds the contact section of a report form as a two-row RecyclerView. Row 0 takes extra email
 * addresses and a description, and row 1 takes phone numbers behind a notify switch. Entered
 * addresses and numbers are checked, kept in adapter-owned lists that survive rebinding, and shown
 * through a ContactListAdapter. They are also written into the static AddReportsActivity.formData,
 * as are the description text and the switch state. Duplicates are refused with a toast. Each bind
 * replaces the row's listeners and nested adapter instead of stacking new ones.
 */
package app.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.AddReportsActivity;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.utilities.ToastUtils;
import com.utilities.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

public class ReportContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity host;
    private List<String> items;

    /**
     * Owned by the adapter rather than the holder, so entries persist when a row is rebound.
     * setupAdapter wraps this same list every time.
     */
    private List<String> emails=new ArrayList<>();
    public ReportContactsAdapter(List<String> items, FragmentActivity host){
        this.host =host;
        this.items=items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the email row and 1 the phone row. Any later position gets -1, which
        // onCreateViewHolder treats like 1, giving another phone row.
        switch (position){
            case 0: return 0;
            case 1: return 1;
            default: return -1;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof EmailsViewHolder)
        {
            EmailsViewHolder emailsViewHolder= (EmailsViewHolder) holder;
            // A new ContactListAdapter is built over the same list on each bind, so the nested
            // list shows every email added so far.
            emailsViewHolder.setupAdapter();
            // setOnClickListener replaces the previous listener, so rebinding does not add a
            // second submit handler.
            emailsViewHolder.addEmailButton.setOnClickListener(new View.OnClickListener() {//button click
                @Override
                public void onClick(View v) {
                    emailsViewHolder.submitEmail();
                }
            });

            // The watcher of an earlier bind is replaced, so one runs per keystroke.
            emailsViewHolder.descriptionInput.removeTextChangedListener(emailsViewHolder.descriptionWatcher);
            emailsViewHolder.descriptionInput.addTextChangedListener(emailsViewHolder.descriptionWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    AddReportsActivity.formData.setDescription(s.toString());
                }
            });

            // Returning true marks the keyboard's Done action as handled; any other action returns
            // false and gets the default handling.
            emailsViewHolder.emailInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    emailsViewHolder.submitEmail();
                    return true;
                }
                return false;
            });
        }
        else  if (holder instanceof  PhonesViewHolder)
        {
            PhonesViewHolder phonesViewHolder= (PhonesViewHolder) holder;
            phonesViewHolder.setupAdapter();

            phonesViewHolder.addPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phonesViewHolder.submitPhone();
                }
            });
            phonesViewHolder.phoneInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    phonesViewHolder.submitPhone();
                    return true;
                }
                return false;
            });

            // Expands or collapses the phone area to follow the switch and records the choice in
            // the form data. Setting this listener does not fire it, and the switch's checked
            // state is not reset on bind.
            phonesViewHolder.notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LinearLayout linearLayout=phonesViewHolder.phonesLayout;
                    if(isChecked){
                        ViewAnimations.expand(linearLayout);
                    }
                    else {
                        ViewAnimations.collapse(linearLayout);
                    }
                    AddReportsActivity.formData.setNotifyEnabled(isChecked);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 inflates the email row; every other type, including -1, inflates the phone row.
        if (viewType==0){
            View v= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_additional_emails_view,parent,false);
            return  new EmailsViewHolder(v);
        }
        else{
            View v= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_phones_view,parent,false);
            return  new PhonesViewHolder(v);
        }

    }

    /**
     * Like emails, shared by every phone-row bind so numbers persist across rebinding.
     */
    private List<String> phones=new ArrayList<>();

    /**
     * Non-static so it can reach host and the adapter's emails list.
     */
    public class EmailsViewHolder extends RecyclerView.ViewHolder{

        private ImageView addEmailButton;
        private AppCompatEditText emailInput,descriptionInput;
        private RecyclerView emailsList;
        private ContactListAdapter emailAdapter;
        /**
         * Kept so the next bind can remove this watcher before adding a new one.
         */
        private TextWatcher descriptionWatcher;

        public EmailsViewHolder(View itemView) {
            super(itemView);

            addEmailButton=itemView.findViewById(R.id.addEmailImageView);
            descriptionInput=itemView.findViewById(R.id.desEditText);
            emailInput=itemView.findViewById(R.id.emailEditText);
            emailsList=itemView.findViewById(R.id.additionalEmailsRecyclerView);
            emailsList.setLayoutManager(new LinearLayoutManager(host));
        }

        /**
         * Empty input is ignored silently. Invalid text shows a toast and stays in the field. A
         * valid address is trimmed and added, and the field is cleared only if it was not a
         * duplicate. Validation sees the untrimmed text, while the stored and compared address is
         * trimmed.
         */
        private void submitEmail()
        {
            if(!emailInput.getText().toString().isEmpty())
            {
                if(AppUtils2.isValidEmail(emailInput.getText()))
                {
                    if(addEmail(emailInput.getText().toString().trim()))
                    {
                        emailInput.setText("");
                    }
                }
                else
                {
                    ToastUtils.showToast(host,host.getString(R.string.invalid_email));
                }
            }
        }

        private void setupAdapter()
        {
            emailAdapter=new ContactListAdapter(host,emails
                    ,false);
            emailsList.setAdapter(emailAdapter);
        }

        /**
         * Returns false for an address already in the list, so the field keeps its text. Otherwise
         * it appends the address to the shared list and formData, then refreshes the nested
         * adapter.
         */
        private boolean addEmail(String email)
        {
            if(!emails.contains(email))
            {
                emails.add(email);
                AddReportsActivity.formData.addEmail(email);
                emailAdapter.notifyDataSetChanged();
                return true;
            }
            else
            {
                ToastUtils.showToast(host,host.getString(R.string.this_email_has_been_added_before));
                return false;
            }
        }

    }

    public class PhonesViewHolder extends RecyclerView.ViewHolder{

        private ImageView addPhoneButton;
        private AppCompatEditText phoneInput;
        private Switch notifySwitch;
        private RecyclerView phonesList;
        private LinearLayout phonesLayout;

        private ContactListAdapter phoneAdapter;

        PhonesViewHolder(View v)
        {
            super(v);

            addPhoneButton=v.findViewById(R.id.addPhoneImageView);
            phoneInput=v.findViewById(R.id.phonesEditText);
            notifySwitch=v.findViewById(R.id.notifySwitch);
            phonesLayout=v.findViewById(R.id.phonesLayout);
            phonesList=v.findViewById(R.id.phonesRecyclerView);
            phonesList.setLayoutManager(new LinearLayoutManager(host));
        }

        /**
         * The emptiness check uses the raw text, so input of only spaces passes it, trims to
         * length 0 and gets the too-short error.
         */
        private void submitPhone(){
            if(!phoneInput.getText().toString().isEmpty())
            {
                // Length counts the trimmed characters: "1234567" (7) is rejected
                // and "12345678" (8) is accepted.
                if(phoneInput.getText().toString().trim().length()>7)
                {
                    if(addPhone(phoneInput.getText().toString().trim()))
                    {
                        phoneInput.setText("");
                    }
                }
                else
                {
                    ToastUtils.showErrorToast(host,host.getString(R.string.error_phone_number_is_too_short));
                }
            }
        }

        private void setupAdapter()
        {
            phoneAdapter=new ContactListAdapter(host,phones
                    ,true);
            phonesList.setAdapter(phoneAdapter);
        }

        /**
         * Duplicates are found by exact match on the trimmed string, so "12345678" and "1234 5678"
         * count as different numbers.
         */
        private boolean addPhone(String phone)
        {
            if(!phones.contains(phone))
            {
                phones.add(phone);
                AddReportsActivity.formData.addPhone(phone);
                phoneAdapter.notifyDataSetChanged();
                return true;
            }
            else
            {
                ToastUtils.showToast(host,host.getString(R.string.this_number_has_been_added_before));
                return false;
            }
        }
    }
}
