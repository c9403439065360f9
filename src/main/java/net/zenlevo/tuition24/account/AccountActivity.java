/*
 * Shows the user's balance and transaction history and lets them redeem a 10-character token.
 * onCreate loads the account through accountCallback, and the activity itself is the callback for
 * redeemToken, which adds the returned transaction to the loaded account in place. Both paths hide
 * the shared LoadingDialog. A 401 clears the session and leaves the screen, and other errors
 * appear in a Snackbar. updateView rebuilds the list from account every time it runs.
 */
package net.zenlevo.tuition24.account;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.classes.Account;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountActivity extends AppCompatActivity implements Callback<Account.Transaction> {
    /**
     * Orders transactions oldest first by created_at; updateView sorts with this comparator before
     * building each adapter.
     */
    public  static Comparator<Account.Transaction> byDate = (Account.Transaction t1, Account.Transaction t2) -> t1.created_at.compareTo(t2.created_at);

    @BindView(R.id.balance) TextView tvBalance;
    @BindView(R.id.no_transactions) TextView tvNoTransaction;
    @BindView(R.id.transactions) ListView lTransactions;
    @BindView(R.id.token) EditText etToken;

    /**
     * One dialog is shared by the load and redeem requests, and each callback hides it.
     */
    LoadingDialog progress;
    Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress = new LoadingDialog(this);
        progress.show();
        // The call is asynchronous, so account stays null until accountCallback succeeds and may
        // still be null when a token is redeemed.
        ApiClient.apiService.getAccount()
                .enqueue(accountCallback);
    }

    Callback<Account> accountCallback = new Callback<Account>() {
        @Override
        public void onResponse(Call<Account> call, Response<Account> response) {
            progress.hide();
            if(response.isSuccessful()) {
                account = response.body();
                updateView();
                return;
            }
            // A 401 drops the session and leaves the screen instead of showing an error.
            if(response.code() == 401){
                Global.clearSession();
                onBackPressed();
            } else {
                ApiError apiError = ErrorParser.parseError(response);
                // The server's message is shown only when the parsed error code is -3; any other
                // code shows the generic text.
                if(apiError.getCode() == -3) {
                    showMessage(apiError.getMessage());
                } else {
                    showMessage("Unexpected Error. Please try again");
                }

                Log.i("err", response.raw().toString());
            }
        }

        @Override
        public void onFailure(Call<Account> call, Throwable t) {
            Log.i("got message", "" + t.getMessage());
            progress.hide();
            showMessage("Unable to connect. Please try again");
        }
    };

    private void updateView(){
        Log.i("my account", account.toString());
        // The balance gets an "R" prefix, so a balance of 150 shows as "R150".
        tvBalance.setText("R"+ account.balance);

        // A null or empty list shows the placeholder text and hides the ListView.
        if(account.transactions == null || account.transactions.isEmpty()){
            tvNoTransaction.setVisibility(View.VISIBLE);
            lTransactions.setVisibility(View.GONE);
            return;
        }

        tvNoTransaction.setVisibility(View.GONE);
        lTransactions.setVisibility(View.VISIBLE);
        // Sorts account.transactions in place, so the adapter and the account share one ordered
        // list.
        Collections.sort(account.transactions, byDate);
        lTransactions.setAdapter(new TransactionAdapter(account.transactions));
    }

    private void showMessage(String msg)
    {
        final Snackbar conErrorMessage = Snackbar.make(findViewById(R.id.root), msg, Snackbar.LENGTH_SHORT);
        conErrorMessage.show();
    }

    @OnClick(R.id.apply)
    public void applyToken(){
        String token = etToken.getText().toString();

        // Empty input and any length other than 10 are rejected locally, before any request; a
        // 9-character token never reaches the server.
        if(token.equals("")) {
            showMessage("Please Enter Token");
            return;
        }

        if(token.length() !=10) {
            showMessage("Enter valid token");
            return;
        }

        progress.show();
        // This activity is the callback, handled by onResponse and onFailure below.
        ApiClient.apiService.redeemToken(token)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Account.Transaction> call, Response<Account.Transaction> response) {
        progress.hide();

        // Balance and list are updated from the returned transaction without reloading a loaded
        // account. updateView re-sorts so the new entry takes its date position.
        if(response.isSuccessful()) {
            showMessage("Token redeemed successfully");
            Account.Transaction transaction = response.body();
            // Without an account (its first load failed) the account is loaded again, with this
            // transaction in it; an account sent without a list starts one.
            if(account == null) {
                progress.show();
                ApiClient.apiService.getAccount().enqueue(accountCallback);
                etToken.setText("");
                return;
            }
            if(account.transactions == null) account.transactions = new ArrayList<>();
            // For example, a balance of 100 and a redeemed amount of 50 show "R150".
            account.balance +=  transaction.amount;
            account.transactions.add(transaction);
            updateView();
            etToken.setText("");
            return;
        }

        if(response.code() == 401){
            Global.clearSession();
            onBackPressed();
        } else {
            ApiError apiError = ErrorParser.parseError(response);
            // Uses the same rule as the load path: only error code -3 shows the server's message.
            showMessage(apiError.getCode() == -3 ? apiError.getMessage(): "Unexpected Error. Please try again");
            Log.i("err", response.raw().toString());
        }
    }

    @Override
    public void onFailure(Call<Account.Transaction> call, Throwable t) {
        progress.hide();
        showMessage("Unable to connect");
        t.printStackTrace();
    }

    /**
     * Global holds this activity as current only between onResume and onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((Global)getApplicationContext()).resetActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Global)getApplicationContext()).attachActivity(this);
    }

    /**
     * Holds the same list object as account.transactions, so that list must not change without a
     * new adapter; updateView builds a fresh one each time.
     */
    private class TransactionAdapter extends BaseAdapter {
        private final ArrayList<Account.Transaction> transactions;

        public TransactionAdapter(ArrayList<Account.Transaction> transactions) {
            this.transactions = transactions;
        }

        @Override
        public Account.Transaction getItem(int i) {
            return transactions.get(i);
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list is re-sorted.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Account.Transaction transaction = getItem(i);
            TransactionHolder viewHolder;

            // Recycled rows are reused: child views are looked up once and cached in a
            // TransactionHolder stored as the view's tag.
            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.item_transaction, viewGroup, false);
                viewHolder = new TransactionHolder();
                viewHolder.dateView = view.findViewById(R.id.date);
                viewHolder.reasonView = view.findViewById(R.id.reason);
                viewHolder.amountView = view.findViewById(R.id.amount);
                view.setTag(viewHolder);
            } else {
                viewHolder = (TransactionHolder) view.getTag();
            }

            // The date goes on one line as "yyyy MMM dd" and the time on a second line in 12-hour
            // "hh:mm a" form.
            String date = DateFormat.format("yyyy MMM dd", transaction.created_at) + "\n" +
                    DateFormat.format("hh:mm a", transaction.created_at);

            viewHolder.dateView.setText(date);
            viewHolder.reasonView.setText(transaction.reason);
            viewHolder.amountView.setText("R"+transaction.amount);

            return view;
        }

        class TransactionHolder{
            TextView dateView;
            TextView reasonView;
            TextView amountView;
        }
    }
}
