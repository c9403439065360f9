package net.zenlevo.tuition24;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.iceteck.silicompressorr.SiliCompressor;
import com.inschool.inschool.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.zenlevo.tuition24.Utills.CompressDialog;
import net.zenlevo.tuition24.Utills.FileUtils;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.classes.AllImages;
import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.classes.Lesson;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AlbumAdapter;

/**
 * Shows a lesson's images in a grid and lets the user add, reorder and delete them.
 */
public class AlbumActivity extends AppCompatActivity {



    @BindView(R.id.album_view)
    RecyclerView album_view;




    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private LoadingDialog loader;

    private Call<ApiResult> uploadCall;


    Uri pickedUri;

    private AlbumAdapter adapter;
    /**
     * The "lesson" key must match the one onCreate reads back with getSerializableExtra.
     */
    public static void launch(Context context, Lesson lesson) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra("lesson", lesson);
        context.startActivity(intent);
    }

    private Lesson lesson;

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void handleImagePicked(Uri uri) {
        adapter.onImagePicked();

    }

    /**
     * Below API 23 permissions are granted at install, so this returns true. Otherwise it returns
     * true only when both storage permissions are held; if not, it requests them and returns
     * false, so the caller stops.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                } else {
                    return true;
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2184);
                return false;
            }
        }
        return true;
    }

    /**
     * Any earlier delete call still in flight is cancelled before the new one starts. The position
     * is kept in selectedPosition because the shared deleteCallback needs to know which row to
     * remove.
     */
    private void deleteImage(int position) {
        AllImages allImages = adapter.getImages().get(position);
        if (uploadCall != null) {
            uploadCall.cancel();
        }
        uploadCall = ApiClient.apiService.deleteUserImage(allImages.imgId);
        loader.show();
        selectedPosition = position;
        uploadCall.enqueue(deleteCallback);
    }

    private Callback<ApiResult> deleteCallback = new Callback<ApiResult>() {
        @Override
        public void onFailure(Call<ApiResult> call, Throwable t) {
            loader.hide();
        }

        @Override
        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
            try {
                // The row is removed only when the server reports success; on failure the list is
                // left unchanged.
                if (response.isSuccessful()) {
                    adapter.getImages().remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                showToast(e.getMessage());
            } finally {
                // The loader is hidden even if removing the row throws.
                loader.hide();
            }
        }
    };

    private int selectedPosition = 0;


    private void loadImages() {
        loader.show();
        ApiClient.apiService.getAllImages(lesson.id).enqueue(new Callback<List<AllImages>>() {
            @Override
            public void onFailure(Call<List<AllImages>> call, Throwable t) {
                loader.hide();
            }

            @Override
            public void onResponse(Call<List<AllImages>> call, Response<List<AllImages>> response) {
                adapter.setImages(response.body());
                try{
                    Log.println(Log.ASSERT, "image", ""+ response.body().size());
                }catch (Exception ex){
                    Log.println(Log.ASSERT, "ERROR", ""+ex);
                }finally {
                    loader.hide();
                }

            }
        });
    }

    private void uploadImage(Uri uri, boolean resizeOn) {
        loader.show();
        String filePath = FileUtils.getPath(uri, AlbumActivity.this);
        File file = new File(filePath);

        File compressedImageFile = file;
        // GIFs are never recompressed, even when resizeOn is true; only other files go through
        // SiliCompressor.
        if (!compressedImageFile.toString().toLowerCase().endsWith(".gif")) {
            if (resizeOn) {
                SiliCompressor compressor = SiliCompressor.with(AlbumActivity.this);
                String path = compressor.compress(file.toString(), getCacheDir());
                compressedImageFile = new File(path);
            }
        }
        // Integer division gives whole kilobytes. For example, 1,500,000 bytes becomes 1464 KB.
        long fileSize = compressedImageFile.length() / 1024;

        int size = Integer.parseInt(String.valueOf(fileSize));
        // Because size is an int, anything of 1035 KB (1,059,840 bytes) or more is rejected. The
        // message divides by 1024, so 1464 KB shows as about 1.43mb.
        if (size >= 1034.24) {
            loader.hide();
            Toast.makeText(AlbumActivity.this, "This image " + size / 1024.0F + "mb. The allowed maximum is 1mb. Please reduce the size and try again", Toast.LENGTH_LONG).show();
            return;
        }
        // Files under 2048 bytes come out as 0 or 1 KB and are rejected here.
        if (size <= 1) {
            loader.hide();
            Toast.makeText(AlbumActivity.this, "The minimum image size is 1kb The current image is " + size + "kb", Toast.LENGTH_LONG).show();
            return;
        }
        // This reads only the width and height of the file that will be uploaded, without decoding
        // pixels. The dimensions are sent to saveImage along with it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressedImageFile.toString(), options);
        MultipartBody.Part imgBody = MultipartBody.Part.createFormData("image", "image", RequestBody.create(MediaType.parse("multipart/form-data"), compressedImageFile));
        ApiClient.apiService.uploadLessonImage(imgBody, "" +
                lesson.id).enqueue(new Callback<ApiResult>() {
            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                loader.hide();
                Log.println(Log.ASSERT, "Throwable", ""+t);
            }
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                try {
                    ApiResult result = response.body();
                    String data = (String) result.data;
                    saveImage(data,options.outWidth, options.outHeight);
                    Log.println(Log.ASSERT, "image", ""+data);
                } catch (Exception ex) {
                    loader.hide();
                    showToast(ex.getMessage());
                }
            }
        });
    }

    private void setupViews() {
        // Two-column vertical grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        album_view.setLayoutManager(layoutManager);
        adapter = new AlbumAdapter(this);
        album_view.setAdapter(adapter);

        ItemTouchHelper itemTouchHelper = new
                ItemTouchHelper(new ItemTouchHelper.Callback() {
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                    }

                    @Override
                    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                        int fromPosition = source.getAdapterPosition();
                        int toPosition = target.getAdapterPosition();

                        // The backing list is swapped before the adapter is notified, so the data
                        // and the rows stay in the same order while dragging.
                        Collections.swap(adapter.getImages(), fromPosition, toPosition);
                        adapter.notifyItemMoved(fromPosition, toPosition);
                        return true;
                    }
                });

        itemTouchHelper.attachToRecyclerView(album_view);
        loadImages();
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (action != null) {
            // Images shared from other apps with ACTION_SEND arrive with the Uri in EXTRA_STREAM.
            if (action.equals(Intent.ACTION_SEND) && (type.startsWith("image/") || type.startsWith("*/*"))) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                        handleImagePicked((Uri) bundle.get(Intent.EXTRA_STREAM));
                    }
                }
            }
        }
    }

    /**
     * Records an uploaded image against the lesson, then replaces the adapter's list with the one
     * the server returns.
     */
    private void saveImage(String item, int width, int height) {
        ApiClient.apiService.saveImage(lesson.id, item, width, height).enqueue(new Callback<List<AllImages>>() {
            @Override
            public void onFailure(Call<List<AllImages>> call, Throwable t) {
                loader.hide();
            }

            @Override
            public void onResponse(Call<List<AllImages>> call, Response<List<AllImages>> response) {
                adapter.setImages(response.body());
                try{
                    Log.println(Log.ASSERT, "image", ""+response.body().size());
                }catch (Exception ex){
                    Log.println(Log.ASSERT, "ERROR", ""+ex);
                }finally {
                    loader.hide();
                }
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 9) {
            pickedUri = data.getData();
            handleImagePicked(pickedUri);
        } else if (requestCode == 240 && resultCode == RESULT_OK && null != data) {
            Log.i("result", requestCode + " " + resultCode + " " + data.toString() + " " + data.getData().toString());
            // The first dialog callback uploads with compression; the second uploads the file
            // unchanged.
            CompressDialog.createCompressDialog(AlbumActivity.this,(dialog, which) -> uploadImage(data.getData(), true),(dialog, which) -> uploadImage(data.getData(), false)).show();
        } else {
            Log.i("image", "didnt choose");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loader is showing, so the screen can't be closed during a
        // request.
        if (!loader.isLoading()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound after setContentView. lesson and loader must be set before
        // setupViews, because loadImages uses both.
        setContentView(R.layout.activity_album);
        ButterKnife.bind(this);
        lesson = (Lesson) getIntent().getSerializableExtra("lesson");
        Log.println(Log.ASSERT, "lesson", ""+lesson.id);
        toolbar.setTitle("Lesson : " + lesson.name);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loader = new LoadingDialog(this);
        setupViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global app = (Global) getApplicationContext();
        // The activity is registered with the application object only between onResume and
        // onPause.
        app.resetActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global app = (Global) getApplicationContext();
        app.attachActivity(this);
    }

    public void confirmDelete(int position) {
        if (adapter != null) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.title_alert));
            alert.setMessage(getString(R.string.alert_before_delete));
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            // Deletion runs only after the positive button is pressed.
            alert.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                deleteImage(position);
                dialog.dismiss();
            });

            alert.setNegativeButton(android.R.string.no, null);
            alert.show();
        }
    }

    public void pickImage() {
        if (!checkStoragePermission()) {
            return;
        }
        // The result comes back under request code 240, which leads to the compress dialog.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        try {
            // If no app can handle the pick intent, the exception is swallowed and the tap does
            // nothing.
            startActivityForResult(i, 240);
        } catch (Exception ignored) {
        }
    }
}
