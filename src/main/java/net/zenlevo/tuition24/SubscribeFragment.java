/*
 * Shows one channel's student list in one of two modes, chosen by the creation arguments. In mode
 * 0 it fetches pending requests and each row offers approve and reject. In any other mode it
 * fetches subscriptions, lets each row's dates and status be edited and sent back, and shows a box
 * for adding a student by numeric id. Each server operation is a Retrofit call kept in its own
 * field and enqueued with a matching callback that hides the shared loading dialog; onDetach
 * cancels all four. Rows read the requests list, which the search filter replaces with subsets of
 * allRequests, and row edits stay on the StudentRequests objects until an update answer clears
 * them.
 */
package net.zenlevo.tuition24;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.zenlevo.tuition24.classes.ActionStuReq;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.StudentRequests;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.DividerItemDecoration;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also handles clicks for the fragment-level buttons: the toggle for the add-user box and the
 * button that submits the typed id.
 */
public class SubscribeFragment extends Fragment implements View.OnClickListener {

    private EditText userIdInput;

    private Channel channel;
    /**
     * One loading dialog shared by all calls: shown before each enqueue and hidden by each
     * callback, except on a cancelled failure.
     */
    private LoadingDialog loader;
    private RecyclerView recyclerView;
    private RequestAdapter adapter;
    private View addItemButton;
    private View parentAddUserBox;
    private View addUserButton;
    /**
     * 0 selects the request list with approve/reject; any other value selects subscriptions with
     * editing. It is set from the "argreq" argument in onCreate and stays 0 when there are no
     * arguments.
     */
    private int mode = 0;
    /**
     * The list the adapter and view holders index into. publishResults replaces it with a new
     * list, so a row position always refers to the list current at that moment.
     */
    private List<StudentRequests> requests = new ArrayList<>();
    /**
     * Full server list kept so each search starts from every entry; after an empty search,
     * requests is a copy of it.
     */
    private List<StudentRequests> allRequests = new ArrayList<>();
    private EditText searchInput;
    /**
     * Each of these four fields holds the most recent call of its kind, so onDetach can cancel it.
     */
    private Call<ActionStuReq> actionCall;
    private Call<ActionStuReq> addCall;
    private Call<ActionStuReq> updateCall;
    private Call<List<StudentRequests>> listCall;
    /**
     * Set by updateRequest before enqueuing and read when updateCallback runs, so it indexes
     * whatever requests holds at answer time.
     */
    private int requestIndex;
    /**
     * On success, rebuilds both lists from the response; on 401, clears stored preferences and the
     * session; otherwise, shows the server's message only for error code -3.
     */
    private final Callback<List<StudentRequests>> listCallback = new Callback<List<StudentRequests>>() {
        @Override
        public void onResponse(Call<List<StudentRequests>> call, Response<List<StudentRequests>> response) {
            loader.hide();
            if (response.isSuccessful()) {
                requests.clear();
                allRequests.clear();
                List<StudentRequests> reqList = response.body();
                // An iterator is used because removing from a list inside a for-each loop throws
                // ConcurrentModificationException. The removal changes the response body list
                // itself.
                Iterator<StudentRequests> iterator = reqList.iterator();
                while (iterator.hasNext()) {
                    StudentRequests next = iterator.next();
                    // onBindViewHolder and the search both read student fields, so entries without
                    // a student are dropped before either list is filled.
                    if (next.student == null) {
                        // remove that element from reqList
                        iterator.remove();
                    }
                }
                // Both lists get the same object references. Row edits made through requests are
                // therefore also seen in allRequests and survive a later search. Filling requests
                // directly also drops any search in effect until the text changes again.
                requests.addAll(reqList);
                allRequests.addAll(reqList);
                adapter.notifyDataSetChanged();
            } else {
                // A 401 reply wipes the "preferences" store and the global session instead of
                // showing an error message.
                if (response.code() == 401) {
                    SharedPreferences preferences = SubscribeFragment.this.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                    preferences.edit().clear().apply();
                    Toast.makeText(SubscribeFragment.this.getContext(), "Please login", Toast.LENGTH_SHORT).show();
                    Global.clearSession();
                } else {
                    ApiError apiError = ErrorParser.parseError(response);
                    // Only code -3 carries a message meant for display; any other parsed code gets
                    // the generic toast.
                    if (apiError.getCode() == -3) {
                        Toast.makeText(SubscribeFragment.this.getContext(), apiError.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SubscribeFragment.this.getContext(), "Unexpected Error. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<List<StudentRequests>> call, Throwable t) {
            // Calls cancelled by onDetach land here, and return before touching the loader or the
            // context.
            if (call.isCanceled()) return;
            loader.hide();
            Log.e("Error", "" + t.getMessage());
            t.printStackTrace();
            Toast.makeText(SubscribeFragment.this.getContext(), "Unable to connect. Please try again", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Only toasts the status returned for approve or reject. The list is not reloaded, so the row
     * keeps its old status on screen until the list is fetched again.
     */
    private final Callback<ActionStuReq> actionCallback = new Callback<ActionStuReq>() {
        @Override
        public void onResponse(Call<ActionStuReq> call, Response<ActionStuReq> response) {
            loader.hide();
            if (response.isSuccessful()) {
                ActionStuReq req = response.body();
                Toast.makeText(getContext(), req.status, Toast.LENGTH_SHORT).show();
            } else {
                if (response.code() == 401) {
                    getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().clear().apply();
                    Toast.makeText(getContext(), "Please login", Toast.LENGTH_SHORT).show();
                    Global.clearSession();
                } else {
                    ApiError apiError = ErrorParser.parseError(response);
                    if (apiError.getCode() == -3) {
                        Toast.makeText(getContext(), apiError.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Unexpected Error. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ActionStuReq> call, Throwable t) {
            if (call.isCanceled()) return;
            loader.hide();
            Log.e("Error", "" + t.getMessage());
            t.printStackTrace();
            Toast.makeText(getContext(), "Unable to connect. Please try again", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Same handling as actionCallback. A newly added student shows up only after the list is
     * fetched again.
     */
    private final Callback<ActionStuReq> addCallback = new Callback<ActionStuReq>() {
        @Override
        public void onResponse(Call<ActionStuReq> call, Response<ActionStuReq> response) {
            loader.hide();
            if (response.isSuccessful()) {
                ActionStuReq req = response.body();
                Toast.makeText(getContext(), req.status, Toast.LENGTH_SHORT).show();
            } else {
                if (response.code() == 401) {
                    getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().clear().apply();
                    Toast.makeText(getContext(), "Please login", Toast.LENGTH_SHORT).show();
                    Global.clearSession();
                } else {
                    ApiError apiError = ErrorParser.parseError(response);
                    if (apiError.getCode() == -3) {
                        Toast.makeText(getContext(), apiError.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Unexpected Error. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ActionStuReq> call, Throwable t) {
            if (call.isCanceled()) return;
            loader.hide();
            Log.e("Error", "" + t.getMessage());
            t.printStackTrace();
            Toast.makeText(getContext(), "Unable to connect. Please try again", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * On success, copies the server's status and dates into the row at requestIndex, then clears
     * its pending edits.
     */
    private final Callback<ActionStuReq> updateCallback = new Callback<ActionStuReq>() {
        @Override
        public void onResponse(Call<ActionStuReq> call, Response<ActionStuReq> response) {
            loader.hide();
            if (response.isSuccessful()) {
                ActionStuReq req = response.body();
                requests.get(requestIndex).status = req.status;
                requests.get(requestIndex).starts_at = req.starts_at;
                requests.get(requestIndex).expires_at = req.expires_at;
                // With these cleared, onBindViewHolder falls back to "Change Start", "Change End"
                // and the saved status.
                requests.get(requestIndex).changeStatus = null;
                requests.get(requestIndex).stDate = null;
                requests.get(requestIndex).etDate = null;
                adapter.notifyItemChanged(requestIndex);
            } else {
                if (response.code() == 401) {
                    getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().clear().apply();
                    Toast.makeText(getContext(), "Please login", Toast.LENGTH_SHORT).show();
                    Global.clearSession();
                } else {
                    ApiError apiError = ErrorParser.parseError(response);
                    if (apiError.getCode() == -3) {
                        Toast.makeText(getContext(), apiError.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Unexpected Error. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ActionStuReq> call, Throwable t) {
            if (call.isCanceled()) return;
            loader.hide();
            Log.e("Error", "" + t.getMessage());
            t.printStackTrace();
            Toast.makeText(getContext(), "Unable to connect. Please try again", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The subscription starts now and ends three days later. For example, 30 April 14:00 gives 3
     * May 14:00, because Calendar.add rolls over the month end.
     */
    private void addStudentRequest(int userId) {
        Date startDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        Date endDate = calendar.getTime();
        // Sends both dates together with the channel id and the user id.
        addCall = ApiClient.apiService.updateSubscription(channel.id, userId, startDate, endDate);
        loader.show();
        addCall.enqueue(addCallback);
    }

    private Channel getChannel() {
        return channel;
    }

    /**
     * Builds a date-and-time picker for one row. For a start, the earliest selectable date is
     * today. For an end, it is beforeDate, which must then be non-null. Only the date part is
     * bounded, so btn_update still compares full times. OK writes the choice into the row object
     * captured here and redraws the row at position.
     */
    private Dialog createDateTimeDialog(final boolean isStart, final Date beforeDate, final int position) {

        final StudentRequests studentRequests = requests.get(position);

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_date_time);
        dialog.setTitle("Set Date Time");

        final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
        final TimePicker timePicker = dialog.findViewById(R.id.timePicker);
        Date date = new Date();
        // setMinDate takes milliseconds since the epoch, taken from now or from beforeDate.
        datePicker.setMinDate(isStart ? date.getTime() : beforeDate.getTime());
        View okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year, month, day, hour, minute;

                // TimePicker.getHour and getMinute exist from API 23. Older versions use
                // getCurrentHour and getCurrentMinute, which return the same values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    year = datePicker.getYear();
                    month = datePicker.getMonth();
                    day = datePicker.getDayOfMonth();
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {
                    year = datePicker.getYear();
                    month = datePicker.getMonth();
                    day = datePicker.getDayOfMonth();
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }

                // Calendar.getInstance starts from the current time, and this set call leaves its
                // seconds and milliseconds in place. DatePicker months are 0-based like
                // Calendar's, so the month needs no adjustment.
                calendar.set(year, month, day, hour, minute);
                if (isStart) {
                    studentRequests.stDate = calendar.getTime();
                    // A new start drops any pending end, since that end was picked against the old
                    // start's minimum date.
                    studentRequests.etDate = null;
                } else {
                    studentRequests.etDate = calendar.getTime();
                }
                dialog.dismiss();
                adapter.notifyItemChanged(position);
            }
        });

        View cancelButton = dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Wires the views and the adapter, then starts the list fetch for the current mode. It runs
     * from onViewCreated, after onCreate has set channel and mode.
     */
    private void initViews(View view) {
        loader = new LoadingDialog(getContext());

        recyclerView = view.findViewById(R.id.subscriber_list);
        addItemButton = view.findViewById(R.id.item_add);
        addItemButton.setOnClickListener(this);
        userIdInput = view.findViewById(R.id.edt_user_id);
        addUserButton = view.findViewById(R.id.btn_user_id_add);
        addUserButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), null));
        adapter = new RequestAdapter();
        recyclerView.setAdapter(adapter);

        parentAddUserBox = view.findViewById(R.id.parent_add_user);

        // Mode 0 hides the add button and asks for pending requests; other modes show it and ask
        // for existing subscriptions.
        if (mode == 0) {
            addItemButton.setVisibility(View.GONE);
            listCall = ApiClient.apiService.getChannelRequests(getChannel().id);
        } else {
            addItemButton.setVisibility(View.VISIBLE);
            listCall = ApiClient.apiService.getChannelSubscriptions(getChannel().id);
        }
        // The loader stays up until listCallback hides it, on any answer or uncancelled failure.
        loader.show();
        listCall.enqueue(listCallback);

        searchInput = view.findViewById(R.id.edt_search);
        // One filter for all edits, so its worker runs them in order and only the last one shows.
        final Filter searchFilter = getSearchFilter();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Call the filter for incremental searches
                searchFilter.filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Remembers the row position so updateCallback can write the answer back into that row.
     */
    private void updateRequest(int position, int requestId, Date date, Date expDate, String status) {
        requestIndex = position;
        updateCall = ApiClient.apiService.updateSubscriptionStatus(requestId, status, date, expDate);
        loader.show();
        updateCall.enqueue(updateCallback);
    }

    /**
     * Stores channel and mode as arguments, so onCreate can read them back when the system
     * recreates the fragment. Channel must be Serializable for putSerializable.
     */
    public static SubscribeFragment newInstance(Channel channel, int mode) {
        SubscribeFragment fragment = new SubscribeFragment();
        Bundle args = new Bundle();
        args.putSerializable("argchannel", channel);
        args.putInt("argreq", mode);
        fragment.setArguments(args);
        return fragment;
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The action string sent is "approve" or "reject", as passed by the view holder.
     */
    private void actionRequest(int requestId, String action) {
        actionCall = ApiClient.apiService.respondToRequest(requestId, action);
        loader.show();
        actionCall.enqueue(actionCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    /**
     * Each call returns a new Filter. Filter runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    public Filter getSearchFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Empty text restores the full list; otherwise a case-insensitive substring match
                // on name, email, phone or id, so "12" matches id 312.
                // Runs on a worker thread, so the shown list is left to publishResults.
                String charString = charSequence.toString();
                List<StudentRequests> found;
                if (charString.isEmpty()) {
                    // A copy, so a later allRequests.clear() in listCallback cannot empty the list
                    // on screen before the adapter is notified.
                    found = new ArrayList<>(allRequests);
                } else {
                    ArrayList<StudentRequests> filteredList = new ArrayList<>();
                    for (StudentRequests v : allRequests) {
                        // match on the student's name, email, phone or id
                        if ((v.student != null && v.student.name.toLowerCase().contains(charString.toLowerCase()))
                                || (v.student != null && v.student.email.toLowerCase().contains(charString.toLowerCase()))
                                || (v.student != null && v.student.phone.toLowerCase().contains(charString.toLowerCase()))
                                || (v.student != null && String.valueOf(v.student.id).toLowerCase().contains(charString.toLowerCase()))) {
                            filteredList.add(v);
                        }
                    }

                    // Entries keep their server order. For example, searching "ann" over Ann, Bob
                    // and Joanne keeps Ann and Joanne.
                    found = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList. From here
                // on, row positions index into this new list.
                requests = (ArrayList<StudentRequests>) results.values;

                // refresh the list with filtered data
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRequestsListener) {
            OnRequestsListener mListener = (OnRequestsListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Channel is read here, before onViewCreated needs its id for the list call.
            this.channel = (Channel) getArguments().getSerializable("argchannel");
            this.mode = getArguments().getInt("argreq");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_sub_scribe, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Answers that come after this would need the fragment's context, so pending calls end here.
        for (Call<?> pending : new Call<?>[]{listCall, actionCall, addCall, updateCall})
            if (pending != null) pending.cancel();
    }

    @Override
    public void onClick(View v) {
        // The add button toggles the add-user box between visible and gone.
        if (v == addItemButton) {
            parentAddUserBox.setVisibility(parentAddUserBox.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (v == addUserButton) {
            try {
                // Input that is not an integer, such as "12a" or empty text, throws
                // NumberFormatException. The catch then ends the click and no call is sent.
                addStudentRequest(Integer.parseInt(userIdInput.getText().toString()));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Has no methods; onAttach only tests whether the host context implements it.
     */
    public interface OnRequestsListener {

    }

    /**
     * Shows the rows of requests. Each bind reads both the saved values and any pending edits kept
     * on the row's StudentRequests object.
     */
    private class RequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private StudentRequests getRequest(int pos) {
            return requests.get(pos);
        }

        @Override
        public int getItemCount() {
            return requests.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RequestViewHolder viewHolder = (RequestViewHolder) holder;
            viewHolder.txtStudentName.setText(String.format("Name : %s", getRequest(position).student.name, getRequest(position).student.id));
            viewHolder.txtStudentId.setText(String.format("Student ID : %d", getRequest(position).student.getDisplayId()));
            viewHolder.txtStudentEmail.setText(String.format("Email : %s", getRequest(position).student.email));
            viewHolder.txtStudentPhone.setText(String.format("Phone : %s", getRequest(position).student.phone));
            viewHolder.txtStatus.setText(getRequest(position).status);

            // getStarts_at and getExpired_at supply the saved dates as display text.
            viewHolder.txtStartDate.setText(getRequest(position).getStarts_at());
            viewHolder.txtEndDate.setText(getRequest(position).getExpired_at());

            // Status is compared ignoring case, and only "active", "requested" and "suspended" set
            // a colour.
            if (getRequest(position).status.equalsIgnoreCase("active")) {
                viewHolder.txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.green_500));
            } else if (getRequest(position).status.equalsIgnoreCase("requested")) {
                viewHolder.txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.amber_500));
            } else if (getRequest(position).status.equalsIgnoreCase("suspended")) {
                viewHolder.txtStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red_500));
            }

            // The manage button, which opens the row's edit box, appears only outside mode 0.
            viewHolder.btnManage.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
            viewHolder.parentUpdateBox.setVisibility(getRequest(position).isParentUpdateBox ? View.VISIBLE : View.GONE);
            // A pending date chosen in the dialog is shown with Date.toString. Without one, the
            // label invites a change.
            viewHolder.txtChangeStartDate.setText(getRequest(position).stDate != null ? getRequest(position).stDate.toString() : "Change Start");
            viewHolder.txtChangeEndDate.setText(getRequest(position).etDate != null ? getRequest(position).etDate.toString() : "Change End");

            String changeStatus = getRequest(position).changeStatus;
            // A pending status toggle takes precedence over the saved status.
            viewHolder.txtChangeStatus.setText(changeStatus != null ? getRequest(position).changeStatus : getRequest(position).status);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_requested_student, null);
            return new RequestViewHolder(view);
        }
    }

    /**
     * Handles all row-level clicks: approve, reject, manage and update, plus the date and status
     * edit fields. Each reads the row by getAdapterPosition from the current requests list.
     */
    private class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtStudentName;
        private TextView txtStudentId;
        private TextView txtStudentEmail;
        private TextView txtStudentPhone;
        private TextView txtStatus;
        private TextView txtStartDate;
        private TextView txtEndDate;
        private TextView txtChangeStartDate;
        private TextView txtChangeEndDate;
        private TextView txtChangeStatus;
        private View btnManage;
        private View parentUpdateBox;

        public RequestViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtStudentName = itemView.findViewById(R.id.txt_studentname);
            txtStudentId = itemView.findViewById(R.id.txt_studentid);
            txtStudentEmail = itemView.findViewById(R.id.txt_studentemail);
            txtStudentPhone = itemView.findViewById(R.id.txt_studentphone);
            txtStatus = itemView.findViewById(R.id.txt_status);
            txtStartDate = itemView.findViewById(R.id.txt_st_date);
            txtEndDate = itemView.findViewById(R.id.txt_ed_date);
            txtChangeStartDate = itemView.findViewById(R.id.txt_change_st_date);
            txtChangeStartDate.setOnClickListener(this);
            txtChangeEndDate = itemView.findViewById(R.id.txt_change_et_date);
            txtChangeEndDate.setOnClickListener(this);
            parentUpdateBox = itemView.findViewById(R.id.parent_update_box);
            txtChangeStatus = itemView.findViewById(R.id.txt_change_status);
            txtChangeStatus.setOnClickListener(this);

            View approveSection = itemView.findViewById(R.id.approve_section);
            // Set once per holder, since mode does not change during the fragment's life.
            approveSection.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
            itemView.findViewById(R.id.btn_approve).setOnClickListener(this);
            itemView.findViewById(R.id.btn_reject).setOnClickListener(this);
            btnManage = itemView.findViewById(R.id.btn_manage);
            btnManage.setOnClickListener(this);
            itemView.findViewById(R.id.btn_update).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_approve) {
                actionRequest(
                        requests.get(getAdapterPosition()).id,
                        "approve"
                );
            } else if (v.getId() == R.id.btn_reject) {
                actionRequest(
                        requests.get(getAdapterPosition()).id,
                        "reject"
                );
            } else if (v.getId() == R.id.btn_manage) {
                // Flips this row's edit box flag on its data object, then redraws the row, so the
                // state survives recycling.
                requests.get(getAdapterPosition()).isParentUpdateBox = !requests.get(getAdapterPosition()).isParentUpdateBox;
                adapter.notifyItemChanged(getAdapterPosition());
            } else if (v.getId() == R.id.txt_change_st_date) {
                StudentRequests item = requests.get(getAdapterPosition());
                // A start has no lower bound other than today, so beforeDate is null here.
                Dialog dialog = createDateTimeDialog(true, null, getAdapterPosition());
                dialog.show();
            } else if (v.getId() == R.id.txt_change_et_date) {
                StudentRequests item = requests.get(getAdapterPosition());
                Dialog dialog = null;
                // The end's earliest date is the pending start if one was picked, otherwise the
                // saved start.
                if (item.stDate != null)
                    dialog = createDateTimeDialog(false, item.stDate, getAdapterPosition());
                else
                    dialog = createDateTimeDialog(false, item.getStartAtDate(), getAdapterPosition());
                dialog.show();
            } else if (v.getId() == R.id.txt_change_status) {
                StudentRequests item = requests.get(getAdapterPosition());
                // The first click seeds the toggle from the saved status. "suspended" becomes
                // "active", and any other value becomes "suspended". For example, saved
                // "requested" gives "suspended" on the first click and "active" on the second.
                item.changeStatus = item.changeStatus == null ? item.status : item.changeStatus;
                item.changeStatus = item.changeStatus.equalsIgnoreCase("suspended") ? "active" : "suspended";
                adapter.notifyItemChanged(getAdapterPosition());
            } else if (v.getId() == R.id.btn_update) {
                StudentRequests item = requests.get(getAdapterPosition());
                // Each field uses the pending edit when present, otherwise the saved value, so an
                // untouched row resends its current dates and status.
                Date date = item.stDate != null ? item.stDate : item.getStartAtDate();
                Date expDate = item.etDate != null ? item.etDate : item.getExpireAtDate();
                String status = item.changeStatus != null ? item.changeStatus : item.status;

                // The check is strict, so an end equal to the start, such as 10:00 to 10:00, is
                // rejected with a toast and nothing is sent.
                if (date.before(expDate))
                    updateRequest(getAdapterPosition(), item.id, date, expDate, status);
                else
                    showToast("Check End Time Should be After Start Time");
            }
        }
    }
}
