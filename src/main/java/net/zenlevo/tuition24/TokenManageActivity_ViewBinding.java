package net.zenlevo.tuition24;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

/**
 * Binds the views and the click handler that TokenManageActivity declares with Butter Knife
 * annotations.
 */
public class TokenManageActivity_ViewBinding implements Unbinder {
    private TokenManageActivity target;

    private View viewGetLink;

    public TokenManageActivity_ViewBinding(final TokenManageActivity target, View source) {
        this.target = target;

        View view;
        // Each required view throws when its id is missing from the layout, so the layout and
        // these fields must stay in step.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.listTokens = Utils.findRequiredViewAsType(source, R.id.list_tokens, "field 'listTokens'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_get_link, "field 'btnGetLink' and method 'onClkTokenGet'");
        target.btnGetLink = view;
        viewGetLink = view;
        // The debouncing listener drops repeat clicks that arrive before the first one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClkTokenGet();
            }
        });
    }

    @Override
    public void unbind() {
        TokenManageActivity target = this.target;
        // unbind() may run only once. It clears every reference and the listener.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.listTokens = null;
        target.btnGetLink = null;

        viewGetLink.setOnClickListener(null);
        viewGetLink = null;
    }
}
