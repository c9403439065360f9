/*
 * Shows a channel's active tokens in an expandable list, with each token group and its lesson
 * tokens as children, and loads lesson stats for a group on demand. onCreate builds the adapter
 * over the shared tokens list and calls loadTokens. The token callback refills that list in place
 * so the adapter sees the new rows. A group's stats button records the group in selectedGroup and
 * fetches stats for its first lesson. statCallback then stores the result on that group and
 * redraws. A 401 reply clears the global session and returns to MainActivity.
 */
package net.zenlevo.tuition24;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.List;

import net.zenlevo.tuition24.Utills.AppUtils;
import net.zenlevo.tuition24.classes.AllTokens;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.GetLessonByToken;
import net.zenlevo.tuition24.classes.LessonSTAT;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the active tokens of one channel: each group is an AllTokens entry and expands into its
 * lessonTokens entries. Lesson stats are fetched per group only when the user asks.
 */
public class AllTokenActivity extends AppCompatActivity {

    /**
     * Both views are filled by ButterKnife.bind in onCreate and stay null before that call.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.expandable_list) ExpandableListView expandableListView;

    /**
     * Group whose stats button was pressed most recently; a later press replaces it, and
     * statCallback writes its result into whichever group is held when the reply arrives.
     */
    private AllTokens selectedGroup;
    LoadingDialog progress;
    private TokenAdapter tokenAdapter;
    /**
     * The same instance is handed to the adapter, so the callback clears and refills it rather
     * than assigning a new list, which would leave the adapter showing the old one.
     */
    private List<AllTokens> tokens = new ArrayList<>();

    /**
     * Only the channel id extra is read in this class (getChannelId); the name is passed under
     * "argchannelname".
     */
    public static void start(Context context, int channelId, String channelName) {
        Intent intent = new Intent(context, AllTokenActivity.class);
        intent.putExtra("argchannelid", channelId);
        intent.putExtra("argchannelname", channelName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_token);
        ButterKnife.bind(this);
        toolbar.setTitle("Active Links");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progress = new LoadingDialog(getThisContext());
        // The adapter must exist before loadTokens, because the callback calls
        // notifyDataSetChanged on it.
        tokenAdapter = new TokenAdapter(getThisContext(), tokens);
        expandableListView.setAdapter(tokenAdapter);
        loadTokens();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void loadTokens() {
        progress.show();
        // The call is asynchronous; the dialog shown above is hidden in both onResponse and
        // onFailure.
        ApiClient.apiService.getChannelTokens(getChannelId()).enqueue(tokensCallback);
    }

    private int getChannelId() {
        // Returns -1 when the activity was started without the extra, and that value is sent to
        // getChannelTokens unchanged.
        return getIntent().getIntExtra("argchannelid", -1);
    }

    private final Callback<List<AllTokens>> tokensCallback = new Callback<List<AllTokens>>() {
        @Override
        public void onResponse(Call<List<AllTokens>> call, Response<List<AllTokens>> response) {
            progress.hide();
            if(response.isSuccessful()) {
                try{
                    // Contents are replaced, not appended, so reloading never duplicates groups.
                    // An empty body clears the list without a notify, because the notify below
                    // runs only when at least one group arrived.
                    tokens.clear();
                    tokens.addAll(response.body());
                    if(tokens.size() > 0) {
                        tokenAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){}
            }else if(response.code() == 401) {
                // On 401 the auth key and user are dropped, this screen is finished and
                // MainActivity is opened fresh.
                Global.clearSession();
                Intent intent = new Intent(getThisContext(), MainActivity.class);
                ((Activity)getThisContext()).finish();
                startActivity(intent);
            }else {
                ApiError apiError = ErrorParser.parseError(response);
                // A -3 error code shows the server's own message; any other code gets a generic
                // text.
                if(apiError.getCode() == -3) {
                    showToast(apiError.getMessage());
                }else {
                    showToast("Unexpected Error. Please try again");
                }
            }
        }

        @Override
        public void onFailure(Call<List<AllTokens>> call, Throwable t) {
            progress.hide();
            showToast("Unable to connect. Please try again");
        }
    };

    private Context getThisContext() {
        return this;
    }

    private void showToast(String msg) {
        Toast.makeText(getThisContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Group ids are positions and hasStableIds is false, so rows are matched by position each time
     * the list is redrawn.
     */
    public class TokenAdapter extends BaseExpandableListAdapter {

        private List<AllTokens> groups;
        private Context context;

        public TokenAdapter(Context context, List<AllTokens> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // A group's child count is the size of its lessonTokens list, so each lesson token
            // becomes one child row.
            return groups.get(i).lessonTokens.size();
        }

        @Override
        public GetLessonByToken getChild(int i, int i1) {
            return groups.get(i).lessonTokens.get(i1);
        }

        @Override
        public AllTokens getGroup(int i) {
            return groups.get(i);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean isExp, View convertView, ViewGroup viewGroup) {
            final AllTokens tokenGroup = getGroup(i);
            // Recycled views are reused, so every text, visibility and listener below is set again
            // on each call. Otherwise a recycled row could keep another group's stats or click
            // target.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.token_group, null);
            }
            final TextView txtGroupHeading = convertView.findViewById(R.id.group_title);
            txtGroupHeading.setTypeface(null, Typeface.BOLD);
            txtGroupHeading.setText(tokenGroup.name);

            convertView.findViewById(R.id.btn_show_stat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progress.show();
                    selectedGroup = tokenGroup;
                    // Stats are requested by the lesson_id of the group's first lesson token, so
                    // the group needs at least one lesson token.
                    ApiClient.apiService.getLessonStats(selectedGroup.lessonTokens.get(0).lesson_id).enqueue(statCallback);
                }
            });

            final TextView txtTotalDuration = convertView.findViewById(R.id.total_duration);
            final TextView txtTotalStudents = convertView.findViewById(R.id.total_students);
            final TextView txtTotalViews = convertView.findViewById(R.id.total_views);
            final View group_parent = convertView.findViewById(R.id.parent_stat);

            // The stats panel appears only after statCallback has stored a LessonSTAT on this
            // group; until then it is GONE.
            if(tokenGroup == null || tokenGroup.lessonSTAT == null) {
                group_parent.setVisibility(View.GONE);
            }else {
                group_parent.setVisibility(View.VISIBLE);
                txtTotalViews.setText(String.valueOf(tokenGroup.lessonSTAT.totalViews));
                txtTotalStudents.setText(String.valueOf(tokenGroup.lessonSTAT.totalStudents));
                txtTotalDuration.setText(String.valueOf(tokenGroup.lessonSTAT.getTotalDuration()));
            }
            // The panel and the title toggle the group by the isExp value captured when this view
            // was bound. For example, a collapsed group's title expands group i on its first tap.
            group_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExp) {
                        expandableListView.collapseGroup(i);
                    } else {
                        expandableListView.expandGroup(i);
                    }
                }
            });

            txtGroupHeading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExp) {
                        expandableListView.collapseGroup(i);
                    } else {
                        expandableListView.expandGroup(i);
                    }
                }
            });

            return convertView;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
            final GetLessonByToken child = getChild(i, i1);
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.token_item, null);
            }
            TextView data_item = convertView.findViewById(R.id.expanded_list_item);
            data_item.setText(child.token);
            TextView token_updated = convertView.findViewById(R.id.token_updated);
            // Created and end times are shown as the getters return them, with fixed prefixes.
            token_updated.setText("Created :- "+child.getUpdated_at());
            TextView token_expire = convertView.findViewById(R.id.token_expire);
            token_expire.setText("Ends :- "+child.getExpires());
            // Sharing passes this child's description and token to AppUtils.shareAppLink.
            convertView.findViewById(R.id.clk_share).setOnClickListener(view -> AppUtils.shareAppLink(getThisContext(), child.description, child.token));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    private Callback<LessonSTAT> statCallback = new Callback<LessonSTAT>() {
        @Override
        public void onResponse(Call<LessonSTAT> call, Response<LessonSTAT> response) {
            progress.hide();
            if(response.isSuccessful()) {
                if(selectedGroup != null) {
                    // The stats are kept on the group object itself, so later getGroupView calls,
                    // including after scrolling, keep showing them.
                    selectedGroup.lessonSTAT = response.body();
                    tokenAdapter.notifyDataSetChanged();
                }
            }else {
                // Any non-success code, 401 included, shows the same message here.
                showToast("Internal Server Error");
            }
        }

        @Override
        public void onFailure(Call<LessonSTAT> call, Throwable t) {
            progress.hide();
            showToast("Unable to Connect");
            t.printStackTrace();
        }
    };
}
