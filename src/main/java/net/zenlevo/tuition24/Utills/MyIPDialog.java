/*
 * Non-cancellable dialog for choosing the server, CDN and socket addresses. Three preset buttons
 * fill the three text fields. The confirm button reads the trimmed fields, writes them to Global's
 * static URL fields and saves them through the application object, then one second later restarts
 * the socket and reports to the listener. ButterKnife binds the fields in onCreate, so the presets
 * and the confirm button work only after the dialog has been created.
 */
package net.zenlevo.tuition24.Utills;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.Global;

public class MyIPDialog extends Dialog {

    /**
     * Receives the dialog itself so that the caller can close it.
     */
    public interface OnIpConfirmedListener {
        void onConfirm(MyIPDialog dialog);
    }

    @BindView(R.id.edt_hosturi) TextInputLayout edtHosturi;
    @BindView(R.id.edt_cdnuri) TextInputLayout edtCdnuri;
    @BindView(R.id.edt_socketuri) TextInputLayout edtSocketuri;

    View.OnClickListener serverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_server1) {
                // Preset one takes each field's hint text, so its defaults live in the layout;
                // slashes are added to the host and CDN hints but not to the socket hint, matching
                // the form of the other presets.
                fillFields(edtHosturi.getHint().toString().trim() + "/",
                        edtCdnuri.getHint().toString().trim() + "/",
                        edtSocketuri.getHint().toString().trim());
            }
            else if (v.getId() == R.id.btn_server2) {
                // The host and CDN addresses end in a slash because uploadFile appends paths such
                // as lesson/upload/ directly to the server address.
                fillFields("http://203.0.113.10:9090/v1/",
                        "http://203.0.113.10:8080/",
                        "http://203.0.113.10:10001");
            }
            else if (v.getId() == R.id.btn_server3) {
                fillFields("http://server.app.example/v1/",
                        "http://cdn.app.example/",
                        "http://socket.app.example");
            }
        }
    };

    /**
     * Public and set at construction; it must be non-null when the delayed step runs.
     */
    public OnIpConfirmedListener listener;

    public MyIPDialog(Context context, OnIpConfirmedListener listener) {
        super(context, R.style.Theme_Dialog);
        this.listener = listener;
    }

    private void applyServers(String serverUri, String cdnUri, String socketUri)
    {
        // The static fields are updated first, so code that reads Global sees the new values
        // before the save completes.
        Global.serverUrl = serverUri;
        Global.cdnUrl = cdnUri;
        Global.lessonUrl = socketUri;

        // The application context must be the Global subclass, or the cast throws.
        Global global = ((Global)getContext().getApplicationContext());
        global.saveServerUrls(serverUri, cdnUri, socketUri);

        // The Handler binds to the calling thread's looper, here the main thread of the click, and
        // runs the socket restart and callback after 1000 ms.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                ((Global) getContext().getApplicationContext()).initSocket();
                listener.onConfirm(MyIPDialog.this);
            }
        }, 1000);
    }

    private void fillFields(String serverUri, String cdnUri, String socketUri)
    {
        edtHosturi.getEditText().setText(serverUri);
        edtCdnuri.getEditText().setText(cdnUri);
        edtSocketuri.getEditText().setText(socketUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert);
        // Binding comes after the layout is set, so the three TextInputLayouts can be found.
        ButterKnife.bind(this);

        Button btn=(Button)findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Values are trimmed but not checked, so empty fields are saved as empty strings.
                String serverUri = edtHosturi.getEditText().getText().toString().trim();
                String cdnUri = edtCdnuri.getEditText().getText().toString().trim();
                String socketUri = edtSocketuri.getEditText().getText().toString().trim();

                applyServers(serverUri, cdnUri, socketUri);
            }
        });

        findViewById(R.id.btn_server1).setOnClickListener(serverListener);
        findViewById(R.id.btn_server2).setOnClickListener(serverListener);
        findViewById(R.id.btn_server3).setOnClickListener(serverListener);

        // Neither back nor an outside touch closes the dialog; it closes only through code such as
        // the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
