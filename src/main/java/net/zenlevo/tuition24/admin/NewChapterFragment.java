/*
 * A dialog that asks for a chapter name and creates that chapter on the server for the channel in
 * its arguments. The listener comes from the constructor or, when the system rebuilds the dialog
 * with the empty constructor, from the target fragment, so the caller must set one of the two.
 * onCreateDialog must run before addChapter, since it reads the channel, binds the name field and
 * creates the loader. The reply goes back through NewChapterListener: onChapterAdded on success,
 * showError otherwise.
 */
package net.zenlevo.tuition24.admin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewChapterFragment extends DialogFragment implements Callback<ApiResult> {

    NewChapterListener listener;
    Channel channel;
    LoadingDialog loader;

    @BindView(R.id.name)
    TextInputLayout tName;

    /**
     * The listener is kept only in this field; it is not put into the arguments bundle. A dialog
     * the system recreates takes its target fragment instead.
     */
    @SuppressLint("ValidFragment")
    public NewChapterFragment(NewChapterListener listener) {
        this.listener = listener;
    }

    public NewChapterFragment() {
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        channel = (Channel) getArguments().getSerializable("channel");
        if (listener == null) listener = (NewChapterListener) getTargetFragment();
        Dialog d = new Dialog(getContext());
        d.setContentView(R.layout.dialog_new_chapter);
        d.setCancelable(true);
        // Binding to the dialog lets the generated binding find the name field and the add button
        // in the dialog's content.
        ButterKnife.bind(this,d);
        loader = new LoadingDialog(getContext());
        return d;
    }

    @OnClick(R.id.add)
    public void addChapter() {
        String name = tName.getEditText().getText().toString();
        // An empty name does nothing, and no error is shown.
        if (name.equals("")) return;
        loader.show();
        ApiClient.apiService.createChapter(channel.id, name).enqueue(this);
    }

    @Override
    public void onFailure(Call<ApiResult> call, Throwable t) {
        loader.hide();
        listener.showError("Unable to connect");
    }

    @Override
    public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
        loader.hide();
        if (response.isSuccessful())
            listener.onChapterAdded();
        else listener.showError("Unable to add Chapter");
    }

    public interface NewChapterListener {
        void showError(String message);

        void onChapterAdded();
    }
}
