/*
 * Binds AccountActivity's annotated views and the apply button's click handler. The constructor
 * finds each required view by id and assigns it to the activity's fields, so the layout must
 * contain all of them. unbind clears those fields and the listener, and it may run only once.
 */
package net.zenlevo.tuition24.account;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  private View applyView;

  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and names
    // the field in the message.
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.balance, "field 'tvBalance'", TextView.class);
    target.tvNoTransaction = Utils.findRequiredViewAsType(source, R.id.no_transactions, "field 'tvNoTransaction'", TextView.class);
    target.lTransactions = Utils.findRequiredViewAsType(source, R.id.transactions, "field 'lTransactions'", ListView.class);
    target.etToken = Utils.findRequiredViewAsType(source, R.id.token, "field 'etToken'", EditText.class);
    view = Utils.findRequiredView(source, R.id.apply, "method 'applyToken'");
    applyView = view;
    // The debouncing listener ignores rapid repeat clicks before it calls applyToken.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.applyToken();
      }
    });
  }

  @Override
  public void unbind() {
    AccountActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBalance = null;
    target.tvNoTransaction = null;
    target.lTransactions = null;
    target.etToken = null;

    applyView.setOnClickListener(null);
    applyView = null;
  }
}
